package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

object ResultThrower {
    /** Rethrows the exception of a failed result; any other value passes. */
    @JvmStatic
    fun throwOnFailure(result: Any?) {
        // Null or a successful value returns without throwing.
        ResultBox.exceptionOrNull(result)?.let { throw it }
    }

    /** The flow's first value, or a failure when the flow throws or ends empty. */
    suspend fun collectFirst(flow: Flow<Any?>): Result<Any?> = runCatching { flow.first() }
}
