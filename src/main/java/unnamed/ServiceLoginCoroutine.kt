/*
 * Holds five coroutine bodies. Type 0 calls queryPackageInfo for the receiver string, 1 collects
 * the first connection state of a session and unwraps the result, and 2 is the ticker below. Type
 * 3 combines the ticker, global events and a fetched stage into one state stream with repeats
 * removed, while any other type collects a single checked event stream.
 */
package unnamed

import android.app.Service
import android.content.pm.PackageManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

// Several coroutine bodies in one class; [type] selects which one runs.
class ServiceLoginCoroutine(val receiver: Any?, val type: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(argument: Any?): Any? {
        return when (type) {
            0 -> {
                val packageManager: PackageManager = AppContextHolder.getContext().packageManager
                queryPackageInfo(packageManager, receiver as String)
            }
            1 -> {
                val session = receiver as BindingSession
                val producer = Producer(session.connectionState, 0)
                val result = ResultThrower.collectFirst(producer)
                result.getOrThrow()
            }
            2 -> {
                // Emits a tick once a second, forever
                @Suppress("UNCHECKED_CAST")
                val collector = argument as FlowCollector<Unit>
                // The loop never exits by itself; it stops only when the collecting coroutine is
                // cancelled, at which point delay throws.
                while (true) {
                    delay(1000L)
                    collector.emit(Unit)
                }
            }
            3 -> {
                val fetcher = receiver as HttpFetcher
                val service: Service = fetcher.service
                val events = callbackFlow(ServiceEventBlock(EventMapper(2), service, null, 3))
                val stage = FlowOperator(ServiceBlock(fetcher, null, 9), FlowStage(23, events), 6, false)
                // Type 2 is reused here as the ticker body, with no receiver, since that branch
                // reads only its argument.
                val ticker = BlockFlow(7, ServiceLoginCoroutine(null, 2))
                val flows: Array<Flow<*>> = arrayOf(ticker, GlobalFlows.events, stage)
                val combined = FlowOperator(flows, StateCombiner(fetcher, null), 9, false)
                // Collection suspends until the combined flow ends, so this branch returns Unit
                // only then.
                Producer(combined, 0).distinctUntilChanged().collect(ServiceStateCollector(fetcher, 0))
                Unit
            }
            else -> {
                val target = receiver as ServiceCheckTarget
                val service: Service = target.service
                val events = callbackFlow(ServiceEventBlock(EventMapper(3), service, null, 3))
                val checked = FlowOperator(events, target, 23, false)
                FlowOperator(ServiceBlock(target, null, 12), checked, 6, false)
                    .collect(ServiceStateCollector(target, 1))
                Unit
            }
        }
    }
}
