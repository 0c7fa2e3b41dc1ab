/*
 * Gson adapter that reads a Boolean from a JSON boolean, null, number or string, and writes it
 * back as a JSON boolean or null; read uses toBoolean for the string case.
 */
package adapter;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    /**
     * Returns false only for null, empty, or exactly "0"; any other text, such as "yes" or "1",
     * gives true.
     */
    public static boolean toBoolean(String isOpenString) {
        if (TextUtils.isEmpty(isOpenString)) {
            return false;
        }
        return isOpenString.equalsIgnoreCase("true") || !isOpenString.equals("0");
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        switch (peek) {
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            case NUMBER:
                // Any nonzero integer counts as true: 2 gives true, 0 gives false.
                return in.nextInt() != 0;
            case STRING:
                return toBoolean(in.nextString());
            default:
                throw new JsonParseException("Expected BOOLEAN or NUMBER but was " + peek);
        }
    }

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }
}
