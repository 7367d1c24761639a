/*
 * A single close action with no checked exception declared.
 */
package unnamed;

public interface Closeable {
    void close();
}
