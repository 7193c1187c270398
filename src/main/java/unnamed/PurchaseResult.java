/*
 * Immutable holder pairing a Play Billing BillingResult with a raw-typed purchase list, both
 * stored exactly as passed in.
 */
package unnamed;

import java.util.List;

public final class PurchaseResult {
   public final com.android.billingclient.api.BillingResult billingResult;
   public final List purchases;

   public final com.android.billingclient.api.BillingResult getBillingResult() {
      return this.billingResult;
   }

   public final List getPurchases() {
      return this.purchases;
   }

   public PurchaseResult(com.android.billingclient.api.BillingResult billingResult, List purchases) {
      this.billingResult = billingResult;
      this.purchases = purchases;
   }

}
