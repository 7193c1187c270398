package unnamed;

import org.melriria.game.data.model.NearByGolfCourse;

/**
 * Entries of the downloaded-courses list.
 */
public final class ListEntry {

    private ListEntry() {
    }

    /** One row: type 2 is a downloaded course, type 0 a text row (a title and a prompt). */
    public static final class Item {
        public final int type;
        public String title;
        public String subtitle;
        public NearByGolfCourse course;

        public Item(int type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setCourse(NearByGolfCourse course) {
            this.course = course;
        }
    }
}
