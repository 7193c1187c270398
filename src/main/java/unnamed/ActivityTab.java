/*
 * Loads one user's or the dashboard's activity feed in pages through LoadActivityFeedAsync and
 * shows the rows in a RecyclerView. The fragment passes itself as the task's callback, so
 * onPreExecute and onPostExecute run here. The pages gathered so far live in feed, which
 * FeedAdapter reads directly. onResume clears feed and asks for offset 0. Binding a row may ask
 * for the next page at offset equal to the row count, and onPostExecute appends each later page to
 * feed.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.melriria.game.R;
import org.melriria.game.async.LoadActivityFeedAsync;
import org.melriria.game.data.model.ActivityResponse;

/**
 * The activity feed: what the followed users did (the dashboard), or one user's own activities.
 * Pages load as the list reaches its end; the hosting activity, when it listens, hears whether
 * the data came.
 */
public class ActivityTab extends TrackedScreenFragment implements DataCallback, FilterToggleable {
    public static final String TAG = AppUtils.getClassName(ActivityTab.class);
    public static final String TAB_KEY = "tab";
    public static final String DASHBOARD_TAG = "dashboard";

    public enum Tab {
        DASHBOARD, USER
    }

    public Tab tab = Tab.DASHBOARD;
    public long userId;
    public ActivityResponse feed;
    public FeedAdapter adapter;
    public LoadActivityFeedAsync loadTask;
    public ProgressBar progressBar;
    public TextView emptyView;

    public static ActivityTab newInstance(Bundle args) {
        ActivityTab fragment = new ActivityTab();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public byte[] getData() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The "tab" key wins, then the "dashboard" key, then DASHBOARD; the int is used as an
            // index into Tab.values(), so only 0 or 1 are valid, e.g. {"dashboard": 1} with no
            // "tab" gives USER.
            tab = Tab.values()[args.getInt(TAB_KEY, args.getInt(DASHBOARD_TAG, Tab.DASHBOARD.ordinal()))];
            userId = args.getLong("userId", 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_tab, container, false);
        progressBar = view.findViewById(R.id.progress_spinner);
        emptyView = view.findViewById(R.id.txtEmptyView);
        RecyclerView list = view.findViewById(R.id.list_feed);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FeedAdapter();
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With feed null, the next result replaces the list instead of being appended, so each
        // resume starts over from the first page; the notify empties the list until that page
        // arrives.
        feed = null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        load(0);
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    public final void load(int offset) {
        // Cancels the earlier task, so loadTask always refers to the latest request.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadActivityFeedAsync(tab, userId, getScreenName(), this);
        loadTask.execute(offset);
    }

    /** Asks for the next page when the last row shows and the server has more. */
    public final void loadMoreIfNeeded(int position) {
        // count is the number of rows held so far; e.g. 20 rows, total_size 45 and position 19
        // give load(20), while with feed still null nothing loads; the RUNNING check stops
        // rebinding rows from starting a second request.
        int count = feed != null && feed.activities != null ? feed.activities.length : 0;
        if (position >= count - 1 && feed != null && feed.setInfo != null && feed.setInfo.total_size > count
                && loadTask != null && loadTask.getStatus() != TaskState.RUNNING) {
            load(count);
        }
    }

    @Override
    public void onPreExecute() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // The task can finish after the fragment is detached; then neither views nor the host are
        // touched.
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        DataLoadListener host = getActivity() instanceof DataLoadListener ? (DataLoadListener) getActivity() : null;
        // A null result counts as a failure: feed and the empty view are left as they were.
        if (result == null) {
            if (host != null) {
                host.onDataError();
            }
            return;
        }
        // The first page replaces feed and later pages are appended; setInfo is kept from the
        // earlier page when the new one has none, so total_size stays known.
        if (feed == null) {
            feed = (ActivityResponse) result;
        } else {
            feed.addFeeds((ActivityResponse) result);
            if (((ActivityResponse) result).setInfo != null) {
                feed.setInfo = ((ActivityResponse) result).setInfo;
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        if (host != null) {
            host.onDataLoaded();
        }
    }

    /** One row per activity, of the kind its type asks for. */
    public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return feed != null && feed.activities != null ? feed.activities.length : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The activity's feed type is the view type, and onCreateViewHolder maps it back
            // through CommentViewType; feed is non-null here because getItemCount is 0 without it.
            return feed.activities[position].getFeedType();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return CommentViewType.fromValue(viewType).createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((RoundHeaderHolder) holder).bind(feed, position);
            // Every bind checks for paging, so scrolling to the last row starts the next load.
            loadMoreIfNeeded(position);
        }
    }
}
