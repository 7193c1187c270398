/*
 * Shows a two-page horizontal onboarding pager with a page indicator, a close button and a
 * more-info link. onCreate styles the status bar, builds the pager, and only then binds the
 * buttons. Back and close both go through onBackPressed. It finishes the screen and stores a flag
 * in shared preferences, keyed by user id, recording that onboarding was seen.
 */
package org.melriria.game.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.views.PaginationIndicatorView;
import org.melriria.game.views.PaginationView;

import unnamed.AppUtils;
import androidx.core.content.ContextCompat;
import unnamed.UserSession;

public class OnboardingActivity extends DataDroidActivity  {

    public static final String TAG = AppUtils.getClassName(OnboardingActivity.class);

    /**
     * Assigned in setupPager and null before it runs.
     */
    public ImageView closeButton;

    public Button moreButton;

    @Override
    public String getScreenName() {
        return "OnBoarding";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

        // This still runs after finish, which only schedules the close. Both the back key and the
        // close button reach this line.
        markOnboardingSeen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        applyStatusBarStyle();

        setupPager();

        // Must come after setupPager, which is where closeButton and moreButton are looked up.
        bindClickListeners();
    }

    public final void markOnboardingSeen() {
        // The key includes the user id, so user id 42 gives ONBOARDING42 and the flag is kept
        // separately for each account.
        final String key = "ONBOARDING" + UserSession.getUserId();

        SharedPreferences prefs = MelriRiaApplication.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, true);
        // apply writes in the background, so the activity does not wait for the flag to reach
        // disk.
        editor.apply();
    }

    public final void applyStatusBarStyle() {
        Window window = getWindow();
        // The translucent flag is cleared and system bar backgrounds are enabled, because
        // setStatusBarColor only takes effect with that combination.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.onboarindStatusbar));
    }

    public final void bindClickListeners() {
        closeButton.setOnClickListener(view -> onCloseClicked(view));
        moreButton.setOnClickListener(view -> onMoreClicked(view));
    }

    public final void setupPager() {
        LinearLayout container = (LinearLayout) findViewById(R.id.llcontainer);
        PaginationView pagingView = new PaginationView(this);
        pagingView.setHorizontalScrollBarEnabled(false);
        container.addView(pagingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        PaginationIndicatorView pageIndicatorView = (PaginationIndicatorView) findViewById(R.id.pgiOnboarding);
        pagingView.setPaginationIndicatorView(pageIndicatorView);

        RelativeLayout[] layouts = new RelativeLayout[2];

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Each page gets the full screen width, so one page fills the pager at a time.
        int width = metrics.widthPixels;

        layouts[0] = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_onboarding, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        layouts[0].setLayoutParams(params);

        layouts[1] = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_onboarding_two, null);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        layouts[1].setLayoutParams(params1);

        pagingView.addPages(layouts);

        closeButton = (ImageView) findViewById(R.id.btn_cross);
        moreButton = (Button) findViewById(R.id.btn_more);
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    private void onMoreClicked(View view) {
        // Opens the support URL from resources in WebActivity, titled with the more-info string.
        String url = getString(R.string.onboarding_support_url);
        startActivity(WebActivity.newIntent(this, url, getString(R.string.moreinfo)));
    }
}
