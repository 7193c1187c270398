package unnamed;

import java.util.List;

public interface PurchaseUpdateListener {
    void onPurchasesUpdated(com.android.billingclient.api.b responseCode, List purchases);
}
