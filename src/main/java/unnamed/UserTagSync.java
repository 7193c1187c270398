package unnamed;

import java.util.List;
import java.util.Map;

import org.melriria.game.data.model.UserTag;

/**
 * Syncing a medallion's club tags with the user's tags: each tag the medallion reports
 * (TagResult) is collected, and the sync notes whether the medallion's stored tags differ.
 */
public final class UserTagSync {

    private static final String TAG = "UserTagSync";

    private UserTagSync() {
    }

    /**
     * Collects one reported tag: keyed by tag id in {@code results}, appended to {@code changed}
     * when the stored medallion ({@code medallion[0]}) does not hold that tag on that club, in which
     * case {@code flags[0]} is set (the stored tags must be rewritten).
     */
    public static void handleTagResult(Map results, boolean[] flags, List changed, MedallionDevice[] medallion,
                                       UserTag.TagType type, TagResult result) {
        if (result == null) {
            return;
        }
        results.put(result.getTagId(), result);
        boolean known = false;
        MedallionDevice stored = medallion == null || medallion.length == 0 ? null : medallion[0];
        if (stored != null && stored.getTags() != null) {
            for (Object each : stored.getTags()) {
                if (each instanceof TagRecord && ((TagRecord) each).getTagId() == result.getTagId()
                        && ((TagRecord) each).getUserEquipmentId() == result.getUserEquipmentId()) {
                    known = true;
                    break;
                }
            }
        }
        if (!known) {
            changed.add(result);
            if (flags != null && flags.length > 0) {
                flags[0] = true;
            }
        }
        Logger4.debug(TAG, "handleTagResult() type = " + type + " " + result + (known ? " known" : " new"));
    }
}
