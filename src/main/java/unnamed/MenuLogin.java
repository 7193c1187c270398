/*
 * Shows the login flipper's menu page and, on its first result, wires its two buttons to open the
 * login and create-account pages with history.
 */
package unnamed;

import org.melriria.game.R;
import org.melriria.game.ui.LoginActivity;

/**
 * Menu page of the login flipper: log in, or create an account.
 */
public final class MenuLogin extends LoginScreen {
    /**
     * Set after the first onResult, so the button lookups and listeners are set up only once.
     */
    public boolean wired;

    public MenuLogin(LoginActivity activity) {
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
        if (!wired) {
            getActivity().findViewById(R.id.btn_login_menu_login).setOnClickListener(v -> getActivity().showScreen(LoginPage.LOGIN, true));
            getActivity().findViewById(R.id.btn_login_menu_create).setOnClickListener(v -> getActivity().showScreen(LoginPage.CREATE, true));
            wired = true;
        }
        Companion.animatePage(getActivity().getFlipper(), forward);
        Companion.setDisplayedPage(getActivity().getBFlipper(), 0);
        // The flipper's children must follow LoginPage order, because the page's ordinal picks the
        // child.
        getActivity().getFlipper().setDisplayedChild(LoginPage.MENU.ordinal());
    }
}
