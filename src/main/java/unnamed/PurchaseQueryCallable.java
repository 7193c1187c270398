/*
 * Runs a purchase query for one product type when called, then reports the billing result and
 * purchase list to a PurchasesListener.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzu;

import java.util.concurrent.Callable;

public final class PurchaseQueryCallable implements Callable {
    public final com.android.billingclient.api.a billingClient;
    public final String productType;
    public final PurchasesListener callback;

    public PurchaseQueryCallable(com.android.billingclient.api.a billingClient, String productType, PurchasesListener callback) {
        this.billingClient = billingClient;
        this.productType = productType;
        this.callback = callback;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // The callback fires exactly once per call with the PurchaseResult's billing result, and
        // call always returns null.
        PurchaseResult result = com.android.billingclient.api.a.G(this.billingClient, this.productType);
        if (result.getPurchases() != null) {
            this.callback.onPurchasesResult(result.getBillingResult(), result.getPurchases());
            return null;
        }
        // When the result has no purchase list, the listener gets the list from zzu.zzk() in its
        // place.
        this.callback.onPurchasesResult(result.getBillingResult(), zzu.zzk());
        return null;
    }
}
