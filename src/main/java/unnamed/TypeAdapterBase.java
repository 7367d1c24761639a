/*
 * Subclasses write one source value to a Gson JsonWriter, which may throw IOException.
 */
package unnamed;

import java.io.IOException;

import com.google.gson.stream.JsonWriter;

public abstract class TypeAdapterBase {
    public abstract void write(JsonWriter writer, Object source) throws IOException;
}
