/*
 * Entry screen for the marketing offer, which reads a campaign and a caller tag from the intent
 * extras and shows one of two fragments in its single container. Launcher builds that intent with
 * the same "marketing" and "from" keys that onCreate reads, so both must change together. A caller
 * tagged as the play-golf fragment gets the paged marketing screens, and one tagged as the main
 * activity gets the one-time offer. Any other tag, a missing campaign or missing extras show a
 * short toast and close the activity.
 */
package org.melriria.game.ui.remy.marketing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.Objects;

import org.melriria.game.R;
import org.melriria.game.data.model.MarketingCampaign;
import org.melriria.game.ui.DataDroidActivity;
import org.melriria.game.ui.MainActivity;

import unnamed.AppUtils;
import unnamed.Analytics;
import unnamed.PlayGolfFragment;
import unnamed.Toaster;

/**
 * Activity used for Remy Marketing Offer Display
 */
public final class RemyMarketingActivity extends DataDroidActivity {

    public static final Launcher launcher = new Launcher();

    public static final String logTag = AppUtils.makeLogTag(RemyMarketingActivity.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays the content out behind the system bars without hiding them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_single_fragment);
        // Hides the app bar from the shared single-fragment layout.
        findViewById(R.id.abl_main).setVisibility(View.GONE);
        // On recreation the fragment manager restores the fragment already placed, so adding one
        // here would stack a second copy.
        if( null != savedInstanceState ) {
            return;
        }
        final Bundle args = getIntent().getExtras();
        if( null != args ) {
            final MarketingCampaign mCampaign = args.getParcelable("marketing");
            if( null != mCampaign ) {
                final String launcherTag = args.getString("from");
                // Objects.equals accepts a missing "from" value, which falls through to the
                // unavailable branch.
                if (Objects.equals(launcherTag, PlayGolfFragment.TAG)) {
                    showMarketingScreens(mCampaign);
                }
                else if (Objects.equals(launcherTag, MainActivity.TAG)) {
                    showOneTimeOffer(mCampaign);
                }
                else {
                    showUnavailableAndFinish();
                }
            }
            else {
                showUnavailableAndFinish();
            }
        } else {
            showUnavailableAndFinish();
        }
    }

    public final void showUnavailableAndFinish() {
        Toaster.showMessageText(getString(R.string.remy_marketing_offer_unavailable), Toast.LENGTH_SHORT);
        finish();
    }

    public final void showOneTimeOffer(final MarketingCampaign campaign) {
        // The analytics event is logged before the fragment is swapped into fl_main.
        Analytics.GLOBAL_TRACKER.trackEvent("marketing_PRO", "one_time_notification", "view_visit");
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, RemyMarketingInitFragment.Companion.newInstance(campaign))
                .commit();
    }

    public final void showMarketingScreens(final MarketingCampaign campaign) {
        Analytics.GLOBAL_TRACKER.trackEvent("marketing_PRO", "marketing_screens", "view_visit");
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, RemyMarketingScreensFragment.companion.newInstance(campaign))
                .commit();
    }

    @Override
    public String getScreenName() {
        return logTag;
    }

    public static final class Launcher {
        /**
         * The tag passed as from decides which fragment onCreate shows, so it must be one of the
         * two tags onCreate compares against.
         */
        public final Intent createIntent(final Context context, final MarketingCampaign marketingCampaign, final String from) {
            final Bundle bundle = new Bundle();
            bundle.putParcelable("marketing", marketingCampaign);
            bundle.putString("from", from);
            final Intent intent = new Intent(context, RemyMarketingActivity.class);
            intent.putExtras(bundle);
            return intent;
        }

        public Launcher() {
            super();
        }
    }
}
