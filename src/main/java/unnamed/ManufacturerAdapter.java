/*
 * Backs a list view of Manufacturer rows: each row shows a name, and tapping it starts
 * ModelRangeListActivity for a result through the hosting ManufacturerListActivity, passing that
 * manufacturer's id, sub-type id and name. Rows are drawn from manufacturers, while
 * allManufacturers is a copy taken at construction that filter rebuilds the shown list from.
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
import org.melriria.game.data.model.Manufacturer;
import org.melriria.game.ui.ManufacturerListActivity;
import org.melriria.game.ui.ModelRangeListActivity;

public class ManufacturerAdapter extends BaseAdapter {

    public Context context;
    public List manufacturers;
    public ArrayList allManufacturers;
    public LayoutInflater inflater;

    /**
     * context must be a ManufacturerListActivity, or the cast in openModelRanges throws
     * ClassCastException on the first row click.
     */
    public ManufacturerAdapter(Context context, List manufacturers) {
        this.context = context;
        // Keeps the caller's own list, not a copy, so filter clears and refills that same list.
        this.manufacturers = manufacturers;
        inflater = LayoutInflater.from(context);

        // Snapshot of the full list; later changes to the caller's list do not reach it.
        allManufacturers = new ArrayList();
        allManufacturers.addAll(manufacturers);
    }

    public class ViewHolder{
        public TextView nameView;
    }
    private void onRowClick(int position, View v){
        openModelRanges(((Manufacturer)manufacturers.get(position)).getId(), ((Manufacturer)manufacturers.get(position)).getEqSubTypeId(), ((Manufacturer)manufacturers.get(position)).getName());
    }

    public final void openModelRanges(long manufacturerId, long eqSubTypeId, String manufacturerName) {

        Intent intent = new Intent(context, ModelRangeListActivity.class);

        // The started activity must read these exact extra keys.
        intent.putExtra("manfId",manufacturerId);
        intent.putExtra("eqSubTypeId",eqSubTypeId);
        intent.putExtra("manufacturerName",manufacturerName);
        ((ManufacturerListActivity)context).startActivityForResult(intent, 0);
    }

    // Filters the shown list by a case-insensitive match on the manufacturer name
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // With empty input the full list comes back; otherwise a substring match, so "ph" keeps
        // "Alpha".
        manufacturers.clear();
        if (charText.length() == 0) {
            manufacturers.addAll(allManufacturers);
        }
        else {
            for (int i = 0; i<allManufacturers.size(); i++) {
                if (((Manufacturer)allManufacturers.get(i)).getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    manufacturers.add(allManufacturers.get(i));
                }
            }
        }
        // Without this the view keeps drawing stale rows and counts.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only for
        // newly inflated rows.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.simple_list_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_list_item);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();


        String name = ((Manufacturer)manufacturers.get(position)).getName();
        holder.nameView.setText(name);
        //handle click
        convertView.setOnClickListener(v -> {
            onRowClick(position, v);
        });
        return convertView;

    }

    @Override
    public int getCount(){
        return manufacturers.size();
    }

    @Override
    public Manufacturer getItem(int position){
        return (Manufacturer)manufacturers.get(position);
    }

    @Override
    public long getItemId(int position){
        // The id is the position, not the manufacturer id, so it changes after filtering.
        return position;
    }
}
