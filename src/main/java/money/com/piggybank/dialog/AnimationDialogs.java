/*
 * Plays a short full-screen saving animation in a translucent dialog and then reports completion
 * through DialogCallback2.onConfirm. showSaveAnimationByVersion picks one of two variants by SDK
 * level: a tween animation on a coin image that ends after 2500 ms, or a frame AnimationDrawable
 * that ends after 3000 ms. Each variant ends either by the skip text or by a delayed Handler task.
 * The timed task calls onConfirm only when it is the one that dismisses the dialog, so a skip that
 * already closed it is not reported twice.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import callback.DialogCallback2;

import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.PlanFinishHelper;

import app.support.SupportUtils;

public class AnimationDialogs {

    // ===== 硬幣動畫（API < 21）=====
    public static void showCoinAnimation(Activity activity, DialogCallback2 callback) {

        final LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_anim, null);

        ImageView img_dialog_anim_coin = view.findViewById(R.id.img_dialog_anim_coin);
        TextView txt_dialog_anim_skip = view.findViewById(R.id.txt_dialog_anim_skip);

        // The translucent no-title theme plus the transparent window background below let the
        // animation layout float over the current screen without a dialog frame.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, android.R.style.Theme_Translucent_NoTitleBar));

        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps cannot close the dialog, so it only closes through the
        // skip or timer paths, both of which notify the callback.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setOnDismissListener(dialogInterface -> onCoinDialogDismiss(dialogInterface));

        txt_dialog_anim_skip.setOnClickListener(view1 -> onSkipAnimationClick(activity, alertDialog, callback, view1));

        // The dialog was just created, so in practice this returns only for a finishing activity;
        // in that case no animation plays and the callback is never invoked.
        if (activity.isFinishing() || alertDialog.isShowing()) {
            return;
        }

        alertDialog.show();

        final Animation coinAnim = AnimationUtils.loadAnimation(activity, R.anim.save_anim);
        img_dialog_anim_coin.startAnimation(coinAnim);

        PlanFinishHelper.playCoinFeedback(activity);

        // The no-argument Handler uses the calling thread's Looper, so the timed dismissal runs on
        // that thread 2500 ms later.
        new Handler().postDelayed(() -> dismissAndNotify(activity, alertDialog, callback), 2500);
    }

    private static void onCoinDialogDismiss(DialogInterface dialogInterface) {
    }

    private static void onSkipAnimationClick(Activity activity, AlertDialog alertDialog, DialogCallback2 callback, View view2) {
        // Returns with no effect when SupportUtils.isDoubleClick reports a repeated tap.
        if (SupportUtils.isDoubleClick()) return;
        AnalyticsHelper.logEvent(activity, "存錢/補存-略過動畫");
        if (!activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Called even when the dialog was left open because the activity is finishing, so the
        // caller still learns of the skip.
        callback.onConfirm();
    }

    private static void dismissAndNotify(Activity activity, AlertDialog alertDialog, DialogCallback2 callback) {
        // If a skip already dismissed the dialog, isShowing is false here and onConfirm is not
        // called a second time.
        if (!activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            callback.onConfirm();
        }
    }


    // ===== 存錢動畫（API >= 21）=====
    public static void showSaveAnimation(Activity activity, DialogCallback2 callback) {

        final LayoutInflater inflater = activity.getLayoutInflater();
        View viewSave = inflater.inflate(R.layout.dialog_anim_ver2, null);

        ImageView img_dialog_anim_ver2 = viewSave.findViewById(R.id.img_dialog_anim_ver2);
        TextView txt_dialog_anim_skip = viewSave.findViewById(R.id.txt_dialog_anim_skip);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, android.R.style.Theme_Translucent_NoTitleBar));

        builder.setView(viewSave);
        AlertDialog alertDialog = builder.create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setOnDismissListener(dialogInterface -> onSaveDialogDismiss(dialogInterface));

        txt_dialog_anim_skip.setOnClickListener(view2 -> onSkipVer2Click(activity, alertDialog, callback, view2));

        if (activity.isFinishing() || alertDialog.isShowing()) {
            return;
        }

        alertDialog.show();

        // The next line casts the drawable to AnimationDrawable, so this resource must be a frame
        // animation; it starts only after show so the frames run in a visible window.
        img_dialog_anim_ver2.setImageResource(R.drawable.save_anim_4);
        AnimationDrawable animationDrawable = (AnimationDrawable) img_dialog_anim_ver2.getDrawable();
        animationDrawable.start();

        PlanFinishHelper.playCoinFeedback(activity);

        new Handler().postDelayed(() -> dismissAndNotifyVer2(activity, alertDialog, callback), 3000);
    }

    private static void onSaveDialogDismiss(DialogInterface dialogInterface) {
    }

    private static void onSkipVer2Click(Activity activity, AlertDialog alertDialog, DialogCallback2 callback, View view2) {
        if (SupportUtils.isDoubleClick()) return;
        AnalyticsHelper.logEvent(activity, "存錢/補存-略過動畫");
        if (!activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        callback.onConfirm();
    }

    private static void dismissAndNotifyVer2(Activity activity, AlertDialog alertDialog, DialogCallback2 callback) {
        if (!activity.isFinishing() && alertDialog.isShowing()) {
            alertDialog.dismiss();
            callback.onConfirm();
        }
    }

    public static void showSaveAnimationByVersion(Activity activity, DialogCallback2 callback) {
        // SDK 21 and later get the frame animation; lower levels fall back to the tween coin
        // animation.
        if (Build.VERSION.SDK_INT >= 21) {
            showSaveAnimation(activity, callback);
        } else {
            showCoinAnimation(activity, callback);
        }
    }
}
