/*
 * A plain serializable record of one round's aggregate figures: score, par, drives, fairway
 * accuracy, greens in regulation, putts and normalized score and par. Its public fields are named
 * like snake_case keys, and it has no behavior of its own.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

public class RoundOverAllStats implements Serializable {

    private static final long serialVersionUID = 915603899020415116L;

    public long id;
    public long golfcourse_id;
    public long par;
    public double score;
    public long user_id;
    public long round_id;
    public long scrambling;
    public long total_drives;
    public long total_distance;
    public long fairway_accuracy;
    public double longest_drive_distance;
    public long green_hit_in_regulation;
    public String validtime_start_local_timestamp;
    public long normalized_score;
    public long normalized_par;
    public double normalized_under_over;
    public double total_putt_attempt;
    public long total_holes;
    public long total_drive_distance;
}
