package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.melriria.game.R;

/**
 * The insights of a user in tabs: scoring (putts or score per hole, chosen by category) and
 * approach misses. Each tab's fragment registers as the tab's listener; the statistics are
 * loaded once and handed to all, and the selected tab fills the shared items list below.
 */
public class TabHostFragment extends TrackedScreenFragment {
    public static final String TAG = AppUtils.getClassName(TabHostFragment.class);

    public enum TabType {
        SCORE, GREEN
    }

    /** A tab's content: what hears the loaded statistics, and how it refills the items list. */
    public interface TabContentListener {
        StatsRefresher.RefreshListener getListener();

        void refreshStats();
    }

    public final Map<TabType, TabContentListener> listeners = new EnumMap<>(TabType.class);
    public TabType selectedTab = TabType.SCORE;
    public long userId;
    public LinearLayout itemsContainer;
    public RadioGroup categoryGroup;
    public View[] tabContents;
    public JSONObject lastResult;
    public StatsRefresher refresher;

    public static TabHostFragment newInstance(long userId) {
        TabHostFragment fragment = new TabHostFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments() != null ? getArguments().getLong("user_id") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_host, container, false);
        itemsContainer = view.findViewById(R.id.ll_stats_items);
        categoryGroup = view.findViewById(R.id.rg_score_category);
        tabContents = new View[]{view.findViewById(R.id.fl_tab_score), view.findViewById(R.id.fl_tab_green)};
        TabLayout tabs = view.findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(R.string.scoring));
        tabs.addTab(tabs.newTab().setText(R.string.approach));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(TabType.values()[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        categoryGroup.setOnCheckedChangeListener((group, checkedId) -> onCategoryChanged());
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_tab_score, ScoringFragment.newInstance(userId))
                    .add(R.id.fl_tab_green, ApproachStatsFragment.newInstance(userId))
                    .commit();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        selectTab(selectedTab);
        load();
    }

    @Override
    public void onDestroy() {
        if (refresher != null) {
            refresher.cancel(true);
        }
        super.onDestroy();
    }

    public void setTabListener(TabType type, TabContentListener listener) {
        listeners.put(type, listener);
        if (lastResult != null) {
            listener.getListener().onResult(lastResult);
            listener.getListener().onDataReady();
        }
    }

    public boolean isTabSelected(TabType type) {
        return selectedTab == type;
    }

    public boolean isTabVisible(TabType type) {
        return isTabSelected(type) && isAdded() && !isHidden();
    }

    /** The chosen category of a tab: for scoring, 0 is putts and 1 is score. */
    public int getSelectedCategory(TabType type) {
        return type == TabType.SCORE && categoryGroup.getCheckedRadioButtonId() == R.id.rb_category_putts ? 0 : 1;
    }

    public LinearLayout getItemsContainer() {
        return itemsContainer;
    }

    public final void load() {
        if (refresher != null) {
            refresher.cancel(true);
        }
        List<StatsRefresher.RefreshListener> targets = new ArrayList<>();
        for (TabContentListener listener : listeners.values()) {
            targets.add(listener.getListener());
        }
        StatsRefresher.RefreshListener keeper = new StatsRefresher.RefreshListener() {
            @Override
            public void onDataReady() {
                refreshSelected();
            }

            @Override
            public void onResult(Object data) {
                lastResult = (JSONObject) data;
            }
        };
        targets.add(keeper);
        refresher = new StatsRefresher(userId, getScreenName(), targets);
        refresher.execute();
    }

    public final void selectTab(TabType type) {
        selectedTab = type;
        for (int i = 0; i < tabContents.length; i++) {
            tabContents[i].setVisibility(i == type.ordinal() ? View.VISIBLE : View.GONE);
        }
        categoryGroup.setVisibility(type == TabType.SCORE ? View.VISIBLE : View.GONE);
        refreshSelected();
    }

    private void refreshSelected() {
        TabContentListener listener = listeners.get(selectedTab);
        if (listener != null) {
            itemsContainer.removeAllViews();
            listener.refreshStats();
        }
    }

    /** The scoring tab reads its category when it parses, so it is handed the data again. */
    private void onCategoryChanged() {
        TabContentListener listener = listeners.get(TabType.SCORE);
        if (listener != null && lastResult != null) {
            listener.getListener().onResult(lastResult);
            refreshSelected();
        }
    }
}
