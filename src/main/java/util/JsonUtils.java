package util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Parses JSON with Gson into the type a TypeToken (or reflect.TypeReference) captures.
 */
public class JsonUtils {

    /** Returns fallback when json is empty or cannot be parsed into the type. */
    public static <T> T parse(String json, TypeToken<T> type, T fallback) {
        if (json == null || json.isEmpty()) {
            return fallback;
        }
        try {
            T result = new Gson().fromJson(json, type.getType());
            return result == null ? fallback : result;
        } catch (JsonParseException e) {
            return fallback;
        }
    }
}
