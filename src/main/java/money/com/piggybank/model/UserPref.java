/*
 * Takes a snapshot of selected stored preferences through PrefsHelper so they can be written to
 * JSON under the keys shown. The constructor reads four stored keys with defaults, 21 for the
 * notify clock and an empty string for the rest, and sets the five remaining extras to empty.
 * Values are copied once, so later preference changes do not reach an existing instance.
 */
package money.com.piggybank.model;

import android.content.Context;

import app.support.PrefsHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserPref {

    @Expose
    @SerializedName("up_ntf")
    public int notifyClock;
    @Expose
    @SerializedName("up_tutorial_skip")
    public String tutorialSkip;
    @Expose
    @SerializedName("up_vip")
    public String vip;
    /**
     * Stored under up_ex_0, the first extra slot, but read from the install-date preference in the
     * constructor.
     */
    @Expose
    @SerializedName("up_ex_0")
    public String lastInstallDate;
    @Expose
    @SerializedName("up_ex_1")
    public String extra_1;
    @Expose
    @SerializedName("up_ex_2")
    public String extra_2;
    @Expose
    @SerializedName("up_ex_3")
    public String extra_3;
    @Expose
    @SerializedName("up_ex_4")
    public String extra_4;
    @Expose
    @SerializedName("up_ex_5")
    public String extra_5;

    /**
     * Each read falls back to its default when the key is absent, so a fresh install yields 21 and
     * empty strings.
     */
    public UserPref(Context context){
        notifyClock = PrefsHelper.getInt(context, "ntf_clock", 21);
        tutorialSkip = PrefsHelper.getString(context, "skip_teach_save2", "");
        vip = PrefsHelper.getString(context, "permission_multi_plan", "");
        lastInstallDate = PrefsHelper.getString(context, "pref_last_install_date", "");
        extra_1 = "";
        extra_2 = "";
        extra_3 = "";
        extra_4 = "";
        extra_5 = "";
    }
}
