package unnamed

/** What a data store holds at one moment. */
sealed interface StoreState

class StoreReadError(val error: Throwable) : StoreState

class StoreData(val value: Any?) : StoreState

/**
 * There is one object each, so these states are told apart by identity.
 */
object PendingState : StoreState

object ClosedState : StoreState

/** A settings map. */
class ConfigMap(private val values: Map<String, Any?>) {
    fun asMap(): Map<String, Any?> = values
}
