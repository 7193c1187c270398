/*
 * Fills a pressure panel inside the collapsible weather panel's data area. Each constructor
 * inflates the pressure layout into the base class's data root and looks up three text views.
 * bindWeather then writes the reading, a unit label chosen from the saved distance units, and a
 * shot-distance summary. The summary is always picked from the raw reading, not the converted one.
 */
package org.melriria.game.views.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.data.model.Enums;

import unnamed.WeatherSample;

/**
 * Shows the air pressure and its expected effect on shot distance.
 */
public final class PressureWeatherDataView extends WeatherDataView {
	public final TextView txtPressure;
	public final TextView txtMeasurement;
	public final TextView txtSummary;

	@Override
	public void bindWeather(WeatherSample weather) {
		double pressure = weather.getPressure();
		// Any unit other than METER converts; e.g. 1013 × 0.02952998751 ≈ 29.91, shown as "29.91"
		// with label "Hg".
		if (getUnits() != Enums.GolfUnits.METER) {
			// hPa to inches of mercury
			pressure *= 0.02952998751d;
		}
		txtPressure.setText(String.format(Locale.US, "%.2f", pressure));
		txtMeasurement.setText(getUnits() == Enums.GolfUnits.METER ? "hPa" : "Hg");
		// Passes the unconverted value so the thresholds in describePressure are compared against
		// the original reading in both unit modes.
		txtSummary.setText(describePressure(weather.getPressure()));
	}

	public final String describePressure(double pressure) {
		// Both bounds are strict: exactly 1028 reads as average and exactly 982 reads as low.
		if (pressure > 1028) {
			return "High pressure - expect shots about a half yard shorter than average";
		} else if (pressure > 982) {
			return "Average pressure - expect no effect on shot distance";
		} else {
			return "Low pressure - expect shots about a half a yard longer than average";
		}
	}

	public PressureWeatherDataView(Context context) {
		super(context);
		// Runs after super(), whose initViews has already set the data root, so this content is
		// attached inside that child rather than directly to this view.
		LayoutInflater.from(getContext()).inflate(R.layout.view_weather_data_pressure, getRlDataRoot(), true);
		txtPressure = findViewById(R.id.txt_weather_pressure);
		txtMeasurement = findViewById(R.id.txt_weather_pressure_measurement);
		txtSummary = findViewById(R.id.txt_weather_pressure_summary);
	}

	public PressureWeatherDataView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(getContext()).inflate(R.layout.view_weather_data_pressure, getRlDataRoot(), true);
		txtPressure = findViewById(R.id.txt_weather_pressure);
		txtMeasurement = findViewById(R.id.txt_weather_pressure_measurement);
		txtSummary = findViewById(R.id.txt_weather_pressure_summary);
	}

	public PressureWeatherDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.view_weather_data_pressure, getRlDataRoot(), true);
		txtPressure = findViewById(R.id.txt_weather_pressure);
		txtMeasurement = findViewById(R.id.txt_weather_pressure_measurement);
		txtSummary = findViewById(R.id.txt_weather_pressure_summary);
	}
}
