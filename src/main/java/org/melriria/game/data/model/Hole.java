/*
 * Serializable hole record that belongs to a round: its index, its order in the round, and the pin
 * position as latitude and longitude strings. getType reports the "hole" tag through Typed.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import unnamed.JsonUtils;
import unnamed.Typed;

public class Hole extends JsonUtils implements Serializable, Typed {

    public static final String OBJECT = "hole";
    private static final long serialVersionUID = 1134406944885914562L;

    public long round_id = 0;
    public long hole_index_id = 0;
    public long hole_round_sequence_number = 0;
    public String pin_position_latitude = "";
    public String pin_position_longitude = "";
    public long pin_position_source_id = 0;
    public long id = 0;
    public long pin_position_id = 0;
    public String created_utc_timestamp = "";
    public String modified_utc_timestamp = "";
    public String application_version = "1.0";
    public long lifecycle_status = 0;

    /**
     * Resolves to the inherited two-argument parseString, with Hole as the target class.
     */
    public static Hole parseString(String jsonAsString) {
        return parseString(jsonAsString, Hole.class);
    }

    /**
     * Returns the same constant as OBJECT, so callers can compare the type against Hole.OBJECT.
     */
    @Override
    public String getType() {
        return OBJECT;
    }
}
