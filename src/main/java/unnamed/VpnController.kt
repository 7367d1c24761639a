package unnamed

/** The host's answer callback. */
fun interface ResultCallback2 {
    fun deliver(result: Boolean)
}

/** Start and stop requests of the host, carried out by VpnServiceController. */
object VpnController {
    @Volatile
    var errorMessage: String = ""

    /** True once the service runs; a failed start throws with the controller's lastError. */
    suspend fun start(params: StartParams): Boolean {
        // A zero start time means failure, and the message is read only then.
        check(VpnServiceController.startService2(params) != 0L) { VpnServiceController.lastError }
        return true
    }

    suspend fun stop(params: StartParams): Boolean {
        // Stop always answers true, whatever the stop did.
        VpnServiceController.stopService()
        return true
    }

    suspend fun release(params: StartParams) = VpnServiceController.releaseBinding()
}
