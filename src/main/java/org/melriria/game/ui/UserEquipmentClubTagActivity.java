/*
 * Lists the clubs of the bag passed in the "userEquipmentClubUsageData" extra and returns the
 * tapped one to the caller. Each row shows the club's subtype display name, followed by its model
 * range name when there is one. A tap copies the club's name, ids and tag fields into a
 * ClubUsageDataAndPerformance and finishes with that object's string form. The same clubs list
 * feeds both the adapter and the click listener, so a row's position is also its index into clubs.
 */
package org.melriria.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.R;
import org.melriria.game.data.model.ClubUsageData;
import org.melriria.game.data.model.ClubUsageDataAndPerformance;
import org.melriria.game.data.model.UserEquipmentClubTagAPI;

import unnamed.AppUtils;

/**
 * Picks the club of a shot from the clubs of the round's bag. The chosen club goes back in the
 * "selected" extra.
 */
public class UserEquipmentClubTagActivity extends DataDroidActivity {
    /**
     * Returned by getScreenName as this screen's name.
     */
    public static final String TAG = AppUtils.getClassName(UserEquipmentClubTagActivity.class);

    /**
     * Starts empty, so the screen shows an empty list rather than failing when no bag arrives.
     */
    public List<ClubUsageData> clubs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_equipment_club_tag);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitleColor(toolbar);
        setupToolbar();
        // If the extra is missing or its club list is null, clubs keeps the empty list from its
        // field.
        UserEquipmentClubTagAPI bag = getIntent().getParcelableExtra("userEquipmentClubUsageData");
        if (bag != null && bag.getUserEquipClubTag() != null) {
            clubs = bag.getUserEquipClubTag();
        }
        ListView list = findViewById(R.id.list_club);
        // The adapter is given the clubs list itself, so the positions it reports line up with
        // clubs.get(position) in the click listener below.
        list.setAdapter(new ArrayAdapter<ClubUsageData>(this, R.layout.simple_list_item, R.id.txt_list_item, clubs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // For example, a subtype name "Driver" with model range "X" shows as "Driver X";
                // with a null model range it shows as "Driver" alone.
                ClubUsageData club = getItem(position);
                ((TextView) view.findViewById(R.id.txt_list_item)).setText(club.getEquipment_subtype_display_name()
                        + (club.getModelRangeName() != null ? " " + club.getModelRangeName() : ""));
                return view;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> select(clubs.get(position)));
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is treated like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Hands the club back as the shot screens read it. */
    public final void select(ClubUsageData club) {
        // Only the fields set below are carried over; the tagging label goes into the tag_name
        // field directly.
        ClubUsageDataAndPerformance info = new ClubUsageDataAndPerformance();
        info.setEquipment_subtype_display_name(club.getEquipment_subtype_display_name());
        info.setModelRangeName(club.getModelRangeName());
        info.setEquipment_subtype_id(club.getEquipment_subtype_id());
        info.setUser_equipment_id(club.getUser_equipment_id());
        info.setTag_label_id(club.getTag_label_id());
        info.setTag_label(club.getTag_label());
        info.setTag_identifier(club.getTag_identifier());
        info.setTag_type(club.getTag_type());
        info.tag_name = club.getTaggingLabel();
        // The extra holds info.toString(), a String, so the caller receives that text and not the
        // object itself.
        setResult(RESULT_OK, new Intent().putExtra("selected", info.toString()));
        finish();
    }
}
