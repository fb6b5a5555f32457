/*
 * Reports failures of the parameters request to the loader's listener through onWeightDown: code 2
 * for an error and 3 for a bad network.
 */
package com.calsavik.batterydoctor.callback

import com.calsavik.batterydoctor.net.AdRequestObserver

/**
 * 权重情况
 *
 */
class StatusCallback (private val owner: StatusLoader) : AdRequestObserver() {


    override fun onSuccess(retString: String) {

    }

    override fun onError(state: Int, msg: String) {
        owner?.listener?.onWeightDown(2)
    }

    override fun onNetworkBad() {
        owner?.listener?.onWeightDown(3)
    }

}
