/*
 * Binds found Bluetooth devices to rows built in code, each a name-and-address text beside a Pair
 * button. The adapter keeps its own copy of the list. A tap on a button goes to the listener with
 * that row's position, which the listener can resolve through getItem.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The classic devices that a search found, each with its name, address and a Pair button. */
public class DeviceListAdapter extends BaseAdapter {

    /** Told which row's Pair button was tapped. */
    public interface OnPairClickListener {
        void onPairClick(int position);
    }

    private final Context context;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private OnPairClickListener onPairClickListener;

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies into the adapter's own list but does not call notifyDataSetChanged, so the caller
     * must do so for the list view to redraw.
     */
    public void setDevices(List<BluetoothDevice> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
    }

    public void setOnPairClickListener(OnPairClickListener listener) {
        this.onPairClickListener = listener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // Any LinearLayout is taken as a row built below, with the text at child 0 and the button
        // at child 1.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView text = new TextView(context);
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            Button pair = new Button(context);
            pair.setText("Pair");
            row.addView(pair);
        }
        BluetoothDevice device = devices.get(position);
        ((TextView) row.getChildAt(0)).setText((device.getName() == null ? "" : device.getName()) + "\n" + device.getAddress());
        Button pair = (Button) row.getChildAt(1);
        // A device that is already bonded needs no pairing, so its button is hidden; it returns
        // for rows reused by unbonded devices.
        pair.setVisibility(device.getBondState() == BluetoothDevice.BOND_BONDED ? View.GONE : View.VISIBLE);
        // The listener is set again on each bind, so a recycled row reports its current position,
        // not the one it was built for.
        pair.setOnClickListener(v -> {
            // The listener is read at tap time, so it may be set after rows exist, and a tap with
            // none set does nothing.
            if (onPairClickListener != null) {
                onPairClickListener.onPairClick(position);
            }
        });
        return row;
    }
}
