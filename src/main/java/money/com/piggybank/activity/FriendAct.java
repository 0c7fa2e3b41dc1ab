/*
 * Shows the user's referral share code and follower count, lets them copy or send a share message,
 * and accepts a code typed in from someone else. onCreate binds the views, applies wording from
 * preferences, then either fills in cached referrer data or sets loadingPending when no code is
 * cached. onResume either warns that the network is down or fetches fresh referrer data, and the
 * fetch callback refreshes the views on the UI thread and clears the pending flag. Submitting a
 * code goes through ServerApi behind a progress dialog, and a success hides the input section. The
 * load and submit paths share the progressDialog field, and request code 5801 links the hint-login
 * screen to onActivityResult.
 */
package money.com.piggybank.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import navigation.ActivityNavigator;

import java.util.Locale;

import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.ReferrerHelper;
import money.com.piggybank.helper.ServerApi;

import org.json.JSONObject;

import app.support.PrefsHelper;
import app.support.SupportUtils;

public class FriendAct extends AppCompatActivity {
    public RelativeLayout topBar;
    public ImageView backButton;
    public TextView titleText;
    public ScrollView descScroll;
    public RelativeLayout descLayout, shareCodeLayout;
    public TextView shareCodeText, shareCodeHint;
    public ImageView copyIcon;
    public LinearLayout shareButton;
    public RelativeLayout lureMsg1Layout, shareCountLayout;
    public TextView lureMsg1Text;
    public ImageView shareCountIcon;
    public TextView shareCountText;
    public LinearLayout dividersLayout, inputLayout;
    public EditText inputField;
    public ImageView inputButton;
    public RelativeLayout lureMsg2Layout;
    public TextView lureMsg2Text;
    public RelativeLayout explanationLayout;
    public TextView explanationTitle, explanationText;

    public ProgressDialog progressDialog;
    /**
     * True while no referrer code is cached, so the next loadShareInfo shows a progress dialog. It
     * is cleared only after a fetch succeeds.
     */
    public boolean loadingPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);

        // Reports this screen to analytics under a fixed screen name.
        AnalyticsHelper.logScreenView(this, "好友分享");

        // Order matters: initData and setListeners use the view fields that findViews assigns, and
        // setWording, called from findViews, writes into them.
        findViews();
        initData();
        setListeners();

        // When the user is not logged in, this opens the hint-login screen with request code 5801.
        // If that screen returns RESULT_CANCELED, onActivityResult finishes this activity too.
        if(!MemberHelper.isLoggedIn(FriendAct.this))
            openHintLogin();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs every time the screen comes back. When offline, the message depends on whether a
        // code is cached, and with no cached code, closing the dialog finishes the activity. When
        // online, the data is refetched.
        if(!SupportUtils.isNetworkAvailable(this)) {
            if(ReferrerHelper.getReferrerCode(this).isEmpty())
                showNetworkErrorDialog(getString(R.string.msg_warn_network_sharecode_empty));
            else
                showNetworkErrorDialog(getString(R.string.msg_warn_network_is_break));
        }
        else
            loadShareInfo();
    }

    @Override
    public void onDestroy() {
        // Dismissed before super so that a dialog still showing does not outlive the activity's
        // window.
        dismissProgressDialog();
        super.onDestroy();
    }

    public final void findViews() {
        topBar = (RelativeLayout) findViewById(R.id.rl_act_nf_topBar);
        backButton = (ImageView) findViewById(R.id.img_act_nf_topBar_back);
        titleText = (TextView) findViewById(R.id.txt_act_nf_topBar_title);

        descScroll = (ScrollView) findViewById(R.id.scv_act_nf_dscp);
        descLayout = (RelativeLayout) findViewById(R.id.rl_act_nf_dscp);

        shareCodeLayout = (RelativeLayout) findViewById(R.id.rl_act_nf_dscp_shareCode);
        shareCodeText = (TextView) findViewById(R.id.txt_act_nf_dscp_shareCode);
        copyIcon = (ImageView) findViewById(R.id.img_act_nf_dscp_copy);
        shareCodeHint = (TextView) findViewById(R.id.txt_act_nf_dscp_shareCode_hint);

        shareButton = (LinearLayout) findViewById(R.id.ll_act_nf_dscp_sharebtn);

        lureMsg1Layout = (RelativeLayout) findViewById(R.id.rl_act_nf_dscp_lureMsg_1);
        lureMsg1Text = (TextView) findViewById(R.id.txt_act_nf_dscp_lureMsg_1);

        shareCountLayout = (RelativeLayout) findViewById(R.id.rl_act_nf_dscp_shareCount);
        shareCountIcon = (ImageView) findViewById(R.id.img_act_nf_dscp_shareCount);
        shareCountText = (TextView) findViewById(R.id.txt_act_nf_dscp_shareCount);

        dividersLayout = (LinearLayout) findViewById(R.id.ll_act_nf_dscp_dividers);

        inputLayout = (LinearLayout) findViewById(R.id.ll_act_nf_dscp_input);
        inputField = (EditText) findViewById(R.id.edtxt_act_nf_dscp_input);
        inputButton = (ImageView) findViewById(R.id.img_act_nf_dscp_input);

        lureMsg2Layout = (RelativeLayout) findViewById(R.id.rl_act_nf_dscp_lureMsg_2);
        lureMsg2Text = (TextView) findViewById(R.id.txt_act_nf_dscp_lureMsg_2);

        explanationLayout = (RelativeLayout) findViewById(R.id.rl_act_nf_dscp_explanation);
        explanationTitle = (TextView) findViewById(R.id.txt_act_nf_dscp_explanation_title);
        explanationText = (TextView) findViewById(R.id.txt_act_nf_dscp_explanation);

        setWording();
    }

    public final void initData() {

        // With a cached code, the views are filled at once. Without one, only the flag is set, so
        // the first fetch in onResume shows a progress dialog.
        if(ReferrerHelper.getReferrerCode(FriendAct.this).isEmpty())
            loadingPending = true;
        else
            updateShareInfo();

        // Hides the code-entry section whenever ReferrerHelper reports the referrer as followed.
        if(ReferrerHelper.isReferrerFollowed(FriendAct.this))
            hideInputSection();
    }

    public final void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeated tap returns early, so the action runs once per tap burst; every
                // listener below uses the same guard.
                if(SupportUtils.isDoubleClick())
                    return;

                // Tells the caller the screen closed normally; compare the RESULT_CANCELED path in
                // onActivityResult.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        shareCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SupportUtils.isDoubleClick())
                    return;

                // There is nothing to copy until a code has been loaded.
                if(ReferrerHelper.getReferrerCode(FriendAct.this).isEmpty())
                    return;

                Toast.makeText(FriendAct.this, R.string.msg_copy_share_code, Toast.LENGTH_SHORT).show();

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip holds the full text from buildShareMessage, not just the code shown in
                // shareCodeText.
                ClipData clip = ClipData.newPlainText("Copied Text", ReferrerHelper.buildShareMessage(FriendAct.this));
                clipboard.setPrimaryClip(clip);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SupportUtils.isDoubleClick())
                    return;

                if(ReferrerHelper.getReferrerCode(FriendAct.this).isEmpty())
                    return;

                try {
                    // Opens the share link with ACTION_VIEW. If no activity handles it, this falls
                    // back to a market: URI store page, and if that also fails, the tap does
                    // nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ReferrerHelper.getLineShareLink(FriendAct.this)));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        // No app can open the store listing either; nothing more can be done.
                    }
                }
            }
        });

        shareCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SupportUtils.isDoubleClick())
                    return;

                Intent intent = new Intent(FriendAct.this, RefereeAct.class);
                startActivity(intent);
            }
        });

        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SupportUtils.isDoubleClick())
                    return;

                // Empty input sends no request and shows no dialog.
                if(inputField.getText().toString().isEmpty())
                    return;

                // Not cancelable, so the dialog stays until onShareCodeSubmitted dismisses it.
                progressDialog = new ProgressDialog(FriendAct.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.msg_pleaseWait));
                if (progressDialog != null && !progressDialog.isShowing() && progressDialog.getContext() != null) {
                    progressDialog.show();
                }

                submitShareCode();
            }
        });
    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden, so onDestroy can call
     * it at any point.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public final void loadShareInfo() {
        if(loadingPending) {
            progressDialog = new ProgressDialog(this);
            // Cancelable, unlike the submit dialog. The dialog appears only on a first load, but
            // the fetch below runs every time.
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.msg_pleaseWait));
            if (progressDialog != null && !progressDialog.isShowing() && progressDialog.getContext() != null) {
                progressDialog.show();
            }
        }

        // The result goes to onShareInfoLoaded, which posts its view work through runOnUiThread
        // and so does not depend on the callback's thread.
        ReferrerHelper.fetchReferrer(FriendAct.this, MemberHelper.getUserToken(FriendAct.this),
                (result, data) -> onShareInfoLoaded(result, data));
    }

    public final void hideInputSection() {
        // Returns quietly if findViews has not yet assigned the views. Otherwise the hiding is
        // posted to the UI thread so callers on any thread can use this.
        if(dividersLayout == null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideInputViews();
            }
        });
    }

    public final void updateShareInfo() {
        // Posts the view refresh to the UI thread, since it is called from both onCreate and the
        // fetch callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShareInfo();
            }
        });
    }

    private void showShareInfo() {
        shareCodeText.setText(ReferrerHelper.getReferrerCode(FriendAct.this));
        // The follower count is formatted into msg_already_friend using Locale.TAIWAN, so number
        // formatting does not follow the device locale.
        shareCountText.setText(String.format(Locale.TAIWAN, getString(R.string.msg_already_friend), ReferrerHelper.getFollowersAmount(FriendAct.this)));

        // Already on the UI thread here; hideInputSection posts again, so the hiding happens one
        // message later.
        if(ReferrerHelper.isReferrerFollowed(FriendAct.this))
            hideInputSection();
    }

    private void onShareInfoLoaded(boolean result, JSONObject data) {
        // The dialog is checked at callback time and closed on the UI thread only if it is still
        // showing.
        if(progressDialog != null && progressDialog.isShowing())
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();
                }
            });

        // On failure the views keep their cached values and loadingPending stays true, so the next
        // onResume shows the dialog again.
        if(result) {
            updateShareInfo();
            loadingPending = false;
        }
    }

    private void closeProgressDialog() {
        // Assumes progressDialog is non-null; it is reached only after onShareInfoLoaded has
        // checked that.
        progressDialog.dismiss();
    }

    public final void submitShareCode() {
        // Sends the raw text of inputField as the code, untrimmed, together with the user's token.
        ServerApi.acceptSuggestion(this, MemberHelper.getUserToken(this), inputField.getText().toString(),
                (result, data) -> onShareCodeSubmitted(result, data));
    }

    private void onShareCodeSubmitted(boolean result, JSONObject data) {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            hideKeyboard();

            // Success opens hint-login with the achievement title and points and hides the input.
            // A failure with null data shows the timeout message. A failure with data shows the
            // server's message and reloads the share info.
            if (result) {
                openHintLoginWithAchievement(getString(R.string.msg_friendShare_success),
                        getString(R.string.msg_friendShare_success_point));

                hideInputSection();
            }
            else
                if (data == null)
                    SupportUtils.showSnackbar(this, getString(R.string.msg_friendShare_fail_overtime));
                else {
                    // getString throws if the response has no "message" key; the catch below then
                    // takes over and loadShareInfo is skipped.
                    SupportUtils.showSnackbar(this, data.getString("message"));
                    loadShareInfo();
                }
        }
        catch (Exception e) {
            // Any exception here is only printed. The dialog has already been dismissed by then.
            e.printStackTrace();
        }
    }

    private void hideInputViews() {
        dividersLayout.setVisibility(View.GONE);
        lureMsg2Layout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
    }

    public final void hideKeyboard() {
        // Uses the focused view's window token. When nothing has focus, the keyboard is left
        // alone.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void openHintLogin() {
        Bundle bundle = new Bundle();
        // Uses the same source tag and request code 5801 as openHintLoginWithAchievement, so a
        // return from either one reaches the same branch of onActivityResult.
        bundle.putString("source", "source_act_friend");
        ActivityNavigator.navigate(this, HintLoginAct.class,
                "to_act_hint_login", bundle, 5801);
        // The new screen fades in over a still exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.still_300);
    }

    public void openHintLoginWithAchievement(String title, String point) {
        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_friend");
        // These extras carry the achievement title and point text to HintLoginAct.
        bundle.putString("key_ach_name", title);
        bundle.putString("key_ach_point", point);
        ActivityNavigator.navigate(this, HintLoginAct.class,
                "to_act_hint_login", bundle, 5801);
        overridePendingTransition(R.anim.fade_in, R.anim.still_300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a cancel from hint-login ends this screen; any other result leaves it open. The
        // result intent names MenuAct and carries a bundle under "to_act_menu", leaving the
        // navigation to the caller.
        if(requestCode == 5801 && resultCode == Activity.RESULT_CANCELED) {
            Bundle bundle = new Bundle();
            bundle.putString("source", "source_act_friend");

            Intent nextIntent = new Intent();
            nextIntent.putExtra("to_act_menu", bundle);
            nextIntent.setClass(this, MenuAct.class);

            setResult(Activity.RESULT_CANCELED, nextIntent);
            finish();
        }
    }




    /**
     * 啟用無網路 Dialog
     * @param msg Dialog 訊息
     */
    public final void showNetworkErrorDialog(final String msg) {
        final AlertDialog.Builder alert =
                new AlertDialog.Builder(this);

        alert.setTitle(R.string.msg_warn_network_error);
        alert.setMessage(msg);
        // Not cancelable, so the user must pick one of the two buttons.
        alert.setCancelable(false);

        alert.setPositiveButton(R.string.btn_msg_dialog_goToSetting,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens the system settings but keeps this activity, so onResume checks
                        // the network again on return.
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });

        alert.setNegativeButton(R.string.btn_msg_dialog_off,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Closing the dialog finishes the activity only when no code is cached,
                        // since the share section would otherwise stay empty.
                        if(ReferrerHelper.getReferrerCode(FriendAct.this).isEmpty())
                            finish();
                    }
                });

        // Shown through runOnUiThread so the method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.create().show();
            }
        });
    }

    public final void setWording() {
        // Three optional text overrides from preferences. The empty default means the layout's own
        // text stays.
        String[] str = { PrefsHelper.getString(FriendAct.this, "pref_wording_1", ""),
                PrefsHelper.getString(FriendAct.this, "pref_wording_2", ""),
                PrefsHelper.getString(FriendAct.this, "pref_wording_3", "") };

        for(int i = 0; i < 3; ++i) {
            new StringBuilder().append("setWording: str.len: ").append(str[i].length());
            // Only non-empty entries apply: index 0 sets lureMsg1Text, 1 sets lureMsg2Text, and 2
            // sets explanationText. For example, if only pref_wording_2 is set, then only
            // lureMsg2Text changes.
            if(str[i].length() > 0) {
                switch (i) {
                    case 0:
                        lureMsg1Text.setText(str[0]);
                        break;

                    case 1:
                        lureMsg2Text.setText(str[1]);
                        break;

                    case 2:
                        explanationText.setText(str[2]);
                        break;

                    default:
                        break;
                }
            }
        }
    }



}
