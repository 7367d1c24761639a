/*
 * Runs VpnController start or stop inside runCatching, logs any failure, and always passes a
 * Boolean to the callback, which is false when the call threw.
 */
package unnamed

import android.util.Log

suspend fun startService(callback: ResultCallback2, params: ServiceConfig) {
    val result = runCatching { VpnController.start(params) }
    result.onFailure {
        // Uses the fixed fallback text only when the caught exception has no message; release is
        // then called with the same params.
        VpnController.errorMessage = it.message ?: "VPN 服务启动失败"
        Log.i("SoLogin", "Unable to process service start request: $it")
        VpnController.release(params)
    }
    // A thrown call yields false; otherwise start's own return value is delivered.
    callback.deliver(result.getOrDefault(false))
}

suspend fun stopService(callback: ResultCallback2, params: ServiceConfig) {
    val result = runCatching { VpnController.stop(params) }
    result.onFailure {
        Log.i("SoLogin", "Unable to process service stop request: $it")
    }
    callback.deliver(result.getOrDefault(false))
}
