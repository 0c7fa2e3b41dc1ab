package money.com.piggybank.model.response;

import java.io.Serializable;

import na.a_2;
import na.c_2;

public class  HomeFloatingAdResponse implements Serializable {

    /**
     * Changing this id makes instances serialized under the old id fail to deserialize.
     */
    private static final long serialVersionUID = -7839491311642810919L;

    /**
     * Each field starts with a non-null default on a new instance. The flags are 0, the platform
     * switches are 1, and disappearTime is -1.0.
     */
    @a_2
    @c_2("web_url")
    public String webUrl = "";

    @a_2
    @c_2("web_title")
    public String webTitle = "";

    @a_2
    @c_2("default_img_url")
    public String defaultImgUrl = "";

    @a_2
    @c_2("is_need_login")
    public Integer isNeedLogin = 0;

    @a_2
    @c_2("msg_login")
    public String msgLogin = "";

    @a_2
    @c_2("auto_disappear_time")
    public Double disappearTime = -1.0;

    @a_2
    @c_2("is_hide_after_click")
    public Integer isHideAfterClick = 0;

    @a_2
    @c_2("android")
    public Integer android = 1;

    @a_2
    @c_2("ios")
    public Integer iOS = 1;

    /**
     * No field is checked, so this always returns true.
     */
    public boolean isResponseValid() {
        return true;
    }
}
