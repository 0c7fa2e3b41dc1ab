package xb;

import java.util.ArrayList;
import java.util.List;

/**
 * Product ids that BillingAct asks the store about, by product type.
 */
public class SkuListProvider {

    /**
     * The one in-app product: the multi-plan permission (MemberHelper's "pms_mp").
     */
    public static final String SKU_MULTI_PLAN = "pms_mp";

    /**
     * A fresh list each call; "inapp" gives the multi-plan product, any other type none.
     */
    public static List<String> getSkus(String skuType) {
        List<String> skus = new ArrayList<>();
        if ("inapp".equals(skuType)) {
            skus.add(SKU_MULTI_PLAN);
        }
        return skus;
    }
}
