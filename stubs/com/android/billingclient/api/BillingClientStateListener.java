/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which needs the Play Store
 * app on the device. See BillingClient.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
