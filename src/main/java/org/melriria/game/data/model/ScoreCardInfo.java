/*
 * A public-field description of a golf course scorecard, filled from a JSON string by parseString
 * through JsonUtils. Its fields keep snake_case names, and unlike Scorecard it has no field
 * initializers.
 */
package org.melriria.game.data.model;

import unnamed.JsonUtils;

public class ScoreCardInfo extends JsonUtils
{
    public int id;
    public String application_version;
    public long golfcourse_id;
    public int lifecycle_status;
    public boolean geomapped;
    public int polygon_count;
    public int issue_count;
    public int workflow_state;
    public String created_utc_timestamp;
    public String modified_utc_timestamp;
    public String validtime_end_utc_timestamp;
    public String validtime_start_utc_timestamp;
    public String url,name;
    public int scorecard_provenance_id;


    public static ScoreCardInfo parseString(String json)
    {
        return JsonUtils.parseString(json, ScoreCardInfo.class);
    }
}
