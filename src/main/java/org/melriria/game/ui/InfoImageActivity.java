/*
 * Shows an image with a title and, optionally, opens a web address when the image is tapped.
 * Callers build the launching intent with createIntent, which delegates to the Companion
 * singleton; that packs the title, image resource and address into extras under the EXTRA_ keys.
 * onCreate reads those same keys back. The toolbar's up arrow goes back.
 */
package org.melriria.game.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import org.melriria.game.R;

import unnamed.AppUtils;

public final class InfoImageActivity extends DataDroidActivity {
	/**
	 * These keys are shared by Companion.createIntent, which writes them, and onCreate, which
	 * reads them, so renaming one must change both sides.
	 */
	public static final String EXTRA_TITLE = "info_title";
	public static final String EXTRA_IMAGE = "info_image";
	public static final String EXTRA_LEARN = "info_learn";

	/**
	 * The tag is assigned once per instance in the constructor and is returned as the screen name.
	 */
	public final String TAG;

	public InfoImageActivity() {
		TAG = AppUtils.makeLogTag(InfoImageActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_image);

		// Verify and assign a toolbar to use for the activity
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setToolbarTitleColor(toolbar);
		setupToolbar();

		// Acknowledge that we are using the Toolbar as our Action Bar
		if(getSupportActionBar() != null) {
			ActionBar actionBar = getSupportActionBar();
			if(actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}

		// If the intent has no extras bundle at all, none of the views are filled, and the image
		// gets no click listener.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			String textTitle = extras.getString(EXTRA_TITLE);
			if(!TextUtils.isEmpty(textTitle)) {
				setTitle(textTitle);
			}

			ImageView imgInfo = (ImageView) findViewById(R.id.img_info);
			// A resource id of 0 is the default here and means no image; the ImageView then keeps
			// its layout drawable.
			int infoImageRes = extras.getInt(EXTRA_IMAGE, 0);
			if(infoImageRes != 0) {
				imgInfo.setImageResource(infoImageRes);
			}

			String textLearnUrl = extras.getString(EXTRA_LEARN);
			// createIntent stores the address only when it is non-empty, so a missing key reads as
			// null here and the image stays unclickable.
			if(!TextUtils.isEmpty(textLearnUrl)) {
				imgInfo.setOnClickListener(v -> openUrl(this, textLearnUrl, v));
			}
		}
	}

	private static void openUrl(InfoImageActivity infoImageActivity, String textLearnUrl, View v) {
		// The stored string is parsed as-is into an ACTION_VIEW intent. The system picks which app
		// handles it.
		infoImageActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(textLearnUrl)));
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

	/**
	 * Despite its name, titleRes is a literal title string, which is stored with putString.
	 * iconRes is a drawable id, where 0 means none.
	 */
	public static final Intent createIntent(Context context, String titleRes, int iconRes, String textLearnUrl) {
		return COMPANION.createIntent(context, titleRes, iconRes, textLearnUrl);
	}

	@Override
	public String getScreenName() {
		return TAG;
	}

	public static final class Companion {
		public Companion() {
		}

		public final Intent createIntent(Context context, String titleRes, int iconRes, String textLearnUrl) {
			Intent intent = new Intent(context, InfoImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(EXTRA_TITLE, titleRes);
			bundle.putInt(EXTRA_IMAGE, iconRes);
			// Leaving the key out for an empty address lets onCreate's isEmpty check skip the
			// click listener.
			if(!TextUtils.isEmpty(textLearnUrl)) {
				bundle.putString(EXTRA_LEARN, textLearnUrl);
			}

			intent.putExtras(bundle);
			return intent;
		}
	}

	/**
	 * This single shared instance is what the static createIntent forwards to.
	 */
	public static final Companion COMPANION = new Companion();
}
