/*
 * Keeps RoundMaster records in an insertion-ordered map keyed by play golf round id.
 * updatePlayGolfRoundMaster inserts or replaces a record and reports whether anything changed, and
 * deletePlayGolfRoundMaster removes a record by the same id. sort rebuilds the map so the largest
 * ids come first. A later put of a new id appends at the end, so sort must be called again to
 * restore descending order. getRoundMasterCollection hands out the live map, so edits through it
 * change this collection.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import unnamed.JsonUtils;
import unnamed.Typed;
import unnamed.Logger4;

public class RoundMasterCollection extends JsonUtils implements Serializable, Typed
{
    private static final long serialVersionUID = -4926492786459093095L;

    public static final String OBJECT = "play_golf_round_master_collection";

    /**
     * The sorted entries go through a temporary map and back, because the field is final and
     * cannot be reassigned; for example ids 3, 10, 7 come out as 10, 7, 3.
     */
    public void sort()
    {
        List<Entry<Long, RoundMaster>> sortedList = new ArrayList<Entry<Long, RoundMaster>>(roundMasterCollection.entrySet());
        // descending by round id
        Collections.sort(sortedList, (entry1, entry2) ->
        {
            // Comparing entry2 to entry1 reverses the natural order, and Long.compare avoids the
            // overflow a subtraction of two longs could cause.
            return Long.compare(entry2.getKey(), entry1.getKey());
        });

        Map<Long, RoundMaster> descending = new LinkedHashMap<>();
        for (Entry<Long, RoundMaster> entry : sortedList)
        {
            descending.put(entry.getKey(), entry.getValue());
            Logger4.e(getType(), "master date:" + entry.getKey());
        }

        roundMasterCollection.clear();
        roundMasterCollection.putAll(descending);
    }

    public boolean updatePlayGolfRoundMaster(RoundMaster roundMaster)
    {
        if (roundMaster == null) return false;

        RoundMaster oldPlayGolfRound = roundMasterCollection.get(roundMaster.getPlayGolfRoundId());
        // When the new record equals the stored one, nothing is written and false is returned, so
        // callers can tell a real change; an id not yet present yields null here.
        if (roundMaster.equals(oldPlayGolfRound))
        {
            return false;
        }

        roundMasterCollection.put(roundMaster.getPlayGolfRoundId(), roundMaster);

        return true;
    }

    public boolean deletePlayGolfRoundMaster(RoundMaster roundMaster)
    {
        if (roundMaster == null) return false;

        // True only when a record existed for that round id.
        return roundMasterCollection.remove(roundMaster.getPlayGolfRoundId()) != null;
    }

    public RoundMaster getPlayGolfRound(long playGolfRoundId)
    {
        return roundMasterCollection.get(playGolfRoundId);
    }

    public LinkedHashMap<Long, RoundMaster> getRoundMasterCollection()
    {
        return roundMasterCollection;
    }

    private final LinkedHashMap<Long, RoundMaster> roundMasterCollection = new LinkedHashMap<Long, RoundMaster>();

    @Override
    public String getType()
    {
        return OBJECT;
    }
}
