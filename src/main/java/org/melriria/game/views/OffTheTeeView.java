/*
 * Draws a tee-shot dispersion chart. A tee image fills the view inside a margin, and each drive
 * becomes a ball: its horizontal place comes from its miss value, and its height scales its
 * distance between the shortest and longest drive. loadData cancels any running animation and
 * task, then starts a StatsTask. That task computes labels and ball positions from the view's
 * current margin and inner size, so onSizeChanged must already have run. If the task is still the
 * view's current one when it finishes, it copies its results into the view and starts three
 * staggered bounce animators, which drop the balls into place through onUpdate.
 */
package org.melriria.game.views;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.Enums;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.IndexedUpdateListener;
import unnamed.Logger4;
import unnamed.ObjectCache;
import unnamed.UnitUtils;

public class OffTheTeeView extends View implements IndexedUpdateListener.Callback {

    public static final String TAG = AppUtils.getClassName(OffTheTeeView.class);

    /**
     * Shared by every instance of the view; each init call resets its shadow layer, and drawBalls
     * paints it under every ball to give the shadow.
     */
    public static final Paint ballPaint = new Paint() {
        {
            setColor(Color.parseColor("#555555"));
            setStyle(Style.FILL_AND_STROKE);
            setAntiAlias(true);
        }

    };

    /**
     * Lift factor for each of the three bounce groups, written by onUpdate. Ball number n uses
     * offsets[n % 3], and drawBalls raises it by halfHeight times that factor.
     */
    public final float[] offsets = new float[] {0f, 0f, 0f};
    public StatsTask loadTask;
    /**
     * Slot 0 holds balls inside the drawn width and slot 1 holds balls clamped to an edge. Each
     * entry is an {x, y} pair in view pixels with the margin already added.
     */
    public float[][][] shots;
    public Bitmap teeBitmap;
    public Rect srcRect;
    public Rect destRect;
    /**
     * Always three slots, filled by playAnimation with System.arraycopy; onDraw skips null slots,
     * which happens when only the TYPICAL label is built.
     */
    public final Label[] labels = new Label[3];
    public float ballRadius;
    /**
     * Set to half the view height in onSizeChanged; this is the largest lift a ball can get from
     * its offset.
     */
    public int halfHeight;
    public int margin;
    public int innerHeight;
    public int innerWidth;
    public final Paint labelPaint = new Paint() {
        {
            setColor(Color.WHITE);
            setStyle(Style.FILL_AND_STROKE);
            setAntiAlias(true);
        }
    };
    public final Paint missPaint = new Paint() {
        {
            setColor(Color.parseColor("#ffFF3300"));
            setStyle(Style.FILL_AND_STROKE);
            setAntiAlias(true);
            setAntiAlias(true);
            setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            setTextAlign(Align.CENTER);
        }
    };
    public AnimatorSet animatorSet;

    public OffTheTeeView(Context context) {
        super(context);
        init();
    }

    public OffTheTeeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OffTheTeeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs over 1000 ms with a start delay of index times 100 ms, so groups 0, 1 and 2 start at 0,
     * 100 and 200 ms. Updates reach the callback through an IndexedUpdateListener built with the
     * same index.
     */
    public static ValueAnimator createBounceAnimator(int index, IndexedUpdateListener.Callback listener) {
        ValueAnimator animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(1000);
        animator.setStartDelay(index * 100);
        animator.setInterpolator(new BounceInterpolator());
        animator.addUpdateListener(new IndexedUpdateListener(index, listener));
        return animator;
    }

    @Override
    public void onUpdate(final float drop, final int index) {
        // postInvalidate rather than invalidate, so a redraw can be requested from any thread.
        this.offsets[index] = drop;
        // invalidate the view
        this.postInvalidate();
    }

    /**
     * A null array is ignored and the current chart stays. Cancelling the older task and animation
     * first means only the newest load can reach the view, and playAnimation checks the same
     * thing.
     */
    public void loadData(JSONArray data) {
        if (data == null) {
            return;
        }
        // Cancel the animator set if running
        if (this.animatorSet != null) {
            this.animatorSet.cancel();
        }
        // Cancel the task if running
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        // Start the new task
        this.loadTask = new StatsTask(this);
        this.loadTask.execute(new JSONArray[] {data});
    }

    public final void init() {
        Resources resources = this.getResources();
        // Ball radius is 1.7 dp, and it is also used as the shadow blur below.
        this.ballRadius = UnitUtils.dipToPx(resources, 1.7f);

        // Both slots start as empty arrays so that onDraw's length checks work before any data has
        // loaded.
        this.shots = new float[2][][];
        this.shots[0] = new float[0][];
        this.shots[1] = new float[0][];

        this.teeBitmap = BitmapFactory.decodeResource(resources, R.drawable.advanced_stats_tee_rough);
        // The source rectangle covers the whole bitmap; destRect, the inset target, is set in
        // onSizeChanged.
        this.srcRect = new Rect(0, 0, teeBitmap.getWidth(), teeBitmap.getHeight());

        this.margin = (int) UnitUtils.dipToPx(this.getResources(), 15);

        labelPaint.setTextSize(UnitUtils.spToPx(resources, 12));

        // The shadow is offset by half a dp in x and y.
        float scaledDensity = UnitUtils.dipToPx(resources, 0.5f);
        ballPaint.setShadowLayer(ballRadius, scaledDensity, scaledDensity, Color.parseColor("#888888"));
    }

    /**
     * Each ball is painted twice: first with the shared ballPaint for its shadow, then with the
     * given paint on top. The index cycles 0, 1, 2, so with halfHeight 200 and offsets[1] at 0.5,
     * balls 1, 4, 7 and so on are drawn 100 px above their plotted y.
     */
    public final void drawBalls(Canvas canvas, Paint paint, float[][] shots) {

        if (shots == null) {
            return;
        }

        int index = 0;
        for (float[] shot : shots) {
            float offset = halfHeight * this.offsets[index];
            canvas.drawCircle(shot[0], shot[1] - offset, ballRadius, ballPaint);
            canvas.drawCircle(shot[0], shot[1] - offset, ballRadius, paint);
            if (index == 2) {
                index = 0;
            } else {
                index++;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling both here stops callbacks and redraw requests into a view that has left the
        // window.
        super.onDetachedFromWindow();
        if (this.animatorSet != null) {
            this.animatorSet.cancel();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the image first
        try {
            // Any exception thrown while drawing is caught below and logged, so it does not
            // propagate out of onDraw; the frame may be left partly drawn.
            canvas.drawBitmap(this.teeBitmap, this.srcRect, this.destRect, null);

            float[][] leftShots = this.shots[0];
            float[][] rightShots = this.shots[1];

            // Labels and guide lines appear only when at least one ball exists in either slot.
            if (leftShots.length > 0 || rightShots.length > 0) {

                // Distance labels with their guide lines
                for (Label label : this.labels) {
                    if (label == null) {
                        continue;
                    }
                    // The guide line spans the inner width at label.y. The text starts at four
                    // fifths of the inner width, and its first line sits margin/5 above the guide
                    // line; with a 45 px margin that is 9 px. Each further line moves down one
                    // font height (descent minus ascent).
                    canvas.drawLine(margin, label.y, margin + innerWidth, label.y, labelPaint);
                    float startY = label.y - (float) margin / 5f;
                    for (String text : label.text.split("\n")) {
                        float startX = 4 * ((float) innerWidth / 5f);
                        canvas.drawText(text, startX, startY, labelPaint);
                        startY += labelPaint.descent() - labelPaint.ascent();
                    }
                }

                // Now the shots within the drawn width
                drawBalls(canvas, labelPaint, leftShots);

                // Draw the miss paint balls
                drawBalls(canvas, missPaint, rightShots);
            }
        } catch (Exception ex) {
            Logger4.error(TAG, "Handled - onDraw:" + ex, ex);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // halfHeight, innerWidth, innerHeight and destRect all depend on the size, so StatsTask
        // positions computed before this call do not match the view.
        this.halfHeight = h / 2;

        this.innerWidth = w - (2 * margin);
        this.innerHeight = h - (2 * margin);
        this.destRect = new Rect(margin, margin, w - margin, h - margin);

        // The view pivots at its bottom centre, tilts 15 degrees about the x axis and is scaled by
        // 1.18, which gives the ground a perspective look. It is then lifted by h/15; for h = 600
        // that is 40 px.
        setPivotY(h);
        setPivotX(w / 2f);
        setRotationX(15f);
        setTranslationY(-(h / 15f));
        setScaleY(1.18f);
        setScaleX(1.18f);
    }

    /**
     * Holds the view only weakly, so a pending task does not keep the view alive. builtLabels and
     * builtShots carry the results of buildAnimation over to playAnimation.
     */
    public static class StatsTask extends BackgroundTask {

        public final WeakReference viewRef;

        private Label[] builtLabels;
        private float[][][] builtShots;

        public StatsTask(OffTheTeeView view) {
            super(OffTheTeeView.getLogTag());
            this.viewRef = new WeakReference(view);
        }

        @Override
        public Object doInBackground(Object[] params) {
            return buildAnimation((JSONArray[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            playAnimation((AnimatorSet) result);
        }

        /**
         * Builds labels and shots from the drive list, which playAnimation hands to the view, and
         * returns three bounce animators. A null view gives null.
         */
        public AnimatorSet buildAnimation(JSONArray... data) {

            // If the view is already gone there is nothing to size against; playAnimation ignores
            // the null result.
            OffTheTeeView offTheTee = (OffTheTeeView) this.viewRef.get();
            if (offTheTee == null) {
                return null;
            }

            JSONArray drives = data[0];

            // The array is sized for every entry, and distanceCount is then reused as the number
            // of slots actually filled.
            int distanceCount = drives.length();
            double[] distanceData = new double[distanceCount];
            distanceCount = 0;

            List<float[]> validShots = new ArrayList<float[]>();
            List<float[]> invalidShots = new ArrayList<float[]>();

            double minDistance = Double.MAX_VALUE;
            double maxDistance = Double.MIN_VALUE;
            double distance;
            for (int i = 0; i < drives.length(); i++) {
                JSONObject drive = drives.optJSONObject(i);
                // Skipped entries add nothing to distanceData, so only measured distances take
                // part in the sort and the median.
                if (drive == null || ! drive.has("calculated_distance_metres")) {
                    continue;
                }
                distance = (float) drive.optDouble("calculated_distance_metres");
                distanceData[distanceCount++] = distance;
                if (distance > maxDistance) {
                    maxDistance = distance;
                }
                if (distance < minDistance) {
                    minDistance = distance;
                }
            }
            double median = 0d;
            // Only the filled prefix is sorted. For four distances 200, 220, 240, 260 the median
            // is (220 + 240) / 2 = 230; for an odd count it is the middle value.
            Arrays.sort(distanceData, 0, distanceCount);
            if (distanceCount > 0) {
                if (distanceCount % 2 == 0) {
                    median = (distanceData[distanceCount / 2] + distanceData[(distanceCount / 2) - 1]) / 2d;
                } else {
                    median = distanceData[distanceCount / 2];
                }
            }

            Enums.GolfUnits distanceUnits = ObjectCache.loadSettings().getDistance_uom();
            // Distances are stored in metres and converted before rounding. For example, 200 m
            // times 1.0936 is about 218.7, shown as 219 YDS.
            double units = distanceUnits == Enums.GolfUnits.YARD ? 1.09361329834d : 1d;
            String unitsLabel = distanceUnits == Enums.GolfUnits.YARD ? "YDS" : "M";
            float roundedMin = Math.round((float) minDistance * (float) units);
            float roundedMax = Math.round((float) maxDistance * (float) units);
            float roundedMedian = Math.round((float) units * median);
            Label[] newLabels = new Label[3];
            // When the rounded range collapses, only a centred TYPICAL label is kept. Slots 1 and
            // 2 stay null so onDraw skips them.
            if (roundedMax == roundedMin) {
                newLabels[0] = new Label();
                newLabels[0].y =
                        (OffTheTeeView.getInnerHeight(offTheTee) / 2f) + OffTheTeeView.getMargin(offTheTee);
                newLabels[0].text = String.format(Locale.getDefault(),
                                                              "%.0f %s\n%s",
                                                              roundedMedian,
                                                              unitsLabel,
                                                              "TYPICAL"); // TODO i18n

            } else {

                // shorter distances at the bottom of the view and longer distances at the top
                newLabels[0] = new Label();
                // SHORT sits on the bottom edge of the inner area (innerHeight + margin), and LONG
                // sits on the top margin.
                newLabels[0].y =
                        OffTheTeeView.getInnerHeight(offTheTee) + OffTheTeeView.getMargin(offTheTee);
                newLabels[0].text = String.format(Locale.getDefault(),
                                                              "%.0f %s\n%s",
                                                              roundedMin,
                                                              unitsLabel,
                                                              "SHORT"); // TODO i18n

                newLabels[1] = new Label();
                newLabels[1].y = OffTheTeeView.getMargin(offTheTee);
                newLabels[1].text = String.format(Locale.getDefault(),
                                                              "%.0f %s\n%s",
                                                              roundedMax,
                                                              unitsLabel,
                                                              "LONG"); // TODO i18n

                newLabels[2] = new Label();
                // The median is mapped linearly between min and max. With innerHeight 400, margin
                // 20, min 200, max 260 and median 230, y = 400 - 200 + 20 = 220.
                newLabels[2].y = (float) (OffTheTeeView.getInnerHeight(offTheTee) -
                        (((median - minDistance) * OffTheTeeView.getInnerHeight(offTheTee)) /
                                (maxDistance - minDistance)) + OffTheTeeView.getMargin(offTheTee));
                newLabels[2].text = String.format(Locale.getDefault(),
                                                              "%.0f %s\n%s",
                                                              roundedMedian,
                                                              unitsLabel,
                                                              "TYPICAL"); // TODO i18n
            }

            for (int i = 0; i < drives.length(); i++) {
                JSONObject drive = drives.optJSONObject(i);
                if (drive != null) {
                    // Only drives that have a tee_miss object are plotted.
                    JSONObject shot = drive.optJSONObject("tee_miss");
                    if (shot != null) {

                        distance = drive.optDouble("calculated_distance_metres");
                        // A miss of plus or minus 2 reaches half the inner width. With innerWidth
                        // 400, a miss of 1 gives x = 100 and cx = 300. A miss of 3 gives x = 300,
                        // which is clamped to 200 and sent to the miss list.
                        double x = shot.optDouble("horizontal_miss") * OffTheTeeView.getInnerWidth(offTheTee) / 4d;
                        List<float[]> list;
                        if (Math.abs(x) > OffTheTeeView.getInnerWidth(offTheTee) / 2) {
                            x = x > 0
                                ? OffTheTeeView.getInnerWidth(offTheTee) / 2f
                                : -1 * (OffTheTeeView.getInnerWidth(offTheTee) / 2f);
                            list = invalidShots;
                        } else {
                            list = validShots;
                        }

                        // innerWidth / 2 is integer division, so an odd width loses half a pixel.
                        float cx = (float) (OffTheTeeView.getInnerWidth(offTheTee) / 2 + x);

                        // if shortest distance plotted at bottom, longer distance at top
                        float cy = (roundedMin == roundedMax)
                                   ? OffTheTeeView.getInnerHeight(offTheTee) / 2f // midway
                                   : (float) (OffTheTeeView.getInnerHeight(offTheTee) -
                                (((distance - minDistance) * OffTheTeeView.getInnerHeight(offTheTee)) /
                                        (maxDistance - minDistance)));

                        list.add(new float[] {cx + OffTheTeeView.getMargin(offTheTee),
                                cy + OffTheTeeView.getMargin(offTheTee)});
                    }
                }
            }

            // float[][][] list 0 = validShots, list 1 = invalidShots
            float[][][] newShots = new float[2][][];
            // Converted to arrays so onDraw can iterate them without touching the lists.
            newShots[0] = validShots.toArray(new float[0][]);
            newShots[1] = invalidShots.toArray(new float[0][]);
            // Kept on the task rather than written to the view here, so the view changes only in
            // playAnimation, after it is confirmed current.
            this.builtLabels = newLabels;
            this.builtShots = newShots;

            // Compose the animation set
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(OffTheTeeView.createAnimator(0, offTheTee));
            animatorSet.play(OffTheTeeView.createAnimator(1, offTheTee));
            animatorSet.play(OffTheTeeView.createAnimator(2, offTheTee));
            return animatorSet;
        }

        /**
         * Three checks must all pass: the view is still alive, the animator set is not null, and
         * this task is still the view's loadTask. A superseded task never overwrites newer
         * results. All three label slots are copied, including nulls, which clears labels left
         * from an earlier load.
         */
        public void playAnimation(AnimatorSet animatorSet) {
            super.onPostExecute(animatorSet);
            OffTheTeeView view = (OffTheTeeView) this.viewRef.get();
            if (view != null && animatorSet != null && view.loadTask == this) {
                System.arraycopy(this.builtLabels, 0, OffTheTeeView.getLabels(view), 0, this.builtLabels.length);
                view.shots = this.builtShots;
                OffTheTeeView.setAnimatorSet(view, animatorSet);
                animatorSet.start();
            }
        }
    }

    /**
     * Delegate used by StatsTask to build the animator for bounce group i.
     */
    public static ValueAnimator createAnimator(int i, IndexedUpdateListener.Callback listener) {
        return createBounceAnimator(i, listener);
    }

    /**
     * Static accessors such as this one let the nested StatsTask read and write the view's fields
     * through its weak reference.
     */
    public static void setAnimatorSet(OffTheTeeView view, AnimatorSet animatorSet) {
        view.animatorSet = animatorSet;
    }

    public static float[][][] getShots(OffTheTeeView view) {
        return view.shots;
    }

    /**
     * y is the guide line's height in view pixels, margin included; text may contain a newline,
     * and onDraw splits on it to draw stacked lines.
     */
    public static class Label {
        /** The y offset into view */
        public float y = 0f;
        /** The text */
        public String text;
    }

    public static int getMargin(OffTheTeeView view) {
        return view.margin;
    }

    public static int getInnerHeight(OffTheTeeView view) {
        return view.innerHeight;
    }

    public static int getInnerWidth(OffTheTeeView view) {
        return view.innerWidth;
    }

    public static Label[] getLabels(OffTheTeeView view) {
        return view.labels;
    }

    /**
     * Log tag passed to BackgroundTask by the StatsTask constructor.
     */
    public static String getLogTag() {
        return TAG;
    }
}
