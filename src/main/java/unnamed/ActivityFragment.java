/*
 * Lets the user post a message to a challenge's activity feed from a challenge tab, with the
 * network call run in the background. newInstance puts the challenge into the arguments, and
 * onCreateView reads it back and wires the post button. post trims the text, ignores it when
 * blank, clears the field at once and starts a PostTask. If the server call throws, the task puts
 * the text back unless something was typed since. The header height and translation that the host
 * activity sets are applied to the root view.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.ui.ChallengeActivity;

/**
 * The activity tab of a challenge: a message written here is posted to the challenge's feed.
 */
public class ActivityFragment extends TrackedScreenFragment implements ChallengeActivity.TabFragment {
    public static final String TAG = AppUtils.getClassName(ActivityFragment.class);

    public Challenge challenge;
    public View root;

    public static ActivityFragment newInstance(Challenge challenge) {
        ActivityFragment fragment = new ActivityFragment();
        Bundle args = new Bundle();
        args.putParcelable("challenge", challenge);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments hold the challenge only when the fragment was made through newInstance.
        challenge = getArguments().getParcelable("challenge");
        root = inflater.inflate(R.layout.fragment_challenge_activity, container, false);
        EditText message = root.findViewById(R.id.etxt_challenge_activity_message);
        // The field is captured by the lambda and passed to the task, so a failed post can restore
        // its text.
        root.findViewById(R.id.btn_challenge_activity_post).setOnClickListener(v -> post(message));
        return root;
    }

    private void post(EditText message) {
        String text = message.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Cleared before the request is sent, so a second tap finds an empty field and posts
        // nothing.
        message.setText("");
        PostTask task = new PostTask(challenge.id, text);
        task.message = message;
        task.execute();
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public ChallengeActivity.Tab getTabType() {
        return ChallengeActivity.Tab.ACTIVITY;
    }

    @Override
    public void setHeaderHeight(int heightHeader) {
        if (root != null) {
            // A top padding equal to the header height pushes the content down below it.
            root.setPadding(0, heightHeader, 0, 0);
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setTranslationY(int translationY) {
        if (root != null) {
            root.setTranslationY(translationY);
        }
    }

    public static class PostTask extends BackgroundTask<Void, Void, Void> {
        public final long challengeId;
        public final String text;
        /**
         * Package-private and set after construction; while it is null, a failure is only logged.
         */
        EditText message;

        public PostTask(long challengeId, String text) {
            super(TAG);
            this.challengeId = challengeId;
            this.text = text;
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                ServerApi.postActivityFeed(challengeId, text, TAG);
            } catch (Exception e) {
                Logger4.error(TAG, "Handled - post to challenge feed:" + e, e);
                if (message != null) {
                    // View.post runs the restore on the UI thread, since doInBackground is not on
                    // it; the field is refilled only if still empty, so text typed since is kept.
                    message.post(() -> {
                        if (message.getText().length() == 0) {
                            message.setText(text);
                        }
                    });
                }
            }
            return null;
        }
    }
}
