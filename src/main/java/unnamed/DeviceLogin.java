/*
 * The last page of the login flipper. All its work happens in onResult, which wires the four
 * buttons the first time and then moves both flippers and the breadcrumb to this step. Three
 * buttons open device setup screens for a result, and the fourth skips straight to the main
 * activity.
 */
package unnamed;

import android.content.Intent;

import org.melriria.game.R;
import org.melriria.game.ui.LoginActivity;
import org.melriria.game.ui.live2.setup.LiveTwoSetupActivity;
import org.melriria.game.ui.remy.setup.kzn.KZNSetupActivity;
import org.melriria.game.ui.remy.setup.pro.ProSetupActivity;

/**
 * Device page of the login flipper, the last sign-up step: pair a device (the setup screens answer
 * under request codes 1001 to 1003) or skip to the home screen.
 */
public final class DeviceLogin extends LoginScreen {
    /**
     * Keeps the button listeners from being set again each time the page is shown.
     */
    public boolean wired;

    public DeviceLogin(LoginActivity activity) {
        super(activity);
    }

    /**
     * Empty: showing and resetting need nothing here, because onResult does all the setup.
     */
    @Override
    public void onShow() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onResult(boolean forward, String message) {
        LoginActivity activity = getActivity();
        if (!wired) {
            activity.findViewById(R.id.btn_login_device_pro).setOnClickListener(v -> activity.startActivityForResult(ProSetupActivity.createIntent(activity), 1001));
            activity.findViewById(R.id.btn_login_device_live).setOnClickListener(v -> activity.startActivityForResult(new Intent(activity, LiveTwoSetupActivity.class), 1002));
            activity.findViewById(R.id.btn_login_device_kzn).setOnClickListener(v -> activity.startActivityForResult(KZNSetupActivity.createIntent(activity), 1003));
            activity.findViewById(R.id.btn_login_device_skip).setOnClickListener(v -> activity.startMainActivity());
            wired = true;
        }
        // The animation direction comes from forward, so coming back from a later page plays the
        // reverse.
        Companion.animatePage(activity.getFlipper(), forward);
        Companion.setDisplayedPage(activity.getBFlipper(), 1);
        // Position 2 is this step in the breadcrumb, and page 1 is the matching page of the second
        // flipper.
        activity.getLoginBreadcrumbView().setPosition(2);
        // The child index comes from the LoginPage enum order, so the flipper's children must keep
        // that order.
        activity.getFlipper().setDisplayedChild(LoginPage.DEVICE.ordinal());
    }
}
