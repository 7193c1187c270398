/*
 * Builds and fills a vertical stack of golf stat panels: a strokes pager, an approach-to-green
 * pager, a tee pager and a benchmark stats pager. Each constructor starts a UnitsTask that loads
 * the distance unit in the background. Its onPostExecute stores the unit and calls buildLayout,
 * which creates every child view, fills the graph and holder arrays and seeds them with zeros.
 * setData then stores a map of float[] and String[] stats and pushes it through setDataFraction to
 * the strokes graphs, approach holders and orientation graphs by fixed array index. startAnimation
 * replays the same path with a growing fraction, so values rise from near zero to full size over
 * one second.
 */
package org.melriria.game.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.OverviewFilter;

import androidx.core.content.ContextCompat;
import unnamed.ObjectCache;

public class StudentOverView extends LinearLayout {

    /**
     * Display width in pixels, 0 until buildLayout reads the display metrics. The pager and
     * ApproachHolder widths are derived from it, so holders must be created after it is set.
     */
    public int screenWidth = 0;
    /**
     * Pixel sizes of the 10dp and 30dp phone dimensions. They are set in buildLayout and read by
     * ApproachHolder for its width and margins.
     */
    public int smallMargin;
    public int largeMargin;

    /**
     * Holds four strokes graphs, two per pager page. setStrokesData feeds them the value pairs
     * 0-1, 2-3, 4-5 and 6-7 of an eight-value array. Entries stay null until buildLayout runs.
     */
    public final StrokesGraphView[] strokesGraphs = new StrokesGraphView[4];
    /**
     * Holds one approach holder per section, indexed 0, 1 and 2, the same section index passed to
     * bindApproachHolder and ApproachHolder.bindData.
     */
    public final ApproachHolder[] approachHolders = new ApproachHolder[3];
    /**
     * Indexes 0 to 3 are the tee pages (left, center, right, bottom) and 4 to 8 the five benchmark
     * pages. These match the indexes used in setDataFraction.
     */
    public final OrientationGraphView[] orientationGraphs = new OrientationGraphView[9];
    /**
     * Headers of the approach, tee and stats sections, in that order; setFilters writes to all
     * three.
     */
    public final HeaderHolder[] headerHolders = new HeaderHolder[3];

    public Context context;
    /**
     * Stat arrays keyed by name, read on every setDataFraction call. The map stays null until
     * setData, and startAnimation needs it set.
     */
    public Map<String, Object> data;
    /**
     * Used by startAnimation; if it is still null there, a LinearInterpolator is created and kept.
     */
    public Interpolator interpolator;
    /**
     * Replaced by UnitsTask once the settings load. Until then the default unit is what
     * setDataFraction hands to the approach holders.
     */
    public Enums.GolfUnits units = Enums.GolfUnits.getDefault();
    public final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
    public final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

    public StudentOverView(Context context) {
        super(context);
        this.context = context;
        // The layout is not built here: buildLayout runs only from UnitsTask.onPostExecute, so the
        // graph and holder arrays hold nulls until the unit is loaded.
        unitsTask = new UnitsTask();
        unitsTask.execute();
    }

    public StudentOverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        unitsTask = new UnitsTask();
        unitsTask.execute();
    }

    public StudentOverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        unitsTask = new UnitsTask();
        unitsTask.execute();
    }

    private void onAnimationUpdate(ValueAnimator animator) {
        // The fraction is taken from the animator rather than its int value, and floored at 0.01.
        // The first frame therefore scales stats by 0.01 rather than 0; for example, fraction 0.0
        // gives 0.01, while 0.4 stays 0.4.
        float fraction = Math.max(animator.getAnimatedFraction(), .01f);
        setDataFraction(fraction);
    }

    // Scales every stat by the given fraction so the graphs can grow from zero.
    private void setDataFraction(float fraction) {
        // Every key is cast without a check, so each must map to an array of the expected type. A
        // missing key gives null, which fails in getScaledValues.
        float[] strokesValues = (float[]) data.get("stats_strokes_gained");
        float[] strokes = getScaledValues(strokesValues, fraction);
        // Min and max come from the unscaled values, so the range stays fixed while the bars grow
        // during animation. For example, {-1.5, 0.5, 2, ...} gives min -1.5 and max 2 at every
        // fraction.
        float strokesMin = min(strokesValues);
        float strokesMax = max(strokesValues);
        setStrokesData(strokes, strokesMin, strokesMax);

        float[] shortValues = (float[]) data.get("stats_approach_miss_short");
        float[] shortStats = getScaledValues(shortValues, fraction);
        // Each approach section gets its own maximum, taken from its unscaled array and passed as
        // the holder's primary value.
        float maxShort = max(shortValues);
        bindApproachHolder(shortStats, maxShort, 0, units);

        float[] midValues = (float[]) data.get("stats_approach_miss_mid");
        float[] midStats = getScaledValues(midValues, fraction);
        float maxMid = max(midValues);
        bindApproachHolder(midStats, maxMid, 1, units);

        float[] longValues = (float[]) data.get("stats_approach_miss_long");
        float[] longStats = getScaledValues(longValues, fraction);
        float maxLong = max(longValues);
        bindApproachHolder(longStats, maxLong, 2, units);

        // Tee arrays go to graph indexes 0 to 3. Only the distance page also gets text labels, and
        // those labels are not scaled.
        float[] size2Stats = getScaledValues((float[]) data.get("stats_tee_miss_left"), fraction);
        setOrientationGraphData(size2Stats, 0);
        float[] size2Center = getScaledValues((float[]) data.get("stats_tee_miss_hit"), fraction);
        setOrientationGraphData(size2Center, 1);
        float[] size2Right = getScaledValues((float[]) data.get("stats_tee_miss_right"), fraction);
        setOrientationGraphData(size2Right, 2);
        float[] size2Bottom = getScaledValues((float[]) data.get("stats_tee_miss_dist"), fraction);
        String[] size2BottomText = (String[]) data.get("stats_tee_miss_dist_text");
        setOrientationGraphData(size2Bottom, size2BottomText, 3);

        // Benchmark arrays fill indexes 4 to 8. Putts and driver distance carry label arrays; the
        // rest use the one-argument setter.
        float[] size2Center4 = getScaledValues((float[]) data.get("stats_benchmark_gir"), fraction);
        setOrientationGraphData(size2Center4, 4);
        float[] size2Bottom5 = getScaledValues((float[]) data.get("stats_benchmark_putt"), fraction);
        String[] size2BottomText5 = (String[]) data.get("stats_benchmark_putt_text");
        setOrientationGraphData(size2Bottom5, size2BottomText5, 5);
        float[] size2Center6 = getScaledValues((float[]) data.get("stats_benchmark_scram"), fraction);
        setOrientationGraphData(size2Center6, 6);
        float[] size2Center7 = getScaledValues((float[]) data.get("stats_benchmark_sand"), fraction);
        setOrientationGraphData(size2Center7, 7);
        float[] size2Bottom8 = getScaledValues((float[]) data.get("stats_benchmark_driver"), fraction);
        String[] size2BottomText8 = (String[]) data.get("stats_benchmark_driver_text");
        setOrientationGraphData(size2Bottom8, size2BottomText8, 8);
    }

    public final float[] getScaledValues(float[] values, float scale) {
        // At full scale the caller's own array is returned, not a copy, so the views receive the
        // map's arrays directly. Otherwise each element is multiplied: {10, -4} at 0.5 gives {5,
        // -2}.
        if (scale == 1) {
            return values;
        }

        int len = values.length;
        float[] result = new float[len];
        for (int i = 0; i < len; i++) {
            result[i] = values[i] * scale;
        }

        return result;
    }

    public final float max(float[] values) {
        // Sorts a copy so the caller's array keeps its order, then clamps the result so it is
        // never below 0. For example, {-3, -1} gives 0 and {2, 5} gives 5. An empty array throws
        // ArrayIndexOutOfBoundsException.
        float[] copy = Arrays.copyOf(values, values.length);
        Arrays.sort(copy);
        return Math.max(copy[copy.length - 1], 0);
    }

    public final float min(float[] values) {
        // Mirror of max: returns the smallest value, but never above 0. For example, {2, 5} gives
        // 0 and {-3, 4} gives -3, so a min/max pair always spans zero.
        float[] copy = Arrays.copyOf(values, values.length);
        Arrays.sort(copy);
        return Math.min(copy[0], 0);
    }

    public void setData(Map<String, Object> data) {
        // Draws the full values at once; call startAnimation afterwards to replay them growing. If
        // the layout is not built yet, the null checks in the three setters skip each missing
        // view.
        this.data = data;
        setDataFraction(1);
    }

    public void setFilters(OverviewFilter[] filters) {
        // Requires buildLayout to have filled headerHolders first, and at least two filters,
        // because each holder reads filters[0] and filters[1].
        for (HeaderHolder holder : headerHolders) {
            holder.setFilters(filters);
        }
    }

    public void startAnimation() {
        // onAnimationUpdate uses only the animated fraction. The 0-to-1 int range just gives the
        // animator something to run over its 1000 ms duration.
        ValueAnimator animation = ValueAnimator.ofInt(0, 1);
        animation.setDuration(1000);

        if (interpolator == null) {
            interpolator = new LinearInterpolator();
        }

        animation.setInterpolator(interpolator);
        // On each frame, every stat is rescaled from data and pushed to all views.
        animation.addUpdateListener(animation1 -> onAnimationUpdate(animation1));
        animation.start();
    }

    public final void buildLayout(Enums.GolfUnits units) {
        // Nothing is built in the layout editor, so every view array stays null there.
        if (isInEditMode()) {
            return;
        }

        Resources resources = getResources();
        int white = ContextCompat.getColor(context, R.color.cgWhite);
        // Dimensions are read as pixels and truncated to int. These four sizes drive every width,
        // height and margin below.
        smallMargin = (int) resources.getDimension(R.dimen.view_10dp_on_phone);
        largeMargin = (int) resources.getDimension(R.dimen.view_30dp_on_phone);
        int lgSquare = (int) resources.getDimension(R.dimen.view_20dp_on_phone);
        int mdSquare = (int) resources.getDimension(R.dimen.view_50dp_on_phone);

        // Requires the view's context to be an Activity, since its window manager supplies the
        // display metrics. widthPixels then becomes the base of every pager width.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        setBackgroundColor(ContextCompat.getColor(context, R.color.screen_background));
        setVerticalScrollBarEnabled(false);
        setOrientation(LinearLayout.VERTICAL);

        TextView strokesHeader = new TextView(getContext());
        strokesHeader.setText("Strokes");
        strokesHeader.setTextColor(Color.WHITE);
        strokesHeader.setGravity(Gravity.CENTER);
        strokesHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_18sp_on_phone));

        LinearLayout.LayoutParams strokesHeaderParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        strokesHeaderParams.setMargins(0, largeMargin, 0, smallMargin);
        addView(strokesHeader, strokesHeaderParams);

        TextView strokesHeaderSummary = new TextView(getContext());
        strokesHeaderSummary.setText("Number of strokes lost per round based on Strokes Gained methodology.");
        strokesHeaderSummary.setTextColor(Color.WHITE);
        strokesHeaderSummary.setGravity(Gravity.CENTER);
        strokesHeaderSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_14sp_on_phone));

        LinearLayout.LayoutParams strokesSummaryParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        strokesSummaryParams.setMargins(0, 0, 0, largeMargin);
        addView(strokesHeaderSummary, strokesSummaryParams);

        // Two graphs share one page inside lgSquare margins. For example, a 1080 px screen with
        // lgSquare 60 px gives a page width of 1080 - 240 = 840 and a graph width of 420. The
        // pager height adds lgSquare above and below the scaled graph height.
        int width = (screenWidth - lgSquare * 4) / 2;
        int height = StrokesGraphView.scaleHeight(width) + lgSquare * 2;

        PaginationView graphPager = new PaginationView(getContext());
        graphPager.setHorizontalScrollBarEnabled(false);
        graphPager.setBackgroundColor(ContextCompat.getColor(context, R.color.chinese_black_2));

        LinearLayout.LayoutParams graphPagerParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, height);
        // The negative top margin pulls the pager up by lgSquare into the space left below the
        // summary text.
        graphPagerParams.setMargins(0, -lgSquare, 0, 0);
        addView(graphPager, graphPagerParams);

        PaginationIndicatorView indicator = new PaginationIndicatorView(getContext());
        indicator.setAttributeColors(Color.BLACK, white, false);

        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, smallMargin);
        indicatorParams.setMargins(0, smallMargin, 0, smallMargin);
        addView(indicator, indicatorParams);
        graphPager.setPaginationIndicatorView(indicator);

        // Each page is screenWidth - 4*lgSquare wide with lgSquare on every side. That equals two
        // graph widths, or one pixel more when the difference is odd, because of the integer
        // division above.
        LinearLayout.LayoutParams pagerParams1 = new LinearLayout.LayoutParams(screenWidth - lgSquare * 4, height);
        pagerParams1.setMargins(lgSquare, lgSquare, lgSquare, lgSquare);

        LinearLayout pager1 = new LinearLayout(getContext());
        pager1.setOrientation(HORIZONTAL);
        pager1.setLayoutParams(pagerParams1);
        strokesGraphs[0] = new StrokesGraphView(getContext());
        strokesGraphs[0].setLayoutParams(new LayoutParams(width, height));
        pager1.addView(strokesGraphs[0]);

        strokesGraphs[1] = new StrokesGraphView(getContext());
        strokesGraphs[1].setLayoutParams(new LayoutParams(width, height));
        pager1.addView(strokesGraphs[1]);

        LinearLayout.LayoutParams pagerParams2 = new LinearLayout.LayoutParams(screenWidth - lgSquare * 4, height);
        pagerParams2.setMargins(lgSquare, lgSquare, lgSquare, lgSquare);

        LinearLayout pager2 = new LinearLayout(getContext());
        pager2.setOrientation(HORIZONTAL);
        pager2.setLayoutParams(pagerParams2);
        strokesGraphs[2] = new StrokesGraphView(getContext());
        strokesGraphs[2].setLayoutParams(new LayoutParams(width, height));
        pager2.addView(strokesGraphs[2]);

        strokesGraphs[3] = new StrokesGraphView(getContext());
        strokesGraphs[3].setLayoutParams(new LayoutParams(width, height));
        pager2.addView(strokesGraphs[3]);

        View[] strokesGraphPagerViews = new View[]{
                pager1,
                pager2
        };

        // Eight zeros, one pair per graph, with a 0-to-0 range, so the graphs show empty until
        // setData.
        float[] initStrokesData = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        setStrokesData(initStrokesData, 0, 0);
        graphPager.addPages(strokesGraphPagerViews);

        // Headers are inflated with attachToRoot false and then added with explicit full-width
        // params.
        View approachHeader = LayoutInflater.from(getContext()).inflate(R.layout.view_overview_header, this, false);
        headerHolders[0] = new HeaderHolder(approachHeader, R.string.approach_header);
        headerHolders[0].setHeaderTextColor(Color.WHITE);
        addView(headerHolders[0].itemView,
                new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        PaginationView approachPager = new PaginationView(getContext());
        approachPager.setHorizontalScrollBarEnabled(false);
        addView(approachPager, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        PaginationIndicatorView approachIndicator = new PaginationIndicatorView(getContext());
        approachIndicator.setAttributeColors(Color.WHITE, white, false);

        LinearLayout.LayoutParams approachIndicatorParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, smallMargin);
        approachIndicatorParams.setMargins(0, smallMargin, 0, lgSquare);
        addView(approachIndicator, approachIndicatorParams);
        approachPager.setPaginationIndicatorView(approachIndicator);

        // The holders read screenWidth and smallMargin, both already set above, for their width
        // and margins.
        approachHolders[0] = createApproachHolder();
        approachHolders[1] = createApproachHolder();
        approachHolders[2] = createApproachHolder();

        // Ten zeros, because bindData reads indexes 0 to 9; each section also starts with a zero
        // primary value.
        float[] zeroStats = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        bindApproachHolder(zeroStats, 0, 0, units);
        bindApproachHolder(zeroStats, 0, 1, units);
        bindApproachHolder(zeroStats, 0, 2, units);

        // Pages are added in section order 0, 1, 2, which bindData titles as short, mid and long.
        approachPager.addPages(
                new View[]{approachHolders[0].itemView, approachHolders[1].itemView, approachHolders[2].itemView});

        View teeHeader = LayoutInflater.from(getContext()).inflate(R.layout.view_overview_header, this, false);
        headerHolders[1] = new HeaderHolder(teeHeader, R.string.tee_header);
        headerHolders[1].setHeaderBackground(ContextCompat.getColor(context, R.color.chinese_black_2));
        addView(headerHolders[1].itemView,
                new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // set width of Tee View pagination area
        int teeWidth = screenWidth - largeMargin * 4;
        // Height leaves mdSquare beyond the square graph. For example, a 1080 px screen with
        // largeMargin 90 px gives teeWidth 720, and with mdSquare 150 px, teeHeight 870.
        int teeHeight = mdSquare + teeWidth;

        // The RelativeLayout stacks the pager, added second, over the background view, which has
        // the same height. setPaginationBackground then hands that background the page labels.
        RelativeLayout teeLayout = new RelativeLayout(getContext());
        addView(teeLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, teeHeight));

        PaginationBackgroundView teeRectView = new PaginationBackgroundView(getContext());
        teeRectView.setLineDirection(PaginationBackgroundView.LineDirection.VERTICAL);
        teeLayout.addView(teeRectView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, teeHeight));

        PaginationView teePager = new PaginationView(getContext());
        teePager.setHorizontalScrollBarEnabled(false);
        String[] teeLabels = new String[]{
                "Left",
                "Fairway hit",
                "Right",
                "Distance"
        };
        teePager.setPaginationBackground(teeRectView, teeLabels);
        teeLayout.addView(teePager, new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        PaginationIndicatorView teeIndicator = new PaginationIndicatorView(getContext());
        teeIndicator.setAttributeColors(Color.WHITE, white, false);
        // The same LayoutParams object serves the approach, tee and stats indicators, so a change
        // to it affects all three.
        addView(teeIndicator, approachIndicatorParams);
        teePager.setPaginationIndicatorView(teeIndicator);

        orientationGraphs[0] = new OrientationGraphView(getContext());
        // Each graph is a teeWidth square with largeMargin on every side, so a page spans teeWidth
        // + 2*largeMargin, for example 720 + 180 = 900 px.
        LinearLayout.LayoutParams teeViewParams1 = new LinearLayout.LayoutParams(teeWidth, teeWidth);
        teeViewParams1.setMargins(largeMargin, largeMargin, largeMargin, largeMargin);
        orientationGraphs[0].setLayoutParams(teeViewParams1);
        orientationGraphs[0].setOrientation(OrientationGraphView.Orientation.LEFT);
        View teeView1 = orientationGraphs[0];
        // Seeds the left graph, index 0, with a zero pair before any data arrives.
        setOrientationGraphData(new float[]{0, 0}, 0);

        orientationGraphs[1] = new OrientationGraphView(getContext());
        LinearLayout.LayoutParams teeViewParams2 = new LinearLayout.LayoutParams(teeWidth, teeWidth);
        teeViewParams2.setMargins(largeMargin, largeMargin, largeMargin, largeMargin);
        orientationGraphs[1].setLayoutParams(teeViewParams2);
        orientationGraphs[1].setOrientation(OrientationGraphView.Orientation.CENTER);
        View teeView2 = orientationGraphs[1];
        setOrientationGraphData(new float[]{0, 0}, 1);

        orientationGraphs[2] = new OrientationGraphView(getContext());
        LinearLayout.LayoutParams teeViewParams3 = new LinearLayout.LayoutParams(teeWidth, teeWidth);
        teeViewParams3.setMargins(largeMargin, largeMargin, largeMargin, largeMargin);
        orientationGraphs[2].setLayoutParams(teeViewParams3);
        orientationGraphs[2].setOrientation(OrientationGraphView.Orientation.RIGHT);
        View teeView3 = orientationGraphs[2];
        setOrientationGraphData(new float[]{0, 0}, 2);

        orientationGraphs[3] = new OrientationGraphView(getContext());
        LinearLayout.LayoutParams teeViewParams4 = new LinearLayout.LayoutParams(teeWidth, teeWidth);
        teeViewParams4.setMargins(largeMargin, largeMargin, largeMargin, largeMargin);
        orientationGraphs[3].setLayoutParams(teeViewParams4);
        orientationGraphs[3].setOrientation(OrientationGraphView.Orientation.BOTTOM);
        View teeView4 = orientationGraphs[3];

        // The bottom (distance) graph is the only tee page that takes labels, and is seeded here
        // with two empty strings.
        String[] teePager1Labels = new String[]{"", ""};
        setOrientationGraphData(new float[]{0, 0}, teePager1Labels, 3);

        teePager.addPages(new View[]{teeView1, teeView2, teeView3, teeView4});
        // Starts on the second page, the center graph labelled Fairway hit.
        teePager.setDisplayChild(1);

        View statsTeeHeader = LayoutInflater.from(getContext()).inflate(R.layout.view_overview_header, this, false);
        headerHolders[2] = new HeaderHolder(statsTeeHeader, R.string.stats_header);
        headerHolders[2].setHeaderBackground(ContextCompat.getColor(context, R.color.chinese_black_2));
        addView(headerHolders[2].itemView,
                new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        RelativeLayout statsTeeLayout = new RelativeLayout(getContext());
        addView(statsTeeLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, teeHeight));

        PaginationBackgroundView statsTeeRectView = new PaginationBackgroundView(getContext());
        statsTeeRectView.setLineDirection(PaginationBackgroundView.LineDirection.HORIZONTAL);
        statsTeeLayout.addView(statsTeeRectView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, teeHeight));

        PaginationView statsTeePager = new PaginationView(getContext());
        statsTeePager.setHorizontalScrollBarEnabled(false);
        String[] statsTeeLabels = new String[]{
                "GIR %",
                "Putts/Hole",
                "Scrambling %",
                "Sand save %",
                "Driver distance"
        };
        statsTeePager.setPaginationBackground(statsTeeRectView, statsTeeLabels);
        // Unlike the tee pager, this pager is teeWidth tall rather than wrap_content.
        statsTeeLayout.addView(statsTeePager, new ViewGroup.LayoutParams(WRAP_CONTENT, teeWidth));

        PaginationIndicatorView statsTeeIndicator = new PaginationIndicatorView(getContext());
        statsTeeIndicator.setAttributeColors(Color.BLACK, white, false);
        addView(statsTeeIndicator, approachIndicatorParams);
        statsTeePager.setPaginationIndicatorView(statsTeeIndicator);

        View[] statsViews = new View[5];

        // Each row holds two floats, plus two labels for putts and driver distance. The row length
        // picks which setData overload the loop below uses.
        Object[][] statsData = new Object[5][4];
        statsData[0] = new Object[]{0f, 0f};
        float max = Math.max(0f, 0f);
        statsData[1] = new Object[]{0f, 0f, "0", "0"};
        statsData[2] = new Object[]{0f, 0f};
        statsData[3] = new Object[]{0f, 0f};

        max = Math.max(0f, 0f);
        // Reads the unit field that UnitsTask sets just before calling this method; any unit other
        // than METER shows yards.
        String bottomRightLabel = this.units == Enums.GolfUnits.METER ? "Mtrs" : "Yds";
        statsData[4] = new Object[]{0f, 0f, "0\n" + bottomRightLabel, "0\n" + bottomRightLabel};

        for (int i = 0; i < 5; i++) {
            // Stats graphs take indexes 4 to 8, after the four tee graphs, and all use BOTTOM
            // orientation.
            int index = 4 + i;
            orientationGraphs[index] = new OrientationGraphView(getContext());
            Object[] obj = statsData[i];
            if (obj.length == 2) {
                orientationGraphs[index].setData(new float[]{(float) obj[0], (float) statsData[i][1]});
            } else {
                orientationGraphs[index].setData(new float[]{(float) obj[0], (float) statsData[i][1]},
                        new String[]{(String) statsData[i][2], (String) statsData[i][3]});
            }

            orientationGraphs[index].setOrientation(OrientationGraphView.Orientation.BOTTOM);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(teeWidth, teeWidth);
            params.setMargins(largeMargin, largeMargin, largeMargin, largeMargin);
            orientationGraphs[index].setLayoutParams(params);
            statsViews[i] = orientationGraphs[index];
        }

        statsTeePager.addPages(statsViews);

        // All three headers start labelled with the last-round and last-three-rounds filters.
        OverviewFilter last_round_filter = new OverviewFilter(OverviewFilter.Filter.LAST_ROUND);
        OverviewFilter last_three_rounds_filter = new OverviewFilter(OverviewFilter.Filter.LAST_3_ROUNDS);
        OverviewFilter[] filters = new OverviewFilter[]{last_round_filter, last_three_rounds_filter};
        setFilters(filters);
    }

    public final ApproachHolder createApproachHolder() {
        View approachToGreenLayout = LayoutInflater.from(getContext()).inflate(R.layout.cardview_approach_to_green, this, false);
        return new ApproachHolder(approachToGreenLayout);
    }

    public final void bindApproachHolder(float[] stats, float primaryStats, int index, Enums.GolfUnits units) {
        // The array always has length 3, so index must be 0 to 2. A null holder, before
        // buildLayout, is skipped.
        if (approachHolders.length == 0) {
            return;
        }

        ApproachHolder holder = approachHolders[index];
        if (holder == null) {
            return;
        }

        ApproachHolder.bind(holder, stats, primaryStats, index, units);
    }

    public final void setStrokesData(float[] data, float min, float max) {
        if (strokesGraphs.length == 0) {
            return;
        }

        StrokesGraphView graph = strokesGraphs[0];
        if (graph != null) {
            // All four graphs share min and max, so their bars use one scale. The pairs go 0-1 off
            // the tee, 2-3 approach, 4-5 short game and 6-7 putting. The final flag is true for
            // the first graph on each page and false for the second.
            graph.setData("Off the tee", data[0], data[1], min, max, true);
        }

        graph = strokesGraphs[1];
        if (graph != null) {
            graph.setData("Approach", data[2], data[3], min, max, false);
        }

        graph = strokesGraphs[2];
        if (graph != null) {
            graph.setData("Short game", data[4], data[5], min, max, true);
        }

        graph = strokesGraphs[3];
        if (graph != null) {
            graph.setData("Putting", data[6], data[7], min, max, false);
        }
    }

    public final void setOrientationGraphData(float[] data, int index) {
        setOrientationGraphData(data, null, index);
    }

    public final void setOrientationGraphData(float[] data, String[] labels, int index) {
        // A null labels array selects the one-argument setData. index must be 0 to 8, and a graph
        // not yet built is skipped.
        if (orientationGraphs == null) {
            return;
        }

        OrientationGraphView view = orientationGraphs[index];
        if (view == null) {
            return;
        }

        if (labels == null) {
            view.setData(data);
        } else {
            view.setData(data, labels);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels the pending units load, with interruption requested, when the view leaves the
        // window.
        if (unitsTask != null) {
            unitsTask.cancel(true);
        }
    }

    /**
     * Wraps an inflated view_overview_header outside any RecyclerView, only to keep its itemView
     * and look up the title and two filter TextViews once. As an inner class it uses the enclosing
     * view's context for strings.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView filterOneView;
        public final TextView filterTwoView;

        public HeaderHolder(View itemView, int headerTitleId) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txt_overview_header);
            filterOneView = itemView.findViewById(R.id.txt_overview_header_one);
            filterTwoView = itemView.findViewById(R.id.txt_overview_header_two);
            titleView.setText(getContext().getString(headerTitleId));
        }

        public void setFilters(OverviewFilter[] filters) {
            // Only the first two filters are shown; fewer than two throws
            // ArrayIndexOutOfBoundsException.
            filterOneView.setText(filters[0].toString());
            filterTwoView.setText(filters[1].toString());
        }

        public void setHeaderBackground(int color) {
            itemView.setBackgroundColor(color);
        }

        public void setHeaderTextColor(int color) {
            titleView.setTextColor(color);
        }
    }


    /**
     * Holds the TextViews and radar chart of one inflated approach card; bindData fills them from
     * a ten-value stats array.
     */
    public class ApproachHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public final TextView leftPre;
        public final TextView longPre;
        public final TextView rightPre;
        public final TextView shortPre;

        public final TextView leftAft;
        public final TextView longAft;
        public final TextView rightAft;
        public final TextView shortAft;

        public final TextView avgView;
        public final TextView avgSummary;

        public final RadarChartView radarChart;

        public ApproachHolder(View itemView) {
            super(itemView);

            // Width is screenWidth minus four smallMargins, with one smallMargin on each side; for
            // example, 1080 - 120 = 960 px at 30 px margins. screenWidth must be set before
            // construction.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth - smallMargin * 4, WRAP_CONTENT);
            layoutParams.setMargins(smallMargin, smallMargin, smallMargin, smallMargin);
            itemView.setLayoutParams(layoutParams);

            titleView = itemView.findViewById(R.id.txt_approach_title);

            leftPre = itemView.findViewById(R.id.txt_left_pre);
            longPre = itemView.findViewById(R.id.txt_long_pre);
            rightPre = itemView.findViewById(R.id.txt_right_pre);
            shortPre = itemView.findViewById(R.id.txt_short_pre);

            leftAft = itemView.findViewById(R.id.txt_left_aft);
            longAft = itemView.findViewById(R.id.txt_long_aft);
            rightAft = itemView.findViewById(R.id.txt_right_aft);
            shortAft = itemView.findViewById(R.id.txt_short_aft);

            radarChart = itemView.findViewById(R.id.radar_chart_view);

            avgView = itemView.findViewById(R.id.txt_approach_avg);
            avgSummary = itemView.findViewById(R.id.txt_approach_avg_summary);
        }

        public final void bindData(float[] stats, float primary, int section, Enums.GolfUnits units) {
            String title = "";
            // The title is picked by unit and section. A section outside 0 to 2 leaves the title
            // empty, and any unit other than METER uses the yard titles.
            if (units == Enums.GolfUnits.METER) {
                switch (section) {
                    case 0:
                        title = getContext().getString(R.string.approach_short_title_meters);
                        break;
                    case 1:
                        title = getContext().getString(R.string.approach_mid_title_meters);
                        break;
                    case 2:
                        title = getContext().getString(R.string.approach_long_title_meters);
                        break;
                }
            } else {
                switch (section) {
                    case 0:
                        title = getContext().getString(R.string.approach_short_title_yards);
                        break;
                    case 1:
                        title = getContext().getString(R.string.approach_mid_title_yards);
                        break;
                    case 2:
                        title = getContext().getString(R.string.approach_long_title_yards);
                        break;
                }
            }

            titleView.setText(title);

            // Stats layout: 0-3 hold the first set (left, long, right, short), 4 the summary
            // value, 5-8 the second set in the same order, and 9 the average. The int cast
            // truncates, so 12.9 shows as 12%.
            leftPre.setText((int) stats[0] + "%");
            longPre.setText((int) stats[1] + "%");
            rightPre.setText((int) stats[2] + "%");
            shortPre.setText((int) stats[3] + "%");

            leftAft.setText((int) stats[5] + "%");
            longAft.setText((int) stats[6] + "%");
            rightAft.setText((int) stats[7] + "%");
            shortAft.setText((int) stats[8] + "%");

            // The radar gets the eight directional values, skipping indexes 4 and 9, along with
            // the section maximum computed in setDataFraction.
            float[] flat = new float[]{
                    stats[0], stats[1], stats[2], stats[3],
                    stats[5], stats[6], stats[7], stats[8]};
            radarChart.setData(flat, primary);

            // Locale.US formats with ASCII digits whatever the device locale. Index 4 fills the
            // summary string's format argument.
            avgView.setText(String.format(Locale.US, "%d%%", (int) stats[9]));
            avgSummary.setText(getContext().getString(R.string.approach_avg_summary, (int) stats[4]));
        }

        /**
         * Static entry point used by bindApproachHolder; it forwards to the holder's own bindData.
         */
        public static void bind(ApproachHolder holder, float[] stats, float primary, int section, Enums.GolfUnits units) {
            holder.bindData(stats, primary, section, units);
        }
    }


    /**
     * Loads the distance unit in the background; its result triggers the buildLayout call for this
     * view.
     */
    public class UnitsTask extends BackgroundTask<Void, Void, Enums.GolfUnits> {

        public UnitsTask() {
            super("GetGolfUnitAsync");
        }

        @Override
        public Enums.GolfUnits doInBackground(Void... params) {
            // Reads the unit from the settings that ObjectCache loads.
            return ObjectCache.loadSettings().getDistance_uom();
        }

        @Override
        public void onPostExecute(Enums.GolfUnits units) {
            super.onPostExecute(units);
            // The field is set before buildLayout runs, so the stats labels built there read the
            // new unit.
            StudentOverView.this.units = units;
            buildLayout(units);
        }
    }

    /**
     * Set by every constructor and cancelled in onDetachedFromWindow.
     */
    public UnitsTask unitsTask;
}
