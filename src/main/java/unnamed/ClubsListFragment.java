/*
 * Builds an expandable list of the presenter's clubs, one group per equipment type, with a
 * subtitle that counts the enabled clubs. While the fragment is resumed, a callback on the
 * presenter's loading flag rebuilds the list each time the flag reads false, and onPause removes
 * that callback. Each group item is given updateSubtitle as its listener, so a group can refresh
 * the count without rebuilding the list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.databinding.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.melriria.game.R;
import org.melriria.game.data.model.EquipmentType;
import org.melriria.game.ui.live2.setup.MedallionSetupPresenter;

/**
 * The Live 2 wizard's club list (LiveTwoStep.CLUBS_LIST_SETUP): the golfer's clubs by equipment
 * type, each with its "active" switch (ClubFamilyItem), under a count of the active ones; the
 * button goes on to the medallion (the presenter's next step). The list is drawn again when the
 * presenter has loaded the clubs.
 */
public final class ClubsListFragment extends LiveTwoSetupFragmentBase {

    public ExpandableListView listView;
    public TextView subtitleView;
    private Observable.OnPropertyChangedCallback loadingCallback;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.live_two_setup_club_setup_list, container, false);
        listView = root.findViewById(R.id.expandable_list_view);
        subtitleView = root.findViewById(R.id.club_list_subtitle);
        // The button only calls the presenter's handleBackNavigation, and the presenter decides
        // where the wizard goes.
        root.findViewById(R.id.btn_live_setup_clubs_next).setOnClickListener(v -> getPresenter().handleBackNavigation());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        final MedallionSetupPresenter presenter = getPresenter();
        // A new callback is made on each resume and kept in a field, so that onPause removes this
        // exact one and the presenter stops calling into a paused fragment.
        loadingCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // The callback acts only once loading has finished and while the view exists. It
                // posts the rebuild to the view, so the rebuild runs on the UI thread after the
                // notification returns.
                if (!presenter.getLoadingState().get() && getView() != null) {
                    getView().post(ClubsListFragment.this::showClubs);
                }
            }
        };
        presenter.getLoadingState().addOnPropertyChangedCallback(loadingCallback);
        // The list is drawn once right away, since the clubs may already be loaded and then no
        // change would arrive.
        showClubs();
    }

    @Override
    public void onPause() {
        if (loadingCallback != null) {
            getPresenter().getLoadingState().removeOnPropertyChangedCallback(loadingCallback);
            loadingCallback = null;
        }
        super.onPause();
    }

    /** The clubs by equipment type, as the presenter holds them now. */
    public void showClubs() {
        // Before createView, or once detached, there is nothing to fill, so the method returns
        // without doing anything.
        if (listView == null || getContext() == null) {
            return;
        }
        MedallionSetupPresenter presenter = getPresenter();
        List groups = new ArrayList<>();
        ClubFamilyItem.UpdateListener listener = this::updateSubtitle;
        for (Map.Entry<EquipmentType, ? extends List<Clock>> entry : presenter.getGroupMap().entrySet()) {
            groups.add(new ClubFamilyItem(getContext(), presenter, entry.getKey(), entry.getValue(), listener));
        }
        listView.setAdapter(new MedallionModel(groups));
        // Every group is expanded without animation, so all clubs show after each rebuild.
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i, false);
        }
        updateSubtitle();
    }

    private void updateSubtitle() {
        if (subtitleView == null) {
            return;
        }
        MedallionSetupPresenter presenter = getPresenter();
        // The count covers all of the presenter's clubs. For example, 12 clubs with 9 enabled
        // gives formatSubtitle(9, 12).
        int active = 0;
        for (Clock club : presenter.getClubs()) {
            if (presenter.isClubEnabled(club)) {
                active++;
            }
        }
        subtitleView.setText(presenter.formatSubtitle(active, presenter.getClubs().size()));
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.live2_setup_clubs_title);
    }
}
