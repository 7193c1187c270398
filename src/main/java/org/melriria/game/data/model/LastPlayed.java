/*
 * Parcelable and serializable summary of a round played: course id and name, round id, par, score
 * and a start timestamp.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

public class LastPlayed extends LazyParcelable implements Serializable {

    private static final long serialVersionUID = 8326713899423457335L;
    public static final Creator<LastPlayed> CREATOR = new Creator<>(LastPlayed.class);

    public long golfcourse_id;
    public long round_id;
    public int par;
    public int score;
    public String validtime_start_utc_timestamp;
    public String golfcourse_name;

}
