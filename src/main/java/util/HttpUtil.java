package util;

import java.io.IOException;

import money.com.piggybank.helper.HttpHelper;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP calls for code that already runs on a worker thread. Both return the response
 * body whatever the status; the callers read the status from the JSON body.
 */
public class HttpUtil {

    public static String get(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = HttpHelper.createHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** JSON post with the user token, see HttpHelper.postWithToken. */
    public static String post(String url, String token, String json) throws IOException {
        return HttpHelper.postWithToken(url, token, json);
    }
}
