/*
 * Allocates two parallel arrays of equal length; a negative size throws
 * NegativeArraySizeException.
 */
package unnamed;

public final class ContinuationSlots {
   public final Object[] buffer;
   public final Handler2[] slots;

   public ContinuationSlots(int size, SlotOwner ownerSlot) {
      this.buffer = new Object[size];
      this.slots = new Handler2[size];
   }
}
