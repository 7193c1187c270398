/*
 * Lets the user pick a supported device, connect to it and send it two commands over the UART RX
 * characteristic: first RESET_SLG, then REBOOT. When the connection becomes ACTIVE, RESET_SLG is
 * sent at once and REBOOT one second later. A reply starting with REBOOT, or a read error, stops
 * the connection and shows the success dialog, and dismissing that dialog finishes the activity.
 * The lifecycle emitter receives START, RESUME, PAUSE and STOP from the activity callbacks, is
 * completed in onStop, is replaced when the activity starts again, and is handed to the dialog
 * builder.
 */
package org.melriria.game.ui.demo;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.melriria.game.R;

import unnamed.AccessMode;
import unnamed.ActionRepository;
import unnamed.ActivityState;
import unnamed.BleConnectionRegistry;
import unnamed.BluetoothSocketWrapper;
import unnamed.ClubLoadEmitter;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.ConnectionState;
import unnamed.DeviceEvent;
import unnamed.DialogBuilder;
import unnamed.RemyDialogBuilder;
import unnamed.GattUuid;
import unnamed.Streams;

public class DemoBTResetMedallionUIActivity extends BaseBtActivity {
    /**
     * The only client. It is null before connectDevice and after closeClient, and sendCommand
     * checks for that.
     */
    public BluetoothSocketWrapper socket;
    public ArrayAdapter adapter;
    public boolean connected = false;
    public final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Replaced in onCreate and onStart whenever it is null, completed or failed, so emits after a
     * restart go to a fresh emitter.
     */
    public ClubLoadEmitter lifecycle = ClubLoadEmitter.create();

    /**
     * Only data whose text starts with REBOOT ends the session; any other reply is dropped. Ending
     * clears the subscriptions and closes the socket before the dialog is shown.
     */
    private void onRebootReply(DeviceEvent event) {
        String message = new String(event.getData());
        if (message.startsWith("REBOOT")) {
            this.onBluetoothStopped();
            this.showRebootDialog(true);
        }

    }

    /**
     * A read error ends the session in the same way, and also calls showRebootDialog with success
     * set to true.
     */
    private void onRebootError(Throwable error) {
        this.onBluetoothStopped();
        this.showRebootDialog(true);
    }

    private void requestReboot() {
        this.sendCommand("REBOOT\r\n");
    }

    /**
     * Called on the UI thread through postStateChange; the connected flag and the menu follow each
     * state.
     */
    private void onConnectionStateChanged(ConnectionState state) {
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(state.name());
        }

        this.connected = state == ConnectionState.ACTIVE;
        this.invalidateOptionsMenu();
        if (state == ConnectionState.ACTIVE) {
            // Both commands end in CRLF. The REBOOT request runs 1000 ms later on the main looper,
            // and if the socket has been closed by then, sendCommand skips it because socket is
            // null. Each new switch to ACTIVE sends the pair again.
            this.sendCommand("RESET_SLG\r\n");
            (new Handler(Looper.getMainLooper())).postDelayed(() -> this.requestReboot(), 1000L);
        }

    }

    @Override
    public void onBluetoothStopped() {
        this.subscriptions.clear();
        this.closeClient();
    }

    /**
     * Once socket is null, a later call does nothing.
     */
    public final void closeClient() {
        if (this.socket != null) {
            this.socket.close();
        }

        this.socket = null;
    }

    /**
     * Replaces the device list with an empty message list, so onItemClick ignores further taps. It
     * then subscribes to state changes and to replies on the socket.
     */
    public final void connectDevice(final BluetoothDevice device) {
        this.socket = new BluetoothSocketWrapper(this.getApplicationContext(), BleConnectionRegistry.getInstance().getConnection(device));
        this.adapter = new ResetMessageAdapter(this.getApplicationContext());
        this.setAdapter(this.adapter);
        this.subscriptions.add(this.socket.observeStateChange().subscribe(state -> postStateChange(state)));
        this.subscriptions.add(this.socket.read(-1L).subscribe(value -> onRebootReply((DeviceEvent) value), value -> onRebootError((Throwable) value)));
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(ConnectionState.NOT_ACTIVE.name());
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Same replacement rule as in onStart, so a recreated activity never starts from a
        // completed or failed emitter.
        if (this.lifecycle == null || this.lifecycle.isCompleted() || this.lifecycle.hasThrowable()) {
            this.lifecycle = ClubLoadEmitter.create();
        }

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (this.getAdapter().getClass() == ResetDeviceAdapter.class) {
            BluetoothDevice device = ((ResetDeviceAdapter) this.getAdapter()).getItem(position);
            this.connectDevice(device);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only an item with an empty or null title is acted on, by going back. Every item is
        // reported as handled.
        if (TextUtils.isEmpty(item.getTitle())) {
            this.onBackPressed();
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.lifecycle.emit(ActivityState.PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lifecycle.emit(ActivityState.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.lifecycle == null || this.lifecycle.isCompleted() || this.lifecycle.hasThrowable()) {
            this.lifecycle = ClubLoadEmitter.create();
        }

        this.lifecycle.emit(ActivityState.START);
    }

    @Override
    public void onStop() {
        // STOP is emitted and the emitter completed before super.onStop. The next onStart then
        // sees isCompleted and creates a new emitter.
        this.lifecycle.emit(ActivityState.STOP);
        this.lifecycle.onComplete();
        super.onStop();
    }

    /**
     * Writes the bytes of message unchanged to the UART RX characteristic, and does nothing when
     * there is no socket.
     */
    public final void sendCommand(String message) {
        if (this.socket != null) {
            String[] metas = new String[]{AccessMode.WRITE.name(), GattUuid.UART_SERVICE.rawUUID, GattUuid.UART_RX_CHARACTERISTIC.rawUUID};
            DeviceEvent event = new DeviceEvent(null, metas, message.getBytes());
            this.socket.sendMessage(event);
        }
    }

    /**
     * Fills a new ResetDeviceAdapter with the devices isSupportedDevice accepts and shows it;
     * onBluetoothReady calls it.
     */
    public final void loadDevices() {
        ResetDeviceAdapter adapter = new ResetDeviceAdapter(this.getApplicationContext());
        Streams.of(this.bluetoothProvider.getDevices())
                .filter(device -> isSupportedDevice((BluetoothDevice) device))
                .forEach(device -> adapter.add((BluetoothDevice) device));
        this.adapter = adapter;
        this.setAdapter(adapter);
    }

    /**
     * Builds the dialog through DialogBuilder with the current lifecycle emitter. When the dialog
     * is dismissed, finishOnDismiss ends the activity.
     */
    public final void showRebootDialog(boolean success) {
        RemyDialogBuilder builder = DialogBuilder.create(this, this.lifecycle);
        if (success) {
            builder.showSuccess();
        } else {
            builder.showFailure();
        }

        builder.setOnCancelListener(null, true).setAutoDismiss(true).setOnDismissListener((dialog) -> {
            this.finishOnDismiss(dialog);
        }).build().show();
    }

    public static boolean isSupportedDevice(BluetoothDevice device) {
        return ActionRepository.isSupported(device);
    }

    private void finishOnDismiss(DialogInterface dialog) {
        this.finish();
    }

    @Override
    public void onBluetoothReady() {
        this.loadDevices();
    }

    public final void postStateChange(ConnectionState status) {
        this.runOnUiThread(() -> this.onConnectionStateChanged(status));
    }

    /**
     * Created with resource id 0, so getView builds each row as a bare TextView and keeps its
     * holder in the row's tag.
     */
    public static class ResetMessageAdapter extends ArrayAdapter<String> {
        public ResetMessageAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View recycled, ViewGroup parent) {
            View recycledview = recycled;
            DemoBTResetMedallionUIActivity.ResetMessageAdapter.ResetMessageViewHolder viewholder;
            if (recycled == null) {
                viewholder = new DemoBTResetMedallionUIActivity.ResetMessageAdapter.ResetMessageViewHolder();
                recycledview = new TextView(this.getContext());
                viewholder.label = (TextView) recycledview;
                recycledview.setTag(viewholder);
            } else {
                viewholder = (DemoBTResetMedallionUIActivity.ResetMessageAdapter.ResetMessageViewHolder) recycled.getTag();
            }

            viewholder.label.setText((CharSequence) this.getItem(position));
            return recycledview;
        }

        public static class ResetMessageViewHolder {
            public TextView label;

            public ResetMessageViewHolder() {
            }
        }
    }

    /**
     * Rows inflate simple_list_item and show name and address on two lines; a null name is printed
     * as the text null.
     */
    public static class ResetDeviceAdapter extends ArrayAdapter<BluetoothDevice> {
        public ResetDeviceAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View recycled, ViewGroup parent) {
            View recycledview = recycled;
            DemoBTResetMedallionUIActivity.ResetDeviceAdapter.ResetDeviceViewHolder holder;
            if (recycled == null) {
                recycledview = LayoutInflater.from(this.getContext()).inflate(R.layout.simple_list_item, parent, false);
                holder = new DemoBTResetMedallionUIActivity.ResetDeviceAdapter.ResetDeviceViewHolder();
                holder.label = (TextView) recycledview.findViewById(R.id.txt_list_item);
                recycledview.setTag(holder);
            } else {
                holder = (DemoBTResetMedallionUIActivity.ResetDeviceAdapter.ResetDeviceViewHolder) recycled.getTag();
            }

            BluetoothDevice device = this.getItem(position);
            holder.label.setText(device.getName() + "\n" + device.getAddress());
            return recycledview;
        }

        public static class ResetDeviceViewHolder {
            public TextView label;

            public ResetDeviceViewHolder() {
            }
        }
    }
}
