/*
 * Wraps a Google Play BillingClient for one Activity. It connects, queries product details, owned
 * purchases and purchase history, and launches purchase flows. Purchases whose signatures check
 * out are stored in the billing properties of the shared FeatureFlags instance. The client is
 * built with this object as its PurchasesUpdatedListener, so purchase flow results arrive in
 * onPurchasesUpdated. Most operations check isReady first and otherwise return early, so
 * startConnection must finish setup before queries do anything. Failures are logged and passed to
 * the optional BillingListener through notifyError as a numeric code; after a successful setup, a
 * background thread restores subscriptions and then checks promo codes from the server.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.melriria.game.R;
import org.json.JSONObject;

public final class BillingService implements PurchasesUpdatedListener {
  /**
   * Captured once at construction; the query and purchase callbacks write purchases through its
   * editBillingProperties editor.
   */
  public FeatureFlags userData;
  public static final Companion Companion = new Companion(null);
  public static final String TAG = AppUtils.makeLogTag(BillingService.class);
  /**
   * Built in the constructor and used for every query, so its connection state gates all
   * operations.
   */
  public final BillingClient billingClient;
  public final Activity activity;
  /**
   * May be null; every callback to it is null-checked first.
   */
  public final BillingListener listener;

  /**
   * Error callbacks can also arrive on the background thread started after setup, because
   * restoreSubscriptions reports through notifyError.
   */
  public interface BillingListener {
    void onBillingInitialized();

    void onProductPurchased(String sku, PurchaseInfo info);

    void onBillingError(int code, Exception exception);
  }

  public BillingService(Activity activity) {
    // Passes mask 2, so the synthetic constructor replaces the listener argument with null.
    this(activity, null, 2, null);
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public Companion() {
    }
  }

  /**
   * Designated constructor for this class.
   */
  public BillingService(Activity activity, BillingListener listener) {
    super();
    this.activity = activity;
    this.listener = listener;

    // The billing library requires pending purchases to be enabled before build, and
    // setListener(this) routes purchase flow results to onPurchasesUpdated.
    BillingClient client = BillingClient.newBuilder(activity)
        .enablePendingPurchases()
        .setListener(this)
        .build();
    this.billingClient = client;
    this.userData = FeatureFlags.instance.getInstance();
  }

  public /* synthetic */BillingService(Activity activity, BillingListener billingListener, int mask, DefaultConstructorMarker marker) {
    // Mask bit 2 set means the listener argument was omitted, so null is used; the marker only
    // makes this signature distinct.
    this(activity, (mask & 2) != 0 ? null : billingListener);
  }


  /**
   * Single path for reporting errors; when no listener was given, the error is dropped here and
   * only the callers' logging remains.
   */
  public final void notifyError(int code, Exception exception) {
    BillingListener billingListener = listener;
    if (billingListener != null) {
      billingListener.onBillingError(code, exception);
    }
  }

  /**
   * Returns true only when the client is connected and the subscriptions feature check returns
   * code 0 (OK). A failed check is reported as 113 and logged, while a disconnected client returns
   * false without any report.
   */
  public final boolean areSubscriptionsSupported() {
    if (!this.billingClient.isReady()) {
      return false;
    }
    BillingResult billingResult = this.billingClient.isFeatureSupported("subscriptions");
    Preconditions4.checkNotNullExpressionValue(billingResult, "billingClient.isFeatureS\u2026eatureType.SUBSCRIPTIONS)");
    if (billingResult.getResponseCode() == 0) {
      return true;
    }
    this.notifyError(113, new Exception(billingResult.getDebugMessage()));
    Logger4.logError(TAG, "areSubscriptionsSupported - " + billingResult.getDebugMessage(), null, 4, null);
    return false;
  }

  public final void querySkuDetails(ArrayList<String> productIdList, String productType, PurchaseUpdateListener listener) {
    // A disconnected client or an empty id list is answered at once with a built result of code 6
    // and an empty list, so the listener is still called in this case.
    if (!this.billingClient.isReady() || productIdList.isEmpty()) {
      BillingResult billingResult = BillingResult.newBuilder().setResponseCode(6).setDebugMessage("BillingClient not ready or empty list product").build();
      Preconditions4.checkNotNullExpressionValue(billingResult, "newBuilder().apply {\n   \u2026t\")\n            }.build()");
      listener.onPurchasesUpdated(billingResult, CollectionsKt.emptyList());
      return;
    }
    // productType is the SKU type string, for example "subs" when called from
    // querySubscriptionSkuDetails.
    SkuDetailsParams build = SkuDetailsParams.newBuilder().setType(productType).setSkusList(productIdList).build();
    Preconditions4.checkNotNullExpressionValue(build, "newBuilder().apply {\n   \u2026(productIdList)\n        }");
    this.billingClient.querySkuDetailsAsync(build, (billingResult, skuList) -> onSkuDetailsResponse(listener, this, productIdList, billingResult, skuList));
  }

  /**
   * With code 0, forwards the details, or an empty list when the client passed null. Any other
   * code is reported as 112 and logged with the number of requested ids, for example "Failed to
   * retrieve info for 3 products, ...". The listener still receives the failing result with an
   * empty list so it can read the code.
   */
  public static final void onSkuDetailsResponse(PurchaseUpdateListener listener, BillingService billingService, ArrayList productIdList, BillingResult billingResult, List list) {
    Preconditions4.checkNotNullParameter(listener, "$listener");
    Preconditions4.checkNotNullParameter(billingService, "this$0");
    Preconditions4.checkNotNullParameter(productIdList, "$productIdList");
    Preconditions4.checkNotNullParameter(billingResult, "billingResult");
    if (billingResult.getResponseCode() == 0) {
      if (list != null) {
        listener.onPurchasesUpdated(billingResult, list);
        return;
      } else {
        listener.onPurchasesUpdated(billingResult, CollectionsKt.emptyList());
        return;
      }
    }
    billingService.notifyError(112, new Exception(billingResult.getDebugMessage()));
    String str = TAG;
    Logger4.logError(str, "Failed to retrieve info for " + productIdList.size() + " products, " + billingResult.getDebugMessage(), null, 4, null);
    listener.onPurchasesUpdated(billingResult, CollectionsKt.emptyList());
  }

  /**
   * Logs before the readiness check, so on a disconnected client the log line is the only effect.
   * The outcome arrives later in onPurchasesUpdated.
   */
  public final void launchPurchaseFlow(SkuDetails skuDetails) {
    Logger4.logInfo(TAG, "purchase() called with: SkuDetails[" + skuDetails.getSku() + "]", null, 4, null);
    if (!this.billingClient.isReady()) {
      return;
    }
    BillingFlowParams build = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
    Preconditions4.checkNotNullExpressionValue(build, "newBuilder().apply { set\u2026ils(skuDetails) }.build()");
    this.billingClient.launchBillingFlow(this.activity, build);
  }

  public final void querySubscriptionSkuDetails(String productId, PurchaseUpdateListener listener) {
    Preconditions4.checkNotNullParameter(productId, "productId");
    Preconditions4.checkNotNullParameter(listener, "listener");
    // Wraps the single id into a one-element list and queries it as type "subs".
    this.querySkuDetails(CollectionsKt.arrayListOf(new String[]{productId}), "subs", listener);
  }

  /**
   * Reads currently owned purchases of the given type, "subs" or "inapp"; the results are handled
   * by onPurchasesResponse.
   */
  public final void queryPurchases(String type) {
    if (!this.billingClient.isReady()) {
      return;
    }
    this.billingClient.queryPurchasesAsync(type, (billingResult, purchaseList) -> onPurchasesResponse(type, this, billingResult, purchaseList));
  }


  /**
   * A non-OK code is reported as 100 and logged, and stored data is left unchanged. On success
   * with a non-null list, it clears the stored subscription SKUs and stores each record whose
   * signature verifies. Each record is keyed by its first SKU, and all edits are committed by one
   * apply. An empty list therefore only clears, and a null list changes nothing.
   */
  public static final void onPurchaseHistoryResponse(String type, BillingService billingService, BillingResult billingResult, List list) {
    Preconditions4.checkNotNullParameter(type, "$type");
    Preconditions4.checkNotNullParameter(billingService, "this$0");
    Preconditions4.checkNotNullParameter(billingResult, "billingResult");
    String str = TAG;
    // Logged on every response, including successes.
    Logger4.logInfo(str, "queryPurchaseHistoryByTypeAsync(" + type + "):" + billingResult.getDebugMessage(), null, 4, null);
    if (billingResult.getResponseCode() != 0) {
      String debugMessage = billingResult.getDebugMessage();
      billingService.notifyError(100, new Exception(debugMessage));
      Logger4.logError(str, "queryPurchaseHistoryByTypeAsync(" + type + "):" + billingResult.getDebugMessage(), null, 4, null);
      return;
    }
    if (list != null) {
      BillingProperties.BillingPropertiesEditor editor = billingService.userData.editBillingProperties();
      editor.clearSubscriptionSkus();
      Iterator<PurchaseHistoryRecord> it = list.iterator();
      while (it.hasNext()) {
        PurchaseHistoryRecord next = it.next();
        String sku = next.getSkus().get(0);
        Preconditions4.checkNotNullExpressionValue(sku, "it.skus[0]");
        String originalJson = next.getOriginalJson();
        Preconditions4.checkNotNullExpressionValue(originalJson, "it.originalJson");
        String signature = next.getSignature();
        Preconditions4.checkNotNullExpressionValue(signature, "it.signature");
        // A failed check skips only this record; isPurchaseSignatureValid never throws, so the
        // loop always reaches apply.
        if (billingService.isPurchaseSignatureValid(sku, originalJson, signature)) {
          editor.putPurchase(sku, new PurchaseInfo(originalJson, signature));
        }
      }
      editor.apply();
    }
  }

  /**
   * Reads purchase history rather than owned purchases; results go to onPurchaseHistoryResponse.
   */
  public final void queryPurchasesByType(String type) {
    this.billingClient.queryPurchaseHistoryAsync(type, (billingResult, purchaseList) -> onPurchaseHistoryResponse(type, this, billingResult, purchaseList));
  }


  /**
   * A non-OK code is reported as 100 and logged. An empty "inapp" result falls back to the history
   * query for the same type, while an empty "subs" result returns with stored data unchanged.
   * Otherwise it clears stored subscription SKUs and stores each purchase with a valid signature
   * under its first SKU, all in one editor applied at the end.
   */
  public static final void onPurchasesResponse(String type, BillingService billingService, BillingResult billingResult, List purchasesList) {
    Preconditions4.checkNotNullParameter(type, "$type");
    Preconditions4.checkNotNullParameter(billingService, "this$0");
    Preconditions4.checkNotNullParameter(billingResult, "billingResult");
    Preconditions4.checkNotNullParameter(purchasesList, "purchasesList");
    if (billingResult.getResponseCode() != 0) {
      String debugMessage = billingResult.getDebugMessage();
      billingService.notifyError(100, new Exception(debugMessage));
      Logger4.logError(TAG, "queryPurchasesByTypeAsync(" + type + "):" + billingResult.getDebugMessage(), null, 4, null);
      return;
    }
    if (purchasesList.isEmpty()) {
      if (Preconditions4.areEqual(type, "inapp")) {
        billingService.queryPurchasesByType(type);
        return;
      }
      return;
    }
    BillingProperties.BillingPropertiesEditor editor = billingService.userData.editBillingProperties();
    editor.clearSubscriptionSkus();
    Iterator<Purchase> it = purchasesList.iterator();
    while (it.hasNext()) {
      Purchase next = it.next();
      String sku = next.getSkus().get(0);
      Preconditions4.checkNotNullExpressionValue(sku, "it.skus[0]");
      String originalJson = next.getOriginalJson();
      Preconditions4.checkNotNullExpressionValue(originalJson, "it.originalJson");
      String signature = next.getSignature();
      Preconditions4.checkNotNullExpressionValue(signature, "it.signature");
      if (billingService.isPurchaseSignatureValid(sku, originalJson, signature)) {
        editor.putPurchase(sku, new PurchaseInfo(originalJson, signature));
      }
    }
    editor.apply();
  }

  /**
   * On each call, decodes the billing_key string resource with the int array from KeyProvider to
   * get the public key, then lets SignatureVerifier check signedData against signature. Decoding
   * or verifying may throw, and callers handle that differently.
   */
  private boolean verifyPurchaseSignature(String sku, String signedData, String signature) throws Exception {
    int[] key = KeyProvider.INSTANCE.getKey();
    String string = this.activity.getString(R.string.billing_key);
    Preconditions4.checkNotNullExpressionValue(string, "activity.getString(R.string.billing_key)");
    String publicKey = XorStringDecoder.INSTANCE.decode(key, string);
    return SignatureVerifier.INSTANCE.verify(sku, publicKey, signedData, signature);
  }

  /**
   * Turns both a mismatch and an exception into false, logging which of the two happened, so the
   * query loops skip that purchase instead of aborting.
   */
  private boolean isPurchaseSignatureValid(String sku, String signedData, String signature) {
    try {
      if (verifyPurchaseSignature(sku, signedData, signature)) {
        return true;
      }
      Logger4.logError(TAG, "queryPurchases - Public key signature doesn't match!", null, 4, null);
    } catch (Exception e) {
      Logger4.logException(TAG, "queryPurchases - Error verifying purchase", e);
    }
    return false;
  }

  public final void startConnection() {
    // Connection is asynchronous; the listener below is called when setup ends or the service
    // drops.
    this.billingClient.startConnection(new BillingClientStateListener() {

      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        Preconditions4.checkNotNullParameter(billingResult, "billingResult");
        // With code 0, the background thread starts before onBillingInitialized, so the listener
        // may run while the restore is in progress. A setup failure is reported as 113.
        if (billingResult.getResponseCode() == 0) {
          Logger4.logInfo(TAG, "onBillingSetupFinished successfully", null, 4, null);
          // A separate thread is used because checkPromoActivation calls ServerApi.fetchPromoCodes
          // and waits for its returned JSONObject.
          new Thread(() -> checkPromoActivation(BillingService.this, this)).start();
          BillingListener listener = BillingService.this.listener;
          if (listener != null) {
            listener.onBillingInitialized();
            return;
          }
          return;
        }
        BillingService.this.notifyError(113, new Exception(billingResult.getDebugMessage()));
        Logger4.logError(TAG, "onBillingSetupFinished - " + billingResult.getDebugMessage(), null, 4, null);
      }

      @Override
      public void onBillingServiceDisconnected() {
        Logger4.logInfo(TAG, "onBillingServiceDisconnected", null, 4, null);
      }

      // Restores subscriptions first, then skips the promo check if the shared FeatureFlags
      // reports a subscription. A null server response leaves stored data unchanged. Promo
      // activation gets the coupon's "redeemed_on" value only when "promo_stats" equals
      // "CODE_ACTIVATED" and a "one_time_coupon_code" object exists; every other case stores an
      // empty string. Exceptions are logged and swallowed.
      private final void checkPromoActivation(BillingService billingService, BillingClientStateListener stateListener) {
        Preconditions4.checkNotNullParameter(billingService, "this$0");
        Preconditions4.checkNotNullParameter(stateListener, "this$1");
        billingService.restoreSubscriptions();
        FeatureFlags.Companion userData = FeatureFlags.instance;
        if (userData.getInstance().isSubscribed()) {
          return;
        }
        try {
          JSONObject response = ServerApi.fetchPromoCodes();
          if (response == null) {
            return;
          }
          BillingProperties.BillingPropertiesEditor editor = userData.getInstance().editBillingProperties();
          if (Preconditions4.areEqual("CODE_ACTIVATED", response.optString("promo_stats"))) {
            JSONObject coupon = response.optJSONObject("one_time_coupon_code");
            if (coupon != null) {
              // optString returns an empty string, not null, when the key is absent.
              String promoYou = coupon.optString("redeemed_on");
              if (promoYou == null || editor.setPromoActivation(promoYou) == null) {
                editor.setPromoActivation("");
              }
            } else {
              editor.setPromoActivation("");
            }
          } else {
            editor.setPromoActivation("");
          }
          editor.apply();
        } catch (Exception e) {
          Logger4.logException(TAG, "Handled - onBillingSetupFinished:" + e, e);
        }
      }
    });
  }

  public final void endConnection() {
    // Skips the call when no connection is ready.
    if (this.billingClient.isReady()) {
      this.billingClient.endConnection();
    }
  }

  /**
   * The support check also requires a connected client; an unsupported feature has already been
   * reported by areSubscriptionsSupported.
   */
  public final void restoreSubscriptions() {
    if (this.areSubscriptionsSupported()) {
      this.queryPurchases("subs");
    }
  }


  public final void purchase(SkuDetails skuDetails) {
    Preconditions4.checkNotNullParameter(skuDetails, "skuDetails");
    this.launchPurchaseFlow(skuDetails);
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List purchaseList) {
    Preconditions4.checkNotNullParameter(billingResult, "billingResult");
    if (billingResult.getResponseCode() != 0) {
      String debugMessage = billingResult.getDebugMessage();
      Exception error = new Exception(debugMessage);
      Logger4.logException(TAG, "onPurchasesUpdated", error);
      Analytics analytics = Analytics.GLOBAL_TRACKER;
      String debugMessage2 = billingResult.getDebugMessage();
      analytics.trackEvent("smartCaddie", "subscribe", "error:" + debugMessage2);
      this.notifyError(110, error);
      return;
    }
    if (purchaseList != null) {
      Iterator<Purchase> it = purchaseList.iterator();
      while (it.hasNext()) {
        Purchase purchase = it.next();
        try {
          String sku = purchase.getSkus().get(0);
          Preconditions4.checkNotNullExpressionValue(sku, "it.skus[0]");
          String signedData = purchase.getOriginalJson();
          Preconditions4.checkNotNullExpressionValue(signedData, "it.originalJson");
          String signature = purchase.getSignature();
          Preconditions4.checkNotNullExpressionValue(signature, "it.signature");
          // Calls verifyPurchaseSignature directly, so a verification exception reaches the catch
          // below and is reported to the listener instead of only being logged.
          if (verifyPurchaseSignature(sku, signedData, signature)) {
            String purchaseJson = purchase.getOriginalJson();
            Preconditions4.checkNotNullExpressionValue(purchaseJson, "it.originalJson");
            String purchaseSignature = purchase.getSignature();
            Preconditions4.checkNotNullExpressionValue(purchaseSignature, "it.signature");
            PurchaseInfo purchaseInfo = new PurchaseInfo(purchaseJson, purchaseSignature);
            BillingProperties.BillingPropertiesEditor editor = this.userData.editBillingProperties();
            String purchasedSku = purchase.getSkus().get(0);
            Preconditions4.checkNotNullExpressionValue(purchasedSku, "it.skus[0]");
            // Each verified purchase gets its own editor and apply, with no clearing of stored
            // subscription SKUs, unlike the query callbacks.
            editor.putPurchase(purchasedSku, purchaseInfo).apply();
            Analytics analytics2 = Analytics.GLOBAL_TRACKER;
            analytics2.trackEvent("smartCaddie", "subscribe", "success:" + purchase.getSkus().get(0));
            BillingListener billingListener = this.listener;
            if (billingListener != null) {
              String listenerSku = purchase.getSkus().get(0);
              Preconditions4.checkNotNullExpressionValue(listenerSku, "it.skus[0]");
              billingListener.onProductPurchased(listenerSku, purchaseInfo);
            }
          } else {
            Logger4.logError(TAG, "onPurchasesUpdated - Public key signature doesn't match!", null, 4, null);
            Analytics analytics3 = Analytics.GLOBAL_TRACKER;
            analytics3.trackEvent("smartCaddie", "subscribe", "invalid_signature");
            // An unverified purchase is neither stored nor passed to onProductPurchased.
            this.notifyError(102, new Exception("invalid_signature"));
          }
        } catch (Exception e) {
          Logger4.logException(TAG, "onPurchasesUpdated - Error in handleActivityResult", e);
          Analytics analytics4 = Analytics.GLOBAL_TRACKER;
          analytics4.trackEvent("smartCaddie", "subscribe", "error:" + e.getMessage());
          this.notifyError(110, e);
        }
      }
    }
  }
}
