package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Kind 0: the handle of a running job ([target] is the Job). Kind 1: the core's answer callback,
 * which resumes the suspended caller ([target] is its continuation) with the answer.
 */
class JobHandle(val target: Any?, val kind: Int) : (String) -> Unit {
    /**
     * A continuation resumes only once: a second answer throws, and one after cancellation is
     * dropped.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(answer: String) {
        (target as CancellableContinuation<String>).resume(answer)
    }
}
