/*
 * Turns model objects into upload request bodies. Each build method serializes only @Expose fields
 * with Gson and passes the string to wrapWithUuid. wrapWithServerId instead wraps a JSONObject
 * that is already built. Both envelopes hold the record as the single element of a "data" array.
 */
package money.com.piggybank.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.model.TimelineEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorReporter;
import app.support.PrefsHelper;

public class UploadPayloadBuilder {

    /**
     * Produces {"server_id": serverId, "data": [dataJson]}; on a JSONException it logs and returns
     * whatever was already put.
     */
    public static String wrapWithServerId(JSONObject dataJson, String serverId) {
        JSONArray dataArray = new JSONArray();
        dataArray.put(dataJson);
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("server_id", serverId);
            wrapper.put("data", dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
        return wrapper.toString();
    }

    public static String wrapWithUuid(Context ctx, String jsonString) {
        JSONObject jsonP = null;
        try {
            // Unparseable input is replaced by an empty object, so the envelope is still produced,
            // with data [{}].
            jsonP = new JSONObject(jsonString);
        } catch (JSONException e) {
            String err = "addUUIDPack: #-ERROR: " + e;
            jsonP = new JSONObject();
            e.printStackTrace();
        }
        JSONArray dataArray = new JSONArray();
        dataArray.put(jsonP);
        JSONObject pack = new JSONObject();
        // Falls back to "undefined_uuid" when no uuid preference is stored.
        String uuid = PrefsHelper.getString(ctx, "pref_uuid", "undefined_uuid");
        try {
            pack.put("uuid", uuid);
            pack.put("data", dataArray);
        } catch (JSONException e) {
            String err = "addUUIDPack: #-ERROR: " + e;
            e.printStackTrace();
        }
        return pack.toString();
    }

    public static String buildLogPayload(Context ctx, TimelineEntry record) {
        GsonBuilder gsonB = new GsonBuilder();
        // Only fields annotated with @Expose are written; the two methods below repeat the same
        // setting.
        gsonB.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonB.create();
        String recordStr = gson.toJson(record);
        return wrapWithUuid(ctx, recordStr);
    }

    public static String buildPlanPayload(Context ctx, TablePlan plan) {
        GsonBuilder gsonB = new GsonBuilder();
        gsonB.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonB.create();
        String planStr = gson.toJson(plan);
        return wrapWithUuid(ctx, planStr);
    }

    public static String buildSavingPayload(Context ctx, TableSavingData saving) {
        GsonBuilder gsonB = new GsonBuilder();
        gsonB.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonB.create();
        String savingStr = gson.toJson(saving);
        return wrapWithUuid(ctx, savingStr);
    }

}
