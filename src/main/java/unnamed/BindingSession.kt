package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.follow.clash.service.ServiceBinder
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * One binding to one of the app's services. [connectionState] holds the connected service, null
 * until connected; [onDisconnected] runs after ServiceDisconnectHandler when the service drops.
 */
class BindingSession(val intent: Intent, private val onDisconnected: () -> Unit) : ServiceConnection {
    val connectionState = MutableStateFlow<ServiceBinder?>(null)
    private var bound = false

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // The cast needs the binder object itself, which a service in this process gives.
        connectionState.value = service as ServiceBinder
    }

    override fun onServiceDisconnected(name: ComponentName) {
        connectionState.value = null
        // The params are read when the drop happens, so they are those of the latest start.
        MainScope().launch {
            ServiceDisconnectHandler(ServiceState.startParams, this@BindingSession, name.className).invoke(this)
            onDisconnected()
        }
    }

    /** Binds and suspends until the service is connected. */
    suspend fun bind(): Result<Any?> = runCatching {
        // Even a refused binding is released by unbinding, as Android asks.
        bound = true
        check(AppContextHolder.context.bindService(intent, this, Context.BIND_AUTO_CREATE)) { "无法绑定 ${intent.component?.className}" }
        ServiceLoginCoroutine(this, 1).invoke(null)
    }

    /** Runs [block] on the connected service within [timeoutMs]. */
    suspend fun <T> callService(timeoutMs: Long, block: (ServiceBinder) -> T): Result<T> = runCatching {
        // A timeout comes back as a failure, like any exception thrown by block.
        withTimeout(timeoutMs) { block(ServiceLoginCoroutine(this@BindingSession, 1).invoke(null) as ServiceBinder) }
    }

    /** Asks the service to stop what a half start left running. */
    suspend fun close(): Result<Unit> = callService(5000L) { it.stop() }

    fun release() {
        // Guarded because unbinding a connection that isn't bound throws; a second release does
        // nothing.
        if (bound) {
            bound = false
            AppContextHolder.context.unbindService(this)
        }
    }
}
