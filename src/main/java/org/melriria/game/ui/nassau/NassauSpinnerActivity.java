/*
 * Shows a spinner list. Picking an item opens NassauSetupActivity for that position, and its OK
 * result is passed unchanged to this screen's caller, closing with a slide-down animation. Any
 * other result goes to SpinnerActivity's handling.
 */
package org.melriria.game.ui.nassau;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.melriria.game.R;
import org.melriria.game.data.model.SpinnerObject;
import org.melriria.game.ui.SpinnerActivity;

import unnamed.AppUtils;

public class NassauSpinnerActivity extends SpinnerActivity {

    public static final String TAG = AppUtils.getClassName(NassauSpinnerActivity.class);

    public static Intent newIntent(Context context, String spinnerHeader, int selection, SpinnerObject[] items) {
        Intent intent = new Intent(context, NassauSpinnerActivity.class);
        intent.putExtra("header", spinnerHeader);
        intent.putExtra("selected", selection);
        intent.putExtra("org.melriria.game.spinner_object", items);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one onActionItemSelected uses. The data passes through as it is,
        // carrying the position echoed back by the setup screen and the configs.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            returnIntent(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void returnIntent(Intent data) {
        setResult(Activity.RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.activity_dummy, R.anim.activity_slide_out_down);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onActionItemSelected(int position) {
        // The clicked position becomes the setup screen's selected extra, which comes back in its
        // result.
        final Intent intent = NassauSetupActivity.newIntent(this, position);
        startActivityForResult(intent, 1);
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

}
