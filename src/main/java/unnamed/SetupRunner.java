/*
 * All the work happens in the constructor. It builds a dialog whose list shows one row per club
 * and hands it to the host to show. A tapped row pairs the tag with that club, closes the dialog
 * through the host and only then passes the club and the new record to callbacks.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import org.melriria.game.R;
import org.melriria.game.ui.remy.settings.DeviceSettingsActivity;

/**
 * Moves a paired tag to another club: lists the clubs of the golfer's bag, pairs the tag with the
 * chosen club under the medallion and tells callbacks; cancelling pairs nothing.
 */
public class SetupRunner {

    public SetupRunner(SetupCallbackAdapter host, TagRecord tag, DeviceRoundSetup callbacks) {
        Activity activity = host.activity;
        // The host's activity must be a DeviceSettingsActivity, or this cast throws before any
        // dialog is built.
        List<Clock> clubs = ((DeviceSettingsActivity) activity).getViewModel().getClubs();
        List<String> names = new ArrayList<>();
        for (Clock club : clubs) {
            names.add(club.clubUserEquipment.getDisplayName());
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Names were added in the same order as clubs, so the tapped row's position indexes
            // clubs directly.
            Clock club = clubs.get(position);
            // The tag id and device come from the given tag, and the equipment id and subtype come
            // from the chosen club. The record returned here, not the original tag, is what
            // callbacks receive.
            TagRecord paired = host.getMedallion().addEquipment(tag.getTagId(), club.clubUserEquipment.getId(),
                    club.clubUserEquipment.getEquipmentSubtypeId(), tag.getDevice());
            host.onDismissDialog();
            callbacks.onClubPaired(club, paired);
        });
        // The cancel button only dismisses through the host, so no addEquipment call happens on
        // that path.
        host.onShowDialog(DialogBuilder.create(activity, Observable.never())
                .setTitle(activity.getString(R.string.title_tag))
                .setCustomView(list)
                .setBottomButton(activity.getString(R.string.button_cancel), (dialog, which) -> host.onDismissDialog())
                .build());
    }
}
