/*
 * Lets the user pick a club tag from a grid and hands it back to the calling screen as an activity
 * result. On first creation onCreate adds a TagListFragment; after recreation the fragment manager
 * restores it instead. The fragment loads cached tag labels, keeps those whose tag type reports
 * live, and shows them through ClubUsageGalleryAdapter. returnTag finishes with RESULT_OK and the
 * chosen tag; back and up finish with RESULT_CANCELED.
 */
package org.melriria.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.R;
import org.melriria.game.data.model.UpdateTag_Label;

import unnamed.AppUtils;
import unnamed.ClubUsageGalleryAdapter;
import unnamed.ObjectCache;
import unnamed.Streams;

public class ClubTagAssingActivity extends DataDroidActivity {

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        // The cancelled result is set before finishing so the caller gets no tag; the exit slides
        // the screen down.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.activity_slide_out_down);

        super.onBackPressed();
    }

    /**
     * Serves both as the screen name and as the fragment's tag.
     */
    public final static String TAG = AppUtils.getClassName(ClubTagAssingActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_tag_assing);
        setTitle("Select Tag");
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setToolbarTitleColor(toolbar);
        setupToolbar();
        // Skipped on recreation so the restored fragment is not joined by a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, ClubTagAssingActivity.TagListFragment.newInstance(), TAG).commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves exactly like back, cancelling the pick.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The caller reads the pick under the extras tagid, tagname and isavail.
     */
    public void returnTag(Long tagid, String label, boolean isAvailable) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("tagid", tagid);
        returnIntent.putExtra("tagname", label);
        returnIntent.putExtra("isavail", isAvailable);

        setResult(RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(0, R.anim.activity_slide_out_down);
    }

    public static class TagListFragment extends Fragment {

        public static Fragment newInstance() {
            TagListFragment mFragment = new TagListFragment();
            return mFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.club_usage_tag_assign, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            gridView = view.findViewById(R.id.gridview);

            // When the cache gives null or an empty list the grid gets no adapter.
            ArrayList<UpdateTag_Label> ids = ObjectCache.loadIdList();

            if (ids != null && !ids.isEmpty()) {
                populateGrid(ids);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Set in onViewCreated, which must run before populateGrid.
         */
        public GridView gridView;

        public final void populateGrid(ArrayList<UpdateTag_Label> ids) {
            // Keeps only live tags, in their cached order.
            List<UpdateTag_Label> tags = Streams.of(ids).filter(item -> isLiveTag(item)).toList();
            ClubUsageGalleryAdapter mImageAdapter = new ClubUsageGalleryAdapter(getActivity(), R.layout.clubusage_gallery_item, tags);
            gridView.setAdapter(mImageAdapter);
        }

        public static boolean isLiveTag(UpdateTag_Label item) {
            return item.tagType.isLive();
        }
    }
}
