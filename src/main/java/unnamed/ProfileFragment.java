/*
 * Shows a golfer's profile for the user id passed in the fragment arguments: the round count,
 * follower counts, handicap, avatar, the latest activity entry and coach details, with buttons
 * that open related screens. onViewCreated finds the views, hides the controls meant only for the
 * owner when another user is shown, binds listeners and starts a LoadProfileAsync. Its callback
 * stores the ProfileResult in profileData and calls bindProfile, and the open methods later read
 * profileData. onResume reloads on every return after the first, and onDestroy cancels both
 * background tasks. The blue background's height follows the previous tab's window position, and
 * its offset follows the scroll.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.CoachActionAsync;
import org.melriria.game.async.LoadProfileAsync;
import org.melriria.game.async.LoadProfileAsync.ProfileResult;
import org.melriria.game.data.model.ActivityResponse;
import org.melriria.game.data.model.SettingsValue;
import org.melriria.game.ui.CaddieOnBoardingActivity;
import org.melriria.game.ui.ChallengesActivity;
import org.melriria.game.ui.ClubUsage;
import org.melriria.game.ui.CoachListActivity;
import org.melriria.game.ui.FindInviteActivity;
import org.melriria.game.ui.FollowerActivity;
import org.melriria.game.ui.FriendsActivity;
import org.melriria.game.ui.FriendsGameActivity;
import org.melriria.game.ui.MyGamesDetailsView;
import org.melriria.game.ui.SettingsActivity;
import org.melriria.game.ui.StatsSeriesActivity;
import org.melriria.game.ui.StudentsListActivity;
import org.melriria.game.ui.WebActivity;
import org.melriria.game.views.FontTextView;

/**
 * The refresh, getData and onBackPressed overrides do nothing: there is no data to hand over, and
 * the back press is never consumed.
 */
public class ProfileFragment extends TrackedScreenFragment implements FilterToggleable {

    public static final String LOG_TAG = AppUtils.getClassName(ProfileFragment.class);

    /**
     * Stays 0 when no arguments are given. It is compared with the session user id to decide
     * whether this is the owner's profile, and it is passed to every load and to most opened
     * screens.
     */
    public long           		userId							= 0;
	public TextView       		firstNameText;
	public TextView       		scoreText;
	public ImageView      		avatarImage;
	public RelativeLayout    	activityContainer;
    public View           		allActivityButton;

	public View clubBagButton;
	public RelativeLayout previousTab;
	public NestedScrollView scrollView;
	public View blueBackground;

	public View followerButton;
    public View followingButton;
    public View findFriendsButton;
    public View challengesButton;
    public View roundsButton;
    public View statsButton;
    public View coachButton;
    public View coachModeButton;
    public DisplayImageOptions displayOptions;
    /**
     * Null until the first load callback arrives, so every method that reads it checks it first.
     */
    public ProfileResult profileData;
    public ImageLoadingListener imageListener = new ProfileFragment.FadeInListener();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public LoadProfileAsync profileTask;
    public TextView followerText;
    public TextView followingText;
    public TextView roundCountText;
    public ViewFlipper flipper;
    public View coachDescLayout;
    public FontTextView coachDescText;
    public Button addRemoveCoachButton;
    public CoachActionAsync coachTask;
    public LinearLayout croutonRoot;
    /**
     * onViewCreated already starts a load, so the first onResume only clears this flag and each
     * later onResume reloads.
     */
    public boolean firstLoad = true;
    public View settingsText;
	public AppCompatButton smartCaddieButton;
	public View supportText;

	public ProfileFragment() { }

	/**
	 * The "userId" key must match the key onCreate reads back; an id of 0 is stored like any other
	 * value.
	 */
	public static ProfileFragment newInstance(long userId) {
		Bundle b = new Bundle();
		b.putLong("userId", userId);
		ProfileFragment f = new ProfileFragment();
		f.setArguments(b);
		return f;
	}

    @Override
	public String getScreenName() { return LOG_TAG; }

	@Override
	public void refresh() {
	}

	@Override
	public byte[] getData() { return null; }

	@Override
	public boolean onBackPressed() { return false; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Avatars fall back to the default avatar drawable for an empty or failing URI. They are
		// cached on disk but not in memory, and are drawn as a circle with a grey border 1 pixel
		// wide.
		displayOptions = (new DisplayImageOptions.Builder())
                .showImageForEmptyUri(R.drawable.avatar)
                .showImageOnFail(R.drawable.avatar)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .displayer(new CircleBitmapDisplayer(Color.parseColor("#cccccc"), 1f))
                .build();

		Bundle args = getArguments();
		if (args != null) {
			userId = args.getLong("userId", 0);
		}

		// Without this call onCreateOptionsMenu is never invoked, and the owner's menu would not
		// appear.
		setHasOptionsMenu(true);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the owner gets the profile menu; other users' profiles get the default menu.
        if(isOwnProfile())
    		inflater.inflate(R.menu.main_user_profile, menu);
        else super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled with interruption so they stop once the fragment is gone; the
        // load callbacks also return early when there is no activity.
        if(profileTask != null) profileTask.cancel(true);
        if(coachTask != null) coachTask.cancel(true);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		firstNameText = view.findViewById(R.id.firstnameTV);
		scoreText = view.findViewById(R.id.scoreTV);
		allActivityButton = view.findViewById(R.id.sAllActivityB);
		clubBagButton = view.findViewById(R.id.sClubBagB);
		followerButton = view.findViewById(R.id.sFollowerB);
		followingButton = view.findViewById(R.id.sFollowingB);
        coachModeButton = view.findViewById(R.id.btn_me_coachMode);
        coachButton = view.findViewById(R.id.btn_me_coach);
        settingsText = view.findViewById(R.id.txt_settings);
		followerText = view.findViewById(R.id.txt_follower);
		followingText = view.findViewById(R.id.txt_following);
		roundCountText = view.findViewById(R.id.txt_user_round_count);
		findFriendsButton = view.findViewById(R.id.sfindFriendsB);
		challengesButton = view.findViewById(R.id.btn_me_challenges);
		roundsButton = view.findViewById(R.id.btn_me_rounds);
		statsButton = view.findViewById(R.id.btn_me_stats);
		supportText = view.findViewById(R.id.txt_support);

		avatarImage = view.findViewById(R.id.avatarIV);
		activityContainer = view.findViewById(R.id.activityLL);
		flipper = view.findViewById(R.id.flipper);
		coachDescLayout = view.findViewById(R.id.ll_user_coach_desc);
		coachDescText = view.findViewById(R.id.txt_user_coach_desc);
		addRemoveCoachButton = view.findViewById(R.id.btn_Add_Remove_coach);
		croutonRoot = view.findViewById(R.id.ll_crouton_root);
		smartCaddieButton = view.findViewById(R.id.btn_me_tab_try_smart_caddie);
		scrollView = view.findViewById(R.id.nsv_me_tab);
		blueBackground = view.findViewById(R.id.view_blue_background);
		previousTab = view.findViewById(R.id.rl_me_tab_previous);

		// These controls serve only the owner. bindProfile re-shows the coach buttons only inside
		// an isOwnProfile check, so they stay hidden here.
		if (!isOwnProfile()) {
			coachModeButton.setVisibility(View.GONE);
			challengesButton.setVisibility(View.GONE);
			findFriendsButton.setVisibility(View.GONE);
			settingsText.setVisibility(View.GONE);
			coachButton.setVisibility(View.GONE);
			supportText.setVisibility(View.GONE);
			smartCaddieButton.setVisibility(View.GONE);
		}

		// The listener keeps resizing the background on each layout pass until the previous tab's
		// top lies more than 240dp below the window top. On a 3x screen minHeight is 720px: a tab
		// at y 650 keeps the listener, and a tab at y 900 removes it.
		float minHeight = UnitUtils.dipToPx(getResources(), 240);
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int location[] = adjustBlueHeight();
				if(location[1] > minHeight) scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		bindClickListeners();
		// The first load passes true, while the reloads started in onResume pass false.
		profileTask = new LoadProfileAsync(new ProfileFragment.ProfileLoadCallback(), true, LOG_TAG);
		profileTask.execute(new Long[]{userId});
	}

	@Override
	public void onResume() {
		super.onResume();

	    // Returning from, for example, the follower screen cancels any running load and starts a
	    // new one, so the counts are fetched again.
	    if (!firstLoad) {
			if(profileTask != null)
			profileTask.cancel(true);
			profileTask = new LoadProfileAsync(new ProfileLoadCallback(), false, LOG_TAG);
			profileTask.execute(new Long[]{userId});
		} else firstLoad = false;

		// Runs on every resume, so the Smart Caddie button shows the billing state as it is now;
		// bindClickListeners also calls it once.
		setupSmartCaddie();
	}

	public final void openFriends() {
		startActivity(new Intent(getActivity(), FriendsActivity.class).putExtra("userid", userId));
	}

    public final void openChallenges() {
        startActivity(new Intent(getActivity(), ChallengesActivity.class));
    }

    public final void openFollowing() {
        startActivity(new Intent(getActivity(), FollowerActivity.class).putExtra("type", "following").putExtra("userid", userId));
    }

    public final void openFollowers() {
        startActivity(new Intent(getActivity(), FollowerActivity.class).putExtra("type", "follower").putExtra("userid", userId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

	public final void openSettings() {
		FragmentActivity activity;
		// getActivity is null while the fragment is detached, and then the tap is ignored.
		if((activity = getActivity()) != null)
		startActivity(SettingsActivity.createIntent(activity, SettingsActivity.Mode.MAIN));
	}

	public final void openSupport() {
        // requireContext throws IllegalStateException if the fragment is detached, unlike the
        // getContext call beside it.
        startActivity(WebActivity.newIntent(getContext(), SupportUrlProvider.INSTANCE.getSupportUrl(requireContext()), getString(R.string.support_center)));
	}

    public final void openFindInvite() {
        Intent intent = new Intent(getActivity(), FindInviteActivity.class);
        intent.putExtra("type", "find");
        startActivity(intent);
    }

	public final void openClubBag() {
		FragmentActivity activity;
		if((activity = getActivity()) == null) return;
		// The owner opens their own club usage. For anyone else the user id, the value 2 and the
		// distance unit from the cached settings are passed, and nothing opens when userId is 0.
		if(isOwnProfile())
			startActivity(ClubUsage.createIntent(activity));
		else if(userId != 0) {
			SettingsValue value = ObjectCache.loadSettings();
			Intent intent = ClubUsage.createIntentWithUnits(activity, userId, 2, value.getDistance_uom());
			startActivity(intent);
		}
	}

	public final void openStats() {
		// Missing data and a round count below 1 are checked first. With totalRounds 0 the
		// no-stats message shows even before the user is loaded; with rounds but no user, the
		// loading message shows.
		if(profileData == null || profileData.totalRounds < 1) {
            showDialogWithResId(R.string.friends_toast_no_stats, MessageType.INFO, croutonRoot);
			return;
		} else if(profileData.user == null) {
            showDialogWithResId(R.string.loadingMessage, MessageType.INFO, croutonRoot);
			return;
		}

		Intent intent = StatsSeriesActivity.createIntent(getActivity(), userId, profileData.user.getFullName());
		startActivity(intent);
	}

	public final void openCoachList(boolean isCoachMode) {
		// Taps are silently ignored until a loaded profile with a user exists.
		if(profileData == null || profileData.user == null){
			return;
		}
		Intent intent;


        // Coach mode lists the coach's students; otherwise the list of coaches opens.
        if (!isCoachMode) {
            intent = new Intent(getActivity(), CoachListActivity.class);
        } else {
            intent = new Intent(getActivity(), StudentsListActivity.class);
        }
        // The app's current location string wins. When it is empty, the user's place of residence
        // is used if that is non-empty, and otherwise no location extra is sent.
        if (!MelriRiaApplication.getLocationString().isEmpty()) {
            intent.putExtra("location", MelriRiaApplication.getLocationString());
        } else if (profileData.user.attribute_value != null) {
            if (!profileData.user.attribute_value.getLatLngPlaceOfResidence().isEmpty()) {
                intent.putExtra("location", profileData.user.attribute_value.getLatLngPlaceOfResidence());
            }
        }
        startActivity(intent);
	}

	public final void openRounds() {
		// The round count is tested before the owner check, so an owner with 0 rounds gets the
		// no-game message. The owner branch uses session values and does not need
		// profileData.user.
		if(profileData == null || profileData.totalRounds < 1) {
            showDialogWithResId(R.string.noGameMessage, MessageType.INFO, croutonRoot);
			return;
		} else if(isOwnProfile()) {
			// The golfer's own rounds, from the first (no round to jump to).
			startActivity(MyGamesDetailsView.newIntent(getActivity(), 0L, UserSession.getUserId(), UserSession.getFirstName()));
		} else if(profileData.user == null) {
            showDialogWithResId(R.string.loadingMessage, MessageType.INFO, croutonRoot);
			return;
		} else
			startActivity(new Intent(getActivity(),
					FriendsGameActivity.class).putExtra("userid", userId).putExtra("firstName", profileData.user.getFullName()));
	}

	/**
	 * With no arguments userId is 0, so the profile counts as the owner's only if the session id
	 * is also 0.
	 */
	public final boolean isOwnProfile() { return userId == UserSession.getUserId(); }

    public final void bindClickListeners() {
		allActivityButton.setOnClickListener(v -> openFriends());
        roundsButton.setOnClickListener(v -> openRounds());
        statsButton.setOnClickListener(v -> openStats());
        clubBagButton.setOnClickListener(v -> openClubBag());
        followerButton.setOnClickListener(v -> openFollowers());
        followingButton.setOnClickListener(v -> openFollowing());
        findFriendsButton.setOnClickListener(v -> openFindInvite());
        challengesButton.setOnClickListener(v -> openChallenges());
        coachModeButton.setOnClickListener(v -> openCoachList(true));
        coachButton.setOnClickListener(v -> openCoachList(false));
        settingsText.setOnClickListener(v -> openSettings());
		supportText.setOnClickListener(v -> openSupport());
        addRemoveCoachButton.setOnClickListener(v -> toggleCoach());
		// Parallax: the blue background follows the scroll at 60% speed
		scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> blueBackground.setTranslationY((int) (scrollY * 0.6)));
		setupSmartCaddie();
	}

	public final void setupSmartCaddie() {
		// Other users never see the button: onViewCreated already hid it.
		if(!isOwnProfile()) return;
        BillingProperties billingProperties = FeatureFlags.getBillingProperties();
        // While billing is not ready, the button offers to buy if the user subscribed before and
        // to try otherwise. Once billing is ready, the button is hidden.
        if (!billingProperties.isBillingReady()) {
            smartCaddieButton.setText(billingProperties.isPreviouslySubscribed() ? R.string.me_tab_buy_smart_caddie : R.string.me_tab_try_smart_caddie);
            smartCaddieButton.setOnClickListener(this::onSmartCaddieClick);
        } else {
            smartCaddieButton.setVisibility(View.GONE);
        }
	}

	public final void openSmartCaddie() {
		// The event is tracked before the activity check, so it is recorded even when nothing
		// opens.
		Analytics.GLOBAL_TRACKER.trackEvent("smartCaddieButton", "try", "profile");
		FragmentActivity activity;
		if((activity = getActivity()) != null) {
			Intent intent = CaddieOnBoardingActivity.createIntent(activity);
			startActivity(intent);
			// The onboarding screen slides up from the bottom instead of using the default
			// transition.
			activity.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_dummy);
		}
	}

	public final int[] adjustBlueHeight() {
		ViewGroup.LayoutParams params = blueBackground.getLayoutParams();
		// getLocationInWindow fills index 0 with x and index 1 with y; only y is used.
		int[] location = {0, 0};
		previousTab.getLocationInWindow(location);
		// The background ends where the previous tab starts in window coordinates. The location is
		// returned so the layout listener can test it.
		// Only a changed height is set: setting the same one asks for another layout pass, whose
		// listener call would set it again, a layout loop while the tab is hidden.
		if (params.height != location[1]) {
			params.height = location[1];
			blueBackground.setLayoutParams(params);
		}
		return location;
	}

	/**
	 * Only the first activity is shown. Its feed type indexes CommentViewType.values() to pick the
	 * holder, and the item is pulled up 10dp. Achievement items are narrowed by 20dp, and the
	 * holder is bound as a RoundHeaderHolder. Any exception at any step is logged; views already
	 * added stay in the container, and the flipper is not switched to child 2.
	 */
	public final void populateActivity(ActivityResponse result) {
		activityContainer.removeAllViews();
		try {
			int commentView = result.activities[0].getFeedType();
			RecyclerView.ViewHolder holder = CommentViewType.values()[commentView].createViewHolder(activityContainer);
			new StringBuilder().append("activityPopulate:").append(holder.itemView.getLayoutParams());
			ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) holder.itemView.getLayoutParams();
			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
			if(params == null) params = new RelativeLayout.LayoutParams(-1, -2);
			params.setMargins(0, (int)-UnitUtils.dipToPx(getResources(), 10), 0, 0);
			holder.itemView.setLayoutParams(params);
			activityContainer.addView(holder.itemView);
			if(holder instanceof AchievementFeedHolder) {
				int padding = (int)UnitUtils.dipToPx(getResources(), 20);
				((AchievementFeedHolder)holder).shrinkWidth(padding);
			}

			((RoundHeaderHolder)holder).bind(result, 0);
			flipper.setDisplayedChild(2);
		} catch (Exception e) {
			Logger4.error(LOG_TAG, "Handled - activityPopulate:" + e, e);
		}
	}

    /**
     * Needs profileData and its user to be non-null, and the activity must implement
     * ChangeListener. It runs for progress results and for final results, so one load can bind
     * twice.
     */
    public final void bindProfile() {
        roundCountText.setText(String.valueOf(profileData.totalRounds));
        firstNameText.setText(profileData.user.getFullName());

        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((ChangeListener) activity).onValueChanged(profileData.user.firstname + "'s Profile");
        }
        // Counts are capped for display: 1000 shows as "1000", and 1001 shows as "+1000".
        followerText.setText(profileData.follower <= 1000 ? String.valueOf(profileData.follower) : "+1000");
        followingText.setText(profileData.following <= 1000 ? String.valueOf(profileData.following) : "+1000");

        if (profileData.user.avatar != null) {
            String image = profileData.user.avatar.replace("%SIZE%", "medium");
            if (!TextUtils.isEmpty(image) && !image.contains("http")) image = "http:" + image;
            try {
                // An OutOfMemoryError during decoding is reported and logged, and the avatar view
                // keeps whatever it showed before.
                imageLoader.displayImage(image, avatarImage, displayOptions, imageListener);
            } catch (OutOfMemoryError error) {
                LogSender.handleOutOfMemory();
                Logger4.error(LOG_TAG, "Handled - setData:" + error, error);
            }
        }

        // When attributes are null, the handicap text is left as it was.
        if (profileData.attributes != null) {
            String scoreString = "--";
            // -2.1474836E9 and Float.MIN_VALUE mark an unset handicap
            if (profileData.attributes.getHandicapAsFloat() != -2.1474836E09F && profileData.attributes.getHandicapAsFloat() != Float.MIN_VALUE) {
                // A handicap of -2.5 is shown as "+" followed by the formatted 2.5; non-negative
                // values are shown as they are.
                if (profileData.attributes.getHandicapAsFloat() < 0) {
                    scoreString = "+" + AppUtils.formatFloat(Math.abs(profileData.attributes.getHandicapAsFloat()));
                } else {
                    scoreString = "" + AppUtils.formatFloat(profileData.attributes.getHandicapAsFloat());
                }
            }
            scoreText.setText(getString(R.string.game_golf_handicap, scoreString));
        }

        ActivityResponse result = profileData.activity;
        // An empty activities array leaves the container and the flipper untouched.
        if (result.activities.length >= 1) populateActivity(result);

        // coach_mode 0 shows the button for finding a coach; any other value shows the coach-mode
        // entry to the student list.
        if (isOwnProfile()) {
            if (profileData.user.coach_mode == 0) {
                coachButton.setVisibility(View.VISIBLE);
                coachModeButton.setVisibility(View.GONE);

            } else {
                coachButton.setVisibility(View.GONE);
                coachModeButton.setVisibility(View.VISIBLE);

            }
        }

        if (profileData.user.coach_mode == 1) {
            coachDescLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(profileData.user.coach_description))
                coachDescText.setText(profileData.user.coach_description);
            else
                coachDescText.setText(getString(R.string.me_tab_add_me_coach));

            // The viewer counts as this coach's student when the coaches map has an entry for the
            // coach's user id.
            boolean isStudent  = profileData.coaches != null && profileData.coaches.get(profileData.user.id) != null;
            addRemoveCoachButton.setText(isStudent ? getString(R.string.remove_coach) : getString(R.string.add_coach));
            // The tag records the label shown, as a string resource id; toggleCoach reads it to
            // choose the action.
            addRemoveCoachButton.setTag(isStudent ? R.string.remove_coach : R.string.add_coach);
            addRemoveCoachButton.setVisibility(isOwnProfile() ? View.GONE : View.VISIBLE);
        } else {
            coachDescLayout.setVisibility(View.GONE);
            addRemoveCoachButton.setVisibility(View.GONE);
        }

		// The height is measured again 500 ms later, after the newly bound content has had time to
		// move the previous tab.
		blueBackground.postDelayed(this::adjustBlueHeight, 500);
    }

	private void onSmartCaddieClick(View view) {
		openSmartCaddie();
	}


    /**
     * The tag, which bindProfile sets before the button becomes visible, selects the action.
     * Removing sends the user's coach_id, adding sends the profile user's id, and the ordinal and
     * id are passed as two Long values. Progress is shown until the task's completion callback
     * runs updateCoachButton.
     */
    public final void toggleCoach() {
        if (getActivity() == null) {
            return;
        }

        ((ChangeListener) getActivity()).onToggled(true);

        int action = ((Integer) addRemoveCoachButton.getTag()) == R.string.remove_coach ? CoachActionAsync.CoachAction.REMOVE_COACH.ordinal() : CoachActionAsync.CoachAction.ADD_COACH.ordinal();
        long userid;
        if (action == CoachActionAsync.CoachAction.REMOVE_COACH.ordinal()) {
            userid = profileData.user.coach_id;
        } else {
            userid = profileData.user.id;
        }
        coachTask = new CoachActionAsync(null, () -> updateCoachButton());
        coachTask.execute(new Long[]{Long.valueOf(action), userid});
    }

    private void updateCoachButton() {
        ((ChangeListener) getActivity()).onToggled(false);
        addRemoveCoachButton.setText(getString((int) addRemoveCoachButton.getTag() == R.string.remove_coach ? R.string.add_coach : R.string.remove_coach));
        addRemoveCoachButton.setTag((int) addRemoveCoachButton.getTag() != R.string.remove_coach ? R.string.remove_coach : R.string.add_coach);
    }

    /**
     * Progress results show an early profile, and the final result replaces it. A null final
     * result keeps the previous data but still hides progress. The flipper moves to child 1 unless
     * an activity item already switched it to child 2.
     */
    public class ProfileLoadCallback implements DataCallback {
        @Override
        public void onPreExecute() {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ((ChangeListener) activity).onToggled(true);
            }
        }

        @Override
        public void onPostExecute(Object data) {
            // After the fragment is detached, results are dropped without binding or hiding
            // progress.
            if (getActivity() == null) return;
			if(data != null) {
				profileData = (ProfileResult) data;
				bindProfile();
			}
            ((ChangeListener) getActivity()).onToggled(false);
            if (flipper.getDisplayedChild() != 2) flipper.setDisplayedChild(1);
        }

        @Override
        public void onProgressUpdate(Object... data) {
            if (getActivity() == null) return;
            profileData = (ProfileResult) data[0];
            bindProfile();
        }
    }

	/**
	 * LOADED_URIS is static and synchronized, so it is shared by every profile screen in the
	 * process. Each URI fades in over 500 ms only the first time it loads, later loads show at
	 * once, and the list grows by one for each distinct URI.
	 */
	public static class FadeInListener extends SimpleImageLoadingListener {

		public static final List LOADED_URIS = Collections.synchronizedList(new LinkedList());

		@Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			boolean firstDisplay = !LOADED_URIS.contains(imageUri);
			// A null bitmap is not recorded, so a later successful load of the same URI still
			// fades in.
			if(loadedImage != null && firstDisplay) {
				FadeInBitmapDisplayer.animate((ImageView)view, 500);
				LOADED_URIS.add(imageUri);
			}
		}
	}
}
