/*
 * Hosts a single in-app WebView page for members-only articles, opened with a title and URL passed
 * in the launching Intent. onCreate reads those extras, styles the header, then sets up the
 * WebView with UrlHandlingClient, which decides per link whether to hand it to another app, sign
 * the member in, open VipDescriptionActivity or let the WebView load it. When
 * VipDescriptionActivity returns, onActivityResult rewrites the page's history entry to a URL
 * carrying the member token and reloads it, and the needsReload flag tells onPageFinished to drop
 * the stale history. Native-to-page calls are built as javascript: URLs whose catch block reports
 * back through the JavaScript interface registered as "Android".
 */
package money.com.piggybank.version_3_0.view.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import app.databinding.WebLayoutBinding

import navigation.ActivityNavigator

import log.ErrorReporter

import money.com.piggybank.R
import money.com.piggybank.helper.MemberHelper
import money.com.piggybank.model.UserPrefs
import money.com.piggybank.version_3_0.helper.SubscribeHelper
import money.com.piggybank.version_3_0.helper.TopicStyleHelper

import app.support.PrefsHelper
import app.support.SupportUtils
import app.support.UrlUtils

/**
 * Activity whose state is the Intent's title and URL plus the URL the WebView most recently
 * started loading.
 */
class VipArticleWebActivity : AppCompatActivity() {

    /**
     * Set by onActivityResult when the reloaded page has no back history, and cleared by
     * onPageFinished after it wipes that history once.
     */
    var needsReload = false
    /**
     * Assigned in readIntentExtras; setupViews reads it only when url was non-blank.
     */
    private lateinit var title: String
    /**
     * Assigned in onPageStarted to the URL each page load begins with; handleUrl compares incoming
     * links against it, ignoring case.
     */
    private lateinit var startUrl: String
    /**
     * Starts as the Intent's URL; onPageStarted fills it in if it is still empty, and
     * openVipDescription forwards it as "initPage".
     */
    private lateinit var url: String
    private lateinit var binding: WebLayoutBinding



    companion object {
        val TAG = VipArticleWebActivity::class.java.simpleName
        /**
         * Request code used both to launch VipDescriptionActivity and to recognise its result in
         * onActivityResult.
         */
        const val REQUEST_INITIAL_CONTENT = 10008
    }

    /**
     * Call Js function with arguments
     */
    private fun callJsFunction(functionName: String, vararg args: Any) {
        // Builds "javascript:try{fn(args)}catch(...)" and loads it, so errors thrown in the page
        // are passed to the interface's onError instead of being lost.
        val jsFunction = StringBuilder()
        jsFunction.append("javascript:try{")
        jsFunction.append(functionName)
        jsFunction.append("(")
        for (i in args.indices) {
            val arg = args[i]
            // Only String arguments are written, as single-quoted literals; other types add
            // nothing but their separating comma, so reloadPage's Boolean true produces
            // "location.reload()".
            if (arg is String) {
                jsFunction.append("'")
                // Backslashes are doubled before quotes are escaped; the reverse order would
                // double the backslash just added in front of each quote. For example, a'b becomes
                // 'a\'b'.
                jsFunction.append(arg.replace("\\", "\\\\").replace("'", "\\'"))
                jsFunction.append("'")
            }

            // Commas go between arguments only, so one argument gives no trailing comma.
            if (i < args.size - 1)
                jsFunction.append(",")
        }
        jsFunction.append(")}catch(error){Android.onError(error.message);}")

        binding.webView.loadUrl(jsFunction.toString())
    }

    /**
     * Emits the function's declaration once, then one call per entry, all in a single try block.
     * With replaceHistory and one argument u the script is the declaration followed by
     * replaceHistory('u');. The count must not exceed argsArray.size, or argsArray[index] throws.
     */
    private fun callJsFunctions(jsFunction: JsFunction, count: Int, argsArray: List<Array<Any>>) {
        val jsFunctionBuilder = StringBuilder()
        jsFunctionBuilder.append("javascript:try{")
        jsFunctionBuilder.append(jsFunction.toString())

        for (index in 0 until count) {
            jsFunctionBuilder.append(jsFunction.name)
            jsFunctionBuilder.append("(")
            val args = argsArray[index]
            for (i in args.indices) {
                val arg = args[i]
                if (arg is String) {
                    jsFunctionBuilder.append("'")
                    jsFunctionBuilder.append(arg.replace("\\", "\\\\").replace("'", "\\'"))
                    jsFunctionBuilder.append("'")
                }

                if (i < args.size - 1)
                    jsFunctionBuilder.append(",")
            }
            jsFunctionBuilder.append(");")
        }
        jsFunctionBuilder.append("}catch(error){Android.onError(error.message);}")

        val url = jsFunctionBuilder.toString()

        binding.webView.loadUrl(url)
    }

    /**
     * Steps back through WebView history when there is any; otherwise, or if the WebView call
     * throws, the exception is reported and the activity closes.
     */
    private fun onBackClick() {
        try {
            if (binding.webView.canGoBack())
                binding.webView.goBack()
            else
                finish()
        } catch (ex: Exception) {
            ex.printStackTrace()
            ErrorReporter.getInstance().recordException(ex)
            finish()
        }

    }

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            onBackClick()
        }

        binding.btnRefresh.setOnClickListener {
            // Reloads the WebView directly, bypassing loadUrlWithAuth.
            binding.webView.reload()
        }
    }

    private fun setupViews() {
        // A blank title leaves the layout's existing header text in place.
        if (!SupportUtils.isBlank(title))
            binding.tvTitle.text = title

        binding.progressBar.indeterminateDrawable.setColorFilter(
            resources.getColor(R.color.colorPrimary),
            PorterDuff.Mode.SRC_IN
        )

        // The header colour follows the saved topic style: one colour for the Default topic and
        // another for every other topic.
        if (TopicStyleHelper.loadTopicStyle(this) == TopicStyleHelper.TOPIC.Default) {

            binding.rlHeader.setBackgroundResource(R.color.piggy_red_light_1)

        } else {

            binding.rlHeader.setBackgroundResource(R.color.style_darker_calendar_bg_gradient_start)
        }
    }

    /**
     * Must run after readIntentExtras, since it loads url at the end.
     */
    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    private fun setupWebView() {
        binding.webView.webViewClient = UrlHandlingClient()
        binding.webView.webChromeClient = WebChromeClient()

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true

        val cookieManager: CookieManager

        // Third-party cookies are enabled only on Lollipop and later, where
        // setAcceptThirdPartyCookies exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(binding.webView, true)
        }

        // Registered under WebViewInterface.name before the first load, so every script built by
        // callJsFunction and callJsFunctions can call Android.onError.
        binding.webView.addJavascriptInterface(
            WebViewInterface(this), WebViewInterface.name)

        SupportUtils.loadUrlWithAuth(this@VipArticleWebActivity, binding.webView, url)

    }

    /**
     * Opens the purchase description screen for a result, passing the URL under "initPage"; its
     * return is handled in onActivityResult under REQUEST_INITIAL_CONTENT.
     */
    private fun openVipDescription() {
        val bundle = Bundle()
        bundle.putString("initPage", url)
        ActivityNavigator.navigate(
            this,
            VipDescriptionActivity::class.java,
            bundle,
            REQUEST_INITIAL_CONTENT
        )
    }

    /**
     * Extras are read from a nested "extra_key" bundle when present, otherwise from the Intent
     * itself.
     */
    private fun readIntentExtras() {
        val intent = intent
        try {
            val bundle = intent.getBundleExtra("extra_key")
            if (bundle == null) {
                // In the flat-extras path a missing value throws at !!, and the catch below leaves
                // url as "" so onCreate finishes the activity.
                title = intent.getStringExtra("KEYS_TITLE")!!
                url = intent.getStringExtra("KEYS_URL")!!
            } else {
                // In the bundle path missing values become "" instead of throwing.
                title = bundle.getString("KEYS_TITLE") ?: ""
                url = bundle.getString("KEYS_URL") ?: ""
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ErrorReporter.getInstance().log(ex.toString())
            // The isInitialized check keeps a url that was already assigned and only fills in ""
            // when the throw happened first.
            if (!::url.isInitialized) url = ""
        }
    }

    /**
     * Replaces the current history entry with uri through the page's history.replaceState (or
     * location.replace when that is missing), then reloads. The reload is posted so it runs after
     * the replaceHistory script has been queued.
     */
    private fun loadUri(uri: Uri) {
        val argsArray = ArrayList<Array<Any>>()
        uri.queryParameterNames
        val args: Array<Any> = arrayOf(uri.toString())
        argsArray.add(args)
        callJsFunctions(WebViewInterface.replaceHistory, argsArray.size, argsArray)
        binding.webView.post {
            reloadWebView()
        }
    }

    private fun reloadPage() {
        callJsFunction("location.reload", true)
    }

    private fun reloadWebView() {
        callJsFunction("location.reload")
    }

    /**
     * Handles the return from VipDescriptionActivity. If a member is logged in and the page URL
     * lacks their access_token, the page is moved to a URL with token and agent appended and
     * reloaded. If the token is already present and the secondary subscription is active, the page
     * is only reloaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {

            REQUEST_INITIAL_CONTENT -> {

                var url = binding.webView.url
                // With no page loaded there is nothing to update, so the result is ignored.
                if (url.isNullOrEmpty()) {
                    return
                }

                try {
                    var uri = Uri.parse(url)

                    val newUri = UrlUtils.UrlTokenAppender.appendTokenAndAgent(this, uri)

                    if (MemberHelper.isLoggedIn(this)) {

                        // The "please wait" toast appears only while the secondary subscription is
                        // inactive.
                        if (!SubscribeHelper.isSecondarySerialActive()) {
                            SupportUtils.showToastSafely(this, "請稍候")
                        }

                        var accessToken = MemberHelper.getUserToken(this)

                        // Compares the current URL's access_token query value with the stored
                        // member token.
                        if (!UrlUtils.hasQueryParam(
                                uri, Pair(
                                    "access_token",
                                    accessToken
                                )
                            )
                        ) {

                            if (binding.webView.canGoBack()) {
                                loadUri(newUri)
                            } else {
                                // Without back history the new entry would be the only one, so
                                // needsReload asks onPageFinished to clear history after this
                                // load.
                                loadUri(newUri)
                                needsReload = true
                            }

                            if (SubscribeHelper.isSecondarySerialActive()) {
                                SupportUtils.showToastSafely(
                                    this,
                                    "您可以繼續瀏覽全文"
                                )
                                binding.webView.reload()
                            }
                        } else if (SubscribeHelper.isSecondarySerialActive()) {
                            SupportUtils.showToastSafely(
                                this,
                                "您可以繼續瀏覽全文"
                            )
                            // Schedules a script-driven reload after this callback and also
                            // reloads the WebView immediately.
                            binding.webView.post {
                                reloadPage()
                            }
                            binding.webView.reload()
                        }
                    }

                } catch (ex: Exception) {
                    // Parse, token or WebView failures are only reported; the page stays as it
                    // was.
                    ErrorReporter.getInstance().recordException(ex)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be requested before setContentView, which DataBindingUtil calls on the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_vip_article_web)

        readIntentExtras()

        // A blank URL closes the activity before any view or WebView setup, so setupViews never
        // reads an unset title.
        if (SupportUtils.isBlank(url)) {
            finish()
        } else {
            setupViews()
            setupClickListeners()
            setupWebView()
        }
    }


    /**
     * Only replaces what getIntent returns; extras are read in onCreate, so the page shown does
     * not change here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Check if the key event was the Back button and if there's history
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
                return true
            }
            // If it wasn't the Back key or there's no web page history, bubble up to the default
            // system behavior (probably exit the activity)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Pairs a JavaScript function's name with its declaration source; toString returns the
     * declaration so callJsFunctions can append the object directly.
     */
    class JsFunction(val name: String, private val declaration: String, val params: Array<String>) {
        val argNames: Array<String> = params

        override fun toString() = declaration
    }

    @Keep
    class WebViewInterface(private val context: Context) {

        @JavascriptInterface
        fun onError(message: String?) {
            val ex = IllegalArgumentException(message)
        }

        companion object {
            /**
             * Must match the "Android." prefix written into those catch blocks.
             */
            const val name = "Android"

            /**
             * Declares replaceHistory(newUrl): uses history.replaceState when supported, otherwise
             * location.replace, which reloads the document.
             */
            val replaceHistory = JsFunction(
                    "replaceHistory",
                    "var replaceHistory = function(newUrl) {if(!!(window.history && history.replaceState)){\n" +
                            "   window.history.replaceState({}, document.title, newUrl);\n" +
                            "} else {\n" +
                            "   location.replace(newUrl);\n" +
                            "}};",
                    arrayOf("newUrl")
            )

            /**
             * Declares updateQueryStringParam(key, value): sets, replaces or, for an empty value,
             * removes one query parameter and writes the result with replaceState without
             * reloading. For ?a=1 and key b, value 2, it gives ?a=1&b=2.
             */
            val replaceQuery = JsFunction(
                    "updateQueryStringParam",
                    "var updateQueryStringParam = function (key, value) {\n" +
                            "\n" +
                            "    var baseUrl = [location.protocol, '//', location.host, location.pathname].join(''),\n" +
                            "        urlQueryString = document.location.search,\n" +
                            "        newParam = key + '=' + value,\n" +
                            "        params = '?' + newParam;\n" +
                            "\n" +
                            "    if (urlQueryString) {\n" +
                            "        var updateRegex = new RegExp('([\\?&])' + key + '[^&]*');\n" +
                            "        var removeRegex = new RegExp('([\\?&])' + key + '=[^&;]+[&;]?');\n" +
                            "\n" +
                            "        if( typeof value == 'undefined' || value == null || value == '' ) { \n" +
                            "            params = urlQueryString.replace(removeRegex, \"$1\");\n" +
                            "            params = params.replace( /[&;]$/, \"\" );\n" +
                            "\n" +
                            "        } else if (urlQueryString.match(updateRegex) !== null) { \n" +
                            "            params = urlQueryString.replace(updateRegex, \"$1\" + newParam);\n" +
                            "\n" +
                            "        } else {            params = urlQueryString + '&' + newParam;\n" +
                            "        }\n" +
                            "    }\n" +
                            "\n" +
                            "    params = params == '?' ? '' : params;\n" +
                            "\n" +
                            "    window.history.replaceState({}, \"\", baseUrl + params);\n" +
                            "};",
                    arrayOf("key", "value")
            )
        }
    }

    /**
     * Routes links by prefix: some go to external apps, the sign-in redirect stores the member,
     * the purchase path opens VipDescriptionActivity, and the rest load in the WebView.
     */
    private inner class UrlHandlingClient : WebViewClient() {

        private val lineUrl = "https://line.me"
        private val httpScheme = "http"
        private val playStoreUrl = "https://play.google"
        private val facebookUrl = "https://www.facebook.com"
        private val loginSuccessPath = "appLoginSuccess"
        private val startPurchasePath = "vip-article/start-purchase"

        /**
         * Active only on Nougat and later; the String overload below covers older versions, so
         * each link is handled once.
         */
        @SuppressLint("NewApi")
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return false

            } else if (view != null) {
                val urlNewString = request.url.toString()
                val handleResult = handleUrl(view, urlNewString)
                // Returns super's answer when handleUrl returns 2; otherwise true means the link
                // was consumed here.
                return if (handleResult == 2) {
                    super.shouldOverrideUrlLoading(view, request)
                } else handleResult == 1
            }

            return false
        }

        @Suppress("OverridingDeprecatedMember", "DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return false
            }

            return if (view != null) {
                val handleResult = handleUrl(view, url)
                if (handleResult == 2) {
                    super.shouldOverrideUrlLoading(view, url)
                } else handleResult == 1
            } else false
        }

        /**
         * Returns 1 when the url was handled here, 2 when the WebView should handle it.
         */
        private fun handleUrl(view: WebView, url: String): Int {
            // Links starting with lineUrl always go to an external ACTION_VIEW and are consumed
            // even when no app can open them, in which case a toast shows.
            if (url.startsWith(lineUrl)) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    SupportUtils.showToastSafely(this@VipArticleWebActivity, ex.message)
                    ErrorReporter.getInstance().recordException(ex)
                }
                return 1
            } else if (url.startsWith(httpScheme) && !url.startsWith(playStoreUrl)) {
                if (url.startsWith(facebookUrl)) {
                    var stringUrl = url
                    try {
                        var intent: Intent
                        val uri: Uri
                        // Throws when the app is not installed; the catch below then opens
                        // stringUrl in an external viewer.
                        if (packageManager.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) {
                            // For installed versions at or above the fixed version code, the link
                            // is lowercased, moved to the mobile host, forced to https and wrapped
                            // in a facewebmodal URI.
                            stringUrl = stringUrl.lowercase().replace("www.", "m.")
                            if (!stringUrl.startsWith("https")) {
                                stringUrl = "https://$stringUrl"
                            }
                            uri = Uri.parse("fb://facewebmodal/f?href=$stringUrl")
                        } else {
                            // For older versions, the URI is built from the link from its first
                            // "/" onward.
                            val index = url.indexOf("/", 0)
                            val urlPath = url.substring(index)
                            uri = Uri.parse("fb://page$urlPath")
                        }
                        intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    } catch (ex: Throwable) {
                        ErrorReporter.getInstance().recordException(ex)
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(stringUrl))
                        startActivity(intent)
                    }

                } else if (url.contains(loginSuccessPath) && SupportUtils.isUrlOnDomain(url, "acme.example")) {
                    // Only the sign-in site's redirect may sign a member in.
                    val uri = Uri.parse(url)
                    val uriStr = uri.host
                    val path = uri.path
                    val query = uri.query
                    val params = uri.queryParameterNames
                    val accessToken = uri.getQueryParameter("access_token")
                    val username = uri.getQueryParameter("username")
                    val userId = uri.getQueryParameter("userid")

                    // Clears the stored user before writing the new values, so no field from a
                    // previous account remains.
                    UserPrefs.clear(this@VipArticleWebActivity)

                    PrefsHelper.putString(this@VipArticleWebActivity, "user_id", userId)
                    PrefsHelper.putString(this@VipArticleWebActivity, "name", username)
                    // The email field is filled with the username parameter as well.
                    PrefsHelper.putString(this@VipArticleWebActivity, "email", username)
                    PrefsHelper.putString(this@VipArticleWebActivity, "user_token", accessToken)
                    PrefsHelper.putString(this@VipArticleWebActivity, "login_type", getString(R.string.platform_money))
                    PrefsHelper.putString(this@VipArticleWebActivity, "avatar", "")
                    // Clears history and cache so Back cannot return to pages loaded before
                    // sign-in.
                    view.clearHistory()
                    view.clearCache(true)

                    // Reports the custom result code -201 to the caller and closes.
                    setResult(-201)
                    finish()
                } else if (url.startsWith("https://www.vendor-site.example") && url.contains(startPurchasePath)
                ) {
                    openVipDescription()
                } else {

                    // A link equal to the current page's start URL (ignoring case) is reloaded
                    // through loadUrlWithAuth; any other link returns 2 so the WebView loads it.
                    if (url.equals(startUrl, true)) {
                        SupportUtils.loadUrlWithAuth(this@VipArticleWebActivity, view, url)
                    } else {
                        return 2
                    }
                }
            } else {
                // Non-http schemes open in whatever app handles them; if none does, a toast shows
                // the exception message and the link is still consumed.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    SupportUtils.showToastSafely(this@VipArticleWebActivity, ex.message)
                    ErrorReporter.getInstance().recordException(ex)
                }
            }

            return 1
        }

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(webView: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            // Handle the error
            try {
                webView.stopLoading()
            } catch (ex: Exception) {
                ErrorReporter.getInstance().recordException(ex)
            }

            try {
                webView.clearView()
            } catch (ex: Exception) {
                ErrorReporter.getInstance().recordException(ex)
            }

            if (webView.canGoBack()) {
                webView.goBack()
            }

            if (!SupportUtils.isNetworkAvailable(this@VipArticleWebActivity)) {
                SupportUtils.showToastSafely(this@VipArticleWebActivity, "請開啟WIFI或行動網路！")
            } else {
                SupportUtils.showToastSafely(this@VipArticleWebActivity, "連線失敗，請晚點重新嘗試")
            }
            super.onReceivedError(webView, errorCode, description, failingUrl)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            // Records the start URL that handleUrl compares against; a null url here throws.
            startUrl = url!!

            // Fills url from the first started page only when the Intent gave an empty one.
            if (this@VipArticleWebActivity.url.isEmpty()) {
                this@VipArticleWebActivity.url = url
            }

            // Shows the progress bar only when it is INVISIBLE, leaving a GONE bar hidden.
            if (url.equals(url, true)
                && binding.progressBar.visibility == View.INVISIBLE
            ) {
                binding.progressBar.visibility = View.VISIBLE
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // Clears history once after onActivityResult swapped in a tokenised URL with no back
            // history, so Back does not return to the pre-token page.
            if (needsReload) {
                binding.webView.clearHistory()
                needsReload = false
            }

            // Hides the progress bar shown in onPageStarted.
            if (binding.progressBar.visibility == View.VISIBLE) {
                binding.progressBar.visibility = View.INVISIBLE
            }
        }
    }
}
