package com.follow.clash.service

import android.app.Service
import android.os.Binder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.HttpFetcher
import unnamed.ServiceCheckTarget
import unnamed.ServiceLoginCoroutine

/**
 * The binder that both services give: a started service sits in the foreground, keeps its
 * notification fresh and passes screen off and on to the core.
 */
open class ServiceBinder(private val service: Service) : Binder() {
    private var scope: CoroutineScope? = null

    open fun start() {
        // A second start while running does nothing; only stop clears the scope.
        if (scope != null) {
            return
        }
        val fetcher = HttpFetcher(service)
        // The service goes foreground at once with empty text, and the launched work updates it
        // later.
        fetcher.show("")
        scope = MainScope().apply {
            launch { ServiceLoginCoroutine(fetcher, 3).invoke(null) }
            launch { ServiceLoginCoroutine(ServiceCheckTarget(service), 4).invoke(null) }
        }
    }

    open fun stop() {
        scope?.cancel()
        // Cleared after cancelling, so a later start builds a new scope.
        scope = null
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
    }

    open fun isStart(): Boolean = scope != null
}
