package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The Smart Caddie subscription products. The primary ones are the regular monthly and yearly
 * plans; the secondary ones are offered only while a promo is active.
 */
public final class Subscriptions {

    public enum SubscriptionSku {
        SUBSCRIPTION_MONTHLY_002("subscription_monthly_002", 4.99, true),
        SUBSCRIPTION_YEARLY_001("subscription_yearly_001", 39.99, true),
        SUBSCRIPTION_MONTHLY_60D("subscription_monthly_60d", 4.99, false),
        SUBSCRIPTION_MONTHLY_6M("subscription_monthly_6m", 4.99, false),
        SUBSCRIPTION_YEARLY_002("subscription_yearly_002", 39.99, false),
        SUBSCRIPTION_YEARLY_60D("subscription_yearly_60d", 39.99, false);

        public final String productId;
        /** The price in US dollars. */
        public final double price;
        public final boolean primary;

        SubscriptionSku(String productId, double price, boolean primary) {
            this.productId = productId;
            this.price = price;
            this.primary = primary;
        }
    }

    public static final class SkuLists {

        public static List<String> getPrimarySkus() {
            return productIds(true);
        }

        public static List<String> getSecondarySkus() {
            return productIds(false);
        }

        /**
         * Throws IllegalArgumentException for a product id that is not a subscription product.
         */
        public static SubscriptionSku fromProductId(String productId) {
            for (SubscriptionSku sku : SubscriptionSku.values()) {
                if (sku.productId.equals(productId)) {
                    return sku;
                }
            }
            throw new IllegalArgumentException("No subscription product " + productId);
        }

        private static List<String> productIds(boolean primary) {
            List<String> ids = new ArrayList<>();
            for (SubscriptionSku sku : SubscriptionSku.values()) {
                if (sku.primary == primary) {
                    ids.add(sku.productId);
                }
            }
            return ids;
        }
    }
}
