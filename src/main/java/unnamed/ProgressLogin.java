package unnamed;

import android.widget.TextView;

import org.melriria.game.R;
import org.melriria.game.ui.LoginActivity;

/**
 * Progress page of the login flipper: shows the message of the request that is running.
 */
public final class ProgressLogin extends LoginScreen {

    public ProgressLogin(LoginActivity activity) {
        super(activity);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onResult(boolean forward, String message) {
        TextView text = getActivity().findViewById(R.id.txt_login_progress);
        text.setText(message);
        Companion.animatePage(getActivity().getFlipper(), forward);
        getActivity().getFlipper().setDisplayedChild(LoginPage.PROGRESS.ordinal());
    }
}
