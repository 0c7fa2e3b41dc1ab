/*
 * Builds the billing client with a purchases listener and starts the connection in the
 * constructor. The setup callback records the connection state and, on success, asks for the
 * in-app purchases already owned. Both that query and later purchase updates replace the purchases
 * field with the verified subset, so it holds the latest OK answer. Callers poll
 * getConnectionState and queryPurchases; both fields are written from billing callbacks.
 */
package xb;

import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * BillingAct's connection to the store. It connects once when built; getConnectionState is -1
 * until the store answers OK. queryPurchases gives the in-app purchases from the last answer,
 * keeping only those whose signature verifies against the key, or null before any answer.
 */
public class BillingClientWrapper {

    public final BillingClient billingClient;
    public final String key;
    /**
     * Holds the OK response code while connected, and goes back to -1 after a failed setup or a
     * disconnect.
     */
    public int connectionState = -1;
    /**
     * Each OK answer replaces the whole list. After the first answer it is never null, only
     * possibly empty.
     */
    public List<Purchase> purchases;

    public BillingClientWrapper(Context context, String key) {
        this.key = key;
        // Updates with a non-OK code leave the last verified list in place.
        PurchasesUpdatedListener listener = (result, list) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                purchases = verified(list);
            }
        };
        billingClient = BillingClient.newBuilder(context).setListener(listener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    connectionState = -1;
                    return;
                }
                // The state turns OK before the purchase query answers, so a caller can briefly
                // see a connection while purchases is still null.
                connectionState = result.getResponseCode();
                // Only in-app products are queried, not subscriptions.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (queryResult, list) -> {
                    if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        purchases = verified(list);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing here reconnects; the state stays -1 until a new wrapper is built.
                connectionState = -1;
            }
        });
    }

    public int getConnectionState() {
        return connectionState;
    }

    public List<Purchase> queryPurchases() {
        return purchases;
    }

    /**
     * The parameters go straight to the client, and details arrive on the caller's listener.
     */
    public void querySkuDetails(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    /**
     * A null list gives an empty list, so purchases is null only before the first OK answer.
     */
    private List<Purchase> verified(List<Purchase> list) {
        List<Purchase> kept = new ArrayList<>();
        if (list != null) {
            for (Purchase purchase : list) {
                if (isSignedByKey(purchase)) {
                    kept.add(purchase);
                }
            }
        }
        return kept;
    }

    /**
     * An empty key verifies nothing.
     */
    private boolean isSignedByKey(Purchase purchase) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        try {
            // The Base64 key is decoded into an X.509 RSA public key on each call.
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            // The signed data is the purchase's original JSON in UTF-8, checked against its Base64
            // signature.
            signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
