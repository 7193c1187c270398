/*
 * Builds the list row for one club device inside a MedallionModel list. The item is a leaf with no
 * children, and getView either inflates a row or recycles one through the ViewHolder kept in the
 * view's tag. Each bind hides the logo, description and action text, then shows a tagged-club icon
 * or a grey arrow with a no-tag label, the subtype name and a manufacturer/model line. A tap hands
 * the device to the callback.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.melriria.game.R;

/**
 * List item that shows a club device and whether a tag is assigned to it
 */
public class DeviceListItemFactory implements MedallionModel.Item {

    public Context context;
    /**
     * Read afresh on every getView call, so the row reflects the device's tag, subtype and model
     * at bind time.
     */
    public Clock device;
    public DeviceCallback callback;

    public DeviceListItemFactory(Context context, Clock device, DeviceCallback callback) {
        this.context = context;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public int getCount() {
        // Zero children together with a null getChild makes this row a leaf that never expands.
        return 0;
    }

    @Override
    public MedallionModel.Item getChild(int position) {
        return null;
    }

    @Override
    public int getType() {
        // The row type is the enum's ordinal, so reordering ItemType changes the number every item
        // of this kind reports.
        return MedallionModel.ItemType.SIMPLE_SELECT_CLUB.ordinal();
    }

    public static class ViewHolder {

        public View deviceLogo;

        public View actionText;

        public TextView actionImageDescription;

        public View description;

        public ImageView actionImage;

        public TextView descriptionTitle;

        public TextView deviceName;
    }

    @Override
    public View getView(View view, ViewGroup parent, boolean isExpanded) {
        ViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.remy_device_list_item,
                    parent, false);

            viewHolder = new ViewHolder();
            viewHolder.deviceLogo = view.findViewById(R.id.device_logo_img);
            viewHolder.description = view.findViewById(R.id.description_text);
            viewHolder.actionText = view.findViewById(R.id.action_text);
            viewHolder.actionImage = view.findViewById(R.id.action_img);
            viewHolder.actionImageDescription = view.findViewById(R.id.action_img_description);
            viewHolder.deviceName = view.findViewById(R.id.device_name);
            viewHolder.descriptionTitle = view.findViewById(R.id.description_title);

            // Storing the holder in the tag lets a recycled view skip the findViewById lookups on
            // later binds.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            // recycle
        }
        //Hide this view
        viewHolder.deviceLogo.setVisibility(View.GONE);

        //Hide this view
        viewHolder.description.setVisibility(View.GONE);

        // bind with data...
        //Hide this view
        viewHolder.actionText.setVisibility(View.GONE);

        if (device.serialTag != null) {
            viewHolder.actionImage.setImageResource(R.drawable.club_with_remy_tag);
            // Clearing the label is needed because a recycled row may still show the no-tag text
            // from an earlier device.
            viewHolder.actionImageDescription.setText(null);
        } else {
            viewHolder.actionImage.setImageResource(R.drawable.arrow_next_grey);
            viewHolder.actionImageDescription.setText(context.getString(R.string.no_tag_assigned));
        }

        viewHolder.deviceName
                .setText(device.equipmentSubtype.getDisplayName());
        String modelText;
        if (device.model == null) {
            modelText = context.getString(R.string.title_model_not_set);
        } else {
            // With a model set, the manufacturer name is read too, so manufacturer "A" and model
            // "B" give "A, B".
            modelText = device.manufacturer.getName()
                    + ", " + device.model.getName();
        }
        viewHolder.descriptionTitle.setText(modelText);

        // The listener is replaced on each bind so that a recycled row reports this item's device
        // rather than the one it showed before.
        view.setOnClickListener((v) -> onItemClicked(v));

        return view;
    }

    private void onItemClicked(View v) {
        try {
            callback.onDeviceClicked(device);
        } catch (Exception ex) {
            // A click listener cannot throw checked exceptions, so any failure from the callback
            // is rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }
}
