/*
 * Holds one set of entry values (address, country, user name, phone number, location, email and a
 * metadata Bundle), each stored once by the constructor and read through public final fields.
 */
package unnamed;

import android.os.Bundle;

/**
 * An entry read by ScorecardEntryCreator.
 */
public class ScorecardEntry {
    public final String nativeAddress;
    public final String country;
    public final String username;
    public final String phoneNumber;
    public final ScorecardLocation location;
    public final String email;
    public final Bundle metadata;

    /**
     * Stores each argument as given, without null checks or copies, so the Bundle stays shared
     * with the caller.
     */
    public ScorecardEntry(String nativeAddress, String country, String username, String phoneNumber,
            ScorecardLocation location, String email, Bundle metadata) {
        this.nativeAddress = nativeAddress;
        this.country = country;
        this.username = username;
        this.phoneNumber = phoneNumber;
        this.location = location;
        this.email = email;
        this.metadata = metadata;
    }
}
