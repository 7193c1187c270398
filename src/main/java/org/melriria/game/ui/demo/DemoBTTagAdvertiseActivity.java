/*
 * Lists Bluetooth advertisement messages from tags as they arrive. When started with the
 * select_on_click extra, it returns the tapped message's device to the caller. Once the base
 * activity reports Bluetooth ready, a client is created and connected, and its message stream is
 * subscribed into the shared disposables. Each message is moved to the UI thread and appended to
 * TagScanAdapter, which renders shot messages as text. A stream error logs, toasts and closes the
 * screen, while Bluetooth stopping closes the client and drops the subscriptions; the Clear screen
 * menu item empties the list.
 */
package org.melriria.game.ui.demo;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.melriria.game.R;
import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;
import org.melriria.game.bluetooth.throwable.BluetoothRunTimeException;

import unnamed.AdvertisementMessage;
import unnamed.AppUtils;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.KznTag;
import unnamed.MedallionClient;
import unnamed.Logger4;
import io.reactivex.Observable;
import unnamed.ProTag;
import unnamed.ShotMessage;
import unnamed.Toaster;

public class DemoBTTagAdvertiseActivity extends BaseBtActivity {

    public final String tag = AppUtils.getClassName(this.getClass());
    public final String clearLabel = "Clear screen";
    /**
     * Holds the scan subscription so onBluetoothStopped can dispose of it with one clear().
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public TagScanAdapter scanAdapter;
    /**
     * Null until onBluetoothReady succeeds; toggleConnection(false) checks for null, but the
     * turn-on path relies on it being set.
     */
    public MedallionClient connection;
    /**
     * Read from the select_on_click extra in onCreate; when false, taps on rows do nothing.
     */
    public boolean selectOnClick = false;

    @Override
    public void onBluetoothReady() {
        try {
            // If Bluetooth is not supported the screen cannot work, so it toasts and finishes
            // before any connection attempt.
            connection = bluetoothProvider.createClient(ProTag.create(null), KznTag.create(null));
        } catch (BluetoothNotSupportException e) {
            Toaster.showMessageText(getString(R.string.message_ble_not_supported), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        toggleConnection(true);
    }

    @Override
    public void onBluetoothStopped() {
        toggleConnection(false);
        disposables.clear();
    }

    public final void toggleConnection(boolean turnOn) {
        if (turnOn) {
            // When the adapter is off, the system enable dialog is launched with request code 1
            // and the connect is skipped, leaving connecting to a later call.
            if (!bluetoothProvider.isEnabled()) {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                return;
            }
            if (!connection.isConnected()) {
                // connect(-1L) yields the advertisement stream; it is only subscribed when not
                // already connected, so repeated calls do not stack a second subscription.
                subscribeScans(connection.connect(-1L));
            }
        } else {
            if (connection != null && connection.isConnected()) {
                connection.close();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled so a caller waiting for a selected device gets no data
        // when the user backs out.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always-scroll keeps the newest appended message in view.
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Advertise Tag scan");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getIntent().getExtras() != null) {
            selectOnClick = getIntent().getExtras().getBoolean("select_on_click", false);
        }
        scanAdapter = new TagScanAdapter(LayoutInflater.from(this.getApplicationContext()));
        setAdapter(scanAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem item = menu.add(clearLabel);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (selectOnClick) {
            Intent resultData = new Intent();
            Bundle bundle = new Bundle();
            // The caller reads this back under device_key; DemoFWUpdateViaFTPActivity casts it to
            // DeviceWithCustomService.
            bundle.putSerializable("device_key", scanAdapter.getItem(position).getDeviceWithService());
            resultData.putExtras(bundle);
            setResult(RESULT_OK, resultData);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Items with an empty title are treated as the up button and handled as back; only the
        // Clear screen title empties the list.
        if (!TextUtils.isEmpty(menuItem.getTitle())) {
            if (clearLabel.equals(menuItem.getTitle().toString())) {
                scanAdapter.clear();
                scanAdapter.notifyDataSetChanged();
            }

        } else {
            this.onBackPressed();
        }
        return true;
    }

    private void addResultOnUi(final AdvertisementMessage result) {
        // Stream items may arrive off the main thread, so adding to the adapter is posted to the
        // UI thread.
        runOnUiThread(() -> addResult(result));
    }

    public final void subscribeScans(Observable<AdvertisementMessage> feed) {
        disposables.add(feed.subscribe(this::addResultOnUi, this::onReceiveError));
    }

    private void addResult(AdvertisementMessage result) {
        scanAdapter.addItem(result);
        scanAdapter.notifyDataSetChanged();
    }

    private void onReceiveError(Throwable throwable) {
        Logger4.error(tag, "Receive error from socket", throwable);
        // Closing the screen shows a toast and finishes the activity, so it is run on the UI
        // thread.
        runOnUiThread(() -> {
            onConnectionLost(throwable);
        });
    }

    private void onConnectionLost(Throwable throwable) {
        Toaster.showMessageText("Connection lost, cause = " + throwable.getMessage(), Toast.LENGTH_LONG);
        finish();
    }

    public static class TagScanAdapter extends BaseAdapter {

        /**
         * Raw list whose entries are always AdvertisementMessage; it grows with each received
         * message until cleared.
         */
        public final ArrayList items;
        public final LayoutInflater inflater;

        public TagScanAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
            this.items = new ArrayList();
        }

        /**
         * Only TAG_SHOT messages produce text; any other type yields an empty string. For a shot
         * with battery level 80 the battery line reads 'battery = 80%'.
         */
        public final String formatScanResult(AdvertisementMessage result) {
            StringBuilder builder = new StringBuilder();
            switch (result.getType()) {
                case TAG_SHOT:
                    ShotMessage msg;
                    try {
                        msg = new ShotMessage(result);
                    } catch (BluetoothInvalidDataException e) {
                        // Unparsable shot data is rethrown unchecked, so it propagates out of
                        // getView.
                        throw new BluetoothRunTimeException(e);
                    }
                    if (msg.isShot()) {
                        builder.append("SHOT detected").append("\n");
                    }
                    if (msg.isDoubleTap()) {
                        builder.append("DOUBLE TAP detected").append("\n");
                    }
                    builder.append("Tag id: ").append(msg.getTagId()).append("\n");
                    builder.append("Shot ID: ").append(msg.getShotId()).append("\n");
                    builder.append("battery = ").append(msg.getBatteryLevel() + "%").append("\n");
                    builder.append("signature: ").append(msg.getSignature()).append("\n");
                    builder.append("FW ver: ").append(msg.getFirmwareVersion()).append("\n");
                    break;
                default:
                    break;
            }
            return builder.toString();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                view = inflater.inflate(R.layout.listitem_scanresult, viewGroup, false);
                viewHolder = new ViewHolder();
                view.setTag(viewHolder);
                viewHolder.deviceNameView = view.findViewById(R.id.device_name);
                viewHolder.deviceAddressView = view.findViewById(R.id.device_address);
                viewHolder.dataView = view.findViewById(R.id.data);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // put input in screen view
            AdvertisementMessage result = (AdvertisementMessage) items.get(position);
            String name = result.getDevice().getName();
            // Devices without an advertised name show 'No name' instead of a blank.
            if (name == null) {
                name = "No name";
            }
            viewHolder.deviceNameView.setText(name);
            viewHolder.deviceAddressView.setText(result.getDevice().getAddress());
            viewHolder.dataView.setText(formatScanResult(result));
            return view;
        }

        public void addItem(AdvertisementMessage item) {
            items.add(item);
        }

        public void clear() {
            items.clear();
        }

        @Override
        public AdvertisementMessage getItem(int i) {
            return (AdvertisementMessage) items.get(i);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int i) {
            // The id is the hash of the device address, so rows from the same device share an id.
            return ((AdvertisementMessage) items.get(i)).getDevice().getAddress().hashCode();
        }

        // devices view finders
        public static class ViewHolder {
            public TextView deviceNameView;
            public TextView deviceAddressView;
            public TextView dataView;
        }
    }
}
