/*
 * Wraps a list of FeatureAPI entries that starts empty, and exposes OBJECT as a fixed string
 * constant for callers.
 */
package org.melriria.game.data.model;

import java.util.ArrayList;
import java.util.List;

public class FeatureAPIList extends LazyParcelable {
    public static final String OBJECT = "feature_api_list";
    public static final LazyParcelable.Creator<FeatureAPIList> CREATOR = new LazyParcelable
            .Creator<>(
            FeatureAPIList.class);

    private List<FeatureAPI> featureList = new ArrayList<>();

    /**
     * The getter and setter share the list reference rather than copying it.
     */
    public List<FeatureAPI> getFeatureList() {
        return this.featureList;
    }

    public void setFeatureList(List<FeatureAPI> featureList) {
        this.featureList = featureList;
    }
}
