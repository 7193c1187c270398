/*
 * Public-field record of a firmware release with a list of hardware revision records; nothing here
 * keeps the version string consistent with the separate int parts.
 */
package org.melriria.game.data.model;

import java.util.ArrayList;

public class Firmware_download {
    public String application_version;
    public String created_utc_timestamp;
    public ArrayList<Device_Hardware_Revision> device_hardware_revision;
    public long id;
    public int lifecycle_status;
    public String location_url;
    public int maint;
    public int major;
    public int miron;
    public String modified_utc_timestamp;
    public int patch;
    public String release_notes;
    public long rollout_stage;
    public String version;
    public int workflow_status;

    /**
     * A non-static inner class, so each instance needs an enclosing Firmware_download object to be
     * created.
     */
    public class Device_Hardware_Revision {
        public String application_version;
        public String created_utc_timestamp;
        public long id;
        public int lifecycle_status;
        public String modified_utc_timestamp;
        public int revision_number;
    }
}
