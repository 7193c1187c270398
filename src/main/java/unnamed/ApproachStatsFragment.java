/*
 * Shows a player's approach-shot misses on a tilted green graphic and as five percentage rows in
 * the parent tab host's item container. Stats arrive through onResult, handleStatsResponse digs
 * the shot array out of the response, and setShots stores it, hands it to the ball view and calls
 * refreshStats, which sorts each miss into center, short, left, right or long and rebuilds the
 * rows. onCreateView must run before setShots, since setShots needs approachView.
 * ApproachGreenDrawer draws the green itself once, at the first pre-draw. Static helpers build
 * query-string fragments for a start selection and for distance or club filters.
 */
package unnamed;


import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.data.model.ClubUsageData;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.SettingsValue;
import org.melriria.game.data.model.SpinnerObject;
import org.melriria.game.ui.InsightsActivity;
import org.melriria.game.views.ApproachGreenView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Approach tab inflation class
 */
public class ApproachStatsFragment extends TrackedScreenFragment implements TabHostFragment.TabContentListener,
		StatsRefresher.RefreshListener {

	public final static String TAG = AppUtils.getClassName(ApproachStatsFragment.class);
	/**
	 * Set in onCreate from the activity and used by refreshStats to inflate the stat rows; it is
	 * not the inflater passed to onCreateView.
	 */
	public LayoutInflater inflater = null;
    /**
     * Read from the user_id argument written by newInstance; stays 0 when the fragment has no
     * arguments.
     */
    public long userId;
	/**
	 * Current shot list. refreshStats divides by its full length, so shots without an
	 * approach_miss entry still count toward every percentage's total.
	 */
	public JSONArray shots = new JSONArray();
	public SettingsValue settings;
	public ApproachGreenView approachView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(getActivity());
        settings = ObjectCache.loadSettings();

        Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong("user_id");
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_approach, container, false);

        RelativeLayout chart = view.findViewById(R.id.approach_green_root);
		approachView = chart.findViewById(R.id.approach_balls);

		final FragmentActivity activity = getActivity();
		if (activity != null) {
			// The drawer removes itself on its first call, so the green is built once, when the
			// chart already has its laid-out size.
			chart.getViewTreeObserver().addOnPreDrawListener(
					new ApproachGreenDrawer(activity, chart));
		}

		// Starts with no shots so the ball view is reset before any response arrives; refreshStats
		// still builds rows only when a parent exists and the green tab is selected.
		setShots(new JSONArray());
		return view;
	}

	/**
	 * The field must be assigned before refreshStats, which reads shots and not the
	 * argument.
	 */
	public final void setShots(JSONArray shots) {
		this.shots = shots;
		onDataReady();
		approachView.updatePositions(shots);
		refreshStats();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so a distance unit changed elsewhere applies to the next
		// refreshStats and its center label.
		settings = ObjectCache.loadSettings();
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Fragment parent = getParentFragment();
        if (parent != null) {
            ((TabHostFragment) parent).setTabListener(TabHostFragment.TabType.GREEN, this);
        }
    }

	@Override
	public String getScreenName() {
		return TAG;
	}

	@Override
	public void onResult(Object response) {
		// Casts without a check, so the response handed to this listener must be a JSONObject.
		handleStatsResponse((JSONObject) response);
	}

	public void handleStatsResponse(JSONObject response) {
		String keyMiss = "stats_approach_miss";
		String keyShots = "shot";

		// Each missing level of stats_approach_miss, then viewKey, then shot throws an empty
		// JSONException, so every failure ends in the same catch, which logs it and shows an empty
		// shot list.
		try {
			if (!response.has(keyMiss)) {
				throw new JSONException("");
			}
			JSONObject missData = response.getJSONObject(keyMiss);

			// Uses the user's own id only when the cached user stats show at least one signed
			// round; otherwise reads the entry stored under id 80.
			long viewId = ObjectCache.loadUserStats().total_signed_rounds > 0 ? userId : 80;
            String viewKey = String.valueOf(viewId);
			if (!missData.has(viewKey)) {
				throw new JSONException("");
			}
			JSONObject allMisses = missData.getJSONObject(viewKey);

			if (!allMisses.has(keyShots)) {
				throw new JSONException("");
			}
			setShots(allMisses.getJSONArray(keyShots));
		} catch (JSONException exc) {
			Logger4.error(TAG, "Handled - onResponse:" + exc, exc);
			setShots(new JSONArray());
		}
		
		// Progress is hidden on both the success and the failure path; the cast assumes the host
		// is an InsightsActivity.
		FragmentActivity activity = getActivity();
		if (activity != null) {
			((InsightsActivity) activity).showProgress(false);
		}
	}

	@Override
	public void onDataReady() {
	}

	@Override
	public StatsRefresher.RefreshListener getListener() {
		return this;
	}

	@Override
	public void refreshStats() {
	    // Returns without touching the rows when there is no parent, the green tab is not
	    // selected, or the fragment has no activity, so setShots can be called at any time.
	    Fragment parent = getParentFragment();
	    if (parent == null) {
	        return;
        }

		TabHostFragment parentFragment = (TabHostFragment) parent;
		if (!parentFragment.isTabSelected(TabHostFragment.TabType.GREEN) || getActivity() == null) {
			return;
		}

		// Index order is center, short, left, right, long, matching the label switch below.
		int[] approachMisses = new int[]{0, 0, 0, 0, 0};
		try {
			for (int i = 0; i < shots.length(); i++) {
				JSONObject object = shots.getJSONObject(i);
				if (object.has("approach_miss")) {
					// With yard units the miss values are multiplied by 1.09361329834 so the
					// 15-unit thresholds apply in yards; otherwise the values are used as stored.
					double conv = settings.getDistance_uom() == Enums.GolfUnits.YARD ? 1.09361329834 : 1.0;

					JSONObject miss = object.getJSONObject("approach_miss");
					Double horizMiss = miss.getDouble("horizontal_miss") * conv;
					// The sign is flipped, so a stored vertical_miss of -20 becomes +20 and counts
					// at index 1 (short), while +20 becomes -20 and counts at index 4 (long).
					Double vertMiss = miss.getDouble("vertical_miss") * conv * -1;
					// A miss within radius 15 counts only as center. Outside it the two axes are
					// tested separately, so a shot at (20, 20) counts as both right and short, and
					// one at (12, 12), about 17 from center, counts in no bucket; the five
					// percentages need not add to 100.
					if (Math.hypot(horizMiss, vertMiss) < 15) {
						approachMisses[0] ++;
					} else {
						if (horizMiss < -15) {
							approachMisses[2] ++;
						} else if (horizMiss > 15) {
							approachMisses[3] ++;
						}
						if (vertMiss < -15) {
							approachMisses[4] ++;
						} else if (vertMiss > 15) {
							approachMisses[1] ++;
						}
					}
				}
			}
		} catch (JSONException exc) {
			Logger4.error(TAG, "Handled - inflateParentView:" + exc, exc);
		}
		
		// The container belongs to the parent, so old rows are cleared before the five new ones
		// are added.
		parentFragment.getItemsContainer().removeAllViews();
		for (int i = 0; i < 5; i++) {
			View scoringRow = inflater.inflate(R.layout.horizontalview_stats_item, null);
			TextView missAxisTypeText = scoringRow.findViewById(R.id.scoring_rb_title);
			TextView missAxisValText = scoringRow.findViewById(R.id.scoring_txt_data);
			TextView missAxisPercText = scoringRow.findViewById(R.id.scoring_txt_measure);
			View scoreDivider = scoringRow.findViewById(R.id.scoreDivider);
			
			if (i == 0) {
				// The first row has no divider above it.
				scoreDivider.setVisibility(View.GONE);
			}
			
			String missAxisType = "";
			switch (i) {
			// The center label's format string receives the current distance unit.
			case 0: missAxisType = String.format(Locale.US, getString(R.string.approach_center), settings.getDistance_uom());
				break;
			case 1: missAxisType = getString(R.string.approach_short);
				break;
			case 2: missAxisType = getString(R.string.approach_left);
				break;
			case 3: missAxisType = getString(R.string.approach_right);
				break;
			case 4: missAxisType = getString(R.string.approach_long);
				break;
			}
			missAxisTypeText.setText(missAxisType.toUpperCase(Locale.US));
			// Percent of all shots, rounded: 3 of 8 gives 37.5, shown as 38. With no shots the
			// division is 0/0f, which is NaN, and Math.round(NaN) gives 0.
			missAxisValText.setText(String.format(Locale.US, "%d", 
					Math.round((approachMisses[i] / (float)shots.length()) * 100)));
			missAxisPercText.setText("%");
			parentFragment.getItemsContainer().addView(scoringRow);
		}
	}

	/**
	 * Maps selections 1 to 4 to start_gfc_id values 2, 4, 3 and 0; any other selection adds no
	 * parameter.
	 */
	public static String buildStartGfcParam(int selected) {
		String gfcParam = "";
		switch (selected) {
		case 1: gfcParam = "&start_gfc_id=2";
			break;
		case 2: gfcParam = "&start_gfc_id=4";
			break;
		case 3: gfcParam = "&start_gfc_id=3";
			break;
		case 4: gfcParam = "&start_gfc_id=0";
			break;
		}
		return gfcParam;
	}
	
	/**
	 * Ids 0 and 10 add no filter. Ids 1 to 9 give fixed distance bands scaled by convRate and
	 * printed with %f, so id 5 at convRate 1.0 gives min_distance=175.000000 and
	 * max_distance=200.000000; ids 2 and 3 set only a minimum.
	 */
	public static String buildDistanceFilter(ArrayList clubs, SpinnerObject obj, double convRate) {
		String distanceFilter = "";
		switch (obj.id) {
		case 0: distanceFilter = "";
			break;
		case 1: distanceFilter = String.format(Locale.US, "&min_distance=%f&max_distance=%f", 50 * convRate, 
				100 * convRate);
			break;
		case 2: distanceFilter = String.format(Locale.US, "&min_distance=%f", 100 * convRate);
			break;
		case 3: distanceFilter = String.format(Locale.US, "&min_distance=%f", 200 * convRate);
			break;
		case 4: distanceFilter = String.format(Locale.US, "&min_distance=%f&max_distance=%f", 200 * convRate, 
				225 * convRate);
			break;
		case 5: distanceFilter = String.format(Locale.US, "&min_distance=%f&max_distance=%f", 175 * convRate, 
				200 * convRate);
			break;
		case 6: distanceFilter = String.format(Locale.US, "&min_distance=%f&max_distance=%f", 150 * convRate, 
				175 * convRate);
			break;
		case 7: distanceFilter = String.format(Locale.US, "&min_distance=%f&max_distance=%f", 125 * convRate, 
				150 * convRate);
			break;
		case 8: distanceFilter = String.format(Locale.US, "&min_distance=%f&max_distance=%f", 100 * convRate, 
				125 * convRate);
			break;
		case 9: distanceFilter = String.format(Locale.US, "&min_distance=%f&max_distance=%f", 75 * convRate, 
				100 * convRate);
			break;
		case 10: distanceFilter = "";
			break;
		default:
		    // spinner ids from 11 on map to the clubs in the list
			new StringBuilder().append("club size:").append(clubs.size()).append(", selected:").append(obj.id)
					.append(", final:").append(obj.id - 11);
			// Id 13 selects clubs.get(2), and the club filter also sets a minimum of 50 times
			// convRate. An id past the end of the list throws IndexOutOfBoundsException.
			ClubUsageData club = (ClubUsageData) clubs.get(obj.id - 11);
			distanceFilter = String.format(Locale.US, 
					"&min_distance=%f&equipment_type_id=%d&equipment_subtype_id=%d&user_equipment_id=%d", 
					50 * convRate, club.getEquipment_type_id(), club.getEquipment_subtype_id(), 
					club.getUser_equipment_id());
			break;
		}
        
		return distanceFilter;
	}
	
	/**
	 * Pairs with onCreate, which reads the same user_id key.
	 */
	public static ApproachStatsFragment newInstance(long userId) {
		ApproachStatsFragment approachFragment = new ApproachStatsFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        approachFragment.setArguments(args);
		return approachFragment;
	}

    /**
     * Builds the green graphic once: the green image, a white scale line with its 15-unit label
     * and a pin at the center, then tilts and enlarges the chart.
     */
    public static class ApproachGreenDrawer implements ViewTreeObserver.OnPreDrawListener {

        public final Activity activity;
        public final RelativeLayout container;
        public final Resources resources;
        public final SettingsValue settings;

        public ApproachGreenDrawer(Activity activity, RelativeLayout container) {
            this.activity = activity;
            this.container = container;
            this.resources = activity.getResources();
            // Settings are read once at construction, so the label's unit follows the setting in
            // force when the view was created.
            this.settings = ObjectCache.loadSettings();
        }

        @Override
        public boolean onPreDraw() {
            // Removing itself first makes this run only once, even though the views it adds
            // trigger further layouts and draws.
            container.getViewTreeObserver().removeOnPreDrawListener(this);
            final int size = container.getWidth() > container.getHeight() ?
                    container.getHeight() :
                    container.getWidth();

            // Length of the scale line and width of its label, 30% of half the shorter side,
            // rounded down: size 600 gives (600 - 300) * 0.3 = 90, and size 601 gives 301 * 0.3 =
            // 90.3, truncated to 90.
            final int margin = (int) (float) ((size - size / 2) * 0.3);
            final RelativeLayout parent = container.findViewById(R.id.approach_green_parent);
            {
                final RelativeLayout.LayoutParams lp =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                final ImageView image = new ImageView(activity);
                image.setImageResource(R.drawable.advanced_stats_approach_green);
                parent.addView(image, lp);
            }


            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size1 = new Point();
            display.getSize(size1);
            int screenW = size1.x;

            // applyDimension with COMPLEX_UNIT_PX returns 8 unchanged, and setTextSize then reads
            // that 8 as scaled pixels.
            final int fontSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    8,
                    resources.getDisplayMetrics()));

            TextView text = new TextView(activity);
            text.setTextColor(Color.WHITE);
            text.setTextSize(fontSize);
            text.setGravity(Gravity.CENTER);
            text.setText(settings.getDistance_uom() == Enums.GolfUnits.YARD ? "15 YDS" : "15 M");

            // Measured up front, bounded by the screen width, only to get the height used to place
            // the label just above the vertical center.
            text.measure(View.MeasureSpec.makeMeasureSpec(screenW, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(margin, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = container.getWidth() / 2;
            // The label starts at the horizontal center and sits 2 px above the line, which is
            // centered vertically below.
            params.topMargin = container.getHeight() / 2 - text.getMeasuredHeight() - 2;
            parent.addView(text, params);


            params =
                    new RelativeLayout.LayoutParams(margin, 1);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = container.getWidth() / 2;
            View line = new View(activity);
            line.setBackgroundColor(Color.WHITE);
            parent.addView(line, params);


            // Decoded only to read the pin's pixel size for centering; the ImageView loads the
            // drawable on its own.
            Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.advanced_stats_pin);


            params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = container.getHeight() / 2 - bmp.getHeight() / 2;
            params.leftMargin = container.getWidth() / 2 - bmp.getWidth() / 2;
            final ImageView pin = new ImageView(activity);
            pin.setImageResource(R.drawable.advanced_stats_pin);
            // The pin goes into container, not parent, so the 35-degree X rotation of parent does
            // not tilt it, while the later translation and scaling of container still apply to it.
            container.addView(pin, params);
            parent.setRotationX(35);
            // Shifts the chart up by 15.5% of its height and scales it 1.4 times around its pivot.
            container.setTranslationY((float) -(container.getHeight() * 0.155));
            container.setScaleX(1.4f);
            container.setScaleY(1.4f);
            // Returning true lets the current draw go ahead.
            return true;
        }
    }
}
