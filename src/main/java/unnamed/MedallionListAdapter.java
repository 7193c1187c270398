/*
 * Lists Bluetooth advertisement messages held in an observable list as medallion rows, each
 * showing an id, a type name and an icon. The adapter listens to the list and redraws on every
 * change, parses each message's data when its row is built, and hands a tapped message to the
 * action handler together with the value true.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.melriria.game.R;
import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;

public class MedallionListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public androidx.databinding.ObservableArrayList items;
    public MedallionActionHandler actionHandler;

    public MedallionListAdapter(LayoutInflater inflater, androidx.databinding.ObservableArrayList items, MedallionActionHandler actionHandler) {
        this.inflater = inflater;
        this.items = items;
        this.actionHandler = actionHandler;

        // update if data changes
        items.addOnListChangedCallback(new androidx.databinding.ObservableList.OnListChangedCallback() {
            @Override
            public void onChanged(androidx.databinding.ObservableList sender) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(androidx.databinding.ObservableList sender, int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(androidx.databinding.ObservableList sender, int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(androidx.databinding.ObservableList sender, int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(androidx.databinding.ObservableList sender, int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Items are cast to AdvertisementMessage, so any other element in the list fails here with a
     * ClassCastException.
     */
    @Override
    public AdvertisementMessage getItem(int position) {
        return (AdvertisementMessage) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the device address, so it stays the same for a device as the list
        // changes; two addresses with equal hashes would share an id.
        return ((AdvertisementMessage) items.get(position)).getDevice().getAddress().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdvertisementMessage item = (AdvertisementMessage) items.get(position);
        AdvertisementParser data = null;
        try {
            // Data that can't be parsed makes getView throw an unchecked exception carrying the
            // original as its cause.
            data = new AdvertisementParser(item.getData());
        } catch (BluetoothInvalidDataException e) {
            throw new RuntimeException("cannot parse medallion advertise message", e);
        }

        // Recycled rows are reused, and every text, icon and click listener is set again below, so
        // nothing from the previous item remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.medallion_short_info, parent, false);
        }

        MedallionType type = MedallionType.fromTag(item.getTag());

        // without a serial number the tail of the device address is shown
        String address = data.getSerialNumber() != 0L
                ? Long.toString(data.getSerialNumber())
                : item.getDevice().getAddress().substring(12);

        ((TextView) convertView.findViewById(R.id.medallion_short_info_id)).setText(address);
        ((TextView) convertView.findViewById(R.id.medallion_short_info_name)).setText(type.name);
        ((ImageView) convertView.findViewById(R.id.medallion_short_info_logo_img)).setImageResource(type.icon);
        // The listener captures this position's message, so a recycled row always reports the
        // message it currently shows.
        convertView.setOnClickListener(v -> onItemClick(item, v));

        return convertView;
    }

    /**
     * Forwards the tapped message to the action handler, always with true as the first argument.
     */
    private void onItemClick(AdvertisementMessage item, View v) {
        actionHandler.onSelect(true, item);
    }
}
