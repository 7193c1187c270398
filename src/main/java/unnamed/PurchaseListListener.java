package unnamed;

import java.util.List;

/**
 * Callback taking a com.android.billingclient.api.BillingResult value together with the purchase list.
 */
public interface PurchaseListListener {
   void onPurchasesResponse(com.android.billingclient.api.BillingResult result, List purchases);
}
