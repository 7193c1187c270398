/*
 * Shows a list of SpinnerObject rows passed in the launching Intent and returns the row the user
 * picks as the activity result. onCreate reads the "header" extra as a white title, the "selected"
 * extra as the current choice, and a parcelable array as the rows. SpinnerAdapter hands each row's
 * view building to the row's Type, giving it this activity and selectedPosition. onClick tells
 * help buttons, which open InfoActivity, apart from rows, whose tag holds their position. ITEM
 * rows finish with RESULT_OK, ACTION_ITEM rows go to an overridable hook, and back or home
 * finishes with RESULT_CANCELED.
 */
package org.melriria.game.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.Toolbar;

import java.util.Arrays;

import org.melriria.game.R;
import org.melriria.game.data.model.SpinnerObject;
import org.melriria.game.views.HelpButton;
import org.melriria.game.views.PinnedSectionListView;

import unnamed.MessageType;
import unnamed.Logger4;
import unnamed.AppUtils;

public class SpinnerActivity extends DataDroidActivity implements View.OnClickListener {
    /**
     * Used both as the logging tag and as the screen name returned by getScreenName.
     */
    public static final String TAG30 = AppUtils.getClassName(SpinnerActivity.class);

    @Override
    public String getScreenName(){
        return TAG30;
    }


    public PinnedSectionListView listView;
    /**
     * Index of the row that is currently chosen, taken from the "selected" extra (default 0) and
     * passed to every row's getView so its Type can mark that row.
     */
    public int selectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spinner);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){getSupportActionBar().setDisplayHomeAsUpEnabled(true);}
        if(getSupportActionBar() != null){getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);}

        listView = (PinnedSectionListView)findViewById(R.id.list_view);

        try{
            // Any exception in this block, such as a null extras bundle or a failed cast below, is
            // logged and shown as the spinner_issue_list error message instead of ending the
            // activity.
            Spannable span = new SpannableString(getIntent().getStringExtra("header"));
            span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(span);
            selectedPosition = getIntent().getIntExtra("selected", 0);

            // The extra arrives as Parcelable[]. Arrays.copyOf with SpinnerObject[].class builds a
            // typed array and throws ArrayStoreException if an element is not a SpinnerObject.
            Parcelable[] parcels = getIntent().getExtras().getParcelableArray("org.melriria.game.spinner_object");
            if(parcels != null){
                SpinnerObject[] vitems = Arrays.copyOf(parcels, parcels.length, SpinnerObject[].class);
                // Add top padding when the list doesn't start with a header
                if(vitems[0].type != SpinnerObject.Type.HEADER){
                    // Converts 15 dp to pixels for the current screen. For example, at density 2.0
                    // this gives 30 px of top padding.
                    int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
                    listView.setPadding(0, px, 0, 0);
                }

                listView.setAdapter(new SpinnerAdapter(this, vitems));
                listView.setShadowVisible(false);
            }
        }catch(Exception e){
            Logger4.logException(TAG30, "Handled - onCreate:" + e, e);
            MessageType.show(this, R.string.spinner_issue_list, MessageType.ERROR);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow goes through onBackPressed, so it also reports a cancelled result.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_CANCELED with an empty Intent. The slide-down transition is
        // set right after finish() so it applies to this close.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.activity_dummy, R.anim.activity_slide_out_down);
        super.onBackPressed();
    }

    /**
     * Called for ACTION_ITEM rows instead of returning a result. Here it does nothing, so a
     * subclass must override it to react.
     */
    public void onActionItemSelected(int position){
        //Do nothing by default.
    }

    /**
     * The "selected" extra is the adapter position, and header rows count toward it. For example,
     * a header at 0 followed by the first item returns 1 for that item.
     */
    public void returnSelection(int position){
        //Just return selected item by position index
        Intent returnIntent = new Intent();
        returnIntent.putExtra("selected", position);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.activity_dummy, R.anim.activity_slide_out_down);
    }

    /**
     * Adapter over a fixed SpinnerObject array. A null array makes the list empty.
     */
    public class SpinnerAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter  {
        public final LayoutInflater inflater;
        public SpinnerObject[] items = null;

        public SpinnerAdapter(Context con){
            inflater = LayoutInflater.from(con);
        }

        public SpinnerAdapter(Context con, SpinnerObject[] items){
            this(con);
            this.items = items;
        }

        @Override
        public int getCount(){
            if (items == null){return 0;}
            return items.length;
        }

        @Override
        public Object getItem(int position){
            if (items == null){return null;}
            // A position past the end returns null rather than throwing.
            if (position >= items.length){return null;}
            return items[position];
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup){
            // getView builds nothing itself. The row's Type inflates or reuses the view and gets
            // both the selected position and this row's position.
            SpinnerObject thisItem = (SpinnerObject) getItem(position);
            SpinnerObject.Type type = thisItem.type;
            return type.getView(inflater, SpinnerActivity.this, convertView, viewGroup, thisItem, selectedPosition,position);
        }

        @Override
        public int getItemViewType(int position){
            SpinnerObject thisItem = (SpinnerObject) getItem(position);
            if (thisItem == null){
                return SpinnerObject.Type.ITEM.ordinal();
            }else {
                return thisItem.type.ordinal();
            }
        }

        @Override
        public int getViewTypeCount(){
            // Must cover every Type ordinal that getItemViewType can return.
            return SpinnerObject.Type.values().length;
        }

        @Override
        public boolean isItemPinned(int position){
            return SpinnerObject.Type.getType(position) == SpinnerObject.Type.HEADER;
        }
    };

    @Override
    public void onClick(View v){
        // Help buttons carry the info title under tag_view and the body text under tag_object.
        // Both are forwarded as extras to InfoActivity.
        if(v instanceof HelpButton) {
            Intent showInfo = new Intent(this, InfoActivity.class);
            showInfo.putExtra("txt_info_title", (String) v.getTag(R.id.tag_view));
            showInfo.putExtra("txt_info_text", (String) v.getTag(R.id.tag_object));
            startActivity(showInfo);
        } else {
            //On List clicked
            int position = (Integer) v.getTag();
            Object selected = listView.getAdapter().getItem(position);
            if (selected == null){ return; }

            SpinnerObject sObj = (SpinnerObject) selected;
            // Only ITEM and ACTION_ITEM rows respond. Headers and any other types ignore the
            // click.
            switch (sObj.type) {
                case ITEM:
                    returnSelection(position);
                    break;
                case ACTION_ITEM:
                    onActionItemSelected(position);
                    break;
                default:
                    break;
            }
        }
    }
}
