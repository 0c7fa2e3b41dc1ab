/*
 * Copies a fixed set of extras from an Intent into public fields. Each parse method stores the
 * value, or -1 or null when the extra is absent, and reports whether it was there. isRequestValid
 * then checks the pending-intent request code against the request code and the widget id.
 */
package money.com.piggybank.helper;

import android.content.Intent;
import android.os.Bundle;

public class IntentParams {
    public int requestCode;
    public String password;
    public Bundle passwordBundle;
    public int planId;
    public String key;

    public int appWidgetId;
    public int pendingRequestCode;

    /**
     * The parse results are dropped, so callers test the fields against -1 or null instead.
     * Request code and widget id are parsed before the pending request code, because
     * parsePendingRequestCode calls isRequestValid, which reads both.
     */
    public IntentParams(Intent intent, String key) {
        setKey(key);

        parsePassword(intent);
        parseRequestCode(intent);
        parsePlanId(intent);
        parseWidgetId(intent);
        parsePendingRequestCode(intent);
    }

    /**
     * With request code 6401 and widget id 5, the pending code must be 6406. With 6402 and widget
     * id 5, it must be 5. Any other request code passes, including -1 from a missing extra.
     */
    public boolean isRequestValid() {
        // A missing widget id counts as -1 here, so 6401 without a widget expects a pending code
        // of 6400.
        int myRequestCode = requestCode + appWidgetId;

        // the pending request code must match the one built for the request type
        switch (requestCode) {
            case 6401: {
                if(myRequestCode != pendingRequestCode) {
                    return false;
                }
                break;
            }
            case 6402: {
                if(appWidgetId != pendingRequestCode) {
                    return false;
                }
                break;
            }
        }

        return true;
    }
    public final boolean parsePendingRequestCode(Intent intent) {
        pendingRequestCode = intent.getIntExtra("ex_key_pendingintent_req_code", -1);
        if (pendingRequestCode == -1) {
            return false;
        }

        isRequestValid();

        return true;
    }

    public final boolean parsePlanId(final Intent intent) {
        planId = intent.getIntExtra("ex_key_plan_Id", -1);
        if (planId == -1) {
            return false;
        }
        return true;
    }

    public final boolean parseRequestCode(final Intent intent) {
        requestCode = intent.getIntExtra("ex_key_req_code", -1);
        if (requestCode == -1) {
            return false;
        }
        return true;
    }

    public final boolean parseWidgetId(final Intent intent) {
        appWidgetId = intent.getIntExtra("appWidgetIds", -1);
        if (appWidgetId == -1) {
            return false;
        }
        return true;
    }

    /**
     * Returns false when the bundle is missing, its string is missing, or the string is empty.
     * passwordBundle keeps the bundle whenever one was present, and password keeps the empty value
     * in the last case.
     */
    public final boolean parsePassword(final Intent intent) {
        passwordBundle = intent.getBundleExtra("bdl_key_pw");
        if (passwordBundle == null) {
            return false;
        }

        password = passwordBundle.getString("bdl_str_pw");
        if (password == null) {
            return false;
        }

        if (password.length() == 0) {
            return false;
        }

        return true;
    }

    /**
     * @return the planId
     */
    public int getPlanId() {
        return planId;
    }

    /**
     * @return the requestCode
     */
    public int getRequestCode() {
        return requestCode;
    }

    /**
     * @param key the key to set
     */
    public final void setKey(String key) {
        this.key = key;
    }
}
