/*
 * Shows a scrolling list of tag log lines and, once Bluetooth is ready, listens to a medallion
 * session for tag advertisements and opens a details dialog for them. The log text lives in the
 * static tagLogs list: onCreate and the local-broadcast receiver copy it into the LogAdapter, and
 * the menu clears both. The base class calls onBluetoothReady and onBluetoothStopped, which either
 * open the session and subscribe through toggleConnection and subscribeTags, or close it and drop
 * the subscriptions. Each received message goes through handleTag, which allows at most one dialog
 * per five seconds, and any stream error ends the activity.
 */
package org.melriria.game.ui.demo;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.Observable;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;

import org.melriria.game.R;
import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;
import org.melriria.game.bluetooth.throwable.BluetoothRunTimeException;

import unnamed.AdvertisementMessage;
import unnamed.AppUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.Logger;
import unnamed.MedallionClient;
import unnamed.Logger4;
import unnamed.ShotMessage;
import unnamed.TagDetailsDialog;
import unnamed.TagRecord;
import unnamed.Toaster;



public class DemoTagLogsActivity extends BaseBtActivity {

    /**
     * Static, so the log lines outlive any one instance of this screen. In this class the list is
     * only read, in onCreate and logReceiver, and emptied from the menu. The volatile keyword
     * covers the reference, not the list's contents.
     */
    public static volatile LinkedList<String> tagLogs = new LinkedList<>();

    public final String mLogTag = AppUtils.getClassName(getClass());

    public final String clearLogsLabel = "Clear logs";
    /**
     * Holds every tag subscription made by subscribeTags. onBluetoothStopped calls clear, not
     * dispose, so the container can take new subscriptions on the next onBluetoothReady.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public MedallionClient connection;

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
    }

    @Override
    public void onBluetoothReady() {
        try {
            // The session is created before toggleConnection(true) runs, because that method calls
            // isConnected on it. If creation fails, the method returns early and no connection is
            // attempted.
            connection = bluetoothProvider.createSession(TagRecord.createEmpty());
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

        // The session is closed first and then its subscriptions are disposed, so nothing from the
        // old stream reaches handleTag after the stop.
        disposables.clear();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ALWAYS_SCROLL keeps the newest line in view whenever the receiver appends to the list.
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Tag scan");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The adapter is filled from tagLogs so that lines logged before this screen opened still
        // show up.
        adapter = new LogAdapter(this);
        for (String message : tagLogs) {
            adapter.add(message);
        }
        setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(clearLogsLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that have a title are matched by that title. The only one added here is
        // clearLogsLabel; any other titled item is consumed with no effect. An item with an empty
        // title goes back instead. Every path returns true.
        if (!TextUtils.isEmpty(item.getTitle())) {
            String name = item.getTitle().toString();

            switch (name) {
            case clearLogsLabel:
                // The shared list and the adapter are both cleared, so a later broadcast does not
                // bring the old lines back.
                tagLogs.clear();
                ((ArrayAdapter) getAdapter()).clear();
                ((ArrayAdapter) getAdapter()).notifyDataSetChanged();
                break;
            }
        }else{
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The receiver is registered in onStart and removed in onStop, so the list refreshes only
        // while the screen is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(logReceiver, new IntentFilter("new_tag_logs"));

    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(logReceiver);

    }

    public final BroadcastReceiver logReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The check compares exact classes, so a subclass of LogAdapter would also be skipped.
            if(adapter.getClass()!= LogAdapter.class)
                return;
            // The whole list is rebuilt from tagLogs instead of adding only new lines.
            // ArrayAdapter.add notifies the list view after each line by default.
            adapter.clear();
            for (String message : tagLogs) {
                adapter.add(message);
            }
        }
    };

    /**
     * With true, if Bluetooth is off, the system enable dialog is started (request code 1) and no
     * connection is made in this call. If Bluetooth is on and the session is not connected,
     * connect's stream is subscribed. With false, the session is closed, but only if it exists and
     * is connected.
     */
    public final void toggleConnection(boolean sw) {
        if (sw) {
            if (!bluetoothProvider.isBluetoothEnabled()) {
                Intent enableBtIntent =
                        new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                startActivityForResult(enableBtIntent, 1);
                return;
            }

            if (!connection.isConnected()) {
                subscribeTags(connection
                        .connect(-1L)
                );
            }
        } else {
            if (connection != null && connection.isConnected()) {
                connection.close();
            }
        }
    }

    /**
     * Time in epoch milliseconds of the last dialog shown. It starts at 0, so the first tag is
     * always shown.
     */
    public long lastTapTime = 0;

    private void handleTag(AdvertisementMessage tag) {
        ShotMessage details;
        // Parsing runs before the throttle check, so invalid data fails even inside the quiet
        // window. In RxJava 2, an exception thrown from the onNext lambda disposes the
        // subscription and is passed to the error handler, which here ends the activity.
        try {
            details = new ShotMessage(tag);
        } catch (BluetoothInvalidDataException e) {
            throw new BluetoothRunTimeException(e);
        }

        Logger4.debug(mLogTag, " JDX  isDoubleTapDetected = " + details.isDoubleTapDetected());

        // Tags within 5000 ms of the last shown one are dropped. For example, with lastTapTime
        // 10000 and a tag at 12000, 15000 > 12000, so the tag is ignored. A tag at 15001 passes
        // and sets lastTapTime to 15001.
        if (lastTapTime + 5000L > System.currentTimeMillis()) {
            // too often
            return;
        }
        lastTapTime = System.currentTimeMillis();

        // Tag messages can arrive off the main thread, so the dialog is posted to the UI thread.
        runOnUiThread(() -> showTagDetails(tag, details));
    }

    public static void showTagDetails(AdvertisementMessage fromMessage, ShotMessage details) {
        TagDetailsDialog dialog = new TagDetailsDialog(fromMessage.getDevice(), details.getInfo());
        dialog.show();

    }

    /**
     * The raw Observable gives Object items, so each one is cast to AdvertisementMessage. A
     * different item type would fail the cast and end the stream through onSocketError.
     */
    public final void subscribeTags(Observable observable) {
        disposables.add(
                observable
                        .subscribe(
                                message -> handleTag((AdvertisementMessage) message),
                                throwable -> onSocketError((Throwable) throwable)
                        )
        );
    }

    private void onSocketError(Throwable throwable) {
        Logger4.error(mLogTag, "Receive error from socket", throwable);

        // The toast and finish are posted to the UI thread because errors can come from the
        // stream's thread.
        runOnUiThread(() -> onConnectionLost(throwable));
    }

    private void onConnectionLost(Throwable throwable) {
        Toaster.showMessageText("Connection lost, cause = " + throwable.getMessage(), Toast.LENGTH_LONG);

        this.finish();
    }

    public ArrayAdapter adapter;

    public static class LogAdapter extends ArrayAdapter<String> {
        public LogAdapter(@NonNull Context context) {
            // Resource id 0 is never inflated, because getView builds its own TextView.
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            // A new row is a plain TextView at 10sp, with its holder stored as the view tag. A
            // recycled row gets its holder back from that tag, so only the text is set again.
            if (convertView == null) {
                TextView label = new TextView(getContext());

                holder = new ViewHolder();
                holder.label = label;
                convertView = label;
                convertView.setTag(holder);

                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(getItem(position));

            return convertView;
        }


        public static class ViewHolder {
            public TextView label;
        }
    }

}
