/*
 * Turns the server's scorecard JSON into scorecard objects and derives display data from them.
 * parseAllScoreCardAPI reads the numeric keys under "scorecard" and returns the parsed scorecards
 * keyed by their own id. Each scorecard holds a list of holes and a list of tee definitions, and
 * the two are joined through each tee box's tees-attribute id. getScorecardItemsByGender builds
 * one table row per hole with handicap, tee yardages and par for a gender.
 * getScorecardTeesAttribute lists the tee definitions ordered by the first hole's yardages.
 */
package org.melriria.game.data.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.data.model.object.MySparseArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.JsonUtils;
import unnamed.Logger4;
import unnamed.Typed;
import unnamed.UnitUtils;

public class ScorecardAPI extends Scorecard implements Typed {

    /**
     * Type tag returned by getType.
     */
    public static final transient String OBJECT = "org.melriria.game.ScorecardAPI_object";
    public static final LazyParcelable.Creator<ScorecardAPI> CREATOR = new LazyParcelable.Creator<ScorecardAPI>(
            ScorecardAPI.class);

    private static final String TAG = AppUtils.getClassName(ScorecardAPI.class);

    private static final long serialVersionUID = -4596607509948114527L;

    /**
     * Returns an empty map when "scorecard" is absent or is not an object. Non-numeric keys are
     * skipped. Each entry is stored under the id parsed from its body, not under its JSON key. A
     * JSONException stops the loop, is logged, and the entries parsed so far are still returned.
     */
    public static MyLongSparseArray<ScorecardAPI> parseAllScoreCardAPI(JSONObject json) {
        MyLongSparseArray<ScorecardAPI> scorecardAPIMap = new MyLongSparseArray<ScorecardAPI>();
        if (json.has("scorecard")) {
            ScorecardAPI scorecardAPI = null;
            try {
                JSONObject jsonscorecard = json.optJSONObject("scorecard");
                if (jsonscorecard == null)
                    return scorecardAPIMap;
                for (Iterator<?> keys = jsonscorecard.keys(); keys.hasNext();) {
                    String key = (String) keys.next();
                    if (!UnitUtils.isNumeric(key))
                        continue;
                    // The sub-object is serialised back to a string so that the same string parser
                    // used for single scorecards handles it.
                    scorecardAPI = parseStringScoreCardAPI(jsonscorecard
                            .getJSONObject(key).toString());
                    scorecardAPIMap.put(scorecardAPI.id, scorecardAPI);
                }

            } catch (JSONException e) {
                Logger4.error(TAG,"parseAllScoreCardAPI " + e, e);
            }
        }
        return scorecardAPIMap;
    }

    /**
     * Logs the raw JSON at debug level, then hands the mapping to JsonUtils.parseString.
     */
    public static ScorecardAPI parseStringScoreCardAPI(String scString) {

        Logger4.debug(TAG, scString);

        return JsonUtils.parseString(scString, ScorecardAPI.class);

    }

    /**
     * Holes of this scorecard; each hole carries its own tee boxes.
     */
    private ArrayList<Scorecard_HoleIndex> hole_index = new ArrayList<Scorecard_HoleIndex>();

    /**
     * Tee definitions (name, gender type) that tee boxes point to by id.
     */
    private ArrayList<TeesAttribute> scorecard_tees_attribute = new ArrayList<TeesAttribute>();

    public ScorecardAPI() {
    }

    /**
     * Indexes the holes by their id rather than by hole number.
     */
    public MyLongSparseArray<Hole_Index> getHoleIndexAsMap() {
        MyLongSparseArray<Hole_Index> result = new MyLongSparseArray<Hole_Index>(hole_index.size());
        for (Hole_Index h : hole_index) {
            result.put(h.id, h);
        }
        return result;
    }

    /**
     * Returns the id of the first hole whose hole number matches, narrowed to int. Returns 0 for a
     * hole number of zero or below, and when no hole matches.
     */
    public int getHoleIndexOfHoleNo(final int holeno) {
        if (holeno <= 0) {
            return 0;
        }

        int result = 0;
        for (Scorecard_HoleIndex h : hole_index) {
            if (holeno == h.getHoleNo()) {
                result = (int) h.getId();
                break;
            }
        }
        return result;
    }

    /**
     * Builds one row per hole, keyed by hole number. With tee boxes, the row holds the handicap
     * cell, then one cell per tee for this gender, longest first, then par. The tee given by
     * scorecard_tees_attribute_id sets the row's yardage and handicap. Without tee boxes, the
     * hole's own index and legacy yardage fields are used instead.
     */
    public MySparseArray<ScorecardItem> getScorecardItemsByGender(final Enums.GolfGender gender,
                                                                  final long scorecard_tees_attribute_id) {
        MySparseArray<ScorecardItem> scorecardItemsMap = new MySparseArray<ScorecardItem>(hole_index.size());

        int genderType = 0; // 1=male, 2=female

        // Any gender other than MALE, null included, is treated as women: 'W' labels and gender
        // type 2.
        char genderIdentityHCP = 'M';
        if (gender == Enums.GolfGender.MALE) {
            genderIdentityHCP = 'M';
        } else {
            genderIdentityHCP = 'W';
        }

        if (gender == Enums.GolfGender.MALE) {
            genderType = 1;
        } else {
            genderType = 2;
        }

        ScorecardItem scorecardItem = null;
        for (Scorecard_HoleIndex sh : hole_index) {
            scorecardItem = new ScorecardItem();
            scorecardItem.holeno = String.valueOf(sh.getHoleNo());

            scorecardItem.cells = new LinkedHashMap<String, String>();
            if ((sh.getTeeBox() != null) && (sh.getTeeBox().size() > 0)) {
                ArrayList<String> list1 = new ArrayList<String>();
                ArrayList<Integer> list2 = new ArrayList<Integer>();

                int hcp = 0;

                for (HoleIndex_TeeBox tb : sh.getTeeBox()) {
                    // A tee counts for this gender when its gender type matches. Type 0 counts as
                    // men's only. Names and yards are kept in two parallel lists with the same
                    // index.
                    for (TeesAttribute ta : scorecard_tees_attribute) {
                        if (tb.getScorecardTeesAttributeId() != ta.getId())
                            continue;
                        if ((ta.getGenderType() == genderType)
                                || ((ta.getGenderType() == 0) && (genderType == 1))) {
                            list1.add(ta.getTeeName());
                            list2.add(tb.getTeeYard());
                        }
                    }
                    // Only the selected tee sets the row yardage and handicap. If several tee
                    // boxes share that id, the last one wins.
                    if (tb.getScorecardTeesAttributeId() == scorecard_tees_attribute_id) {
                        scorecardItem.gender = String.valueOf(tb.getTeeYard());
                        hcp = tb.getHoleHandicapIndex();
                    }
                }

                // A handicap index of 0 counts as unset, and the hole's own men's or women's index
                // is used in its place.
                if (hcp == 0) {
                    if (genderType == 1) {
                        hcp = sh.indexmale;
                    } else {
                        hcp = sh.indexfemale;
                    }
                }

                final String hcs = "HANDICAP(" + genderIdentityHCP + ")";
                final String hcp_value = String.valueOf(hcp);
                scorecardItem.cells.put(hcs, hcp_value);
                scorecardItem.hcp = hcp;

                // Empties the parallel lists by taking the largest yard each pass, so cells follow
                // descending distance. With yards [350, 410, 380] for tees A, B, C the order is B,
                // C, A. Ties keep the earlier tee because the comparison is strict. A repeated tee
                // name overwrites its value but keeps its first position in the LinkedHashMap.
                while (!list2.isEmpty()) {
                    // find the maxed
                    int index = 0;
                    for (int i = 1; i < list2.size(); i++) {
                        if (list2.get(i) > list2.get(index)) {
                            index = i;
                        }
                    }
                    scorecardItem.cells.put(list1.remove(index),
                            String.valueOf(list2.remove(index)));
                }

            } else {
                int hcp = 0;
                if (genderType == 1) {
                    hcp = sh.indexmale;
                } else {
                    hcp = sh.indexfemale;
                }

                final String hcs = "HANDICAP(" + genderIdentityHCP + ")";
                final String hcp_value = String.valueOf(hcp);
                scorecardItem.cells.put(hcs, hcp_value);
                scorecardItem.hcp = hcp;

                // Legacy yardages are added only when positive. For men, MENS also becomes the row
                // yardage; the champion tee is shown but never selected.
                if (genderType == 1) {
                    if (sh.getMenChampTeeYard() > 0) {
                        scorecardItem.cells.put("CHAMP",
                                String.valueOf(sh.getMenChampTeeYard()));
                    }
                    if (sh.getMen1TeeYard() > 0) {
                        scorecardItem.cells.put("MENS",
                                String.valueOf(sh.getMen1TeeYard()));
                        scorecardItem.gender = String.valueOf(sh.getMen1TeeYard());
                    }
                } else {
                    if (sh.getWomenTeeYard() > 0) {
                        scorecardItem.cells.put("WOMENS",
                                String.valueOf(sh.getWomenTeeYard()));
                        scorecardItem.gender = String.valueOf(sh.getWomenTeeYard());
                    }
                }

            }

            // Par is added last, so in the LinkedHashMap it follows the handicap and tee cells.
            int par = 0;
            if (genderType == 1) {
                par = sh.getMenPar();
            } else {
                par = sh.getWomenPar();
            }
            final String ps = "PAR(" + genderIdentityHCP + ")";
            final String par_value = String.valueOf(par);
            scorecardItem.cells.put(ps, par_value);
            scorecardItem.par = par_value;
            scorecardItemsMap.put(sh.getHoleNo(), scorecardItem);
        }
        return scorecardItemsMap;
    }

    /**
     * Uses only the first hole in the list, so calling sortHoleIndex first makes that the
     * lowest-numbered hole. Returns an empty list when there are no holes or the first hole has no
     * tee boxes.
     */
    public ArrayList<TeesAttribute> getScorecardTeesAttribute() {
        ArrayList<TeesAttribute> list = new ArrayList<TeesAttribute>();
        if (getHoleIndex().isEmpty()) {
            return list;
        }

        Scorecard_HoleIndex shf = getHoleIndex().get(0);

        List<HoleIndex_TeeBox> tbs = shf.getTeeBox();

        if ((tbs != null) && (tbs.size() > 0)) {
            final int scale = scorecard_tees_attribute.size();
            // Sorts the hole's own tee box list in place, longest yard first. The order stays
            // changed on the hole afterwards.
            Collections.sort(tbs, Collections.reverseOrder(new Comparator<HoleIndex_TeeBox>() {
                @Override
                public int compare(HoleIndex_TeeBox lhs, HoleIndex_TeeBox rhs) {
                    return Long.compare(lhs.getTeeYard(), rhs.getTeeYard());
                }
            }));

            // Each tee box maps to the first tee definition with the same id. Tee boxes with no
            // matching definition are skipped, and two boxes pointing at one definition add it
            // twice.
            for (int i = 0; i < tbs.size(); i++) {
                for (int j = 0; j < scale; j++) {
                    if (scorecard_tees_attribute.get(j).getId() == tbs.get(i)
                            .getScorecardTeesAttributeId()) {
                        list.add(scorecard_tees_attribute.get(j));
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Copies the base scorecard fields only. The hole and tee lists stay empty.
     */
    public ScorecardAPI(Scorecard sc) {
        super();
        this.golfcourse_id = sc.golfcourse_id;
        this.name = sc.name;
        this.validtime_start_utc_timestamp = sc.validtime_start_utc_timestamp;
        this.validtime_end_utc_timestamp = sc.validtime_end_utc_timestamp;
        this.created_utc_timestamp = sc.created_utc_timestamp;
        this.modified_utc_timestamp = sc.modified_utc_timestamp;
        this.application_version = sc.application_version;
        this.lifecycle_status = sc.lifecycle_status;
        this.geomapped = sc.geomapped;
        this.polygon_count = sc.polygon_count;
        this.issue_count = sc.issue_count;
        this.workflow_state = sc.workflow_state;
        this.scorecard_provenance_id = sc.scorecard_provenance_id;
        this.id = sc.id;
        this.url = sc.url;
        this.geofence_map_provider_id = sc.geofence_map_provider_id;

    }

    public ScorecardAPI(Integer golfcourse_id, String name, boolean geomapped, int polygon_count,
            int issue_count, Integer id, String validtime_start_utc_timestamp,
            String validtime_end_utc_timestamp, String created_utc_timestamp,
            String modified_utc_timestamp, String application_version, int lifecycle_status,
            int workflow_state, int scorecard_provenance_id,
            ArrayList<Scorecard_HoleIndex> hole_index, ArrayList<TeesAttribute> teesAttributeList) {
        super();
        this.golfcourse_id = golfcourse_id;
        this.name = name;
        this.geomapped = geomapped;
        this.polygon_count = polygon_count;
        this.issue_count = issue_count;
        this.id = id;
        this.validtime_start_utc_timestamp = validtime_start_utc_timestamp;
        this.validtime_end_utc_timestamp = validtime_end_utc_timestamp;
        this.created_utc_timestamp = created_utc_timestamp;
        this.modified_utc_timestamp = modified_utc_timestamp;
        this.application_version = application_version;
        this.lifecycle_status = lifecycle_status;
        this.workflow_state = workflow_state;
        this.scorecard_provenance_id = scorecard_provenance_id;
        // The passed lists are stored by reference, not copied, so later changes by the caller
        // show up here.
        this.hole_index = hole_index;
        this.scorecard_tees_attribute = teesAttributeList;
    }

    public long getGolfcourseId() {
        return this.golfcourse_id;
    }

    public ArrayList<Scorecard_HoleIndex> getHoleIndex() {
        return hole_index;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String getType() {
        return OBJECT;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sorts ascending by hole number, in place.
     */
    public void sortHoleIndex() {
        Collections.sort(hole_index, new Comparator<Scorecard_HoleIndex>() {

            @Override
            public int compare(Scorecard_HoleIndex lhs, Scorecard_HoleIndex rhs) {
                return lhs.getHoleNo() - rhs.getHoleNo();
            }
        });
    }

}
