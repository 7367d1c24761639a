package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

object GlobalFlows {
    /** The app-wide state: the latest event, shown in the running service's notification. */
    val events = MutableStateFlow("")
}

object ActiveParams {
    /** The running service dropped: the session for [options] has ended. */
    fun handleDisconnect(options: ServiceConfig) {
        // Setting the value already held emits nothing, since StateFlow drops equal values.
        GlobalFlows.events.value = if (options.vpnStart) "VPN 已断开" else "代理已断开"
    }
}
