/*
 * Keeps local savings plans, savings records and timeline entries in step with a remote service,
 * and reports the end of a sync through a callback. A full sync takes one of two paths. If no
 * local plan has a start date, it downloads every remote plan, counts the outstanding entries in
 * downloadCount and restarts through startSync once they reach zero. Otherwise it runs
 * UploadManager.INSTANCE.start and restarts from that callback. When the haveStartILEO preference
 * is set, startSync fetches plan statuses, applies state changes or downloads missing plans, then
 * checks each active plan's savings; the flags list and pendingPlanCount record when both steps
 * are done. Dialogs and the progress dialog run on the activity's UI thread, so most entry points
 * expect the Context to be an Activity.
 */
package app.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import app.log.LogQuery;
import app.log.PlanRepository;
import app.log.SavingRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import log.ErrorReporter;
import money.com.piggybank.R;
import money.com.piggybank.dialog.DialogHelper;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.BankActionHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.RefreshHelper;
import money.com.piggybank.helper.ServerApi;
import money.com.piggybank.helper.upload_db.UploadSyncManager;
import money.com.piggybank.model.AnalyticsParams;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.model.TimelineEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.support.PrefsHelper;

public class SyncManager {

    /**
     * Created lazily by getInstance, which also zeroes the counters below on every call.
     */
    public static SyncManager instance = null;

    public SyncCallback callback;
    /**
     * Kept so onDownloadStepDone can restart startSync with the same setting; startFullSync also
     * uses it to decide whether to show the progress dialog.
     */
    public boolean forceSync;
    /**
     * Plan-list entries still to be handled after downloadAll. Each entry lowers it once, either
     * when skipped or when its detail response arrives, and reaching exactly zero restarts
     * startSync. It can go below zero when plans are generated from the status step, which never
     * raised it.
     */
    public int downloadCount = 0;
    /**
     * Number of downloadAll calls since the last getInstance; checkFinished treats any nonzero
     * value as work done.
     */
    public int requestRounds = 0;
    /**
     * Two completion flags: index 0 for the status step and index 1 for the active-plan savings
     * step; checkSyncDone finishes only when both are true.
     */
    public ArrayList<Boolean> flags = new ArrayList<>();
    /**
     * Active-plan detail responses still awaited; set by processActivePlans and lowered once per
     * response in checkSyncDone with step index 1.
     */
    public int pendingPlanCount = 0;
    /**
     * Plan detail requests started by generatePlan; checkFinished waits until completedCount
     * catches up with it.
     */
    public int generateCount = 0;
    /**
     * Raised for each saving fetched by fetchSavingData; only read by checkFinished as a sign that
     * work was done.
     */
    public int deleteCount = 0;
    /**
     * Plan detail responses handled by onPlanGenerated, counted whether or not they succeeded.
     */
    public int completedCount = 0;

    /**
     * One dialog reused across calls; see showProgress.
     */
    public ProgressDialog progressDialog;

    /**
     * Receives the end-of-sync messages from checkFinished and onSyncTimeout.
     */
    public interface SyncCallback {
        void onSyncEvent(String message);
    }

    /**
     * Parses a single saving record and inserts it. The response is parsed as a JSONObject first,
     * so malformed JSON is logged and skipped; it is then turned back into a string for Gson,
     * which reads only fields marked with Expose. A failed request does nothing.
     */
    public static void onSavingFetched(Context context, boolean success, String response) {
        if (success) {
            try {
                SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
                JSONObject json = new JSONObject(response);
                com.google.gson.GsonBuilder gson = new com.google.gson.GsonBuilder();
                gson.excludeFieldsWithoutExposeAnnotation();
                TableSavingData savingData = gson.create().fromJson(String.valueOf(json), TableSavingData.class);
                DbTableHelper.insertSavingData(db, savingData);
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }
        }
    }

    /**
     * Does nothing for a null context or a finishing activity; a context that is not an Activity
     * fails the cast, and the exception is only recorded, so no dialog appears.
     */
    public void showProgressOnUi(Context context) {
        if (context == null) {
            return;
        }
        try {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            // ProgressDialog is a view, so it is built and shown on the UI thread whichever thread
            // calls this.
            activity.runOnUiThread(() -> showProgress(context));
        } catch (Exception e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }

    /**
     * One dialog is kept per instance and rebuilt once the activity it was built with is
     * destroyed; until then later calls re-show that same dialog.
     */
    private void showProgress(Context context) {
        Activity owner = progressDialog == null ? null : progressDialog.getOwnerActivity();
        if (owner == null || owner.isDestroyed()) {
            // ProgressDialog.show creates and shows an indeterminate dialog with an empty title;
            // recording the owner lets the check above detect when that activity is destroyed.
            progressDialog = ProgressDialog.show(context, "", "同步資料中...", true);
            progressDialog.setOwnerActivity((Activity) context);
        }
        // Re-shows a kept dialog that was dismissed earlier; a freshly built one is already
        // showing and is left alone.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Same guards as showProgressOnUi; the dismiss runs on the UI thread and is skipped when no
     * dialog is showing.
     */
    public void hideProgress(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(this::dismissProgress);
        } catch (Exception e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the plan-created dialog with the plan's name; closing it runs checkFinished on the UI
     * thread.
     */
    private void showPlanCreatedDialog(Activity activity, TablePlan planList, boolean firstBankType) {
        DialogHelper.showPlanSuccess(activity, planList.getName(), "SCVJ", firstBankType, result -> onCreatedDialogClosed(activity, result));
    }

    /**
     * Runs 5000 ms after startFullSync. It shows the progress dialog rather than hiding it, and
     * reports a fixed message through the callback whether or not the sync has ended.
     */
    private void onSyncTimeout(Activity activity) {
        showProgressOnUi(activity);
        if (callback != null) {
            callback.onSyncEvent("callback by 15sec");
        }
    }

    /**
     * Completion action handed to UploadManager in startFullSync; re-enters startSync with the
     * same force flag.
     */
    private void restartSync(Context context, boolean forceSync) {
        startSync(context, forceSync);
    }


    /**
     * One-button dialog for a plan whose state became N; closing it leads to checkFinished.
     */
    private void showPlanCompleteDialog(Activity activity, Context context) {
        DialogHelper.showOneOptionDialog(activity,
                context.getResources().getString(R.string.msg_cell_msgAdp_title),
                context.getResources().getString(R.string.dlg_msg_iLEO_complete),
                context.getResources().getString(R.string.btn_msg_enter_dialog),
                result -> onCompleteDialogClosed(activity, result));
    }

    /**
     * One-button dialog for a plan whose state became D; closing it leads to checkFinished.
     */
    private void showBlockedDialog(Activity activity, Context context) {
        DialogHelper.showOneOptionDialog(activity,
                context.getResources().getString(R.string.msg_cell_msgAdp_title),
                context.getResources().getString(R.string.dlg_msg_iLEO_bloce),
                context.getResources().getString(R.string.btn_msg_enter_dialog),
                result -> onBlockedDialogClosed(activity, result));
    }

    /**
     * The three close handlers ignore the dialog result and only re-run checkFinished on the UI
     * thread, skipping it once the activity is finishing.
     */
    private void onCompleteDialogClosed(Activity activity, boolean b) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(this::checkFinished);
        }
    }

    private void onBlockedDialogClosed(Activity activity, boolean dialogResult) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(this::checkFinished);
        }
    }

    private void onCreatedDialogClosed(Activity activity, boolean dialogResult) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(this::checkFinished);
        }
    }

    /**
     * Handles the reply to the edit request sent by checkEditPlan. Only a successful call whose
     * Result.rt is 0000 counts. The pending edit is then cleared before the local plan is looked
     * up, so a missing plan still stops the retries. The plan found by extra_0 gets the new
     * category and name, is saved and uploaded, and its creation log entry is rewritten to quote
     * the new name.
     */
    private void onPlanEdited(Context context, String dreamId, String category, String name, boolean success, String response) {
        try {
            if (success && new JSONObject(response).getJSONObject("Result").getString("rt").equals("0000")) {
                AnalyticsHelper.logEvent(context, "iLEO - 成功修改計畫資料");
                clearEditCheck(context);
                TablePlan tablePlan = PlanRepository.getPlanByExtra0(context, dreamId);
                if (tablePlan == null) {
                    return;
                }
                tablePlan.setImgUrl(category);
                tablePlan.setName(name);
                SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
                DbTableHelper.updateUserPlan(db, tablePlan);
                UploadSyncManager.uploadPlan(context, tablePlan);
                // The log lookup is anchored at the plan's start date, stored as epoch
                // milliseconds; the first entry returned is taken as the creation entry and its
                // message rebuilt.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(tablePlan.getStartDate()));
                List<?> logs = LogQuery.queryBetween(context, tablePlan.getServerId(), calendar);
                if (!logs.isEmpty()) {
                    TimelineEntry entry = (TimelineEntry) logs.get(0);
                    entry.setMessage("建立『" + tablePlan.getName() + "』");
                    DbTableHelper.updateLog(db, entry);
                    UploadSyncManager.uploadLog(context, entry);
                }
                RefreshHelper.refresh(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }

    public static void onPlanCreatedRemote(boolean success, String response) {
    }

    public static void onPlanListUpdated(boolean success, String response) {
    }

    public static void onPlanFrozen(boolean success, String response) {
    }

    public static void onPlanProcessing(boolean success, String response) {
    }

    public static void onPlanEnded(boolean success, String response) {
    }

    public static void onAmountProblem(boolean success, String response) {
    }

    /**
     * Handles one plan detail response. The plan is stored with serverPlanId in extra_0, the key
     * that handleStatusResponse and onPlanEdited look plans up by. Every response, including
     * failures and parse errors, raises completedCount and reports a download step, which keeps
     * the counters balanced.
     */
    private void onPlanGenerated(Context context, String serverPlanId, boolean success, String response) {
        if (success) {
            SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
            try {
                JSONObject json = new JSONObject(response);
                JSONArray planJsonList = json.getJSONArray("plandata");
                // Only the first element of plandata is read.
                JSONObject planObj = planJsonList.getJSONObject(0);
                com.google.gson.GsonBuilder gson = new com.google.gson.GsonBuilder();
                TablePlan tablePlan = gson.excludeFieldsWithoutExposeAnnotation().create().fromJson(String.valueOf(planObj), TablePlan.class);
                boolean firstBankType = BankActionHelper.isFirstBankType(tablePlan.getBankType());

                // Disabled plans are dropped unless BankActionHelper.isFirstBankType accepts their
                // bank type; those are kept even when disabled.
                if (tablePlan.isDisable() && !firstBankType) {// 快樂存錢計畫以外疑似被刪除的計畫
                    // skip
                } else {
                    tablePlan.setExtra_0(serverPlanId);
                    // An image value without "drawable" in it is mapped to a drawable key through
                    // PlanRepository.toDrawableKey before storing.
                    if (!tablePlan.getImgUrl().contains("drawable")) {
                        String drawableSrc = PlanRepository.toDrawableKey(context, tablePlan.getImgUrl());
                        tablePlan.setImgUrl(drawableSrc);
                    }
                    JSONArray savingJsonList = json.getJSONArray("saving_data");
                    JSONArray logArray = json.getJSONArray("log");
                    // A plan with neither savings nor log entries is not inserted at all; when
                    // either list has entries, the plan and both lists are inserted.
                    if (savingJsonList.length() != 0 || logArray.length() != 0) {
                        insertPlan(db, tablePlan);
                        insertSavingData(db, savingJsonList);
                        insertLogs(db, logArray);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().recordException(e);
            }
        }
        completedCount++;
        // When this plan came from the status step rather than downloadAll, downloadCount is
        // already zero, so the decrement takes it negative and no restart happens.
        onDownloadStepDone(context, "generatePlan: complete");

        // Finishes once every started detail request has been handled and no download entries
        // remain; with generateCount 3, for example, only the third response passes.
        if (completedCount == generateCount && downloadCount <= 0) {
            checkFinished();
        }
    }

    public static void insertPlan(SQLiteDatabase db, TablePlan tablePlan) {
        DbTableHelper.insertUserPlan(db, tablePlan);
    }

    /**
     * Inserts each element in order; an element that is not a JSON object is recorded and skipped,
     * and the rest still go in.
     */
    public static void insertSavingData(SQLiteDatabase db, JSONArray sData) {
        for (int j = 0; j < sData.length(); j++) {
            try {
                JSONObject sJson = sData.getJSONObject(j);
                com.google.gson.GsonBuilder sGson = new com.google.gson.GsonBuilder();
                TableSavingData t = sGson.excludeFieldsWithoutExposeAnnotation().create().fromJson(String.valueOf(sJson), TableSavingData.class);
                DbTableHelper.insertSavingData(db, t);
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().recordException(e);
            }
        }
    }

    /**
     * Same per-element handling as insertSavingData, for timeline entries; bad elements are logged
     * and skipped.
     */
    public static void insertLogs(SQLiteDatabase db, JSONArray logs) {
        for (int k = 0; k < logs.length(); k++) {
            try {
                JSONObject logObj = logs.getJSONObject(k);
                com.google.gson.GsonBuilder logGson = new com.google.gson.GsonBuilder();
                TimelineEntry t = logGson.excludeFieldsWithoutExposeAnnotation().create().fromJson(String.valueOf(logObj), TimelineEntry.class);
                DbTableHelper.insertLog(db, t);
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }
        }
    }

    /**
     * Called from syncPlanStatuses through runOnUiThread after a saving is re-enabled.
     */
    public static void showSavingAdded(Activity activity, TablePlan plan, TableSavingData savingData) {
        BankActionHelper.getInstance().showAfterSaveMoney(activity, plan, savingData);
    }

    /**
     * Sets the needFetchDreamList flag that checkSyncDone clears once both sync steps are done.
     */
    public static void markFetchDreamList(Context context) {
        PrefsHelper.putBoolean(context, "needFetchDreamList", true);
    }

    /**
     * Synchronized entry for the status sync. Without the haveStartILEO preference it goes
     * straight to checkFinished, which stays silent unless counted work exists.
     */
    public synchronized void startSync(Context context, boolean forceSync) {
        this.forceSync = forceSync;
        if (PrefsHelper.getBoolean(context, "haveStartILEO", false)) {
            fetchChangedPlans(context);
        } else {
            checkFinished();
        }
    }

    /**
     * Resets both step flags and the pending active-plan count before asking for the status of
     * every remote plan; checkSyncDone reads them when the response arrives.
     */
    public final void fetchChangedPlans(Context context) {
        flags.clear();
        flags.add(0, false);
        flags.add(1, false);
        pendingPlanCount = 0;
        ServerApi.fetchDreamStatus(context, "cm", (success, response) -> handleStatusResponse(context, success, response));
    }

    /**
     * Applies the status list. A plan unknown locally is downloaded unless its state is N. A known
     * plan is updated only when its stored state in extra_3 differs, so repeating the same status
     * does not re-upload or re-show dialogs. Any outcome, including failure or a parse error,
     * moves on to checkSyncDone with step 0.
     */
    private void handleStatusResponse(Context context, boolean success, String response) {
        if (success) {
            try {
                // The context must be an Activity: a ClassCastException here escapes the
                // JSONException handler, and checkSyncDone is never reached.
                Activity activity = (Activity) context;
                JSONObject json = new JSONObject(response);
                JSONArray dataArray = json.getJSONObject("Result").getJSONObject("msg").getJSONArray("statusArray");
                ArrayList<TablePlan> plans = PlanRepository.queryPlans(context, "extra_2 = ?", new String[]{AnalyticsParams.bankTypeName});
                // True when any local plan of AnalyticsParams.bankTypeName is enabled. It is
                // passed to the created dialog and set after each new Y plan, so later plans in
                // the same list see it.
                boolean firstBankActive = false;
                for (TablePlan t : plans) {
                    if (!t.isDisable()) {
                        firstBankActive = true;
                        break;
                    }
                }
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject json2 = dataArray.getJSONObject(i);
                    String serverPlanId = json2.getString("dreamID");
                    String state = json2.getString("state");
                    ArrayList<TablePlan> plansServer = PlanRepository.queryPlans(context, "extra_0 = ?", new String[]{serverPlanId});
                    boolean isPlanMissingLocally = plansServer.size() == 0;
                    boolean isNormalPlan = state.equals("N");
                    // Example: an id with no local plan and state Y is downloaded through
                    // generatePlan; the same id with state N is skipped entirely.
                    boolean needDownload = isPlanMissingLocally && !isNormalPlan;
                    if (needDownload) {
                        generatePlan(context, serverPlanId);
                    } else {
                        for (final TablePlan plan : plansServer) {
                            // Only the first local plan whose server id matches is updated; the
                            // break after the switch stops the scan.
                            if (serverPlanId.equals(plan.getServerId())) {
                                switch (state) {
                                    case "Y":
                                        if (!plan.getExtra_3().equals("Y")) {
                                            plan.setExtra_3("Y");
                                            plan.setDisable(false);
                                            DbTableHelper.updateUserPlan(PiggybankDbHelper.getDatabase(activity), plan);
                                            UploadSyncManager.uploadPlan(context, plan);
                                            AnalyticsHelper.logEvent(context, "iLEO - 成功建立計畫(from API)");
                                            if (activity != null && !activity.isFinishing()) {
                                                boolean finalFirstBankActive = firstBankActive;
                                                activity.runOnUiThread(() -> showPlanCreatedDialog(activity, plan, finalFirstBankActive));
                                            }
                                            // The notice is scheduled 302400000 ms before the
                                            // finish date, which is three and a half days, since
                                            // dates are kept in milliseconds.
                                            ServerApi.scheduleExpiringNotification(context,
                                                    plan.getServerId(),
                                                    plan.getFinishDate() - 302400000L,
                                                    (s, r) -> onPlanCreatedRemote(s, r));
                                            ServerApi.cancelYetNotification(context, (s, r) -> onPlanListUpdated(s, r));
                                            // Clears the savePlanNotCreateILEO preference and
                                            // marks the bank active for later entries in this
                                            // list.
                                            PrefsHelper.putString(context, "savePlanNotCreateILEO", "");
                                            firstBankActive = true;
                                        }
                                        break;
                                    // State N disables the plan and cancels its expiring notice
                                    // with a dialog, and D does the same with its own dialog. H
                                    // and C only record the state, keep the enabled flag and
                                    // cancel the notice without a dialog.
                                    case "N":
                                        if (!plan.getExtra_3().equals("N")) {
                                            plan.setExtra_3("N");
                                            plan.setDisable(true);
                                            DbTableHelper.updateUserPlan(PiggybankDbHelper.getDatabase(context), plan);
                                            UploadSyncManager.uploadPlan(context, plan);
                                            AnalyticsHelper.logEvent(context, "iLEO - 計畫結束(from API)");
                                            if (activity != null && !activity.isFinishing()) {
                                                activity.runOnUiThread(() -> showPlanCompleteDialog(activity, context));
                                            }
                                            ServerApi.cancelExpiringNotification(context,
                                                    plan.getServerId(),
                                                    (s, r) -> onPlanEnded(s, r));
                                        }
                                        break;
                                    case "D":
                                        if (!plan.getExtra_3().equals("D")) {
                                            plan.setExtra_3("D");
                                            plan.setDisable(true);
                                            DbTableHelper.updateUserPlan(PiggybankDbHelper.getDatabase(context), plan);
                                            UploadSyncManager.uploadPlan(context, plan);
                                            AnalyticsHelper.logEvent(context, "iLEO - 計畫被凍結(from API)");
                                            if (activity != null && !activity.isFinishing()) {
                                                activity.runOnUiThread(() -> showBlockedDialog(activity, context));
                                            }
                                            ServerApi.cancelExpiringNotification(context,
                                                    plan.getServerId(),
                                                    (s, r) -> onPlanFrozen(s, r));
                                        }
                                        break;
                                    case "H":
                                        if (!plan.getExtra_3().equals("H")) {
                                            plan.setExtra_3("H");
                                            DbTableHelper.updateUserPlan(PiggybankDbHelper.getDatabase(context), plan);
                                            UploadSyncManager.uploadPlan(context, plan);
                                            AnalyticsHelper.logEvent(context, "iLEO - 計畫處理中(from API)");
                                            ServerApi.cancelExpiringNotification(context,
                                                    plan.getServerId(),
                                                    (s, r) -> onPlanProcessing(s, r));
                                        }
                                        break;
                                    case "C":
                                        if (!plan.getExtra_3().equals("C")) {
                                            plan.setExtra_3("C");
                                            DbTableHelper.updateUserPlan(PiggybankDbHelper.getDatabase(context), plan);
                                            UploadSyncManager.uploadPlan(context, plan);
                                            AnalyticsHelper.logEvent(context, "iLEO - 計畫金額問題(from API)");
                                            ServerApi.cancelExpiringNotification(context,
                                                    plan.getServerId(),
                                                    (s, r) -> onAmountProblem(s, r));
                                        }
                                        break;
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().recordException(e);
            }
        }
        // Runs even when the request failed, so the status step is always marked done and the
        // active-plan step starts.
        checkSyncDone(context, 0);
    }

    /**
     * Retries a plan edit saved in the needCheckEdit preference as serverId,title,category. For
     * example, "p1,Trip,c2" sends the title Trip and the display name of category c2. Fewer than
     * three comma parts clears the pending edit.
     */
    public void checkEditPlan(Context context) {
        if (!shouldCheckEdit(context)) {
            return;
        }
        String editInfo = PrefsHelper.getString(context, "needCheckEdit", "");
        String[] split = editInfo.split(",");
        if (split.length < 3) {
            clearEditCheck(context);
            return;
        }
        String serverId = split[0];
        String title = split[1];
        String category = split[2];
        ServerApi.updateDream(context,
                "cm",
                serverId,
                title,
                context.getResources().getString(PlanRepository.getCategoryNameResource(category)),
                (success, result) -> SyncManager.this.onPlanEdited(context, serverId, category, title, success, result));
    }

    /**
     * Counts attempts in checkEditApiTimes. Stored counts 0 through 8 each pass and are raised, so
     * nine calls return true; the tenth sees 9, clears the edit and returns false. An empty edit
     * also clears and returns false.
     */
    public final boolean shouldCheckEdit(Context context) {
        int times = PrefsHelper.getInt(context, "checkEditApiTimes", 0);
        String editInfo = PrefsHelper.getString(context, "needCheckEdit", "");
        if (editInfo.equals("") || times >= 9) {
            clearEditCheck(context);
            return false;
        }
        times++;
        PrefsHelper.putInt(context, "checkEditApiTimes", times);
        return true;
    }

    /**
     * Drops the pending edit and resets the attempt count together, so the next edit starts from
     * zero.
     */
    public void clearEditCheck(Context context) {
        PrefsHelper.putString(context, "needCheckEdit", "");
        PrefsHelper.putInt(context, "checkEditApiTimes", 0);
    }

    /**
     * generateCount is raised before the request, so checkFinished cannot pass while this detail
     * is in flight.
     */
    public final void generatePlan(Context context, String serverId) {
        generateCount++;
        RemoteFetcher.fetchPlanDetail(context,
                serverId,
                (success, result) -> SyncManager.this.onPlanGenerated(context, serverId, success, result));
    }

    /**
     * Fires the callback when no active-plan detail is pending and every generated plan has been
     * handled. It stays silent if nothing was counted since getInstance zeroed the counters: no
     * downloadAll round, no generated plan and no fetched saving.
     */
    public void checkFinished() {

        if (pendingPlanCount == 0 && completedCount == generateCount) {
            if (requestRounds == 0 && generateCount == 0 && deleteCount == 0) {
            } else {
                if (callback != null) {
                    callback.onSyncEvent("callback by normal.");
                }
            }
        }
    }

    /**
     * Only the exact transition to zero restarts startSync; going from 1 to 0 restarts once, and
     * further decrements below zero do nothing.
     */
    public final void onDownloadStepDone(Context context, String message) {
        downloadCount--;
        if (downloadCount == 0) {
            startSync(context, forceSync);
        }
    }

    /**
     * Adds the number of listed plans to downloadCount before dispatching any of them. With three
     * entries and the first skipped, the count goes 3 then 2, so a decrement during the loop
     * cannot hit zero while entries remain. On failure or an empty list no step is reported, so
     * the sync is not restarted from here.
     */
    private void handleDownloadResponse(boolean processActive, Context context, boolean success, String response) {
        if (success) {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray dataArray = json.getJSONArray("data");
                if (downloadCount == 0) {
                    downloadCount = dataArray.length();
                } else {
                    downloadCount += dataArray.length();
                }
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject planJson = dataArray.getJSONObject(i);
                    try {
                        String disable = planJson.getString("tp_is_disabale");
                        String bankType = planJson.getString("tp_ex_2");
                        String serverId = planJson.getString("server_id");
                        if (processActive) {
                            downloadActivePlan(context, serverId, disable, bankType);
                        } else {
                            downloadPlan(context, serverId, disable, bankType);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ErrorReporter.getInstance().log(e.toString());
                        // A malformed entry still counts as a finished step, keeping downloadCount
                        // in step with the list.
                        onDownloadStepDone(context, "downloadAllDB: JSONException.");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }
        }
    }

    /**
     * Zeroes downloadCount and counts one more round before requesting the plan list.
     */
    public void downloadAll(Context context, boolean processActive) {
        downloadCount = 0;
        requestRounds++;
        RemoteFetcher.fetchPlanList(context, (success, response) -> handleDownloadResponse(processActive, context, success, response));
    }

    /**
     * Fetches a saving missing locally and inserts it in onSavingFetched; only deleteCount tracks
     * it, so checkSyncDone does not wait for it.
     */
    public final void fetchSavingData(Context context, String serverPlanId) {
        deleteCount++;
        RemoteFetcher.fetchSavingDetail(context, serverPlanId, (success, response) -> onSavingFetched(context, success, response));
    }

    /**
     * Restores only entries whose disable flag is 0, and any other entry reports its step at once.
     * Marking haveStartILEO for a bank-type plan makes the restarted startSync run the status
     * step.
     */
    public void downloadPlan(Context context, String serverId, String disableFLag, String bankType) {
        if (disableFLag.equals("0")) { // 正常計畫才下載。
            generatePlan(context, serverId);
            if (bankType.equals(AnalyticsParams.bankTypeName)) {
                PrefsHelper.putBoolean(context, "haveStartILEO", true);
            }
        } else {
            onDownloadStepDone(context, "downloadAllDB: // 不需要的計畫不要還原");
        }

    }

    /**
     * Any entry of another bank type reports its step immediately, so downloadCount still reaches
     * zero.
     */
    public void downloadActivePlan(Context context, String serverId, String disableFLag, String bankType) {
        // 只下載 iLEO 計畫，不看停用狀態
        if (bankType.equals(AnalyticsParams.bankTypeName)) {
            generatePlan(context, serverId);
            PrefsHelper.putBoolean(context, "haveStartILEO", true);
        } else {
            onDownloadStepDone(context, "downloadAllDB: // 不需要的計畫不要還原");
        }
    }

    /**
     * Starts the second step: one detail request per enabled plan of AnalyticsParams.bankTypeName,
     * with pendingPlanCount set to their number first. With none, step 1 is reported at once.
     */
    public final void processActivePlans(Context context) {
        ArrayList<TablePlan> activePlans = PlanRepository.queryPlans(context, "extra_2 = ? and disable = ?", new String[]{AnalyticsParams.bankTypeName, "0"});
        pendingPlanCount = activePlans.size();
        if (pendingPlanCount == 0) {
            checkSyncDone(context, 1);
            return;
        }
        for (final TablePlan plan : activePlans) {
            ServerApi.fetchDreamDetail(context, plan.getServerId(), "cm", (success, response) -> syncPlanStatuses(plan, context, success, response));
        }
    }

    /**
     * Compares the server's savings for one plan with local records keyed by extra_0. A disabled
     * local record is re-enabled, saved, uploaded and shown, and PlanRepository.refreshPlanSaving
     * is run for the plan. An id with no local record is fetched. The step is reported even on
     * failure, so pendingPlanCount always drops.
     */
    private void syncPlanStatuses(TablePlan tablePlan, Context context, boolean success, String response) {
        if (success) {
            ArrayList<TableSavingData> savings = SavingRepository.querySavings(context, "extra_2 = ?", new String[]{tablePlan.getServerId()});
            try {
                JSONObject detailData = new JSONObject(response).getJSONObject("Result").getJSONObject("msg");
                JSONArray statusArray = detailData.getJSONArray("statusArray");

                for (int i = 0; i < statusArray.length(); i++) {
                    JSONObject statusObj = statusArray.getJSONObject(i);
                    String savingId = statusObj.getString("savingID");
                    boolean matched = false;
                    for (final TableSavingData saving : savings) {
                        if (savingId.equals(saving.getExtra_0())) {

                            if (saving.isDisable()) { // 補存一筆
                                AnalyticsHelper.logEvent(context, "iLEO - 新增存一筆(from API)");
                                saving.setDisable(false);
                                DbTableHelper.updateSavingData(PiggybankDbHelper.getDatabase(context), saving);
                                PlanRepository.refreshPlanSaving(context, tablePlan);
                                UploadSyncManager.uploadSaving(context, saving);
                                try {
                                    Activity activity = (Activity) context;
                                    activity.runOnUiThread(() -> showSavingAdded(activity, tablePlan, saving));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ErrorReporter.getInstance().recordException(e);
                                }
                            }
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        fetchSavingData(context, savingId);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }


        }
        checkSyncDone(context, 1);
    }

    /**
     * Records completion of step 0 (status) or of one step-1 reply, and finishes when both flags
     * are true. With two active plans, step 0 sets flag 0 and processActivePlans sets
     * pendingPlanCount to 2, so flag 1 stays false. The first reply lowers the count to 1 and the
     * second to 0; the check below then sets flag 1 and the sync finishes.
     */
    public void checkSyncDone(Context context, int stepIndex) {
        // startFullSync replaces flags with an empty list, so the two slots are recreated here
        // before use.
        if (flags.size() == 0) {
            flags.add(0, false);
            flags.add(1, false);
        }
        if (stepIndex == 0) {
            flags.set(0, true);
            // When there are no active plans, processActivePlans calls back into this method with
            // step 1 before returning.
            processActivePlans(context);
        } else if (stepIndex == 1) {
            if (pendingPlanCount > 0) {
                pendingPlanCount--;
            } else {
                flags.set(stepIndex, true);
            }
        } else {
            flags.set(stepIndex, true);
        }

        // Once nothing is pending, the current step is complete. This is what sets flag 1 after
        // the last reply, because that reply enters with a count of 1 and only lowers it above.
        if (pendingPlanCount == 0) {
            flags.set(stepIndex, true);
        }

        for (boolean flag : flags) {
            if (!flag) {
                return; // still waiting
            }
        }

        try {
            // Both steps are done, so the dream list no longer needs fetching.
            PrefsHelper.putBoolean(context, "needFetchDreamList", false);
            checkFinished();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }

    /**
     * Returns the shared instance and zeroes the five counters on every call; flags,
     * pendingPlanCount, the callback and the dialog are kept. Calling it during a sync resets
     * counts that sync still relies on.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        instance.downloadCount = 0;
        instance.requestRounds = 0;
        instance.generateCount = 0;
        instance.deleteCount = 0;
        instance.completedCount = 0;
        return instance;
    }

    /**
     * Begins a full sync from an Activity. With no local plan holding a start date, everything is
     * downloaded, and processActive limits this to bank-type plans. Otherwise UploadManager runs
     * first and restartSync follows. A 5000 ms timer calls onSyncTimeout regardless of progress.
     */
    public synchronized void startFullSync(Context context, boolean forceSync, boolean processActive) {
        // A fresh empty list; checkSyncDone refills the two slots.
        flags = new ArrayList<>();
        this.forceSync = forceSync;
        if (forceSync) {
            showProgressOnUi(context);
        }
        // A non-Activity context throws ClassCastException here, before any request is made.
        Activity activity = (Activity) context;
        ArrayList<TablePlan> all_plans = PlanRepository.queryPlans(context, "start_date != ? ", new String[]{""});
        int couter = all_plans.size();
        if (couter == 0) {
            AnalyticsHelper.logEvent(context, "本地資料為空，下載雲端檔案");
            downloadCount = 0;
            downloadAll(context, processActive);
        } else {
            UploadManager.INSTANCE.start(activity, () -> restartSync(context, forceSync));
        }

        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(() -> onSyncTimeout(activity), 5000);
    }

    /**
     * Only one callback is held; setting a new one replaces the previous one.
     */
    public void setCallback(SyncCallback callback) {
        this.callback = callback;
    }
}
