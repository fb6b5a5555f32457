package com.calsavik.batterydoctor.callback

import com.calsavik.batterydoctor.api2.ApiClient
import com.calsavik.batterydoctor.net.StringResponseObserver

/**
 * load data flow
 *
 */
class DataFlowLoader : DataFlowContract.Presenter {

    private var callback: StringResponseObserver? = null

    /**
     * A fresh DataFlowCallback is created on each call and passed to requestPushMessage.
     */
    override fun load() {
        this.callback = DataFlowCallback()
        ApiClient().requestPushMessage(this.callback!!)
    }
}
