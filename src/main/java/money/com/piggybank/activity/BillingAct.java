/*
 * Runs an in-app purchase screen. It creates a billing wrapper on create, and a purchase tap
 * checks the connection, reads owned purchases and then either logs product details, uploads
 * member data, or finishes with a result code. Member data goes to the server through
 * redeemCoupon, and its callback returns to the UI thread. There it either shows a congratulation
 * dialog, whose PurchaseListener sets RESULT_OK, or stores a resend flag and shows an alert. The
 * canFinish flag, flipped by setWaiting, showRetryMessage and retryConnection, gates the exits
 * through the root tap, the alert's OK button and the alert's dismissal.
 */
package money.com.piggybank.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import money.com.piggybank.R;
import money.com.piggybank.dialog.CongratulationDialog;
import money.com.piggybank.dialog.WaitDialog;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.ServerApi;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import yb.BillingConfig;

import xb.BillingClientWrapper;
import xb.SkuListProvider;

public class BillingAct extends AppCompatActivity {

    public static final String TAG = BillingAct.class.getSimpleName();


    public BillingConfig billingConfig;
    public BillingClientWrapper billingClientWrapper;
    /**
     * Filled once in initData; the detail queries build fresh lists from SkuListProvider rather
     * than reading this field.
     */
    public List<String> skuList;

    public boolean isSpecialRequest = false;
    /**
     * Set for request code 6301; showRetryMessage uses it to pick the server-busy text over the
     * weak-network text.
     */
    public boolean isPlanRequest = false;
    /**
     * Starts false, so root taps and the alert's OK do nothing until setWaiting(false),
     * retryConnection or showRetryMessage sets it; setWaiting(true) clears it again.
     */
    public boolean canFinish;

    /**
     * Starts at ERROR and is overwritten by each handleOwnedState call with the result of
     * queryOwnedState.
     */
    public OwnedState ownedState = OwnedState.ERROR;

    public RelativeLayout billRoot;
    public RelativeLayout bottomLayout;
    public View waitScreen;


    public RelativeLayout purchaseLayout;
    public TextView purchaseText;
    public ImageView billIcon;
    public ImageView gplayIcon;

    /**
     * Created in findViews; the show and dismiss helpers tolerate null for calls made before that.
     */
    public WaitDialog waitDialog;

    public enum OwnedState {
        AVAILABLE, // Someone has not pay for it
        OWEND, // Owner has pay for it
        ERROR // Network connection error.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        initData();
    }


    @Override
    public void onDestroy() {
        // Runs before super.onDestroy; dismissWaitDialog itself does nothing once the activity is
        // finishing.
        dismissWaitDialog();

        // Ends the wrapper's connection when one was created, so it does not outlive the activity.
        if (billingClientWrapper!=null){
            billingClientWrapper.endConnection();
        }

        super.onDestroy();
    }

    private void initData() {
        skuList = SkuListProvider.getSkus("inapp");

        // Order matters: billing is built before the views, and views and listeners exist before
        // handleIntentRequest, which may call uploadMemberData or finish right away.
        initBilling();
        findViews();

        bindClickListeners();
        handleIntentRequest();
    }

    public final void findViews() {

        bottomLayout = findViewById(R.id.rl_act_bill_bottom);
        billRoot = findViewById(R.id.rl_act_bill);
        waitScreen = findViewById(R.id.txt_act_bill_mScreenWait);

        purchaseLayout = findViewById(R.id.rl_act_bill_btn_purchase);
        purchaseText = findViewById(R.id.txt_act_bill_btn_purchase);
        billIcon = findViewById(R.id.img_act_bill_icon);
        gplayIcon = findViewById(R.id.img_act_bill_gplay_icon);

        waitDialog = new WaitDialog(this, R.style.waitDialog);
    }

    public final void bindClickListeners() {
        billRoot.setOnClickListener(this::onBackClick);
        bottomLayout.setOnClickListener(BillingAct::onPlayIconClick);

        purchaseLayout.setOnClickListener(this::onPurchaseClick);
        purchaseText.setOnClickListener(this::onPurchaseTextClick);
        billIcon.setOnClickListener(this::onIconClick);
        gplayIcon.setOnClickListener(this::onGplayIconClick);
    }

    public final void initBilling() {
        // The wrapper is built with the key read from BillingConfig; purchase and retryConnection
        // later treat getConnectionState() > -1 as a usable connection.
        billingConfig = new BillingConfig(this);
        billingClientWrapper = new BillingClientWrapper(this, billingConfig.getKey());
    }

    public final void handleIntentRequest() {
        Intent intent = getIntent();
        // A missing extra gives -1, which matches no case, so both request flags stay false and
        // the screen waits for a tap.
        int req_code = intent.getIntExtra("ex_key_req_code", -1);

        switch(req_code){

            case 6301:
                isPlanRequest = true;

                // Upload only for a logged-in member who has no plan yet but is marked as having
                // purchased one; e.g. logged in, hasPlan false and isPlanPurchased true leads to
                // uploadMemberData, while any other mix cancels and finishes.
                boolean needToPutUploadData = MemberHelper.isLoggedIn(this) &&
                        !MemberHelper.hasPlan(this) &&
                        MemberHelper.isPlanPurchased(this);
                if(needToPutUploadData){
                    uploadMemberData();
                }else{
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }
                break;

            case 6399:
                isSpecialRequest = true;
                break;

        }
    }



    /**
     * Shows the wait dialog, which also clears canFinish, then starts the in-app SKU query.
     */
    public final void startQuery() {
        setWaiting(true);
        queryInAppSkus();
    }


    public void handleOwnedState(){

        ownedState = queryOwnedState();
        switch (ownedState){
            case AVAILABLE:
                queryInAppDetailsLog();
                break;
            case OWEND:

                // Same condition as in handleIntentRequest: an owned item with pending member
                // setup is uploaded instead of finishing.
                boolean needToPutUploadData = MemberHelper.isLoggedIn(this) &&
                        !MemberHelper.hasPlan(this) &&
                        MemberHelper.isPlanPurchased(this);
                if(needToPutUploadData){
                    uploadMemberData();
                }else{
                    // Already owned: no payment needed
                    setResult(-31, new Intent());
                    finish();
                }
                break;
            case ERROR:
                SupportUtils.showSnackbar(this, getString(R.string.msg_warn_network_is_weak));
                // -30 is returned both for ERROR and for any other state, while -31 marks the
                // owned case.
                setResult(-30, new Intent());
                finish();
                break;
            default:
                setResult(-30, new Intent());
                finish();
                break;
        }
    }

    public final void queryInAppSkus() {
        long detailsStartTime = System.currentTimeMillis();
        Log.i(TAG, "querySkuDetails() got inApp SKU details lists for: "
                + (System.currentTimeMillis() - detailsStartTime) + "ms");
        // Skipped while finishing, so a closing activity starts no new query.
        if (!isFinishing()) {
            querySkuDetails2(new ArrayList<>(), new ArrayList<>(SkuListProvider.getSkus("inapp")), "inapp", null);
        }
    }

    public final void querySkuDetails2(List<Object> parent, List<String> skusList, String itemType, Runnable onSkuDetailsResponse) {
        // The response is only logged: its code, debug message and the fields of each SkuDetails.
        getBillingClientWrapper().querySkuDetails(itemType, skusList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

                Log.i(TAG, "onSkuDetailsResponse: BillingResult.getResponseCode:  " + billingResult.getResponseCode());
                Log.i(TAG, "onSkuDetailsResponse: BillingResult.getDebugMessage:  " + billingResult.getDebugMessage());
                Log.i(TAG, "onSkuDetailsResponse: List<SkuDetails>.size: " + list.size());

                    for (SkuDetails skuDetails :list){
                        Log.i(TAG, "onSkuDetailsResponse: skuDetails.json: " + skuDetails.getOriginalJson());
                        Log.i(TAG, "onSkuDetailsResponse: skuDetails.sku: " + skuDetails.getSku());
                        Log.i(TAG, "onSkuDetailsResponse: skuDetails.price: " + skuDetails.getPrice());
                        Log.i(TAG, "onSkuDetailsResponse: skuDetails.originalPrice: " + skuDetails.getOriginalPrice());
                        Log.i(TAG, "onSkuDetailsResponse: skuDetails.title: " + skuDetails.getTitle());
                        Log.i(TAG, "onSkuDetailsResponse: skuDetails.description: " + skuDetails.getDescription());
                        Log.i(TAG, "onSkuDetailsResponse: skuDetails.freeTrialPeriod: " + skuDetails.getFreeTrialPeriod());
                    }

            }
        });
    }

    /**
     * Called for the AVAILABLE state; it queries the in-app SKUs and logs each returned SkuDetails
     * without starting a purchase flow.
     */
    public final void queryInAppDetailsLog() {

        List<String> skuList = new ArrayList<>(SkuListProvider.getSkus("inapp"));

        getBillingClientWrapper().querySkuDetails("inapp", skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

                Log.i(TAG, "onSkuDetailsResponse: BillingResult.getResponseCode:  " + billingResult.getResponseCode());
                Log.i(TAG, "onSkuDetailsResponse: BillingResult.getDebugMessage:  " + billingResult.getDebugMessage());
                Log.i(TAG, "onSkuDetailsResponse: List<SkuDetails>.size: " + list.size());

                for (SkuDetails skuDetails :list){
                    Log.i(TAG, "onSkuDetailsResponse: skuDetails.json: " + skuDetails.getOriginalJson());
                    Log.i(TAG, "onSkuDetailsResponse: skuDetails.sku: " + skuDetails.getSku());
                    Log.i(TAG, "onSkuDetailsResponse: skuDetails.price: " + skuDetails.getPrice());
                    Log.i(TAG, "onSkuDetailsResponse: skuDetails.originalPrice: " + skuDetails.getOriginalPrice());
                    Log.i(TAG, "onSkuDetailsResponse: skuDetails.title: " + skuDetails.getTitle());
                    Log.i(TAG, "onSkuDetailsResponse: skuDetails.description: " + skuDetails.getDescription());
                    Log.i(TAG, "onSkuDetailsResponse: skuDetails.freeTrialPeriod: " + skuDetails.getFreeTrialPeriod());
                }

            }
        });
    }

    public void purchase() {

        // A wrapper reporting a state above -1 counts as connected; otherwise the weak-network
        // alert is shown, and closing it ends the screen once canFinish is set.
        if (billingClientWrapper!=null && billingClientWrapper.getConnectionState()>-1){
            // connection is ok
            handleOwnedState();
        }else{
            // connection is error
            showMessage(getString(R.string.msg_warn_network_is_weak));
        }


    }

    public void retryConnection() {

        // canFinish is set before the connection check, so the user can leave even when no query
        // starts; startQuery then clears it again through setWaiting(true).
        canFinish = true;

        if (billingClientWrapper!=null && billingClientWrapper.getConnectionState()>-1){
            startQuery();
        }
    }



    public OwnedState queryOwnedState() {

        // A null list from the wrapper is read as a failed query and maps to ERROR; any non-null
        // list, empty or not, maps to AVAILABLE.
        List<Purchase> purchasesList = getBillingClientWrapper().queryPurchases();
        if(purchasesList==null){
            return OwnedState.ERROR;
        }else{
            for (Purchase purchases :purchasesList){
            }

            return OwnedState.AVAILABLE;
        }
    }



    public BillingClientWrapper getBillingClientWrapper() {
        return billingClientWrapper;
    }

    /**
     * canFinish is the inverse of the waiting state, so while the wait dialog is up the user
     * cannot close the screen.
     */
    public void setWaiting(boolean state) {
        if(state){
            showWaitDialog();
        }else{
            dismissWaitDialog();
        }
        canFinish = !state;
    }

    public void showMessage(final String message){
        // Returns silently when called off the main thread, so no alert appears in that case.
        if(Looper.getMainLooper().getThread()!=Thread.currentThread()){
            return;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setNeutralButton("OK", neutralClickListener);
        alertBuilder.setMessage(message);
        AlertDialog alertDialog = alertBuilder.create();
        // Not cancelable at first, so Back cannot dismiss it before onDialogShown runs.
        alertDialog.setCancelable(false);
        alertDialog.setOnDismissListener(dismissListener);
        // Checked after building, so a finishing activity shows nothing and schedules no
        // follow-up.
        if (isFinishing()) {
            return;
        }

        if (!alertDialog.isShowing()){
            alertDialog.show();
        }

        // The no-argument Handler binds to this thread's looper, which the guard above makes the
        // main one. After 300 ms the dialog becomes cancelable and setWaiting(false) sets
        // canFinish. For example, with canFinish false an OK tap at 100 ms is ignored, while one
        // at 400 ms closes the alert.
        new Handler().postDelayed(() -> onDialogShown(alertDialog), 300);
    }

    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if(BillingAct.this==null){
                return;
            }
            if(BillingAct.this.isFinishing()){
                return;
            }

            // With canFinish true, closing the alert ends the screen with RESULT_CANCELED;
            // otherwise only the alert goes away.
            if(canFinish){
                dismissWaitDialog();

                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }

        }
    };

    public DialogInterface.OnClickListener neutralClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // While canFinish is false the OK tap is ignored and the alert stays open.
            if(canFinish){
                dialog.dismiss();
            }
        }
    };

    private void onDialogShown(AlertDialog alertDialog) {

        alertDialog.setCancelable(true);
        setWaiting(false);
    }

    public static void onPlayIconClick(View view) {

    }

    private void onPurchaseClick(View view) {
        purchase();
    }

    private void onPurchaseTextClick(View view) {
        purchase();
    }

    private void onIconClick(View view) {
    }

    private void onGplayIconClick(View view) {
    }

    public void uploadMemberData() {
        String user_id = MemberHelper.getUserId(this);
        String id = "UQ6SDK";

        // The server callback is handed to onServerResult, which moves both outcomes onto the UI
        // thread.
        ServerApi.redeemCoupon(this, user_id, id, (isSuccess, msg) -> onServerResult(isSuccess, msg));
    }

    private void showPurchaseDialog() {

        // PurchaseListener receives this activity so that its success path can set RESULT_OK and
        // finish it.
        CongratulationDialog.showCongratulation(this, new PurchaseListener(this));
    }

    private void showRetryMessage() {

        // Mark the upload as pending so it is sent again later
        PrefsHelper.putString(this, "pms_mp_resend", "must");


        // Lets the alert's OK button and its dismissal finish the screen.
        canFinish = true;

        final String message;

        // Plan requests (code 6301) get the server-busy text, and every other path gets the
        // weak-network text.
        if(isPlanRequest){

            message = getString(R.string.msg_warn_network_server_busy);

        }else{
            message = getString(R.string.msg_warn_network_is_weak);
        }

        showMessage(message);
    }

    private void onServerResult(boolean isSuccess, String msg) {
        if(isSuccess){
            // runOnUiThread is needed here because showMessage would skip the alert on a callback
            // thread.
            runOnUiThread(()->{
                showPurchaseDialog();
            });
        }else{
            runOnUiThread(()->{
                showRetryMessage();
            });
        }
    }

    private void onBackClick(View view) {

        // The root tap closes the screen only when canFinish allows it.
        if(canFinish){
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    public void showWaitDialog() {
        // Both wait-dialog helpers skip when the activity is finishing or before findViews has
        // created the dialog.
        if (isFinishing()) {
            return;
        }
        if(waitDialog==null){
            return;
        }

        waitDialog.show();
    }

    public void dismissWaitDialog() {
        if (isFinishing()) {
            return;
        }
        if(waitDialog==null){
            return;
        }
        waitDialog.dismiss();
    }
}
