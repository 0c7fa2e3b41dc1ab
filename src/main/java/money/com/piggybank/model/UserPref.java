package money.com.piggybank.model;

import android.content.Context;

import app.support.PrefsHelper;
import na.a_2;
import na.c_2;

/**
 * Snapshot of stored preferences taken at construction. Preference changes made later are not
 * picked up by an existing instance.
 */
public class UserPref {

    @a_2
    @c_2("up_ntf")
    public int notifyClock;
    @a_2
    @c_2("up_tutorial_skip")
    public String tutorialSkip;
    @a_2
    @c_2("up_vip")
    public String vip;
    @a_2
    @c_2("up_ex_0")
    public String lastInstallDate;
    @a_2
    @c_2("up_ex_1")
    public String extra_1;
    @a_2
    @c_2("up_ex_2")
    public String extra_2;
    @a_2
    @c_2("up_ex_3")
    public String extra_3;
    @a_2
    @c_2("up_ex_4")
    public String extra_4;
    @a_2
    @c_2("up_ex_5")
    public String extra_5;

    public UserPref(Context context){
        // Defaults to 21 when nothing is stored; the string preferences below default to empty.
        notifyClock = PrefsHelper.getInt(context, "ntf_clock", 21);
        tutorialSkip = PrefsHelper.getString(context, "skip_teach_save2", "");
        vip = PrefsHelper.getString(context, "permission_multi_plan", "");
        lastInstallDate = PrefsHelper.getString(context, "pref_last_install_date", "");
        // The remaining extras are always empty on construction.
        extra_1 = "";
        extra_2 = "";
        extra_3 = "";
        extra_4 = "";
        extra_5 = "";
    }
}
