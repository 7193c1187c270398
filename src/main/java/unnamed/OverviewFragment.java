/*
 * Shows a player's overview screen: a header with name, avatar and two figures, a two-page pager
 * of filter settings, and a stats view fed by background tasks. When the view is created it starts
 * a FilterStatsTask with the filters cached for the user. When the host is not MainActivity it
 * also starts a LoadProfileAsync whose callback fills the header. The filter menu item and the
 * back press share the filterCollapsed flag: opening reveals the filter panel, while closing
 * conceals it, cancels any running stats task and starts a new one with the filters read back from
 * the pager pages.
 */
package unnamed;

import androidx.fragment.app.FragmentStatePagerAdapter;

import androidx.core.content.res.ResourcesCompat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.melriria.game.R;
import org.melriria.game.async.FilterStatsTask;
import org.melriria.game.async.LoadProfileAsync;
import org.melriria.game.data.model.OverviewFilter;
import org.melriria.game.data.model.User_Stats;
import org.melriria.game.ui.CoachNotesActivity;
import org.melriria.game.ui.DataDroidActivity;
import org.melriria.game.ui.InfoImageActivity;
import org.melriria.game.ui.InsightsActivity;
import org.melriria.game.ui.MainActivity;
import org.melriria.game.views.HelpButton;
import org.melriria.game.views.RevealFrameLayout;
import org.melriria.game.views.StudentOverView;

public class OverviewFragment extends TrackedScreenFragment implements FilterToggleable, View.OnClickListener, View.OnTouchListener {

    public static final String TAG = AppUtils.getClassName(OverviewFragment.class);
    private ViewPager viewPager;
    private OverviewPagerAdapter pagerAdapter;
    private TextView nameTV;
    private TextView followerTV;
    private TextView followingTV;
    private TextView scoreTV;
    private ImageView avatarIV;
    private OverviewFilter[] filters;
    private FilterStatsTask overviewTask;
    private StudentOverView studentOverView;
    private View dialogLayout;
    private RevealFrameLayout filterReveal;
    private MenuItem filterItem;
    private DisplayImageOptions imageOptions;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final ImageLoadingListener loadingListener = new FadeInImageListener();
    /**
     * True while the filter panel is hidden; every open or close flips it, and tintMenuIcons and
     * onTouch read it.
     */
    private boolean filterCollapsed = true;
    private long userId;
    private LoadProfileAsync statsTask;
    /**
     * Kept so onDestroyView can remove the same listener that onViewCreated registered.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * Drives one FilterStatsTask: it shows a loading layout while the task runs, then pushes the
     * result, together with the filters it was created with, into the stats view.
     */
    public class FilterLoadCallback implements DataCallback {

        private final OverviewFilter[] filters;

        FilterLoadCallback(OverviewFilter[] filters) {
            this.filters = filters;
        }

        void showLoading() {
            // The delayed call can run after the fragment has left its activity, so it stops when
            // there is no activity to load the animation from.
            if (getActivity() == null || !isAdded()) {
                return;
            }

            trackEvent("COACH PORTAL", "OVERVIEW FILTER", "Refresh");

            dialogLayout.setVisibility(View.VISIBLE);
            dialogLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down));

        }

        void hideLoading() {
            dialogLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPreExecute() {

            if (dialogLayout == null) {
                return;
            }

            // Posted on the dialog view with a 100 ms delay, so it runs on the UI thread.
            dialogLayout.postDelayed(() -> {
                FilterLoadCallback.this.showLoading();
            }, 100);

        }

        @Override
        public void onProgressUpdate(Object... values) {

        }

        @Override
        public void onPostExecute(Object result) {

            // The slide-out animation starts at once while GONE is applied 500 ms later, so the
            // layout stays visible while it animates out.
            dialogLayout.postDelayed(() -> {
                FilterLoadCallback.this.hideLoading();
            }, 500);

            dialogLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_up));

            // A null result leaves the stats view showing its previous data.
            if (result == null) {
                return;
            }

            studentOverView.setData((Map) result);
            studentOverView.setFilters(filters);
            studentOverView.startAnimation();
        }
    }

    /**
     * Moves the blue background by half the scroll offset, truncated to int: scrollY 400 gives a
     * translation of 200, and scrollY 3 gives 1.
     */
    public static void parallaxBackground(View view) {
        int paralax = (int) (view.getScrollY() * .5);
        View v = view.findViewById(R.id.view_blue_background);
        v.setTranslationY(paralax);
    }

    /**
     * Opens the info screen with the explanation caption and image; does nothing when the fragment
     * has no activity.
     */
    private void openStrokesInfo(View view) {
        String caption = getString(R.string.strokes_graph_explained);
        FragmentActivity activity = getActivity();

        if (activity != null) {
            Intent intent = InfoImageActivity.createIntent(activity, caption, R.drawable.overview_info, "https://support.example/customer/portal/articles/2215255?b_id=10625");
            startActivity(intent);
        }
    }

    /**
     * The id stored here under user_id is read back in onCreate with the same key.
     */
    public static OverviewFragment newInstance(long userId) {
        OverviewFragment out = new OverviewFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        out.setArguments(args);

        return out;
    }


    /**
     * Only ever closes the panel, and does nothing when it is already collapsed. Unlike the menu
     * and back paths, it starts no new stats task.
     */
    @Override
    public void toggleFilter() {
        if (!filterCollapsed) {
            int buttonPositionX = getFilterButtonX();

            filterReveal.conceal(buttonPositionX);
            filterCollapsed = !filterCollapsed;

            tintMenuIcons();
        }
    }

    private void openCoachNotes() {
        trackEvent("COACH PORTAL", "COACH NOTES", "Click:" + isOwnOverview());
        Intent intent = CoachNotesActivity.createIntent(getContext(), userId);
        startActivity(intent);
    }

    /**
     * Gives the x origin for the reveal and conceal animations: the horizontal centre of the
     * filter menu view on screen, so a left edge of 900 and a width of 96 give 948. Without an
     * activity it returns 0, and when that view is not found it returns the full display width.
     */
    private int getFilterButtonX() {

        if (getActivity() == null) {
            return 0;
        }

        View buttonCoords = getActivity().findViewById(R.id.menu_filter);
        if (buttonCoords != null) {
            int[] location = new int[2];
            buttonCoords.getLocationOnScreen(location);

            return (location[0] + (buttonCoords.getWidth() / 2));
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displayMetrics);

            return displayMetrics.widthPixels;
        }
    }

    /**
     * Builds the two filters in pager order, one per page, each loaded under a key that includes
     * the user id (user 42 gives filter_one_42 and filter_two_42), with LAST_ROUND passed for the
     * first and LAST_3_ROUNDS for the second.
     */
    private OverviewFilter[] createFilters() {
        OverviewFilter filter1 = OverviewFilter.loadCachedFilter("filter_one_" + userId, OverviewFilter.Filter.LAST_ROUND);
        OverviewFilter filter2 = OverviewFilter.loadCachedFilter("filter_two_" + userId, OverviewFilter.Filter.LAST_3_ROUNDS);
            @SuppressWarnings("all") OverviewFilter[] overviewFilters = new OverviewFilter[]{
                filter1,
                filter2
        };
        return overviewFilters;
    }

    /**
     * Fills the header from a LoadProfileAsync result; a null result or a fragment without an
     * activity leaves the header untouched.
     */
    public class StatsLoadCallback implements DataCallback {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProgressUpdate(Object... values) {
        }

        @Override
        public void onPostExecute(Object result) {

            if (result == null) {
                return;
            }

            if (getActivity() == null) {
                return;
            }

            LoadProfileAsync.ProfileResult profileResult = (LoadProfileAsync.ProfileResult) result;

            nameTV.setText(profileResult.user.getFullName());

            // Shows -- when the handicap equals either sentinel value. A negative handicap is
            // shown as + followed by its formatted absolute value, so -1.5 becomes + and
            // formatFloat(1.5).
            String handicap = "--";
            if (profileResult.attributes.getHandicapAsFloat() != -2.1474836E9F && profileResult.attributes.getHandicapAsFloat() != Float.MIN_VALUE) {
                if (profileResult.attributes.getHandicapAsFloat() < 0) {
                    handicap = "+" + AppUtils.formatFloat(Math.abs(profileResult.attributes.getHandicapAsFloat()));
                } else {
                    handicap = "" + AppUtils.formatFloat(profileResult.attributes.getHandicapAsFloat());
                }
            }
            followerTV.setText(handicap);

            User_Stats stats = profileResult.stats;
            // Scales the strokes over par to 18 holes and adds them to 72, using integer
            // arithmetic: score 95, par 90 over 36 holes gives (5*18)/36 = 2, so 74. Zero holes
            // shows -- and avoids the division.
            if (stats.total_holes == 0) {
                followingTV.setText("--");
            } else {
                long score = 72 + ((stats.score - stats.par) * 18) / stats.total_holes;
                followingTV.setText(String.valueOf((int) score));
            }

            // Replaces the %SIZE% placeholder in the avatar URL with medium, and prefixes http: to
            // a non-empty URL that lacks http, so scheme-relative paths can load. A null URL skips
            // image loading.
            String url = profileResult.user.avatar;
            if (url != null) {
                url = url.replace("%SIZE%", "medium");

                if (!TextUtils.isEmpty(url) && !url.contains("http")) {
                    url = "http:" + url;
                }
                imageLoader.displayImage(url, avatarIV, imageOptions, loadingListener);
            }

            if (profileResult.attributes != null) {
                scoreTV.setText(profileResult.attributes.getUserHomeCourse());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Avatars are cached on disk only and drawn as circles with a grey border; the default
        // avatar is shown when the URI is empty or loading fails.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.avatar)
                .showImageOnFail(R.drawable.avatar)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .displayer(new CircleBitmapDisplayer(Color.parseColor("#cccccc"), 1f))
                .build();

        // Needed so onCreateOptionsMenu is called. The filters are created after userId is read
        // because their cache keys include it.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong("user_id");
        }
        filters = createFilters();
    }

    /**
     * The own overview is the one hosted by MainActivity; this choice selects the menu, the layout
     * and which header controls are wired.
     */
    private boolean isOwnOverview() {
        return getActivity() instanceof MainActivity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        int resourceID;
        if (isOwnOverview()) {
            resourceID = R.menu.main_overview;
        } else {
            resourceID = R.menu.user_overview;
        }

        inflater.inflate(resourceID, menu);
        filterItem = menu.findItem(R.id.menu_filter);

        MenuItem coachPortal = menu.findItem(R.id.badge);
        MenuItem coachNotes = menu.findItem(R.id.menu_notes);

        // Tints the three icons white. mutate gives each drawable its own state, so the tint does
        // not carry over to other users of the same icon. Any exception, such as an item missing
        // from the inflated menu, is logged, and the icons after it keep their default tint.
        try {
            Drawable badgeDrawable = coachPortal.getIcon();
            if (badgeDrawable != null) {
                badgeDrawable.mutate();
                int coachPortalColor = ResourcesCompat.getColor(getResources(), R.color.cgWhite, null);
                badgeDrawable.setColorFilter(coachPortalColor, PorterDuff.Mode.SRC_ATOP);
            }

            Drawable coachNotesDrawable = coachNotes.getIcon();
            if (coachNotesDrawable != null) {
                coachNotesDrawable.mutate();
                int coachNotesColor = ResourcesCompat.getColor(getResources(), R.color.cgWhite, null);
                coachNotesDrawable.setColorFilter(coachNotesColor, PorterDuff.Mode.SRC_ATOP);
            }

            Drawable drawable = filterItem.getIcon();
            if (drawable != null) {
                drawable.mutate();
                int colorID = ResourcesCompat.getColor(getResources(), R.color.cgWhite, null);
                drawable.setColorFilter(colorID, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            Logger4.error(TAG, "HANDLED: " + e.toString());
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        int resourceID;
        if (isOwnOverview()) {
            resourceID = R.layout.fragment_overview;
        } else {
            resourceID = R.layout.fragment_user_overview;
        }

        return inflater.inflate(resourceID, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Either task may still be running here, so each is cancelled with interruption allowed.
        if (overviewTask != null) {
            overviewTask.cancel(true);
        }
        if (statsTask != null) {
            statsTask.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the parallax listener before super runs, because getView is needed to reach the
        // scroll view. The observer is checked with isAlive because removing a listener from a
        // dead observer throws.
        View view = getView();
        if (view != null && scrollListener != null) {
            ViewTreeObserver observer = view.findViewById(R.id.nsv_overview).getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnScrollChangedListener(scrollListener);
            }
        }
        scrollListener = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each tap flips the panel. When closed, the tap reveals it and hides the loading layout.
        // When open, the tap conceals it, cancels a running stats task and reloads with the
        // filters set on the pages. The flag flips afterwards, and the icon is tinted from the new
        // state.
        if (id == R.id.menu_filter) {
            trackEvent("COACH PORTAL", "OVERVIEW FILTER", "Click:" + isOwnOverview());
            int buttonPositionX = getFilterButtonX();

            if (filterCollapsed) {
                filterReveal.reveal(buttonPositionX);
                dialogLayout.setVisibility(View.GONE);
            } else {
                filterReveal.conceal(buttonPositionX);
                if (overviewTask != null) {
                    overviewTask.cancel(true);
                }
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    OverviewFilter[] currentFilters = pagerAdapter.getFilters();

                    overviewTask = new FilterStatsTask(userId, ((DataDroidActivity) activity).getScreenName(), false, new FilterLoadCallback(currentFilters));
                    overviewTask.execute(currentFilters);
                }
            }

            filterCollapsed = !filterCollapsed;

            tintMenuIcons();

            return true;
        } else if (id == R.id.menu_notes) {
            // Coach notes open only on another user's overview; on the own overview the tap is
            // still consumed.
            if (!isOwnOverview()) {
                openCoachNotes();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Tints the filter icon white while the panel is collapsed and red while it is open; errors
     * are logged and ignored.
     */
    private void tintMenuIcons() {
        try {
            Drawable drawable = filterItem.getIcon();
            if (drawable != null) {

                drawable.mutate();
                int colorID;
                if (filterCollapsed) {
                    colorID = ResourcesCompat.getColor(getResources(), R.color.cgWhite, null);
                } else {
                    colorID = ResourcesCompat.getColor(getResources(), R.color.american_red, null);
                }
                drawable.setColorFilter(colorID, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            Logger4.error(TAG, "HANDLED: " + e.toString());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollListener = () -> {
            parallaxBackground(view);
        };
        view.findViewById(R.id.nsv_overview).getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        // The help button exists only in some layouts, hence the null check.
        HelpButton helpButton = (HelpButton) view.findViewById(R.id.hlp_overview_info);
        if (helpButton != null) {
            helpButton.setOnClickListener(OverviewFragment.this::openStrokesInfo);
        }

        studentOverView = (StudentOverView) view.findViewById(R.id.student_overview);
        dialogLayout = view.findViewById(R.id.rl_dialog_layout);
        // Hidden until a stats task starts and showLoading makes it visible.
        dialogLayout.setVisibility(View.GONE);
        filterReveal = (RevealFrameLayout) view.findViewById(R.id.rfl_overview);
        // Touches on the reveal layout go to onTouch, which consumes them while the panel is open.
        filterReveal.setOnTouchListener(this);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.fl_main);
        pagerAdapter = new OverviewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        nameTV = (TextView) view.findViewById(R.id.firstnameTV);
        followerTV = (TextView) view.findViewById(R.id.txt_follower);
        followingTV = (TextView) view.findViewById(R.id.txt_following);

        View decorView = getView();

        if (decorView != null) {
            avatarIV = (ImageView) decorView.findViewById(R.id.avatarIV);
            scoreTV = (TextView) decorView.findViewById(R.id.scoreTV);
        }

        // The own overview only wires the insights button. Another user's overview reuses the
        // follower and following slots for handicap and score, makes their buttons unclickable,
        // shows its own insights button and loads the profile for the header.
        if (isOwnOverview()) {
            View insightsButton = view.findViewById(R.id.btn_insights);
            insightsButton.setOnClickListener(this);
        } else {
            View followersButton = view.findViewById(R.id.sFollowerB);
            followersButton.setClickable(false);

            View followingButton = view.findViewById(R.id.sFollowingB);
            followingButton.setClickable(false);

            TextView followerTextView = (TextView) view.findViewById(R.id.txt_user_followers);
            followerTextView.setText(getString(R.string.handicap));

            TextView scoreTextView = (TextView) view.findViewById(R.id.txt_user_following);
            scoreTextView.setText(getString(R.string.titleScore));

            View insightsLayout = view.findViewById(R.id.btn_user_insights);
            insightsLayout.setVisibility(View.VISIBLE);
            insightsLayout.setOnClickListener(this);

            FragmentActivity activity = getActivity();
            if (activity != null) {
                statsTask = new LoadProfileAsync(new StatsLoadCallback(), true, ((DataDroidActivity) activity).getScreenName());
                statsTask.execute(userId);
            }
        }

        // The first stats load always runs, using the filters from onCreate, and passes true where
        // the later reloads pass false.
        overviewTask = new FilterStatsTask(userId,((DataDroidActivity) getActivity()).getScreenName(), true, new FilterLoadCallback(filters));
        overviewTask.execute(filters);

    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean handleBackPressed() {

        // With the panel open, back first lets the current page hide its individual rounds. Only
        // if the page did not do so does back close the panel and reload the stats, as the filter
        // menu item does. When the panel is already collapsed the method returns false, so the
        // press goes on to the caller.
        if (!filterCollapsed) {
            OverviewFilterFragment fragment = (OverviewFilterFragment) pagerAdapter.getItem(viewPager.getCurrentItem());

            if (fragment.hideIndividualRounds()) {
                return true;
            }

            int buttonPositionX = getFilterButtonX();

            filterReveal.conceal(buttonPositionX);

            filterCollapsed = !filterCollapsed;

            tintMenuIcons();

            if (overviewTask != null) {
                overviewTask.cancel(true);
            }
            FragmentActivity activity = getActivity();
            if (activity != null) {
                OverviewFilter[] currentFilters = pagerAdapter.getFilters();

                overviewTask = new FilterStatsTask(userId, ((DataDroidActivity) activity).getScreenName(), false, new FilterLoadCallback(currentFilters));
                overviewTask.execute(currentFilters);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_insights || id == R.id.btn_user_insights) {
            trackEvent("COACH PORTAL", "INSIGHT", "Click");
            Intent intent = InsightsActivity.newIntent(getContext(), userId);
            startActivity(intent);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returns true to consume the event while the panel is open; when the panel is collapsed
        // the event is left for normal handling.
        return !filterCollapsed;
    }

    /**
     * Fades an avatar in only the first time its URI finishes loading. The list is static and
     * synchronized, so every listener shares it and records each URI it has animated; later loads
     * of the same URI appear without the fade.
     */
    static class FadeInImageListener extends SimpleImageLoadingListener {

        private static final List animatedUrls = Collections.synchronizedList(new LinkedList());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (!animatedUrls.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    animatedUrls.add(imageUri);
                }
            }
        }
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public byte[] getData() {
        return new byte[0];
    }

    private class OverviewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Page fragments are cached by position so that getPageTitle and getFilters can reach
         * pages created earlier.
         */
        SparseArray fragments = new SparseArray(2);

        @Override
        public int getCount() {
            return 2;
        }

        OverviewPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Before a page has been created, its title is a placeholder such as No title (1).
            OverviewFilterFragment fragment = (OverviewFilterFragment) fragments.get(position);

            return fragment != null ? fragment.describeFilter() : "No title (" + position + ")";

        }

        @Override
        public Fragment getItem(int position) {
            // Creates a page lazily from the filter at the same position and reuses it afterwards,
            // so filters must hold at least getCount entries.
            OverviewFilterFragment fragment = (OverviewFilterFragment) fragments.get(position);
            if (fragment == null) {
                OverviewFilter filter = filters[position];
                fragments.put(position, OverviewFilterFragment.newInstance(filter, userId));
            }
            return (Fragment) fragments.get(position);
        }

        OverviewFilter[] getFilters() {
            // Asks each cached page for its current filter, by position, so the result has one
            // entry per page created so far, which can be fewer than two.
            OverviewFilter[] out = new OverviewFilter[fragments.size()];
            for (int i = 0; i < fragments.size(); i++) {
                OverviewFilterFragment fragment = (OverviewFilterFragment) fragments.get(i);
                out[i] = fragment.resolveFilter();
            }
            return out;
        }
    }

    /**
     * Does nothing before the view is created, when there is no adapter yet.
     */
    public void refreshPages() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
