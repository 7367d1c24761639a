/*
 * Wraps an array as a fixed-size list that writes through to it.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ListFactory {
    public static List<String> listOf(String[] items) {
        return Arrays.asList(items);
    }
}
