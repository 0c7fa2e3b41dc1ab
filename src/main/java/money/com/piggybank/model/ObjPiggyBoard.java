/*
 * Models a board message built from six strings and parses two of them into enums: the button
 * string into BtnType, and the action string into ActionType together with any market suffix or
 * web URL. The constructor assigns every field, then runs processBtnType and then
 * processActionType; neither depends on the other. The setters only store values, so after
 * setStrActionType or setStrBtnType the matching process method must be called again.
 */
package money.com.piggybank.model;

import java.io.Serializable;

public class ObjPiggyBoard implements Serializable {
    public final static String TAG = ObjPiggyBoard.class.getSimpleName();

    /**
     * Key names for the six input values; the constructor takes the values themselves, not these
     * keys.
     */
    public static final String KEY_ICON_URL = "icon_url";
    public static final String KEY_WEBVIEW_TITLE = "webview_title";
    public static final String KEY_MSG_TITLE = "msg_title";
    public static final String KEY_MSG_CONTENT = "msg_content";
    public static final String KEY_BTN_TYPE = "btn_type";
    public static final String KEY_ACTION_TYPE = "action_type";

    /**Button type key*/
    public static final String TYPE_STRING_CANCEL = "cancel";
    public static final String TYPE_STRING_CONFIRM = "confirm";

    /**Action type key*/
    public static final String TYPE_STRING_DIALOG = "dialog";
    public static final String TYPE_STRING_SAVE = "save";
    public static final String TYPE_STRING_MARKET = "market";
    public static final String TYPE_STRING_HTTP = "http";
    public static final String TYPE_STRING_BROWSER = "external";
    /**
     * The default action string here is "def", not "default" as in ObjFCMKeyValue, and only the
     * exact text "def" maps to DEFAULT.
     */
    public static final String TYPE_STRING_DEFAULT = "def";
    public static final String TYPE_STRING_REGAX = "::";

    public enum ActionType{
        EXCEPTION,//default exception value
        DEFAULT,
        DIALOG,
        WEBVIEW,
        BROWSER,
        MARKET,
        MARKET_SUFFIX,
        SAVE
    }

    public enum BtnType{
        EXCEPTION,//default exception value
        CANCEL,
        CONFIRM
    }

    /**
     * These string inputs default to empty, but the constructor overwrites them. Passing null for
     * the button or action string makes the String switch throw NullPointerException.
     */
    public String strIconUrl = "";
    public String strMsgTitle = "";
    public String strMsgContent = "";
    public String strBtnType = "";
    public String strActionType = "";
    public String strWebTitle = "";

    /**
     * Parsed results; these defaults stand only until the constructor's process calls replace
     * them.
     */
    public ActionType actionType = ActionType.DEFAULT;
    public BtnType btnType = BtnType.CANCEL;
    public String strSuffix = "";
    public String strWebUrl = "";

    public ObjPiggyBoard(String _strIconUrl,
                         String _strMsgTitle,
                         String _strMsgContent,
                         String _strBtnType,
                         String _strActionType,
                         String _strWebTitle
                         ){
        this.strIconUrl = _strIconUrl;
        this.strMsgTitle = _strMsgTitle;
        this.strMsgContent = _strMsgContent;
        this.strBtnType = _strBtnType;
        this.strActionType = _strActionType;
        this.strWebTitle = _strWebTitle;

        processBtnType();
        processActionType();
    }

    public ActionType getActionType() {
        return actionType;
    }
    public BtnType getBtnType() {
        return btnType;
    }
    public String getStrActionType() {
        return strActionType;
    }
    public String getStrBtnType() {
        return strBtnType;
    }
    public String getStrIconUrl() {
        return strIconUrl;
    }
    public String getStrMsgContent() {
        return strMsgContent;
    }
    public String getStrMsgTitle() {
        return strMsgTitle;
    }
    public String getStrSuffix() {
        return strSuffix;
    }
    public String getStrWebTitle() {
        return strWebTitle;
    }
    public String getStrWebUrl() {
        return strWebUrl;
    }

    /**
     * The exact strings "def", "dialog" and "save" are matched first. Anything else is scanned for
     * "market" and then "http", and text containing neither becomes EXCEPTION, whereas
     * ObjFCMKeyValue turns unmatched text into DEFAULT. strSuffix and strWebUrl are written only
     * on their own branches and otherwise keep earlier values.
     */
    public void processActionType(){
        switch (strActionType){
            case TYPE_STRING_DEFAULT:
                actionType = ActionType.DEFAULT;
                break;

            case TYPE_STRING_DIALOG:
                actionType = ActionType.DIALOG;
                break;

            case TYPE_STRING_SAVE:
                actionType = ActionType.SAVE;
                break;

            default:
                // Because "market" is tested before "http", any text that contains "market"
                // anywhere takes a market branch.
                if(strActionType.contains(TYPE_STRING_MARKET)){
                    // For example, "market::com.x" gives MARKET_SUFFIX with strSuffix "com.x",
                    // while "market" or "market::" leaves one part and gives MARKET.
                    String[] split = strActionType.split(TYPE_STRING_REGAX);
                    if(split.length == 1){
                        actionType = ActionType.MARKET;
                    }else{
                        String marketSuffix = split[1];
                        actionType = ActionType.MARKET_SUFFIX;
                        strSuffix = marketSuffix;
                    }
                }else if(strActionType.contains(TYPE_STRING_HTTP)){
                    if(strActionType.contains(TYPE_STRING_BROWSER)){
                        // As in ObjFCMKeyValue, the last character is kept. A string holding both
                        // "http" and "external" is at least 12 characters long, so index 10 is
                        // always in range.
                        String url = strActionType.substring(10);//get url from "external::"
                        actionType = ActionType.BROWSER;
                        strWebUrl = url;
                    }else{
                        actionType = ActionType.WEBVIEW;
                        strWebUrl = strActionType;//whole string is website
                    }
                }else{
                    actionType = ActionType.EXCEPTION;
                }
                break;
        }
    }

    /**
     * Only the exact lowercase strings "confirm" and "cancel" are recognised, and any other value,
     * the empty string included, maps to EXCEPTION. The constructor always reaches this switch, so
     * the CANCEL field default never survives construction.
     */
    public void processBtnType(){
        switch (strBtnType){
            case TYPE_STRING_CONFIRM:
                btnType = BtnType.CONFIRM;
                break;

            case TYPE_STRING_CANCEL:
                btnType = BtnType.CANCEL;
                break;

            default:
                btnType = BtnType.EXCEPTION;
                break;
        }
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }
    public void setBtnType(BtnType btnType) {
        this.btnType = btnType;
    }
    public void setStrActionType(String strActionType) {
        this.strActionType = strActionType;
    }
    public void setStrBtnType(String strBtnType) {
        this.strBtnType = strBtnType;
    }
    public void setStrIconUrl(String strIconUrl) {
        this.strIconUrl = strIconUrl;
    }
    public void setStrMsgContent(String strMsgContent) {
        this.strMsgContent = strMsgContent;
    }
    public void setStrMsgTitle(String strMsgTitle) {
        this.strMsgTitle = strMsgTitle;
    }
    public void setStrSuffix(String strSuffix) {
        this.strSuffix = strSuffix;
    }
    public void setStrWebTitle(String strWebTitle) {
        this.strWebTitle = strWebTitle;
    }
    public void setStrWebUrl(String strWebUrl) {
        this.strWebUrl = strWebUrl;
    }
}
