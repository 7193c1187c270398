package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.melriria.game.R;
import org.melriria.game.data.model.Enums;

/**
 * The challenges screen's list: the user's active, pending and ended challenges, cached first and
 * then fetched, with one tab per list.
 */
public class TabbedChallengesFragment extends ChallengesFragment {

    public TabbedChallengesFragment() {
        Bundle args = new Bundle();
        args.putInt("type", 0);
        // Method 1 requests the pending list too.
        args.putInt("method", 1);
        args.putInt("privacy_type", 0);
        args.putInt("viewSelected", Enums.RequestType.ACTIVE.ordinal());
        args.putInt("sortBy", 0);
        setArguments(args);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabLayout tabs = view.findViewById(R.id.tabs_challenges);
        tabs.setVisibility(View.VISIBLE);
        // Tab positions follow the RequestType order that filterAdapter reads.
        tabs.addTab(tabs.newTab().setText(R.string.challenges_tab_active));
        tabs.addTab(tabs.newTab().setText(R.string.challenges_tab_pending));
        tabs.addTab(tabs.newTab().setText(R.string.challenges_tab_ended));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                filterAdapter(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
