package unnamed;

import kotlin.Result.Failure;

public final class ResultBox {
    /**
     * The exception of a failed result, or null for any other value.
     */
    public static Throwable exceptionOrNull(Object result) {
        // Success values are stored unboxed, so null or a plain value gives null.
        return result instanceof Failure ? ((Failure) result).exception : null;
    }
}
