/*
 * Holds a round id and coordinates parsed from strings, and turns an array of these into Google
 * Maps MarkerOptions. Coordinates that are null or not numbers become 0.
 */
package org.melriria.game.data.model;

import unnamed.Logger4;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

import unnamed.AppUtils;
import unnamed.MarkerIconFactory;

public class MapMarkerOption implements Serializable
{
	private static final long serialVersionUID = -1756179659355251531L;
	private static final String TAG = AppUtils.getClassName(MapMarkerOption.class);

	public long roundId;
	public double lat;
	public double lon;


	/**
	 * Parsing happens once, here; the public lat and lon fields hold the parsed doubles.
	 */
	public MapMarkerOption(long idIn, String latitude, String longitude)
	{
		roundId = idIn;
		lat = safeParseDouble(latitude);
		lon = safeParseDouble(longitude);
	}


	/**
	 * Builds one MarkerOptions per entry, index for index, so the result has the input's length.
	 * One bitmap labelled "1" is created and shared by every marker. Each title is the round id,
	 * and the 0.5 anchor centres the icon on the position.
	 */
	public static MarkerOptions[] build(Context context, MapMarkerOption[] ranges)
	{

		MarkerOptions[] markerOptions = new MarkerOptions[ranges.length];

		Bitmap bm = new MarkerIconFactory(context).createBitmap("1");

		for (int i = 0; i < ranges.length; i++)
		{
			MapMarkerOption range = ranges[i];
			LatLng latLng = new LatLng(range.lat, range.lon);
			markerOptions[i] = (new MarkerOptions())
				.position(latLng)
				.icon(BitmapDescriptorFactory.fromBitmap(bm))
				.title(String.valueOf(range.roundId))
				.anchor(0.5f, 0.5f);
		}
		return markerOptions;
	}


	/**
	 * Returns 0 for null or unparsable input. For example, "51.5" gives 51.5, while "abc" gives 0
	 * after the error is logged.
	 */
	private double safeParseDouble(String value)
	{
		double out = 0;
		try
		{
			if (value != null)
			{
				out = Double.parseDouble(value);
			}
		}
		catch (NumberFormatException e)
		{
			Logger4.e(TAG, "Handled - safeParseDouble:" + e, e);
		}

		return out;
	}


}
