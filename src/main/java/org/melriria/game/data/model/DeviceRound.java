/*
 * Public-field record of a device's round file: identifiers, file name, size and time.
 */
package org.melriria.game.data.model;

public class DeviceRound {
    public String device_identifier;
    public long data_Stream_id;
    public String date_time;
    public String file_name;
    public long file_size;
    public long round_id;
}
