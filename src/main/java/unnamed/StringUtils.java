/*
 * String helpers: trimming by Java's rule, literal splitting that keeps empty parts, and integer
 * parsing that gives null when the text doesn't parse.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class StringUtils {
    public static CharSequence trim(CharSequence text) {
        return text.toString().trim();
    }

    /**
     * Every part between the delimiters, empty ones kept.
     */
    public static List<String> split(String text, String delimiter) {
        // Quoting makes the delimiter literal, and limit -1 keeps trailing empties: "a,,b," split
        // by "," gives [a, "", b, ""].
        return Arrays.asList(text.split(Pattern.quote(delimiter), -1));
    }

    public static Integer toIntOrNull(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
