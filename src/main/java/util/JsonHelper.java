package util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Stores objects as JSON text and reads them back.
 */
public class JsonHelper {

    public static <T> String serialize(T value, TypeToken<T> type) {
        return new Gson().toJson(value, type.getType());
    }

    /** Returns fallback when json is empty or cannot be parsed. */
    public static <T> T deserialize(String json, TypeToken<T> type, T fallback) {
        return JsonUtils.parse(json, type, fallback);
    }
}
