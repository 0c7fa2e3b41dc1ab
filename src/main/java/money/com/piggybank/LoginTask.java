/*
 * Runs a login request in the background and delivers the outcome to a callback on the UI thread.
 * onPreExecute shows an indeterminate progress dialog. doInBackground then posts an auth token and
 * app id as a form to the given URL and parses "id" and "userId" from a JSON reply into fields.
 * onPostExecute dismisses the dialog and calls onSuccess with those fields, or onFailure with the
 * server's error body or "Fail". Any exception in the request or parsing is logged and turned into
 * a false result.
 */
package money.com.piggybank;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import log.ErrorReporter;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import app.support.SupportUtils;

public class LoginTask extends AsyncTask<String, Void, Boolean> {

    public Context context;
    /**
     * Created in onPreExecute and cleared in onPostExecute. It is non-null only while the request
     * runs.
     */
    public ProgressDialog dialog;
    public String accountId = "";
    public String userId = "";
    public boolean checkOnly;
    public LoginCallback callback;

    /**
     * Set only for a non-successful HTTP response. Exceptions leave it null, which onPostExecute
     * turns into "Fail".
     */
    public String errorMessage;

    public interface LoginCallback {
        void onSuccess(String accountId, String userId);

        void onFailure(String error);
    }

    public LoginTask(Context context, LoginCallback callback, Boolean checkOnly) {
        this.callback = null;
        this.errorMessage = null;
        this.context = context;
        this.callback = callback;
        this.checkOnly = checkOnly;
    }

    @Override
    public Boolean doInBackground(String... params) {
        try {

            OkHttpClient client = new OkHttpClient();
            String url = params[0];
            FormBody body = new FormBody.Builder()
                    .add("auth_token", params[1])
                    .add("app_id", params[2])
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();

            // The call goes through the Firebase Performance wrapper, which runs it synchronously
            // and records network timing.
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));

            if (response.isSuccessful()) {
                String responseString = response.body().string();

                // If "id" or "userId" is missing, getString throws JSONException, and the result
                // is false with errorMessage still null.
                JSONObject jObject = new JSONObject(responseString);
                accountId = jObject.getString("id");
                userId = jObject.getString("userId");

                return true;
            } else {
                // The raw response body becomes the failure text shown to the callback.
                errorMessage = response.body().string();
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        try {
            // Dismissing can throw if the dialog's window is already gone, so it is guarded. The
            // finally block drops the reference either way.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dialog = null;
        }

        if (result) {
            if (this.callback != null)
                this.callback.onSuccess(this.accountId, this.userId);
        } else {
            if (this.callback != null)
                this.callback.onFailure(SupportUtils.isBlank(errorMessage) ? "Fail" : errorMessage);
        }

        super.onPostExecute(result);
    }

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before doInBackground. The context must be able to host a dialog,
        // not just any Context.
        dialog = ProgressDialog.show(context, "", context.getString(R.string.msg_login_verifying), true);
        super.onPreExecute();
    }


}
