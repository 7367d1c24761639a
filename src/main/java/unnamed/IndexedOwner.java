/*
 * Immutable pairing of an OwnerRef with an int index, both set once in the constructor.
 */
package unnamed;

public final class IndexedOwner {
    public final int index;
    public final OwnerRef value;

    public IndexedOwner(OwnerRef ownerRef, int index) {
        this.index = index;
        this.value = ownerRef;
    }

    private final void release() {
    }
}
