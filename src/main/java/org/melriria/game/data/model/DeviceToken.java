/*
 * Public-field record of a device token with its platform and user ids; the numeric fields are
 * boxed, so any of them may be null.
 */
package org.melriria.game.data.model;

/**
 * class to hold device token "Model"
 * */

public class DeviceToken {
    public Integer id;
    public String created_utc_timestamp;
    public String modified_utc_timestamp;
    public Integer lifecycle_status;
    public String application_version;
    public String device_token;
    public Integer platform_id;
    public Integer user_id;
}
