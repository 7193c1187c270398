/*
 * Pairs a tag label's display name with its id. The fields are public and are also reachable
 * through getters and setters. The empty constructor leaves the name null and the id 0, while the
 * other constructor sets both at once.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

public class ClubUsageTagItemData implements Serializable {

    private static final long serialVersionUID = -3247897564146754588L;

    public String tag_label_display_name;

    public long tag_label_id;

    public ClubUsageTagItemData() {

    }

    public ClubUsageTagItemData(String tag_label_display_name, long tag_label_id) {
        this.tag_label_display_name = tag_label_display_name;
        this.tag_label_id = tag_label_id;
    }

    public String gettag_label_display_name() {
        return tag_label_display_name;
    }

    public long gettag_label_id() {
        return tag_label_id;
    }

    public void settag_label_display_name(String tag_label_display_name) {
        this.tag_label_display_name = tag_label_display_name;
    }

    public void settag_label_id(long tag_label_id) {
        this.tag_label_id = tag_label_id;
    }
}
