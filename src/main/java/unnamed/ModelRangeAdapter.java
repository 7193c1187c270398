/*
 * List adapter that shows model range names, filters them in place and passes a tapped row's id to
 * the activity.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.data.model.ModelRange;
import org.melriria.game.ui.ModelRangeListActivity;

/**
 * The model ranges of a manufacturer, filterable by name. A row puts that model in the bag.
 */
public class ModelRangeAdapter extends BaseAdapter {
    public final ModelRangeListActivity activity;
    /** The caller's list; filter clears and refills it. */
    public final List<ModelRange> items;
    /**
     * Copy of items taken at construction. filter always rebuilds from it, so entries added to the
     * caller's list afterwards are lost on the next filter call.
     */
    public final ArrayList<ModelRange> allItems;

    public ModelRangeAdapter(ModelRangeListActivity activity, List<ModelRange> items) {
        this.activity = activity;
        this.items = items;
        this.allItems = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ModelRange getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item, parent, false);
        }
        final ModelRange model = items.get(position);
        ((TextView) convertView.findViewById(R.id.txt_list_item)).setText(model.getName());
        // Set on every bind, so a recycled row never keeps the click target of the model it showed
        // before.
        convertView.setOnClickListener(view -> activity.updateEquipmentData(model.getId()));
        return convertView;
    }

    public void filter(String text) {
        // text must not be null. Both sides are lowercased in Locale.US, so "gt" matches "GT Pro".
        // An empty query restores every item, while models with a null name drop out of any
        // non-empty search.
        text = text.toLowerCase(Locale.US);
        items.clear();
        for (ModelRange model : allItems) {
            String name = model.getName();
            if (text.isEmpty() || (name != null && name.toLowerCase(Locale.US).contains(text))) {
                items.add(model);
            }
        }
        notifyDataSetChanged();
    }
}
