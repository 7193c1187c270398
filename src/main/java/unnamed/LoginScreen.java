/*
 * Defines the shared base for the pages of a login flow hosted by a LoginActivity, plus stateless
 * view helpers those pages can call through the single Companion instance. Subclasses supply
 * onShow, onReset and onResult, and reach the activity and its strings through the base. The
 * helpers switch a ViewFlipper page with a fade, set directional slide animations, and check a
 * user name: they write an error message into a TextView and tint an input's background red on
 * failure or green on success.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.res.ResourcesCompat;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.melriria.game.R;
import org.melriria.game.ui.LoginActivity;

public abstract class LoginScreen {
    /**
     * One shared Helpers instance; Helpers keeps no fields, so every caller can use it without
     * setup.
     */
    public static final Helpers Companion = new Helpers();
    public final LoginActivity activity;

    public abstract void onShow();

    public abstract void onReset();

    public abstract void onResult(boolean success, String message);

    public LoginScreen(LoginActivity activity) {
        this.activity = activity;
    }

    public final LoginActivity getActivity() {

        return this.activity;
    }

    public final String getResourceString(int res) {
        return activity.getString(res);
    }

    public static final class Helpers {
        /**
         * Only acts when the page differs, so selecting the page already shown plays no fade. The
         * fade animations are set before setDisplayedChild, so this change uses them, and they
         * replace any slide animations set earlier by animatePage.
         */
        public final void setDisplayedPage(ViewFlipper flipper, int page) {
            if (flipper.getDisplayedChild() != page) {
                Context context = flipper.getContext();
                flipper.setInAnimation(context, R.anim.fade_small_in);
                flipper.setOutAnimation(context, R.anim.fade_small_out);
                flipper.setDisplayedChild(page);
            }

        }

        /**
         * Trims the name, passes it through stripEnvTag, then checks the result. Empty gives the
         * required-field error; Regex.matches must cover the whole string, so a remaining "bob-1"
         * fails on the hyphen and gets the alphanumeric error. Both failures tint red and return
         * false; success clears the message, tints green and returns true.
         */
        public final boolean validateUserName(String userName, TextView txtError, EditText eTxtError) {
            CharSequence userNameExtract = ApiUrls.ServerEnvironment.stripEnvTag(StringsKt.trim((CharSequence) userName).toString());
            if (userNameExtract.length() == 0) {
                txtError.setText(txtError.getContext().getString(R.string.error_field_required));
                this.tintBackground(eTxtError, R.color.red_highlight);
                return false;
            } else if (!new Regex("[a-zA-Z0-9_]+").matches(userNameExtract)) {
                txtError.setText(txtError.getContext().getString(R.string.registration_alphanumeric));
                this.tintBackground(eTxtError, R.color.red_highlight);
                return false;
            } else {
                txtError.setText("");
                this.tintBackground(eTxtError, R.color.cgTextGreen);
                return true;
            }
        }

        /**
         * mutate() gives this view its own drawable state, so the filter does not tint other views
         * sharing the same background. A null background leaves the input untouched. SRC_ATOP
         * colours only the pixels the drawable already draws.
         */
        public final void tintBackground(EditText eTxt, int color) {
            Drawable eTextDrawable = eTxt.getBackground();
            if (eTextDrawable != null) {
                Drawable mutated = eTextDrawable.mutate();
                if (mutated != null) {
                    mutated.setColorFilter(ResourcesCompat.getColor(eTxt.getResources(), color, null), PorterDuff.Mode.SRC_ATOP);
                }
            }

        }

        /**
         * With in true, the new page enters from the right and the old one leaves to the left;
         * false reverses both. Only the animations are set, so the caller changes the displayed
         * child afterwards.
         */
        public final void animatePage(ViewFlipper flipper, boolean in) {
            Context context = flipper.getContext();
            flipper.setInAnimation(context, in ? R.anim.slide_in_right : R.anim.slide_in_left);
            flipper.setOutAnimation(context, in ? R.anim.slide_out_left : R.anim.slide_out_right);
        }

    }

    public enum LoginPage {
        PROGRESS,
        MENU,
        LOGIN,
        RESET,
        CREATE,
        PERSONAL,
        GOLF,
        DEVICE;
    }
}
