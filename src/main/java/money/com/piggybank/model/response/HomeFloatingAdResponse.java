/*
 * Serializable Gson model describing a floating ad on the home screen: a web page URL and title,
 * an image URL, a login requirement and its message, an auto-hide time and per-platform flags. The
 * class has an implicit no-argument constructor, so field initializers run and any key absent from
 * the JSON keeps its default.
 */
package money.com.piggybank.model.response;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class  HomeFloatingAdResponse implements Serializable {

    private static final long serialVersionUID = -7839491311642810919L;

    @Expose
    @SerializedName("web_url")
    public String webUrl = "";

    @Expose
    @SerializedName("web_title")
    public String webTitle = "";

    @Expose
    @SerializedName("default_img_url")
    public String defaultImgUrl = "";

    /**
     * The flags here and below are boxed Integers, so an explicit JSON null stores null instead of
     * the 0 or 1 default.
     */
    @Expose
    @SerializedName("is_need_login")
    public Integer isNeedLogin = 0;

    @Expose
    @SerializedName("msg_login")
    public String msgLogin = "";

    /**
     * Stays at -1.0 when the JSON omits auto_disappear_time.
     */
    @Expose
    @SerializedName("auto_disappear_time")
    public Double disappearTime = -1.0;

    @Expose
    @SerializedName("is_hide_after_click")
    public Integer isHideAfterClick = 0;

    @Expose
    @SerializedName("android")
    public Integer android = 1;

    @Expose
    @SerializedName("ios")
    public Integer iOS = 1;

    public boolean isResponseValid() {
        return true;
    }
}
