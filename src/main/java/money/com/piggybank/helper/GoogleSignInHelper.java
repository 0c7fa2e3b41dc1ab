/*
 * Runs a Google sign-in from a host activity and hands the account, or a failure, to one
 * SignInCallback. startSignIn shows a progress dialog and launches the sign-in screen with request
 * code 19001. The host must pass its onActivityResult calls on to onActivityResult here, which
 * turns the result into a callback call through handleSignInResult and notifyResult. setCallback
 * must be called before a result arrives, since notifyResult uses the callback without a null
 * check. signOut also reports through the same callback, as a failure with no account.
 */
package money.com.piggybank.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import money.com.piggybank.R;

/**
 * 用來登入Google帳號，並透過callback回傳登入結果
 */
public class GoogleSignInHelper implements GoogleApiClient.OnConnectionFailedListener {

    public interface SignInCallback {
        void onSignInResult(boolean isSuccess, GoogleSignInAccount account);
    }

    public final String cloudPrintScopeUrl = "https://www.googleapis.com/auth/cloudprint";
    public final String gmailSendScopeUrl = "https://www.googleapis.com/auth/gmail.send";

    public final Scope driveAppDataScope = new Scope("https://www.googleapis.com/auth/drive.appdata");// 在Drive建立一個使用者看不見的dir
    public final Scope gmailSendScope = new Scope(gmailSendScopeUrl);
    public final Scope cloudPrintScope = new Scope(cloudPrintScopeUrl);

    public ProgressDialog progressDialog;

    public Activity activity = null;
    public GoogleSignInClient signInClient;
    public SignInCallback callback = null;

    /**
     * Sign-in requests an ID token for the server client id from resources, plus the user's email
     * address.
     */
    public GoogleSignInHelper(AppCompatActivity activity) {
        this.activity = activity;
        String server_client_id = activity.getResources().getString(R.string.server_client_id);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(server_client_id)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(this.activity, gso);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 19001: 登入畫面的 request code
        if (requestCode == 19001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    public void setCallback(SignInCallback callback) {
        this.callback = callback;
    }

    public final void showProgress() {
        // The dialog is built once and kept; dismissProgress sets it to null, so the next call
        // builds a new one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.msg_plzWait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        if (activity != null) {
            progressDialog.show();
        }
    }

    public void startSignIn() {
        showProgress();
        Intent signInIntent = signInClient.getSignInIntent();
        // The same request code 19001 is checked in onActivityResult, so the two must stay equal.
        this.activity.startActivityForResult(signInIntent, 19001);
    }

    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Hides and cancels the dialog, then drops the reference so showProgress creates a new
            // dialog next time.
            progressDialog.hide();
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * A null account is reported as a failure with a null account; callback must already be set.
     */
    public final void notifyResult(GoogleSignInAccount googleAccount) {
        if (googleAccount != null) {
            callback.onSignInResult(true, googleAccount);
        } else {
            callback.onSignInResult(false, null);
        }
    }

    public final void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which leads to
            // the failure branch.
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            acct.getIdToken();
            notifyResult(acct);
        } catch (ApiException e) {
            new StringBuilder().append("signInResult:failed code=").append(e.getStatusCode());
            notifyResult(null);
        }
    }

    public void signOut() {
        // The progress dialog is closed at once; when sign-out finishes, the callback receives
        // false with no account.
        signInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        GoogleSignInHelper.onAccountResult(GoogleSignInHelper.this, null);
                    }
                });
        dismissProgress();
    }

    /**
     * Static bridge used by the sign-out listener to reach this helper's notifyResult.
     */
    public static void onAccountResult(GoogleSignInHelper helper, GoogleSignInAccount account) {
        helper.notifyResult(account);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        dismissProgress();
    }
}
