/*
 * Shows a title and a block of text taken from the launching intent's extras, under a toolbar
 * whose up arrow acts like back. A missing or empty extra leaves the layout's default title or
 * text in place.
 */
package org.melriria.game.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.melriria.game.R;

import unnamed.AppUtils;

public class InfoActivity extends DataDroidActivity {
	public static final String TAG = AppUtils.makeLogTag(InfoActivity.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		// Verify and assign a toolbar to use for the activity
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Acknowledge that we are using the Toolbar as our Action Bar
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
		}

		// The title is wrapped in a span that paints every character white, from 0 to its length.
		// It is applied only when the extra is non-empty, so a null title keeps the activity's
		// default title.
		String textTitle = getIntent().getStringExtra("txt_info_title");
		if(!TextUtils.isEmpty(textTitle)) {
			SpannableString s = new SpannableString(textTitle);
			s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			setTitle(s);
		}

		// Put the contents into the TextView
		TextView textInfo = (TextView) findViewById(R.id.txt_info);
		// A null or empty body extra skips setText, so the TextView keeps whatever the layout
		// defines.
		String infoTxt = getIntent().getStringExtra("txt_info_text");
		if(!TextUtils.isEmpty(infoTxt)) {
			textInfo.setText(infoTxt);
		}
	}

	//--------------------------------------------------------------------------------------------
	// Override the back button
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow reports the android.R.id.home id. It is routed through
		// onBackPressed so that up and back behave the same; other items fall through to the
		// superclass.
		if(id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getScreenName() {
		// The log tag doubles as the screen name reported through DataDroidActivity.
		return TAG;
	}
}
