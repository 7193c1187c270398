/*
 * Holds one GPS fix from either of two sources. The no-argument constructor leaves every field at
 * its default so a record parser can fill it through the setters, while the byte-array constructor
 * decodes a GATT Location and Speed value with PacketDecoder and sets the fields directly.
 * Latitude and longitude are public boxed fields so that a fix with no position can hold null, and
 * their getters turn that null into NaN.
 */
package unnamed;

import java.util.Date;

/**
 * A GPS fix. From the classic device it is an 'AMD' record that BluetoothDeviceUtil.parseAmdRecord
 * fills through the setters (time of day as hhmmss, hemispheres as 'N'/'S', 'E'/'W'). From a medallion
 * it is a GATT Location and Speed value (PacketDecoder), which sets latitude, longitude and time.
 */
public class GpsFix {

    /** Null when the fix has no position. */
    public Double latitude;
    public Double longitude;
    /** When the medallion took the fix. */
    public Date time;

    private short sessionId;
    private short recordType;
    private int timeOfDay;
    private char latitudeRef;
    private char longitudeRef;
    private float altitude;
    private short satellites;
    private short fixStatus;
    private float speed;
    private float course;
    private float hdop;
    private float vdop;

    public GpsFix() {
    }

    /**
     * Any value the decoder leaves null keeps its default: speed and altitude stay 0, and latitude
     * and longitude stay null. Time falls back to the moment of decoding when the value carries no
     * timestamp. A negative satellite count is clamped to 0.
     */
    public GpsFix(byte[] locationAndSpeed) {
        PacketDecoder decoder = new PacketDecoder(locationAndSpeed);
        this.latitude = decoder.latitude == null ? null : decoder.latitude.doubleValue();
        this.longitude = decoder.longitude == null ? null : decoder.longitude.doubleValue();
        this.time = decoder.timestamp != null ? decoder.timestamp : new Date();
        if (decoder.speed != null) {
            this.speed = decoder.speed.floatValue();
        }
        if (decoder.altitude != null) {
            this.altitude = decoder.altitude.floatValue();
        }
        this.satellites = (short) Math.max(0, decoder.satellites);
    }

    public short getSessionId() { return sessionId; }
    public void setSessionId(short sessionId) { this.sessionId = sessionId; }
    public short getRecordType() { return recordType; }
    public void setRecordType(short recordType) { this.recordType = recordType; }
    /**
     * getTime and setTime work on the hhmmss time-of-day int, not on the public Date field time,
     * so setting one never changes the other.
     */
    public int getTime() { return timeOfDay; }
    public void setTime(int timeOfDay) { this.timeOfDay = timeOfDay; }
    public char getLatitudeRef() { return latitudeRef; }
    public void setLatitudeRef(char latitudeRef) { this.latitudeRef = latitudeRef; }
    public char getLongitudeRef() { return longitudeRef; }
    public void setLongitudeRef(char longitudeRef) { this.longitudeRef = longitudeRef; }
    /**
     * A missing coordinate reads as NaN rather than 0, because 0 is a real latitude. Callers must
     * test with Double.isNaN, since NaN never equals itself.
     */
    public double getLatitude() { return latitude != null ? latitude : Double.NaN; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude != null ? longitude : Double.NaN; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public float getAltitude() { return altitude; }
    public void setAltitude(float altitude) { this.altitude = altitude; }
    public short getSatellites() { return satellites; }
    public void setSatellites(short satellites) { this.satellites = satellites; }
    public short getFixStatus() { return fixStatus; }
    public void setFixStatus(short fixStatus) { this.fixStatus = fixStatus; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public float getCourse() { return course; }
    public void setCourse(float course) { this.course = course; }
    public float getHdop() { return hdop; }
    public void setHdop(float hdop) { this.hdop = hdop; }
    public float getVdop() { return vdop; }
    public void setVdop(float vdop) { this.vdop = vdop; }
}
