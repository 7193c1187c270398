/*
 * Lists the club models offered by the setup view model and lets the user pick one or choose to
 * customize. loadItems wraps each model in a row item, collects them, and puts a custom-model
 * header, a Custom row and a model header in front. Row clicks call back into the view model. The
 * navigator and view model are taken from the hosting RemySetupClubActivity, so this fragment must
 * be hosted by that activity.
 */
package unnamed;

import io.reactivex.Observable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.R;
import org.melriria.game.data.model.ModelRange;
import org.melriria.game.ui.remy.setup.club.RemySetupClubActivity;
import org.melriria.game.views.FontTextView;

public class ModelListFragment
    extends BaseListFragment<ClubSelectCallbacks, ClubInfoModel>
    implements LiveView {
    /**
     * Emits one list built from every model. For example, three models give six items: header,
     * Custom row, header, then the three model rows.
     */
    @Override
    public Observable loadItems() {
        return Observable.fromIterable(getModel().getModels())
            .map(this::createModelItem)
            .toList()
            .map(this::buildItems)
            .toObservable();
    }

    private MedallionModel.Item createModelItem(ModelRange model) {
        return new ModelItem(model);
    }

    /**
     * The fixed entries are prepended in this order, and the mapped model rows keep the order in
     * which getModels returned them.
     */
    private List buildItems(List list) {
        List list2 = new ArrayList();
        list2.add(new SectionHeaderItem(getContext(), getString(R.string.title_custom_club_model_caps)));
        list2.add(new CustomItem());
        list2.add(new SectionHeaderItem(getContext(), getString(R.string.title_club_model_caps)));
        list2.addAll(list);
        return list2;
    }

    public void onRefresh() {

    }

    /**
     * Row for one model range; clicking it reports that range to the view model.
     */
    public class ModelItem extends MedallionModel.ListItem {

        public final ModelRange modelRange;

        public ModelItem(final ModelRange modelRange) {
            this.modelRange = modelRange;
        }

        @Override
        public View getView(View convertView, ViewGroup parent, boolean expState) {
            ClubEquipmentFragment.ItemViewHolder viewHolder;
            // A new row view is inflated only when none is recycled. Its holder is stored in the
            // tag, so a recycled view must carry an ItemViewHolder tag. Both row classes here use
            // the same layout and holder, so a view from either can be reused by the other.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_list_item, parent, false);

                viewHolder = new ClubEquipmentFragment.ItemViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.label = (FontTextView) convertView.findViewById(R.id.txt_list_item);
            } else {
                viewHolder = (ClubEquipmentFragment.ItemViewHolder) convertView.getTag();
            }

            viewHolder.label.setText(modelRange.getName());
            // The listener is reset on every bind because a recycled view may still point at the
            // item it showed before.
            convertView.setOnClickListener(this::onItemClick);
            return convertView;
        }

        private void onItemClick(View view) {
            getModel().onModelSelected(modelRange);
        }

        /**
         * Zero children and a null child mean this row never expands.
         */
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public MedallionModel.Item getChild(int position) {
            return null;
        }

        @Override
        public int getType() {
            // Reports the same type as CustomItem, which matches their shared layout for
            // recycling.
            return MedallionModel.ItemType.CUSTOM.ordinal();
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_model);
    }

    /**
     * Fixed row that asks the view model to start customizing a model instead of picking one.
     */
    public class CustomItem extends MedallionModel.ListItem {
        @Override
        public View getView(View convertView, ViewGroup parent, boolean expState) {
            ClubEquipmentFragment.ItemViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_list_item, parent, false);

                viewHolder = new ClubEquipmentFragment.ItemViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.label = (FontTextView) convertView.findViewById(R.id.txt_list_item);
            } else {
                viewHolder = (ClubEquipmentFragment.ItemViewHolder) convertView.getTag();
            }

            viewHolder.label.setText(getString(R.string.title_custom));
            convertView.setOnClickListener(this::onItemClick);
            return convertView;
        }

        private void onItemClick(View view) {
            getModel().onCustomizeModel();
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public MedallionModel.Item getChild(int position) {
            return null;
        }

        @Override
        public int getType() {
            return MedallionModel.ItemType.CUSTOM.ordinal();
        }
    }

    @Override
    public ClubSelectCallbacks createNavigator() {
        // Reuses the host activity's navigator and view model instead of creating its own.
        return getSetupActivity().getNavigator();
    }

    @Override
    public ClubInfoModel createViewModel(Bundle bundle) {
        return getSetupActivity().getViewModel();
    }

    public RemySetupClubActivity getSetupActivity() {
        // Throws ClassCastException if the host is another activity type, and returns null when
        // the fragment is detached.
        return (RemySetupClubActivity)getActivity();
    }
}
