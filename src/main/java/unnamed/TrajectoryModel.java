/*
 * Holds one planned shot, with a fixed core of club, profile and length, and compensation and putt
 * figures that are set after construction. The four LatLng fields are transient and are written by
 * hand after the default fields, each as a presence flag followed by latitude and longitude.
 * readObject must read them back in the same order: location, target, touchdown, compensated
 * target.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One shot of the AI plan for a hole: where it is played from, where it aims and where it lands,
 * with the club (sub-type id and tag label), its trajectory profile and its length in metres.
 */
public final class TrajectoryModel implements Serializable {
    /**
     * Transient because writeObject and readObject serialize these points by hand.
     */
    private transient LatLng location;
    private transient LatLng targetLocation;
    private transient LatLng touchDownLocation;
    private final int clubSubTypeId;
    private final String tagLabel;
    private final int profileNumber;
    private final double distance;
    /** The aim moved for the height between start and target, and the distances that gives. */
    private transient LatLng compensatedTarget;
    /**
     * Left at zero until its setter is called, as are compensatedDistance and expectedPutts; the
     * constructor does not set them.
     */
    private double originalDistance;
    private double compensatedDistance;
    /** The putts expected once on the green, from the hole's plan. */
    private double expectedPutts;

    public TrajectoryModel(LatLng location, LatLng targetLocation, LatLng touchDownLocation, int clubSubTypeId,
                           String tagLabel, int profileNumber, double distance) {
        this.location = location;
        this.targetLocation = targetLocation;
        this.touchDownLocation = touchDownLocation;
        this.clubSubTypeId = clubSubTypeId;
        this.tagLabel = tagLabel;
        this.profileNumber = profileNumber;
        this.distance = distance;
    }

    public LatLng getLocation() {
        return location;
    }

    public LatLng getTargetLocation() {
        return targetLocation;
    }

    public LatLng getTouchDownLocation() {
        return touchDownLocation;
    }

    public int getClubSubTypeId() {
        return clubSubTypeId;
    }

    public String getTagLabel() {
        return tagLabel;
    }

    public int getProfileNumber() {
        return profileNumber;
    }

    public double getDistance() {
        return distance;
    }

    public double getExpectedPutts() {
        return expectedPutts;
    }

    public void setExpectedPutts(double expectedPutts) {
        this.expectedPutts = expectedPutts;
    }

    public LatLng getCompensatedTarget() {
        return compensatedTarget;
    }

    public void setCompensatedTarget(LatLng compensatedTarget) {
        this.compensatedTarget = compensatedTarget;
    }

    public double getOriginalDistance() {
        return originalDistance;
    }

    public void setOriginalDistance(double originalDistance) {
        this.originalDistance = originalDistance;
    }

    public double getCompensatedDistance() {
        return compensatedDistance;
    }

    public void setCompensatedDistance(double compensatedDistance) {
        this.compensatedDistance = compensatedDistance;
    }

    /**
     * Default fields go first, then the four points in a fixed order that readObject repeats
     * exactly. Adding a point means changing both methods in the same way.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        writeLatLng(out, location);
        writeLatLng(out, targetLocation);
        writeLatLng(out, touchDownLocation);
        // compensatedTarget is null if setCompensatedTarget was never called; writeLatLng then
        // writes only a false flag.
        writeLatLng(out, compensatedTarget);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        location = readLatLng(in);
        targetLocation = readLatLng(in);
        touchDownLocation = readLatLng(in);
        compensatedTarget = readLatLng(in);
    }

    /**
     * Writes a boolean flag and, only when it is true, two doubles. A point takes 1 + 8 + 8 = 17
     * bytes of data, and a null point takes 1 byte.
     */
    private static void writeLatLng(ObjectOutputStream out, LatLng latLng) throws IOException {
        out.writeBoolean(latLng != null);
        if (latLng != null) {
            out.writeDouble(latLng.latitude);
            out.writeDouble(latLng.longitude);
        }
    }

    /**
     * Mirrors writeLatLng: a false flag gives null without reading further, and otherwise latitude
     * is read before longitude, matching the write order.
     */
    private static LatLng readLatLng(ObjectInputStream in) throws IOException {
        if (!in.readBoolean()) {
            return null;
        }
        double latitude = in.readDouble();
        double longitude = in.readDouble();
        return new LatLng(latitude, longitude);
    }
}
