/*
 * List adapter that shows equipment subtypes by display name and opens the manufacturer list for a
 * tapped row. The constructor keeps the caller's list as the shown items and copies it into
 * allItems. filter rebuilds the shown list from that copy, and getView binds rows and sets click
 * handlers that read the shown list when clicked.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.data.model.EquipmentSubtype;
import org.melriria.game.ui.EquipmentSubTypeListActivity;
import org.melriria.game.ui.ManufacturerListActivity;

public class EquipmentSubtypeAdapter extends BaseAdapter {
    public Context                            context;
    /**
     * This is the caller's own list, not a copy: filter clears and refills it, so the caller sees
     * the change.
     */
    public List<EquipmentSubtype>             items;
    public LayoutInflater                     inflater;
	/**
	 * Snapshot taken at construction that filter rebuilds from, so later changes to the caller's
	 * list are not picked up.
	 */
	public ArrayList<EquipmentSubtype>        allItems;

	/**
     * A simple view holder.
     */
    public static class ViewHolder {
        public TextView nameView;
    }

	/**
	 * The list-view-item's click is handled by open manufacturers for the given item.
	 *
	 * @param position clicked position
	 * @param view     list item view
	 */
	private void onItemClicked(int position, View view) {
		long equipmentSubtypeId = items.get(position).getId();
		openManufacturerList(equipmentSubtypeId);
	}

	/**
	 * Open the manufacturer-list view for the given equipment subtype id.
	 *
	 * @param equipmentSubtypeId selected equipment subtype id
	 */
	public final void openManufacturerList(long equipmentSubtypeId) {
		// context must be an EquipmentSubTypeListActivity or the cast below throws; the request
		// code is 0.
		Intent manufacturerListIntent = ManufacturerListActivity.stateIntent(context, equipmentSubtypeId);
		((EquipmentSubTypeListActivity) context).startActivityForResult(manufacturerListIntent, 0);
	}

	public EquipmentSubtypeAdapter(Context context, List<EquipmentSubtype> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
		allItems = new ArrayList<>();
		allItems.addAll(items);
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public EquipmentSubtype getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position doubles as the id, so ids are not stable across filtering.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.simple_list_item, parent, false);

			holder.nameView = (TextView) convertView.findViewById(R.id.txt_list_item);

			// Save the view holder with the view.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set the new content.

		holder.nameView.setText(items.get(position).getDisplayName());

		// Set on every bind, so reused views get a listener for their current position.
		convertView.setOnClickListener(view -> onItemClicked(position, view));
		return convertView;
	}

	public void filter(String textToFilter) {
		// Matching is a case-insensitive substring search; for example "Pu" becomes "pu" and keeps
		// "Pump" but drops "Valve". An empty string restores all items, and null names never
		// match.
		textToFilter = textToFilter.toLowerCase(Locale.US);
		items.clear();
		if (textToFilter.length() == 0) {
			this.items.addAll(allItems);
		} else {
			for (EquipmentSubtype item : allItems) {
				String name = item.getDisplayName();
				if (name == null)
					continue;

				name = name.toLowerCase(Locale.US);
				if (name.contains(textToFilter))
					items.add(item);
			}
		}
		notifyDataSetChanged();
	}
}
