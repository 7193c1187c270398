/*
 * Serializable, parcelable address record whose fields start as non-null defaults: empty strings,
 * zero ids, and application_version "1.0".
 */
package org.melriria.game.data.model;

import java.io.Serializable;

public class Address extends LazyParcelable implements Serializable {

    private static final long serialVersionUID = -567993868086013241L;

    public static final Creator<Address> CREATOR = new Creator<Address>(Address.class);

    public String created_utc_timestamp = "";
    public String modified_utc_timestamp = "";
    public String application_version = "1.0";
    public long lifecycle_status = 0;
    public long id = 0;
    public long state_id = 0;
    public String city = "";
    public String address_1 = "";
    public String address_2 = "";
    public String zip_code = "";
    public String address_md5 = "";

    public Address() {

    }
}
