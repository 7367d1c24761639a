/*
 * Holds objects in an atomic array that grows when a write lands past its end; reads beyond the
 * end give null.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SlotArray {
    private volatile AtomicReferenceArray<Object> slots;

    public SlotArray(int initialCapacity) {
        this.slots = new AtomicReferenceArray<>(initialCapacity);
    }

    public final int length() {
        return this.slots.length();
    }

    public final Object getItem(int index) {
        AtomicReferenceArray<Object> table = this.slots;
        // Reads the field once, so the bounds check and the get use the same array.
        return index < table.length() ? table.get(index) : null;
    }

    public final void setItem(int index, SlotItem value) {
        AtomicReferenceArray<Object> table = this.slots;
        int capacity = table.length();
        if (index < capacity) {
            table.set(index, value);
            return;
        }

        // Grows to the larger of index+1 and double the old length: with length 4, index 5 gives 8
        // and index 20 gives 21.
        int newCapacity = index + 1;
        int minSize = capacity * 2;
        if (newCapacity < minSize) {
            newCapacity = minSize;
        }

        AtomicReferenceArray<Object> newTable = new AtomicReferenceArray<>(newCapacity);
        for (int i = 0; i < capacity; i++) {
            newTable.set(i, table.get(i));
        }

        newTable.set(index, value);
        // The new array is fully filled before it is published through the volatile field.
        this.slots = newTable;
    }
}
