/*
 * Writes a value to JSON as a number; a non-null value that is not a BigInteger fails the cast
 * with ClassCastException.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;

import com.google.gson.stream.JsonWriter;

public class BigIntegerAdapter extends TypeAdapterBase {
    @Override
    public final void write(JsonWriter writer, Object source) throws IOException {
        writer.value((BigInteger)source);
    }
}
