package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** Kind 0 shows each state as the service's notification; kind 1 passes screen off and on to the core. */
class ServiceStateCollector(val owner: Any, val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (kind == 0) {
            (owner as HttpFetcher).show(value as String)
        } else {
            // Only the value true means on; null or any other value sends off.
            VpnServiceController.runCore(CoreAction("screen", if (value == true) "on" else "off"))
        }
    }
}
