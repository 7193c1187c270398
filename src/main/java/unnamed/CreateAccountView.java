/*
 * Drives the account-creation page of the login flipper. onResult inflates the page's ViewStub the
 * first time, wires the focus, toggle, submit and terms listeners, then pre-fills the email from
 * the intent extras and shows the page. submitForm validates email, username, password and terms
 * locally, marking each field. Only when all pass does it start an async check of email and
 * username. That check's callback either stores the credentials in the activity's session and
 * moves to the personal page, or lists the taken values in a dialog and returns here. onShow
 * clears the fields only after inflation, and onReset cancels a pending check.
 */
package unnamed;

import androidx.core.content.res.ResourcesCompat;

import android.content.Intent;
import android.graphics.Color;
import android.os.BaseBundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.melriria.game.R;
import org.melriria.game.async.RegisterUserTask;
import org.melriria.game.async.ValidateEmailUsernameAsync;
import org.melriria.game.ui.LoginActivity;
import org.melriria.game.ui.WebActivity;
import org.json.JSONObject;

import kotlin.text.StringsKt;

public final class CreateAccountView extends LoginScreen {
    /**
     * Shared Validator instance that submitForm uses for the email and password checks.
     */
    public static final Validator validator = new Validator();

    public static final String TAG = AppUtils.makeLogTag(CreateAccountView.class);
    public EditText emailInput;
    public TextView emailError;
    public EditText usernameInput;
    public TextView usernameError;
    public EditText passwordInput;
    public TextView passwordError;
    public CheckBox termsCheckBox;
    public TextView termsText;
    public ImageView emailIcon;
    public ImageView usernameIcon;
    public ImageView passwordIcon;
    /**
     * Latest email/username check; it is replaced on each passing submit and cancelled on reset,
     * on first inflation, or before a new one starts.
     */
    public ValidateEmailUsernameAsync registrationTask;
    public TextView passwordToggle;
    /**
     * Set once the stub has been inflated and every view field is bound; until then those fields
     * are null, so onShow must return early.
     */
    public boolean inflated;

    public CreateAccountView(final LoginActivity activity) {
        super(activity);
    }

    @Override
    public void onReset() {
        // Requests cancellation of a pending email/username check, if one was started.
        if (registrationTask != null) {
            registrationTask.cancel(true);
        }
    }

    @Override
    public void onShow() {
        // Before the first onResult the views are not bound, so there is nothing to clear.
        if (!inflated) {
            return;
        }
        // clear fields
        emailInput.setText("");
        emailError.setText("");
        usernameInput.setText("");
        usernameError.setText("");
        passwordInput.setText("");
        passwordError.setText("");
        // reset terms and conditions colors
        termsText.setTextColor(Color.WHITE);
        termsCheckBox.setChecked(false);
        // Email gets the cgWhite tint while username and password go back to fuseGrey; email then
        // takes focus.
        LoginScreen.Companion.tintBackground(emailInput, R.color.cgWhite);
        LoginScreen.Companion.tintBackground(usernameInput, R.color.fuseGrey);
        LoginScreen.Companion.tintBackground(passwordInput, R.color.fuseGrey);
        emailInput.requestFocus();
    }

    @Override
    public void onResult(final boolean animate, final String message) {
        // Flags the activity as having entered through registration before any view work is done.
        getActivity().setFromRegister(true);
        ViewStub stub = getActivity().findViewById(R.id.vs_login_flipper_create_account);
        // A ViewStub removes itself from the layout once inflated, so later lookups return null
        // and this block binds views and listeners only on the first call.
        if (stub != null) {
            View view = stub.inflate();
            if (view != null) {
                emailInput = view.findViewById(R.id.etxt_login_create_email);
                emailError = view.findViewById(R.id.txt_login_create_email_error);
                usernameInput = view.findViewById(R.id.etxt_login_create_username);
                usernameError = view.findViewById(R.id.txt_login_create_username_error);
                passwordInput = view.findViewById(R.id.etxt_login_create_password);
                passwordError = view.findViewById(R.id.txt_login_create_password_error);
                passwordToggle = view.findViewById(R.id.txt_login_create_password_show_hide);
                emailIcon = view.findViewById(R.id.img_login_create_email);
                usernameIcon = view.findViewById(R.id.img_login_create_username);
                passwordIcon = view.findViewById(R.id.img_login_create_password);
                termsText = view.findViewById(R.id.txt_login_create_terms);
                termsCheckBox = view.findViewById(R.id.chk_login_create_terms);
                // Each focus listener clears its field's error text on any focus change. It shows
                // the grey icon only when the field lost focus while empty, and the white icon
                // otherwise.
                emailInput.setOnFocusChangeListener((v, hasFocus) -> {
                    int drawableInt;
                    emailError.setText("");
                    if (!hasFocus) {
                        if (TextUtils.isEmpty(emailInput.getText())) {
                            drawableInt = R.drawable.ic_email_fuse_grey_24dp;
                        } else {
                            drawableInt = R.drawable.ic_email_white_24dp;
                        }
                    } else {
                        drawableInt = R.drawable.ic_email_white_24dp;
                    }
                    emailIcon.setImageResource(drawableInt);
                });
                usernameInput.setOnFocusChangeListener((v, hasFocus) -> {
                    int drawableInt;
                    usernameError.setText("");
                    if (!hasFocus) {
                        if (TextUtils.isEmpty(usernameInput.getText())) {
                            drawableInt = R.drawable.ic_person_fuse_grey_24dp;
                        } else {
                            drawableInt = R.drawable.ic_person_white_24dp;
                        }
                    } else {
                        drawableInt = R.drawable.ic_person_white_24dp;
                    }
                    usernameIcon.setImageResource(drawableInt);
                });
                // The password listener also recolors the show/hide toggle text in step with the
                // lock icon.
                passwordInput.setOnFocusChangeListener((v, hasFocus) -> {
                    int drawableInt;
                    int colorInt;
                    passwordError.setText("");
                    if (!hasFocus && TextUtils.isEmpty(passwordInput.getText())) {
                        drawableInt = R.drawable.ic_lock_fuse_grey_24dp;
                        colorInt = R.color.fuseGrey;
                    } else {
                        drawableInt = R.drawable.ic_lock_white_24dp;
                        colorInt = R.color.cgWhite;
                    }
                    passwordIcon.setImageResource(drawableInt);
                    passwordToggle.setTextColor(ResourcesCompat.getColor(getActivity().getResources(), colorInt, null));
                });
                // Compares the toggle's current label with the show string. If it reads show, the
                // input switches to plain text and the label becomes hide; otherwise the password
                // variation is restored. In both cases the cursor is placed at the end of the
                // text.
                passwordToggle.setOnClickListener(v -> {
                    String str = getResourceString(R.string.login_password_show);
                    if (str.equals(passwordToggle.getText().toString())) {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        passwordInput.setSelection(passwordInput.getText().length());
                        passwordToggle.setText(getResourceString(R.string.login_password_hide));
                    } else {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordInput.setSelection(passwordInput.getText().length());
                        passwordToggle.setText(getResourceString(R.string.login_password_show));
                    }
                });
                // The Next button trims all three fields, password included, before submitting, so
                // leading and trailing spaces never reach validation or the server.
                getActivity().findViewById(R.id.btn_login_create_account_next).setOnClickListener(v -> {
                    String email = StringsKt.trim((CharSequence) emailInput.getText().toString()).toString();
                    String username = StringsKt.trim((CharSequence) usernameInput.getText().toString()).toString();
                    String password = StringsKt.trim((CharSequence) passwordInput.getText().toString()).toString();
                    submitForm(email, username, password, termsCheckBox.isChecked());
                });
                passwordInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
                    Logger4.log(TAG, "onEditAction");
                    // Submits when the action id is the login id or IME_NULL, or when the
                    // activity's isAllowed is true. Only when all three fail does it return false
                    // and leave the action unhandled.
                    if (actionId != R.id.login && actionId != EditorInfo.IME_NULL && !getActivity().isAllowed()) {
                        return false;
                    }
                    Logger4.log(TAG, "onEditAction calling attemptLogin");

                    String emailN = StringsKt.trim((CharSequence) emailInput.getText().toString()).toString();
                    String usernameN = StringsKt.trim((CharSequence) usernameInput.getText().toString()).toString();
                    String passwordN = StringsKt.trim((CharSequence) passwordInput.getText().toString()).toString();
                    submitForm(emailN, usernameN, passwordN, termsCheckBox.isChecked());
                    return true;
                });
                termsText.setOnClickListener(v -> {
                    Intent intent = WebActivity.newIntent(getActivity(), "https://www.sportsapp.example/legal", getActivity().getString(R.string.legal));
                    getActivity().startActivity(intent);
                });
                // On first inflation, drops any check started before the views existed.
                if (registrationTask != null) {
                    registrationTask.cancel(true);
                }
                inflated = true;
            }
        }
        // Read on every call. An fb_type extra of fb_create pre-fills the email field from the
        // email extra.
        BaseBundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null && "fb_create".equals(bundle.getString("fb_type"))) {
            emailInput.setText(bundle.getString("email"));
        }
        // Animates the main flipper, puts the secondary flipper on page 1 and the breadcrumb at
        // position 0, then displays the CREATE child.
        LoginScreen.Companion.animatePage(getActivity().getFlipper(), animate);
        LoginScreen.Companion.setDisplayedPage(getActivity().getBFlipper(), 1);
        getActivity().getLoginBreadcrumbView().setPosition(0);
        // show the screen
        getActivity().getFlipper().setDisplayedChild(LoginPage.CREATE.ordinal());
    }

    public final void submitForm(final String email, final String userName, final String passwordInputText, final boolean termsChecked) {
        // Focus defaults to email unless username or password currently holds it. That view is
        // used to hide the keyboard and then loses focus.
        View focusView = emailInput;
        if (usernameInput.hasFocus()) {
            focusView = usernameInput;
        }
        else if (passwordInput.hasFocus()) {
            focusView = passwordInput;
        }
        // Hide the keyboard
        KeyboardHelper.INSTANCE.hideKeyboard(focusView, 0);
        boolean cancel = false;
        focusView.clearFocus();
        // All four checks run even after a failure, so every bad field shows its error, and focus
        // goes to the first failure in the order email, username, password, terms. Example: a
        // valid email, a bad username and a short password mark both fields and focus the
        // username.
        if (!validator.validateEmail(email, emailError, emailInput)) {
            focusView =  emailInput;
            cancel = true;
        }
        if (!LoginScreen.Companion.validateUserName(userName, usernameError, usernameInput)) {
            if (!cancel){
                focusView = usernameInput;
            }
            cancel = true;
        }
        if (!validator.validatePassword(passwordInputText, passwordError, passwordInput)) {
            if (!cancel){
                focusView = passwordInput;
            }
            cancel = true;
        }
        // The terms text turns red when unchecked and back to white when checked.
        if (!termsChecked) {
            if (!cancel){
                focusView = termsCheckBox;
            }
            cancel = true;
            termsText.setTextColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.red_highlight, null));
        } else {
            termsText.setTextColor(Color.WHITE);
        }

        // check for an error
        if (cancel) {

            focusView.requestFocus();
        } else {
            // cancel a validation that is still running
            if (registrationTask != null) {
                registrationTask.cancel(true);
            }
            registrationTask = new ValidateEmailUsernameAsync(LoginActivity.Companion.getLogTag(), new AsyncCallback() {
                @Override
                public void onPreExecute() {
                    // Shows the progress page with the validating message before the check runs.
                    getActivity().showScreenWithMessage(LoginPage.PROGRESS, true, getResourceString(R.string.registration_validating));
                }

                @Override
                public void onPostExecute(Object result) {
                    Logger4.log(TAG, "");
                    // A null result is treated as a connection failure: an error dialog, then back
                    // to this page without animation.
                    if (result == null) {
                        DialogHelper.showSimpleError(getActivity(), getResourceString(R.string.dialog_error_connection_error_title), getResourceString(R.string.dialog_error_connection_error_message));
                        getActivity().showScreen(LoginPage.CREATE, false);
                        return;
                    }
                    JSONObject jObj = (JSONObject) result;
                    // A missing key counts as taken, because optBoolean defaults to false here.
                    // Example: {"email":true} yields a message about the username only.
                    boolean isUsernameValid = jObj.optBoolean("username", false);
                    boolean isEmailValid = jObj.optBoolean("email", false);
                    if (isEmailValid && isUsernameValid) {
                        // On success, writes the username with its environment tag removed by
                        // stripEnvTag, plus the email and password, into the activity's club
                        // session, then advances to the personal page with animation.
                        RegisterUserTask.RegisterParams params = getActivity().getClubSession();
                        String extractUserName = ApiUrls.ServerEnvironment.stripEnvTag(userName);
                        params.setUsername(extractUserName);
                        getActivity().getClubSession().setEmail(email);
                        getActivity().getClubSession().setPassword(passwordInputText);
                        getActivity().showScreen(LoginPage.PERSONAL, true);
                        return;
                    }
                    // Builds one line per taken value, username first, each ending in a newline.
                    StringBuilder msg = new StringBuilder();
                    if (!isUsernameValid) {
                        String strippedUserName = ApiUrls.ServerEnvironment.stripEnvTag(userName);
                        msg.append("Username ");
                        msg.append(strippedUserName);
                        msg.append(" ");
                        msg.append(getResourceString(R.string.registration_already_taken));
                        msg.append("\n");
                    }
                    if (!isEmailValid) {
                        msg.append("Email ");
                        msg.append(email);
                        msg.append(" ");
                        msg.append(getResourceString(R.string.registration_already_registered));
                        msg.append(" \n");
                    }
                    DialogHelper.showSimpleError(getActivity(), getResourceString(R.string.dialog_error_title), msg.toString());
                    getActivity().showScreen(LoginPage.CREATE, false);
                }
            });
            // Email and username are passed to the task in that order.
            registrationTask.execute(new String[]{email, userName});
        }
    }

    /**
     * Each method sets the error text, tints the field red or green, and returns whether the input
     * was valid.
     */
    public static final class Validator {
        public Validator() {
        }

        public final boolean validateEmail(String rawEmail, TextView textToSetErrorMessage, EditText emailInput) {
            // Trims again so untrimmed callers are handled; the whole string must match
            // Patterns.EMAIL_ADDRESS.
            String email = StringsKt.trim((CharSequence) rawEmail).toString();
            boolean isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
            int color;
            if (!isValid) {
                textToSetErrorMessage.setText(textToSetErrorMessage.getContext().getString(R.string.registration_invalid_email));
                color = R.color.red_highlight;
            } else {
                textToSetErrorMessage.setText("");
                color = R.color.cgTextGreen;
            }
            LoginScreen.Companion.tintBackground(emailInput, color);
            return isValid;
        }

        public final boolean validatePassword(String rawPassword, TextView textToSetErrorMessage, EditText passwordInput) {
            // Requires at least 4 characters after trimming: "abc" fails and "abcd" passes.
            boolean isValid = StringsKt.trim((CharSequence) rawPassword).toString().length() > 3;
            int color;
            if (!isValid) {
                textToSetErrorMessage.setText(textToSetErrorMessage.getContext().getString(R.string.registration_password_length));
                color = R.color.red_highlight;
            } else {
                textToSetErrorMessage.setText("");
                color = R.color.cgTextGreen;
            }
            LoginScreen.Companion.tintBackground(passwordInput, color);
            return isValid;
        }
    }
}
