/*
 * Models one data stream record with public snake_case fields and offers two ways to fill it:
 * parseString builds a new instance from JSON through the inherited fromJson, and update
 * overwrites an existing instance from another one. The numeric fields are primitives, so unlike
 * the string fields they can never hold null.
 */
package org.melriria.game.data.model;

import unnamed.JsonUtils;

/**
 * DataStream model
 */
public class DataStream extends JsonUtils {
    public String application_version;
    public String created_utc_timestamp;
    public long decode_size;
    public String device_filename;
    public String device_identifier_number;
    public String device_user_id;
    public String file_path;
    public long firmware_version_id;
    public long id;
    public int lifecycle_status;
    public String modified_utc_timestamp;
    public long parsing_rule_id;
    public String processed_final_timestamp;
    public long processed_size;
    public int processing_needed;
    public int processing_priority;
    public String processing_start_timestamp;
    public long round_id;
    public String round_update_timestamp;
    public long total_size;

    /**
     * Copies all twenty declared fields from data into this object, so this instance keeps its
     * identity but takes the other's values. The strings are shared references, and a null
     * argument throws NullPointerException on the first read. A field added to the class must also
     * be added here, or it keeps its old value.
     */
    public void update(DataStream data) {
        id = data.id;
        file_path = data.file_path;
        device_user_id = data.device_user_id;
        parsing_rule_id = data.parsing_rule_id;
        firmware_version_id = data.firmware_version_id;
        total_size = data.total_size;
        decode_size = data.decode_size;
        processed_size = data.processed_size;
        processing_priority = data.processing_priority;
        processing_needed = data.processing_needed;
        round_id = data.round_id;
        processed_final_timestamp = data.processed_final_timestamp;
        processing_start_timestamp = data.processing_start_timestamp;
        device_identifier_number = data.device_identifier_number;
        device_filename = data.device_filename;
        round_update_timestamp = data.round_update_timestamp;
        created_utc_timestamp = data.created_utc_timestamp;
        modified_utc_timestamp = data.modified_utc_timestamp;
        application_version = data.application_version;
        lifecycle_status = data.lifecycle_status;
    }

    public static DataStream parseString(final String json) {
        return fromJson(json, DataStream.class);
    }
}
