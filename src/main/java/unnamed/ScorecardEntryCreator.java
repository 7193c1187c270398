/*
 * Rebuilds a ScorecardEntry from a parcel in the SafeParcel format of the Google Play services
 * library. The object header gives the end position of the object; each field is then read by its
 * numeric id until that end is reached. Fields can arrive in any order, missing ones stay null,
 * and unknown ids are skipped, so a parcel with extra fields still reads.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creates {@link ScorecardEntry} instances from a parcel.
 */
public final class ScorecardEntryCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		// Holds the end position of this object's data in the parcel, not a field count.
		int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
		String nativeAddress = null;
		String country = null;
		String username = null;
		String phoneNumber = null;
		ScorecardLocation location = null;
		String email = null;
		Bundle metadata = null;


		while (parcel.dataPosition() < validateObjectHeader) {
			int readHeader = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(readHeader)) {
				case 1:
					nativeAddress = SafeParcelReader.createString(parcel, readHeader);
					break;
				case 2:
					country = SafeParcelReader.createString(parcel, readHeader);
					break;
				case 3:
					username = SafeParcelReader.createString(parcel, readHeader);
					break;
				case 4:
					phoneNumber = SafeParcelReader.createString(parcel, readHeader);
					break;
				case 5:
					location = SafeParcelReader.createParcelable(parcel, readHeader, ScorecardLocation.CREATOR);
					break;
				case 6:
					email = SafeParcelReader.createString(parcel, readHeader);
					break;
				case 7:
					metadata = SafeParcelReader.createBundle(parcel, readHeader);
					break;
				default:
					// Skipping by the header's length keeps the parcel position aligned for the
					// next field.
					SafeParcelReader.skipUnknownField(parcel, readHeader);
			}
		}

		// Confirms reading stopped exactly at the object's end before the entry is built.
		SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);

		return new ScorecardEntry(nativeAddress, country, username, phoneNumber, location, email, metadata);
	}

	@Override
	public final Object[] newArray(int i) {
		// Array of the given length with every slot null.
		return new ScorecardEntry[i];
	}

}
