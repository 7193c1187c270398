/*
 * Settings screen that lists the tags paired with the selected device, pairing each tag with the
 * club-usage entry that has the same equipment id and sorting rows by rank. On view creation it
 * binds the shared presenter, converts the presenter's clubs into usage data and builds an adapter
 * list headed by a section header. The presenter and navigator are taken from the host
 * DeviceSettingsActivity, so the fragment only works attached to that activity. Tapping a row
 * hands its tag record back to the presenter.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.melriria.game.R;
import org.melriria.game.data.model.ClubUsageData;
import org.melriria.game.ui.remy.settings.DeviceSettingsActivity;

public class DeviceTagsFragment extends BaseFragment<SettingsView, MedallionSettingsPresenter> implements LiveView {

    /**
     * Orders rows by ascending club rank, so rank 2 sorts before rank 5 because 2 - 5 is negative;
     * both items must be TagListItem instances or the cast throws.
     */
    public static int compareRank(MedallionModel.Item item1,MedallionModel.Item item2) {
        return (int)(((TagListItem) item1).clubUsage.getRank() - ((TagListItem)item2).clubUsage.getRank()) ;
    }

    public static ClubUsageData getClubUsage(Clock club) {
        return club.toPerformanceData();
    }

    /**
     * Links a tag to a club when the club's user equipment id equals the tag's; the two ids are
     * compared with ==.
     */
    public static boolean matchesEquipment(TagRecord tagRecord, ClubUsageData clubUsage) {
        return clubUsage.getUser_equipment_id() == tagRecord.getUserEquipmentID();
    }

    public final String tag = AppUtils.getClassName(DeviceTagsFragment.class);

    public DeviceListBinding binding;

    /**
     * Takes the first usage entry whose equipment id matches the tag; when none matches, get()
     * throws NoSuchElementException, which showTags catches.
     */
    private MedallionModel.Item buildTagItem(List<ClubUsageData> clubUsages,final TagRecord tagRecord) {
        ClubUsageData rightClubUsageData = Streams.of(clubUsages).filter(uClub -> matchesEquipment(tagRecord,uClub)).findFirst().get();
        return new TagListItem(tagRecord, rightClubUsageData);
    }

    public final void showTags(List<ClubUsageData> clubUsages) {
        // Bails out while the fragment is being removed or when there is no usage data, leaving
        // any existing adapter untouched.
        if (isRemoving() || clubUsages == null || clubUsages.size() == 0) {
            return;
        }
        List<TagRecord> tags = DeviceTags.listTagsForItem(this.getSelectedDevice());
        if (tags == null) {
            return;
        }

        // Starts as an empty list so that, if matching fails below, the screen still shows the
        // header with no tag rows.
        List<MedallionModel.Item> list = new ArrayList<>();
        try {
            list = Streams.of(tags).map(tagRecord -> buildTagItem(clubUsages,tagRecord)).
                    sorted((item1,item2) -> compareRank(item1,item2)).toList();

        } catch (NoSuchElementException e) {
            // Logs both the club list and the device's associated tags, which are the two sides
            // whose ids failed to match.
            Logger4.log(this.tag, new StringBuilder()
                    .append("Cannot get valid tags   clubs list = ")
                    .append(clubUsages)
                    .append("\n associated tags = ")
                    .append(this.getSelectedDevice().getAssociatedTags()).toString(), e);
        }

        // The header always sits at position 0, ahead of the rank-sorted tag rows.
        list.add(0, new SectionHeaderItem(getContext(),getContext().getString(R.string.title_paired_tags_caps)));
        this.binding.setAdapter(new MedallionModel(list));
    }

    public final void loadUsageData() {
        // Each presenter club is cast to Clock and converted with toPerformanceData before the
        // tags are matched against the result.
        List<ClubUsageData> clubs = Streams.of(((MedallionSettingsPresenter)this.getViewModel()).getClubs()).map(club -> getClubUsage((Clock) club)).toList();
        this.showTags(clubs);
    }

    public final MedallionDevice getSelectedDevice() {
        return (MedallionDevice)((MedallionSettingsPresenter)this.getViewModel()).getMedallion();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Reveals the buttons layout and hides the no-device message, since this screen is only
        // reached with a device selected; the list is then filled straight away from the
        // presenter's clubs.
        this.binding = DeviceListBinding.inflate(this.getLayoutInflater(), container, false);
        this.binding.getRoot().findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
        this.binding.setPresenter(this.getViewModel());
        this.binding.getRoot().findViewById(R.id.txt_remy_settings_no_device).setVisibility(View.GONE);
        this.loadUsageData();
        return this.binding.getRoot();
    }

    @Override
    public MedallionSettingsPresenter createViewModel(Bundle bundle) {
        // Reuses the activity's presenter rather than creating one, so this fragment and its host
        // share the same state.
        return (MedallionSettingsPresenter)((DeviceSettingsActivity)this.getActivity()).getViewModel();
    }

    @Override
    public SettingsView createNavigator() {
        return (SettingsView)((DeviceSettingsActivity)this.getActivity()).getNavigator();
    }

    @Override
    public String getTitle(Context context) {
        // Pro devices and any device that is neither pro nor KZN get the pro title; only KZN
        // devices get the KZN title.
        if( TagUtils.isProDeviceTag(this.getSelectedDevice())) {
            return this.getString(R.string.title_pro_tags_caps);
        }
        else
        if( TagUtils.isKznDeviceTag(this.getSelectedDevice())) {
            return this.getString(R.string.title_kzn_tags_caps);
        }
        else {
            return this.getString(R.string.title_pro_tags_caps);
        }
    }

    /**
     * One row in the tag list, holding the tag record and its matched club usage; as an inner
     * class it reaches the fragment for context, strings and the presenter.
     */
    public class TagListItem extends MedallionModel.Adapter {
        public final ClubUsageData clubUsage;
        public final TagRecord equipment;

        public TagListItem(TagRecord tagRecord, ClubUsageData clubUsageData) {

            this.equipment = tagRecord;
            this.clubUsage = clubUsageData;
        }

        /**
         * This row reports no children and returns no child item; it is a leaf in the list.
         */
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public MedallionModel.Item getItem(int position) {
            return null;
        }

        @Override
        public int getType() {
            // The TAG ordinal is what the list uses to tell these rows apart from the header row.
            return MedallionModel.ItemType.TAG.ordinal();
        }

        @Override
        public View getView(View convertView, ViewGroup parent, boolean selected) {
            TagViewHolder viewHolder;
            // An existing view is reused only when its tag is the TagListItem class object;
            // otherwise a new row is inflated and its four views are cached in a fresh holder.
            if(convertView != null && convertView.getTag() == TagListItem.class) {
                viewHolder = (TagViewHolder) convertView.getTag();
            }
            else {
                convertView = LayoutInflater.from(DeviceTagsFragment.this.getContext()).inflate(R.layout.remy_settings_tag_list_item, parent, false);
                viewHolder = new TagViewHolder();
                convertView.setTag(viewHolder);
                TagViewHolder.setTagName(viewHolder, (TextView)convertView.findViewById(R.id.tag_info_tag_name));
                TagViewHolder.setBatteryLevelText(viewHolder, (TextView)convertView.findViewById(R.id.battery_level_text));
                TagViewHolder.setBatteryIcon(viewHolder, (ImageView)convertView.findViewById(R.id.tag_info_battery_icon_img));
                TagViewHolder.setClubShortName(viewHolder, (TextView)convertView.findViewById(R.id.club_short_name));
            }
            // The name is the club's subtype display name placed into the tag-suffix string
            // resource.
            TagViewHolder.getTagName(viewHolder).setText(DeviceTagsFragment.this.getString(R.string.message_tag_suffix, clubUsage.getEquipment_subtype_display_name()));
            // Battery text is blanked and the icon scale reset to 1, so no values left from a
            // previous use of the view remain, and a success icon is shown instead of a level.
            TagViewHolder.getBatteryLevelText(viewHolder).setText("");
            TagViewHolder.getBatteryIcon(viewHolder).setScaleX(1.0f);
            TagViewHolder.getBatteryIcon(viewHolder).setScaleY(1.0f);
            TagViewHolder.getBatteryIcon(viewHolder).setImageResource(R.drawable.remy_dialog_success_icon);
            TagViewHolder.getClubShortName(viewHolder).setText(this.clubUsage.getTag_label());
            // The click listener is set on every bind, so a reused view reports the tag it
            // currently shows.
            convertView.setOnClickListener(v -> this.onItemClick(v));
            return convertView;
        }

        private void onItemClick(View v) {
            ((MedallionSettingsPresenter)DeviceTagsFragment.this.getViewModel()).onTagSelected(this.equipment);
        }
    }

    /**
     * Caches the four child views of a row so they are looked up once at inflation; static
     * accessors read and write the fields.
     */
    public static class TagViewHolder {
        public TextView tagName;
        public TextView batteryLevelText;
        public ImageView batteryIcon;
        public TextView clubShortName;

        public static TextView getTagName(TagViewHolder viewHolder) {
            return viewHolder.tagName;
        }


        public static TextView getBatteryLevelText(TagViewHolder viewHolder) {
            return viewHolder.batteryLevelText;
        }


        public static ImageView getBatteryIcon(TagViewHolder viewHolder) {
            return viewHolder.batteryIcon;
        }


        public static TextView getClubShortName(TagViewHolder viewHolder) {
            return viewHolder.clubShortName;
        }

        public static void setTagName(TagViewHolder viewHolder, TextView textView) {
            viewHolder.tagName = textView;
        }

        public static void setBatteryLevelText(TagViewHolder viewHolder, TextView textView) {
            viewHolder.batteryLevelText = textView;
        }

        public static void setBatteryIcon(TagViewHolder viewHolder, ImageView imageView) {
            viewHolder.batteryIcon = imageView;
        }
        public static void setClubShortName(TagViewHolder viewHolder, TextView textView) {
            viewHolder.clubShortName = textView;
        }
    }
}
