/*
 * Shows the wind for the current hole: rounded speed with its unit, the raw compass degrees with a
 * direction word, and a one-line aiming summary. bindWeather stores a sample and starts a
 * BearingTask on a new thread, and onShotsChanged does the same with the new shot stack once a
 * sample is bound. The task works out the hole's bearing either from the first shot toward its
 * target or from a tee centre to a green centre, then posts updateViews to the main looper. There,
 * the wind direction is turned relative to that bearing and the text views are filled. The bearing
 * and thread fields are written from worker threads, while the text views are only touched on the
 * main thread.
 */
package org.melriria.game.views.weather;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;

import org.melriria.game.R;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Polygon;

import unnamed.DatabaseManager;
import unnamed.SphericalUtil;
import unnamed.Preconditions4;
import unnamed.RoundSessionManager;
import unnamed.TrajectoryModel;
import unnamed.WeatherSample;

public final class WindWeatherDataView extends WeatherDataView implements RoundSessionManager.ShotListener {
    /**
     * Latest hole bearing in degrees, folded into 0..360 by BearingTask and written from its
     * worker thread.
     */
    public double bearing;
    public final DatabaseManager databaseManager;
    public final TextView degreesText;
    public final TextView directionText;
    public final TextView speedText;
    public final TextView summaryText;
    /**
     * Holds the most recently started BearingTask thread; each bind or shot change replaces it,
     * and the task sets it back to null when run finishes.
     */
    public Thread thread;
    public final TextView unitText;
    /**
     * Last sample given to bindWeather; onShotsChanged depends on it being set.
     */
    public WeatherSample weather;

    @Override
    public void onShotsChanged(ArrayList<TrajectoryModel> stack) {
        // Shot changes that arrive before the first bindWeather are ignored, because there is no
        // sample to display yet.
        WeatherSample weatherSample = this.weather;
        if (weatherSample != null) {
            // The stack may be null or empty, in which case the task falls back to the tee and
            // green polygons.
            this.thread = new Thread(new BearingTask(weatherSample, stack));
            Thread thread2 = this.thread;
            if (thread2 != null) {
                thread2.start();
            }
        }
    }

    /* Works out the bearing of the current hole and then refreshes the views on the main thread. */
    public final class BearingTask implements Runnable {
        /**
         * May be null; run treats null the same as an empty list.
         */
        public final ArrayList<TrajectoryModel> samples;
        /**
         * Captured when the task is built, so the posted update shows this sample even if a newer
         * one is bound while the task runs.
         */
        public final WeatherSample weather;

        public BearingTask(WeatherSample weatherSample, ArrayList<TrajectoryModel> arrayList) {
            Preconditions4.checkNotNullParameter(weatherSample, "weather");
            this.weather = weatherSample;
            this.samples = arrayList;
        }

        @Override // java.lang.Runnable
        public void run() {
            ArrayList<TrajectoryModel> arrayList = this.samples;
            // Only the first trajectory is used for the bearing; any others are ignored.
            if (arrayList != null && arrayList.size() >= 1) {
                double heading = SphericalUtil.computeHeading(this.samples.get(0).getLocation(), this.samples.get(0).getTargetLocation());
                // Negative headings are folded into 0..360, for example -90 becomes 270.
                if (heading < 0.0d) {
                    heading = heading + 360;
                }
                // Copied to a final local so the lambda posted below can capture it.
                final double shownBearing = heading;
                WindWeatherDataView.this.bearing = shownBearing;
                // Text views may only be set on the main thread, so updateViews is queued there
                // rather than called from this worker thread.
                final Handler handler = new Handler(WindWeatherDataView.this.getContext().getMainLooper());
                handler.post(() -> updateViews(shownBearing, weather));
            } else {
                SparseArray<ArrayList<Polygon>> p = WindWeatherDataView.this.databaseManager.getPolygons();
                // With no shots and no polygons, nothing is posted and the views keep whatever
                // they showed before.
                if (p != null) {
                    WindWeatherDataView windWeatherDataView3 = WindWeatherDataView.this;
                    ArrayList<Polygon> arrayList2 = p.get(Polygon.Type.TEE.getGfcId());
                    Enums.GolfGender gender = windWeatherDataView3.databaseManager.getGender();
                    // Throws if the polygon map has no entry for the tee type.
                    Preconditions4.checkNotNullExpressionValue(arrayList2, "teePolygons");
                    // MALE takes the first tee polygon and any other gender takes the last; either
                    // call throws NoSuchElementException on an empty list.
                    Polygon polygon = gender == Enums.GolfGender.MALE ? (Polygon) CollectionsKt.first((List) arrayList2) : (Polygon) CollectionsKt.last((List) arrayList2);
                    ArrayList<Polygon> arrayList3 = p.get(Polygon.Type.GREEN.getGfcId());
                    Preconditions4.checkNotNullExpressionValue(arrayList3, "it.get(Polygon.Type.GREEN.gfcId)");
                    // Uses the first green polygon, and like the tee lookup it throws on a missing
                    // or empty list.
                    Polygon polygon2 = (Polygon) CollectionsKt.first((List) arrayList3);
                    // Both polygons are built before their centres are read below.
                    polygon.build();
                    polygon2.build();
                    // The fallback bearing runs from the chosen tee centre to the green centre,
                    // using the same 0..360 folding as the shot branch.
                    double heading = SphericalUtil.computeHeading(polygon.getCentre(), polygon2.getCentre());
                    if (heading < 0.0d) {
                        heading += 360.0d;
                    }
                    final double shownBearing = heading;
                    windWeatherDataView3.bearing = shownBearing;
                    new Handler(windWeatherDataView3.getContext().getMainLooper()).post(() -> updateViews(shownBearing, weather));
                }
            }
            // Reached in both branches, but only if nothing above threw.
            WindWeatherDataView.this.thread = null;
        }
    }

    @Override
    public void bindWeather(WeatherSample weatherSample) {
        Preconditions4.checkNotNullParameter(weatherSample, "weather");
        this.weather = weatherSample;
        // Uses the stored trajectories, so the bearing comes from the first stored shot when there
        // is one and from the polygons otherwise.
        this.thread = new Thread(new BearingTask(weatherSample, this.databaseManager.getTrajectories()));
        Thread thread2 = this.thread;
        if (thread2 != null) {
            thread2.start();
        }
    }

    /**
     * Ranges are tested in order and the first match wins, so a shared edge belongs to the earlier
     * range: 80 gives "degrees North East", 100 gives "degrees East", and 350 gives "degrees North
     * West". Anything below 10, anything from 351 up, and negative values all give "degrees
     * North".
     */
    public final String describeDegrees(int degrees) {
        return "degrees " + (10 <= degrees && degrees < 81 ? "North East" : 80 <= degrees && degrees < 101 ? "East" : 100 <= degrees && degrees < 171 ? "South East" : 170 <= degrees && degrees < 191 ? "South" : 190 <= degrees && degrees < 261 ? "South West" : 260 <= degrees && degrees < 281 ? "West" : 280 <= degrees && degrees < 351 ? "North West" : "North");
    }

    /**
     * speed is the raw sample speed, so the 8 and 24 thresholds apply in the sample's own unit
     * whatever display unit is chosen. direction is the hole-relative direction from updateViews,
     * expected in 0..360.
     */
    public final String describeWind(double speed, double direction) {
        // The result is built as strength, wind kind, " - aim ", distance, side, then " of your
        // target". For example, speed 10 and direction 180 give "Moderate headwind - aim … long of
        // your target".
        StringBuilder sb = new StringBuilder();
        // Both thresholds are strict, so exactly 24 counts as Moderate and exactly 8 counts as
        // Slight.
        if (speed > 24.0d) {
            sb.append("Strong ");
        } else if (speed > 8.0d) {
            sb.append("Moderate ");
        } else {
            sb.append("Slight ");
        }
        // Order decides the shared edges: 135 lands in the first crosswind range and 225 in the
        // second, so headwind only covers 136 up to below 225. Below 45 and from 316 up, the wind
        // is a tailwind.
        if (45.0d <= direction && direction < 136.0d) {
            sb.append("crosswind");
        } else if (225.0d <= direction && direction < 316.0d) {
            sb.append("crosswind");
        } else if (135.0d <= direction && direction < 226.0d) {
            sb.append("headwind");
        } else {
            sb.append("tailwind");
        }
        sb.append(" - aim ");
        String str = "";
        // With no stored trajectory, str stays empty and the text reads " - aim " followed
        // directly by the side, with no distance.
        ArrayList<TrajectoryModel> w = this.databaseManager.getTrajectories();
        if (w != null && w.size() >= 1) {
            // Distances are stored in metres; convert to yards when needed
            double unitsPerMeter = getUnits() == Enums.GolfUnits.METER ? 1.0d : 1.09361329834d;
            // Example: a 150 m shot in yards gives 150 × 1.0936 ≈ 164.04, which rounds to 164.
            long round = Math.round(w.get(0).getDistance() * unitsPerMeter);
            Locale locale = Locale.US;
            Object[] objArr = new Object[2];
            objArr[0] = Long.valueOf(round);
            switch (getUnits()) {
                case METER:
                    // Only a rounded distance of exactly 1 or -1 uses the singular unit word.
                    if (Math.abs(round) == 1) {
                        str = "meter";
                    } else {
                        str = "meters";
                    }
                    objArr[1] = str;
                    break;
                case YARD:
                    if (Math.abs(round) == 1) {
                        str = "yard";
                    } else {
                        str = "yards";
                    }
                    objArr[1] = str;
                    break;
                default:
                    // Any unit other than METER or YARD ends here with an exception.
                    throw new NoWhenBranchMatchedException();
            }
            String format = String.format(locale, "%d %s", Arrays.copyOf(objArr, 2));
            Preconditions4.checkNotNullExpressionValue(format, "format(locale, format, *args)");
            str = format;
        }
        sb.append(str);
        // Again checked in order with the first match winning: 15 gives " short and left", 90
        // gives " left", 180 gives " long", and values below 15 or from 346 up give " short".
        if (15.0d <= direction && direction < 76.0d) {
            sb.append(" short and left");
        } else if (75.0d <= direction && direction < 106.0d) {
            sb.append(" left");
        } else if (105.0d <= direction && direction < 166.0d) {
            sb.append(" long and left");
        } else if (165.0d <= direction && direction < 196.0d) {
            sb.append(" long");
        } else if (195.0d <= direction && direction < 256.0d) {
            sb.append(" long and right");
        } else if (255.0d <= direction && direction < 286.0d) {
            sb.append(" right");
        } else if (285.0d <= direction && direction < 346.0d) {
            sb.append(" short and right");
        } else {
            sb.append(" short");
        }
        sb.append(" of your target");
        String description = sb.toString();
        Preconditions4.checkNotNullExpressionValue(description, "stringBuilder.toString()");
        return description;
    }

    /**
     * holeBearing is the hole bearing in degrees and is expected in 0..360. Must run on the main thread
     * because it sets text on views.
     */
    public final void updateViews(double holeBearing, WeatherSample weatherSample) {
        double speed;
        // For METER the sample speed is shown as it is and labelled kph; otherwise it is converted
        // with kphToMph and labelled mph.
        if (getUnits() == Enums.GolfUnits.METER) {
            speed = weatherSample.getWindSpeed();
        } else {
            speed = WeatherSample.kphToMph(weatherSample.getWindSpeed());
        }
        // Wind direction relative to the hole's bearing, turned around by 180 degrees
        double direction = ((double) weatherSample.getWindDirection()) - holeBearing;
        if (direction < 0.0d) {
            direction += 360.0d;
        }
        // The flip keeps the value in 0..360 for the ranges describeWind tests.
        if (direction < 180.0d) {
            direction += 180.0d;
        } else {
            direction -= 180.0d;
        }
        TextView textView = this.speedText;
        Locale locale = Locale.US;
        // Speed is rounded to the nearest whole number before display, for example 12.6 shows as
        // 13.
        String format = String.format(locale, "%d", Arrays.copyOf(new Object[]{Long.valueOf(Math.round(speed))}, 1));
        Preconditions4.checkNotNullExpressionValue(format, "format(locale, format, *args)");
        textView.setText(format);
        this.unitText.setText(getUnits() == Enums.GolfUnits.METER ? "kph" : "mph");
        TextView textView2 = this.degreesText;
        // The degrees text shows the sample's raw direction, not the hole-relative value.
        String format2 = String.format(locale, "%d", Arrays.copyOf(new Object[]{Integer.valueOf(weatherSample.getWindDirection())}, 1));
        Preconditions4.checkNotNullExpressionValue(format2, "format(locale, format, *args)");
        textView2.setText(format2);
        this.directionText.setText(describeDegrees(weatherSample.getWindDirection()));
        // The summary is given the raw sample speed, so its strength words do not change with the
        // display unit.
        this.summaryText.setText(describeWind(weatherSample.getWindSpeed(), direction));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The round's shot listeners outlive the screen: a view gone from it stops listening.
        if (this.databaseManager.listeners != null) {
            this.databaseManager.listeners.remove(this);
        }
    }

    /**
     * Each of the three constructors does the same work: inflate the wind layout into
     * getRlDataRoot, look up the five text views, and register this view as a shot listener.
     */
    public WindWeatherDataView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Preconditions4.checkNotNullParameter(context, "context");
        Preconditions4.checkNotNullParameter(attributeSet, "attrs");
        DatabaseManager instance = DatabaseManager.getInstance();
        Preconditions4.checkNotNullExpressionValue(instance, "getInstance()");
        this.databaseManager = instance;
        LayoutInflater.from(getContext()).inflate(R.layout.view_weather_data_wind, getRlDataRoot(), true);
        View speedTextView = findViewById(R.id.txt_weather_wind_speed);
        Preconditions4.checkNotNullExpressionValue(speedTextView, "findViewById(R.id.txt_weather_wind_speed)");
        this.speedText = (TextView) speedTextView;
        View unitTextView = findViewById(R.id.txt_weather_wind_speed_measurement);
        Preconditions4.checkNotNullExpressionValue(unitTextView, "findViewById(R.id.txt_we…r_wind_speed_measurement)");
        this.unitText = (TextView) unitTextView;
        View degreesTextView = findViewById(R.id.txt_weather_wind_degrees);
        Preconditions4.checkNotNullExpressionValue(degreesTextView, "findViewById(R.id.txt_weather_wind_degrees)");
        this.degreesText = (TextView) degreesTextView;
        View directionTextView = findViewById(R.id.txt_weather_wind_degrees_text);
        Preconditions4.checkNotNullExpressionValue(directionTextView, "findViewById(R.id.txt_weather_wind_degrees_text)");
        this.directionText = (TextView) directionTextView;
        View summaryTextView = findViewById(R.id.txt_weather_wind_summary);
        Preconditions4.checkNotNullExpressionValue(summaryTextView, "findViewById(R.id.txt_weather_wind_summary)");
        this.summaryText = (TextView) summaryTextView;
        // Registration comes last, after every text field is assigned; onDetachedFromWindow is the
        // only shown place the listener is removed.
        this.databaseManager.addShotListener(this);
    }

    /**
     * Same setup as the attribute constructor, used when the view is created in code.
     */
    public WindWeatherDataView(Context context) {
        super(context);
        Preconditions4.checkNotNullParameter(context, "context");
        DatabaseManager instance = DatabaseManager.getInstance();
        Preconditions4.checkNotNullExpressionValue(instance, "getInstance()");
        this.databaseManager = instance;
        LayoutInflater.from(getContext()).inflate(R.layout.view_weather_data_wind, getRlDataRoot(), true);
        View speedTextView = findViewById(R.id.txt_weather_wind_speed);
        Preconditions4.checkNotNullExpressionValue(speedTextView, "findViewById(R.id.txt_weather_wind_speed)");
        this.speedText = (TextView) speedTextView;
        View unitTextView = findViewById(R.id.txt_weather_wind_speed_measurement);
        Preconditions4.checkNotNullExpressionValue(unitTextView, "findViewById(R.id.txt_we…r_wind_speed_measurement)");
        this.unitText = (TextView) unitTextView;
        View degreesTextView = findViewById(R.id.txt_weather_wind_degrees);
        Preconditions4.checkNotNullExpressionValue(degreesTextView, "findViewById(R.id.txt_weather_wind_degrees)");
        this.degreesText = (TextView) degreesTextView;
        View directionTextView = findViewById(R.id.txt_weather_wind_degrees_text);
        Preconditions4.checkNotNullExpressionValue(directionTextView, "findViewById(R.id.txt_weather_wind_degrees_text)");
        this.directionText = (TextView) directionTextView;
        View summaryTextView = findViewById(R.id.txt_weather_wind_summary);
        Preconditions4.checkNotNullExpressionValue(summaryTextView, "findViewById(R.id.txt_weather_wind_summary)");
        this.summaryText = (TextView) summaryTextView;
        this.databaseManager.addShotListener(this);
    }

    /**
     * Same setup as the other constructors, passing the default style attribute up to the parent
     * view.
     */
    public WindWeatherDataView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Preconditions4.checkNotNullParameter(context, "context");
        Preconditions4.checkNotNullParameter(attributeSet, "attrs");
        DatabaseManager instance = DatabaseManager.getInstance();
        Preconditions4.checkNotNullExpressionValue(instance, "getInstance()");
        this.databaseManager = instance;
        LayoutInflater.from(getContext()).inflate(R.layout.view_weather_data_wind, getRlDataRoot(), true);
        View speedTextView = findViewById(R.id.txt_weather_wind_speed);
        Preconditions4.checkNotNullExpressionValue(speedTextView, "findViewById(R.id.txt_weather_wind_speed)");
        this.speedText = (TextView) speedTextView;
        View unitTextView = findViewById(R.id.txt_weather_wind_speed_measurement);
        Preconditions4.checkNotNullExpressionValue(unitTextView, "findViewById(R.id.txt_we…r_wind_speed_measurement)");
        this.unitText = (TextView) unitTextView;
        View degreesTextView = findViewById(R.id.txt_weather_wind_degrees);
        Preconditions4.checkNotNullExpressionValue(degreesTextView, "findViewById(R.id.txt_weather_wind_degrees)");
        this.degreesText = (TextView) degreesTextView;
        View directionTextView = findViewById(R.id.txt_weather_wind_degrees_text);
        Preconditions4.checkNotNullExpressionValue(directionTextView, "findViewById(R.id.txt_weather_wind_degrees_text)");
        this.directionText = (TextView) directionTextView;
        View summaryTextView = findViewById(R.id.txt_weather_wind_summary);
        Preconditions4.checkNotNullExpressionValue(summaryTextView, "findViewById(R.id.txt_weather_wind_summary)");
        this.summaryText = (TextView) summaryTextView;
        this.databaseManager.addShotListener(this);
    }
}
