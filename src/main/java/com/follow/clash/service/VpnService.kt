/*
 * Holds the VPN mode's TUN descriptor. The bound binder's start establishes the interface once,
 * then runs the shared start. Its stop runs the shared stop, hands the descriptor's close to an IO
 * coroutine and forgets the descriptor.
 */
package com.follow.clash.service

import android.content.Intent
import android.os.IBinder
import android.os.ParcelFileDescriptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.Closeable
import unnamed.InstalledAppsLoader

/** The VPN mode's service: a started one holds the TUN interface that the core reads. */
class VpnService : android.net.VpnService() {
    private var tun: ParcelFileDescriptor? = null

    private val binder = object : ServiceBinder(this) {
        override fun start() {
            if (tun == null) {
                tun = Builder().addAddress("172.19.0.1", 30).addRoute("0.0.0.0", 0).establish()
                    ?: error("VPN 未获授权")
            }
            super.start()
        }

        @Suppress("UNCHECKED_CAST")
        override fun stop() {
            super.stop()
            // The TUN is closed off the caller's thread.
            tun?.let { CoroutineScope(Dispatchers.IO).launch(block = InstalledAppsLoader(Closeable(it::close), null, 2) as suspend CoroutineScope.() -> Unit) }
            tun = null
        }

        override fun isStart(): Boolean = tun != null
    }

    /**
     * Only the system's own bind with SERVICE_INTERFACE gets the platform binder; every other bind
     * gets the ServiceBinder.
     */
    override fun onBind(intent: Intent): IBinder? = if (intent.action == SERVICE_INTERFACE) super.onBind(intent) else binder
}
