/*
 * Resends rows that already have a server id but are still marked "yet" in extra_1, then records
 * the outcome. syncAll gathers them with collectPendingData, schedules one PUT per row on a
 * Handler, and sends the user preferences at once with an empty server_id. Each PUT callback sets
 * extra_1 to "already" on success or back to "yet" on failure. Failed rows are therefore picked up
 * again by the next syncAll.
 */
package money.com.piggybank.helper.upload_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.log.LogQuery;
import app.log.PlanRepository;
import app.log.SavingRepository;

import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.UploadPayloadBuilder;
import money.com.piggybank.model.BackupData;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.model.TimelineEntry;
import money.com.piggybank.model.UserPref;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorReporter;

public class UploadSyncManager {

    /**
     * synchronized covers only the querying and scheduling; the uploads themselves run later on
     * the Handler's thread, outside the lock.
     */
    public synchronized static void syncAll(Context context) {
        if (!MemberHelper.isLoggedIn(context)) return;

        // Gather pending data
        BackupData backupData = collectPendingData(context);

        // Plans
        for (TablePlan obj : backupData.plans) {
            final TablePlan obj_ = obj;
            // Each new Handler() binds to the calling thread's Looper, so syncAll must run on a
            // thread that has one. All rows share the same 1500 ms delay, so they fire together
            // after it rather than spaced out, in posting order: plans, savings, then logs.
            new Handler().postDelayed(() -> uploadPlanDelayed(context, obj_), 1500);
        }

        // Saving data
        for (TableSavingData obj : backupData.savingData) {
            final TableSavingData obj_ = obj;
            new Handler().postDelayed(() -> uploadSavingDelayed(context, obj_), 1500);
        }

        // Timeline logs last
        for (TimelineEntry record : backupData.records) {
            final TimelineEntry record_final = record;
            new Handler().postDelayed(() -> uploadLogDelayed(context, record_final), 1500);
        }

        GsonBuilder gsonB = new GsonBuilder();
        gsonB.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonB.create();
        String prefStr = gson.toJson(backupData.userPref);
        JSONObject jsonCaseObj;
        try {
            jsonCaseObj = new JSONObject(prefStr);
        } catch (JSONException e) {
            jsonCaseObj = new JSONObject();
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
        // The preferences have no server id, so an empty one is sent; the result is discarded
        // through ignoreResult.
        String dataPack = UploadPayloadBuilder.wrapWithServerId(jsonCaseObj, "");

        UploadDBApi.putRequest(context, UploadDBApi.UploadTable.PREF, MemberHelper.getUserToken(context), dataPack,
                (result, msg) -> ignoreResult(result, msg));

    }

    public static BackupData collectPendingData(Context context) {
        BackupData backupData = new BackupData();
        // Matches rows with a non-empty extra_0 and extra_1 equal to "yet". Examples are rows
        // inserted by UploadDBMethod's upload methods and rows reset after a failed PUT.
        backupData.plans = PlanRepository.queryPlans(context,"extra_0 != ? and extra_1 = ? ", new String[]{"", "yet"});
        backupData.savingData  = SavingRepository.querySavings(context,"extra_0 != ? and extra_1 = ? ", new String[]{"", "yet"});
        backupData.records     = LogQuery.queryWhere(context,"extra_0 != ? and extra_1 = ? ", new String[]{"", "yet"});
        backupData.userPref    = new UserPref(context);
        return backupData;
    }
    /**
     * Login is checked again inside each upload method when the delayed task runs, so a logout
     * during the delay skips the request.
     */
    public static void uploadPlanDelayed(Context context, TablePlan plan) { uploadPlan(context, plan); }
    public static void uploadSavingDelayed(Context context, TableSavingData saving) { uploadSaving(context, saving); }
    public static void uploadLogDelayed(Context context, TimelineEntry log) { uploadLog(context, log); }

    // Handles SQLite update result
    public static void updateLogStatus(Context context, TimelineEntry obj, boolean result, String msg) {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        if (result) {
            values.put("extra_1", "already");
        } else {
            values.put("extra_1", "yet");
        }
        db.update("log", values, "_id = ? ", new String[]{"" + obj.getTimelineId()});
    }
    public static void updatePlanStatus(Context context, TablePlan obj, boolean result, String msg) {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        if (result) {
            values.put("extra_1", "already");
        } else {
            values.put("extra_1", "yet");
        }
        // Plans are matched on extra_0 against getServerId rather than on _id, so every plan row
        // with that value is updated.
        db.update("user_plan", values, "extra_0 = ? ", new String[]{"" + obj.getServerId()});
    }
    public static void updateSavingStatus(Context context, TableSavingData obj, boolean result, String msg) {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        if (result) {
            values.put("extra_1", "already");
        } else {
            values.put("extra_1", "yet");
        }
        // Saving rows are matched by local _id, like logs.
        db.update("saving_data", values, "_id = ? ", new String[]{"" + obj.getSavingDataID()});
    }

    public static void uploadLog(final Context context, final TimelineEntry obj) {
        if ( !MemberHelper.isLoggedIn(context) ) return;

        GsonBuilder gsonB = new GsonBuilder();
        gsonB.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonB.create();
        String jsonString = gson.toJson(obj);
        JSONObject jsonCaseObj;
        try {
            jsonCaseObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            jsonCaseObj = new JSONObject();
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
        String dataPack = UploadPayloadBuilder.wrapWithServerId(jsonCaseObj, obj.getExtra0());

        UploadDBApi.putRequest(context, UploadDBApi.UploadTable.LOG, MemberHelper.getUserToken(context), dataPack,
                (result, msg) -> updateLogStatus(context, obj, result, msg));
    }

    /**
     * Same as uploadLog for plans, using extra_0 as the server id and the /plan path.
     */
    public static void uploadPlan(final Context context, final TablePlan obj) {
        if ( !MemberHelper.isLoggedIn(context) ) return;

        GsonBuilder gsonB = new GsonBuilder();
        gsonB.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonB.create();
        String jsonString = gson.toJson(obj);
        JSONObject jsonCaseObj;
        try {
            jsonCaseObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            jsonCaseObj = new JSONObject();
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
        String dataPack = UploadPayloadBuilder.wrapWithServerId(jsonCaseObj, obj.getExtra_0());

        UploadDBApi.putRequest(context, UploadDBApi.UploadTable.PLAN, MemberHelper.getUserToken(context), dataPack,
                (result, msg) -> updatePlanStatus(context, obj, result, msg));
    }

    /**
     * Same for saving data, sent to the /record path.
     */
    public static void uploadSaving(final Context context, final TableSavingData obj) {
        if ( !MemberHelper.isLoggedIn(context) ) return;

        GsonBuilder gsonB = new GsonBuilder();
        gsonB.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonB.create();
        String jsonString = gson.toJson(obj);
        JSONObject jsonCaseObj;
        try {
            jsonCaseObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            jsonCaseObj = new JSONObject();
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
        String dataPack = UploadPayloadBuilder.wrapWithServerId(jsonCaseObj, obj.getExtra_0());

        UploadDBApi.putRequest(context, UploadDBApi.UploadTable.RECORD, MemberHelper.getUserToken(context), dataPack,
                (result, msg) -> updateSavingStatus(context, obj, result, msg));
    }

    public static void ignoreResult(boolean ignoredResultFlag, String ignoredMsg) {
        // The result of the preference upload is not used
    }

}
