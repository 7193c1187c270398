/*
 * A country record with id and name plus timestamps, version and lifecycle status. Every field is
 * public and starts with a non-null default.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

public class Country extends LazyParcelable implements Serializable {

    private static final long serialVersionUID = -8005232910619644223L;

    public static final Creator<Country> CREATOR = new Creator<Country>(Country.class);

    public String created_utc_timestamp = "";

    public String modified_utc_timestamp = "";

    public String application_version = "1.0";

    public long lifecycle_status = 0;

    public long id = 0;

    public String name = "";
}
