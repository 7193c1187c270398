/*
 * Shows another user's invitation to a challenge at a course, with an accept button and a close
 * link, over a blurred backdrop. onCreate takes the challenge, user, course and API flag from the
 * argument bundle, and onViewCreated uses them to fill the summary text and the avatar. onResume
 * animates the backdrop and panel in. onPause animates them out and, when the panel's slide ends,
 * tells the listener whether accept was pressed. Depending on the API flag, accepting either runs
 * a ChallengeAcceptTask on a single background thread or calls the invite callback directly.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.melriria.game.R;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.User;
import org.melriria.game.views.CircularImageView;

public class InvitedFragment extends TrackedScreenFragment implements View.OnClickListener {
    public static final String TAG = AppUtils.getClassName(InvitedFragment.class);
    /**
     * A single thread, so accept tasks run one at a time in order; it is shut down in onDestroy.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Set only by the accept button, and reported to the listener at the end of the exit
     * animation.
     */
    public boolean accepted = false;
    public Challenge challenge;
    public InviteCallback inviteCallback;
    public ResponseListener listener;
    public View contentView;
    public View blurView;
    public NearByGolfCourse nearByGolfCourse;
    public User invitedUser;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatar images are cached on disk but not in memory, and the default avatar shows for an
     * empty URL or a failed load.
     */
    public DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).showImageForEmptyUri(R.drawable.avatar).showImageOnFail(R.drawable.avatar).cacheOnDisk(true).build();
    public boolean fromApi = false;
    /**
     * True between onResume and onPause, and read through isShowing.
     */
    public boolean visible = false;

    public void setCallback(final InviteCallback callback) {
        this.inviteCallback = callback;
    }

    public void setListener(final ResponseListener listener) {
        this.listener = listener;
    }

    public static InvitedFragment newInstance(final Bundle arguments) {
        final InvitedFragment invitedFragment = new InvitedFragment();
        // With no arguments the fragment is still returned, but onViewCreated reads the user,
        // challenge and course from those arguments.
        if (arguments == null) {
            return invitedFragment;
        }
        invitedFragment.setArguments(arguments);
        return invitedFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = this.getArguments();
        if (arguments == null) {
            return;
        }
        challenge = (Challenge) arguments.getParcelable("challenge");
        this.invitedUser = (User) arguments.getParcelable("user");
        nearByGolfCourse = (NearByGolfCourse) arguments.getParcelable("course");
        // When "api" is absent the flag is false, so accepting goes through the callback directly.
        fromApi = arguments.getBoolean("api", false);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_invited, viewGroup, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.contentView = view.findViewById(R.id.rl_leaderboard_toanimate);
        (this.blurView = view.findViewById(R.id.view_leaderboard_blur)).setOnClickListener(InvitedFragment::dismissOnClick);
        // Needs invitedUser, challenge and nearByGolfCourse to have been set from the arguments.
        // The formatted summary is HTML and is rendered by HtmlUtils.fromHtml below.
        final String format = String.format(Locale.US, this.getString(R.string.you_are_invited_summary), new Object[]{this.invitedUser.getFullName(), challenge.display_name, nearByGolfCourse.name});
        // Example: a user id of 42 gives the API base followed by "user/42/avatar/large".
        final String avatarUrl = String.format(Locale.US, ApiUrls.apiBase() + "user/%d/avatar/large", new Object[]{this.invitedUser.getId()});
        final TextView textView = (TextView) view.findViewById(R.id.txt_invited_summary);
        final CircularImageView circularImageView = (CircularImageView) view.findViewById(R.id.civ_invited_avatar);
        textView.setText(HtmlUtils.fromHtml(format));
        imageLoader.displayImage(avatarUrl, circularImageView, options);
        ((AppCompatButton) view.findViewById(R.id.btn_invited_accept)).setOnClickListener(this);
        view.findViewById(R.id.txt_leaderboard_close).setOnClickListener(this);
    }

    // Consumes clicks on the blurred background so they do not reach views below.
    public static void dismissOnClick(final View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        // When the fragment has no activity, no animation runs and both views keep their current
        // visibility.
        if (this.getActivity() == null) {
            Logger4.warn(InvitedFragment.TAG, "getActivity is null");
            return;
        }
        final Animation loadAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_in);
        this.blurView.setVisibility(View.VISIBLE);
        this.blurView.startAnimation(loadAnimation);
        this.contentView.setVisibility(View.VISIBLE);
        this.contentView.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_in_up));
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
        final Animation loadAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                // The backdrop is hidden only after the fade finishes, so the fade stays visible.
                getBlurView(InvitedFragment.this).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationStart(final Animation animation) {
            }
        });
        this.blurView.startAnimation(loadAnimation);
        final Animation slideOut = AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_out_down);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                getContentView(InvitedFragment.this).setVisibility(View.GONE);
                // The listener learns the outcome only after the panel has slid out, and a null
                // listener is skipped.
                if (getListener(InvitedFragment.this) != null) {
                    getListener(InvitedFragment.this).onResult(isAccepted(InvitedFragment.this));
                }
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationStart(final Animation animation) {
            }
        });
        this.contentView.startAnimation(slideOut);
    }

    @Override
    public void onDestroy() {
        ((ExecutorService) executor).shutdown();
        super.onDestroy();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_invited_accept: {
                this.accepted = true;
                // With the API flag, ChallengeAcceptTask does the accept off the main thread and
                // gets the activity and the callback; without the flag, the callback's onAccept
                // runs right here.
                if (fromApi) {
                    executor.execute(new ChallengeAcceptTask(this.getActivity(), challenge, nearByGolfCourse, this.inviteCallback));
                    break;
                }
                this.inviteCallback.onAccept(challenge, nearByGolfCourse);
                break;
            }
            // Close only leaves the switch, so the exit animation below runs with accepted left as
            // it was.
            case R.id.txt_leaderboard_close: {
                break;
            }
            default:
                // Clicks from any other view are ignored and start no animation.
                return;
        }
        // Calling onPause directly plays the exit animation, and the end of that animation
        // notifies the listener.
        this.onPause();
    }

    public boolean isShowing() {
        return this.visible;
    }

    @Override
    public String getScreenName() {
        return InvitedFragment.TAG;
    }

    /**
     * These static accessors are used by the anonymous animation listeners in onPause.
     */
    public static View getContentView(InvitedFragment invitedFragment) {
        return invitedFragment.contentView;
    }

    public static ResponseListener getListener(InvitedFragment invitedFragment) {
        return invitedFragment.listener;
    }

    public static View getBlurView(InvitedFragment invitedFragment) {
        return invitedFragment.blurView;
    }

    public static boolean isAccepted(InvitedFragment invitedFragment) {
        return invitedFragment.accepted;
    }

    public interface InviteCallback {
        void onAccept(Challenge challenge, NearByGolfCourse course);

        void onFailure(String aString);
    }

    public interface ResponseListener {
        void onResult(boolean aBoolean);
    }
}
