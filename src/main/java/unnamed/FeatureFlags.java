package unnamed;

/**
 * The paid features and the billing state behind them, kept in billing.properties. The smart
 * caddie is on only while a subscription purchase is stored.
 */
public final class FeatureFlags extends BillingProperties {

    private static final FeatureFlags INSTANCE = new FeatureFlags();

    public static final Companion Companion = new Companion();

    public static final Companion instance = Companion;

    private FeatureFlags() {
    }

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    public static BillingProperties getBillingProperties() {
        return INSTANCE;
    }

    /** True while a purchase of one of the subscription products is stored. */
    public boolean isSubscribed() {
        for (Object sku : Subscriptions.SkuLists.getPrimarySkus()) {
            if (getString((String) sku) != null) {
                return true;
            }
        }
        for (Object sku : Subscriptions.SkuLists.getSecondarySkus()) {
            if (getString((String) sku) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isBillingReady() {
        return isSubscribed();
    }

    public boolean isCaddieEnabled() {
        return isBillingReady();
    }

    /** A user who has subscribed before has used the free trial. */
    public boolean hasUsedTrial() {
        return isPreviouslySubscribed();
    }

    public BillingPropertiesEditor editBillingProperties() {
        return edit();
    }

    public static final class Companion {
        private Companion() {
        }

        public FeatureFlags getInstance() {
            return INSTANCE;
        }

        public BillingProperties getBillingProperties() {
            return INSTANCE;
        }
    }
}
