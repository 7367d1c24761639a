package com.follow.clash.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** The proxy mode's service: the same work as the VPN's, without a TUN device. */
class ProxyService : Service() {
    /**
     * Made once, so every bind hands out the same binder and its state.
     */
    private val binder = ServiceBinder(this)

    override fun onBind(intent: Intent): IBinder = binder
}
