/*
 * Sectioned-list row with a title, a description and a switch that mirrors the checked field, and
 * no header; subclasses handle taps by implementing onClick. getView inflates the row layout only
 * when given no view to reuse. It keeps the three child views in a ViewHolder stored as the view's
 * tag, and it rebinds the text and the switch state on every call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.melriria.game.R;

public abstract class SwitchListItem extends SectionedList.Item {

    /**
     * Not final, unlike title and description; checked is mutable too, and getView reads its
     * current value each time it binds.
     */
    public Context context;
    public final CharSequence title;
    public final CharSequence description;
    public boolean checked;

    public SwitchListItem(Context context, CharSequence title, CharSequence description, boolean checked) {
        this.context = context;
        this.title = title;
        this.description = description;
        this.checked = checked;
    }

    @Override
    public int getViewTypeCount() {
        return 0;
    }

    @Override
    public int getType() {
        return SectionedList.ItemType.SIMPLE.ordinal();
    }

    @Override
    public SectionedList.Header getHeader(int position) {
        // no header sections
        return null;
    }

    @Override
    public View getView(View convertView, ViewGroup parent, boolean isSectionActive) {
        ViewHolder holder;
        // A reused view must have been built by this method, because its tag is cast to ViewHolder
        // without a check.
        if (convertView == null) {
            LayoutInflater sectionInflater = LayoutInflater.from(context);
            convertView = sectionInflater.inflate(R.layout.remy_switch_list_item, parent, false);

            holder = new ViewHolder(
                    convertView.findViewById(R.id.switch_button),
                    convertView.findViewById(R.id.title),
                    convertView.findViewById(R.id.description));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(this.title);
        holder.descriptionView.setText(this.description);
        holder.switchButton.setChecked(this.checked);
        // The switch itself is made non-clickable, so touches on it fall through to the row's
        // listener.
        holder.switchButton.setClickable(false);

        // Set again on every bind, so a reused view always reports clicks to the item it currently
        // shows.
        convertView.setOnClickListener(this::onClick);

        return convertView;
    }

    public abstract void onClick(View view);

    public static class ViewHolder {
        public final Switch switchButton;
        public final TextView titleView;
        public final TextView descriptionView;

        public ViewHolder(Switch switchButton, TextView titleView, TextView descriptionView) {
            this.switchButton = switchButton;
            this.titleView = titleView;
            this.descriptionView = descriptionView;
        }
    }
}
