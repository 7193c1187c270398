/*
 * A hole entry of a scorecard. It adds a list of tee boxes to the inherited hole fields and
 * exposes those fields through getters used by ScorecardAPI.
 */
package org.melriria.game.data.model;

import java.util.ArrayList;
import java.util.List;

public class Scorecard_HoleIndex extends Hole_Index {

    public static final String OBJECT = "org.melriria.game.scorecard_hole_index_object";
    public static final LazyParcelable.Creator<Scorecard_HoleIndex> CREATOR = new LazyParcelable.Creator<Scorecard_HoleIndex>(
            Scorecard_HoleIndex.class);

    private static final long serialVersionUID = -6851024944748032158L;

    /**
     * Created empty and never replaced. getTeeBox hands out this same list, so callers that sort
     * or change it change the hole itself.
     */
    private final ArrayList<HoleIndex_TeeBox> tee_box = new ArrayList<HoleIndex_TeeBox>();

    public Scorecard_HoleIndex() {
        super();
    }

    public int getHoleNo() {
        return this.holeno;
    }

    public long getId() {
        return this.id;
    }

    public int getMen1TeeYard() {
        return this.men1_tee_yard;
    }

    public long getMenChampTeeYard() {
        return this.men_champ_tee_yard;
    }

    public int getMenPar() {
        return this.men_par;
    }

    public long getProTeeYard() {
        return this.pro_tee_yard;
    }

    public List<HoleIndex_TeeBox> getTeeBox() {
        return tee_box;
    }

    public int getWomenPar() {
        return this.women_par;
    }

    public int getWomenTeeYard() {
        return this.women_tee_yard;
    }

}
