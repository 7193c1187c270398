/*
 * Redeems a promo code with the server in the background and returns the resulting PromoStatus. An
 * activated code with a non-empty offer type stores today's date and that offer type in the
 * billing properties; a claimed code leaves them untouched. A null response, a missing or empty
 * status, an unknown status string or any exception clears both properties and yields
 * CODE_INVALID. The log tag comes lazily from PromoCodeLogTagInit through the companion.
 */
package org.melriria.game.async;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.CallbackTask;
import unnamed.BillingProperties;
import unnamed.DataCallback;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.FeatureFlags;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import unnamed.LazyKt;
import unnamed.Logger4;
import unnamed.ServerApi;
import unnamed.Unit;

/**
 * Verify code against online promos.
 */
public final class PromoCodeAsync extends CallbackTask {

    public static final Companion Companion = new Companion( null );
    public static final Lazy logTag$delegate = LazyKt.lazy( PromoCodeLogTagInit.INSTANCE );
    /**
     * Set from the constructor's second argument, named tag; that value is the code sent to the
     * server, not a log tag.
     */
    public final String promoCode;

    // ----------------------------------------------------------------------------------------------------------------
    // region Lifecycle

    public PromoCodeAsync( DataCallback listener, String tag )
    {
        // The companion resolves the lazy log tag here, before the parameter checks run.
        super( listener, Companion.getTag(Companion));
        Intrinsics.checkNotNullParameter( listener, "listener" );
        Intrinsics.checkNotNullParameter( tag, "tag" );
        this.promoCode = tag;
    }

    // endregion

    // ----------------------------------------------------------------------------------------------------------------
    // region Background Task

    @Override
    public PromoCodeAsync.PromoStatus doInBackground( Object... params ) {
        Intrinsics.checkNotNullParameter( params, "params" );
        // Set only when a response arrived but its status was empty; staying null means the
        // response itself was null, which triggers the warning below.
        Unit unit = null;

        try {
            JSONObject response = ServerApi.redeemPromoCode( this.promoCode );
            if (response != null) {
                Logger4.debug(getTag(), "PromoCodeAsync.doInBackground:" + response, null, 4, null );
                // optString returns an empty string when the key is absent, so a missing status is
                // handled like an empty one.
                String current = response.optString( "promo_status" );
                Intrinsics.checkNotNullExpressionValue( current, "current" );

                if (current.length() > 0) {
                    // valueOf throws for any text that does not exactly match a constant name, and
                    // that exception reaches the catch below, leading to CODE_INVALID.
                    PromoCodeAsync.PromoStatus promoStatus = PromoCodeAsync.PromoStatus.valueOf( current );
                    String offerType = response.optString( "offer_type", "" );
                    // Only CODE_ACTIVATED with a non-empty offer_type writes properties;
                    // CODE_CLAIMED, and an activation without an offer type, return the status
                    // unchanged.
                    if (promoStatus == PromoCodeAsync.PromoStatus.CODE_ACTIVATED) {
                        Intrinsics.checkNotNullExpressionValue( offerType, "offerType" );
                        if (offerType.length() > 0) {
                            // Formats the activation date as a four-digit year, month and day
                            // joined by dashes, in the US locale so the digits do not depend on
                            // the device language.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US );
                            BillingProperties.BillingPropertiesEditor editor = FeatureFlags.Companion.getBillingProperties().edit();
                            String currentTime = df.format( Calendar.getInstance().getTime());
                            Intrinsics.checkNotNullExpressionValue( currentTime, "format.format(Calendar.getInstance().time)" );
                            // Date and offer type are written together in one commit, so both
                            // change at the same time.
                            editor.setPromoActivation( currentTime ).setOfferType( offerType ).commit();
                        }
                    }
                    return promoStatus;
                }
                unit = Unit.INSTANCE;
            }

            if (unit == null) {
                Logger4.warn(getTag(), "PromoCodeAsync.doInBackground - response is NULL", null, 4, null );
            }
        }
        catch (Exception e) {
            Logger4.error(getTag(), "Handled - PromoCodeAsync.doInBackground:" + e, e);
        }

        // Reached on an exception, a null response or an empty promo status
        FeatureFlags.Companion.getBillingProperties().edit().setPromoActivation("").setOfferType("").commit();

        return PromoCodeAsync.PromoStatus.CODE_INVALID;
    }

    public static final Lazy getLogTag() {
        return logTag$delegate;
    }

    // endregion
    
    // ----------------------------------------------------------------------------------------------------------------
    // region Companion Object

    public static final class Companion
    {

        public Companion( DefaultConstructorMarker marker ) {
            this();
        }

        public Companion() {

        }

        public static final String getTag(Companion $this) {
            // Static entry point used by the constructor; it forwards to getLogTag on the given
            // companion.
            return $this.getLogTag();
        }

        /**
         * The class's unique log tag.
         */
        public final String getLogTag() {
            // The first call runs PromoCodeLogTagInit.invoke; later calls return the cached name.
            return (String)PromoCodeAsync.getLogTag().getValue();
        }

    }

    // endregion

    // ----------------------------------------------------------------------------------------------------------------
    // region Promo Status Enumeration

    public enum PromoStatus {
        CODE_ACTIVATED,
        CODE_CLAIMED,
        CODE_INVALID
    }

    // endregion

}
