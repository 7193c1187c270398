/*
 * Hosts the activity feed tab for one user, identified by the "userid" extra, inside the
 * fl_activity container. It drives a progress spinner from the fragment's data callbacks. The
 * fragment is added only on first creation, so after recreation the restored fragment is reused,
 * and it reports back through onDataLoaded and onDataCleared, which hide and show the spinner.
 */
package org.melriria.game.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import org.melriria.game.R;

import unnamed.ActivityTab;
import unnamed.AppUtils;
import unnamed.DataLoadListener;
import unnamed.UserSession;

public class FriendsActivity extends DataDroidActivity implements DataLoadListener {

	public static final String TAG = AppUtils.getClassName(FriendsActivity.class);
	/**
	 * Id of the user whose feed is shown; it is 0 when the extra is missing.
	 */
	public long userId = 0L;
	public ProgressBar progressSpinner;
	
    @Override
    public String getScreenName() {
      // Besides naming the screen, this sets a title built from the session's first name when the
      // shown user is the signed-in one.
      if (userId == UserSession.getUserId()) {
        setTitle(UserSession.getFirstName() + "'s " + getString(R.string.title_activity_user));
        return "FriendsGameActivity";
      } else {
        return "MyGameActivity";
      }
    }
    
    @Override
    public void onDataError() {
    }

    public void setProgressVisible(final boolean isProgressVisible) {
        if (progressSpinner != null) {
        	progressSpinner.setVisibility(isProgressVisible ? View.VISIBLE : View.GONE);
        }
    }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameactivity);
		findViewById(R.id.btnTBFollow).setVisibility(View.GONE); // following is the profile's (FriendsProfile)

		final Toolbar toolbar = findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);

		setupToolbar();
		setToolbarTitleColor(toolbar);
    progressSpinner = findViewById(R.id.progress_spinner);
    progressSpinner.setVisibility(View.VISIBLE);

		userId = getIntent().getLongExtra("userid", 0L);
		final Bundle bundle = new Bundle();
		// These are the fragment's arguments: the user tab's ordinal and the user id under the key
		// "userId".
		bundle.putInt(ActivityTab.TAB_KEY, ActivityTab.Tab.USER.ordinal());
		bundle.putLong("userId", userId);

		// Skipped on recreation, because the fragment manager restores the existing fragment and
		// adding another would stack a duplicate.
		if (savedInstanceState == null) {
			final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.fl_activity, ActivityTab.newInstance(bundle), "TAG");
			fragmentTransaction.commit();
		}
	}

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

	@Override
	public void onDataLoaded() {
        setProgressVisible(false);
	}

	@Override
	public void onDataCleared() {
        setProgressVisible(true);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Returns true without inflating anything, so the toolbar shows no menu items of its own.
		return true;
	}

}
