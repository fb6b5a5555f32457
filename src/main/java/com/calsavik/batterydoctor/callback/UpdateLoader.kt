package com.calsavik.batterydoctor.callback

import com.calsavik.batterydoctor.api2.ApiClient
import com.calsavik.batterydoctor.net.StringResponseObserver

/**
 * 检查更新
 *
 */
class UpdateLoader(internal val listener: VersionContract.View? = null) : VersionContract.Presenter {

    private var callback: StringResponseObserver? = null

    override fun load() {
        // The listener hears the start before the request reaches requestAppUpdate.
        listener?.onCheckStart()
        this.callback = UpdateCallback(this)
        ApiClient().requestAppUpdate(this.callback!!)
    }

    /**
     * Has no effect until load has created a callback.
     */
    fun cancel() {
        callback?.cancel()
    }
}
