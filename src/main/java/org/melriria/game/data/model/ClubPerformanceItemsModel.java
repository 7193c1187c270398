/*
 * Holds distance statistics for one club and reports its short, median and long distances in the
 * model's unit. Stored min, median and max take precedence, and when one of them is 0 the matching
 * figure comes from the shot list instead. setShotList keeps that list sorted with
 * Shot.ShotComparator, so the first shot is the shortest and the last is the longest. Every
 * distance returned passes through UnitUtils.convertToUnit with the current unit string, which
 * setUnit or setGolfUnit change. The name and rank getters replace null or 0 with defaults and
 * store them.
 */
package org.melriria.game.data.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppUtils;
import unnamed.Logger4;
import unnamed.UnitUtils;

public class ClubPerformanceItemsModel implements Serializable {
    private static final long serialVersionUID = 4316655429139646858L;
    private static final String TAG = AppUtils.getClassName(ClubPerformanceItemsModel.class);

    /**
     * A rank of 0 counts as unset, and getRank stores 1000 in its place on first read.
     */
    private long rank = 0;
    private long equipmentTypeId;
    private String clubName;
    private long userEquipmentTypeId;
    private String equipmentTypeName;
    private ArrayList<Shot> shotList = new ArrayList<>();
    /**
     * In min, max and median, 0.0 means "not supplied", so the distance getters fall back to the
     * shot list and a real statistic of 0 is replaced the same way. The setters ignore negative
     * values and keep the previous one.
     */
    private double min = 0.0;
    private double max = 0.0;
    private double median = 0.0;
    private String unit = "yards";    //yards or meters

    public String getClubName() {
        if (clubName == null) {
            clubName = "Generic";
        }
        return clubName;
    }

    public String getEquipmentTypeName() {
        if (equipmentTypeName == null) {
            equipmentTypeName = "Generic";
        }
        return equipmentTypeName;
    }

    /**
     * When max is unset and the list is empty, or the last shot's calculated_distance is null or
     * empty, the result is the conversion of max, which is 0. A distance that fails to parse is
     * logged and gives 0.0.
     */
    public double getLongDist() {
        if (max != 0.0) {
            return UnitUtils.convertToUnit(unit, max);
        } else {
            double longDist = 0.0;
            int size = shotList.size();
            double distance = 0.0;
            // shots are sorted, so the last one is the longest
            String lastDistance = size > 0 ? shotList.get(size - 1).calculated_distance : null;
            if (shotList.size() > 0 && !TextUtils.isEmpty(lastDistance)) {
                try {
                    distance = UnitUtils.convertToUnit(unit, Double.valueOf(lastDistance));
                } catch (Exception e) {
                    Logger4.logError(TAG, "Handled - getLongDist:" + e, e);
                    distance = longDist;
                }
            } else {
                distance = UnitUtils.convertToUnit(unit, max);
            }
            return distance;
        }
    }

    /**
     * With an even count, the two middle converted distances are averaged: four shots of 100, 110,
     * 120 and 130 use indices 2 and 1 and give (120 + 110) / 2 = 115. With an odd count such as
     * three, index 1 alone is used.
     */
    public double getMedianDist() {
        double medianDist = 0.0;
        if (median != 0.0) {
            medianDist = UnitUtils.convertToUnit(unit, median);
        } else {
            if (shotList.size() > 0) {
                if (shotList.size() % 2 == 0) {
                    medianDist = (UnitUtils.convertToUnit(unit, Double.valueOf(shotList.get(shotList.size() / 2).calculated_distance)) + UnitUtils.convertToUnit(unit, Double.valueOf(shotList.get((shotList.size() / 2) - 1).calculated_distance))) / 2;
                } else {
                    medianDist = UnitUtils.convertToUnit(unit, Double.valueOf(shotList.get(shotList.size() / 2).calculated_distance));
                }
            } else {
                medianDist = UnitUtils.convertToUnit(unit, median);
            }
        }
        return medianDist;
    }

    public long getRank() {
        if (rank == 0) {
            rank = 1000L;
        }
        return rank;
    }

    /**
     * Falls back to the first shot, which is the shortest because of the sort in setShotList. A
     * parse failure is logged and leaves 0.0.
     */
    public double getShortDist() {
        double shortDist = 0.0;
        if (min != 0.0) {
            shortDist = UnitUtils.convertToUnit(unit, min);
        } else {
            if (shotList.size() > 0) {
                try {
                    shortDist = UnitUtils.convertToUnit(unit, Double.valueOf(shotList.get(0).calculated_distance));
                } catch (Exception e) {
                    Logger4.logError(TAG, "Handled - getShortDist:" + e, e);
                }
            } else {
                shortDist = UnitUtils.convertToUnit(unit, min);
            }
        }
        return shortDist;
    }

    /**
     * Sorts the given list in place and keeps that same list, so changes made to it later through
     * getShotList are not re-sorted.
     */
    public void setShotList(ArrayList<Shot> shotList1) {
        Collections.sort(shotList1, new Shot.ShotComparator());
        shotList = shotList1;
    }

    public long getEquipmentTypeId() {
        return equipmentTypeId;
    }

    /**
     * Math.round gives a long, which is widened back to double, so 152.5 becomes 153.0.
     */
    public double getLongDistRounded() {
        return Math.round(getLongDist());
    }

    /**
     * Unlike the distance getters, this converts the stored figure with no fallback to shots, so
     * an unset value gives the conversion of 0.
     */
    public double getMax() {
        return UnitUtils.convertToUnit(unit, max);
    }

    public double getMedian() {
        return UnitUtils.convertToUnit(unit, median);
    }

    public double getMedianDistRounded() {
        return Math.round(getMedianDist());
    }

    public double getMin() {
        return UnitUtils.convertToUnit(unit, min);
    }

    public double getShortDistRounded() {
        return Math.round(getShortDist());
    }

    public ArrayList<Shot> getShotList() {
        return shotList;
    }

    public String getUnit() {
        return unit;
    }

    public long getUserEquipmentTypeId() {
        return userEquipmentTypeId;
    }

    public void setClubName(String clubName1) {
        clubName = clubName1;
    }

    public void setEquipmentTypeId(long equipmentTypeId1) {
        equipmentTypeId = equipmentTypeId1;
    }

    public void setEquipmentTypeName(String equipmentTypeName1) {
        equipmentTypeName = equipmentTypeName1;
    }

    /**
     * YARD maps to "yards", and any other value, null included, maps to "meters".
     */
    public void setGolfUnit(Enums.GolfUnits unit1) {
        unit = Enums.GolfUnits.YARD == unit1 ? "yards" : "meters";
    }

    public void setMax(double max1) {
        if (max1 >= 0.0) {
            max = max1;
        }
    }

    public void setMedian(double median1) {
        if (median1 >= 0.0) {
            median = median1;
        }
    }

    public void setMin(double min1) {
        if (min1 >= 0.0) {
            min = min1;
        }
    }

    public void setRank(long rank1) {
        rank = rank1;
    }

    public void setUnit(String unit1) {
        unit = unit1;
    }

    public void setUserEquipmentTypeId(long userEquipmentTypeId1) {
        userEquipmentTypeId = userEquipmentTypeId1;
    }
}
