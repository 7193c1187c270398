/*
 * Lists the equipment types held by the host setup activity's shared view model, one simple text
 * row per type, and reports a tapped type back to that model. The navigator and view model are
 * taken from the host activity rather than created here, so the fragment only works while attached
 * to a RemySetupClubActivity. loadItems turns the model's types into row items and emits them
 * together as a single list; each row binds itself through getView.
 */
package unnamed;

import io.reactivex.Observable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.melriria.game.R;
import org.melriria.game.data.model.EquipmentType;
import org.melriria.game.ui.remy.setup.club.RemySetupClubActivity;
import org.melriria.game.views.FontTextView;

public class EquipmentTypeListFragment extends BaseListFragment<ClubSelectCallbacks, ClubInfoModel> {

    /**
     * Casts the host activity. This throws ClassCastException under any other host, and
     * getActivity() is null before attach.
     */
    public RemySetupClubActivity getSetupActivity() {
        return (RemySetupClubActivity) getActivity();
    }

    @Override
    public ClubSelectCallbacks createNavigator() {
        return (ClubSelectCallbacks) getSetupActivity().getNavigator();
    }

    @Override
    public ClubInfoModel createViewModel(Bundle state) {
        return (ClubInfoModel) getSetupActivity().getViewModel();
    }

    @Override
    public void setupViews() {
    }

    @Override
    public Observable loadItems() {
        // Emits exactly one list, holding one item per type in the model's order; an empty type
        // list yields one empty list rather than no emission.
        return Observable.fromIterable(((ClubInfoModel) getModel()).getTypes()).map(EquipmentTypeListFragment.this::createItem).toList().toObservable();
    }

    private MedallionModel.Item createItem(EquipmentType type) {
        return new EquipmentTypeItem(type);
    }

    public class EquipmentTypeItem extends MedallionModel.ItemBase {

        public final EquipmentType type;

        public EquipmentTypeItem(EquipmentType type) {
            this.type = type;
        }

        @Override
        public int getType() {
            // Reports the CUSTOM row type, which lets this item draw its own row in getView.
            return MedallionModel.ItemType.CUSTOM.ordinal();
        }

        @Override
        public MedallionModel.Item getItem(int position) {
            // A leaf row: it has no nested items, so lookup returns null and getCount below is
            // zero.
            return null;
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public View getView(View rowView, ViewGroup viewGroup, boolean isViewEnabled) {
            ClubEquipmentFragment.ItemViewHolder holder;

            // A recycled row carries its ItemViewHolder in its tag, so the label lookup only
            // happens when a row is first inflated.
            if (rowView == null) {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.simple_list_item, viewGroup, false);

                holder = new ClubEquipmentFragment.ItemViewHolder();
                rowView.setTag(holder);
                holder.label = (FontTextView) rowView.findViewById(R.id.txt_list_item);

            } else {
                holder = (ClubEquipmentFragment.ItemViewHolder) rowView.getTag();
            }

            holder.label.setText(type.getName());

            // The listener is reset on every bind so that a recycled row reports the type it now
            // shows, not the type it showed before.
            rowView.setOnClickListener(this::onItemClicked);

            return rowView;
        }

        private void onItemClicked(View v) {
            ((ClubInfoModel) getModel()).onTypeSelected(type);
        }
    }
}
