/*
 * Reads and writes billing state in the BILLING properties file: whether the user has ever
 * subscribed, a promo redemption date, an offer type and stored purchases. isPromoActive decides
 * whether a promo still applies. getSubscriptionMonthly and getSubscriptionYearly combine it with
 * the offer type to choose which subscription SKU to offer. Writes go through the chained setters
 * of the editor returned by edit(), followed by apply(), as isPromoActive does when it clears an
 * expired promo. The Companion holds the lazily built log tag and converts period strings such as
 * "P1M" into an approximate day count.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Lazy;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BillingProperties extends BaseProperties {

    public static final BillingProperties.Companion COMPANION;
    /**
     * Built by LogTagProvider on the first getLogTag call.
     */
    public static final Lazy LOG_TAG$delegate;
    /**
     * Matches an optional sign, "P", then optional year, month, week and day parts in that order,
     * each with its own sign. Flag 2 is Pattern.CASE_INSENSITIVE, so "p1m" also matches.
     */
    public static final Pattern DURATION_PATTERN;


    /**
     * putPurchase sets it to true; it reads false when nothing is stored.
     */
    public final boolean isPreviouslySubscribed() {
        return this.getBoolean("is_previously_subscribed", false);
    }

    /**
     * Active means a promo date is stored and the current time is still within one calendar year
     * of it.
     */
    public final boolean isPromoActive() {
        String redeemed = this.getString("promo_activation", null);
        if (redeemed == null) {
            return false;
        } else if (redeemed.length() == 0) {
            return false;
        } else {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            try {
                Calendar calendar = Calendar.getInstance();
                // Text that can't be parsed as yyyy-MM-dd throws, and the catch below treats that
                // as an inactive promo.
                Date parse = dateFormat.parse(redeemed);
                if (parse == null) {
                    parse = new Date();
                }

                calendar.setTime(parse);
                // Field 1 is Calendar.YEAR, so the promo lasts one year from redemption: one
                // redeemed eleven months ago is active, and one redeemed thirteen months ago is
                // not.
                calendar.add(1, 1);
                Calendar now = Calendar.getInstance();
                if (now.getTime().before(calendar.getTime())) {
                    return true;
                }

                Logger4.warn(COMPANION.getLogTag(), "isPromoActivated - expired");
            } catch (Exception e) {
                String tag = AppUtils.getClassName(BillingProperties.class);
                Logger4.logError(tag, "Handled - isPromoActivated:" + e, e);
            }

            // Reached on expiry or on a parse failure. The stored date is cleared to "", so later
            // calls return false at the empty check without parsing again.
            this.edit().setPromoActivation("").apply();
            return false;
        }
    }

    /**
     * Returns "" rather than null when no offer type is stored.
     */
    public final String getOfferType() {
        String value = this.getString("offer_type", "");
        return value != null ? value : "";
    }

    /**
     * Only "60_days_free" and "6_months_free" choose a promo SKU. Any other offer, or no active
     * promo, falls back to SUBSCRIPTION_MONTHLY_002.
     */
    public final Subscriptions.SubscriptionSku getSubscriptionMonthly() {
        Subscriptions.SubscriptionSku sku;
        if (isPromoActive()) {
            switch (getOfferType()) {
                case "60_days_free":
                    sku = Subscriptions.SubscriptionSku.SUBSCRIPTION_MONTHLY_60D;
                    break;
                case "6_months_free":
                    sku = Subscriptions.SubscriptionSku.SUBSCRIPTION_MONTHLY_6M;
                    break;
                default:
                    sku = Subscriptions.SubscriptionSku.SUBSCRIPTION_MONTHLY_002;
                    break;
            }
        } else {
            sku = Subscriptions.SubscriptionSku.SUBSCRIPTION_MONTHLY_002;
        }

        return sku;
    }


    /**
     * Yearly mapping: "60_days_free" gives SUBSCRIPTION_YEARLY_60D, "6_months_free" gives
     * SUBSCRIPTION_YEARLY_002, and everything else gives SUBSCRIPTION_YEARLY_001.
     */
    public final Subscriptions.SubscriptionSku getSubscriptionYearly() {
        Subscriptions.SubscriptionSku sku;
        if (isPromoActive()) {
            switch (getOfferType()) {
                case "60_days_free":
                    sku = Subscriptions.SubscriptionSku.SUBSCRIPTION_YEARLY_60D;
                    break;
                case "6_months_free":
                    sku = Subscriptions.SubscriptionSku.SUBSCRIPTION_YEARLY_002;
                    break;
                default:
                    sku = Subscriptions.SubscriptionSku.SUBSCRIPTION_YEARLY_001;
                    break;
            }
        } else {
            sku = Subscriptions.SubscriptionSku.SUBSCRIPTION_YEARLY_001;
        }

        return sku;
    }

    public abstract boolean isBillingReady();

    /**
     * Each call returns a new editor on the BILLING file.
     */
    public final BillingProperties.BillingPropertiesEditor edit() {
        return new BillingProperties.BillingPropertiesEditor(BaseProperties.PropertiesFile.BILLING);
    }

    public BillingProperties() {
        super(BaseProperties.PropertiesFile.BILLING);
    }

    static {
        COMPANION = new BillingProperties.Companion((DefaultConstructorMarker) null);
        LOG_TAG$delegate = LazyKt.lazy(LogTagProvider.INSTANCE);
        DURATION_PATTERN = Pattern
                .compile("([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?",
                        2);
    }

    public final class BillingPropertiesEditor extends BaseProperties.Editor {

        /**
         * Marks the user as previously subscribed and stores the purchase under its product id as
         * the response data and signature joined by ">>>>>".
         */
        public final BillingProperties.BillingPropertiesEditor putPurchase(String productId, PurchaseInfo purchaseInfo) {
            Intrinsics.checkParameterIsNotNull(productId, "productId");
            Intrinsics.checkParameterIsNotNull(purchaseInfo, "purchaseInfo");
            this.putBoolean("is_previously_subscribed", true);
            this.putString(productId, purchaseInfo.getResponseData() + ">>>>>" + purchaseInfo.getSignature());
            return this;
        }

        /**
         * isPromoActive accepts only a yyyy-MM-dd value here; "" counts as no promo.
         */
        public final BillingProperties.BillingPropertiesEditor setPromoActivation(String redeemedOn) {
            Intrinsics.checkParameterIsNotNull(redeemedOn, "redeemedOn");
            this.putString("promo_activation", redeemedOn);
            return this;
        }

        public final BillingProperties.BillingPropertiesEditor setOfferType(String offerType) {
            Intrinsics.checkParameterIsNotNull(offerType, "offer_type");
            this.putString("offer_type", offerType);
            return this;
        }

        /**
         * Removes the entry stored under every primary and secondary SKU, which are the keys
         * putPurchase writes. is_previously_subscribed stays set.
         */
        public final BillingProperties.BillingPropertiesEditor clearSubscriptionSkus() {
            Iterator iterator = Subscriptions.SkuLists.getPrimarySkus().iterator();

            String sku;
            while (iterator.hasNext()) {
                sku = (String) iterator.next();
                this.remove(sku);
            }

            iterator = Subscriptions.SkuLists.getSecondarySkus().iterator();

            while (iterator.hasNext()) {
                sku = (String) iterator.next();
                this.remove(sku);
            }

            return this;
        }

        public BillingPropertiesEditor(BaseProperties.PropertiesFile cache) {
            super(cache);
        }
    }

    public static final class Companion {

        public final String getLogTag() {
            return (String) BillingProperties.LOG_TAG$delegate.getValue();
        }

        /**
         * Approximates with 365-day years, 30-day months and 7-day weeks. For example, "P1Y2M"
         * gives 365 + 60 = 425 and "P3W4D" gives 21 + 4 = 25.
         */
        public final int durationToDays(CharSequence text) {
            Intrinsics.checkParameterIsNotNull(text, "text");
            Matcher matcher = BillingProperties.DURATION_PATTERN.matcher(text);
            if (matcher.matches()) {
                int sign = Intrinsics.areEqual("-", matcher.group(1)) ? -1 : 1;
                String year = matcher.group(2);
                String month = matcher.group(3);
                String week = matcher.group(4);
                String day = matcher.group(5);
                // Text that doesn't match, or a bare "P" with no parts, returns 0. A signed part
                // such as "P-2D" is parsed as -2.
                if (!(year == null && month == null && day == null && week == null)) {
                    int yearDays = year != null ? Integer.parseInt(year) : sign * 0;
                    int monthDays = month != null ? Integer.parseInt(month) : sign * 0;
                    int weekDays = week != null ? Integer.parseInt(week) : sign * 0;
                    int dayDays = day != null ? Integer.parseInt(day) : sign * 0;
                    return yearDays * 365 + monthDays * 30 + weekDays * 7 + dayDays;
                }
            }

            return 0;
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
