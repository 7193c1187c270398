/*
 * Lists Bluetooth medallion advertisements as they arrive and lets the user pick one device to
 * hand back to the calling activity. When Bluetooth is ready, a client is created and its state
 * stream retitles the action bar. setScanning then connects the client, and its advertisement
 * stream adds ScanResult2 rows to ScanResultAdapter on the UI thread. Tapping a bonded device
 * returns it at once; tapping an unbonded one offers bonding and returns the device only if the
 * last bond state seen is bonded. One CompositeDisposable holds every subscription and is cleared
 * when Bluetooth stops.
 */
package org.melriria.game.ui.demo;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.melriria.game.R;
import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

import unnamed.AdvertisementMessage;
import unnamed.AdvertisementParser;
import unnamed.AppUtils;
import unnamed.BluetoothController;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.ConnectionState;
import unnamed.DeviceLookup;
import unnamed.DeviceWithCustomService;
import unnamed.KznItem;
import unnamed.Logger4;
import unnamed.MedallionClient;
import io.reactivex.Observable;
import unnamed.ProMedallionDevice;
import unnamed.Toaster;

/**
 * <p> Activity for connect bluetooth device with advertise mode  </p>
 *
 */
public class DemoBTMedallionAdvertiseActivity extends BaseBtActivity {
    /**
     * Title of the clear menu item; onOptionsItemSelected recognises the item by comparing its
     * title with this string, so both must stay the same.
     */
    public final String clearLabel = "Clear screen";
    public final String tag = AppUtils.getClassName(getClass());
    /**
     * Holds the client state, advertisement and bonding subscriptions so onBluetoothStopped can
     * dispose all of them with one clear call.
     */
    public final CompositeDisposable subscriptions = new CompositeDisposable();
    public ScanResultAdapter adapter;
    /**
     * Stays null until onBluetoothReady creates it, which is why the stop branch of setScanning
     * checks for null.
     */
    public MedallionClient client;

    @Override
    public void onBluetoothReady() {
        try {
            // If BLE is not supported, a message is shown and the activity finishes and returns
            // before scanning is started.
            client = bluetoothProvider.createClient(ProMedallionDevice.createDeviceKey(null),
                    KznItem.createSpec(null), DeviceLookup.createLookup(null));
            // State updates may arrive off the main thread; onConnectionState posts them to the UI
            // thread before touching the action bar.
            subscriptions.add(client.observeState()
                    .subscribe(this::onConnectionState));
        } catch (BluetoothNotSupportException e) {
            Toaster.showMessageText(getString(R.string.message_ble_not_supported), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        setScanning(true);
    }

    @Override
    public void onBluetoothStopped() {
        // Listening stops first, which closes a connected client, and only then are the
        // subscriptions disposed.
        setScanning(false);
        subscriptions.clear();
    }

    @Override
    public void onBackPressed() {
        // Back navigation always reports cancellation, so the caller receives no device.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the list scrolled to the newest advertisement as rows are appended.
        getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Medallion scan");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // bluetoothProvider is passed as the BluetoothController so each row can query its
        // device's bonded state.
        adapter = new ScanResultAdapter(LayoutInflater.from(getApplicationContext()), bluetoothProvider);
        setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(clearLabel)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        //on click  device
        ScanResult2 item = adapter.getItem(position);
        // The bond state picks the path: a bonded device is returned immediately, while an
        // unbonded one gets a dialog whose Bound button starts pairing.
        boolean isBonded = bluetoothProvider.isBonded(item.device.getDevice());
        if (!isBonded) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(item.device.getDevice().getName() + (isBonded ? " (Bounded)" : ""));
            builder.setPositiveButton("Bound", (di, i) -> bindDevice(item, di, i));
            builder.setNegativeButton("Cancel", (di, i) -> cancelDialog(di, i));
            builder.setCancelable(true);
            builder.show();
        } else {
            finishWithDevice(item.device);
        }
    }

    private void bindDevice(ScanResult2 item, DialogInterface di, int i) {
        // The dialog is dismissed right after bonding starts; the outcome arrives later through
        // the subscription made in pairMedallion.
        pairMedallion(bluetoothProvider.bondDevice(item.device.getDevice()), item.device);
        AppUtils.dismissDialogInterface(di);
    }

    public static void cancelDialog(DialogInterface di, int i) {
        AppUtils.dismissDialogInterface(di);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item with an empty title, which the clear item never has, is handled as back
        // navigation and so cancels. Clearing empties the adapter and notifies it so the list
        // redraws with no rows.
        if (!TextUtils.isEmpty(item.getTitle())) {
            // on click menu buttons
            if (clearLabel.equals(item.getTitle().toString())) {
                ((ScanResultAdapter) getAdapter()).clearItems();
                ((ScanResultAdapter) getAdapter()).notifyDataSetChanged();
            }
        } else {
            onBackPressed();
        }
        return true;
    }

    /**
     * When starting with Bluetooth off, the system enable request is launched with request code 1
     * and nothing connects. The client is connected only when it is not already connected, so
     * repeated calls do not stack advertisement subscriptions. When stopping, only a connected
     * client is closed.
     */
    public final void setScanning(boolean started) {
        // started - whether to start or stop listening for advertisements
        if (started) {
            // scan start connections
            if (!bluetoothProvider.isEnabled()) {
                // request enabled bluetooth
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                return;
            }
            if (!client.isConnected()) {
                //open listenConnection only if is closed
                subscribeAdvertisements(client.connect(-1));
            }
        } else {
            // stop listen connection
            if (client != null && client.isConnected()) {
                client.close();
            }
        }
    }


    /**
     * The one-element array lets the lambdas record the last bond state emitted. doFinally runs
     * after completion, error or disposal, and onPairingFinished then picks the result. Example:
     * emissions 11 (BOND_BONDING) then 12 (BOND_BONDED) leave code[0] = 12, so the device is
     * returned; if the stream ends without emitting, code[0] stays 0 and the activity finishes
     * cancelled.
     */
    public final void pairMedallion(Observable<Integer> bond, DeviceWithCustomService device) {
        final int[] code = new int[1];
        showMessage("Pairing medallion");
        subscriptions.add(bond.doFinally(() -> {
                    onPairingFinished(code, device);
                })
                .subscribe(i -> setResultCode(code, i)));
    }

    /**
     * Each emission overwrites the slot, so only the last bond state counts.
     */
    public static void setResultCode(int[] c, Integer i) {
        c[0] = i;
    }

    private void onPairingFinished(int[] code, DeviceWithCustomService device) {
        dismissDialog();
        // Rows are invalidated so their bonded suffix is recomputed in getView.
        adapter.notifyDataSetInvalidated();
        finishWithDevice(code[0] == BluetoothDevice.BOND_BONDED ? device : null);
    }

    /**
     * A null device yields RESULT_CANCELED. Otherwise the device travels under the extra key
     * "device_key", which the caller must read with the same key. The activity finishes in both
     * cases.
     */
    public final void finishWithDevice(DeviceWithCustomService device) {
        if (device == null) {
            setResult(RESULT_CANCELED);
        } else {
            final Intent intent = new Intent();
            intent.putExtra("device_key", device);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void onConnectionLost(Throwable e) {
        Toaster.showMessageText("Connection lost, cause = " + e.getMessage(), Toast.LENGTH_LONG);
        finish();
    }

    /**
     * Errors from the advertisement stream are logged on the thread that delivers them, then the
     * toast and finish are posted to the UI thread.
     */
    private void onReceiveError(Throwable e) {
        Logger4.error(tag, "Receive error from socket", e);
        runOnUiThread(() -> onConnectionLost(e));
    }

    private void onConnectionState(ConnectionState state) {
        runOnUiThread(() -> onScanState(state));
    }

    /**
     * The state name is appended to the title, e.g. "Medallion scan:ACTIVE".
     */
    private void onScanState(ConnectionState state) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Medallion scan:" + state.name());
        }
    }

    /**
     * Every advertisement appends a new row, so repeated advertisements from one device appear as
     * several rows.
     */
    private void addResult(AdvertisementMessage result) {
        adapter.addItem(new ScanResult2(result));
        adapter.notifyDataSetChanged();
    }

    /**
     * One list row built from one advertisement: the device comes from the advertisement's tag,
     * and the id is the parsed advertisement id or, if parsing fails, the tail of the device
     * address.
     */
    public static class ScanResult2 {
        public final DeviceWithCustomService device;
        public final String id;

        public ScanResult2(AdvertisementMessage advertisementMessage) {
            // The cast relies on the tag's createInfo producing a DeviceWithCustomService.
            device = (DeviceWithCustomService) advertisementMessage.getTag().createInfo(advertisementMessage.getDevice());

            String remyId;
            try {
                remyId = Long.toString(new AdvertisementParser(advertisementMessage.getData()).getId());
            } catch (BluetoothInvalidDataException e) {
                remyId = null;
            }
            // Fallback id: a standard 17-character address such as "AA:BB:CC:DD:EE:FF" yields
            // "EE:FF" from substring(12), its last two octets.
            if (remyId == null) {
                remyId = device.getDevice().getAddress().substring(12);
            }

            this.id = remyId;
        }
    }

    /**
     * Backs the scan list; rows are kept in arrival order with duplicates allowed. They change
     * only through addItem and clearItems, and the activity calls notifyDataSetChanged after each.
     */
    public static class ScanResultAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        public final ArrayList<ScanResult2> items;
        public final BluetoothController bluetoothController;

        public ScanResultAdapter(LayoutInflater layoutInflater, BluetoothController bluetoothController) {
            inflater = layoutInflater;
            items = new ArrayList<>();
            this.bluetoothController = bluetoothController;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View-holder pattern: the three text views are looked up once per inflated row and
            // reused when convertView is recycled.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_scanresult, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                viewHolder.deviceAddress = (TextView) convertView.findViewById(R.id.device_address);
                viewHolder.data = (TextView) convertView.findViewById(R.id.data);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ScanResult2 it = items.get(position);
            String deviceName = it.device.getDevice().getName();
            if (deviceName == null) {
                deviceName = "No name";
            }
            // Bonded state is queried on every bind, so a redraw reflects bonding done after the
            // row was added.
            if (bluetoothController.isBonded(it.device.getDevice())) {
                deviceName += "(Bounded)";
            }
            viewHolder.deviceName.setText(deviceName);
            viewHolder.deviceAddress.setText(it.device.getDevice().getAddress());
            viewHolder.data.setText("ID: " + it.id);
            return convertView;
        }

        public void addItem(ScanResult2 item) {
            items.add(item);
        }

        public void clearItems() {
            items.clear();
        }

        @Override
        public ScanResult2 getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the hash of the address, so rows for the same device share an id.
            return items.get(position).device.getDevice().getAddress().hashCode();
        }

        public static class ViewHolder {
            public TextView deviceName;
            public TextView deviceAddress;
            public TextView data;
        }
    }

    public final void subscribeAdvertisements(Observable<AdvertisementMessage> or) {
        subscriptions.add(or.subscribe(this::onAdvertisement
                , this::onReceiveError));
    }

    private void onAdvertisement(AdvertisementMessage advertisementMessage) {
        runOnUiThread(() -> addResult(advertisementMessage));
    }
}
