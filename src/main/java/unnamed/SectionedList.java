package unnamed;

import android.view.View;
import android.view.ViewGroup;

/** A list of rows grouped under section headers; each row draws itself. */
public final class SectionedList {

    private SectionedList() {
    }

    /** The kinds of row, for view recycling. */
    public enum ItemType {
        SIMPLE,
        HEADER
    }

    /** A section's title. */
    public static class Header {
        public final CharSequence title;

        public Header(CharSequence title) {
            this.title = title;
        }
    }

    /** A row: its kind, the header of its section (null: none) and its view. */
    public abstract static class Item {

        public abstract int getViewTypeCount();

        public abstract int getType();

        public abstract Header getHeader(int position);

        public abstract View getView(View convertView, ViewGroup parent, boolean isSectionActive);
    }
}
