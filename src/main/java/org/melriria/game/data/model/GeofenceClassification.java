/*
 * Serializable record of a named, described, coloured classification with a max_count and
 * lifecycle fields. It has no behaviour of its own.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

public class GeofenceClassification implements Serializable {
    private static final long serialVersionUID = -1676033767454998610L;

    public long id;
    public long lifecycle_status;
    public long max_count;
    public String description;
    public String name;
    public String created_utc_timestamp;
    public String modified_utc_timestamp;
    public String application_version;
    public String colour;

}
