/*
 * Tests whether a string array holds an item, compared by equals.
 */
package unnamed;

import java.util.Arrays;

public final class ArrayUtils {
    public static boolean contains(String[] items, String item) {
        return Arrays.asList(items).contains(item);
    }
}
