package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The owner of a suspend call that a ContinuationState re-enters when it is resumed.
 */
public interface CoroutineOwner {
    /**
     * Returns COROUTINE_SUSPENDED to suspend, or else its result, as Kotlin's suspend functions
     * do.
     */
    Object call(Object arg, Continuation continuation);
}
