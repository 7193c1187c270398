package unnamed;

import java.util.List;

/**
 * Callback taking a com.android.billingclient.api.b value together with the purchase list.
 */
public interface PurchaseListListener {
   void onPurchasesResponse(com.android.billingclient.api.b result, List purchases);
}
