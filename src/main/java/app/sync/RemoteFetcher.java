package app.sync;

import android.content.Context;
import android.net.Uri;

import money.com.piggybank.helper.HttpHelper;
import money.com.piggybank.helper.ServerApi;
import money.com.piggybank.helper.upload_db.UploadDBApi;

/**
 * Reads the user's backed-up rows from the same /piggyapi tables that UploadDBApi writes.
 * HttpHelper.getWithToken adds access_token, os and agent. The callback gets true with the raw
 * body only for HTTP 200; anything else, network failures included, gives false. It runs on
 * OkHttp's background thread.
 * <ul>
 * <li>plan list: {"data": [{"server_id", "tp_is_disabale", "tp_ex_2", ...}, ...]}</li>
 * <li>plan detail: {"plandata": [plan], "saving_data": [...], "log": [...]}</li>
 * <li>saving detail: the saving row itself</li>
 * </ul>
 */
public class RemoteFetcher {

    public static final String BASE_URL = "https://www.api-server.example/piggyapi";

    public static void fetchPlanList(Context context, ServerApi.StringCallback callback) {
        get(context, BASE_URL + UploadDBApi.getAffix(UploadDBApi.UploadTable.PLAN), callback);
    }

    public static void fetchPlanDetail(Context context, String serverId, ServerApi.StringCallback callback) {
        get(context, BASE_URL + UploadDBApi.getAffix(UploadDBApi.UploadTable.PLAN)
                + "?server_id=" + Uri.encode(serverId), callback);
    }

    public static void fetchSavingDetail(Context context, String serverId, ServerApi.StringCallback callback) {
        get(context, BASE_URL + UploadDBApi.getAffix(UploadDBApi.UploadTable.RECORD)
                + "?server_id=" + Uri.encode(serverId), callback);
    }

    private static void get(Context context, String url, final ServerApi.StringCallback callback) {
        HttpHelper.getWithToken(context, url, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                callback.onResult(statusCode == 200, body);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onResult(false, message);
            }
        });
    }
}
