/*
 * Turns a Google or Facebook sign-in result into a UserPrefs profile, checks it, stores it in
 * preferences and hands the provider token to LoginTask for the server exchange. The Money account
 * button works differently: it opens WebActivity for request code 6001 and only reads the result
 * code. Provider results come back through onActivityResult, which passes them to the helpers
 * built in onCreate, so onCreate must run before any result arrives. The helpers then call back
 * into onGoogleSignIn or the Facebook listener. After each provider result, the provider session
 * is signed out or logged out, whatever the outcome.
 */
package money.com.piggybank.version_3_0.view.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.databinding.LoginActivityBinding
import app.support.PrefsHelper
import app.support.SupportUtils
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import money.com.piggybank.LoginTask
import money.com.piggybank.R
import money.com.piggybank.activity.WebActivity
import money.com.piggybank.helper.AnalyticsHelper
import money.com.piggybank.helper.FacebookHelper
import money.com.piggybank.helper.GoogleSignInHelper
import money.com.piggybank.helper.ServerApi
import money.com.piggybank.model.UserPrefs
import money.com.piggybank.service.MyFirebaseInstanceIDService

/**
 * Sign-in screen of the v3 screens, opened for request code 10009. Google, Facebook and the Money
 * account run through the same helpers, web login and server token exchange as HintLoginAct.
 * RESULT_OK once a token is stored; "later" returns RESULT_CANCELED.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var binding: LoginActivityBinding
    private lateinit var googleSignInHelper: GoogleSignInHelper
    private lateinit var facebookHelper: FacebookHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        AnalyticsHelper.logScreenView(this, "登入")

        // The callback is set before any button can start a sign-in, so each Google result reaches
        // onGoogleSignIn.
        googleSignInHelper = GoogleSignInHelper(this)
        googleSignInHelper.setCallback { success, account -> onGoogleSignIn(success, account) }
        facebookHelper = FacebookHelper(this, object : FacebookHelper.LoginListener {
            // State changes are ignored; only the final result bundle is used.
            override fun onStateChanged(state: FacebookHelper.FBState) {}

            override fun onResult(data: Bundle?) {
                // A missing bundle or a blank email is dropped without a message, but the logout
                // below still runs.
                if (data != null && !SupportUtils.isBlank(data.getString("email"))) {
                    val user = UserPrefs()
                    user.name = data.getString("name")
                    user.email = data.getString("email")
                    // The Facebook id becomes the login-type tag, and the Facebook token is what
                    // loginWithAccount sends to the server.
                    user.loginTypeTag = data.getString("idFacebook")
                    user.userToken = data.getString("token")
                    user.clientId = getString(R.string.facebook_app_id)
                    user.loginType = getString(R.string.platform_fb)
                    user.avatarUrl = data.getString("profile_pic")
                    loginWithAccount(user)
                }
                // The Facebook session is ended after every result, whether or not a login was
                // started.
                facebookHelper.logout()
            }
        })

        // Both provider buttons go through canStartLogin, so a double tap or an offline device
        // starts nothing.
        binding.btnGoogle.setOnClickListener { if (canStartLogin()) googleSignInHelper.startSignIn() }
        binding.btnFacebook.setOnClickListener { if (canStartLogin()) facebookHelper.login(this) }
        // The Money account login runs on a web page. Its answer comes back under request code
        // 6001 in onActivityResult.
        binding.btnMoneyAcc.setOnClickListener {
            if (canStartLogin()) {
                val toWeb = Intent(this, WebActivity::class.java)
                toWeb.putExtra("KEYS_TITLE", "Acme 登入")
                toWeb.putExtra("KEYS_URL", "https://www.acme.example/sso/login?site_id=app_login&agent=piggybank")
                startActivityForResult(toWeb, 6001)
            }
        }
        // The privacy page skips canStartLogin and expects no result, so it also opens offline.
        binding.btnPrivacy.setOnClickListener {
            val toWeb = Intent(this, WebActivity::class.java)
            toWeb.putExtra("KEYS_TITLE", binding.btnPrivacy.text.toString())
            toWeb.putExtra("KEYS_URL", "https://www.privacy.example/copyright")
            startActivity(toWeb)
        }
        binding.btnLoginLater.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * The double-click check comes first, so a quick second tap while offline returns false
     * without showing the network toast.
     */
    private fun canStartLogin(): Boolean {
        if (SupportUtils.isDoubleClick()) return false
        if (!SupportUtils.isNetworkAvailable(this)) {
            SupportUtils.showToastCentered(this, getString(R.string.msg_warn_network_is_weak))
            return false
        }
        return true
    }

    private fun onGoogleSignIn(success: Boolean, account: GoogleSignInAccount?) {
        // A failed sign-in, a null account or a blank email skips login, and only the sign-out
        // below runs.
        if (account != null && success && !SupportUtils.isBlank(account.email)) {
            val user = UserPrefs()
            user.name = account.displayName
            user.email = account.email
            user.loginTypeTag = account.id
            user.userToken = account.idToken
            user.clientId = getString(R.string.server_client_id)
            user.loginType = getString(R.string.platform_gp)
            // A missing photo is stored as an empty avatar string instead of null.
            user.avatarUrl = account.photoUrl?.toString() ?: ""
            loginWithAccount(user)
        }
        googleSignInHelper.signOut()
    }

    /**
     * Stores the profile, then exchanges the provider token for the app's token on /a/auth.
     */
    private fun loginWithAccount(user: UserPrefs) {
        // Checks run in order and the first failure shows its toast. For example, a profile with
        // both a blank email and a blank token only shows the email message.
        when {
            SupportUtils.isBlank(user.email) -> SupportUtils.showToastSafely(this, getString(R.string.cwc_email_check))
            !SupportUtils.isValidEmail(user.email) -> SupportUtils.showToastSafely(this, getString(R.string.cwc_email_format_invalid))
            SupportUtils.isBlank(user.userToken) -> SupportUtils.showToastSafely(this, getString(R.string.cwc_err_token))
            else -> {
                // The profile is written before the exchange, and onFailure does not clear it.
                PrefsHelper.putString(this, "email", user.email)
                PrefsHelper.putString(this, "login_type", user.loginType)
                PrefsHelper.putString(this, "name", user.name)
                PrefsHelper.putString(this, "avatar", user.avatarUrl)
                // Only the Facebook platform string counts as Facebook. Any other login type is
                // signed out of Google on failure.
                val isFb = user.loginType == getString(R.string.platform_fb)
                // LoginTask gets the auth address, the provider token and the client id: the
                // server client id for Google, the app id for Facebook.
                LoginTask(this, object : LoginTask.LoginCallback {
                    override fun onSuccess(token: String, userId: String) {
                        SupportUtils.showToastSafely(this@LoginActivity, getString(R.string.msg_hintAct_loginSuccess))
                        PrefsHelper.putBoolean(this@LoginActivity, "LoginState", true)
                        PrefsHelper.putString(this@LoginActivity, "user_token", token)
                        // The push token is requested once the user token is stored, before the
                        // user id is written.
                        MyFirebaseInstanceIDService.requestToken(this@LoginActivity)
                        PrefsHelper.putString(this@LoginActivity, "user_id", userId)
                        // The follow-up fetch of user info has its result ignored.
                        ServerApi.fetchUserLastInfo(this@LoginActivity) { _, _ -> }
                        // RESULT_OK only after a successful exchange; the caller reads it as
                        // logged in.
                        setResult(RESULT_OK)
                        finish()
                    }

                    override fun onFailure(message: String) {
                        SupportUtils.showToastSafely(this@LoginActivity, message)
                        // On failure the screen stays open and the provider that was used is
                        // signed out, so the next tap starts a new sign-in.
                        if (isFb) facebookHelper.logout() else googleSignInHelper.signOut()
                    }
                }, isFb).execute("https://www.acme.example/a/auth?", user.userToken, user.clientId)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are routed by the request codes that this screen and its helpers start
        // activities with.
        when (requestCode) {
            // WebActivity stores the Money account's token itself and answers -201.
            6001 -> if (resultCode == -201) {
                setResult(RESULT_OK)
                finish()
            }
            // A Facebook result is forwarded only with RESULT_OK, so a cancelled Facebook screen
            // never reaches the listener.
            64206 -> if (resultCode == RESULT_OK) facebookHelper.onActivityResult(requestCode, resultCode, data)
            // Google results are forwarded whatever their code, and onGoogleSignIn decides from
            // success and account.
            19001 -> googleSignInHelper.onActivityResult(requestCode, resultCode, data)
        }
    }
}
