/*
 * Shows a saving tutorial dialog with an enter button and a skip link. Both close the dialog, and
 * every dismissal ends in callback.onComplete through the dismiss listener. Skipping also logs an
 * analytics event and stores a local skip flag. For a logged-in member, it also sends the flag to
 * the server's PREF table.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.UploadPayloadBuilder;
import money.com.piggybank.helper.upload_db.UploadDBApi;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import callback.DialogCallback2;

public class TeachSaveDialog {

    /**
     * Ignores a quick second tap; the dismiss then reaches onDialogDismiss.
     */
    public static void dismissOnClick(AlertDialog dialog, View view) {
        if (SupportUtils.isDoubleClick()) return;
        dialog.dismiss();
    }

    public static void onPutResult(boolean isSuccess, String msg) {
        if (isSuccess) {
            StringBuilder builder = new StringBuilder();
            builder.append("putDBJSONAtServer: put: onPostResult: isSuccess, msg: ").append(msg);
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("putDBJSONAtServer: put: onPostResult: fail, msg: ").append(msg);
        }
    }

    /**
     * Records the skip, sends it to the server only for logged-in members, and closes the dialog
     * whether or not the user is logged in.
     */
    public static void onSkipClick(Activity activity, AlertDialog dialog, View v) {
        if (SupportUtils.isDoubleClick()) return;
        AnalyticsHelper.logEvent(activity, "存錢/補存-略過教學:點擊略過按鈕");
        // Stored locally for every user, so the skip is kept even without a login.
        PrefsHelper.putString(activity, "skip_teach_save2", "skip");

        if (MemberHelper.isLoggedIn(activity)) {
            JSONObject changePalnJSON = new JSONObject();
            try {
                changePalnJSON.put("up_tutorial_skip", "skip");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Wrapped with an empty server ID and sent with the member's token; the result goes to
            // onPutResult.
            String payload = UploadPayloadBuilder.wrapWithServerId(changePalnJSON, "");
            UploadDBApi.putRequest(activity,
                    UploadDBApi.UploadTable.PREF,
                    MemberHelper.getUserToken(activity),
                    payload,
                    (boolean isSuccess, String msg) -> onPutResult(isSuccess, msg));
        }
        // Closing fires the dismiss listener, so skipping also ends in callback.onComplete.
        dialog.dismiss();
    }

    /**
     * Every way the dialog closes ends here: enter, skip, or a back press, which cancels and then
     * dismisses.
     */
    public static void onDialogDismiss(DialogCallback2 callback, DialogInterface dialog) {
        callback.onComplete();
    }

    public static void showTeachSaveDialog(Activity activity, DialogCallback2 callback) {
        /*
         * 初始化
         * */
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_teach_save, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back press may close the dialog, but a touch outside does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        /*
         * 取得 view
         * */
        LinearLayout ll_dialog_teach_save_enter = (LinearLayout) view.findViewById(R.id.ll_dialog_teach_save_enter);
        TextView txt_dialog_teach_save_skip = (TextView) view.findViewById(R.id.txt_dialog_teach_save_skip);

        /*
         * 設定樣式
         * */
        TopicStyleHelper.TOPIC topic = TopicStyleHelper.loadTopicStyle(activity);
        switch (topic) {
            case Default:
                ll_dialog_teach_save_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;
            case Darker:
                ll_dialog_teach_save_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
        }

        /*
         * 設定事件
         * */
        ll_dialog_teach_save_enter.setOnClickListener((View v) -> dismissOnClick(dialog, v));
        txt_dialog_teach_save_skip.setOnClickListener((View v) -> onSkipClick(activity, dialog, v));
        dialog.setOnDismissListener((DialogInterface listener) -> onDialogDismiss(callback, listener));

        dialog.show();
    }
}
