/*
 * Feeds CourseItem rows, each a Golfcourse paired with a DownloadState, to a RecyclerView through
 * BaseSliceAdapter. Rows live in one mutable list. setItems, addItem, removeItem and clearItems
 * change that list and then call reload(). onCreateViewHolder inflates a row and wires the shared
 * click listener to it. onBindViewHolder looks the item up by position, and CourseViewHolder.bind
 * fills the title, address and icon and stores the position as the clickable view's tag. An
 * optional ViewFlipper switches to an empty-state child whose message includes the filter text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.melriria.game.R;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.views.MyRecyclerView;

public class CourseListAdapter extends BaseSliceAdapter {
    public static final String TAG = AppUtils.getClassName(CourseListAdapter.class);

    /**
     * Null until a list is set, so getItemCount reports 0 and addItem does nothing in that state.
     */
    public ArrayList items;
    public final LayoutInflater inflater;
    /**
     * Set through setFlipper; flipper and emptyView may each be null, and showEmptyState checks
     * both.
     */
    public ViewFlipper flipper;
    public TextView emptyView;
    /**
     * Only the CHALLENGE search type lets removeItem take a row out of the list.
     */
    public final Enums.Search searchType;
    public final View.OnClickListener clickListener;

     public static class CourseViewHolder extends RecyclerView.ViewHolder {
         public RelativeLayout spinnerLayout;
         public TextView titleView;
         public TextView summaryView;
         public ImageView iconView;

         public CourseViewHolder(View view, View.OnClickListener clickListener){
             super(view);
             spinnerLayout = view.findViewById(R.id.ll_spinner);
             titleView = view.findViewById(R.id.act_sp_title);
             summaryView = view.findViewById(R.id.act_sp_summary);
             iconView = view.findViewById(R.id.act_sp_img);
             // The listener goes on spinnerLayout, not on the whole item view.
             spinnerLayout.setOnClickListener(clickListener);
         }

         public void bind(CourseItem item, int position) {
            // The listener finds the clicked row by reading this tag back from spinnerLayout.
            spinnerLayout.setTag(position);
            titleView.setText(item.course.name);
            summaryView.setText(item.course.getFullAddress());
            // An empty address hides the summary with GONE, so the row keeps no blank line.
            if (TextUtils.isEmpty(summaryView.getText().toString())) {
                summaryView.setVisibility(View.GONE);
            } else {
                summaryView.setVisibility(View.VISIBLE);
            }
            switch (item.downloadState) {
                case NOTHING:
                    iconView.setVisibility(View.GONE);
                    break;
                case DOWNLOADED:
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.ic_cloud_done_24dp);
                    break;
                case DOWNLOAD:
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.ic_cloud_download_24dp);
                    break;
            }
        }
    }

    public enum DownloadState {
        NOTHING, DOWNLOADED, DOWNLOAD;

        public static DownloadState[] allStates() {
            return new DownloadState[]{
                    NOTHING,
                    DOWNLOADED,
                    DOWNLOAD
            };
        }
    }

    public static class CourseItem {
        public final Golfcourse course;
        public final DownloadState downloadState;

        public CourseItem(Golfcourse course, DownloadState downloadState) {
            this.course = course;
            this.downloadState = downloadState;
        }
    }

    public CourseListAdapter(Context context, View.OnClickListener clickListener, Enums.Search searchType, MyRecyclerView recyclerView) {
        super(recyclerView);
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.searchType = searchType;
    }

    @Override
    public Object getItem(int position){
        // A null list or an out-of-range position throws here; the exception is logged and null is
        // returned.
        try {
            return items.get(position);
        }catch(Exception e){
            Logger4.warning(TAG,"Handled - getItem:" + e.toString(),e);

        }
        return null;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later adds and clears change that list too.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        reload();
    }

    public void addItem(final CourseItem item){
        if(items == null){
            return;
        }
        items.add(item);
        reload();
    }

    /**
     * Returns the row at position for every search type, but removes it only for CHALLENGE, by
     * equality, so the first equal element goes.
     */
    public CourseItem removeItem(int position){
        CourseItem item = (CourseItem) getItem(position);
        if (searchType == Enums.Search.CHALLENGE) {
            items.remove(item);
            reload();
        }
        return item;
    }

    public void setFlipper(ViewFlipper flipper) {
        this.flipper = flipper;
        if (flipper != null) {
            this.emptyView = this.flipper.findViewById(R.id.txt_emtpy);
        }
    }

    /**
     * index picks the flipper child to show. The message is built only when the flipper held a
     * view with the empty-text id.
     */
    public void showEmptyState(int index, String filterText) {
        if(flipper != null) {
            this.flipper.setDisplayedChild(index);
        }
        if (emptyView != null) {
            // Without this, String.format would print the word null into the message.
            if (filterText == null) {
                filterText = "";
            }
            String text = String.format(inflater.getContext().getString(R.string.no_search_results), filterText);

            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            int startIndex = text.indexOf('\u201C') + 1;
            spannable.setSpan(
                    new StyleSpan(Typeface.ITALIC),
                    startIndex,
                    text.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            emptyView.setText(spannable);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CourseViewHolder)holder,position);
    }

    /**
     * An empty adapter adopts the given list as its own. Otherwise the new rows are appended, so
     * successive calls add up.
     */
    @Override
    public void setItems(ArrayList items, String filterText) {
        final int currentSize = getItemCount();
        if (currentSize == 0) {
            this.items = items;
        }else{
            this.items.addAll(items);
        }
        reload();
    }

    @Override
    public void clearItems(){
        // Empties the list in place and keeps the reference, so addItem still works afterwards.
        if(items != null) {
            items.clear();
        }
        reload();
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.view_course_adapter_item, parent, false);
        return new CourseViewHolder(view, clickListener);
    }

    public void bindViewHolder(CourseViewHolder holder, int position) {
        CourseItem item = (CourseItem) getItem(position);
        holder.bind(item, position);
    }
}
