/*
 * Personal-details page of the login flipper. The first call to onResult inflates its form from a
 * ViewStub and wires focus and click listeners; later calls reuse those bindings. The form can be
 * pre-filled from the launching intent's extras. Year of birth and gender are picked in dialogs,
 * and residence is picked through a search activity. validate checks every field and colours each
 * underline. When all fields pass, it writes the values into the activity's registration params
 * and moves on to the GOLF page.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;


import kotlin.jvm.internal.DefaultConstructorMarker;

import org.melriria.game.R;
import org.melriria.game.async.RegisterUserTask;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.UserPlaceOfResidence;
import org.melriria.game.ui.LoginActivity;
import org.melriria.game.ui.SearchActivity;

/**
 * Login page that collects the user's name, year of birth, gender and place of residence.
 */
public final class PersonalLoginView extends LoginScreen {
  /**
   * This login screen's logging tag.
   */
  public final static String TAG = AppUtils.getClassName(PersonalLoginView.class);

  /**
   * Set once the form views are bound; until then every view field below is null, which is why
   * onShow returns early.
   */
  public boolean initialized;

  public EditText firstNameEdit;
  public EditText lastNameEdit;

  public TextView firstNameError;
  public TextView lastNameError;

  public TextView yobText;
  public TextView yobErrorText;
  public View yobLine;

  public TextView genderText;
  public View genderLine;

  public TextView residenceText;
  public TextView residenceErrorText;
  public View residenceLine;

  public ImageView firstNameIcon;
  public ImageView lastNameIcon;

  /**
   * Holder with no members; the marker constructor simply delegates to the no-argument one.
   */
  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public Companion() {
    }
  }

  public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

  public PersonalLoginView(LoginActivity activity) {
    super(activity);
  }

  @Override
  public void onReset() {
  }

  @Override
  public void onShow() {
    // Nothing to reset until the page has been inflated.
    if (!this.initialized) {
      return;
    }
    // Reset fields
    this.firstNameEdit.setText("");
    this.lastNameEdit.setText("");
    this.firstNameError.setText("");
    this.lastNameError.setText("");

    // Reset yob
    this.yobText.setText(R.string.login_select);
    this.yobErrorText.setText("");
    yobLine.setBackgroundColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.cgWhite, null));

    // Reset gender
    this.genderText.setText(R.string.male);
    this.genderLine.setBackgroundColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.cgWhite, null));

    // Reset residence
    this.residenceText.setText(R.string.login_select);
    this.residenceErrorText.setText("");
    residenceLine.setBackgroundColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.cgWhite, null));
  }

  @Override
  public void onResult(final boolean animate, String message) {
    // Bind views
    ViewStub stub = (ViewStub) getActivity().findViewById(R.id.vs_login_flipper_personal);
    // An inflated ViewStub removes itself from the hierarchy, so on later calls the lookup returns
    // null and binding is skipped while the first bindings stay in place.
    if (stub != null) {
      View view = stub.inflate();
      if (view != null) {
        // Setup views
        this.firstNameEdit =
          ((EditText) view.findViewById(R.id.etxt_login_personal_first_name));
        this.lastNameEdit =
          ((EditText) view.findViewById(R.id.etxt_login_personal_last_name));
        this.firstNameError =
          ((TextView) view.findViewById(R.id.txt_login_personal_first_name_error));
        this.lastNameError =
          ((TextView) view.findViewById(R.id.txt_login_personal_last_name_error));
        this.yobText =
          ((TextView) view.findViewById(R.id.txt_login_personal_yob_entry));
        this.yobErrorText =
          ((TextView) view.findViewById(R.id.txt_login_personal_yob_error));
        this.yobLine =
          view.findViewById(R.id.view_login_personal_yob_line);
        this.genderText =
          ((TextView) view.findViewById(R.id.txt_login_personal_gender_entry));
        this.genderLine =
          view.findViewById(R.id.view_login_personal_gender_line);
        this.residenceText =
          ((TextView) view.findViewById(R.id.txt_login_personal_residence_entry));
        this.residenceErrorText =
          ((TextView) view.findViewById(R.id.txt_login_personal_residence_error));
        this.residenceLine =
          view.findViewById(R.id.view_login_personal_residence_line);

        this.firstNameIcon =
          ((ImageView) view.findViewById(R.id.img_login_personal_first_name));

        this.lastNameIcon =
          ((ImageView) view.findViewById(R.id.img_login_personal_last_name));

        // Handle field focus changes
        this.firstNameEdit.setOnFocusChangeListener((v, hasFocus) -> onFirstNameFocusChange(PersonalLoginView.this, v, hasFocus));

        this.lastNameEdit.setOnFocusChangeListener((v, hasFocus) -> onLastNameFocusChange(PersonalLoginView.this, v, hasFocus));

        // Set gender
        this.genderText.setText(R.string.male);

        // Set Residence
        this.residenceText.setText(R.string.login_select);

        // Set YOB
        this.yobText.setText(R.string.login_select);

        // Handle YOB selection
        yobText.setOnClickListener(v -> onYobClick(PersonalLoginView.this, v));

        // Handle Gender selection
        genderText.setOnClickListener(v -> onGenderClick(PersonalLoginView.this, v));

        // Handle Residence selection
        residenceText.setOnClickListener(v -> onResidenceClick(PersonalLoginView.this, v));

        // Handle next button click
        view.findViewById(R.id.btn_login_personal_next).setOnClickListener(v -> onNextClick(PersonalLoginView.this, v));

        // Set us as initialized!
        this.initialized = true;
      }
    }

    // Pre-fill the form with the data of a Facebook account being created
    Bundle data = getActivity().getIntent().getExtras();
    // Only extras whose "fb_type" is "fb_create" trigger pre-filling; this step runs on every
    // onResult call, not just the first.
    if (data != null && "fb_create".equals(data.getString("fb_type"))) {
      BundleFormatter.INSTANCE.format(data);
      this.firstNameEdit.setText(data.getString("firstName"));
      this.lastNameEdit.setText(data.getString("lastName"));

      // Any parsed result other than MALE shows the female label.
      Enums.GolfGender gender = Enums.GolfGender.parseString(data.getString("gender"));
      this.genderText.setText(
        (Enums.GolfGender.MALE == gender)
          ? R.string.male
          : R.string.female
      );

      String dob = data.getString("birthday");
      // The year is copied as text; substring needs at least four characters and throws on a
      // shorter value.
      if (dob != null) {
        // The year is taken from the last four characters
        this.yobText.setText(dob.substring(dob.length() - 4, dob.length()));
      }
    }

    // The PERSONAL ordinal is used as the child index, so the flipper's children must follow
    // LoginPage's order; the breadcrumb and its flipper both move to position 1.
    LoginScreen.Companion.animatePage(getActivity().getFlipper(), animate);
    LoginScreen.Companion.setDisplayedPage(getActivity().getBFlipper(), 1);
    getActivity().getLoginBreadcrumbView().setPosition(1);
    getActivity().getFlipper().setDisplayedChild(LoginPage.PERSONAL.ordinal());
  }

  /**
   * Validate all fields of this form.
   *
   * @return true if any errors were found.
   */
  public final boolean validate() {
    // valid gathers the result of every check rather than stopping at the first failure, so all
    // error labels and underlines refresh in one pass.
    boolean valid = true;
    View focusView = null;

    // A false result marks the first name as invalid; it becomes the field to focus, ahead of the
    // last name.
    if (!LoginScreen.Companion.validateUserName(firstNameEdit.getText().toString(), this.firstNameError, this.firstNameEdit)) {
      View view = this.firstNameEdit;
      valid = false;
      focusView = view;
    }
    if (!LoginScreen.Companion.validateUserName(lastNameEdit.getText().toString(), this.lastNameError, this.lastNameEdit)) {
      // Keeps the first-name focus if both names failed.
      if (focusView == null) {
        focusView = this.lastNameEdit;
      }
      valid = false;
    }

    String selected = getActivity().getString(R.string.login_select);
    String currentYob = yobText.getText().toString();
    // Year still showing the placeholder means none was picked. This error never sets focusView,
    // because the year is chosen from a dialog rather than typed.
    if (selected.equals(currentYob)) {
      yobErrorText.setText(R.string.error_field_required);
      yobLine.setBackgroundColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.american_red, null));
      valid = false;
    } else {
      yobErrorText.setText("");
      yobLine.setBackgroundColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.cgTextGreen, null));
    }

    // Gender always has a value
    genderLine.setBackgroundColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.cgTextGreen, null));

    selected = this.getActivity().getString(R.string.login_select);
    String currentResidence = residenceText.getText().toString();
    // Residence is checked the same way, by comparing its label with the placeholder.
    if (selected.equals(currentResidence)) {
      residenceErrorText.setText(R.string.error_field_required);
      residenceLine.setBackgroundColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.american_red, null));
      valid = false;
    } else {
      residenceErrorText.setText("");
      residenceLine.setBackgroundColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.cgTextGreen, null));
    }

    // Save the personal information
    if (valid) {
      // Values are written only when every check passed, so a failed attempt leaves the
      // registration params untouched.
      RegisterUserTask.RegisterParams profile = getActivity().getClubSession();

      // Store our params from the registration form
      profile.setFirstName(firstNameEdit.getText().toString());
      profile.setLastName(lastNameEdit.getText().toString());
      // The birth year is stored exactly as displayed: digits from the picker, or the four
      // characters copied from the extras.
      profile.setBirthYear(this.yobText.getText().toString());
      // Stores "male" or "female" according to the displayed label, whatever the device locale.
      profile.setGender(getActivity().getString(R.string.male).equals(this.genderText.getText().toString())
        ? "male" : "female");

      // Show golf information
      this.getActivity().showScreen(LoginPage.GOLF, true);

    } else if (focusView != null) {
      // Focus the first form field with an error.
      focusView.requestFocus();
    }
    return !valid;
  }

  /**
   * Show our year selection dialog.
   */
  public final void showYobDialog() {
    // Build our dialog
    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
    builder.setTitle(R.string.year_of_birth);

    // Calculate margin
    Resources resources = getActivity().getResources();
    // A 20 dp margin converted to pixels for the current screen density.
    int margin = (int) UnitUtils.dipToPx(resources, 20.0f);

    // Margins for popup
    FrameLayout.LayoutParams params =
      new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
      );
    params.gravity = Gravity.CENTER;
    params.setMargins(margin, margin, margin, margin);

    // Year Picker
    final NumberPicker yobPicker = new NumberPicker(this.getActivity());
    yobPicker.setLayoutParams(params);
    // The picker's range and default year come from integer resources.
    yobPicker.setMinValue(getActivity().getResources().getInteger(R.integer.pref_year_start_range));
    yobPicker.setMaxValue(getActivity().getResources().getInteger(R.integer.pref_year_end_range));
    yobPicker.setWrapSelectorWheel(true);

    // Show proper default value
    String selected = this.getActivity().getString(R.string.login_select);
    // The placeholder opens the picker at the default year; otherwise the shown year is parsed, so
    // the label must hold only digits at this point.
    if (selected.equals(this.yobText.getText().toString())) {
      yobPicker.setValue(this.getActivity().getResources().getInteger(R.integer.pref_year_default));

    } else {
      yobPicker.setValue(Integer.parseInt(this.yobText.getText().toString()));
    }

    // Show popup
    ViewGroup base = new FrameLayout(this.getActivity());
    base.addView(yobPicker);
    builder.setView(base);

    // Handle response
    builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) ->
      onYobSelected(PersonalLoginView.this, yobPicker, dialogInterface, i)
    );

    // Create our dialog
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Show our gender selection dialog.
   */
  public final void showGenderDialog() {
    // Build our dialog
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.gender);

    // Layout for popup
    FrameLayout.LayoutParams params =
      new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
      );
    params.gravity = Gravity.CENTER;

    // Create radio buttons
    final RadioButton rbMale = new RadioButton(getActivity());
    // The male button gets an id so that check can select it by id; the dialog always opens with
    // male checked, whatever the label currently shows.
    rbMale.setId(R.id.tag_view);
    rbMale.setText(R.string.male);
    final RadioButton rbFemale = new RadioButton(getActivity());
    rbFemale.setText(R.string.female);

    // Create Radio Group
    RadioGroup rGrp = new RadioGroup(getActivity());
    rGrp.setLayoutParams(params);
    rGrp.addView(rbMale);
    rGrp.addView(rbFemale);
    rGrp.check(rbMale.getId());

    // Show popup
    ViewGroup base = new FrameLayout(getActivity());
    base.addView(rGrp);
    builder.setView(base);

    // Handle response
    builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) ->
      PersonalLoginView.onGenderSelected(PersonalLoginView.this, rbMale, dialogInterface, i)
    );

    // Create our dialog
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  public final void openResidenceSearch() {
    Intent intent = SearchActivity.createIntent(this.getActivity(), Enums.Search.RESIDENCE);
    // The search result comes back to the activity under request code 4.
    this.getActivity().startActivityForResult(intent, 4);
  }

  /**
   * Shows the residence's city and stores the residence object in the registration params. It then
   * re-runs validate, so if every other field is already valid, picking a residence immediately
   * advances to the GOLF page.
   */
  public final void setResidence(UserPlaceOfResidence residence) {
    // Save residence
    Logger4.log(TAG, "setResidence:" + residence);
    this.residenceText.setText(residence.city);
    getActivity().getClubSession().setResidence(residence);
    this.validate();
  }

  /**
   * The boolean from validate is ignored; on success validate itself moves on to the next page.
   */
  public static final void onNextClick(PersonalLoginView loginView, View view) {
    loginView.validate();
  }

  /**
   * Any focus change clears the first-name error. The icon turns grey only when focus leaves an
   * empty field; it stays white while the field is focused or holds text.
   */
  public static final void onFirstNameFocusChange(PersonalLoginView 
      loginView, View view, boolean hasFocus) {
    loginView.firstNameError.setText("");

    int person;
    if (hasFocus) {
      person = R.drawable.ic_person_white_24dp;

    } else {
      // Focus left: grey icon only while the field is empty
      if (TextUtils.isEmpty(loginView.firstNameEdit.getText())) {
        person = R.drawable.ic_person_fuse_grey_24dp;

      } else {
        person = R.drawable.ic_person_white_24dp;
      }
    }
    loginView.firstNameIcon.setImageResource(person);
  }

  /**
   * Same rule as the first-name handler, applied to the last-name error and icon.
   */
  public static final void onLastNameFocusChange(PersonalLoginView
                                                    loginView, View view, boolean hasFocus) {
    loginView.lastNameError.setText("");

    int person;
    if (hasFocus) {
      person = R.drawable.ic_person_white_24dp;

    } else {
      // Focus left: grey icon only while the field is empty
      if (TextUtils.isEmpty(loginView.lastNameEdit.getText())) {
        person = R.drawable.ic_person_fuse_grey_24dp;

      } else {
        person = R.drawable.ic_person_white_24dp;
      }
    }
    loginView.lastNameIcon.setImageResource(person);
  }

  public static final void onYobClick(PersonalLoginView
                                         loginView, View view ) {
    loginView.showYobDialog();

  }

  public static final void onGenderClick(PersonalLoginView
                                            loginView, View view) {
    loginView.showGenderDialog();
  }

  public static final void onResidenceClick(PersonalLoginView loginView, View v) {
    loginView.openResidenceSearch();
  }

  /**
   * Stores the localized label; validate later maps that label back to "male" or "female".
   */
  public static final void onGenderSelected(PersonalLoginView
                                               loginView, RadioButton rbMale, DialogInterface dialog, int which) {

      loginView.genderText.setText(loginView.getActivity().getString(
        rbMale.isChecked() ? R.string.male : R.string.female));

  }

  /**
   * Writes the year as a decimal string, the form that showYobDialog parses and validate stores.
   */
  public static final void onYobSelected(PersonalLoginView loginView, NumberPicker yobPicker, DialogInterface dialog, int which) {
    loginView.yobText.setText(String.valueOf(yobPicker.getValue()));
  }

}
