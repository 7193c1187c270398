/*
 * Entry menu for the Bluetooth demo screens. When BluetoothController reports no Bluetooth,
 * onCreate shows a failure dialog that finishes the activity when dismissed, and sets no list.
 * Otherwise it sets MenuAdapter, whose eleven titles are shown in order. A tap is mapped by its
 * position to the matching demo activity, so the title list in MenuAdapter and the switch in
 * onItemClick must keep the same order.
 */
package org.melriria.game.ui.demo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.melriria.game.R;
import org.melriria.game.ui.base.ListActivity;

import unnamed.BluetoothController;
import unnamed.ClubLoadEmitter;
import unnamed.DialogBuilder;
import unnamed.Toaster;

public class DemoBTStartActivity extends ListActivity {
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Without Bluetooth the dialog gets a fresh ClubLoadEmitter and no adapter is set, so the
        // list stays empty until the activity finishes.
        if (!BluetoothController.getInstance().isBluetoothPresent()) {
            DialogBuilder.create(this, ClubLoadEmitter.create()).showFailure().setTitle(this.getString(R.string.title_bt_not_present)).setMessage(this.getString(R.string.message_bt_not_present)).setAutoDismiss(true).setOnCancelListener(null, true).setOnDismissListener((dialog) -> {
                this.finishOnDismiss(dialog);
            }).build().show();
        } else {
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setTitle("Select Functionality");
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            this.setAdapter(new MenuAdapter());
        }
    }

    /**
     * Positions 0 to 10 start the activity named by the title at the same index in MenuAdapter.
     * Any other position leaves intent null and shows a short toast instead.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = null;
        switch (position) {
            case 0:
                intent = new Intent(this, DemoBTTagAdvertiseActivity.class);
                break;
            case 1:
                intent = new Intent(this, DemoBTMedallionAdvertiseActivity.class);
                break;
            case 2:
                intent = new Intent(this, DemoBTResetMedallionUIActivity.class);
                break;
            case 3:
                intent = new Intent(this, DemoBTDiscoveryActivity.class);
                break;
            case 4:
                intent = new Intent(this, DemoBTLEReadWriteActivity.class);
                break;
            case 5:
                intent = new Intent(this, DemoBTMedallionNotifyActivity.class);
                break;
            case 6:
                intent = new Intent(this, DemoFWUpdateViaFTPActivity.class);
                break;
            case 7:
                intent = new Intent(this, DemoBTNordicUARTActivity.class);
                break;
            case 8:
                intent = new Intent(this, DemoTagLogsActivity.class);
                break;
            case 9:
                intent = new Intent(this, DemoMedallionLogsActivity.class);
                break;
            case 10:
                intent = new Intent(this, DemoLoopFWTagUpdateActivity.class);
        }

        if (intent == null) {
            Toaster.showMessageText("Functionality not implemented", Toast.LENGTH_SHORT);
        } else {
            this.startActivity(intent);
        }

    }

    /**
     * An item whose title is empty or null goes back; every other item is passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (TextUtils.isEmpty(item.getTitle())) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void finishOnDismiss(DialogInterface dialog) {
        this.finish();
    }

    /**
     * An inner rather than static class, so it can take the activity's layout inflater when it is
     * constructed.
     */
    public class MenuAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        /**
         * Raw list of title strings; an item's index is both its position and its id.
         */
        public final ArrayList items;

        public MenuAdapter() {
            super();
            this.inflater = DemoBTStartActivity.this.getLayoutInflater();
            this.items = new ArrayList();
            items.add("Tag Advertisement");
            items.add("Medallion Advertisement");
            items.add("Reset medallion UI");
            items.add("Discovery");
            items.add("BLE Read/Write");
            items.add("Medallion Notify");
            items.add("Firmware Update via FTP");
            items.add("Nordic UART");
            items.add("Tag Logs");
            items.add("Medallion Logs");
            items.add("Loop Firmware Tag Update");
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, matching the position switch in onItemClick.
            return (long) position;
        }

        /**
         * Inflates simple_list_item only when no row is recycled, and otherwise reuses the holder
         * kept in the row's tag.
         */
        @Override
        public View getView(int position, View recycled, ViewGroup parent) {
            MenuViewHolder viewholder;
            View recycledview = recycled;
            if (recycled == null) {
                recycledview = this.inflater.inflate(R.layout.simple_list_item, parent, false);
                viewholder = new DemoBTStartActivity.MenuViewHolder();
                recycledview.setTag(viewholder);
                viewholder.label = (TextView) recycledview.findViewById(R.id.txt_list_item);
            } else {
                viewholder = (MenuViewHolder) recycled.getTag();
            }

            viewholder.label.setText((CharSequence) this.items.get(position));
            return recycledview;
        }
    }

    /**
     * Caches the row's TextView so that getView skips findViewById on reused rows.
     */
    public static class MenuViewHolder {
        public TextView label;

        public MenuViewHolder() {
        }
    }
}
