/*
 * Uploads plans, saving records and timeline logs with POST and records the server's answer in the
 * local database. The send methods handle rows already stored: on success they write the returned
 * server_id into extra_0 and mark extra_1 "already" through DbTableHelper update calls. The upload
 * methods handle new records: they POST first, and only on success insert the row with the
 * server_id and extra_1 "yet". UploadSyncManager later picks up those rows and resends them with
 * PUT. A server_id counts as valid only when above 10000000, or at or above it for plans.
 */
package money.com.piggybank.helper.upload_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.ServerApi;
import money.com.piggybank.helper.UploadPayloadBuilder;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.model.TimelineEntry;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorReporter;

public class UploadDBMethod {

    public static final String TAG = UploadDBMethod.class.getSimpleName();

    /**
     * The extra_1 markers below are written as the literal strings "yet" and "already", not
     * through these constants.
     */
    @SuppressWarnings("unused")
    public enum UploadStatus {
        YET, ALREADY, BLANK
    }

    /**
     * externalCb may be null; on success it receives the raw server response.
     */
    public static void sendLogRecord(final Context context, final TimelineEntry entry,
                                     final ServerApi.StringCallback externalCb) {
        String dataPack = UploadPayloadBuilder.buildLogPayload(context, entry);

        ServerApi.StringCallback cb = (isSuccess, msg) -> {
            if (isSuccess) {
                try {
                    JSONObject json = new JSONObject(msg);
                    int serverId = json.getInt("server_id");

                    // Strict threshold: a server_id of exactly 10000000 is not stored for logs,
                    // while plans accept it with >=.
                    if (serverId > 10000000) {
                        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
                        entry.setExtra0(String.valueOf(serverId));
                        entry.setExtra1("already");
                        DbTableHelper.updateLog(db, entry);
                    }

                    // Success is reported even when the id was below the threshold and nothing was
                    // written locally.
                    if (externalCb != null) externalCb.onResult(true, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only JSON errors are caught here; the callback then receives the exception
                    // text rather than the response.
                    if (externalCb != null) externalCb.onResult(false, e.toString());
                }
            } else {
                if (externalCb != null) externalCb.onResult(false, msg);
            }
        };

        UploadDBApi.postRequest(context, UploadDBApi.UploadTable.LOG,
                MemberHelper.getUserToken(context), dataPack, cb);
    }

    /**
     * callbackListener is called without a null check, so it must be non-null. On success it
     * receives the server id as a string, e.g. "10000005", not the response body.
     */
    public static void sendPlanRecord(final Context context, final TablePlan plan, final ServerApi.StringCallback callbackListener) {
        String dataPack = UploadPayloadBuilder.buildPlanPayload(context, plan);

        ServerApi.StringCallback cb = (isSuccess, msg) -> {
            if (isSuccess) {
                try {
                    JSONObject json = new JSONObject(msg);
                    int serverId = json.getInt("server_id");
                    if (serverId >= 10000000) {
                        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
                        plan.setExtra_0(String.valueOf(serverId));
                        plan.setExtra_1("already");
                        DbTableHelper.updateUserPlan(db, plan);
                        callbackListener.onResult(true, String.valueOf(serverId));
                    } else {
                        // An accepted response whose id is below the threshold is reported as a
                        // failure, with the body.
                        callbackListener.onResult(false, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackListener.onResult(false, msg);
                }
            } else {
                callbackListener.onResult(false, msg);
            }
        };

        UploadDBApi.postRequest(context, UploadDBApi.UploadTable.PLAN,
                MemberHelper.getUserToken(context), dataPack, cb);
    }

    /**
     * Posts to the RECORD path. The listener must be non-null and gets the id string on success,
     * while every failure path passes an empty message.
     */
    public static void sendSavingRecord(final Context context, final TableSavingData saving, final ServerApi.StringCallback callbackListener) {
        String dataPack = UploadPayloadBuilder.buildSavingPayload(context, saving);

        ServerApi.StringCallback cb = (isSuccess, msg) -> {
            if (isSuccess) {
                try {
                    JSONObject json = new JSONObject(msg);
                    int serverId = json.getInt("server_id");

                    if (serverId > 10000000) {
                        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
                        saving.setExtra_0(String.valueOf(serverId));
                        saving.setExtra_1("already");
                        DbTableHelper.updateSavingData(db, saving);
                        callbackListener.onResult(true, String.valueOf(serverId));
                    } else {
                        callbackListener.onResult(false, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackListener.onResult(false, "");
                }
            } else {
                callbackListener.onResult(false, "");
            }
        };

        UploadDBApi.postRequest(context, UploadDBApi.UploadTable.RECORD,
                MemberHelper.getUserToken(context), dataPack, cb);
    }

    /**
     * Unlike sendLogRecord, the entry is inserted locally only after the server accepts it, so a
     * failed POST leaves no local row.
     */
    public static void uploadLogWithCallback(final Context context, final TimelineEntry entry, ServerApi.StringCallback external) {
        UploadDBApi.postRequest(context, UploadDBApi.UploadTable.LOG,
                MemberHelper.getUserToken(context), UploadPayloadBuilder.buildLogPayload(context, entry),
                (result, response) -> onUploadLogResult(context, entry, external, result, response));
    }

    /**
     * Plan counterpart of uploadLogWithCallback; the result is handled by onUploadPlanResult.
     */
    public static void uploadPlan(final Context context, final TablePlan plan, ServerApi.StringCallback external) {
        String dataPack = UploadPayloadBuilder.buildPlanPayload(context, plan);

        UploadDBApi.postRequest(context, UploadDBApi.UploadTable.PLAN,
                MemberHelper.getUserToken(context), dataPack,
                (result, response) -> onUploadPlanResult(plan, context, external, result, response));
    }

    /**
     * Saving counterpart, handled by onUploadSavingResult.
     */
    public static void uploadSavingWithCallback(final Context context, final TableSavingData data, ServerApi.StringCallback external) {
        UploadDBApi.postRequest(context, UploadDBApi.UploadTable.RECORD,
                MemberHelper.getUserToken(context), UploadPayloadBuilder.buildSavingPayload(context, data),
                (result, response) -> onUploadSavingResult(context, data, external, result, response));
    }

    public static void onUploadLogResult(Context context, TimelineEntry entry, ServerApi.StringCallback external, boolean result, String response) {
        if (result) {
            try {
                JSONObject json = new JSONObject(response);
                int serverId = json.getInt("server_id");

                // The row is inserted with extra_1 "yet", so UploadSyncManager.collectPendingData
                // later finds it, resends it with PUT and updates the marker.
                if (serverId > 10000000) {
                    SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
                    entry.setExtra0(String.valueOf(serverId));
                    entry.setExtra1("yet");
                    DbTableHelper.insertLog(db, entry);
                }

                // external receives true and the raw response even when no row was inserted.
                if (external != null) external.onResult(true, response);
            } catch (JSONException e) {
                e.printStackTrace();
                if (external != null) external.onResult(false, e.toString());
            }
        } else {
            if (external != null) external.onResult(false, response);
        }

    }

    /**
     * A malformed response is only logged, and external is not called in that case.
     */
    public static void onUploadPlanResult(TablePlan plan, Context context, ServerApi.StringCallback external, boolean result, String response) {
        try {
            if (result) {
                JSONObject json = new JSONObject(response);
                int serverId = json.getInt("server_id");

                // Plans accept exactly 10000000; on success the external callback gets the id
                // string.
                if (serverId >= 10000000) {
                    plan.setExtra_0(String.valueOf(serverId));
                    plan.setExtra_1("yet");
                    SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
                    DbTableHelper.insertUserPlan(db, plan);
                    if (external != null) external.onResult(true, String.valueOf(serverId));
                } else {
                    if (external != null) external.onResult(false, response);
                }
            } else {
                if (external != null) external.onResult(false, response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }

    public static void onUploadSavingResult(Context context, TableSavingData data, ServerApi.StringCallback external, boolean result, String response) {
        if (result) {
            try {
                JSONObject json = new JSONObject(response);
                int serverId = json.getInt("server_id");

                // Same flow as the plan case but with a strict threshold; every failure passes an
                // empty message.
                if (serverId > 10000000) {
                    SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
                    data.setExtra_0(String.valueOf(serverId));
                    data.setExtra_1("yet");
                    DbTableHelper.insertSavingData(db, data);

                    if (external != null) external.onResult(true, String.valueOf(serverId));
                } else {
                    if (external != null) external.onResult(false, "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
                if (external != null) external.onResult(false, "");
            }
        } else {
            if (external != null) external.onResult(false, "");
        }
    }

}
