/*
 * Serializable tag-label record that sorts by ascending rank, so sorting a list puts the lowest
 * rank first.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

public class UpdateTag_Label implements Serializable, Comparable<UpdateTag_Label> {

    private static final long serialVersionUID = -6905506189173808778L;
    public long user_tag_id;
    public long tag_label_id;
    public String name;
    public String display_name;
    public boolean isAvailable;
    public UserTag.TagType tagType;

    public int rank;

    @Override
    public int compareTo(UpdateTag_Label another) {
        // Compares by the difference of ranks. Example: rank 2 against rank 5 gives -3, so rank 2
        // sorts first.
        return this.rank - another.rank;
    }

}
