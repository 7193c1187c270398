/*
 * A plain mutable record of one shot. It holds when the shot happened and which source it came
 * from, and where it was (latitude, longitude, altitude). It also holds the heading, distance,
 * speed and accuracy, plus the club, handedness, yardage, swing type and shot index. Accessors
 * only read or write fields, with no checks or conversions.
 */
package unnamed;

public class ShotData {

    public int timestamp;
    public short sourceId;
    public double latitude;
    public double longitude;
    public float altitude;
    public float heading = 0.0f;
    public float distance = 0.0f;
    public float speed = 0.0f;
    public char clubCategory;
    public char handedness;
    public short yardage;
    public short swingType;
    public short shotIndex;
    public float accuracy = 0.0f;

    public float getSpeed() {
        return speed;
    }

    public char getClubCategory() {
        return clubCategory;
    }

    public short getSourceId() {
        return sourceId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public char getHandedness() {
        return handedness;
    }

    public short getShotIndex() {
        return shotIndex;
    }

    public float getDistance() {
        return distance;
    }

    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Heading, altitude, yardage, swing type and accuracy have setters but no getters, so readers
     * use the public fields.
     */
    public void setHeading(float heading) {
        this.heading = heading;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setClubCategory(char clubCategory) {
        this.clubCategory = clubCategory;
    }

    public void setSourceId(short sourceId) {
        this.sourceId = sourceId;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setHandedness(char handedness) {
        this.handedness = handedness;
    }

    /**
     * The short setters take short, so callers narrow wider values themselves; a yardage of 40000
     * cast to short wraps to -25536.
     */
    public void setYardage(short yardage) {
        this.yardage = yardage;
    }

    public void setShotIndex(short shotIndex) {
        this.shotIndex = shotIndex;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setSwingType(short swingType) {
        this.swingType = swingType;
    }

}
