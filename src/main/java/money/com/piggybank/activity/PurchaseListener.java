/*
 * Handles the congratulation dialog's callbacks for BillingAct. On success it records the
 * multi-plan permission locally, clears the pending resend flag, sends the same flag to the server
 * for a logged-in member, and closes BillingAct with RESULT_OK.
 */
package money.com.piggybank.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.upload_db.UploadDBApi;
import money.com.piggybank.helper.UploadPayloadBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.PrefsHelper;

import callback.DialogCallback2;

public class PurchaseListener implements DialogCallback2 {

    private final BillingAct billingAct;

    public PurchaseListener(BillingAct billingAct) {

        this.billingAct = billingAct;
    }

    @Override
    public void onSuccess() {
        PrefsHelper.putString(billingAct, "permission_multi_plan", "pms_mp");
        // Clearing the resend flag undoes the pending mark that showRetryMessage stores after a
        // failed upload.
        PrefsHelper.putString(billingAct, "pms_mp_resend", "");


        // Update server side second.
        String user_id = MemberHelper.getUserId(billingAct);

        if(MemberHelper.isLoggedIn(billingAct)){
            JSONObject flagJson = new JSONObject();
            try {
                flagJson.put("up_vip", "pms_mp");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String pref = UploadPayloadBuilder.wrapWithServerId(flagJson, "");
            // The upload's outcome only reaches logPutResult; BillingAct is finished with
            // RESULT_OK below either way.
            UploadDBApi.putRequest(billingAct, UploadDBApi.UploadTable.PREF, user_id, pref, (isSuccess, msg) -> logPutResult(isSuccess, msg));

        }

        Intent intent = new Intent();
        billingAct.setResult(Activity.RESULT_OK, intent);
        billingAct.finish();
    }

    private static void logPutResult(boolean isSuccess, String msg) {
        if(isSuccess){
            Log.i(BillingAct.TAG, "putDBJSONAtServer: put: onPostResult: isSuccess, msg: " + msg);
        }else{
            Log.i(BillingAct.TAG, "putDBJSONAtServer: put: onPostResult: fail, msg: " + msg);
        }
    }

    @Override
    public void onFailure() {
    }

}
