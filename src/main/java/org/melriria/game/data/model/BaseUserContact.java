/*
 * Abstract contact with email and avatar defaulting to empty strings. The parcel constructor reads
 * email, then avatar, so whatever writes the parcel must write them in that order; subclasses
 * supply the id, the full name and the ordering.
 */
package org.melriria.game.data.model;

import android.os.Parcel;

import java.io.Serializable;

public abstract class BaseUserContact extends LazyParcelable implements Serializable, Comparable<Object> {

    private static final long serialVersionUID = 185169046426639750L;

    public String email = "";
    public String avatar = "";

    public BaseUserContact() {
    }
    
    public BaseUserContact(Parcel in){
        email = in.readString();
        avatar = in.readString();
    }

    public abstract long getId();

    public abstract String getFullName();

    @Override
    public abstract int compareTo(Object another);
    
}
