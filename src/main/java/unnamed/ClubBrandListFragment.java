/*
 * Shows the manufacturers of the shared ClubInfoModel as a list for the club setup flow. loadItems
 * turns each manufacturer into a clickable row and collects the rows into one list. That list is
 * then framed by two section headers and a "custom" entry. The navigator and the view model are
 * both taken from the hosting RemySetupClubActivity, so this fragment only works inside that
 * activity. Clicks on the rows call back into the model: a manufacturer row calls
 * onManufacturerSelected and the custom row calls onCustomizeManufacture.
 */
package unnamed;

import io.reactivex.Observable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.R;
import org.melriria.game.data.model.Manufacturer;
import org.melriria.game.ui.remy.setup.club.RemySetupClubActivity;
import org.melriria.game.views.FontTextView;

public class ClubBrandListFragment extends BaseListFragment<ClubSelectCallbacks, ClubInfoModel> {

    /**
     * The order is fixed: custom header, custom entry, brand header, then the manufacturers. With
     * 3 manufacturers the list holds 6 entries, and with none it still holds the 3 leading
     * entries.
     */
    private List buildItems(List items) {
        List modelItems = new ArrayList<>();
        modelItems.add(new SectionHeaderItem(getContext(), getString(R.string.title_custom_club_brand_caps)));
        modelItems.add(new CustomItem());
        modelItems.add(new SectionHeaderItem(getContext(), getString(R.string.title_club_brand_caps)));
        modelItems.addAll(items);

        return modelItems;
    }

    @Override
    public Observable loadItems() {
        ClubInfoModel model = getModel();
        // toList gathers every mapped row into a single list, emitted once the source completes.
        // toObservable turns that single result back into an Observable, so subscribers receive
        // exactly one list.
        return Observable.fromIterable(model.getManufacturers())
                .map(item -> createManufacturerItem(item))
                .toList()
                .map(items -> buildItems((List) items))
                .toObservable();
    }

    private ManufacturerItem createManufacturerItem(Manufacturer manufacturer) {
        return new ManufacturerItem(manufacturer);
    }

    @Override
    public void setupViews() {
        // Do nothing
    }

    @Override
    public ClubSelectCallbacks createNavigator() {
        return getSetupActivity().getNavigator();
    }

    @Override
    public ClubInfoModel createViewModel(Bundle args) {
        return getSetupActivity().getViewModel();
    }

    /**
     * The cast throws ClassCastException when the host is a different activity. getActivity
     * returns null while the fragment is detached, so the callers above would then fail on
     * getNavigator or getViewModel.
     */
    public RemySetupClubActivity getSetupActivity() {
        return (RemySetupClubActivity) getActivity();
    }

    public class ManufacturerItem extends MedallionModel.ItemBase {
        public final Manufacturer manufacturer;
        public ManufacturerItem(final Manufacturer manufacturer) {
            this.manufacturer = manufacturer;
        }

        @Override
        public View getView(View convertView, ViewGroup parent, boolean expanded) {
            ClubEquipmentFragment.ItemViewHolder holder;
            // The holder is stored in the view's tag, so a recycled view reuses its label lookup
            // instead of searching the layout again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_list_item, parent, false);
                holder = new ClubEquipmentFragment.ItemViewHolder();
                convertView.setTag(holder);
                holder.label = convertView.findViewById(R.id.txt_list_item);
            } else {
                holder = (ClubEquipmentFragment.ItemViewHolder) convertView.getTag();
            }

            holder.label.setText(manufacturer.getName());
            // The listener is set again on every call, so a recycled view reports this item's
            // manufacturer and not the one it showed before.
            convertView.setOnClickListener(this::onManufacturerClicked);

            return convertView;
        }

        @Override
        public int getType() {
            // This returns the same type as CustomItem. Both inflate simple_list_item with the
            // same holder, so recycled views can move between the two kinds.
            return MedallionModel.ItemType.CUSTOM.ordinal();
        }

        @Override
        public int getChildCount() {
            return 0;
        }

        @Override
        public MedallionModel.Child getChild(int position) {
            return null;
        }

        @SuppressWarnings("UnusedParameters")
        private void onManufacturerClicked(View v) {
            getModel().onManufacturerSelected(manufacturer);
        }
    }

    public class CustomItem extends MedallionModel.ItemBase {

        @Override
        public int getType() {
            return MedallionModel.ItemType.CUSTOM.ordinal();
        }

        @Override
        public int getChildCount() {
            return 0;
        }

        @Override
        public MedallionModel.Child getChild(int position) {
            return null;
        }

        @Override
        public View getView(View convertView, ViewGroup parent, boolean expanded) {
            ClubEquipmentFragment.ItemViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_list_item, parent, false);
                holder = new ClubEquipmentFragment.ItemViewHolder();
                convertView.setTag(holder);
                holder.label = convertView.findViewById(R.id.txt_list_item);
            } else {
                holder = (ClubEquipmentFragment.ItemViewHolder) convertView.getTag();
            }
            holder.label.setText(getString(R.string.title_custom));
            convertView.setOnClickListener(this::onCustomClicked);

            return convertView;
        }

        @SuppressWarnings("UnusedParameters")
        private void onCustomClicked(View v) {
            getModel().onCustomizeManufacture();
        }
    }
}
