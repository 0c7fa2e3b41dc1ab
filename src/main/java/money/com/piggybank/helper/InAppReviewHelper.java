/*
 * Asks Google Play for its in-app review dialog and logs each outcome to analytics.
 * requestInAppReview requests a ReviewInfo, onReviewInfoReady launches the review flow when one
 * came back, and onReviewComplete logs when the flow ends. On devices below Android 5.0 the Play
 * Store page opens instead of the flow. openPlayStore opens the app's store listing, showing a
 * toast and reporting the error when no app can handle it.
 */
package money.com.piggybank.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import log.ErrorReporter;

import com.google.android.gms.tasks.Task;

/**
 * inAppRating 幫助類
 */
public class InAppReviewHelper {

  /**
   * 視窗流程結束
   */
  public static void onReviewComplete(final Activity activity, final Task<Void> v) {
    // The task is not inspected, so this event is logged whether the flow succeeded or failed.
    AnalyticsHelper.logEvent(activity, "評分-InAppReview-完成");
  }

  /**
   * 評分視窗已生成
   */
  public static void onReviewInfoReady(final Activity activity
      , final ReviewManager abstractReviewManager
      , final Task<ReviewInfo> task2) {
    if (task2.isSuccessful()) {
      // We can get the ReviewInfo object
      final ReviewInfo reviewInfo = task2.getResult();

      if (reviewInfo == null) {
        AnalyticsHelper.logEvent(activity, "評分-InAppReview-錯誤");
        return;
      }

      // This check comes only after a ReviewInfo was obtained, so older devices reach the store
      // only after a successful request.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        InAppReviewHelper.openPlayStore(activity);
        AnalyticsHelper.logEvent(activity, "評分-goPlayStore");
        return;
      }

      final Task<Void> flow = abstractReviewManager.launchReviewFlow(activity, reviewInfo);
      flow.addOnCompleteListener(v -> {
        InAppReviewHelper.onReviewComplete(activity, v);
      });
    } else {
      AnalyticsHelper.logEvent(activity, "評分-InAppReview-錯誤");
    }
  }

  /**
   * A null activity does nothing; the listener keeps the activity and manager until the request
   * task completes.
   */
  public static void requestInAppReview(final Activity activity) {
    if (activity != null) {
      final ReviewManager abstractReviewManager = ReviewManagerFactory.create(activity);
      final Task<ReviewInfo> request = abstractReviewManager.requestReviewFlow();
      request.addOnCompleteListener(task2 -> {
        InAppReviewHelper.onReviewInfoReady(activity, abstractReviewManager, task2);
      });
    }
  }

  public static void openPlayStore(Context context) {
    // A market URI for this package name; without an app to handle it startActivity throws
    // ActivityNotFoundException, caught below.
    if (context == null) return;
    Intent in = new Intent(Intent.ACTION_VIEW,
        Uri.parse(String.format("market://details?id=%s", context.getPackageName())));
    try {
      context.startActivity(in);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context, "此功能需要安裝PlayStore", Toast.LENGTH_SHORT).show();
      ErrorReporter.getInstance().log(e.toString());
    }
  }
}
