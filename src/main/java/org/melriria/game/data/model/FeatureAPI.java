/*
 * Groups a list of Feature points with a hole number and an id; the list starts empty.
 */
package org.melriria.game.data.model;

import java.util.ArrayList;
import java.util.List;

public class FeatureAPI extends LazyParcelable {
    public static final LazyParcelable.Creator<FeatureAPI> CREATOR = new LazyParcelable.Creator<>(
            FeatureAPI.class);

    private List<Feature> features = new ArrayList<>();
    private long holeno;
    private long id;

    /**
     * Returns the stored list itself, and setFeatures keeps the caller's list, so changes made
     * through either reference show up in this object.
     */
    public List<Feature> getFeatures() {
        return this.features;
    }

    public long getHoleno() {
        return this.holeno;
    }

    public long getId() {
        return this.id;
    }

    public void setFeatures(List<Feature> features) {
        this.features = features;
    }

    public void setHoleno(long holeno) {
        this.holeno = holeno;
    }

    public void setId(long id) {
        this.id = id;
    }
}
