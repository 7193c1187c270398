/*
 * Base for collapsible weather panels. Constructors inflate a shared header, wire a click that
 * expands the panel and, when XML attributes exist, set icon, title and starting state. open() and
 * close() flip the expanded flag and start a 200 ms animator whose listener reads that flag on
 * every frame to choose applyExpand or applyCollapse. Each frame sets arrow rotation, a height
 * between 55 and 130 dp, and blended background and title colors. Subclasses add content into the
 * data root and fill it through bindWeather.
 */
package org.melriria.game.views.weather;

import unnamed.UnitUtils;
import unnamed.AppUtils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.melriria.game.R;
import org.melriria.game.data.model.Enums;

import unnamed.Logger2;
import unnamed.ObjectCache;
import unnamed.StyleableAttributes;
import unnamed.WeatherSample;

/**
 * One of potentially many views for the display of weather data.
 */
public abstract class WeatherDataView extends RelativeLayout implements View.OnClickListener {
	public static final int openBackground = Color.parseColor("#131313");
	public static final int closedBackground = Color.parseColor("#131313");

	public static final int openTextColor = Color.parseColor("#ffffff");
	public static final int closedTextColor = Color.parseColor("#ffffff");

	public static final String logTag = AppUtils.makeLogTag(WeatherDataView.class);

	public ImageView imgIcon;
	public TextView txtTitle;
	public ImageView imgOpenClose;
	public RelativeLayout rlDataRoot;

	public int iconRes;
	public int openIconRes;
	public boolean expanded;

	public WeatherView statusListener;
	public ValueAnimator animator;
	/**
	 * Read once per instance as fields initialise, before initViews runs; later settings changes
	 * are not seen by an existing view.
	 */
	public final Enums.GolfUnits units = ObjectCache.loadSettings().getDistance_uom();

	public final void updateWeather(WeatherSample weather) {
		bindWeather(weather);
	}

	public abstract void bindWeather(WeatherSample weather);

	@Override
	public void onClick(View view) {
		Logger2.log(logTag, "onClick");
		// Clicks only expand; an open panel collapses only when close() is called.
		if (!expanded) {
			open();
		}
	}

	public WeatherDataView(Context context) {
		super(context);
		initViews(null, 0, 0);
	}

	public WeatherDataView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(attrs, defStyleAttr, 0);
	}

	public WeatherDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs, 0, 0);
	}

	public final void initViews(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_weather_data, this, true);
		imgIcon = findViewById(R.id.img_weather_data_icon);
		txtTitle = findViewById(R.id.txt_weather_data_title);
		imgOpenClose = findViewById(R.id.img_weather_open_close);
		setRlDataRoot(findViewById(R.id.rl_weather_data_root));
		setOnClickListener(this);

		// Without attributes the icon, title and state stay unset, expanded stays false and no
		// animation runs.
		if (attrs == null) {
			return;
		}

		TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, StyleableAttributes.WeatherDataView, defStyleAttr, defStyleRes);

		// Attribute indexes: 0 closed icon, 1 open icon, 2 expanded flag, 3 title.
		iconRes = typedArray.getResourceId(0, R.drawable.dummy);
		openIconRes = typedArray.getResourceId(1, R.drawable.dummy);
		int titleRes = typedArray.getResourceId(3, R.string.app_name);

		expanded = typedArray.getBoolean(2, false);
		typedArray.recycle();

		imgIcon.setImageResource(iconRes);
		txtTitle.setText(titleRes);

		// Flip the state first so that open()/close() run and animate into the requested state
		if (!(expanded = !expanded)) {
			// Example: attribute true becomes false above, so open() passes its guard and sets it
			// back to true while animating.
			open();
		} else {
			close();
		}
	}

	public final void close() {
		if (!expanded) {
			return;
		}
		expanded = false;
		startAnimator();
		imgOpenClose.setImageResource(R.drawable.next);
		imgIcon.setImageResource(iconRes);
	}

	public final void startAnimator() {
		// Cancelling first stops an older animator from writing height and colors alongside the
		// new one.
		if (animator != null) {
			animator.cancel();
		}
		animator = new ValueAnimator();
		animator.setInterpolator(new LinearInterpolator());
		animator.setIntValues(0, 1);
		animator.setDuration(200L);
		animator.addUpdateListener(animation -> {
			float fraction = animator.getAnimatedFraction();
			// The floor keeps the first frame inside the blending branch; in applyExpand fraction
			// 0 would give rotation 0, while 0.01 gives 89.1.
			fraction = Math.max(fraction, 0.01f);

			if (expanded) {
				applyExpand(fraction);
			} else {
				applyCollapse(fraction);
			}
		});
		animator.start();
	}

	public final void applyCollapse(float fraction) {
		int bgColor = closedBackground;
		int txtColor = closedTextColor;
		float rotation = 0;
		float height = 55;

		// Example: fraction 0.5 gives rotation (135 % 90) = 45 and height 92.5 dp; fraction 1
		// skips this branch and uses rotation 0 and height 55.
		if (fraction < 1) {
			rotation = 90 + (90 * fraction);
			rotation %= 90;
			height = 130 - (75 * fraction);
			bgColor = AppUtils.blendColors(openBackground, closedBackground, fraction);
			txtColor = AppUtils.blendColors(openTextColor, closedTextColor, fraction);
		}

		imgOpenClose.setRotation(rotation);
		setHeight(height);
		setBackgroundColor(bgColor);
		txtTitle.setTextColor(txtColor);
	}

	public final void open() {
		if (expanded) {
			return;
		}
		expanded = true;
		startAnimator();
		imgOpenClose.setImageResource(R.drawable.next_white);
		imgIcon.setImageResource(openIconRes);
		if (statusListener != null) {
			// Only opening notifies the listener; close() does not.
			statusListener.updateSelection(this);
		}
	}

	public final void applyExpand(float fraction) {
		int bgColor = openBackground;
		int txtColor = openTextColor;
		float rotation = 90;
		float height = 130;

		// Example: fraction 0.5 gives rotation −45 + 90 = 45 and height 92.5 dp; fraction 1 skips
		// this branch and uses rotation 90 and height 130.
		if (fraction < 1) {
			rotation = 0 - (90 * fraction);
			if (rotation < 0) {
				rotation += 90;
			}
			height = 55 + (75 * fraction);
			bgColor = AppUtils.blendColors(closedBackground, openBackground, fraction);
			txtColor = AppUtils.blendColors(closedTextColor, openTextColor, fraction);
		}

		imgOpenClose.setRotation(rotation);
		setHeight(height);
		setBackgroundColor(bgColor);
		txtTitle.setTextColor(txtColor);
	}

	private void setHeight(float dpHeight) {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		// Converts dp to pixels; before the view has layout params it creates full-width
		// RelativeLayout params with that height.
		int pixles = (int) UnitUtils.dipToPx(getContext().getResources(), dpHeight);
		if (layoutParams == null) {
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, pixles);
		} else {
			layoutParams.height = pixles;
		}
		setLayoutParams(layoutParams);
	}

	/**
	 * Subclasses inflate their content into this; it is null until initViews has run.
	 */
	public final RelativeLayout getRlDataRoot() {
		return rlDataRoot;
	}

	public final void setRlDataRoot(RelativeLayout rlDataRoot) {
		this.rlDataRoot = rlDataRoot;
	}

	public final void setStatusListener(WeatherView statusListener) {
		this.statusListener = statusListener;
	}

	public final Enums.GolfUnits getUnits() {
		return units;
	}
}
