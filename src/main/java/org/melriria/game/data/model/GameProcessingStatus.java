/*
 * Holds the status record of an uploaded file as plain public fields, with three inner classes for
 * the nested processing status, completion status and device user objects. parse turns a
 * JSONObject into an instance through the inherited fromJson.
 */
package org.melriria.game.data.model;

import org.json.JSONObject;

import unnamed.JsonUtils;

/**
 * Represents status of file uploaded..
 *
 * GameProcessingStatus gameProcessingStatus = GameProcessingStatus.parse(jsonObject).
*/

public class GameProcessingStatus extends JsonUtils {

// region parse

public static GameProcessingStatus parse(JSONObject json) {
    // The object is turned back into text first because the inherited fromJson takes a string, not
    // a JSONObject.
    String jsonStr = json.toString();
    return fromJson(jsonStr, GameProcessingStatus.class);
}

// endregion

// region model - classes

public class FileProcessingStatus {
    public String description;
    public Boolean is_step_up_enabled;
    public Integer step_up_scale;
    public Integer lifecycle_status;
    public String display_name;
    public Integer id;
    public String modified_utc_timestamp;
    public String created_utc_timestamp;
    public String name;
    public String application_version;
}

/**
 * Same fields as FileProcessingStatus, minus the is_step_up_enabled and step_up_scale pair.
 */
public class FileProcessCompletionStatus {
    public String display_name;
    public String description;
    public String name;
    public Integer id;
    public String modified_utc_timestamp;
    public Integer lifecycle_status;
    public String created_utc_timestamp;
    public String application_version;
}

public class DeviceUser {
    public Integer device_id;
    public String application_version;
    public Integer id;
    public String modified_utc_timestamp;
    public Integer user_id;
    public Integer lifecycle_status;
    public String created_utc_timestamp;
}

// endregion

// region fields


public String modified_utc_timestamp;
public String upload_timestamp;
public String filename;
public Integer round_id;
public Integer device_user_id;
public String created_utc_timestamp;
public String application_version;
/**
 * Boxed Integer fields default to null, not zero, so an id that is never set can be told apart
 * from 0.
 */
public Integer completion_status_id;
public Integer id;
public String url_of_raw_data;
public Integer lifecycle_status;
public Integer firmware_id;
public Integer processing_status_id;
public Integer parsing_rule_id;
/**
 * The three nested objects sit beside their numeric ids (device_user_id, completion_status_id,
 * processing_status_id) and are separate fields.
 */
public DeviceUser device_user;
public FileProcessCompletionStatus file_process_completion_status;
public FileProcessingStatus file_processing_status;

// endregion

}
