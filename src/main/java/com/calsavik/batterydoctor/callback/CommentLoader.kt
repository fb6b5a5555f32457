/*
 * Starts the config request with a new CommentCallback and keeps it so cancel can stop it. Calling
 * cancel before load does nothing.
 */
package com.calsavik.batterydoctor.callback

import com.calsavik.batterydoctor.api2.ApiClient
import com.calsavik.batterydoctor.net.StringResponseObserver

/**
 * 品论信息
 *
 */
class CommentLoader : ConfigContract.Presenter {

    private var callback: StringResponseObserver? = null

    override fun load() {
        this.callback = CommentCallback()
        ApiClient().requestConfigParam(this.callback!!)
    }

    fun cancel(){
        callback?.cancel()
    }
}
