/*
 * Serializable record of a manufacturing tag with public fields. Strings start empty rather than
 * null, application_version starts as "1.0", and numeric fields start at 0.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

public class ManufacturingTag implements Serializable {
    private static final long serialVersionUID = 628756633734574835L;

    public long tag_label_id = 0;
    public String tag_identifier = new String();
    public String tag_identifier_hex = new String();
    public long id = 0;
    public String created_utc_timestamp = new String();
    public String application_version = new String("1.0");
    public long lifecycle_status = 0;
    public String modified_utc_timestamp = new String();
}
