/*
 * Shows the wizard's clubs in an expandable list grouped by equipment type, built from the
 * presenter's group map. Each map entry becomes a ClubFamilyItem inside a MedallionModel adapter.
 * Changes to an item refresh the adapter through the UpdateListener. onStop saves which groups are
 * expanded and the scroll position in the fragment's arguments, and setupList restores them the
 * next time the view is built. onViewCreated picks the active or inactive action bar from the
 * presenter's loading state, and the active bar's button saves the clubs through the presenter.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.melriria.game.R;
import org.melriria.game.data.model.EquipmentType;

public abstract class EquipmentListFragment<SCREEN, NAVIGATOR extends DialogView>
        extends WizardStepFragment<SCREEN, NAVIGATOR> {

    public ClubSetupListBinding binding;
    public androidx.databinding.ObservableList.OnListChangedCallback listener;
    public Map groupMap;

    public EquipmentListFragment() {
    }

    /** The wizard's presenter, which holds the clubs and their families. */
    private MedallionClubsPresenter<?> presenter() {
        return (MedallionClubsPresenter<?>) getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        binding = ClubSetupListBinding.inflate(inflater, container, false);

        setupList();

        return binding.getRoot();
    }

    public final void setupList() {
        // The presenter must be a MedallionClubsPresenter: it gives the families and their clubs.
        groupMap = presenter().getGroupMap();

        List groups = new ArrayList<>();
        ClubFamilyItem.UpdateListener listener = () -> notifyAdapter();

        // Without a context no groups are built and the adapter gets an empty list.
        if (getContext() != null) {
            // Groups follow the map's iteration order, and the saved expanded flags are restored
            // by index, so they match only if that order is the same.
            for (Object entry : groupMap.entrySet()) {
                Map.Entry em = (Map.Entry) entry;
                groups.add(new ClubFamilyItem(getContext(), presenter(), (EquipmentType) em.getKey(), (List) em.getValue(), listener));
            }
        }

        binding.expandableListView.setAdapter(new MedallionModel(groups));

        // Restore the expanded groups and scroll position saved in onStop
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("listState")) {
            boolean[] expanded = bundle.getBooleanArray("listState");
            for (int i = 0; i < expanded.length; i++) {
                if (expanded[i]) {
                    binding.expandableListView.expandGroup(i, false);
                } else {
                    binding.expandableListView.collapseGroup(i);
                }
            }
            // Restores the first visible row and its pixel offset from the top.
            binding.expandableListView.setSelectionFromTop(bundle.getInt("first_item"), bundle.getInt("first_item_offset"));
        }
    }

    @Override
    public void onStop() {

        if (groupMap != null && listener != null) {
            for (Object value : groupMap.values()) {
                ((androidx.databinding.ObservableList) value).removeOnListChangedCallback(listener);
            }
        }

        // Expanded flags are read for every group the adapter currently has.
        int count = binding.expandableListView.getExpandableListAdapter().getGroupCount();
        boolean[] array = new boolean[count];
        for (int i = 0; i < count; i++) {
            array[i] = binding.expandableListView.isGroupExpanded(i);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putBooleanArray("listState", array);
            bundle.putInt("first_item", binding.expandableListView.getFirstVisiblePosition());
            View item = binding.expandableListView.getChildAt(0);
            // The top of the first visible child, or 0 when no child is laid out.
            bundle.putInt("first_item_offset", item != null ? item.getTop() : 0);
        }

        // Cleared so the next setupList reads a fresh group map from the presenter.
        listener = null;
        groupMap = null;

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A true loading state shows the active bar and hides the inactive one; false does the
        // reverse.
        binding.inactiveActionBarLayout.setVisibility(presenter().getLoadingState().get() ? View.GONE : View.VISIBLE);
        binding.inactiveText.setText(presenter().getSubtitle().get());

        binding.activeActionBarLayout.setVisibility(presenter().getLoadingState().get() ? View.VISIBLE : View.GONE);
        binding.activeNextBtn.setOnClickListener(this::onSaveClicked);
        binding.activeText.setText(presenter().getSubtitle().get());
    }

    private void notifyAdapter() {
        ((MedallionModel) binding.expandableListView.getExpandableListAdapter()).notifyDataSetChanged();
    }

    private void onSaveClicked(View view) {
        presenter().saveClubs();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_select_clubs_caps);
    }
}
