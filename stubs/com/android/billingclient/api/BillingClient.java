/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing). The real client talks to
 * the Play Store app, which is not here. This one connects at once, lists the store's
 * subscription products with their prices and a free week, and answers unpaid: no purchase, no purchase history,
 * and a purchase flow ends with BILLING_UNAVAILABLE.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
    }

    /** Every subscription product starts with this free trial. */
    private static final String FREE_TRIAL = "P7D";

    /** The store's subscription products: product id to price. */
    private static final Map<String, String> SUBSCRIPTIONS = new LinkedHashMap<>();

    static {
        SUBSCRIPTIONS.put("subscription_monthly_002", "$4.99");
        SUBSCRIPTIONS.put("subscription_monthly_60d", "$4.99");
        SUBSCRIPTIONS.put("subscription_monthly_6m", "$4.99");
        SUBSCRIPTIONS.put("subscription_yearly_001", "$39.99");
        SUBSCRIPTIONS.put("subscription_yearly_002", "$39.99");
        SUBSCRIPTIONS.put("subscription_yearly_60d", "$39.99");
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private final List<Purchase> purchases = new ArrayList<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike the real builder, which throws IllegalArgumentException without a listener or
         * without enablePendingPurchases(), this one accepts both.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /**
     * Ready at once and always OK here; the real client binds to the Play Store asynchronously and
     * may fail or disconnect.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unsupported features give ERROR here, not the real FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result("subscriptions".equals(feature) ? BillingResponseCode.OK : BillingResponseCode.ERROR, feature);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        if ("subs".equals(params.getSkuType())) {
            for (String sku : params.getSkusList()) {
                String price = SUBSCRIPTIONS.get(sku);
                if (price == null) {
                    continue;
                }
                try {
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", "subs").put("price", price).put("freeTrialPeriod", FREE_TRIAL).toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    /**
     * Always BILLING_UNAVAILABLE here; the real client opens the Play purchase screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult unavailable = result(BillingResponseCode.BILLING_UNAVAILABLE, "No Play Store on this device");
        if (purchasesListener != null) {
            main.post(() -> purchasesListener.onPurchasesUpdated(unavailable, null));
        }
        return unavailable;
    }

    /**
     * Always empty here, since nothing fills purchases.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = Collections.unmodifiableList(new ArrayList<>(purchases));
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        main.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), new ArrayList<>()));
    }
}
