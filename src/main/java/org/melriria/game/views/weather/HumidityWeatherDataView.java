/*
 * Weather card that shows relative humidity as a whole-number percentage, with a one-line note on
 * its effect on shot distance. Each constructor inflates the humidity layout into the data root
 * supplied by WeatherDataView and looks up three text views. bindWeather then writes the
 * percentage into the first view and describeHumidity's note into the summary view. The sample's
 * humidity is handled as a fraction, scaled by 100 for display and compared against 0.3 and 0.7
 * for the note.
 */
package org.melriria.game.views.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import org.melriria.game.R;

import unnamed.Preconditions4;
import unnamed.WeatherSample;

public final class HumidityWeatherDataView extends WeatherDataView {
    public final TextView humidityText;
    public final TextView humidityMeasurementText;
    public final TextView humiditySummaryText;

    /**
     * Looks up each text view by id and fails through Preconditions4 if the inflated layout lacks
     * it; the other two constructors repeat these steps.
     */
    public HumidityWeatherDataView(Context context) {
        super(context);
        LayoutInflater.from(this.getContext()).inflate(R.layout.view_weather_data_humidity, this.getRlDataRoot(), true);
        View view = this.findViewById(R.id.txt_weather_humidity);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_weather_humidity)");
        this.humidityText = (TextView) view;
        view = this.findViewById(R.id.txt_weather_humidity_measurement);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_we…her_humidity_measurement)");
        this.humidityMeasurementText = (TextView) view;
        view = this.findViewById(R.id.txt_weather_humidity_summary);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_weather_humidity_summary)");
        this.humiditySummaryText = (TextView) view;
    }

    /**
     * Same setup as the one-argument constructor.
     */
    public HumidityWeatherDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(this.getContext()).inflate(R.layout.view_weather_data_humidity, this.getRlDataRoot(), true);
        View view = this.findViewById(R.id.txt_weather_humidity);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_weather_humidity)");
        this.humidityText = (TextView) view;
        view = this.findViewById(R.id.txt_weather_humidity_measurement);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_we…her_humidity_measurement)");
        this.humidityMeasurementText = (TextView) view;
        view = this.findViewById(R.id.txt_weather_humidity_summary);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_weather_humidity_summary)");
        this.humiditySummaryText = (TextView) view;
    }

    /**
     * Same setup as the one-argument constructor.
     */
    public HumidityWeatherDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(this.getContext()).inflate(R.layout.view_weather_data_humidity, this.getRlDataRoot(), true);
        View view = this.findViewById(R.id.txt_weather_humidity);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_weather_humidity)");
        this.humidityText = (TextView) view;
        view = this.findViewById(R.id.txt_weather_humidity_measurement);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_we…her_humidity_measurement)");
        this.humidityMeasurementText = (TextView) view;
        view = this.findViewById(R.id.txt_weather_humidity_summary);
        Preconditions4.checkExpressionNotNull(view, "findViewById(R.id.txt_weather_humidity_summary)");
        this.humiditySummaryText = (TextView) view;
    }

    @Override
    public void bindWeather(WeatherSample weather) {
        Preconditions4.checkParameterNotNull(weather, "weather");
        TextView humidityView = this.humidityText;
        String format = "%d";
        Locale locale = Locale.US;
        // The fraction is scaled to percent and rounded, e.g. 0.654 becomes 65.4 and then 65;
        // Locale.US keeps the digits ASCII whatever the device locale.
        Object[] args = new Object[]{Math.round(weather.getHumidity() * 100)};
        String formatted = String.format(locale, format, Arrays.copyOf(args, args.length));
        Preconditions4.checkExpressionNotNull(formatted, "format(locale, format, *args)");
        humidityView.setText(formatted);
        // The note is based on the unrounded fraction, so 0.704 shows 70 but still gets the humid
        // note.
        this.humiditySummaryText.setText(this.describeHumidity(weather.getHumidity()));
    }

    /**
     * Three bands with strict lower bounds: above 0.7 is humid, above 0.3 up to 0.7 is average,
     * and 0.3 or below is dry, so exactly 0.7 counts as average and exactly 0.3 as dry. The notes
     * are fixed English strings rather than resources.
     */
    public final String describeHumidity(double humidity) {
        return humidity > 0.7
                ? "Humid conditions - expect shots about a yard longer than average"
                : (humidity > 0.3
                ? "Average conditions - expect no effect on shot distance"
                : "Dry conditions - expect about a yard shorter shots than average");
    }
}
