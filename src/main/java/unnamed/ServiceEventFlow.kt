/*
 * Adapts each upstream value into a downstream emission whose shape is fixed by the mode given at
 * construction; nothing is kept between emissions.
 */
package unnamed

import android.content.Intent
import kotlinx.coroutines.flow.FlowCollector

// Forwards each value to the downstream collector; mode selects the mapping applied first.
class ServiceEventFlow(val downstream: FlowCollector<Any?>, val mode: Int) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (mode) {
            // Read errors are rethrown to the collector, while pending or closed states are
            // treated as impossible here and fail with an IllegalStateException.
            0 -> when (val state = value as StoreState) {
                is StoreReadError -> throw state.error
                is StoreData -> downstream.emit(state.value)
                is PendingState, is ClosedState ->
                    error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            }
            1 -> if (value != null) {
                downstream.emit(value)
            }
            2 -> downstream.emit((value as Intent).action == Intent.ACTION_SCREEN_ON)
            else -> downstream.emit((value as ConfigMap).asMap().keys)
        }
    }
}
