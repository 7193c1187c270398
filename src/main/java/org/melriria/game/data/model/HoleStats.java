/*
 * Per-hole statistics for a round, held as private fields with getters and setters. These cover
 * par, score, shot, putt and drive counts, success flags, and drive distances. Parsing goes from
 * the static parseString to Companion.parseString, then to JsonUtils.parseString with this class.
 * @Aliased gives each camelCase field its snake_case name.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import unnamed.Aliased;
import unnamed.JsonUtils;
import unnamed.Preconditions4;

public final class HoleStats implements Serializable {

    /**
     * Public no-arg constructor; fields start at zero, false or an empty string.
     */
    public HoleStats() {
    }

    public static final Companion Companion = new Companion();

    @NotNull
    public static HoleStats parseString(@NotNull String jsonAsString) {
        // Static shortcut to the Companion parser, so callers can use HoleStats.parseString
        // directly.
        return Companion.parseString(jsonAsString);
    }

    public static final class Companion {
        @NotNull
        public final HoleStats parseString(@NotNull String jsonAsString) {
            return JsonUtils.parseString(jsonAsString, HoleStats.class);
        }

        private Companion() {
        }
    }

    private static final long serialVersionUID = -233873672484114567L;
    private long id;

    public final long getId() {
        return id;
    }


    @Aliased("hole_id")
    private long holeId;

    private long par;

    /**
     * Drive distances are kept as strings and default to "", never null.
     */
    @Aliased("total_drive_distance")
    @NotNull
    private String totalDriveDistance = "";
    @Aliased("longest_drive_shot_id")
    private long longestDriveShotId;

    @Aliased("longest_drive_distance")
    @NotNull
    private String longestDriveDistance = "";
    @Aliased("putt_success_shot_id")
    private long puttSuccessShotId;

    private long score;

    @Aliased("round_id")
    private long roundId;

    /**
     * The is_ flags for scrambling, fairway and green in regulation are longs, while isPuttSuccess
     * is a boolean.
     */
    @Aliased("is_scrambling_success")
    private long isScramblingSuccess;
    @Aliased("total_putt_attempt")
    private long totalPuttAttempt;
    @Aliased("total_shots")
    private long totalShots;

    /**
     * The field is spelled totalSrives, and its getter and setter use that spelling; the alias is
     * "total_drives".
     */
    @Aliased("total_drives")
    private long totalSrives;

    @Aliased("is_fairway_accuracy_attempt")
    private long isFairwayAccuracyAttempt;
    @Aliased("is_fairway_accuracy_success")
    private long isFairwayAccuracySuccess;

    @Aliased("is_putt_success")
    private boolean isPuttSuccess;

    @Aliased("is_green_hit_in_regulation")
    private long isGreenHitInRegulation;

    public final long getHoleId() {
        return this.holeId;
    }

    public final void setHoleId(long holeId) {
        this.holeId = holeId;
    }

    public final long getPar() {
        return this.par;
    }

    public final void setPar(long par) {
        this.par = par;
    }

    /**
     * Returns a long, not a boolean, so callers have to compare the value rather than use it as a
     * condition.
     */
    public final long isScramblingSuccess() {
        return this.isScramblingSuccess;
    }

    public final void setScramblingSuccess(long isScramblingSuccess) {
        this.isScramblingSuccess = isScramblingSuccess;
    }

    public final boolean isPuttSuccess() {
        return this.isPuttSuccess;
    }

    public final void setPuttSuccess(boolean isPuttSuccess) {
        this.isPuttSuccess = isPuttSuccess;
    }

    public final long isFairwayAccuracyAttempt() {
        return this.isFairwayAccuracyAttempt;
    }

    public final void setFairwayAccuracyAttempt(long isFairwayAccuracyAttempt) {
        this.isFairwayAccuracyAttempt = isFairwayAccuracyAttempt;
    }

    public final long isFairwayAccuracySuccess() {
        return this.isFairwayAccuracySuccess;
    }

    public final void setFairwayAccuracySuccess(long isFairwayAccuracySuccess) {
        this.isFairwayAccuracySuccess = isFairwayAccuracySuccess;
    }

    public final long isGreenHitInRegulation() {
        return this.isGreenHitInRegulation;
    }

    public final void setGreenHitInRegulation(long isGreenHitInRegulation) {
        this.isGreenHitInRegulation = isGreenHitInRegulation;
    }

    public final long getTotalPuttAttempt() {
        return this.totalPuttAttempt;
    }

    public final void setTotalPuttAttempt(long totalPuttAttempt) {
        this.totalPuttAttempt = totalPuttAttempt;
    }

    public final long getTotalShots() {
        return this.totalShots;
    }

    public final void setTotalShots(long totalShots) {
        this.totalShots = totalShots;
    }

    public final long getTotalSrives() {
        return this.totalSrives;
    }

    public final void setTotalSrives(long totalSrives) {
        this.totalSrives = totalSrives;
    }

    @NotNull
    public final String getTotalDriveDistance() {
        return this.totalDriveDistance;
    }

    public final void setTotalDriveDistance(@NotNull String totalDriveDistance) {
        // Only the two String setters check for null, which keeps the @NotNull distance fields
        // non-null; "<set-?>" is the parameter label used in the error.
        Preconditions4.checkNotNullParameter(totalDriveDistance, "<set-?>");
        this.totalDriveDistance = totalDriveDistance;
    }

    public final long getLongestDriveShotId() {
        return this.longestDriveShotId;
    }

    public final void setLongestDriveShotId(long longestDriveShotId) {
        this.longestDriveShotId = longestDriveShotId;
    }

    @NotNull
    public final String getLongestDriveDistance() {
        return this.longestDriveDistance;
    }

    public final void setLongestDriveDistance(@NotNull String longestDriveDistance) {
        Preconditions4.checkNotNullParameter(longestDriveDistance, "<set-?>");
        this.longestDriveDistance = longestDriveDistance;
    }

    public final long getPuttSuccessShotId() {
        return this.puttSuccessShotId;
    }

    public final void setPuttSuccessShotId(long puttSuccessShotId) {
        this.puttSuccessShotId = puttSuccessShotId;
    }

    public final long getScore() {
        return this.score;
    }

    public final void setScore(long score) {
        this.score = score;
    }

    public final long getRoundId() {
        return this.roundId;
    }

    public final void setRoundId(long roundId) {
        this.roundId = roundId;
    }

    /**
     * id has its getter near the top of the class; this is its only setter.
     */
    public final void setId(long id) {
        this.id = id;
    }
}
