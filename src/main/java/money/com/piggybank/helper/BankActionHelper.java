/*
 * Picks screens, icons and labels for a plan by its bank type, runs the steps after a saving is
 * recorded, and sends partner-app actions out as Firebase dynamic links. The partner flow always
 * runs in one order: openEditPlan or confirmSavingToPlan builds a URL, checkLoginThenRun asks the
 * server for the user's latest info, and handleShareResponse either opens the link or forces a
 * logout. Each branch then reports through the optional ResultCallback. The class keeps one lazily
 * created shared instance, and handleRateResponse writes the parsed money amount into
 * AnalyticsParams.savedAmount for other code to read.
 */
package money.com.piggybank.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import money.com.piggybank.R;
import money.com.piggybank.activity.BankPlanDetailAct;
import money.com.piggybank.activity.BuildAct;
import money.com.piggybank.activity.BuildBankPlanAct;
import money.com.piggybank.activity.MenuAct;
import money.com.piggybank.activity.PlanDetailAct;
import money.com.piggybank.dialog.AnimationDialogs;
import money.com.piggybank.dialog.DialogHelper;
import money.com.piggybank.dialog.DialogHelperKt;
import money.com.piggybank.dialog.SaveMoneyDialog;
import money.com.piggybank.model.AnalyticsParams;
import money.com.piggybank.model.BankModel;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.version_3_0.view.activity.BankEditActivity;
import money.com.piggybank.version_3_0.view.activity.BankPlanDetailActivity;
import money.com.piggybank.version_3_0.view.activity.CalendarActivity;
import money.com.piggybank.version_3_0.view.activity.EditActivity;
import money.com.piggybank.version_3_0.view.activity.PlanDetailActivity;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import app.sync.SyncManager;

import app.log.SavingRepository;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import callback.DialogCallback2;
import callback.SaveMoneyCallback;

public class BankActionHelper {

    /**
     * Created by the first getInstance call and reused by every later one; instance methods keep
     * no other fields, so any instance behaves the same.
     */
    public static BankActionHelper instance = null;

    /**
     * Receives true only after the partner link has been opened, and false for every failure path
     * in handleShareResponse.
     */
    public interface ResultCallback {
        void onResult(boolean isSuccessful);
    }

    public static BankActionHelper getInstance() {
        if (instance == null) {
            instance = new BankActionHelper();
        }
        return instance;
    }

    public Class getBuildActivityClass(String bankType) {
        if (isFirstBankType(bankType)) {
            return BuildBankPlanAct.class;
        } else {
            return BuildAct.class;
        }
    }

    /**
     * Compares against the enum constant's name, so the match is exact and case-sensitive; a null
     * bankType throws because equals is called on it.
     */
    public static boolean isFirstBankType(String bankType) {
        return bankType.equals(BankModel.BANK_TYPE.first_bank.name());
    }

    public int getPlanIconRes(String bankType) {
        if (isFirstBankType(bankType)) {
            return R.drawable.ileo5;
        } else {
            return R.drawable.clear_img;
        }
    }

    public Class getPlanDetailClass(String bankType) {
        if (isFirstBankType(bankType)) {
            return BankPlanDetailAct.class;
        } else {
            return PlanDetailAct.class;
        }
    }

    public Class getPlanDetailActivityClass(String bankType) {
        if (isFirstBankType(bankType)) {
            return money.com.piggybank.version_3_0.view.activity.BankPlanDetailActivity.class;
        } else {
            return money.com.piggybank.version_3_0.view.activity.PlanDetailActivity.class;
        }
    }

    public Class getEditActivityClass(String bankType) {
        if (isFirstBankType(bankType)) {
            return BankEditActivity.class;
        } else {
            return EditActivity.class;
        }
    }

    /**
     * Only plans whose extra_2 field holds the first-bank type reach the server; the two ints are
     * sent as strings and the reply is parsed by handleRateResponse.
     */
    public void fetchDreamRate(Activity act, TablePlan plan, final int dreamId, final int isSetSaveMoney, final HttpHelper.HttpCallback callback) {

        if (BankActionHelper.isFirstBankType(plan.getExtra_2())) {
            ServerApi.updateDreamRate(
                    act,
                    String.valueOf(isSetSaveMoney),
                    String.valueOf(dreamId),
                    (isSuccess, responseString) ->
                            handleRateResponse(callback, isSuccess, responseString)
            );
        } else {
            // Other plan types fail at once with code 500 and a fixed message, without any network
            // call.
            callback.onFailure(500, "非銀行計畫");
        }
    }

    /**
     * When both fields parse this reports code 200 with the text "rate,money". For example, rate
     * 12.5 and money 300 give "12.5,300". Otherwise it reports code 400 with the raw body.
     */
    public static void handleRateResponse(
            HttpHelper.HttpCallback callback, boolean isSuccess, String responseString
    ) {
        if (isSuccess) {
            float rate = 0;
            int money = 0;

            try {

                // The values sit three objects deep, under Result, then msg, then
                // getDreamRateData; a missing level throws JSONException and takes the failure
                // branch.
                JSONObject result = new JSONObject(responseString);
                JSONObject msg =
                        result.getJSONObject("Result")
                                .getJSONObject("msg")
                                .getJSONObject("getDreamRateData");
                rate = (float) msg.getDouble("rate");
                // The server sends money as a string, so it is parsed into an int rather than read
                // with getInt.
                money = Integer.parseInt(msg.getString("money"));
                // This line is reached only when both fields parsed. It stores the money amount.
                AnalyticsParams.savedAmount = money;

            } catch (JSONException e) {
                e.printStackTrace();
                // A partial parse reports failure with code 400 and the raw response body.
                callback.onFailure(400, responseString);
                return;
            }

            // Reached only when the try block finished, so the joined text always carries both
            // parsed values.
            callback.onSuccess(200, rate + "," + money);
        } else {
            // A transport failure uses the same code 400 as a parse failure, so callers cannot
            // tell them apart by code.
            callback.onFailure(400, responseString);
        }
    }

    //計劃狀態(是否過期)
    public void bindBankPlanStatus(Context context, TablePlan plan, TextView viewCube) {
        // Decided by extra_2, not by extra_3 as in bindPlanViewByType; a plan flagged "H" that is
        // not a first-bank plan ends up with a hidden label.
        if (isFirstBankType(plan.getExtra_2())) {
            final Calendar cal = Calendar.getInstance();
            // A finish time equal to the current moment already counts as past the deadline.
            if (plan.getFinishDate() <= cal.getTimeInMillis()) {
                viewCube.setText(context.getResources().getString(R.string.txt_processing_deadline));
            } else {
                viewCube.setText(context.getResources().getString(R.string.txt_processing_not_deadline));
            }
            // Removes any click handler left by earlier binding, since list rows may reuse the
            // same view.
            viewCube.setOnClickListener(null);
            viewCube.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space in the layout, so rows of both plan types line up.
            viewCube.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null string throws, and a string of only spaces counts as not empty.
     */
    public boolean isNotEmpty(String string) {
        return !string.equals("");
    }

    //計劃是否發生問題
    public void bindBankPlanTrouble(Context context, TablePlan plan, TextView viewCube) {
        // Same extra_2 test as bindBankPlanStatus; only the text differs, and it does not depend
        // on any date.
        if (isFirstBankType(plan.getExtra_2())) {
            viewCube.setText(context.getResources().getString(R.string.txt_trobling_plan));
            viewCube.setOnClickListener(null);
            viewCube.setVisibility(View.VISIBLE);
        } else {
            viewCube.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 存完錢後的動畫及相關api呼叫
     */
    public synchronized void showAfterSaveMoney(
            final Context context,
            final TablePlan plan,
            final TableSavingData data) {

        // The callback is built only for first-bank plans, checked here through getBankType(); for
        // other plans it stays null and only a Crashlytics log line is written.
        SaveMoneyCallback cbSaveMoney = null;
        if (BankActionHelper.isFirstBankType(plan.getBankType())) {
            //銀行計畫存錢callback
            cbSaveMoney = new SaveMoneyCallback() {
                @Override
                public void onResult(boolean isSuccess, String txtDialogMsg) {
                    // Refreshes the MenuAct calendar and plan list first, so the screen is current
                    // before the animation plays over it.
                    if (isSuccess) {
                        try {
                            if (context instanceof MenuAct) {
                                ((MenuAct) context).refreshCalendar();
                                ((MenuAct) context).clearPlans(false);
                            }
                            RefreshHelper.refresh(context);
                        } catch (Exception e) {
                            // A refresh failure is recorded and swallowed, so the animation below
                            // still shows.
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                        // The context is cast to Activity, so callers must pass an Activity or
                        // this throws ClassCastException.
                        AnimationDialogs.showSaveAnimationByVersion((Activity) context, new DialogCallback2() {
                            @Override
                            public void onConfirm() {
                                // Checking for a finished plan waits until the user confirms the
                                // animation.
                                checkPlanFinish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }

                /**
                 * 檢查計畫是否達成
                 */
                public void checkPlanFinish() {
                    // The bank plan request is sent only for a logged-in member, and carries the
                    // create time of the saving just made.
                    if (MemberHelper.isLoggedIn(context)) {
                        long thisSaveCreateTime = data.getCreateTime();
                        PlanApiHelper.sendBankPlanRequest(context, thisSaveCreateTime, plan, null, new DialogCallback2() {

                            @Override
                            public void onConfirm() {
                                try {
                                    // After the server accepts the request, the MenuAct host
                                    // reloads the user's points.
                                    if (context instanceof MenuAct) {
                                        ((MenuAct) context).fetchPoint();
                                    }
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                    // Runs whether or not the user is logged in, so the plan bonus can be claimed
                    // without the server request.
                    if (plan.isFinish()) {
                        PlanFinishHelper.claimPlanBonus((Activity) context, plan);
                    }
                }

                @Override
                public void onCancel() {

                }
            };
        }

        //首次存錢
        String[] txtDialogMsg = {""};
        // A count of 0 or 1 is taken as the first saving, so the first-save text is added to the
        // message.
        int saveCount = SavingRepository.countSavings(context);
        if (saveCount <= 1) {
            txtDialogMsg[0] += context.getString(R.string.first_save);
        }

        if (cbSaveMoney == null) {
            FirebaseCrashlytics.getInstance().log("BankActionHelper.showAfterSaveMoney.cbSaveMoney == null.");
        } else {
            // Always called right away with true, so for first-bank plans the success path runs
            // inside this synchronized call.
            cbSaveMoney.onResult(true /*isSuccess*/, txtDialogMsg[0]);
        }
    }

    public void showSaveMoneyDialog(
            final Activity act,
            TablePlan plan,
            final callback.ResultCallback cbDialog) {
        // First-bank plans get a service notice instead of the save dialog, and cbDialog is never
        // used on that branch.
        if (isFirstBankType(plan.getExtra_2())) {
            DialogHelperKt.showILeoServiceNoticeDialog(
                    act,
                    powerRemoveOnclick -> refreshCalendar(act, powerRemoveOnclick)
            );
        } else {
            AnalyticsHelper.logEvent(act, "一般計畫 - 跳存錢dialog");
            // The event is logged before the dialog opens, so it is counted even if the user
            // closes the dialog.
            SaveMoneyDialog.showSaveMoneyDialog(act, plan, cbDialog);
        }
    }

    /**
     * The boolean argument is never read; only a CalendarActivity host has its dialog dismissed,
     * and any other activity is left as is.
     */
    public static void refreshCalendar(Activity activity, boolean unused) {
        if (activity instanceof CalendarActivity) {
            ((CalendarActivity) activity).dismissDialog();
        }
    }

    /**
     * 將平台統一顯示計畫狀態格式
     */
    public static boolean bindPlanViewByType(Context context, TablePlan plan, TextView tvChrome) {
        // "H" binds the deadline status and "C" the trouble label; any other value returns false
        // so the caller can bind the view its own way, and a null extra_3 throws.
        if (plan.getExtra_3().equals("H")) {
            BankActionHelper.getInstance().bindBankPlanStatus(context, plan, tvChrome);
            return true;
        } else if (plan.getExtra_3().equals("C")) {
            BankActionHelper.getInstance().bindBankPlanTrouble(context, plan, tvChrome);
            return true;
        }
        return false;
    }

    /**
     * 將平台統一顯示計畫狀態格式
     */
    public static boolean showPlanTypeMessage(Activity activity, TablePlan plan) {
        // Uses the same "H" and "C" codes as bindPlanViewByType; the dialog has one button and no
        // listener, and false means nothing was shown.
        if (plan.getExtra_3().equals("H")) {
            DialogHelper.showOneOptionDialog(
                    activity,
                    activity.getResources().getString(R.string.msg_cell_msgAdp_title),
                    activity.getResources().getString(R.string.msg_type_h),
                    "確定",
                    null
            );
            return true;
        } else if (plan.getExtra_3().equals("C")) {
            DialogHelper.showOneOptionDialog(
                    activity,
                    activity.getResources().getString(R.string.msg_cell_msgAdp_title),
                    activity.getResources().getString(R.string.msg_type_c),
                    "確定",
                    null
            );
            return true;
        }
        return false;
    }

    /**
     * Does nothing when a network is available; otherwise it shows a one-button warning dialog.
     */
    public static void checkNetworkAndWarn(Activity activity) {
        if (!SupportUtils.isNetworkAvailable(activity)) {
            DialogHelper.showOneOptionDialog(
                    activity,
                    activity.getResources().getString(R.string.msg_cell_msgAdp_title),
                    activity.getResources().getString(R.string.dlg_msg_iLEO_internet),
                    activity.getResources().getString(R.string.btn_msg_enter_dialog),
                    (hasNetwork) -> {
                        // Pressing the button runs the check again, so the dialog comes back each
                        // time as long as the device stays offline.
                        checkNetworkCallback(activity, hasNetwork);
                    });
        }
    }

    /**
     * The hasNetwork value is not read; the state is measured again by checkNetworkAndWarn.
     */
    public static void checkNetworkCallback(Activity activity, boolean hasNetwork) {
        checkNetworkAndWarn(activity);
    }

    public static String getFirstBankTypeName() {
        return BankModel.BANK_TYPE.first_bank.name();
    }

    public static void openEditPlan(Activity activity, TablePlan plan, ResultCallback callback) {

        AnalyticsHelper.logEvent(activity, "PartnerApp - 跳轉去編輯計畫");

        // Stores the plan's server id, name and image URL joined by commas, and sets the
        // "checkEditApiTimes" count to 0, both before the user leaves for the partner app.
        final String sharedKey = "needCheckEdit";
        PrefsHelper.putString(
                activity,
                sharedKey,
                plan.getServerId() + "," + plan.getName() + "," + plan.getImgUrl()
        );
        PrefsHelper.putInt(
                activity,
                "checkEditApiTimes",
                0
        );

        // User id, plan id, name and category are each passed through Uri.encode, so spaces,
        // commas or non-ASCII names cannot break the query string.
        String url = String.format(
                "https://partnerlinks.example/Dream" +
                        "?op=updateDreamConfirm" +
                        "&CH=cm" +
                        "&UserID=%s" +
                        "&DreamID=%s" +
                        "&DreamName=%s" +
                        "&DreamClass=%s" +
                        "&apn=com.example.partnerapp" +
                        "&isi=APP_STORE_ID" +
                        "&ibi=com.example.partnerappios",
                Uri.encode(String.valueOf(MemberHelper.getUserId(activity))),
                Uri.encode(String.valueOf(plan.getServerId())),
                Uri.encode(plan.getName()),
                Uri.encode(plan.getCategoryName(activity))
        );
        // The caller's callback is passed on and is later told whether the link was opened.
        checkLoginThenRun(activity, url, callback);
    }

    public static void confirmSavingToPlan(Activity activity, TablePlan plan, TableSavingData data) {
        AnalyticsHelper.logEvent(activity, "PartnerApp - 跳轉去存一筆");
        // Marks the dream list to be fetched again before the user leaves to confirm the saving.
        SyncManager.markFetchDreamList(activity);
        // DreamID, SavingID and EarmarkAmount are formatted as they are, while only the name and
        // category go through Uri.encode.
        String url = String.format(
                "https://partnerlinks.example/Dream" +
                        "?op=confirm" +
                        "&CH=cm" +
                        "&DreamID=%s" +
                        "&SavingID=%s" +
                        "&EarmarkAmount=%s" +
                        "&DreamName=%s" +
                        "&DreamClass=%s" +
                        "&apn=com.example.partnerapp" +
                        "&isi=APP_STORE_ID" +
                        "&ibi=com.example.partnerappios",
                plan.getServerId(),
                data.getExtra_0(),
                data.getThisSave(),
                Uri.encode(plan.getName()),
                Uri.encode(plan.getCategoryName(activity))
        );
        // No callback is passed, so the result of the login check reaches no caller.
        checkLoginThenRun(activity, url, null);
    }

    public static void checkLoginThenRun(Activity activity, String url, ResultCallback callback) {

        // The server reply decides what happens to the URL; nothing is opened until
        // handleShareResponse runs.
        ServerApi.fetchUserLastInfo(
                activity,
                (isSuccess, responseString) ->
                        handleShareResponse(url, activity, callback, isSuccess, responseString)
        );
    }

    public static void handleShareResponse(
            String url,
            Activity activity,
            ResultCallback callback,
            boolean isSuccess,
            String responseString) {
        if (isSuccess) {
            try {

                JSONObject result = new JSONObject(responseString);
                // A missing or non-numeric status throws JSONException, which leads to the same
                // forced logout as a status other than 1.
                int status = result.getInt("status");

                if (status == 1) {
                    // The long dynamic link is built on the device from the partner URL, the
                    // domain prefix and the Android package name.
                    Uri deepLink = FirebaseDynamicLinks.getInstance()
                            .createDynamicLink()
                            .setLink(Uri.parse(url))
                            .setDomainUriPrefix("https://partnerlinks.example")
                            .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.example.partnerapp").build())
                            .buildDynamicLink()
                            .getUri();
                    // Starting the activity and showing dialogs are posted to the UI thread, so
                    // this handler can be called from any thread.
                    activity.runOnUiThread(() -> {
                        openUriAndNotify(deepLink, activity, callback);
                    });
                } else {
                    // Any status other than 1 is handled as not logged in: the user is logged out
                    // and the caller gets false.
                    activity.runOnUiThread(() -> {
                        dismissDialogAndReportFailure(activity, callback);
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log(e.toString());
                activity.runOnUiThread(() -> {
                    dismissDialogAndReportFailureOnError(activity, callback);
                });
            }
        } else {
            // A failed request only shows a toast and reports false; unlike a bad status it does
            // not log the user out.
            SupportUtils.showToastOnUiThread(
                    activity,
                    activity.getResources().getString(R.string.msg_warn_network_is_weak)
            );

            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Runs after a JSON parse error; it forces a logout and then reports false if a callback was
     * given.
     */
    public static void dismissDialogAndReportFailureOnError(
            Activity activity,
            ResultCallback callback) {
        DialogHelper.forceLogout(activity);
        if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * Runs for a status other than 1, with the same steps as the parse-error path.
     */
    public static void dismissDialogAndReportFailure(
            Activity activity,
            ResultCallback callback) {
        DialogHelper.forceLogout(activity);
        if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * Opens the link with ACTION_VIEW so the system chooses the app that handles it; the callback
     * hears true once startActivity has returned.
     */
    public static void openUriAndNotify(
            Uri dynamicLink,
            Activity activity,
            ResultCallback callback) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(dynamicLink);
        activity.startActivity(intent);

        if (callback != null) {
            callback.onResult(true);
        }
    }

    public boolean isPromotionTime() {
        final Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to compare with real month numbers, for
        // example 5 becomes 6 for June.
        int m = cal.get(Calendar.MONTH) + 1;
        int d = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // On June 21 and December 21 the window runs from 00:00 through 04:59, since hour <= 4
        // ignores the minutes: 04:59 gives true and 05:00 gives false.
        if (m == 6 && d == 21) {
            if (hour <= 4) {
                return true;
            }
        } else if (m == 12 && d == 21) {
            if (hour <= 4) {
                return true;
            }
        } else {
            // On any other day only 00:00 through 00:15 counts: 00:15 gives true and 00:16 gives
            // false.
            if (hour == 0 && minute <= 15) {
                return true;
            }
        }

        return false;
    }
}
