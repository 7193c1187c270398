package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Decodes a binary record whose leading flags tell which values follow.
 */
public class PacketDecoder {

	public final BigDecimal speed;
	public final BigDecimal altitude;
	public final BigDecimal latitude;
	public final BigDecimal longitude;
	public final BigDecimal heading;
	public final BigDecimal accuracy;
	public final int satellites;
	public Date timestamp;

	public PacketDecoder(byte[] bytes) {
		int index = 0;
		// The first two bytes are the flag word. Each set bit adds one field in the fixed order
		// below, so every later offset depends on which earlier bits are set.
		final int flags = TagCodec.readUnsignedShort(index, bytes);
		index += 2;

		// Read speed (if present)
		BigDecimal speedNew = null;
		if ((flags & 0x01) != 0) {
			String speedStr = "" + TagCodec.readUnsignedShort(index, bytes);
			// movePointRight(2) multiplies by 100, so a raw 123 becomes 12300.
			speedNew = (new BigDecimal(speedStr)).movePointRight(2);
			index += 2;
		}
		speed = speedNew;

		// Read altitude (if present)
		BigDecimal altitudeNew = null;
		if ((flags & 0x02) != 0) {
			// Altitude takes three bytes, and the fourth byte passed is zero. movePointRight(1)
			// turns a raw 45 into 450.
			String altitudeStr = "" + TagCodec.readInt32(bytes[index], bytes[index + 1], bytes[index + 2], (byte) 0);
			altitudeNew = (new BigDecimal(altitudeStr)).movePointRight(1);
			index += 3;
		}
		altitude = altitudeNew;

		// Read latitude/longitude (if present)
		BigDecimal latitudeNew = null;
		BigDecimal longitudeNew = null;
		if ((flags & 0x04) != 0) {
			String latStr = "" + TagCodec.readInt32(bytes[index], bytes[index + 1], bytes[index + 2], bytes[index + 3]);
			// Latitude and longitude share one flag and take four bytes each. movePointLeft(7)
			// turns a raw 515000000 into 51.5.
			latitudeNew = (new BigDecimal(latStr)).movePointLeft(7);
			index += 4;
			String lonStr = "" + TagCodec.readInt32(bytes[index + 0], bytes[index + 1], bytes[index + 2], bytes[index + 3]);
			longitudeNew = (new BigDecimal(lonStr)).movePointLeft(7);
			index += 4;
		}
		latitude = latitudeNew;
		longitude = longitudeNew;

		// Read heading (if present)
		BigDecimal headingNew = null;
		if ((flags & 0x08) != 0) {
			int value = TagCodec.readInt32(bytes[index], bytes[index + 1], bytes[index + 2], (byte) 0);
			// 8388607 is the largest value that fits in 23 bits. A larger raw value is negative in
			// 24-bit two's complement, so 2^24 is subtracted from it.
			if (value > 8388607) {
				value -= 0x1000000;
			}
			String headingStr = "" + value;
			headingNew = (new BigDecimal(headingStr)).movePointRight(2);
			index += 3;
		}
		heading = headingNew;

		// Read accuracy (if present)
		BigDecimal accuracyNew = null;
		if ((flags & 0x10) != 0) {
			String accuracyStr = "" + TagCodec.readUnsignedShort(index, bytes);
			accuracyNew = (new BigDecimal(accuracyStr)).movePointRight(2);
			index += 2;
		}
		accuracy = accuracyNew;

		// Read satellites (if present)
		int satellitesNew = -1;
		if ((flags & 0x20) != 0) {
			// The satellite count is one unsigned byte. A value of -1 means the flag was not set.
			satellitesNew = bytes[index++] & 0xFF;
		}
		satellites = satellitesNew;

		// Read timestamp (if present)
		Date timestampNew = null;
		if ((flags & 0x40) != 0) {
			// The timestamp takes seven bytes, read as UTC: a two-byte year, then month, day,
			// hour, minute and second.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

			calendar.set(Calendar.YEAR, TagCodec.readUnsignedShort(index, bytes));
			// Months arrive 1-based, but Calendar months are 0-based.
			calendar.set(Calendar.MONTH, (bytes[index + 2] & 0xFF) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, bytes[index + 3] & 0xFF);
			calendar.set(Calendar.HOUR_OF_DAY, bytes[index + 4] & 0xFF);
			calendar.set(Calendar.MINUTE, bytes[index + 5] & 0xFF);
			calendar.set(Calendar.SECOND, bytes[index + 6] & 0xFF);
			calendar.set(Calendar.MILLISECOND, 0);
			timestampNew = calendar.getTime();
		}
		timestamp = timestampNew;
	}

	/**
	 * @param bytes A byte sequence
	 * @param baseIndex The start index of lat/lon data
	 * @return the parsed LatLng stored in the given bytes
	 */
	public static LatLng parseLatLng(final byte[] bytes, final int baseIndex) {
		// Extract the coordinates
		String latStr = "" + TagCodec.readInt32(bytes[baseIndex], bytes[baseIndex + 1], bytes[baseIndex + 2], bytes[baseIndex + 3]);
		// Reads eight bytes from baseIndex, latitude first and then longitude. Each is scaled by
		// ten to the minus seven, the same scaling the constructor uses.
		BigDecimal lat = new BigDecimal(latStr);
		lat = lat.movePointLeft(7);
		String lonStr = "" + TagCodec.readInt32(bytes[baseIndex + 4], bytes[baseIndex + 5], bytes[baseIndex + 6], bytes[baseIndex + 7]);
		BigDecimal lon = new BigDecimal(lonStr);
		lon = lon.movePointLeft(7);
		return new LatLng(lat.doubleValue(), lon.doubleValue());
	}

	/**
	 * @param latitude The latitude for which to check.
	 * @param longitude The longitude for which to check.
	 * @return <code>true</code> if the given coordinates are within the "valid" range.
	 */
	public static boolean isValidLatLng(final double latitude, final double longitude) {
		// Exactly 200, 200 and 0, 0 are accepted as valid
		if (Double.compare(latitude, 200.0) == 0 && Double.compare(longitude, 200.0) == 0) {
			return true;
		}
		if (Double.compare(latitude, 0.0) == 0 && Double.compare(longitude, 0.0) == 0) {
			return true;
		}

		// Make sure the coordinates aren't too wild
		if (!(latitude >= -90.0 && latitude <= 90.0)) {
			return false;
		}
		// Both bounds are inclusive. A NaN fails every comparison above, so it returns false.
		return (longitude >= -180.0 && longitude <= 180.0);
	}
}
