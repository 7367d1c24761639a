package unnamed

/** What a start asks for: the VPN service when [vpnStart], else the proxy service. */
data class StartParams(val vpnStart: Boolean)

typealias ServiceConfig = StartParams

/**
 * startParams is volatile, so a write is seen at once by any thread reading it.
 */
object ServiceState {
    /** The params of the last start; a session re-attached before any start is the VPN's. */
    @Volatile
    var startParams: StartParams = StartParams(vpnStart = true)
}
