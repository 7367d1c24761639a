/*
 * Adapts StringTokenizer to Iterator, splitting on its default delimiters: space, tab, newline,
 * carriage return and form feed. Once the tokens run out, next throws NoSuchElementException, and
 * remove stays unsupported.
 */
package unnamed;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Iterates over the whitespace-separated tokens of a string.
 */
public final class StringTokenizerIterator implements Iterator<String> {
    private final StringTokenizer tokens;

    public StringTokenizerIterator(String text) {
        this.tokens = new StringTokenizer(text);
    }

    @Override
    public boolean hasNext() {
        return tokens.hasMoreTokens();
    }

    @Override
    public String next() {
        return tokens.nextToken();
    }
}
