package reflect;

import com.google.gson.reflect.TypeToken;

/**
 * Captures a generic type for JSON parsing: new TypeReference<List<Item>>(){}.
 */
public abstract class TypeReference<T> extends TypeToken<T> {
    protected TypeReference() {
    }
}
