package unnamed

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlin.coroutines.Continuation

// The pieces that the running service's flows are built from (ServiceLoginCoroutine types 2, 3
// and else).

/** Fills a filter with the screen on and off broadcasts. */
class EventMapper(val kind: Int) : (IntentFilter) -> Unit {
    override fun invoke(filter: IntentFilter) {
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
    }
}

/** Sends each broadcast that [mapper]'s filter matches while the flow is collected. */
class ServiceEventBlock(val mapper: EventMapper, val service: Service, val completion: Continuation<*>?, val kind: Int) :
    suspend (ProducerScope<Any?>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<Any?>) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // onReceive can't suspend, so trySend is used: a full or closed channel drops the
                // broadcast instead of blocking the main thread.
                scope.trySend(intent)
            }
        }
        // Screen on and off broadcasts reach only receivers registered at run time. System
        // broadcasts still reach a receiver that isn't exported.
        service.registerReceiver(receiver, IntentFilter().also(mapper), Context.RECEIVER_NOT_EXPORTED)
        // Suspends until collection stops and then unregisters, so each collection leaves no
        // receiver behind.
        scope.awaitClose { service.unregisterReceiver(receiver) }
    }
}

/** Emits whether the owner's screen is on now. */
class ServiceBlock(val owner: Any, val completion: Continuation<*>?, val kind: Int) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        val service = if (kind == 9) (owner as HttpFetcher).service else (owner as ServiceCheckTarget).service
        // The current state, emitted once, gives combine a screen value before any broadcast
        // arrives.
        collector.emit(service.getSystemService(PowerManager::class.java)!!.isInteractive)
    }
}

/** Each broadcast of [upstream] as whether the screen is on. */
class FlowStage(val kind: Int, val upstream: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) = upstream.collect(ServiceEventFlow(collector, 2))
}

/** [upstream] without nulls. */
class Producer(val upstream: Flow<Any?>, val kind: Int) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) = upstream.collect(ServiceEventFlow(collector, 1))
}

/** A flow whose body is [block], called with the collector. */
class BlockFlow(val kind: Int, val block: suspend (Any?) -> Any?) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        block(collector)
    }
}

/** Kind 6: flow [b] started with block [a]; kind 9: the flows [a] combined by [b]; kind 23: flow [a] mapped by [b]. */
@Suppress("UNCHECKED_CAST")
class FlowOperator(val a: Any, val b: Any, val kind: Int, val flag: Boolean) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        val flow = when (kind) {
            // The start block runs before flow b is collected.
            6 -> (b as Flow<Any?>).onStart(a as suspend FlowCollector<Any?>.() -> Unit)
            // combine emits only once every flow has emitted, then again on any change.
            9 -> combine((a as Array<Flow<Any?>>).toList(), b as suspend (Array<Any?>) -> Any?)
            else -> (a as Flow<Any?>).map(b as suspend (Any?) -> Any?)
        }
        flow.collect(collector)
    }
}
