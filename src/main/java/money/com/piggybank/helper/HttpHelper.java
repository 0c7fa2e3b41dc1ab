/*
 * Sends the app's HTTP requests with OkHttp: GET, form POST, JSON POST and JSON PUT run
 * asynchronously through Firebase Performance's enqueue wrapper and report to an HttpCallback,
 * while postWithToken blocks and returns the body. Each asynchronous method reports network
 * errors, and exceptions thrown while building the request, as onFailure(-1, message), and any
 * response that arrives, whatever its status, as onSuccess(code, body). Callbacks run on OkHttp's
 * worker threads, not the caller's thread. get, getWithToken and postWithToken use
 * createHttpClient with 30-second timeouts; the other methods use a default OkHttpClient.
 */
package money.com.piggybank.helper;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.support.SupportUtils;

public class HttpHelper {
  /**
   * Content type for every JSON body here, used by postJson, putJson and postWithToken; its utf-8
   * charset decides how the string is encoded.
   */
  public static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

  /**
   * A null callback is allowed; the request is still sent and its result dropped.
   */
  public static void get(final String url, final HttpCallback callback) {
    try {
      OkHttpClient client = HttpHelper.createHttpClient();

      Request request = new Request.Builder()
          .url(url)
          .build();

      FirebasePerfOkHttpClient.enqueue(client.newCall(request),  new Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
          if (callback != null) {
            callback.onFailure(-1, e.getMessage());
          }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

          // The whole body is read into a String before the callback; the status is not checked,
          // so 4xx and 5xx responses also reach onSuccess.
          final String responseString = response.body().string();

          if (callback != null) {
            callback.onSuccess(response.code(), responseString);
          }
        }

      });
    } catch (Exception lx) {
      // Exceptions raised before sending, such as an invalid URL rejected by the builder, land
      // here and are reported with the same -1 code as network failures.
      lx.printStackTrace();
      if (callback != null) {
        callback.onFailure(-1, lx.getMessage());
      }
    }
  }

  /**
   * Adds the stored user token plus os and agent parameters, using "&" when the url already has a
   * query and "?" otherwise. Example: "/list?page=2" becomes
   * "/list?page=2&access_token=<token>&os=android&agent=piggybankpiggybank/<version name>", while
   * "/list" becomes "/list?access_token=<token>&os=...".
   */
  public static void getWithToken(final Context context, final String url, final HttpCallback callback) {
    try {
      OkHttpClient client = HttpHelper.createHttpClient();

      String finalUrl;
      if (url.contains("?")) {
        finalUrl = url + "&access_token=" + MemberHelper.getUserToken(context) + "&os=android&agent=piggybankpiggybank/" + SupportUtils.getVersionName(context);
      } else {
        finalUrl = url + "?access_token=" + MemberHelper.getUserToken(context) + "&os=android&agent=piggybankpiggybank/" + SupportUtils.getVersionName(context);
      }

      Request request = new Request.Builder()
          .url(finalUrl)
          .build();

      FirebasePerfOkHttpClient.enqueue(client.newCall(request),  new Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
          if (callback != null) {
            callback.onFailure(-1, e.getMessage());
          }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

          final String responseString = response.body().string();

          if (callback != null) {
            callback.onSuccess(response.code(), responseString);
          }
        }

      });
    } catch (Exception lx) {
      lx.printStackTrace();
      if (callback != null) {
        callback.onFailure(-1, lx.getMessage());
      }
    }
  }

  /**
   * Each call builds a new client with 30-second connect, write and read timeouts.
   */
  public static OkHttpClient createHttpClient() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();

    builder.connectTimeout(30, TimeUnit.SECONDS);
    builder.writeTimeout(30, TimeUnit.SECONDS);
    builder.readTimeout(30, TimeUnit.SECONDS);

    return builder.build();
  }

  /**
   * Adds each entry of params as a form field in HashMap iteration order; a null params map throws
   * inside the try and is reported as onFailure(-1, ...).
   */
  public static void postForm(String url, HashMap<String, String> params, final HttpCallback callback) {
    try {
      OkHttpClient client = new OkHttpClient();

      FormBody.Builder formBuilder = new FormBody.Builder();
      for (String key: params.keySet()) {
        formBuilder.add(key, params.get(key));
      }

      FormBody formBody = formBuilder.build();

      Request request = new Request.Builder()
          .url(url)
          .post(formBody)
          .build();

      FirebasePerfOkHttpClient.enqueue(client.newCall(request),  new Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
          if (callback != null) {
            callback.onFailure(-1, e.getMessage());
          }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

          final String responseString = response.body().string();
          if (callback != null) {
            callback.onSuccess(response.code(), responseString);
          }
        }

      });
    } catch (Exception lx) {
      lx.printStackTrace();
      if (callback != null) {
        callback.onFailure(-1, lx.getMessage());
      }
    }
  }

  /**
   * Sends json with JSON_TYPE and the given token in a "token" header; the reply goes to the
   * callback as described for get.
   */
  public static void postJson(String url, String token, String json, final HttpCallback callback) {
    try {
      OkHttpClient client = new OkHttpClient();

      RequestBody body = RequestBody.create(JSON_TYPE, json);

      Request request = new Request.Builder()
          .url(url)
          .post(body)
          .addHeader("token", token)
          .build();

      FirebasePerfOkHttpClient.enqueue(client.newCall(request),  new Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
          if (callback != null) {
            callback.onFailure(-1, e.getMessage());
          }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

          final String responseString = response.body().string();
          if (callback != null) {
            callback.onSuccess(response.code(), responseString);
          }
        }

      });
    } catch (Exception lx) {
      lx.printStackTrace();
      if (callback != null) {
        callback.onFailure(-1, lx.getMessage());
      }
    }
  }

  /**
   * Blocking JSON post with the user token in the "token" header, as postJson sends it. Returns
   * the response body whatever the status; must not run on the main thread.
   */
  public static String postWithToken(String url, String token, String json) throws IOException {
    Request request = new Request.Builder()
        .url(url)
        .post(RequestBody.create(JSON_TYPE, json))
        .addHeader("token", token)
        .build();
    // try-with-resources closes the response once the body is read; network or body-read
    // IOExceptions go to the caller.
    try (Response response = HttpHelper.createHttpClient().newCall(request).execute()) {
      return response.body().string();
    }
  }

  /**
   * Same as postJson but with PUT; header() replaces any "token" header where postJson's addHeader
   * appends one, which is the same on a fresh builder.
   */
  public static void putJson(String url, String token, String json, final HttpCallback callback) {
    try {
      OkHttpClient client = new OkHttpClient();

      RequestBody body = RequestBody.create(JSON_TYPE, json);

      Request request = new Request.Builder()
          .url(url)
          .put(body)
          .header("token", token)
          .build();

      FirebasePerfOkHttpClient.enqueue(client.newCall(request),  new Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
          if (callback != null) {
            callback.onFailure(-1, e.getMessage());
          }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

          final String responseString = response.body().string();

          if (callback != null) {
            callback.onSuccess(response.code(), responseString);
          }
        }

      });
    } catch (Exception lx) {
      lx.printStackTrace();
      if (callback != null) {
        callback.onFailure(-1, lx.getMessage());
      }
    }
  }

  /**
   * errorCode is -1 for every failure reported by this class; statusCode is the HTTP status of
   * whichever response arrived.
   */
  public interface HttpCallback {
    void onFailure(int errorCode, String message);
    void onSuccess(final int statusCode, final String body);
  }
}
