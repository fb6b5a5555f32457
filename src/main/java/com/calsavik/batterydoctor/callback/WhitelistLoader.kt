/*
 * Sends the ad-list request with a WhitelistCallback bound to this loader, so a parsed list
 * reaches the listener given at construction. A null listener drops it.
 */
package com.calsavik.batterydoctor.callback

import com.calsavik.batterydoctor.api2.ApiClient
import com.calsavik.batterydoctor.net.StringResponseObserver

/**
 * whitelist loader
 *
 */
class WhitelistLoader(internal val listener: OwnSaleContract.View? = null) : OwnSaleContract.Presenter {
    private var callback: StringResponseObserver? = null

    override fun load() {
        this.callback = WhitelistCallback(this)
        ApiClient().requestAdList(this.callback!!)
    }
}
