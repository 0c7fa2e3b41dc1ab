/*
 * Reads and writes the member's login and subscription state kept in preferences. The login token
 * and user id are plain strings. Subscription data arrives as a server response that
 * saveSubscribeData reduces to a JSON array of serials, which getSubscribeData parses back into
 * SerialEndInfo objects with Gson for the permission, serial and expiry checks. A separate pair of
 * flags records a locally granted plan and whether a resend is pending. logout clears preferences,
 * referrer, subscription data, web cookies and the local database tables.
 */
package money.com.piggybank.helper;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;

import java.sql.Timestamp;
import java.util.Calendar;

import log.ErrorReporter;

import money.com.piggybank.model.SerialEndInfo;
import money.com.piggybank.model.UserPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import app.support.PrefsHelper;
import app.support.SupportUtils;

/**
 * 會員
 * <p>存取會員相關的邏輯處理</p>
 */
public class MemberHelper {
  /**
   * Same key that the methods below write and read as a literal.
   */
  public static final String SUBSCRIBE_DATAS = "subscribe_datas";

  /**
   * 會員目前的權限模式
   */
  public enum MemberPermissionMode {
    EMPTY,
    MULTI_PLAN,
    MULTI_PLAN_90,
  }

  /**
   * Logged in means any non-empty stored token; its content is not checked.
   */
  public static boolean isLoggedIn(Context context) {
    String token = PrefsHelper.getString(context, "user_token", "");
    return token != null && !token.equalsIgnoreCase("");
  }

  public static String getUserToken(Context context) {
    return PrefsHelper.getString(context, "user_token", "");
  }

  public static String getUserId(Context context) {
    return PrefsHelper.getString(context, "user_id", "");
  }

  /**
   * 取得用戶現在是什麼方案
   */
  public static MemberHelper.MemberPermissionMode getPermissionMode(Context context) {
    // Uses the first serial with id "5" that has an endAt, read as Unix seconds in a string.
    // Example: "1844216626" or later gives MULTI_PLAN and "1700000000" gives MULTI_PLAN_90; no
    // such serial, or none with endAt, gives EMPTY. A non-numeric endAt throws
    // NumberFormatException to the caller, since nothing here catches it.
    final SerialEndInfo[] serialEndInfos = MemberHelper.getSubscribeData(context);
    if (serialEndInfos != null && serialEndInfos.length > 0) {
      for (SerialEndInfo serialEndInfo : serialEndInfos) {
        if (serialEndInfo.serialId.equalsIgnoreCase("5")) {
          if (serialEndInfo.endAt != null) {
            // Multiplying by 1000 and then dividing by 1000 gives back the same seconds, so the
            // comparison below is in seconds.
            final Timestamp endTs = new Timestamp(Long.valueOf(serialEndInfo.endAt) * 1000);
            final long endAt = endTs.getTime() / 1000;

            // 到期時間達此門檻視為 MULTI_PLAN
            if (endAt >= 1844216626L) {
              return MemberHelper.MemberPermissionMode.MULTI_PLAN;
            } else {
              return MemberHelper.MemberPermissionMode.MULTI_PLAN_90;
            }
          }
        }
      }
    }
    return MemberHelper.MemberPermissionMode.EMPTY;
  }

  /**
   * Case-insensitive match on serialId; any exception, such as a stored serial with a null
   * serialId, makes the result false.
   */
  public static boolean hasSerial(Context context, String serialId) {
    try {
      final SerialEndInfo[] serialEndInfos = MemberHelper.getSubscribeData(context);

      if (serialEndInfos != null && serialEndInfos.length > 0) {
        for (SerialEndInfo serialEndInfo : serialEndInfos) {
          if (serialEndInfo.serialId.equalsIgnoreCase(serialId)) {
            return true;
          }
        }
      }
      return false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Serial "5" is the one getPermissionMode and getExpiryDate treat as the plan; unlike them, this
   * ignores endAt.
   */
  public static boolean hasPlan(Context context) {
    return MemberHelper.hasSerial(context, "5");
  }

  /**
   * The local multi-plan flag that a purchase writes ("pms_mp"), which may not be on the server yet.
   */
  public static boolean isPlanPurchased(Context context) {
    return PrefsHelper.getString(context, "permission_multi_plan", "").equals("pms_mp");
  }

  /**
   * Called once the server has confirmed the plan: no upload is pending any more.
   */
  public static void markVip(Context context) {
    PrefsHelper.putString(context, "pms_mp_resend", "");
  }

  /**
   * Stores the local multi-plan flag for the given mode; EMPTY clears it.
   */
  public static void grantPermission(Context context, MemberPermissionMode mode) {
    // MULTI_PLAN and MULTI_PLAN_90 store the same value, so which mode was granted is not kept.
    PrefsHelper.putString(context, "permission_multi_plan", mode == MemberPermissionMode.EMPTY ? "" : "pms_mp");
  }

  /**
   * Only the exact value "must" counts; the empty string markVip writes, or any other value, means
   * nothing is pending.
   */
  public static boolean hasPendingResend(Context context) {
    final String resendStatus = PrefsHelper.getString(context, "pms_mp_resend", "");
    if (resendStatus.equals("must")) {
      return true;
    }
    return false;
  }

  /**
   * Stores the "serials" array text only when the response's statusCode is 200, for example
   * {"statusCode":200,"serials":[...]}, and returns true. Bad JSON, a missing field or another
   * status returns false and leaves the stored data unchanged.
   */
  public static boolean saveSubscribeData(Context context, String s) {
    try {
      final JSONObject jsonObject = new JSONObject(s);
      final int statusCode = jsonObject.getInt("statusCode");
      if (statusCode == 200) {
        final JSONArray serials = jsonObject.getJSONArray("serials");
        if (serials != null) {
          PrefsHelper.putString(context, "subscribe_datas", serials.toString());
          return true;
        }
      }
    } catch (final Exception lx) {
      lx.printStackTrace();
    }
    return false;
  }

  public static SerialEndInfo[] getSubscribeData(Context context) {
    try {
      Gson gson = new Gson();
      // Blank data returns null, meaning no subscriptions, as does a Gson parse failure, which is
      // also sent to ErrorReporter.
      String ss = PrefsHelper.getString(context, "subscribe_datas", "");
      if (SupportUtils.isBlank(ss)) {
        return null;
      }
      SerialEndInfo[] s = gson.fromJson(ss, SerialEndInfo[].class);
      return s;
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.getInstance().log(e.toString());
    }
    return null;
  }

  public static void clearSubscribeData(Context context) {
    PrefsHelper.putString(context, "subscribe_datas", "");
  }

  /**
   * Clears user prefs, the referrer and subscription data, then removes session and all cookies
   * and syncs them, and finally recreates the database tables.
   */
  public static void logout(Context context) {
    UserPrefs.clear(context);
    ReferrerHelper.resetReferrer(context);
    MemberHelper.clearSubscribeData(context);

    CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    cookieManager.removeSessionCookie();
    cookieManager.removeAllCookie();
    cookieSyncManager.sync();
    PiggybankDbHelper.recreateTables(PiggybankDbHelper.getDatabase(context));
  }

  /**
   * Maps the mode to a serial id, "-1" for EMPTY and "5" for both plans, and formats the first
   * matching serial that has an endAt with DateHelper.slashDateFormat. Matching serials without
   * endAt are skipped; null comes back when nothing matches or an exception is caught.
   */
  public static String getExpiryDate(Context context, MemberPermissionMode type) {
    try {
      String id = null;
      switch (type) {
        case EMPTY:
          id = "-1";
          break;
        case MULTI_PLAN:
        case MULTI_PLAN_90:
          id = "5";
          break;
        default:
          break;
      }

      final SerialEndInfo[] serialEndInfos = MemberHelper.getSubscribeData(context);

      if (serialEndInfos != null && serialEndInfos.length > 0) {
        for (SerialEndInfo serialEndInfo : serialEndInfos) {
          if (serialEndInfo.serialId.equalsIgnoreCase(id)) {
            if (serialEndInfo.endAt == null) {
              continue;
            }
            Calendar endDate = Calendar.getInstance();
            // endAt holds seconds, so "1700000000" becomes 1700000000000 milliseconds for the
            // Timestamp.
            Timestamp endTs = new Timestamp(Long.valueOf(serialEndInfo.endAt) * 1000);
            endDate.setTime(endTs);
            return DateHelper.slashDateFormat.format(endDate.getTime());
          }
        }
      }
    } catch (final Exception lx) {
      lx.printStackTrace();
    }
    return null;
  }
}
