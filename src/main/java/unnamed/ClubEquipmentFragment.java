/*
 * Lists the model's equipment subtypes as one flat row each and reports a tapped subtype back to
 * the shared view model. loadItems wraps each subtype in an EquipmentSubtypeItem and emits them as
 * one list; each item inflates or reuses its row view and, on click, calls onSubTypeSelected on
 * the model. The navigator and view model are not created here but taken from the hosting
 * RemySetupClubActivity, so the fragment must be attached to that activity.
 */
package unnamed;

import io.reactivex.Observable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.melriria.game.R;
import org.melriria.game.data.model.EquipmentSubtype;
import org.melriria.game.ui.remy.setup.club.RemySetupClubActivity;
import org.melriria.game.views.FontTextView;

/**
 * Presents all equipment subtypes available to choose
 */
public class ClubEquipmentFragment extends BaseListFragment<ClubSelectCallbacks, ClubInfoModel> {

    /**
     * Keeps the label view on the row's tag so a recycled row can skip findViewById.
     */
    public static class ItemViewHolder {
        public FontTextView label;
    }

    public class EquipmentSubtypeItem extends MedallionModel.ItemBase {

        public final EquipmentSubtype subtype;

        public EquipmentSubtypeItem(EquipmentSubtype subtype) {
            this.subtype = subtype;
        }

        @Override
        public View getItemView(View convertView, ViewGroup parent, boolean expanded) {
            ItemViewHolder holder;
            // A null convertView means there is no row to recycle; the holder is created once and
            // stored as the tag, which the else branch reads back.
            if(convertView == null){
                convertView = LayoutInflater.from(ClubEquipmentFragment.this.getContext())
                        .inflate(R.layout.simple_list_item, parent, false);
                holder = new ItemViewHolder();
                convertView.setTag(holder);
                holder.label = convertView.findViewById(R.id.txt_list_item);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            holder.label.setText(subtype.getName());
            // The listener is set on every bind so a recycled row reports its current subtype, not
            // the one it showed before.
            convertView.setOnClickListener((v) -> onItemClicked(v));
            return convertView;
        }

        private void onItemClicked(View v){
            ClubEquipmentFragment.this.getModel().onSubTypeSelected(subtype);
        }

        /**
         * Subtype rows report no children, and getChild returns null for any index.
         */
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public MedallionModel.Item getChild(int childIndex) {
            return null;
        }

        @Override
        public int getType() {
            return MedallionModel.ItemType.CUSTOM.ordinal();
        }
    }

    /**
     * Creates a medallion item for each equipment subtype of the model
     * @return a source holding one item per subtype
     */
    @Override
    public Observable loadItems() {
        // toList gathers all items so subscribers receive one List rather than one emission per
        // subtype; an empty subtype list yields an empty List.
        return Observable.fromIterable(getModel().getSubTypes())
                .map((subtype) -> createSubtypeItem(subtype))
                .toList()
                .toObservable()
                ;
    }

    private MedallionModel.Item createSubtypeItem(EquipmentSubtype subtype) {
        return new EquipmentSubtypeItem(subtype);
    }

    public void clearState() {
    }

    /**
     * Casts the host activity, so a host of any other type throws ClassCastException.
     */
    public RemySetupClubActivity getClubActivity() {
        return (RemySetupClubActivity) getActivity();
    }

    @Override
    public ClubSelectCallbacks createNavigator() {
        return getClubActivity().getNavigator();
    }

    @Override
    public ClubInfoModel createViewModel(Bundle savedInstanceState) {
        return getClubActivity().getViewModel();
    }
}
