package org.melriria.game.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import org.melriria.game.R;

import unnamed.TabHostFragment;
import unnamed.AppUtils;

public class InsightsActivity extends DataDroidActivity {
	public static final String TAG = AppUtils.makeLogTag(InsightsActivity.class);
	public TabHostFragment fragment;
	public View progressSpinner;

	public static Intent newIntent(Context context, long userId) {
		// Do all of the logic here to package the needed data for the activity
		Intent intent = new Intent(context, InsightsActivity.class);
		// Send any needed data through the 'extras' argument to the context
		Bundle extras = new Bundle();
		extras.putLong("user_id", userId);
		// Add the 'extras' to the intent
		intent.putExtras(extras);

		return intent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_fragment);

		// Verify and assign a toolbar to use for the activity
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		progressSpinner = findViewById(R.id.progress_spinner);
		setSupportActionBar(toolbar);
		setToolbarTitleColor(toolbar);
		setupToolbar();

		// Acknowledge that we are using the Toolbar as our Action Bar
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		setTitle("Insights");

		// Receive the data from the activity
		Bundle extras = getIntent().getExtras();
		long userId = extras.getLong("user_id");

		fragment = (TabHostFragment) getSupportFragmentManager().findFragmentByTag(TAG);
		if(fragment == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			fragment = TabHostFragment.newInstance(userId);
			ft.add(R.id.fl_main, fragment, TAG);
			ft.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void setSpinnerVisible(boolean visible) {
		progressSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public String getScreenName() {
		return TAG;
	}

	public void showProgress(boolean show) {
		runOnUiThread(() -> setSpinnerVisible(show));
	}
}
