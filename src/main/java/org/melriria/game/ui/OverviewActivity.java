/*
 * Hosts OverviewFragment for one user id and lets the fragment handle back and menu actions first.
 * createIntent puts the user id into a Bundle of extras. onCreate reads it and adds the fragment
 * under TAG, unless a fragment with that tag already exists.
 */
package org.melriria.game.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import org.melriria.game.R;

import unnamed.AppUtils;
import unnamed.OverviewFragment;

public class OverviewActivity extends DataDroidActivity {

    public static final String TAG = AppUtils.getClassName(OverviewActivity.class);

    public OverviewFragment overviewFragment;

    public static Intent createIntent(Context context, long userId) {
        Intent intent = new Intent(context, OverviewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        // The fragment may consume the back press. The activity goes back only when it does not.
        boolean handled = overviewFragment.handleBackPressed();

        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar1);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.title_section_overview));

        Bundle bundle = getIntent().getExtras();
        // getLong gives 0 if the extra is absent.
        long userId = bundle.getLong("user_id");

        // Looking the fragment up by tag reuses the one the FragmentManager restores after
        // recreation, instead of adding a second copy.
        overviewFragment = (OverviewFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (overviewFragment == null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            overviewFragment = OverviewFragment.newInstance(userId);
            t.add(R.id.fl_main, overviewFragment, TAG);
            t.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The fragment sees the item first. Home is treated as back only when the fragment
        // declines the item.
        boolean handled = overviewFragment.onOptionsItemSelected(item);
        if (!handled) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
