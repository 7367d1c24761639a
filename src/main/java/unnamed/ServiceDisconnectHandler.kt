/*
 * Handles a service disconnect for one binding session. Only if that session is still the one held
 * by VpnServiceController is it unbound and the last start time reset, and only then is
 * ActiveParams told.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

class ServiceDisconnectHandler(
    val options: ServiceConfig,
    val connection: BindingSession,
    val serviceName: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val shouldDeactivate = VpnServiceController.mutex.withLock {
            if (VpnServiceController.connection !== connection) {
                false // a different connection is current
            } else {
                Log.i("SoLogin", "Background service disconnected: $serviceName")
                VpnServiceController.unbind()
                VpnServiceController.lastStartTime = 0L
                true // deactivate
            }
        }
        // handleDisconnect runs after the lock is released.
        if (shouldDeactivate) {
            ActiveParams.handleDisconnect(options)
        }
    }
}
