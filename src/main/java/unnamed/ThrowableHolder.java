package unnamed;

/**
 * Holds a Throwable together with the index passed to the base class.
 */
public final class ThrowableHolder extends IndexedBase {
    public final Throwable cause;

    public ThrowableHolder(Throwable th, int i) {
        super(i);
        th.getClass();
        // getClass() on the argument throws NullPointerException here, so a null cause is rejected
        // before it is stored.
        this.cause = th;
    }
}
