/*
 * Wraps the Facebook SDK login flow: the constructor registers a callback with the shared
 * LoginManager, login starts a read-permission request, and the host activity must pass its
 * results through onActivityResult so that callback fires. On success the helper marks itself
 * logged in, shows a blocking progress dialog and asks the Graph API for the user's id, name and
 * email. The parsed fields, the access token and any error reach the listener as a Bundle. The
 * state, accessToken and progressDialog fields are shared between the callbacks and the fetch, and
 * the dialog is dismissed and cleared once parsing ends or the request returns no object.
 */
package money.com.piggybank.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import money.com.piggybank.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {
  public final static String TAG = FacebookHelper.class.getSimpleName();
  public Context context = null;
  public String accessToken = null;
  /**
   * Starts as Logout; set to Login on a successful login and back to Logout on cancel, error or
   * logout().
   */
  public FBState state = FBState.Logout;
  public String userId = null;
  /**
   * Collects login results; the constructor registers it with LoginManager and onActivityResult
   * feeds it the activity result.
   */
  public CallbackManager callbackManager;

  public ProgressDialog progressDialog;

  public enum FBState {
    Login, Logout
  }

  /**
   * onStateChanged reports each state change from the login callback; onResult gets a Bundle
   * holding either profile fields plus "token", an "error" message with "token", or only an
   * "exception" message.
   */
  public interface LoginListener {
    void onResult(Bundle data);
    void onStateChanged(FBState state);
  }

  /**
   * Registers on the LoginManager singleton, so this callback answers logins made through it while
   * this callbackManager is fed results. With a null listener every outcome is ignored, state is
   * not updated and no profile is fetched.
   */
  public FacebookHelper(Context context, final LoginListener listener) {
    this.context = context;
    callbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        if (listener != null) {
          state = FBState.Login;
          listener.onStateChanged(state);
          // The fetch uses the context held by this helper, not the activity passed to login.
          fetchUserProfile(FacebookHelper.this.context, loginResult, listener);
        }
      }

      @Override
      public void onCancel() {
        if (listener != null) {
          state = FBState.Logout;
          listener.onStateChanged(state);
        }
      }

      @Override
      public void onError(FacebookException e) {
        if (listener != null) {
          Bundle bundle = new Bundle();
          bundle.putString("exception", e.getLocalizedMessage());
          state = FBState.Logout;
          listener.onStateChanged(state);
          listener.onResult(bundle);
        }
      }
    });
  }

  /**
   * Shows a non-cancelable dialog, keeps the token string, and sends an asynchronous Graph "me"
   * request whose result arrives in onCompleted. When the returned object is null, the response's
   * error code and message are joined as "code : message" under "error".
   */
  public void fetchUserProfile(final Context context, final LoginResult result,
                               final LoginListener listener) {
    progressDialog = new ProgressDialog(context);
    progressDialog.setCancelable(false);
    progressDialog.setMessage(context.getString(R.string.msg_plzWait));
    progressDialog.show();
    accessToken = result.getAccessToken().getToken();

    GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

      @Override
      public void onCompleted(JSONObject object, GraphResponse response) {

        Bundle bundle = new Bundle();

        if (object == null) {
          bundle.putString("error", response.getError().getErrorCode() + " : " + response.getError().getErrorMessage());
          if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
          }
        } else {
          bundle = parseUserInfo(object);
        }

        // Declining the email permission at login sets "NoEmail" here, alongside the case where
        // parseUserInfo finds no email field.
        if (result.getRecentlyDeniedPermissions().contains("email")) {
          bundle.putBoolean("NoEmail", true);
        }

        // Added after parsing so the token is in error and success bundles alike.
        bundle.putString("token", accessToken);

        listener.onResult(bundle);

      }

    });
    // Set before executeAsync so the request asks only for these three fields.
    Bundle parameters = new Bundle();
    parameters.putString("fields", "id,name,email");
    request.setParameters(parameters);
    request.executeAsync();

  }

  /**
   * Copies id, name and email into a Bundle, with "idFacebook" set to an empty string when id is
   * missing and "NoEmail" true when email is missing, then adds a 400 by 400 picture address built
   * from the id. Returns null if a JSON read fails; the finally block dismisses the progress
   * dialog on every path, including the early returns.
   */
  @Nullable
  public final Bundle parseUserInfo(JSONObject object) {

    Bundle bundle;

    try {
      bundle = new Bundle();
      if (object == null) {

        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
          progressDialog = null;
        }

        return bundle;
      }

      String fbUserIdFacebook = "";

      if (object.has("id")) {
        fbUserIdFacebook = object.getString("id");
      }
      bundle.putString("idFacebook", fbUserIdFacebook);
      if (object.has("name"))
        bundle.putString("name", object.getString("name"));

      if (object.has("email")) {
        bundle.putString("email", object.getString("email"));
      } else {
        bundle.putBoolean("NoEmail", true);
      }


      try {
        // For an id of 123 the address path becomes /123/picture with width and height of 400.
        URL profile_pic = new URL("https://graph.facebook.com/" + fbUserIdFacebook
            + "/picture?width=400&height=400");

        bundle.putString("profile_pic", profile_pic.toString());

      } catch (MalformedURLException e) {
        e.printStackTrace();
        return bundle;
      }

    } catch (JSONException e) {
      bundle = null;
    } finally {

      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
        progressDialog = null;
      }

    }
    return bundle;

  }

  /**
   * Sets state without calling onStateChanged; the listener only hears of changes that come
   * through the login callback.
   */
  public void logout() {
    LoginManager loginManager = LoginManager.getInstance();
    state = FBState.Logout;
    loginManager.logOut();

  }

  /**
   * Must be called from the host activity's onActivityResult, or the registered callback never
   * receives the login outcome.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    callbackManager.onActivityResult(requestCode, resultCode, data);

  }

  /**
   * Asks for public_profile and email; the outcome returns through onActivityResult to the
   * callback set in the constructor.
   */
  public void login(Activity act) {
    // Set permissions
    LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("public_profile", "email") );
  }

}
