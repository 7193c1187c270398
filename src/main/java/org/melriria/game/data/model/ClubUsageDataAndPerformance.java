/*
 * Extends a club usage row with performance figures: a point array in kde, a float series in data
 * and a single typical value, each read and written only through plain accessors.
 */
package org.melriria.game.data.model;

import unnamed.PlanarPoint;

public class ClubUsageDataAndPerformance extends ClubUsageData {

    public static final Creator<ClubUsageDataAndPerformance> CREATOR =
            new Creator<ClubUsageDataAndPerformance>(ClubUsageDataAndPerformance.class);

    private static final long serialVersionUID = 8983736088535096221L;

    private PlanarPoint[] kde;
    /**
     * data starts as an empty array rather than null, and typical starts at -1; kde stays null
     * until it is set.
     */
    private float[] data = new float[0];
    private float typical = -1;

    public float[] getData() {
        return data;
    }

    public PlanarPoint[] getKde() {
        return kde;
    }

    public float getTypical() {
        return typical;
    }

    public void setData(float[] data) {
        this.data = data;
    }

    public void setKde(PlanarPoint[] kde) {
        this.kde = kde;
    }

    public void setTypical(float typical) {
        this.typical = typical;
    }
}
