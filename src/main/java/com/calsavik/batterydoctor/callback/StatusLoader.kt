/*
 * Sends the parameters request with a StatusCallback that points back at this loader, so failures
 * reach the listener. With no listener they are dropped.
 */
package com.calsavik.batterydoctor.callback

import com.calsavik.batterydoctor.api2.ApiClient
import com.calsavik.batterydoctor.net.AdRequestObserver

/**
 * 权重设置
 *
 */
class StatusLoader(internal val listener: WeightChoiceContract.View? = null) : WeightChoiceContract.Presenter {

    private var callback: AdRequestObserver? = null

    override fun load() {
        this.callback = StatusCallback(this)
        ApiClient().requestParameters(this.callback!!)
    }

}
