/*
 * List adapter over equipment types. Each row shows a type's display name, and a click starts
 * EquipmentSubTypeListActivity for that type's id, for a result with request code 0. The click
 * handler casts the context to EquipmentTypeListActivity, so the adapter must be built with one.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.data.model.EquipmentType;
import org.melriria.game.ui.EquipmentSubTypeListActivity;
import org.melriria.game.ui.EquipmentTypeListActivity;

/**
 * The equipment types to pick from, filterable by name. A row opens the subtypes of its type.
 */
public class EquipmentTypeAdapter extends BaseAdapter {
    public final Context context;
    /** The caller's list; filter clears and refills it. */
    public final List<EquipmentType> items;
    /**
     * Snapshot of the list taken at construction; filter refills items from it in this order.
     */
    public final ArrayList<EquipmentType> allItems;
    public final LayoutInflater inflater;

    public EquipmentTypeAdapter(Context context, List<EquipmentType> items) {
        this.context = context;
        this.items = items;
        this.allItems = new ArrayList<>(items);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EquipmentType getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when filter shifts rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; the text and the click listener are set again
            // below for every position.
            convertView = inflater.inflate(R.layout.simple_list_item, parent, false);
        }
        final EquipmentType type = items.get(position);
        ((TextView) convertView.findViewById(R.id.txt_list_item)).setText(type.getDisplayName());
        convertView.setOnClickListener(view -> ((EquipmentTypeListActivity) context)
                .startActivityForResult(EquipmentSubTypeListActivity.createIntent(context, type.getId()), 0));
        return convertView;
    }

    public void filter(String text) {
        // Both sides are lowercased with Locale.US, so the test is a case-insensitive substring
        // match; e.g. "dri" keeps "Driver" and "Hybrid Driver". An empty text keeps every type,
        // and a type with a null name shows only then.
        text = text.toLowerCase(Locale.US);
        items.clear();
        for (EquipmentType type : allItems) {
            String name = type.getDisplayName();
            if (text.isEmpty() || (name != null && name.toLowerCase(Locale.US).contains(text))) {
                items.add(type);
            }
        }
        notifyDataSetChanged();
    }
}
