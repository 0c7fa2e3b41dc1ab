/*
 * Sends HTTP requests with OkHttp without blocking the caller. Each method builds a request,
 * enqueues it through the Firebase Performance wrapper so the call is traced, and returns at once.
 * The outcome reaches the ResultCallback later, on an OkHttp worker thread. It is true with the
 * body for a 2xx response, false with the body for any other status, and false with the exception
 * text when the call fails with an I/O error. The returned string only tells whether the request
 * could be queued.
 */
package money.com.piggybank.helper;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import callback.ResultCallback;

public class HttpHelper2 {

    public static final String TAG = "g0";
    public static String getTag() {return TAG;}
    public static final MediaType FORM_MEDIA_TYPE = MediaType.get("application/x-www-form-urlencoded; charset=utf-8");
    public static final MediaType JPEG_MEDIA_TYPE = MediaType.get("image/jpeg");
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    public static OkHttpClient httpClient = null;

    /**
     * Returns at once and always returns "Error". The body and network failures reach only dc2.
     */
    public static String getAsync(String p_endpoint, String token, final ResultCallback dc2) {
        String 返回字串 = "Error";
        try {

            String path = p_endpoint;
            final Request request = new Request.Builder()
                    .url(path)
                    .build();

            // A new client is built for each call, so calls share no connection pool or
            // dispatcher.
            OkHttpClient httpClient = new OkHttpClient();

            // The callbacks run on OkHttp's background thread, not the caller's, so dc2 has to
            // switch threads itself before it touches any view.
            FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            // failures are reported to the callback as a false result
                            dc2.onResult(false, e.toString());
                        }

                        @Override
                        public void onResponse(Call response_call,
                                               Response response) throws IOException {

                            // isSuccessful is true for codes 200 to 299. A 404, for example, still
                            // hands its body to dc2, but with false.
                            if(response.isSuccessful()) {
                                // string() reads the whole body into memory and closes it, so it
                                // can be called only once per response.
                                String 返回字串 = response.body().string();
                                dc2.onResult(true, 返回字串);

                            } else {
                                String 返回字串 = response.body().string();
                                dc2.onResult(false, 返回字串);
                            }
                            return;
                        }
                    });

        } catch (Exception e) {
            // Catches errors raised while building or enqueuing the request, such as an invalid
            // URL rejected by Request.Builder.url.
            返回字串 = "Error";
        }

        return 返回字串;
    }

    /**
     * Returns "" once queued, or "0," plus the message if building the request throws. Network
     * failures reach dc2 as a false result.
     */
    public static String postForm(String p_endpoint, HashMap<String, String> p_params, final ResultCallback dc2) {
        StringBuffer requestStrBuffer = new StringBuffer();

        try {
            String path = p_endpoint;

            FormBody.Builder builder = new FormBody.Builder();

            // HashMap iteration order is not fixed, so the order of fields in the encoded body can
            // differ from the order the map was filled in.
            Set<String> keys = p_params.keySet();

            for(String key : keys) {
                builder.add(key, p_params.get(key));
            }

            // FormBody URL-encodes each name and value and is sent as
            // application/x-www-form-urlencoded.
            final FormBody form = builder.build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(form)
                    .build();

            OkHttpClient client = new OkHttpClient();
            // Delivery works as in getAsync: dc2 is called on OkHttp's thread, with true only for
            // 2xx responses.
            FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            getTag();
                            dc2.onResult(false, e.toString());
                        }

                        @Override
                        public void onResponse(Call call,
                                               Response response) throws IOException {
                            if (response.isSuccessful()) {
                                String 返回字串 = response.body().string();
                                dc2.onResult(true, 返回字串);

                            } else {
                                String 返回字串 = response.body().string();
                                dc2.onResult(false, 返回字串);
                            }
                            return;
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            // For example, a malformed URL makes Request.Builder.url throw. The method then
            // returns "0," followed by that exception's message, and dc2 is never called.
            requestStrBuffer.append("0,");
            requestStrBuffer.append(e.getMessage());
        }

        return requestStrBuffer.toString();

    }

}
