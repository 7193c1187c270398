/*
 * Shows one challenge: a header with its image, title, description, ranking text, participant
 * count and days left, above a pager with leaderboard and activity tabs. The challenge, optional
 * course list and an is-new flag arrive as intent extras from newIntent or newIntentWithFlag, and
 * onCreate reads them. Scrolling fragments call setTranslationY, which slides the header and keeps
 * the other tab's fragment at the same offset. Invite, join, edit and delete results flow back
 * through onActivityResult and the two background tasks, which set resultCode. onBackPressed
 * either returns resultCode or, for a new challenge, broadcasts a refresh.
 */
package org.melriria.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.transition.Explode;
import android.transition.Slide;
import android.transition.Transition;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import androidx.core.content.ContextCompat;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.async.BranchShareAsync;
import org.melriria.game.data.model.Challenge;
import org.json.JSONObject;

import unnamed.ActivityFragment;
import unnamed.AppUtils;
import unnamed.DialogHelper;
import unnamed.LeaderboardFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.Logger4;
import unnamed.MessageType;
import unnamed.ServerApi;
import unnamed.UserSession;

public class ChallengeActivity extends DataDroidActivity implements View.OnClickListener {

    private static final String TAG4 = AppUtils.getClassName(ChallengeActivity.class);
    /**
     * Intent extra key for the boolean read in onCreate; when true, leaving the screen sends a
     * local refresh broadcast instead of setting a result.
     */
    private static final String EXTRA_ISNEW = "isNew";
    /**
     * Request codes passed to startActivityForResult and told apart in onActivityResult; they must
     * stay distinct.
     */
    private static final int REQUEST_CHALLENGE = 1;
    private static final int REQUEST_INVITE = 2;
    private static final int REQUEST_CHALLENGE_EDIT = 3;

    /**
     * Extra key used both for the incoming challenge and for the edited challenge returned by
     * ChallengeDetailsActivity.
     */
    private static final String PARAM_CHALLENGE = "extra_challenge";

    private Challenge challenge = null;
    /**
     * Courses passed through unchanged to ChallengeDetailsActivity; null when the extra was
     * omitted because the list was empty.
     */
    private ArrayList courses;
    private final DisplayImageOptions imageOptions;

    private TextView leaderboardTab = null;
    private View activityTab = null;
    private TextView activityCountText = null;
    private ViewPager viewPager = null;
    private LinearLayout topHeader = null;
    private Button inviteButton;

    private ProgressBar progressSpinner;
    /**
     * Options item whose title and icon switch between invite and join; every use checks it for
     * null first.
     */
    private MenuItem menuItem = null;
    /**
     * Measured header height in pixels; 0 until the first pre-draw pass in onCreate sets it, and
     * setTranslationY uses it as the collapse limit.
     */
    private int headerHeight = 0;
    /**
     * Height of the tab strip in pixels (38dp converted in onCreate), which stays visible when the
     * header is collapsed.
     */
    private float tabOffset = 0;
    /**
     * Result returned by onBackPressed when the screen is not new; raised to RESULT_OK after an
     * edit, a delete or a successful join.
     */
    private int resultCode = 0;
    private boolean isNew = false;

    public ChallengeActivity() {
        super();
        // Shows a placeholder drawable while loading, keeps any current image instead of clearing
        // it, and caches each image in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.challenge_temp)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Enum order must match pager order, because onClick uses ordinal() as the page index and
     * getCount uses the number of values.
     */
    public enum Tab {
        LEADERBOARD, ACTIVITY;

        public static Tab fromPosition(int position) {
            // Position 0 maps to LEADERBOARD and any other position, such as 1, maps to ACTIVITY.
            return position == 0 ? LEADERBOARD : ACTIVITY;
        }
    }

    /**
     * Contract that each pager fragment must implement, because TabPagerAdapter casts every
     * fragment it holds to this type.
     */
    public interface TabFragment {

        Tab getTabType();

        void setHeaderHeight(int heightHeader);

        void refresh();

        void setTranslationY(int translationY);
    }

    public static Intent newIntent(Context context, Challenge challenge, ArrayList courses) {
        return newIntentWithFlag(context, challenge, courses, false);
    }

    /**
     * The challenge extra is added only when non-null and the course extra only when the list has
     * items. isNew is always written, and onCreate reads it with a false default.
     */
    public static Intent newIntentWithFlag(Context context, Challenge challenge, ArrayList courses, boolean isNew) {
        Intent intent = new Intent(context, ChallengeActivity.class);
        if (challenge != null) {
            intent.putExtra(PARAM_CHALLENGE, (Parcelable) challenge);
        }
        if (courses != null && !courses.isEmpty()) {
            intent.putParcelableArrayListExtra("extra_courses", courses);
        }
        intent.putExtra(EXTRA_ISNEW, isNew);
        return intent;
    }

    @Override
    public String getScreenName() {
        return TAG4;
    }

    public Tab getCurrentTab() {
        // Turns the pager's current index into a Tab, so page 1 gives ACTIVITY.
        return Tab.fromPosition(viewPager.getCurrentItem());
    }

    @Override
    public void onActivityResult(int requestCode, int result, android.content.Intent data) {
        super.onActivityResult(requestCode, result, data);
        // Cancelled or failed results are ignored, so resultCode and the fragments stay as they
        // were.
        if (result == RESULT_OK) {
            if (requestCode == REQUEST_CHALLENGE) {
                ((TabPagerAdapter)viewPager.getAdapter()).refreshFragments();
            } else if (requestCode == REQUEST_INVITE) {
                // The picker returns primitive ids. They are boxed one by one because
                // InviteUsersTask takes Long[] arguments.
                long[] userIds = data.getLongArrayExtra("user_ids");
                Long[] ids = new Long[userIds.length];
                for (int i = 0; i < userIds.length; i++) {
                    ids[i] = userIds[i];
                }
                new InviteUsersTask(this).execute(ids);
            } else if (requestCode == REQUEST_CHALLENGE_EDIT) {
                // A deleted challenge closes this screen with RESULT_OK so the previous screen can
                // update.
                boolean deleted = data.getBooleanExtra("deleted", false);
                if (deleted) {
                    resultCode = RESULT_OK;
                    onBackPressed();
                } else {
                    if (menuItem != null) {
                        // Brings the options item in line with the current participation state,
                        // which may have changed while the details screen was open.
                        if (ChallengesActivity.isParticipating(challenge.id)) {
                            menuItem.setTitle(R.string.challenges_invite);
                            menuItem.setIcon(R.drawable.social_add_person);
                        } else {
                            menuItem.setTitle(R.string.challenges_join);
                            menuItem.setIcon(R.drawable.ic_action_btn_follow);
                        }
                    }
                    // When an edited challenge comes back, it replaces the current one and the
                    // header texts and days-left display are redrawn from it.
                    Challenge challenge1 = data.getParcelableExtra(PARAM_CHALLENGE);
                    if (challenge1 != null) {
                        challenge = challenge1;
                        TextView title = (TextView) findViewById(R.id.text_list_item_title);
                        title.setText(challenge.display_name);
                        TextView subtitle = (TextView) findViewById(R.id.text_list_item_desc);
                        subtitle.setText(challenge.getDescription());
                        showDaysLeft();
                    }
                    ((TabPagerAdapter)viewPager.getAdapter()).refreshFragments();
                }
                // Any edit result that is not a delete is still reported as RESULT_OK when the
                // user goes back.
                resultCode = RESULT_OK;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A new challenge is announced to listeners through a local broadcast, while an existing
        // one reports resultCode to the caller.
        if (isNew) {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("org.melriria.action.REFRESH"));
        } else {
            setResult(resultCode);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before super.onCreate and setContentView,
        // otherwise the window rejects it.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitleColor(toolbar);
        setupToolbar();
        progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);
        progressSpinner.setVisibility(View.VISIBLE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Without extras challenge stays null, and the dereferences below need a challenge, so
        // callers must build the intent with one.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            challenge = extras.getParcelable(PARAM_CHALLENGE);
            courses = extras.getParcelableArrayList("extra_courses");
            isNew = extras.getBoolean(EXTRA_ISNEW, false);
        }
        // Converts 38dp to pixels, for example 114px at a density of 3, to get the tab strip
        // height used when clamping the header.
        tabOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics());

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int displayWidth = point.x;
        setTitle(challenge.display_name);

        topHeader = (LinearLayout) findViewById(R.id.challenge_activity_top);

        ImageView circularImageView = (ImageView) findViewById(R.id.circular_list_main);

        // Setting challengeId as transition name for the shared challenge icon view
        circularImageView.setTransitionName(String.valueOf(challenge.id));

        // Definitions of transition and animation to or from next activity
        Transition transitionTo = new Slide();
        Transition transitionFrom = new Explode();
        transitionTo.setDuration(2000L);
        transitionFrom.setDuration(2000L);

        getWindow().setEnterTransition(transitionTo);
        getWindow().setExitTransition(transitionFrom);

        ViewGroup.LayoutParams layoutParams = circularImageView.getLayoutParams();
        // At a display width of 1080px the image becomes a 360px square.
        int side = displayWidth / 3;      // Image is a square of a third of the screen width
        layoutParams.width = side;
        layoutParams.height = side;

        ImageLoader.getInstance().displayImage(challenge.getImageUri(), circularImageView, imageOptions);
        final TextView text = (TextView) findViewById(R.id.text_list_item_title);
        text.setText(challenge.display_name);
        TextView rankText = (TextView) findViewById(R.id.text_list_item_summary);
        rankText.setText(challenge.getFriendlyRankingOrder(getResources()));

        findViewById(R.id.text_list_item_more).setOnClickListener(this);

        TextView subtitle = (TextView) findViewById(R.id.text_list_item_desc);
        subtitle.setText(challenge.getDescription());
        TextView participantCount = (TextView) findViewById(R.id.txt_challenge_participants);
        participantCount.setText(String.valueOf(challenge.challenge_user_count));

        showDaysLeft();

        leaderboardTab = (TextView) findViewById(R.id.challenges_leaderboard);
        activityTab = findViewById(R.id.challenges_activity);
        activityCountText = (TextView) findViewById(R.id.challenges_activity_main);

        viewPager = (ViewPager) findViewById(R.id.challenge_viewpager);
        inviteButton = (Button)findViewById(R.id.btnTBInvite);

        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), viewPager);
        viewPager.setAdapter(adapter);
        // The header height is known only after layout, so it is read on the first pre-draw and
        // passed to the fragments the adapter holds at that moment.
        topHeader.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing the listener first makes this run only once. Returning false
                        // skips that one frame's draw.
                        topHeader.getViewTreeObserver().removeOnPreDrawListener(this);
                        headerHeight = topHeader.getHeight();
                        adapter.setHeaderHeight(headerHeight);
                        Logger4.debug(TAG4, "heightHeader:" + headerHeight);
                        return false;
                    }
                });
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInviteOrJoinClicked();
            }
        });

        // The button label depends on whether the shared participation set already contains this
        // challenge's id.
        if (ChallengesActivity.isParticipating(challenge.id)) {
            inviteButton.setText("Invite");
        } else {
            inviteButton.setText("Join");
        }
        findViewById(R.id.ll_challenge_share).setOnClickListener(this);
        leaderboardTab.setOnClickListener(this);
        activityTab.setOnClickListener(this);
    }

    /** Shows the days left, or "ended", "ends today" or "pending" with the status label. */
    private void showDaysLeft() {
        // An ended challenge is detected by its status
        if(challenge.status == 2) {
            TextView textDaysLeft = (TextView) findViewById(R.id.txt_challenge_daysleft);
            textDaysLeft.setText(R.string.challenges_ended);
            TextView textDaysLeftDesc = (TextView) findViewById(R.id.txt_challenge_daysleft_desc);
            textDaysLeftDesc.setText(R.string.challenges_status);
        } else {
            int daysLeft = challenge.getDaysLeft();
            if (daysLeft == 0) {
                TextView textDaysLeft = (TextView) findViewById(R.id.txt_challenge_daysleft);
                textDaysLeft.setText(R.string.challenges_ends_today);
                TextView textDaysLeftDesc = (TextView) findViewById(R.id.txt_challenge_daysleft_desc);
                textDaysLeftDesc.setText(R.string.challenges_status);
            } else if (daysLeft < 0) {
                TextView textDaysLeft = (TextView) findViewById(R.id.txt_challenge_daysleft);
                textDaysLeft.setText(R.string.challenges_pending);
                TextView textDaysLeftDesc = (TextView) findViewById(R.id.txt_challenge_daysleft_desc);
                textDaysLeftDesc.setText(R.string.challenges_status);
            } else {
                TextView textDaysLeft = (TextView) findViewById(R.id.txt_challenge_daysleft);
                textDaysLeft.setText(String.valueOf(daysLeft));
                TextView textDaysLeftDesc = (TextView) findViewById(R.id.txt_challenge_daysleft_desc);
                textDaysLeftDesc.setText(R.string.challenges_days_left);
            }
        }
    }

    /**
     * Shows the shared activity count on the activity tab when it is positive.
     */
    public void setActivityCount(int count) {
        // A zero or negative count leaves any text already shown unchanged.
        if (count > 0) {
            activityCountText.setText(getString(R.string.challenges_activity_count, count));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles button clicks and calls respective handler method.
     */
    @Override
    public void onClick(View v) {
        // Share, more and the two tabs all come here. Any view that is not share or more is
        // treated as a tab tap.
        if (v.getId() == R.id.ll_challenge_share) {
            BranchShareAsync.ShareType shareType = BranchShareAsync.ShareType.CHALLENGE;
            shareType.setId(challenge.id);
            shareType.setSubjectId(challenge.display_name);
            shareType.setTextArgs(challenge.display_name);

            // ShareType.CHALLENGE is an enum constant, so setting its id and texts here also
            // changes them for every other user of that constant.
            new BranchShareAsync(this).execute(shareType);
            return;
        }
        if (v.getId() == R.id.text_list_item_more) {
            // The details screen can edit or delete the challenge, and it reports back under
            // REQUEST_CHALLENGE_EDIT.
            Intent intent = new Intent(this, ChallengeDetailsActivity.class);
            intent.putExtra(PARAM_CHALLENGE, (Parcelable) challenge);
            if (courses != null) {
                intent.putParcelableArrayListExtra("extra_courses", courses);
            }
            startActivityForResult(intent, REQUEST_CHALLENGE_EDIT);
            overridePendingTransition(R.anim.activity_slide_in_down, R.anim.activity_dummy);
            return;
        }
        // Switching the page also fires onPageSelected, which calls updateTabs again with the same
        // tab.
        Tab type = (v.getId() == R.id.challenges_leaderboard) ? Tab.LEADERBOARD : Tab.ACTIVITY;
        viewPager.setCurrentItem(type.ordinal());
        updateTabs(type);
    }

    /**
     * Set displayed tab light or dark based on current selection.
     *
     * @param type - Currently selected tab type.
     */
    private void updateTabs(Tab type) {
        Drawable left = null;
        Drawable right = null;
        // The selected tab gets the "on" drawable, and the left and right pieces form the two
        // halves of the segmented control.
        switch (type) {
            case LEADERBOARD:
                left = ContextCompat.getDrawable(this, R.drawable.tab_on_left);
                right = ContextCompat.getDrawable(this, R.drawable.tab_off_right);
                leaderboardTab.setTextColor(Color.WHITE);
                activityCountText.setTextColor(Color.parseColor("#ffffff"));
                break;
            case ACTIVITY:
                left = ContextCompat.getDrawable(this, R.drawable.tab_off_left);
                right = ContextCompat.getDrawable(this, R.drawable.tab_on_right);
                leaderboardTab.setTextColor(Color.parseColor("#ffffff"));
                activityCountText.setTextColor(Color.WHITE);
                break;
        }
        leaderboardTab.setBackground(left);
        activityTab.setBackground(right);
    }

    /**
     * Moves the header, kept between fully shown and collapsed down to the tabs,
     * and applies the same translation to the fragments of the other tabs.
     */
    public void setTranslationY(Tab tab, int translationY) {
        // Clamps to the range from -headerHeight + tabOffset up to 0. With a 300px header and a
        // 114px offset the limit is -186: -250 becomes -186, 20 becomes 0, and -100 stays as it
        // is.
        if (translationY >= 0 || !(translationY > -headerHeight + tabOffset)) {
            if (translationY < 0) {
                translationY = (int) (-headerHeight + tabOffset);
            } else if (translationY > -headerHeight + tabOffset) {
                translationY = 0;
            }
        }
        // The tab given as argument is the one that scrolled, so only the other tabs are shifted
        // to match the header.
        topHeader.setTranslationY(translationY);
        ((TabPagerAdapter) viewPager.getAdapter()).setFragmentTranslation(tab, translationY);
    }

    private void onInviteOrJoinClicked() {
        // A participant opens the user picker to invite others. A non-participant joins by sending
        // a one-element id array with the session user's id.
        if (ChallengesActivity.isParticipating(challenge.id)) {
            android.content.Intent intent = new android.content.Intent(this, FindInviteActivity.class);
            intent.putExtra("type", "invite");
            intent.putExtra("userid", UserSession.getUserId());
            startActivityForResult(intent, REQUEST_INVITE);
        } else {
            Long[] userIds = new Long[] { UserSession.getUserId() };
            JoinChallengeTask joinTask = new JoinChallengeTask(this);
            joinTask.execute(userIds);
        }
    }

    /**
     * Before onCreate assigns the spinner this does nothing.
     */
    public void setProgressVisible(boolean visible) {
        if (progressSpinner != null) {
            progressSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pager adapter holding the leaderboard and activity tab fragments.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Fragments created through instantiateItem, kept so the header height, refreshes and
         * translations can be sent to each of them.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public TabPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager) {
            // With this behaviour only the visible page's fragment is resumed, and the others stay
            // started.
            super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            viewPager.addOnPageChangeListener(this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the list entry at the pager position, which assumes the list order still
            // matches page positions.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment)super.instantiateItem(container, position);
            try {
                // The list is indexed by pager position where possible. A page instantiated before
                // a lower position is appended at the end of the list instead.
                fragments.add(Math.min(position, fragments.size()), f);
            } catch(Exception ex) {
                Logger4.error(TAG4, "Handled - instantiateItem:" + ex, ex);
            }
            return f;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call makes a new fragment for the current challenge. The FragmentPagerAdapter
            // base calls this only when no fragment exists yet for that page.
            switch (Tab.fromPosition(position)) {
                case LEADERBOARD:
                    return LeaderboardFragment.newInstance(challenge);
                case ACTIVITY:
                    return ActivityFragment.newInstance(challenge);
            }
            return null;
        }

        @Override
        public int getCount() {
            return Tab.values().length;
        }

        public void setHeaderHeight(int heightHeader) {
            // Unlike the other loops this one does not skip null entries.
            for (Fragment f : fragments) {
                ((TabFragment)f).setHeaderHeight(heightHeader);
            }
        }

        public void refreshFragments() {
            for (Fragment f : fragments) {
                if(f == null)
                    continue;
                ((TabFragment)f).refresh();
            }
        }

        /**
         * Fragments whose tab type equals exceptTab are left alone, and all the others get the
         * translation.
         */
        public void setFragmentTranslation(Tab exceptTab, int translationY) {
            for (Fragment f : fragments) {
                if(f == null)
                    continue;
                TabFragment tabFragment = (TabFragment)f;
                if(tabFragment.getTabType() == exceptTab) {
                    continue;
                }
                tabFragment.setTranslationY(translationY);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Provide appropriate tab text and image
         * based on what currently is the focus.
         */
        @Override
        public void onPageSelected(int position) {
            // Keeps the tab highlight in step with swipes as well as taps.
            updateTabs(Tab.fromPosition(position));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

    }


    public static class InviteUsersTask extends BackgroundTask<Long[], Void, JSONObject> {

        /**
         * Holds the activity weakly so the running task does not keep a finished screen alive. If
         * the activity is gone, no request is made and no result is shown.
         */
        private final WeakReference activityRef;
        private Dialog progressDialog = null;

        public InviteUsersTask(ChallengeActivity activity) {
            super(TAG4);
            activityRef = new WeakReference(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            //Show progress
            ChallengeActivity activity = (ChallengeActivity)activityRef.get();
            if (activity != null) {
                // The dialog is created only while the activity exists. onPostExecute dismisses
                // whatever was stored here.
                progressDialog = DialogHelper.createDialogWithMessage(
                        activity, activity.getString(R.string.challenges_inviting));
            }
        }

        @Override
        public JSONObject doInBackground(Long[]... params) {
            ChallengeActivity activity = (ChallengeActivity)activityRef.get();
            if (activity != null) {
                try {
                    // params[0] is the boxed id array built in onActivityResult. Any exception is
                    // logged and turns into a null result.
                    return ServerApi.inviteToChallenge(activity.challenge.id, params[0], null, null, TAG4);
                } catch (Exception e) {
                    Logger4.error(TAG4, "Handled - InviteUsersToChallenge:" + e, e);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the activity check, so it is closed even when the
            // screen has gone away.
            AppUtils.dismissDialog(progressDialog);
            ChallengeActivity activity = (ChallengeActivity)activityRef.get();
            if (activity != null) {
                // Success means the server response contains an added_user_id key. A null result
                // or a missing key shows the failure alert.
                if (result != null && result.has("added_user_id")) {
                    if (activity.menuItem != null) {
                        activity.menuItem.setTitle(R.string.challenges_invite);
                        activity.menuItem.setIcon(R.drawable.social_add_person);
                    }
                } else {
                    // failed to invite
                    MessageType.show(activity,
                            activity.getString(R.string.challenges_invite_challenge_failed), MessageType.ALERT);
                }
            }
        }
    }


    public static class JoinChallengeTask extends BackgroundTask<Long[], Void, JSONObject> {

        /**
         * Weak reference to the activity, as in InviteUsersTask, checked for null at each step.
         */
        private final WeakReference activityRef;
        private Dialog progressDialog = null;

        public JoinChallengeTask(ChallengeActivity activity) {
            super(TAG4);
            activityRef = new WeakReference(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            //Show progress
            ChallengeActivity activity = (ChallengeActivity)activityRef.get();
            if (activity != null) {
                progressDialog = DialogHelper.createDialogWithMessage(
                        activity, activity.getString(R.string.challenges_joining));
            }
        }

        @Override
        public JSONObject doInBackground(Long[]... params) {
            ChallengeActivity activity = (ChallengeActivity)activityRef.get();
            if (activity != null) {
                try {
                    // Sends the challenge id and the one-element user id array from
                    // onInviteOrJoinClicked. Any failure is logged and gives null.
                    return ServerApi.addUsersToChallenge(activity.challenge.id, params[0], TAG4);
                } catch (Exception e) {
                    Logger4.error(TAG4, "Handled - JoinUserToChallenge:" + e, e);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            AppUtils.dismissDialog(progressDialog);
            ChallengeActivity activity = (ChallengeActivity)activityRef.get();
            if (activity != null) {
                // On success the UI switches from join to invite and the id is added to the shared
                // joined set, so later isParticipating checks see it.
                if (result != null && result.has("added_user_id")) {
                    if (activity.menuItem != null) {
                        activity.menuItem.setTitle(R.string.challenges_invite);
                        activity.menuItem.setIcon(R.drawable.social_add_person);
                    }
                    activity.inviteButton.setText("Invite");
                    //update global joined challenge set
                    ChallengesActivity.addJoinedChallenge(activity.challenge.id);
                    // Makes onBackPressed report the join to the calling screen when the challenge
                    // is not new.
                    activity.resultCode = RESULT_OK;
                    DialogHelper.showJoinedChallenge(activity);
                } else {
                    // failed to join
                    MessageType.show(activity,
                            activity.getString(R.string.challenges_join_challenge_failed), MessageType.ALERT);
                }
            }
        }
    }
}
