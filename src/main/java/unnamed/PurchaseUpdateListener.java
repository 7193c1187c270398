/*
 * Callback contract receiving a Google Play Billing result and SkuDetails list.
 */
package unnamed;

import java.util.List;

public interface PurchaseUpdateListener {
    void onPurchasesUpdated(com.android.billingclient.api.BillingResult responseCode, List<com.android.billingclient.api.SkuDetails> purchases);
}
