/*
 * Extends a golf course with coordinate strings and a scorecard so it can be shown as a nearby
 * course of type "near_by_golf_course". Coordinates come from the string fields when they are
 * usable. Otherwise getLatLng falls back to userLat/userLon, and the string getters fall back to
 * the centroid.
 */
package org.melriria.game.data.model;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import unnamed.JsonUtils;
import unnamed.AppUtils;
import unnamed.Logger4;
import unnamed.Typed;

public class NearByGolfCourse extends Golfcourse implements Typed {
  public static final String OBJECT = "near_by_golf_course";
  private static final long serialVersionUID = -3486588944861759189L;

  private static final String TAG = AppUtils.getClassName(NearByGolfCourse.class);

  public static NearByGolfCourse parseString(String s) {
    return JsonUtils.parseString(s, NearByGolfCourse.class);
  }

  public static final LazyParcelable.Creator<NearByGolfCourse> CREATOR =
      new LazyParcelable.Creator<>(NearByGolfCourse.class);
  public String latitude = "";
  public String longitude = "";
  public ScorecardAPI scorecard = new ScorecardAPI();

  /**
   * Fallback coordinates for getLatLng. They stay 0.0 unless the copy constructor or a caller sets
   * them.
   */
  transient public double userLat, userLon;

  /**
   * Parses the strings, so "51.5" and "-0.12" give LatLng(51.5, -0.12). If either string is empty
   * or not a number, the error is logged and userLat/userLon are returned instead.
   */
  public LatLng getLatLng() {
    if(TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
      return new LatLng(userLat, userLon);
    }
    try {
      return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    } catch(NumberFormatException e) {
      Logger4.error(TAG, "Handled - getLatLng:"+ e, e);
    }
    return new LatLng(userLat, userLon);
  }



  /**
   * Unlike getLatLng, this falls back to the centroid's latitude and then to an empty string,
   * never to userLat.
   */
  public String getLatitude() {
    if(!TextUtils.isEmpty(latitude)) {
      return latitude;
    }
    if(centroid_coordinate != null && !TextUtils.isEmpty(centroid_coordinate.latitude)) {
      return centroid_coordinate.latitude;
    }
    return "";
  }

  public String getLongitude() {
    if(!TextUtils.isEmpty(longitude)) {
      return longitude;
    }
    if(centroid_coordinate != null && !TextUtils.isEmpty(centroid_coordinate.longitude)) {
      return centroid_coordinate.longitude;
    }
    return "";
  }


  public NearByGolfCourse() {
  }

  /**
   * Copies the centroid strings and parses them into userLat/userLon. A parse failure is logged
   * and ends the block, so with a bad latitude neither double is set, and with a bad longitude
   * only userLat is.
   */
  public NearByGolfCourse(
      Golfcourse golfcourse
  ) {
    super(golfcourse);
    latitude = golfcourse.centroid_coordinate.latitude;
    longitude = golfcourse.centroid_coordinate.longitude;
    try {
      if (!TextUtils.isEmpty(latitude))
        userLat = Double.parseDouble(latitude);
      if (!TextUtils.isEmpty(longitude))
        userLon = Double.parseDouble(longitude);
    } catch(NumberFormatException e) {
      Logger4.error(TAG, "Handled - NearByGolfCourse:"+ e, e);
    }
  }

  @Override
  public String getType() {
    return OBJECT;
  }
}
