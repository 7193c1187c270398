/*
 * Holds one user's density model as four double arrays (cholesky, cov, mean, weight) plus an int
 * club and userId. It can be built from a JSONObject through Companion.parse, which passes the
 * argument to Preconditions4.checkNotNull and then hands it to JsonUtils.parseResponse. The arrays
 * start empty rather than null. The class is Serializable and also exposes a CREATOR built from
 * its class object.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.JsonUtils;
import unnamed.Preconditions4;

public final class DensityModel extends LazyParcelable implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 6574534489978124900L;

    public static final LazyParcelable.Creator<DensityModel> CREATOR = new LazyParcelable.Creator<>(DensityModel.class);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final DensityModel parse(JSONObject json) {
            Preconditions4.checkNotNull(json, "json");
            return JsonUtils.parseResponse(json, DensityModel.class);
        }
    }

    private double[] cholesky = new double[]{};
    private int club;
    private double[] cov = new double[]{};
    private double[] mean = new double[]{};

    private int userId;
    private double[] weight = new double[]{};

    public final void setCholesky(double[] cholesky) {
        Preconditions4.checkNotNull(cholesky, "<set-?>");
        this.cholesky = cholesky;
    }

    public final void setCov(double[] cov) {
        Preconditions4.checkNotNull(cov, "<set-?>");
        this.cov = cov;
    }

    public final void setMean(double[] mean) {
        Preconditions4.checkNotNull(mean, "<set-?>");
        this.mean = mean;
    }

    public final void setWeight(double[] weight) {
        Preconditions4.checkNotNull(weight, "<set-?>");
        this.weight = weight;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this model; likewise
     * each array setter keeps the caller's array by reference.
     */
    public final double[] getCholesky() {
        return this.cholesky;
    }

    public final int getClub() {
        return this.club;
    }

    public final double[] getCov() {
        return this.cov;
    }

    public final double[] getMean() {
        return this.mean;
    }

    public final int getUserId() {
        return this.userId;
    }

    public final double[] getWeight() {
        return this.weight;
    }

    public final void setClub(int club) {
        this.club = club;
    }

    public final void setUserId(int userId) {
        this.userId = userId;
    }


    public static final Companion Companion = new Companion(null);
}
