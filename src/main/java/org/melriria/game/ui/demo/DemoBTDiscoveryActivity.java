/*
 * Demo screen that scans for nearby Bluetooth devices and lists them. Scanning starts when the
 * base class reports Bluetooth ready and stops in onStop. The single options item toggles between
 * "Scan" and "Stop scan" based on `scanning`. subscribeToScan sets that flag when the scan
 * subscription starts and clears it on completion or error. Results are posted to the UI thread
 * and added to DeviceListAdapter, which drops devices already listed.
 */
package org.melriria.game.ui.demo;

import unnamed.AppUtils;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.melriria.game.R;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

import unnamed.BluetoothDiscoverer;
import unnamed.BluetoothScanResult;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import unnamed.Logger2;
import unnamed.Toaster;
import io.reactivex.Observable;

public class DemoBTDiscoveryActivity extends BaseBtActivity {

    public final String logTag;

    /**
     * Follows the scan subscription, not setScanning's argument. It is set in onScanStarted and
     * cleared in onScanStopped, and it picks the menu title.
     */
    public boolean scanning;
    public DeviceListAdapter adapter;
    public BluetoothDiscoverer scanner;
    /**
     * Holds every scan subscription. onBluetoothStopped clears it, which disposes them and leaves
     * the container usable for the next scan.
     */
    public final CompositeDisposable scanSubscriptions;

    public DemoBTDiscoveryActivity() {
        logTag = AppUtils.getClassName(DemoBTDiscoveryActivity.class);
        scanSubscriptions = new CompositeDisposable();
    }

    //region ActivityLifeCircle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Devices search");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        try {
            // The discoverer drives both starting (connect3) and stopping (close) a scan in
            // setScanning.
            scanner = bluetoothProvider.createDiscoverer();
        } catch (BluetoothNotSupportException e) {
            Toaster.showMessageText("BT not supported", Toast.LENGTH_SHORT);
            finish();
        }
        // Set up before any onBluetoothReady call can reach it, because the base class calls that
        // only after onStart has set `resumed`.
        adapter = new DeviceListAdapter(this);
        setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The title doubles as the item's identity: onOptionsItemSelected matches these exact
        // strings.
        if (!scanning) {
            menu.add("Scan")
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.add("Stop scan")
               .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
     }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items without a title are handled as back navigation; titled items are matched by their
        // text.
        if (TextUtils.isEmpty(item.getTitle())) {
            onBackPressed();
        } else if ("Scan".equals(item.getTitle())) {
            // Clears the old results and redraws the list before a fresh scan begins.
            adapter.clearDevices();
            adapter.notifyDataSetChanged();
            setScanning(true);
        } else if ("Stop scan".equals(item.getTitle())) {
            setScanning(false);
        }
        return true;
    }
    //endregion

    @Override
    public void onItemClick(AdapterView parent, View clickedView, int position, long id) {

    }

    @Override
    public void onBluetoothReady() {
        // Starts a scan if one isn't already running, then empties the list of earlier results.
        setScanning(true);
        adapter.clearDevices();
    }

    @Override
    public void onBluetoothStopped() {
        setScanning(false);
        // Disposing the subscriptions stops further results from reaching the adapter after the
        // scanner is closed.
        scanSubscriptions.clear();
    }

    /**
     * A true argument calls releaseBluetooth and starts a scan only when the scanner is not
     * already connecting, so repeated calls never start two scans. A false argument closes a
     * running scan. The menu is always invalidated; `scanning` itself changes only through the
     * subscription callbacks.
     */
    public final void setScanning(boolean scanning) {
        if (scanning) {
            releaseBluetooth();
            if (!scanner.isConnecting()) {
                // The observable from connect3 is subscribed at once, so onScanStarted fires
                // during this call.
                subscribeToScan(scanner.connect3(DeviceListAdapter.SCAN_TIMEOUT));
            }
        } else if (scanner.isConnecting()) {
            scanner.close();
        }
        invalidateOptionsMenu();
    }

    private void onScanStarted(Disposable d) {
        scanning = true;
        this.invalidateOptionsMenu();    //aka request onCreateOptionsMenu on Main thread
    }

    private void onScanStopped() {
        // Runs on completion and after the error path has logged.
        scanning = false;
        this.invalidateOptionsMenu();
    }

    public final void subscribeToScan(Observable scanObservable) {
        // Errors are logged and then handled like completion, so `scanning` is cleared whichever
        // way the scan ends.
        scanSubscriptions.add(scanObservable.doOnSubscribe(d -> onScanStarted((Disposable)d))
                                            .subscribe(result -> postScanResult((BluetoothScanResult)result),
                                                       error -> { logScanError((Throwable)error); onScanStopped(); },
                                                       this::onScanStopped));
    }

    private void postScanResult(final BluetoothScanResult scanResult) {
        // Results may arrive off the main thread, while adapter changes must happen on it.
        runOnUiThread(() -> addScanResult(scanResult));
    }

    private void logScanError(Throwable e) {
        Logger2.logError(logTag, " receive error", e);
    }

    private void addScanResult(BluetoothScanResult scanResult) {
        //update UI thread
        adapter.addDevice(scanResult.getDevice());
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter for holding devices found through scanning.
     */
    public static class DeviceListAdapter extends BaseAdapter {
        /**
         * 20 * 1000 = 20000, passed to connect3 when a scan starts.
         */
        private static final long SCAN_TIMEOUT = 20 * 1000;

        public final LayoutInflater inflater;
        /**
         * Untyped list of BluetoothDevice. BluetoothDevice equality compares addresses, so a
         * device reported many times is listed once.
         */
        public final ArrayList devices;

        public DeviceListAdapter(DemoBTDiscoveryActivity activity) {
            super();
            this.devices = new ArrayList();
            this.inflater = activity.getLayoutInflater();
        }

        public void addDevice(BluetoothDevice device) {
            if(!devices.contains(device)) {
                devices.add(device);
            }
        }

        public void clearDevices() {
            devices.clear();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The list position serves as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ScanViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                // Inflates and looks up the views only for new rows; recycled rows reuse the
                // holder stored in the view's tag.
                view = inflater.inflate(R.layout.demo_devices_list_item, viewGroup, false);
                viewHolder = new ScanViewHolder();
                viewHolder.nameView = (TextView) view.findViewById(R.id.device_name);
                viewHolder.addressView = (TextView) view.findViewById(R.id.device_address);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ScanViewHolder) view.getTag();
            }
            BluetoothDevice device = (BluetoothDevice) devices.get(i);
            final String deviceName = device.getName();
            // DEVICE_TYPE_LE gives "LE" and DEVICE_TYPE_DUAL gives "DUAL". Every other value,
            // including an unknown type, is shown as "Classic".
            String deviceType = device.getType() == BluetoothDevice.DEVICE_TYPE_LE ? "LE" : device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL ? "DUAL" : "Classic";
            // A null or empty name shows as, for example, "Unknown device LE"; otherwise as "name
            // LE".
            if (deviceName != null && deviceName.length() > 0) {
                viewHolder.nameView.setText(deviceName + " " + deviceType);
            } else {
                viewHolder.nameView.setText("Unknown device "+deviceType);
            }
            viewHolder.addressView.setText(device.getAddress());
            return view;
        }

        public static class ScanViewHolder {
            public TextView nameView;
            public TextView addressView;
        }
    }

}
