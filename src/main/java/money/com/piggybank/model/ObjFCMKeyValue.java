/*
 * Carries the fields of a push message named by the FCM_KEY_ strings, and turns the url field into
 * an FCM_Action along with any market suffix or web URL that action needs. Both constructors end
 * by calling processFcmAction, which reads fcm_url and writes fcm_action, fcm_suffix and
 * fcm_web_url through the setters. The setters do not reparse, so after setFcm_url the caller must
 * call processFcmAction again to bring the derived fields up to date.
 */
package money.com.piggybank.model;

import java.io.Serializable;

public class ObjFCMKeyValue implements Serializable {
    public static final String TAG = ObjFCMKeyValue.class.getSimpleName();

    public static final String FCM_KEY_URL = "url_v2";
    public static final String FCM_KEY_WEB_TITLE = "webview_title";
    public static final String FCM_KEY_ALERT_TITLE = "alert_title_v2";
    public static final String FCM_KEY_ALERT_MSG = "alert_msg_v2";
    public static final String FCM_KEY_ALERT_CONFIRM = "alert_confirm_v2";
    public static final String FCM_KEY_ALERT_CANCEL = "alert_cancel_v2";

    public static final String URL_DIALOG = "dialog";
    public static final String URL_SAVE = "save";
    public static final String URL_MARKET = "market";
    public static final String URL_HTTP = "http";
    public static final String URL_BROWSER = "external";
    public static final String URL_DEFAULT = "default";
    public static final String URL_WEBVIEW = "webview";
    public static final String URL_REGEX = "::";

    public enum FCM_Action {
        DIALOG,
        WEBVIEW,
        BROWSER,
        MARKET,
        MARKET_SUFFIX,
        SAVE,
        DEFAULT
    }


    /**
     * Every string field starts empty rather than null, so processFcmAction can call equals and
     * contains without a null check, as long as the constructors and setters are never given null.
     */
    private String fcm_url = "";
    private String fcm_webview_title = "";
    private String fcm_alert_title = "";
    private String fcm_alert_msg = "";
    private String fcm_alert_confirm = "";
    private String fcm_alert_cancel = "";

    private FCM_Action fcm_action = FCM_Action.DEFAULT;
    private String fcm_suffix = "";
    private String fcm_web_url = "";


    /**
     * With fcm_url still empty, no branch matches, so the action stays DEFAULT.
     */
    public ObjFCMKeyValue(){
        processFcmAction();
    }

    /**
     * The url argument must be non-null, because processFcmAction calls equals on it and would
     * throw otherwise.
     */
    public ObjFCMKeyValue(String _fcm_url, String _fcm_webview_title, String _fcm_alert_title,
                          String _fcm_alert_msg, String _fcm_alert_confirm, String _fcm_alert_cancel){
        fcm_url = _fcm_url;
        fcm_webview_title = _fcm_webview_title;
        fcm_alert_title = _fcm_alert_title;
        fcm_alert_msg = _fcm_alert_msg;
        fcm_alert_confirm = _fcm_alert_confirm;
        fcm_alert_cancel = _fcm_alert_cancel;

        processFcmAction();
    }

    public static String getTAG() {
        return TAG;
    }
    public FCM_Action getFcm_action() {
        return fcm_action;
    }
    public String getFcm_alert_cancel() {
        return fcm_alert_cancel;
    }
    public String getFcm_alert_confirm() {
        return fcm_alert_confirm;
    }
    public String getFcm_alert_msg() {
        return fcm_alert_msg;
    }
    public String getFcm_alert_title() {
        return fcm_alert_title;
    }
    public String getFcm_suffix() {
        return fcm_suffix;
    }
    public String getFcm_url() {
        return fcm_url;
    }
    public String getFcm_web_url() {
        return fcm_web_url;
    }
    public String getFcm_webview_title() {
        return fcm_webview_title;
    }


    /**
     * Exact matches on "dialog" and "save" are tried first, then "market", then "http". A URL
     * containing both "market" and "http" therefore becomes a market action, the reverse of
     * ObjBannerData's order. Fields written only by a branch that is not taken, such as
     * fcm_suffix, keep their previous values.
     */
    public void processFcmAction(){
        String url = getFcm_url();
        if(url.equals(URL_DIALOG)){
            setFcm_action(FCM_Action.DIALOG);
        }else if(url.equals(URL_SAVE)){
            setFcm_action(FCM_Action.SAVE);
        }else if(url.contains(URL_MARKET)){
            // For example, "market::com.x" gives MARKET_SUFFIX with suffix "com.x", and "market"
            // alone gives MARKET.
            String[] split = url.split(URL_REGEX);
            if(split.length == 1){
                setFcm_action(FCM_Action.MARKET);
            }else{
                String marketSuffix = split[1];
                setFcm_action(FCM_Action.MARKET_SUFFIX);
                setFcm_suffix(marketSuffix);
            }
        }else if(url.contains(URL_HTTP)) {
            if(url.contains(URL_BROWSER)) {
                // Skips ten characters, the length of an "external::" prefix. The string holds
                // both "http" and "external", so it is at least twelve characters long and the
                // index is in range.
                String url_website = url.substring(10);
                setFcm_action(FCM_Action.BROWSER);
                setFcm_web_url(url_website);
            }else{
                setFcm_action(FCM_Action.WEBVIEW);
                setFcm_web_url(url);
            }
        }else{
            setFcm_action(FCM_Action.DEFAULT);

        }
    }

    public void setFcm_action(FCM_Action fcm_action) {
        this.fcm_action = fcm_action;
    }
    public void setFcm_alert_cancel(String fcm_alert_cancel) {
        this.fcm_alert_cancel = fcm_alert_cancel;
    }
    public void setFcm_alert_confirm(String fcm_alert_confirm) {
        this.fcm_alert_confirm = fcm_alert_confirm;
    }
    public void setFcm_alert_msg(String fcm_alert_msg) {
        this.fcm_alert_msg = fcm_alert_msg;
    }
    public void setFcm_alert_title(String fcm_alert_title) {
        this.fcm_alert_title = fcm_alert_title;
    }
    public void setFcm_suffix(String fcm_suffix) {
        this.fcm_suffix = fcm_suffix;
    }
    public void setFcm_url(String fcm_url) {
        this.fcm_url = fcm_url;
    }
    public void setFcm_web_url(String fcm_web_url) {
        this.fcm_web_url = fcm_web_url;
    }
    public void setFcm_webview_title(String fcm_webview_title) {
        this.fcm_webview_title = fcm_webview_title;
    }

}
