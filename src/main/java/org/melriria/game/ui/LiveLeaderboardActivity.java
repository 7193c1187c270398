/*
 * Hosts a LeaderboardFragment full-screen in a FrameLayout built in code. The challenge, owner and
 * game-type extras from newIntent are passed to the fragment as one bundle. The fragment is opened
 * on every resume. Back asks it to close first, and the activity hides its container and finishes
 * only once the fragment reports back through the close listener.
 */
package org.melriria.game.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import org.melriria.game.R;

import unnamed.LeaderboardFragment;
import unnamed.GameType;
import unnamed.AppUtils;

public class LiveLeaderboardActivity extends DataDroidActivity implements LeaderboardFragment.OnCloseListener {
	public static final String TAG = AppUtils.makeLogTag(LiveLeaderboardActivity.class);
	public LeaderboardFragment fragment;
	public FrameLayout container2;

	/**
	 * The extra keys written here are read by the fragment, since newInstance receives the whole
	 * extras bundle.
	 */
	public static Intent newIntent(Context context, long challengeId, long ownerId, GameType gameType) {
		// Do all of the logic here to package the needed data for the activity
		Intent intent = new Intent(context, LiveLeaderboardActivity.class);
		// Send any needed data through the 'extras' argument to the context
		Bundle extras = new Bundle();
		extras.putLong("extra_challenge_id", challengeId);
		extras.putLong("extra_user_id", ownerId);
		extras.putSerializable("extra_game_type", gameType);
		// Add the 'extras' to the intent
		intent.putExtras(extras);

		return intent;
	}

	private void hideAndFinish() {
		container2.setVisibility(View.GONE);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back swaps in a listener that also hides the container before finishing, replacing the
		// plain onClose set in onCreate, and then lets the fragment run its close.
		fragment.setCloseListener(() -> hideAndFinish());
		fragment.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container2 = new FrameLayout(this);
		// The container needs this id so the fragment transaction can place the fragment inside
		// it.
		container2.setId(R.id.ll_leaderboard);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		setContentView(container2, params);

		// After a recreation, the fragment manager already holds the fragment under TAG, so it is
		// reused instead of being added twice.
		fragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = LeaderboardFragment.newInstance(getIntent().getExtras());

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.ll_leaderboard, fragment, TAG);
			transaction.commit();
		}
		// The listener is set on both the new and the reused fragment, so either path reaches
		// onClose.
		fragment.setCloseListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opening on each resume makes the fragment replay its opening whenever the screen returns
		// to the foreground.
		fragment.open();
	}

	@Override
	public String getScreenName() {
		return TAG;
	}

	/**
	 * Invoked when the fragment closes itself outside the back-button path, finishing without
	 * hiding the container.
	 */
	@Override
	public void onClose() {
		finish();
	}
}
