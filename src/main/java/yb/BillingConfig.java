package yb;

import android.content.Context;

/**
 * Billing settings of BillingAct. The key is the store's public key that purchase signatures are
 * checked against. None is shipped: getKey is empty, so no purchase passes the check.
 */
public class BillingConfig {

    public BillingConfig(Context context) {
    }

    public String getKey() {
        return "";
    }
}
