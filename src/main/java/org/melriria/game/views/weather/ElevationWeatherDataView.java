/*
 * Weather card that shows the height difference between a shot's start and its target, with a hint
 * on whether to play longer or shorter. bindWeather only checks its argument for null and starts
 * an ElevationLoader thread. That thread takes the two points from the first stored trajectory or
 * from the tee and green centres, reads each point's elevation from the Room database by a
 * 9-character geohash, and posts updateElevation to the main thread. originElevation and
 * targetElevation are written by the loader and read on the main thread; updateElevation fills the
 * three text views and calls buildSummary for the hint.
 */
package org.melriria.game.views.weather;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;

import org.melriria.game.R;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.HolePolygons;
import org.melriria.game.data.model.Polygon;
import org.melriria.game.data.room.GygDatabase;

import unnamed.AppUtils;
import unnamed.DatabaseManager;
import unnamed.Geohash;
import unnamed.Logger4;
import unnamed.Preconditions4;
import unnamed.WeatherSample;
import unnamed.TrajectoryModel;
import unnamed.UnitUtils;

public final class ElevationWeatherDataView extends WeatherDataView {
    /**
     * Elevations in metres, with 0.0 meaning no value was found; both must be non-zero for a
     * difference to be shown.
     */
    public double originElevation;
    public double targetElevation;
    public final String logTag2;
    public final DatabaseManager shots;
    public final TextView elevationText;
    public final TextView measurementText;
    public final TextView summaryText;
    /**
     * The loader thread most recently started by bindWeather, cleared by that thread when it
     * finishes.
     */
    public Thread loaderThread;

    /**
     * Each constructor inflates the elevation layout into the data root from WeatherDataView and
     * binds the three text views, failing through Preconditions4 if any id is missing.
     */
    public ElevationWeatherDataView(Context context) {
        super(context);
        String className = AppUtils.getClassName(ElevationWeatherDataView.class);
        this.logTag2 = className;
        DatabaseManager instance = DatabaseManager.getInstance();
        Preconditions4.checkExpressionNotNull(instance, "getInstance()");
        this.shots = instance;
        LayoutInflater.from(getContext()).inflate(R.layout.view_weather_data_elevation, this.getRlDataRoot(), true);
        View view = this.findViewById(R.id.txt_weather_elevation);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_weather_elevation)");
        elevationText = (TextView) view;
        view = this.findViewById(R.id.txt_weather_elevation_measurement);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_we…er_elevation_measurement)");
        measurementText = (TextView) view;
        view = this.findViewById(R.id.txt_weather_elevation_summary);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_weather_elevation_summary)");
        summaryText = (TextView) view;
    }

    /**
     * Same setup as the one-argument constructor.
     */
    public ElevationWeatherDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String className = AppUtils.getClassName(ElevationWeatherDataView.class);
        this.logTag2 = className;
        DatabaseManager instance = DatabaseManager.getInstance();
        Preconditions4.checkExpressionNotNull(instance, "getInstance()");
        this.shots = instance;
        LayoutInflater.from(this.getContext()).inflate(R.layout.view_weather_data_elevation, this.getRlDataRoot(), true);
        View view = this.findViewById(R.id.txt_weather_elevation);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_weather_elevation)");
        this.elevationText = (TextView) view;
        view = this.findViewById(R.id.txt_weather_elevation_measurement);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_we…er_elevation_measurement)");
        this.measurementText = (TextView) view;
        view = this.findViewById(R.id.txt_weather_elevation_summary);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_weather_elevation_summary)");
        this.summaryText = (TextView) view;
    }

    /**
     * Same setup as the one-argument constructor.
     */
    public ElevationWeatherDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String className = AppUtils.getClassName(ElevationWeatherDataView.class);
        this.logTag2 = className;
        DatabaseManager instance = DatabaseManager.getInstance();
        Preconditions4.checkExpressionNotNull(instance, "getInstance()");
        this.shots = instance;
        LayoutInflater.from(this.getContext()).inflate(R.layout.view_weather_data_elevation, this.getRlDataRoot(), true);
        View view = this.findViewById(R.id.txt_weather_elevation);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_weather_elevation)");
        this.elevationText = (TextView) view;
        view = this.findViewById(R.id.txt_weather_elevation_measurement);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_we…er_elevation_measurement)");
        this.measurementText = (TextView) view;
        view = this.findViewById(R.id.txt_weather_elevation_summary);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_weather_elevation_summary)");
        this.summaryText = (TextView) view;
    }

    @Override
    public void bindWeather(WeatherSample weather) {
        Preconditions4.checkParameterNotNull(weather, "weather");
        // Every call starts a new thread and overwrites loaderThread without stopping an earlier
        // one, so two loaders can write the elevation fields and post updates in either order.
        final ElevationLoader elevationLoader = this.new ElevationLoader();
        final Thread thread = new Thread(elevationLoader);
        this.loaderThread = thread;
        thread.start();
    }

    public final void updateElevation() {
        double feet;
        CharSequence measurement;
        StringBuilder builder = new StringBuilder();
        // Difference in metres, target minus origin; for any unit other than METER it is converted
        // to feet, so the YARD branch counts feet.
        feet = this.targetElevation - this.originElevation;
        if (this.getUnits() != Enums.GolfUnits.METER) {
            feet = UnitUtils.metresToFeet(feet);
        }

        // Only METER and YARD are handled; any other unit throws NoWhenBranchMatchedException. The
        // plural form is chosen from the rounded absolute value, e.g. -5.4 metres in METER units
        // rounds to -5 and selects the form for 5.
        switch (this.getUnits()) {
            case METER:
                measurement = this.getContext().getResources().getQuantityText(R.plurals.elevation_measurements_metric,
                        (int) Math.abs(Math.round(feet)));
                break;

            case YARD:
                measurement = this.getContext().getResources().getQuantityText(R.plurals.elevation_measurements_feet,
                        (int) Math.abs(Math.round(feet)));
                break;

            default:
                throw new NoWhenBranchMatchedException();
        }

        builder.append(measurement);
        builder.append(" ");
        // A negative difference gives the downhill text and zero or above gives the uphill text;
        // this text is built even when an elevation is missing.
        builder.append(feet < 0.0 ? this.getContext().getString(R.string.weather_downhill_target)
                : this.getContext().getString(R.string.weather_uphill_target));
        // Both elevations are needed to show a difference
        if (this.originElevation == 0.0 || this.targetElevation == 0.0) {
            elevationText.setText("-");
            measurementText.setText(builder.toString());
            summaryText.setText(R.string.weather_elevation_not_available);
        } else {
            TextView elevationView = elevationText;
            String format = "%d";
            Locale locale = Locale.US;
            // Only the magnitude is shown, so the direction comes solely from the uphill or
            // downhill words: origin 100 and target 94.6 in METER units show 5 with downhill.
            Object[] args = new Object[]{Math.abs(Math.round(feet))};
            String formatted = String.format(locale, format, Arrays.copyOf(args, args.length));
            Preconditions4.checkExpressionNotNull(formatted, "format(locale, format, *args)");
            elevationView.setText(formatted);
            measurementText.setText(builder.toString());
            // buildSummary gets the unconverted metre difference, so its thresholds are in metres
            // whatever units are displayed.
            summaryText.setText(this.buildSummary(this.targetElevation - this.originElevation));
        }

    }

    /**
     * Picks one of five hints by banding the metre difference, filling in the first trajectory's
     * distance in display units.
     */
    public final String buildSummary(double elevation) {
        int distance;
        String resultS;
        String unitsI;
        CharSequence measurement;
        ArrayList trajectories = this.shots.getTrajectories();
        if (trajectories != null && trajectories.size() >= 1) {
            // Metres to yards when yards are in use
            double factor = this.getUnits() == Enums.GolfUnits.METER ? 1.0 : 1.09361329834;
            // A distance that rounds to 0 becomes 1, so a present trajectory never reads zero;
            // without a trajectory the distance is 0.
            distance = (int) Math.round(((TrajectoryModel) trajectories.get(0)).getDistance() * factor);
            if (distance == 0) {
                distance = 1;
            }
        } else {
            distance = 0;
        }

        switch (this.getUnits()) {
            case METER:
                measurement = this.getContext().getResources().getQuantityText(R.plurals.elevation_measurements_metric,
                        Math.abs(distance));
                break;

            case YARD:
                measurement = this.getContext().getResources().getQuantityText(R.plurals.elevation_measurements_imperial,
                        Math.abs(distance));
                break;

            default:
                throw new NoWhenBranchMatchedException();
        }

        Preconditions4.checkExpressionNotNull(measurement, "when (units) {\n         \u2026.abs(distance))\n        }");
        Logger4.info(this.logTag2, "getSummary - elevation[" + elevation + "], distance[" + distance + "]", null, 4, null);
        // Bands are checked in order and the first match wins, so each shared boundary belongs to
        // the earlier band: -3.9624 is steep longer, -1.2192 gentle longer, 1.2192 flat and 3.9624
        // gentle shorter. For example -2.0 gives gentle longer and 5.0 steep shorter.
        if (elevation <= -3.9624) {
            unitsI = this.getContext().getString(R.string.weather_steep_longer, distance, measurement);
            Preconditions4.checkExpressionNotNull(unitsI, "context.getString(R.stri\u2026r, distance, measurement)");
            resultS = unitsI;
        } else if (elevation >= -3.9624 && elevation <= -1.2192) {
            unitsI = this.getContext().getString(R.string.weather_gentle_longer, distance, measurement);
            Preconditions4.checkExpressionNotNull(unitsI, "context.getString(R.stri\u2026r, distance, measurement)");
            resultS = unitsI;
        } else if (elevation >= -1.2192 && elevation <= 1.2192) {
            unitsI = this.getContext().getString(R.string.weather_flat);
            Preconditions4.checkExpressionNotNull(unitsI, "context.getString(R.string.weather_flat)");
            resultS = unitsI;
        } else if (elevation >= 1.2192 && elevation <= 3.9624) {
            unitsI = this.getContext().getString(R.string.weather_gentle_shorter, distance, measurement);
            Preconditions4.checkExpressionNotNull(unitsI, "context.getString(R.stri\u2026r, distance, measurement)");
            resultS = unitsI;
        } else {
            unitsI = this.getContext().getString(R.string.weather_steep_shorter, distance, measurement);
            Preconditions4.checkExpressionNotNull(unitsI, "context.getString(R.stri\u2026r, distance, measurement)");
            resultS = unitsI;
        }

        return resultS;
    }


    /**
     * Runs off the main thread because it queries the elevation DAO, and hands display work back
     * through a main-looper Handler.
     */
    public final class ElevationLoader implements Runnable {
        @Override
        public void run() {
            ArrayList trajectories = ElevationWeatherDataView.this.shots.getTrajectories();
            LatLng origin;
            LatLng target;
            if (trajectories != null && trajectories.size() >= 1) {
                origin = ((TrajectoryModel) trajectories.get(0)).getLocation();
                target = ((TrajectoryModel) trajectories.get(0)).getTargetLocation();
            } else {
                // Without a trajectory, measure from the tee centre to the green centre
                HolePolygons polygons = ElevationWeatherDataView.this.shots.getHolePolygons();
                // Without hole polygons, or when either polygon is missing, no point pair exists
                // and nothing is read or posted.
                if (polygons != null) {
                    Enums.GolfGender gender = ElevationWeatherDataView.this.shots.getUserGender();
                    Preconditions4.checkExpressionNotNull(gender, "shots.userGender");
                    Polygon teePolygon = polygons.getTeePolygon(gender);
                    Polygon greenPolygon = polygons.getGreenPolygon();
                    if (teePolygon != null) {
                        // Each polygon is built before its centre is read.
                        teePolygon.build();
                    }
                    if (greenPolygon != null) {
                        greenPolygon.build();
                    }
                    origin = teePolygon != null ? teePolygon.getCentre() : null;
                    target = greenPolygon != null ? greenPolygon.getCentre() : null;
                } else {
                    target = null;
                    origin = null;
                }
            }

            // When either point is missing, the elevation fields keep their earlier values and the
            // views are not updated.
            if (origin != null && target != null) {
                String encodedOrigin = Geohash.encode(origin.latitude, origin.longitude);
                Preconditions4.checkExpressionNotNull(encodedOrigin, "encode(lo.latitude, lo.longitude)");
                // Only the first 9 geohash characters form the lookup key, so encode must return
                // at least 9 characters or substring throws.
                String geoHashOri = encodedOrigin.substring(0, 9);
                Preconditions4.checkExpressionNotNull(geoHashOri, "this as java.lang.String…ing(startIndex, endIndex)");
                String encodedTarget = Geohash.encode(target.latitude, target.longitude);
                Preconditions4.checkExpressionNotNull(encodedTarget, "encode(lt.latitude, lt.longitude)");
                String geoHashTar = encodedTarget.substring(0, 9);
                Preconditions4.checkExpressionNotNull(geoHashTar, "this as java.lang.String…ing(startIndex, endIndex)");
                // A result of 0.0 is treated as not found: it is logged below, and updateElevation
                // then shows a dash and the not-available summary.
                ElevationWeatherDataView.this.originElevation = GygDatabase.Companion.getInstance().elevationDao().getElevation(geoHashOri);
                ElevationWeatherDataView.this.targetElevation = GygDatabase.Companion.getInstance().elevationDao().getElevation(geoHashTar);

                if (ElevationWeatherDataView.this.originElevation == 0.0) {
                    Logger4.warn(ElevationWeatherDataView.this.logTag2, "Didn't find elevation for geoHashOri: " + geoHashOri, null, 4, null);
                }

                if (ElevationWeatherDataView.this.targetElevation == 0.0) {
                    Logger4.warn(ElevationWeatherDataView.this.logTag2, "Didn't find elevation for geoHashTar: " + geoHashTar, null, 4, null);
                }

                final ElevationWeatherDataView view = ElevationWeatherDataView.this;
                (new Handler(view.getContext().getMainLooper())).post(() -> showElevation(view));
            }

            ElevationWeatherDataView view = ElevationWeatherDataView.this;
            // Clears the field only if no newer bindWeather call has replaced it, so an older
            // thread finishing late does not erase the reference to a running one.
            if (view.loaderThread == Thread.currentThread()) {
                view.loaderThread = (Thread) null;
            }
        }

        /**
         * Entry point for the posted update; refreshes all three text views on the main thread.
         */
        public static final void showElevation(ElevationWeatherDataView view) {
            Preconditions4.checkParameterNotNull(view, "this$0");
            view.updateElevation();
        }

    }
}
