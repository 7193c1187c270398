package org.melriria.game.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One row of a pick list (SpinnerActivity): a header, an item to choose or an item that starts an
 * action. The id is what the screen reads back; value and description are optional texts.
 */
public class SpinnerObject implements Parcelable {

    public enum Type {
        ITEM, HEADER, ACTION_ITEM;

        public static Type getType(int ordinal) {
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : ITEM;
        }

        /**
         * The row for the item: its title, and its description under it; the selected row is
         * marked activated. A click on an item row reaches the listener with the position as
         * the row's tag.
         */
        public View getView(LayoutInflater inflater, View.OnClickListener listener, View convertView,
                            ViewGroup parent, SpinnerObject item, int selectedPosition, int position) {
            View row = convertView;
            if (row == null) {
                row = inflater.inflate(this == HEADER ? android.R.layout.simple_list_item_1
                        : android.R.layout.simple_list_item_2, parent, false);
            }
            ((TextView) row.findViewById(android.R.id.text1)).setText(item.title);
            TextView second = row.findViewById(android.R.id.text2);
            if (second != null) {
                String text = item.description != null ? item.description : item.value;
                second.setText(text);
                second.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
            }
            row.setActivated(this != HEADER && position == selectedPosition);
            row.setTag(position);
            row.setOnClickListener(this == HEADER ? null : listener);
            return row;
        }
    }

    public final Type type;
    public final int id;
    public final String title;
    public final String value;
    public final String description;

    public SpinnerObject(Type type, int id, String title, String value) {
        this(type, id, title, value, null);
    }

    public SpinnerObject(Type type, int id, String title, String value, String description) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.value = value;
        this.description = description;
    }

    protected SpinnerObject(Parcel in) {
        this(Type.values()[in.readInt()], in.readInt(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(value);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return title;
    }

    public static final Creator<SpinnerObject> CREATOR = new Creator<SpinnerObject>() {
        @Override
        public SpinnerObject createFromParcel(Parcel in) {
            return new SpinnerObject(in);
        }

        @Override
        public SpinnerObject[] newArray(int size) {
            return new SpinnerObject[size];
        }
    };
}
