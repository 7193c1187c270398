/*
 * Shows a scrolling list of medallion log lines held in the static logLines list. The lines are
 * copied into the adapter when the screen is created, and again each time a local broadcast with
 * action new_medallion_logs_available arrives while the screen is started. The Clear logs menu
 * item empties both the shared lines and the shown list.
 */
package org.melriria.game.ui.demo;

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

import java.util.LinkedList;

import org.melriria.game.ui.base.ListActivity;

import unnamed.AppUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DemoMedallionLogsActivity extends ListActivity {
    /**
     * Static, so lines outlive any single instance of this screen; this class clears and reads it
     * on each refresh but never adds to it.
     */
    public static volatile LinkedList<String> logLines = new LinkedList<>();
    public final String tag = AppUtils.getClassName(this.getClass());
    public final String clearLabel = "Clear logs";
    /**
     * Rebuilds the whole list from logLines on every broadcast rather than appending only new
     * lines; ArrayAdapter's clear and add notify the list of each change by default.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.clear();
            for (String logLine : logLines) {
                adapter.add(logLine);
            }
        }
    };
    public ArrayAdapter adapter;

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Medallion logs");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        adapter = new LogAdapter(this);
        setAdapter(adapter);
        // Fills the list with lines gathered before the screen opened, since broadcasts sent
        // earlier are not replayed.
        for (String logLine : logLines) {
            adapter.add(logLine);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem item = menu.add(clearLabel);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (!TextUtils.isEmpty(menuItem.getTitle())) {
            if (clearLabel.equals(menuItem.getTitle().toString())) {
                // Clearing the static list as well keeps the next broadcast from restoring the
                // removed lines.
                logLines.clear();
                ((ArrayAdapter) getAdapter()).clear();
                ((ArrayAdapter) getAdapter()).notifyDataSetChanged();
            }

        } else {
            this.onBackPressed();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so updates arrive only while the screen is
        // visible; lines added in the meantime appear with the next broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("new_medallion_logs_available"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    public static class LogAdapter extends ArrayAdapter<String> {

        public LogAdapter(Context context) {
            super(context, 0);
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                // Rows are plain TextViews created in code at 10sp rather than inflated from a
                // layout.
                TextView viewItem = new TextView(this.getContext());
                view = viewItem;
                viewHolder = new ViewHolder();
                view.setTag(viewHolder);
                viewHolder.textView = viewItem;
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // put input in screen view
            String logItem = getItem(i);

            viewHolder.textView.setText(logItem);
            return view;
        }

        // devices view finders
        public static class ViewHolder {
            public TextView textView;
        }
    }
}
