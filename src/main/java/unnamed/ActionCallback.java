/*
 * Captures the arguments of one tag-sync step and, when a result object arrives, passes them
 * together with that result to UserTagSync.handleTagResult.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import org.melriria.game.data.model.UserTag;

public final class ActionCallback implements ObjectConsumer {
    public final Map map;

    public final boolean[] flags;

    public final List list;

    public final MedallionDevice[] tagArray;

    public final UserTag.TagType tagType;

    public ActionCallback(Map map, boolean[] flags, List list, MedallionDevice[] tags, UserTag.TagType tagType) {
        this.map = map;
        this.flags = flags;
        this.list = list;
        this.tagArray = tags;
        this.tagType = tagType;
    }

    @Override
    public final void accept(Object obj) {
        // The argument must be a TagResult; any other type throws ClassCastException here.
        UserTagSync.handleTagResult(this.map, this.flags, this.list, this.tagArray, this.tagType, (TagResult) obj);
    }
}
