/*
 * Process-wide startup for the app: onCreate stores a static context, initializes remote config,
 * analytics and the database, then records one-time identifiers. It saves a device id, an
 * advertising id fetched on a worker thread, and an install date derived from stored plans. It
 * also refreshes multi-plan preference flags, starts subscription and config fetches, and
 * registers lifecycle observers. Activity-start callbacks keep track of the last started
 * FragmentActivity. The process-level resume observer uses that activity to show the password
 * dialog whenever the app returns to the foreground.
 */
package money.com.piggybank;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.Calendar;

import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.RemoteConfigHelper;
import money.com.piggybank.helper.ServerApi;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.version_3_0.helper.PasswordInputType;
import money.com.piggybank.version_3_0.helper.PasswordProtectHelper;
import money.com.piggybank.version_3_0.helper.SubscribeHelper;

import com.google.android.gms.analytics.GoogleAnalytics;

import app.log.PlanRepository;

import app.support.PrefsHelper;
import app.support.SupportUtils;

public class MyApplication extends MultiDexApplication {

    public static final String tag = MyApplication.class.getSimpleName();
    /**
     * Assigned at the start of onCreate, so getAppContext returns null if called before the
     * Application is created.
     */
    public static Context appContext;
    public static GoogleAnalytics analytics;
    public int resumeCount = 0;
    /**
     * Written by onActivityStarted and read by the process ON_RESUME observer. It keeps the last
     * started FragmentActivity even after that activity stops.
     */
    public FragmentActivity currentActivity = null;

    public static Context getAppContext() {
        return MyApplication.appContext;
    }


    /**
     * Blocking call, run only from the background thread started in fetchAaidInBackground.
     */
    private void saveAaid() {
        String aaid = SupportUtils.getAdvertisingIdBlocking(this);
        PrefsHelper.putString(this, "pref_aaid", aaid);
    }

    /**
     * Writes pref_last_install_date only when it is empty, so it is computed once. The stored
     * value is the earliest unfinished plan's start date, or today at cleared time if there are no
     * plans.
     */
    public final void saveInstallDate() {
        String install_date = PrefsHelper.getString(this, "pref_last_install_date", "");
        if (install_date.length() <= 0) {
            if (PlanRepository.countPlans(this) > 0) {
                ArrayList<TablePlan> plans = PlanRepository.getUnfinishedPlans(this);
                long last_day = 0;
                // earliest start date among the stored plans
                for (int i = 0; i < plans.size(); i++) {
                    if (i == 0) {
                        last_day = plans.get(i).getStartDate();
                    } else {
                        if (last_day > plans.get(i).getStartDate())
                            last_day = plans.get(i).getStartDate();
                    }
                }
                PrefsHelper.putString(this, "pref_last_install_date", String.format("%d", last_day));
            } else {
                Calendar mCal = Calendar.getInstance();
                // Stored in epoch milliseconds as a decimal string, after DateHelper.clearTime
                // adjusts the calendar.
                DateHelper.clearTime(mCal);
                PrefsHelper.putString(this, "pref_last_install_date", String.format("%d", mCal.getTimeInMillis()));

            }
        }
    }

    public final void saveUuid() {
        String uuid = PrefsHelper.getString(this, "pref_uuid", "");
        // Any non-empty stored id is kept, so the device id is computed only on the first launch.
        if (uuid.length() > 0) return;


        uuid = SupportUtils.getDeviceUniqueId(this);
        PrefsHelper.putString(this, "pref_uuid", uuid);
    }

    public final void fetchNotificationWording() {
        String token = MemberHelper.getUserToken(this);
        // Sends the current user token. The callback reads the same wording and disable keys that
        // ReminderReceiver uses.
        ServerApi.fetchPiggyConfig(this, token, new ServerApi.StringCallback() {
            @Override
            public void onResult(boolean complete, String result) {
                if (complete) {
                    String str_wording = PrefsHelper.getString(MyApplication.this, "pref_wording_ntf", "");
                    String str_disable = PrefsHelper.getString(MyApplication.this, "pref_wd_ntf_disable", "");
                    if (str_wording.length() > 0) {
                        str_disable.length();
                    }

                }
            }
        });
    }

    public final void registerLifecycleCallbacks() {
        // ProcessLifecycleOwner raises ON_RESUME when the app as a whole comes to the foreground,
        // not for each activity switch. The password prompt appears once per return.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    if (currentActivity != null) {
                        // Skipped while no FragmentActivity has started yet, because the dialog
                        // needs a FragmentManager.
                        PasswordProtectHelper.INSTANCE.showPasswordDialog(currentActivity.getSupportFragmentManager(), PasswordInputType.ENTER_APP);
                    }
                }
            }
        });
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Activities that are not FragmentActivity are ignored, and the previous
                // currentActivity stays set.
                if (activity instanceof FragmentActivity) {
                    currentActivity = (FragmentActivity) activity;
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so any helper below that uses getAppContext already sees a non-null context.
        MyApplication.appContext = getApplicationContext();

        RemoteConfigHelper.configure();
        MyApplication.analytics = GoogleAnalytics.getInstance(this);
        // Opens the database before saveInstallDate queries plans through PlanRepository.
        PiggybankDbHelper.getDatabase(this);

        AnalyticsHelper.initTracking(this);

        AnalyticsHelper.initTracking(this);

        // save uuid
        saveUuid();
        // save aa-id
        fetchAaidInBackground();
        // check save date
        saveInstallDate();

        // refresh multi-plan flags.
        if (MemberHelper.hasPlan(this)) {
            // Runs on every start while the member has a plan: it sets the multi-plan permission
            // and clears its resend marker.
            PrefsHelper.putString(this, "permission_multi_plan", "pms_mp");
            PrefsHelper.putString(this, "pms_mp_resend", "");
        }
        SubscribeHelper.INSTANCE.fetchSubscribeInfo(this, null);
        fetchNotificationWording();
        SupportUtils.logDeviceInfo(this);
        // Registered last; activity-start tracking begins only after the startup work above.
        registerLifecycleCallbacks();
    }


    public final void fetchAaidInBackground() {
        String aaid = PrefsHelper.getString(this, "pref_aaid", "");
        // Fetched only while the stored value is exactly "". The thread keeps the blocking lookup
        // off the main thread, where onCreate runs.
        if (aaid.equals("")) {
            new Thread(() -> saveAaid()).start();
        }
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

    }
}
