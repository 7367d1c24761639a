package unnamed;

import java.util.Objects;

/**
 * Holds a Throwable together with the index passed to the base class.
 */
public final class ThrowableHolder extends IndexedBase {
    public final Throwable cause;

    public ThrowableHolder(Throwable cause, int index) {
        super(index);
        // A null cause is rejected with a NullPointerException before it is stored.
        this.cause = Objects.requireNonNull(cause);
    }
}
