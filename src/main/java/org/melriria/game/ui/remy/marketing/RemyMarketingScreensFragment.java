/*
 * Shows a campaign's marketing pages. The campaign travels as a parcelable under the "marketing"
 * key: Companion.newInstance writes it and onViewCreated reads it back. Once the layout is
 * inflated, the bottom view is linked to the terms overlay and given the campaign. Three screen
 * views are then built, each sized to the display width and handed the same campaign, and added to
 * the pagination view along with its indicator. The static companion also measures the display
 * width, returning 0 when no window manager is available.
 */
package org.melriria.game.ui.remy.marketing;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.melriria.game.R;
import org.melriria.game.data.model.MarketingCampaign;
import org.melriria.game.views.PaginationIndicatorView;
import org.melriria.game.views.PaginationView;

import unnamed.AppUtils;
import unnamed.TrackedScreenFragment;

public final class RemyMarketingScreensFragment
        extends TrackedScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remy_marketing_screens, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are absent when the fragment is created without newInstance, and the campaign
        // then stays null.
        MarketingCampaign campaign = bundle != null ? bundle.getParcelable("marketing") : null;
        PaginationView pagination = view.findViewById(R.id.remy_marketing_screens_pagination);
        PaginationIndicatorView paginationIndicator = view.findViewById(R.id.remy_marketing_screens_pagination_indicator);
        RemyMarketingScreensBottomView bottomView = view.findViewById(R.id.remy_marketing_screens_bottom);
        View touchView = view.findViewById(R.id.remy_marketing_terms_conditions);
        // The cast requires the layout's terms view to be a RemyMarketingTermsView; otherwise it
        // throws ClassCastException.
        bottomView.setTermsAndConditionsView((RemyMarketingTermsView) touchView);
        // Only the bottom view is guarded here; the screens below receive the campaign even when
        // it is null.
        if (campaign != null)
            bottomView.setCampaign(campaign);
        pagination.setHorizontalScrollBarEnabled(false);
        pagination.setPaginationIndicatorView(paginationIndicator);
        Activity activity = getActivity();
        // Without an attached activity the width is 0, so every page is given zero width.
        int pageWidth = companion.getScreenWidth(activity != null ? activity.getWindowManager() : null);
        BaseRemyMarketingScreenView[] screens = new BaseRemyMarketingScreenView[]{
                new RemyMarketingScreenOneView(view.getContext(), null),
                new RemyMarketingScreenTwoView(view.getContext(), null),
                new RemyMarketingScreenThreeView(view.getContext(), null)
        };
        for (BaseRemyMarketingScreenView screen : screens) {
            // Each page is exactly one display width wide and fills the pagination height; on a
            // 1080 px display the three pages span 3240 px.
            screen.setLayoutParams(new LinearLayout.LayoutParams(pageWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            screen.setCampaign(campaign);
        }
        pagination.addPages(screens);
    }

    @Override
    public String getScreenName() {
        // The log tag doubles as the tracked screen name.
        return LOG_TAG;
    }

    public static final class Companion {

        public Companion() {
        }

        public final RemyMarketingScreensFragment newInstance(MarketingCampaign marketing) {
            Bundle args = new Bundle();
            args.putParcelable("marketing", marketing);
            RemyMarketingScreensFragment fragment = new RemyMarketingScreensFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public final int getScreenWidth(WindowManager windowManager) {
            if (windowManager == null)
                return 0;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // The width is reported in pixels from the default display's metrics.
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
    }

    public static final Companion companion = new Companion();
    public static final String LOG_TAG = AppUtils.makeLogTag(RemyMarketingScreensFragment.class);

}
