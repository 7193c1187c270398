/*
 * Holds a timezone name with its id and record status; it is Serializable and has a Creator built
 * from its class.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

public class TimezoneMultipolygon extends LazyParcelable implements Serializable {

    /**
     * parcelable boiler-plate
     */
    public static final Creator<TimezoneMultipolygon> CREATOR = new Creator<TimezoneMultipolygon>(TimezoneMultipolygon.class);
    /**
     * serializable boiler-plate
     */
    private static final long serialVersionUID = 2210822104037794264L;

    public long id;


    public String timezone_name;
    public int lifecycle_status;

    public String application_version;

    /**
     * Starts with an empty name, zero id and status, and application version "1.0".
     */
    public TimezoneMultipolygon() {
        this.id = 0;
        this.timezone_name = "";
        this.lifecycle_status = 0;

        this.application_version = "1.0";
    }
}
