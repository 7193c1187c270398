/*
 * Models a single golf shot with public fields named after its JSON keys, so Gson can fill them
 * directly. parseString builds one from JSON text with a shared adapter for boolean fields. The
 * second constructor copies an UpdateShotSave. Timestamps are "yyyy-MM-dd HH:mm:ss" strings in UTC
 * that getTime and setTime convert to and from epoch milliseconds. Shots sort naturally by round
 * sequence number, and ShotComparator orders them by calculated distance instead.
 */
package org.melriria.game.data.model;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.AppUtils;
import unnamed.BooleanTypeAdapter;
import unnamed.JsonUtils;
import unnamed.Logger4;
import unnamed.Typed;

public class Shot extends JsonUtils implements Serializable, Comparable<Shot>, Typed {

    /**
     * Type tag returned by getType.
     */
    public final static String OBJECT = "shot";

    private static final long serialVersionUID = 3815714377621676650L;

    private static final String TAG = AppUtils.getClassName(Shot.class);

    public long id;

    public String uuid;

    public String latitude;

    public String longitude;

    public int score;

    public long equipment_subtype_id;

    public String user_equipment_display_name;

    public long user_equipment_id;

    public long hole_id;

    public double newshot_hole_sequence_number;

    public long penalty_shot;

    public double shot_ordering_rank;

    public int shot_hole_sequence_number;

    public long round_id;

    public double shot_round_sequence_number;

    public long start_of_shot_polygonfence_id;

    public long end_of_shot_polygonfence_id;

    public long previous_shot_id;

    public long lifecycle_status;

    public String created_utc_timestamp;

    public String modified_utc_timestamp;

    public String shot_utc_timestamp;

    public String application_version = "1.0";

    /**
     * Distance as text. ShotComparator parses it as a double and sorts empty values last.
     */
    public String calculated_distance = "";

    public String calculated_distance_metres = "";

    public int shot_source_bit_value;

    public boolean shot_has_edits;

    /**
     * Sets every string to "" and every number to 0, except lifecycle_status, which is 1, and
     * uuid, which is "0". Coordinates start empty, so getLatLng cannot be used until they are set.
     */
    public Shot()
    {
        created_utc_timestamp = "";
        latitude = "";
        longitude = "";
        modified_utc_timestamp = "";
        shot_utc_timestamp = "";
        putt_shot = false;

        end_of_shot_polygonfence_id = 0;
        equipment_subtype_id = 0;
        hole_id = 0;
        id = 0;
        lifecycle_status = 1;
        newshot_hole_sequence_number = 0;
        penalty_shot = 0;
        previous_shot_id = 0;
        round_id = 0;
        start_of_shot_polygonfence_id = 0;
        uuid = "0";
        user_equipment_id = 0;
        shot_has_edits = false;
        shot_hole_sequence_number = 0;
        shot_ordering_rank = 0;
        shot_round_sequence_number = 0;
        shot_source_bit_value = 0;
    }

    public static Shot parseString(String shot)
    {
        try
        {
            // One adapter instance is registered for both the boxed and the primitive type, so
            // fields such as shot_has_edits go through the same conversion.
            BooleanTypeAdapter booleanTypeAdapter = new BooleanTypeAdapter();

            GsonBuilder gson = new GsonBuilder();

            gson.registerTypeAdapter(Boolean.class, booleanTypeAdapter);
            gson.registerTypeAdapter(boolean.class, booleanTypeAdapter);

            JsonParser treeParser = new JsonParser();

            JsonElement jsonElement = treeParser.parse(shot);

            // Tree parsing comes first, so malformed text fails in JsonParser before binding. Any
            // failure is logged and null is returned, and callers must check for it.
            return gson.create().fromJson(jsonElement, Shot.class);
        }
        catch (Exception ex)
        {
            Logger4.logError(TAG, "Handled - parseString:" + ex, ex);

        }
        return null;
    }

    public long getTime()
    {
        try
        {
            // A new formatter on each call avoids sharing a SimpleDateFormat between threads.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // "1970-01-01 00:00:01" parses to 1000. Null, empty or differently shaped text throws,
            // is logged, and gives 0.
            Date future = format.parse(shot_utc_timestamp);
            return future.getTime();
        }
        catch (Exception ex)
        {
            Logger4.logError(TAG, "Exception while parsing shot timestamp", ex);

            return 0;
        }
    }

    /**
     * Inverse of getTime, but whole seconds only: 1500 ms is written as "1970-01-01 00:00:01",
     * which getTime reads back as 1000.
     */
    public void setTime(long time)
    {
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            shot_utc_timestamp = format.format(new Date(time));
        }
        catch (Exception ex)
        {
            Logger4.logError(TAG, "Exception while setting shot timestamp", ex);

        }
    }

    /**
     * Ascending order, so a lower round sequence number comes first and equal numbers compare as
     * 0.
     */
    @Override
    public int compareTo(Shot shot)
    {
        // Sequence numbers are compared as doubles, so 2.5 sorts after 2.0.
        return Double.compare(this.shot_round_sequence_number, shot.shot_round_sequence_number);
    }



    /**
     * False by default and reached only through isPutt and setPuttShot. Gson fills private fields
     * too, so JSON can also set it.
     */
    private boolean putt_shot;

    /**
     * save must be non-null. Fields it does not supply keep their defaults: score is 0,
     * calculated_distance is "", and user_equipment_display_name is null. The early hole_id of 0
     * is overwritten by the copy below.
     */
    public Shot(UpdateShotSave save)
    {
        end_of_shot_polygonfence_id = 0;
        hole_id = 0;
        lifecycle_status = 1;
        newshot_hole_sequence_number = 0;
        previous_shot_id = 0;
        start_of_shot_polygonfence_id = 0;
        shot_has_edits = false;
        shot_hole_sequence_number = 0;
        shot_source_bit_value = 0;


        user_equipment_id = save.user_equipment_id;

        id = save.id;

        longitude = save.longitude;

        latitude = save.latitude;

        shot_ordering_rank = save.shot_ordering_rank;

        hole_id = save.hole_id;

        equipment_subtype_id = save.equipment_subtype_id;

        penalty_shot = save.penalty_shot;

        round_id = save.round_id;

        shot_round_sequence_number = save.shot_round_sequence_number;

        created_utc_timestamp = save.created_utc_timestamp;

        modified_utc_timestamp = save.modified_utc_timestamp;

        shot_utc_timestamp = save.shot_utc_timestamp;

        uuid = save.uuid;

        setPuttShot(save.isPutt());
    }

    public LatLng getLatLng()
    {
        // Both strings must hold numbers. The default "" throws NumberFormatException and null
        // throws NullPointerException.
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }

    @Override
    public String getType() {
        return Shot.OBJECT;
    }

    public boolean isPutt()
    {
        return putt_shot;
    }

    public void setPuttShot(boolean putt_shot)
    {
        this.putt_shot = putt_shot;
    }

    public static class ShotComparator implements Comparator<Shot>
    {
        public int compare(Shot c1, Shot c2)
        {
            // A null shot compares equal to anything. Empty distances sort after numeric ones.
            // Non-numeric distance text throws NumberFormatException.
            if (c1 == null || c2 == null)
            {
                return 0;
            }

            boolean empty1 = TextUtils.isEmpty(c1.calculated_distance);
            boolean empty2 = TextUtils.isEmpty(c2.calculated_distance);
            if (empty1 || empty2)
            {
                // Boolean.compare(false, true) is -1, so a shot with "12" sorts before one with
                // "". Two empty distances compare as 0.
                return Boolean.compare(empty1, empty2);
            }

            // Numeric rather than text comparison, so "9.5" sorts before "12".
            return Double.compare(Double.valueOf(c1.calculated_distance),Double.valueOf(c2.calculated_distance));
        }
    }

}
