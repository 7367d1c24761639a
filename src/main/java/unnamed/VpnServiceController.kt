/*
 * Keeps the one binding to the VPN or proxy foreground service and wraps calls into the native
 * core. The start, stop, reattach and release methods each run under one mutex, so they change
 * connection, lastStartTime and lastError one caller at a time. Each binding's disconnect callback
 * clears connection only while that binding is still current, so a stale session cannot wipe a
 * newer one.
 */
package unnamed

import com.follow.clash.core.Core
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object VpnServiceController {
    val mutex = Mutex()

    /**
     * Volatile so it can be read outside the mutex; zero means no session, otherwise it holds the
     * millis of the first successful start.
     */
    @Volatile
    var lastStartTime: Long = 0
        internal set

    /**
     * Set from the failing exception's message, or a fixed fallback, when startService2 fails;
     * reset at the start of each call.
     */
    @Volatile
    var lastError: String = ""
        private set

    var connection: BindingSession? = null

    fun unbind() {
        connection?.release()
        connection = null
    }

    /**
     * Any failure, including an unloaded core, comes back as a failed Result rather than an
     * exception.
     */
    fun runCore(action: CoreAction): Result<Unit> =
        runCatching {
            check(Core.isLoaded()) { "clash core not loaded" }
            Core.execute(action)
        }

    /**
     * Suspends until the core completes the query through a JobHandle holding the continuation;
     * cancellation is rethrown so it still cancels the caller.
     */
    suspend fun queryCore(dir: String, cfg: String): Result<String> =
        runCatching {
            check(Core.isLoaded()) { "clash core not loaded" }
            suspendCancellableCoroutine<String> { continuation ->
                Core.query(dir, cfg, JobHandle(continuation, 1))
            }
        }.onFailure { if (it is CancellationException) throw it }

    /**
     * Requires both a recorded start time and a binding to VpnService, so a ProxyService binding
     * returns false.
     */
    suspend fun isVpnRunning(): Boolean =
        mutex.withLock {
            lastStartTime != 0L &&
                connection?.intent?.component == Helpers.serviceIntent(com.follow.clash.service.VpnService::class).component
        }

    /**
     * Returns the recorded start time if a VPN binding exists; otherwise binds afresh and keeps
     * the binding only if the service reports it started, returning 0 when nothing is recovered.
     */
    suspend fun reattachVpn(): Long {
        return mutex.withLock {
            if (lastStartTime != 0L &&
                connection?.intent?.component == Helpers.serviceIntent(com.follow.clash.service.VpnService::class).component
            ) {
                return lastStartTime
            }
            unbind()
            val intent = Helpers.serviceIntent(com.follow.clash.service.VpnService::class)
            lateinit var nextBinding: BindingSession
            val binding = BindingSession(intent) {
                if (connection === nextBinding) {
                    connection = null
                }
            }
            nextBinding = binding
            connection = binding
            binding.bind().getOrElse {
                android.util.Log.i("SoLogin", "reattach bind failed: $it")
                unbind()
                return 0L
            }
            // A failed call counts as not started, the same as a false reply.
            val status = nextBinding.callService(5000L) { it.isStart() }.getOrNull() == true
            if (!status) {
                android.util.Log.i("SoLogin", "reattach: VpnService bound but TUN not active")
                unbind()
                return 0L
            }
            // Keeps an earlier start time that survived, so runtime is measured from the first
            // start.
            if (lastStartTime == 0L) {
                lastStartTime = System.currentTimeMillis()
            }
            android.util.Log.i("SoLogin", "reattach: recovered running VPN session runTime=$lastStartTime")
            lastStartTime
        }
    }

    /**
     * Stores params, starts the matching service in the foreground, binds to it and asks it to
     * start; returns the start time, or 0 with lastError set.
     */
    suspend fun startService2(params: StartParams): Long {
        return mutex.withLock {
            lastError = ""
            ServiceState.startParams = params
            val intent = if (params.vpnStart) {
                Helpers.serviceIntent(com.follow.clash.service.VpnService::class)
            } else {
                Helpers.serviceIntent(com.follow.clash.service.ProxyService::class)
            }
            runCatching {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    AppContextHolder.context.startForegroundService(intent)
                } else {
                    AppContextHolder.context.startService(intent)
                }
            }.onFailure {
                lastError = it.message ?: "无法启动加速服务"
                android.util.Log.i("SoLogin", "Unable to start foreground service: $it")
                return 0L
            }

            // Rebinds only when there is no binding or it targets the other service class; a
            // binding to the same class is reused.
            if (connection?.intent?.component != intent.component) {
                unbind()
                lateinit var nextBinding: BindingSession
                val binding = BindingSession(intent) {
                    if (connection === nextBinding) {
                        connection = null
                    }
                }
                nextBinding = binding
                connection = binding
                val bound = binding.bind()
                if (bound.isFailure) {
                    val cause = bound.exceptionOrNull()
                    lastError = cause?.message ?: "无法绑定加速服务"
                    android.util.Log.i("SoLogin", "Unable to bind background service: $cause")
                    unbind()
                    lastStartTime = 0L
                    return lastStartTime
                }
            }

            // The binding's own disconnect callback can have cleared connection since it was set.
            val binding = connection ?: run {
                lastError = "加速服务未连接"
                return 0L
            }
            val start = binding.callService(5000L) { it.start() }
            if (start.isFailure) {
                val cause = start.exceptionOrNull()
                lastError = cause?.message ?: "加速服务启动失败"
                android.util.Log.i("SoLogin", "Unable to start background service: ${start.exceptionOrNull()}")
                // A close failure is only logged; the binding is dropped either way.
                binding.close().onFailure {
                    android.util.Log.i("SoLogin", "Unable to clean up failed background service start: $it")
                }
                unbind()
                lastStartTime = 0L
                return lastStartTime
            }

            if (lastStartTime == 0L) {
                lastStartTime = System.currentTimeMillis()
            }
            lastStartTime
        }
    }

    /**
     * Stop failures are only logged; the binding is always dropped and the start time cleared.
     */
    suspend fun stopService() {
        mutex.withLock {
            connection?.let { binding ->
                binding.callService(5000L) { it.stop() }.onFailure {
                    android.util.Log.i("SoLogin", "Unable to stop background service: $it")
                }
            }
            unbind()
            lastStartTime = 0L
        }
    }

    /**
     * Leaves the service and lastStartTime alone, so isVpnRunning turns false while reattachVpn
     * can later recover the session.
     */
    suspend fun releaseBinding() {
        mutex.withLock {
            unbind()
        }
    }
}
