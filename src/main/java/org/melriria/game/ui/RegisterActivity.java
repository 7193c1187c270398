/*
 * Runs the two-page sign-up screen. Each text field validates itself as it changes and stores the
 * accepted value in a field, or null when it is rejected. The email and username checks wait for a
 * one-second pause in typing. Continue makes UsernameEmailCheckTask ask the server whether the
 * username and email are free, and that check also picks the server environment from a username
 * suffix. On success the flipper moves to the second page, where gender, unit, birth year, coach
 * mode, residence and avatar are collected. Finish runs RegistrationTask, which posts the user,
 * logs in, uploads the avatar, then asks for storage permission before startMainActivity.
 */
package org.melriria.game.ui;

import unnamed.StorageUtils;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.SpinnerObject;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.UserPlaceOfResidence;
import org.melriria.game.views.CircularImageView;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BranchLinkHandler;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DialogHelper;
import unnamed.Logger4;
import unnamed.MessageType;
import unnamed.NetworkUtils;
import unnamed.ObjectCache;
import unnamed.PermissionRequester;
import unnamed.PermissionType;
import unnamed.ServerApi;
import unnamed.StreamUtils;
import unnamed.UnitUtils;
import unnamed.UserSession;

/**
 * Implements View.OnClickListener only for the OK and Cancel buttons of the storage-permission
 * rationale dialog; every other view gets its own lambda or method reference in initViews.
 */
public class RegisterActivity extends DataDroidActivity implements View.OnClickListener {
    /**
     * Used as the log tag here and passed to each background task's constructor and to the
     * ServerApi calls.
     */
    public static final String TAG = AppUtils.getClassName(RegisterActivity.class);

    /**
     * Child 0 is the personal-info page and child 1 the second page; onBackPressed and
     * UsernameEmailCheckTask switch between them.
     */
    public ViewFlipper flipper;
    public NestedScrollView scrollView;

    // register personal info
    public EditText dobField;
    /**
     * Each field's watcher writes its accepted value into firstName, lastName, email, username or
     * password, or writes null; validateFirstPage reads only those fields, not the views.
     */
    public EditText etxtFirstName, etxtLastName, etxtEmail, etxtUsername, etxtPassword;
    public ImageView nextIcon;
    public TextView residenceText;
    /**
     * Set only by the residence search result (request code 9); while it is null, submitting in
     * coach mode is refused by showResidenceValidity.
     */
    public UserPlaceOfResidence residence;

    // register data info
    public TextView genderText;

    public TextView unitText;

    public EditText coachDescriptionField;
    public ViewFlipper coachModeFlipper;

    public CircularImageView avatarView;
    public TextView addPhotoText;

    // user saved again before starting the main activity
    public User currentUser;
    /**
     * Pending debounce timers. The watcher cancels the old one on each change so only the last
     * edit in a one-second window triggers validation.
     */
    public Timer usernameTimer;
    public Timer emailTimer;

    // image used in registration
    public String imagePath;

    /**
     * Captured once when the activity is constructed and used by validateDob as the upper bound
     * for the birth year.
     */
    public int currentYear;

    // flag for coach registration
    public boolean coachMode = false;

    public TextView residenceMustText;

    /**
     * Intent extra key holding an email to prefill on the first page.
     */
    private static String EMAIL_REQUEST = "email";

    public String firstName;

    public String lastName;

    public String email;

    public String username;

    // facebook
    public String facebookUserId = "";
    public String facebookToken = "";

    public String password;

    /**
     * -1 marks "no valid year yet"; validateDob returns true only when it has replaced this with
     * an accepted year.
     */
    public int dobYear = -1;

    /**
     * Index 0 is male and index 1 is female. initViews, the picker result and RegistrationTask all
     * index this array with genderIndex.
     */
    public SpinnerObject[] genders;
    public int genderIndex = 0;

    public SpinnerObject[] units;
    /**
     * Index into units, where 0 is meters and 1 is yards; onCreate starts it at the ordinal of the
     * default GolfUnits value, so that enum's order must match this array's order.
     */
    public int unitIndex = 0;

    public ViewFlipper residenceFlipper;

    /**
     * The year is read at construction, so a screen left open across a year boundary keeps the old
     * bound.
     */
    public RegisterActivity() {
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_screen);
        setToolbar((Toolbar) findViewById(R.id.toolbar));

        // Returns before the arrays and views are set up, so flipper and the other view fields
        // stay null; onBackPressed checks flipper for null for this case.
        if (!NetworkUtils.isConnected()) {
            DialogHelper.showSimpleError(this, getString(R.string.playgolf_no_internet_connection), getString(R.string.settings_network_issue));
            return;
        }
        // The arrays must exist before initViews, which reads units[unitIndex] and
        // genders[genderIndex].
        genders = new SpinnerObject[2];
        genders[0] = new SpinnerObject(SpinnerObject.Type.ITEM, 0, getString(R.string.male), null);
        genders[1] = new SpinnerObject(SpinnerObject.Type.ITEM, 1, getString(R.string.female), null);
        units = new SpinnerObject[2];
        units[0] = new SpinnerObject(SpinnerObject.Type.ITEM, 0, getString(R.string.meters), null);
        units[1] = new SpinnerObject(SpinnerObject.Type.ITEM,1, getString(R.string.yards), null);
        unitIndex = Enums.GolfUnits.getDefault().ordinal();
        setupToolbar();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * callback method called by personal page continue button
     *
     * @param view button clicked reference
     */
    private void validateFirstPage(View view) {

        // Each invalid field adds one line. An empty builder means every first-page value passed
        // its validator.
        StringBuilder msg = new StringBuilder();

        // A null value means the field was either rejected or never edited, since the validators
        // only run from text watchers.
        if (firstName == null) {
            msg.append(getString(R.string.registration_error_first_name)).append("\n");
        }
        if (lastName == null) {
            msg.append(getString(R.string.registration_error_last_name)).append("\n");
        }
        if (email == null) {
            msg.append(getString(R.string.registration_error_email)).append("\n");
        }
        if (username == null) {
            msg.append(getString(R.string.registration_error_username)).append("\n");
        }
        if (password == null) {
            msg.append(getString(R.string.registration_error_password)).append("\n");
        }

        // The local checks passed, so the server is asked whether the email and username are free;
        // the page only advances in UsernameEmailCheckTask.onAvailabilityResult.
        if (TextUtils.isEmpty(msg.toString())) {
            new UsernameEmailCheckTask(this).execute(new String[]{email, username});
        } else {
            DialogHelper.showSimpleError(this, null, msg.toString());
        }
    }

    /**
     *  callback method for the finish button
     *
     * @param view button clicked reference
     */

    private void submitRegistration(View view) {
        // The birth year is validated again here, so an untouched or invalid field blocks
        // submission and shows its error.
        if (validateDob(dobField) == false) {
            return;
        }
        // In coach mode a residence is required; when it is missing, showResidenceValidity swaps
        // the next icon for an alert icon.
        if (!showResidenceValidity(coachMode, residence, nextIcon))
            return;

        // No parameters are used; RegistrationTask reads every value from the activity fields.
        new RegistrationTask(this).execute(new String[0]);
    }

    /**
     * Extract all data from server response
     *
     * @param response server json response
     * @return true if operation successful
     */

    public boolean parseRegistrationResult(JSONObject response) {
        // Runs on the RegistrationTask background thread and returns true only when the response
        // holds a non-null "user" and the parsed user has an email.
        boolean result = false;
        // User.parse gets the whole response object, not just the "user" member.
        if (!response.isNull("user")) {
            try {
                final User user = User.parse(response);
                if (user.email != null) {
                    ObjectCache.saveUser(user);

                    // keep the username and password for subsequent calls
                    UserSession.setUsername(user.username);
                    // The password is taken from the field text, trimmed the same way
                    // validatePassword trims it, because the parsed user is not read for it.
                    UserSession.setPassword(etxtPassword.getText().toString().trim());

                    SharedPreferences preferences = MelriRiaApplication.getPreferences();

                    UserSession.setUserId(user.id);
                    SharedPreferences.Editor editor = preferences.edit();
                    UserSession.setFirstName(user.firstname);
                    UserSession.setLastName(user.lastname);
                    // Only the creation timestamp goes to the shared preferences directly; the
                    // other values go through UserSession.
                    editor.putString("user_created_datetime", user.created_utc_timestamp);
                    editor.apply();
                    result = true;
                }
            } catch (Exception e) {
                Logger4.logError(TAG, "Handled - parseResult:" + e, e);
            }
        }
        return result;
    }

    /**
     * obtains references to all views and sets their listeners
     */

    public final void initViews() {
        flipper = (ViewFlipper) findViewById(R.id.flipper);

        unitText = (TextView) findViewById(R.id.txt_register_unit);

        // units must already be filled, so initViews can only run after onCreate builds the
        // arrays.
        unitText.setText(units[unitIndex].title);

        dobField = (EditText) findViewById(R.id.etxt_register_dob);

        genderText = (TextView) findViewById(R.id.etxt_register_gender);

        View genderBtn = findViewById(R.id.ll_gender);
        // The gender and unit rows open SpinnerActivity with request codes 4 and 2, and
        // onActivityResult applies the choice.
        genderBtn.setOnClickListener((v) -> openGenderPicker(v));

        View unitBtn = findViewById(R.id.ll_unit);
        unitBtn.setOnClickListener((v) -> openUnitPicker(v));

        avatarView = (CircularImageView) findViewById(R.id.civ_avatar);
        // Tapping the avatar starts the gallery pick (code 5), which is followed by the crop step
        // (code 8).
        avatarView.setOnClickListener(this::openImagePicker);
        View btnContinue = findViewById(R.id.btn_register_continue);
        btnContinue.setOnClickListener(this::validateFirstPage);

        etxtFirstName = (EditText) findViewById(R.id.edtFirstName);
        // First and last name, password and birth year are validated on every change; only email
        // and username are delayed by timers.
        etxtFirstName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                validateFirstName(etxtFirstName);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        etxtLastName = (EditText) findViewById(R.id.edtLastName);
        etxtLastName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                validateLastName(etxtLastName);

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        etxtEmail = (EditText) findViewById(R.id.edtEmail);
        etxtEmail.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // validate one second after the last change
                if (emailTimer != null) {
                    emailTimer.cancel();
                    emailTimer.purge();
                    emailTimer = null;
                }
                // A new Timer is needed for each edit because a cancelled Timer cannot schedule
                // again. The local copy lets the task cancel its own timer even after emailTimer
                // has been replaced.
                final Timer timer = new Timer();
                emailTimer = timer;
                emailTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling ends the timer thread after this single run. The check goes
                        // through runOnUiThread because TimerTask runs off the UI thread and
                        // setError changes a view.
                        timer.cancel();
                        runOnUiThread(this::runEmailCheck);
                    }

                    private void runEmailCheck() {
                        validateEmail(etxtEmail);
                    }
                }, 1000);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        etxtUsername = (EditText) findViewById(R.id.etxt_register_username);

        etxtUsername.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // validate one second after the last change
                if (usernameTimer != null) {
                    usernameTimer.cancel();
                    usernameTimer.purge();
                    usernameTimer = null;
                }
                // Same debounce pattern as the email field, using usernameTimer.
                final Timer timer = new Timer();
                usernameTimer = timer;
                usernameTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Ends this timer's thread, then hands validateUsername to the UI thread.
                        timer.cancel();
                        runOnUiThread(this::runUsernameCheck);
                    }

                    private void runUsernameCheck() {
                        validateUsername(etxtUsername);
                    }
                }, 1000);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        etxtPassword = (EditText) findViewById(R.id.etxt_register_password);
        etxtPassword.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                validatePassword(etxtPassword);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // The same view was already looked up above; this watcher makes each birth-year change
        // call validateDob and update dobYear.
        dobField = (EditText) findViewById(R.id.etxt_register_dob);

        dobField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                validateDob(dobField);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        View btnFinish = findViewById(R.id.btn_register_finish);
        // submitRegistration checks the birth year and residence before starting RegistrationTask.
        btnFinish.setOnClickListener(view -> {
            submitRegistration(view);
        });

        scrollView = (NestedScrollView) findViewById(R.id.scroll_second_page);

        coachDescriptionField = (EditText) findViewById(R.id.etxt_coach_mode_descp);
        // When the coach description gains focus, the page scrolls down after a delay; see
        // onCoachDescriptionFocusChanged.
        coachDescriptionField.setOnFocusChangeListener(this::onCoachDescriptionFocusChanged);

        Switch coachModeSwitch = (Switch) findViewById(R.id.switch_coach_mode);
        // The switch drives coachMode, which controls whether a residence is required and whether
        // the coach description is sent.
        coachModeSwitch.setOnCheckedChangeListener(this::onCoachModeChanged);
        coachModeFlipper = (ViewFlipper) findViewById(R.id.flipper_coach_mode);
        addPhotoText = (TextView) findViewById(R.id.txt_add_photo);

        residenceFlipper = (ViewFlipper) findViewById(R.id.flipper_residence);
        View residenceBtn = findViewById(R.id.ll_residence);
        residenceBtn.setOnClickListener(this::openResidenceSearch);
        nextIcon = (ImageView) findViewById(R.id.img_feed_next);

        residenceMustText = (TextView) findViewById(R.id.txt_register_residence_must);
        residenceText = (TextView) findViewById(R.id.txt_register_residence);

        // Extras prefill the form, for example from a Facebook login. Values that are missing
        // arrive as null and leave the fields empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String email = extras.getString(EMAIL_REQUEST);
            etxtEmail.setText(email);
            etxtFirstName.setText(extras.getString("firstName"));
            etxtLastName.setText(extras.getString("lastName"));
            Enums.GolfGender gender = Enums.GolfGender.parseString(extras.getString("gender"));
            // Any parsed gender other than MALE, including one that cannot be parsed, selects
            // index 1.
            genderIndex = gender == Enums.GolfGender.MALE ? 0 : 1;
            String dob = extras.getString("birthday");
            if (dob != null) {
                // Only the last four characters are kept as the year. For example, a birthday
                // string ending in "1985" leaves "1985", which the watcher then checks with
                // validateDob.
                dobField.setText(dob.substring(dob.length() - 4, dob.length()));
            }

            genderText.setText(genders[genderIndex].title);

            facebookUserId = extras.getString("userid");
            facebookToken = extras.getString("fbToken");
            // A Facebook token triggers a download of the profile picture, which then goes through
            // the same crop step as a gallery pick.
            if (!TextUtils.isEmpty(facebookToken)) {
               new FacebookPictureTask(this).execute(new String[]{facebookUserId});
            }
        }
    }

    /**
     * The focus flag is true when the description field gains focus. The scroll is then posted
     * 1000 ms later on the scroll view.
     */
    private void onCoachDescriptionFocusChanged(View view, boolean showingKeyboard) {
        if (showingKeyboard) {
            scrollView.postDelayed(this::scrollToBottom, 1000);
        }
    }

    private void scrollToBottom() {
        // Scrolls to a y offset equal to the view's own height; NestedScrollView clamps this to
        // its scroll range, which brings the bottom content into view.
        scrollView.smoothScrollTo(0, scrollView.getHeight());
    }

    public final void startMainActivity() {
        // currentUser is filled only when checkStoragePermissionAndStart had to request the
        // permission; the cached user is saved back before leaving.
        if (currentUser != null) {
            ObjectCache.saveUser(currentUser);
        }

        try {
            String eventLabel = "REGISTER(" + "gamegolf" + ")";
            // Falls back to the username typed on this screen when no cached user was loaded.
            String name = currentUser != null ? currentUser.username : username;
            trackEvent("GAME GOLF", eventLabel, name);
        } catch (Exception e) {
            Logger4.logWarning(TAG, "Handled:analytics tracking-" + e.getMessage());
        }

        //start main activity

        Intent i;
        Bundle extras = getIntent().getExtras();
        // For the branch-link flow, this hands off to BranchLinkHandler and does not start an
        // activity or finish this one itself.
        if (extras != null && extras.getBoolean("isGGBranch")) {
            BranchLinkHandler.initSession(this, getIntent().getData());
        } else {
            if (extras != null && extras.getBoolean("isLinkHandler")) {
                // Forwards the original intent data so LinkHandlerActivity can handle the link
                // that led here.
                i = new Intent(this, LinkHandlerActivity.class);
                i.setData(getIntent().getData());
            } else {
                i = new Intent(this, MainActivity.class);
            }
            // CLEAR_TASK with NEW_TASK removes the registration and login screens from the back
            // stack, so Back from the next screen does not return here.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * Every path ends in startMainActivity: directly, after the request result, or from the
     * rationale dialog's buttons.
     */
    public final void checkStoragePermissionAndStart() {
        if (PermissionType.STORAGE.isGranted()) {
            startMainActivity();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The cached user is loaded before the permission prompt so startMainActivity can
                // save it back once the result arrives.
                currentUser = ObjectCache.loadUser();
                String[] permissions = {PermissionType.STORAGE.toString()};
                // Request code 6 is the one onRequestPermissionsResult handles.
                requestPermissions(permissions, 6);
            } else {
                // Below API 23, runtime permission requests do not exist, so the app continues
                // without asking.
                startMainActivity();
            }
        }
    }

    private void onCoachModeChanged(CompoundButton buttonView, boolean isChecked) {
        coachMode = isChecked;

        // INVISIBLE rather than GONE keeps the row height unchanged when the hint is hidden.
        residenceMustText.setVisibility(coachMode ? View.VISIBLE : View.INVISIBLE);

        // The flipper is set to 142 dp before either animation so the sliding child has room. The
        // listener then sets the final height: 142 dp when turning on and 1 dp when turning off.
        float dp = 142;
        ViewGroup.LayoutParams layoutParams = coachModeFlipper.getLayoutParams();
        layoutParams.height = (int) UnitUtils.dipToPx(getResources(), dp);
        coachModeFlipper.setLayoutParams(layoutParams);
        // Turning on slides the coach panel down with no out animation; turning off slides it up
        // with no in animation.
        if (isChecked) {
            Animation in = AnimationUtils.loadAnimation(this, R.anim.slide_in_down);
            in.setAnimationListener(new CoachModeAnimationListener((int) dp));
            coachModeFlipper.setInAnimation(in);
            coachModeFlipper.setOutAnimation(null);
            coachModeFlipper.showNext();
        } else {
            Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
            out.setAnimationListener(new CoachModeAnimationListener(1));
            coachModeFlipper.setInAnimation(null);
            coachModeFlipper.setOutAnimation(out);
            coachModeFlipper.showPrevious();

            // Undoes the 20 dp alert icon that showResidenceValidity may have shown, going back to
            // the 15 dp next arrow, since a residence is no longer required.
            layoutParams = nextIcon.getLayoutParams();
            layoutParams.width = layoutParams.height = (int) UnitUtils.dipToPx(nextIcon.getResources(), 15);
            nextIcon.setLayoutParams(layoutParams);
            nextIcon.setImageResource(R.drawable.next);
        }
    }

    private void openResidenceSearch(View view) {
        // The result comes back in onActivityResult with request code 9 as a parcelable "result"
        // extra.
        startActivityForResult(SearchActivity.createIntent(this, Enums.Search.RESIDENCE), 9);
    }


    /**
     * Static and side-effecting: an invalid state also switches nextIcon to a 20 dp alert. A valid
     * state leaves the icon as it is.
     */
    public static boolean showResidenceValidity(boolean coachMode, UserPlaceOfResidence residence,
                                                ImageView nextIcon) {
        // Outside coach mode this is always true; in coach mode it is true only once a residence
        // was chosen.
        boolean valid = !coachMode || (residence != null);
        if (!valid) {
            ViewGroup.LayoutParams layoutParams = nextIcon.getLayoutParams();
            layoutParams.width = layoutParams.height = (int) UnitUtils.dipToPx(nextIcon.getResources(), 20);
            nextIcon.setLayoutParams(layoutParams);
            nextIcon.setImageResource(R.drawable.ic_alert);
        }
        return valid;
    }

    private void openGenderPicker(View v) {
        Intent intent = new Intent(this, SpinnerActivity.class);
        intent.putExtra("header", getString(R.string.select_gender));
        intent.putExtra("selected", genderIndex);
        intent.putExtra("org.melriria.game.spinner_object", genders);
        // SpinnerActivity gets the current index as "selected" and returns the chosen index under
        // the same key.
        startActivityForResult(intent, 4);
        overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_dummy);
    }

    private void openUnitPicker(View v) {
        Intent intent = new Intent(this, SpinnerActivity.class);
        intent.putExtra("header", getString(R.string.select_unit));
        intent.putExtra("selected", unitIndex);
        intent.putExtra("org.melriria.game.spinner_object", units);
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_dummy);
    }

    private void openImagePicker(View v) {
        // pick an image from the gallery
        Uri pickedImage = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_PICK, pickedImage), getString(R.string.select_picture));
        // Request code 5; the chosen image URI is then sent on to ImageCropActivity.
        startActivityForResult(intent, 5);
    }

    /**
     * Implementing back button behaviors
     */
    @Override
    public void onBackPressed() {
        // Child 1 is the second page, so Back returns to the first page with a reverse slide
        // instead of leaving.
        if (flipper != null && flipper.getDisplayedChild() == 1) {
            flipper.setInAnimation(this, R.anim.slide_in_left);
            flipper.setOutAnimation(this, R.anim.slide_out_right);
            flipper.setDisplayedChild(0);
        } else {

            // Leaving registration opens LoginActivity and forwards the branch or link-handler
            // flag with the original data, so that flow can continue from there.
            Intent intent = new Intent(this, LoginActivity.class);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.getBoolean("isGGBranch")) {
                    intent.putExtra("isGGBranch", true);
                    intent.setData(getIntent().getData());
                } else if (extras.getBoolean("isLinkHandler")) {
                    intent.putExtra("isLinkHandler", true);
                    intent.setData(getIntent().getData());
                }
            }

            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * @param activityRequestCode activity request code when onActivityResult() invoked
     * @param resultCode          activity result code
     * @param photoPickerIntent   activity intention
     */

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int activityRequestCode, int resultCode, Intent photoPickerIntent) {
        super.onActivityResult(activityRequestCode, resultCode, photoPickerIntent);
        // Cancelled results are ignored, so the previous selection or avatar stays in place.
        if (resultCode == RESULT_OK) {
            switch (activityRequestCode) {
                case 4:
                    // Defaults to index 0 if the picker returned no "selected" extra.
                    genderIndex = photoPickerIntent.getIntExtra("selected", 0);
                    genderText.setText(genders[genderIndex].title);
                    break;
                case 2:
                    unitIndex = photoPickerIntent.getIntExtra("selected", 0);
                    unitText.setText(units[unitIndex].title);
                    break;
                case 5:
                    // The gallery pick is never used as is; it always goes through cropping (code
                    // 8). FacebookPictureTask also enters here by calling this method with code 5
                    // directly.
                    Uri uri = photoPickerIntent.getData();
                    Intent intent = ImageCropActivity.createCropIntent(this, uri);
                    startActivityForResult(intent, 8);
                    break;
                case 8:
                    try{
                        // The crop step returns a file path instead of a URI. The path is kept in
                        // imagePath, which RegistrationTask later uploads as the avatar.
                        imagePath = photoPickerIntent.getStringExtra("imagePath");
                        Bitmap thumbnail;
                        try (FileInputStream fis = new FileInputStream(imagePath)) {
                            thumbnail = BitmapFactory.decodeStream(fis);
                        }
                        // The decoded image is cropped to a square for the circular avatar view,
                        // and the "add photo" hint is hidden.
                        avatarView.setImageBitmap(AppUtils.cropToSquare(thumbnail));
                        addPhotoText.setVisibility(View.GONE);
                    } catch (Exception ex){
                        Logger4.logError(TAG, "Handled - onActivityResult:" + ex, ex);
                        MessageType.showMessage(this, R.string.logging_error_loading_image, MessageType.ERROR);
                    }
                    break;

                case 9:
                    // Child 1 of the residence flipper shows the chosen place name.
                    residenceFlipper.setDisplayedChild(1);
                    residence = photoPickerIntent.getParcelableExtra("result");
                    residenceText.setText(residence.display_name);
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons of the rationale dialog from onRequestPermissionsResult reach this
        // listener.
        if (v.getId() == R.id.btnOK) {
            //get storage permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = {PermissionType.STORAGE.toString()};
                // Asks again with request code 6, so the answer comes back to
                // onRequestPermissionsResult.
                PermissionRequester.request(this, permissions, 6);
            }
        } else if (v.getId() == R.id.btnCancel) {
            //start main activity without storage access
            startMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 6: {
                // If request is cancelled, the result arrays are empty.
                boolean permissionGranted = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (permissionGranted) {
                    startMainActivity();
                } else {
                    // When the system says a rationale should be shown, the app explains with a
                    // dialog whose buttons come back to onClick. Otherwise it continues without
                    // the permission.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && shouldShowRequestPermissionRationale(PermissionType.STORAGE.toString())) {
                        DialogHelper.showOkCancel(this, getString(R.string.registration_write_external_storage), getString(R.string.registration_permission_to_write), getString(R.string.disagree), getString(R.string.agree), this);
                    } else {
                        startMainActivity();
                    }
                }
                break;
            }
            default : {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Input Field Validators
     */


    public final boolean validateEmail(EditText edt) {
        // The trimmed text must fully match Android's EMAIL_ADDRESS pattern. On failure the field
        // is cleared to null so validateFirstPage reports it.
        String temail = edt.getText().toString().trim();
        if (!isValidEmail(temail)) {
            edt.setError(getString(R.string.registration_invalid_email));
            email = null;
        } else {
            email = temail;
            edt.setError(null);
        }
        return email != null;
    }

    // validating name
    public final void validateFirstName(EditText edt) {
        String tfirstname = edt.getText().toString().trim();
        // The character check allows only ASCII letters, digits and underscore, so names with
        // spaces, hyphens or accents are rejected.
        if (tfirstname.length() <= 0) {
            edt.setError(getString(R.string.registration_empty_first_name));
            firstName = null;
        } else if (!tfirstname.matches("[a-zA-Z0-9_]+")) {
            edt.setError(getString(R.string.registration_alphanumeric));
            firstName = null;
        } else {
            firstName = tfirstname;
            edt.setError(null);
        }
    }

    /**
     * Same rules as validateFirstName, applied to the last name.
     */
    public final void validateLastName(EditText edt) {
        String lastname = edt.getText().toString().trim();
        if (lastname.length() <= 0) {
            edt.setError(getString(R.string.registration_empty_last_name));
            lastName = null;
        } else if (!lastname.matches("[a-zA-Z0-9_]+")) {
            edt.setError(getString(R.string.registration_alphanumeric));
            lastName = null;
        } else {
            lastName = lastname;
            edt.setError(null);
        }
    }

    // check date of birth validity and evaluate if valid return else not

    public final boolean validateDob(EditText edt) {
        // Non-numeric text makes parseInt throw, and the catch below turns that into the
        // invalid-year error.
        try {
            String sdob = edt.getText().toString().trim();
            int intdob = Integer.parseInt(sdob);
            // Both bounds are exclusive. With currentYear equal to Y, 1901 through Y - 11 are
            // accepted, so someone born in Y - 10 is rejected.
            if (intdob <= 1900 || intdob >= currentYear - 10)
                throw new Exception("Not a valid DOB");
            dobYear = intdob;
            edt.setError(null);
        } catch (Exception e) {
            edt.setError(getString(R.string.registration_invalid_dob));
            Logger4.logError(TAG, "Handled - isValidDOB:" + e, e);
            // Resetting to -1 makes the return value false and makes submitRegistration refuse to
            // continue.
            dobYear = -1;
        }

        return dobYear != -1;
    }

    public final void validatePassword(EditText edt) {
        String pass = edt.getText().toString().trim();
        // limiting length validator
        if (pass.length() <= 3) {
            edt.setError(getString(R.string.registration_password_length));
            password = null;
        } else {
            password = pass;
            edt.setError(null);
        }
    }

    public final boolean validateUsername(EditText view) {

        String username = view.getText().toString().trim();
        if (username.length() <= 0) {
            view.setError(getString(R.string.registration_empty_username));
            this.username = null;
            return false;
        }

        // the server suffix is not part of the checked name
        String plainUsername = username;
        // Only a trailing "@CI" or "@RC" is removed before the character check. The stored
        // username keeps the suffix so UsernameEmailCheckTask can read it. For example, "bob_1@CI"
        // is checked as "bob_1" and stored as "bob_1@CI".
        if (username.endsWith("@CI") || username.endsWith("@RC")) {
            plainUsername = username.substring(0, username.length() - 3);
        }
        if (!plainUsername.matches("[a-zA-Z0-9_]+")) {
            view.setError(getString(R.string.registration_alphanumeric));
            this.username = null;
        } else {
            this.username = username;
            view.setError(null);
        }
        return this.username != null;
    }

    @Override
    public String getScreenName() {
        return "Registration";
    }

    /**
     * Static so it holds the activity only through a WeakReference. Each step gets the activity
     * again and does nothing if it is gone.
     */
    public static class RegistrationTask extends BackgroundTask {
        public final WeakReference activityRef;
        public String coachDescription;
        public Dialog progressDialog;
        public String cleanUsername;

        public RegistrationTask(RegisterActivity activity) {
            super(TAG);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            RegisterActivity activity = (RegisterActivity) activityRef.get();
            if (activity == null) {
                return;
            }

            // The dialog is created on the UI thread before the work starts and dismissed in
            // onPostExecute.
            progressDialog = DialogHelper
                    .createDialogWithMessage(activity, activity.getString(R.string.dialog_registering));
            // The description is read here on the UI thread so doInBackground does not have to
            // read the EditText.
            coachDescription = activity.coachDescriptionField.getText().toString();
        }

        /**
         * Registers a new user and uploads the chosen avatar.
         *
         * @return "valid_user" on success, otherwise an error message or an empty string
         */

        public String doInBackground(String... p) {
            // A null result from a finished activity is never shown, because onPostExecute also
            // returns early when the activity is gone.
            RegisterActivity activity = (RegisterActivity) activityRef.get();
            if (activity == null) {
                return null;
            }

            String response = "";
            try {
                // The server receives the displayed picker titles in lower case, using Locale.US
                // so the lowering does not depend on the device locale.
                String gendersCap = activity.genders[activity.genderIndex].title.toLowerCase(Locale.US);
                String unitsDistanceMeasure = activity.units[activity.unitIndex].title.toLowerCase(Locale.US);

                // strip the server suffix from the username
                cleanUsername = activity.username;
                // Any username containing "@CI" or "@RC" loses its last three characters. For
                // example, "bob_1@RC" is sent as "bob_1".
                if (activity.username.contains("@CI")) {
                    cleanUsername = activity.username.substring(0, activity.username.length() - 3);
                } else if (activity.username.contains("@RC")) {
                    cleanUsername = activity.username.substring(0, activity.username.length() - 3);
                }

                // the new user JSONObject
                JSONObject user = new JSONObject();
                user.put("email", activity.email);
                user.put("username", cleanUsername);
                user.put("password", activity.password);
                user.put("firstname", activity.firstName);
                user.put("lastname", activity.lastName);
                user.put("gender", gendersCap);
                user.put("year", activity.dobYear);
                user.put("distance_uom", unitsDistanceMeasure);

                // Coach Mode
                user.put("coach_mode", activity.coachMode ? 1 : 0);
                if (activity.coachMode) {
                    user.put("coach_description", coachDescription);
                }
                // Facebook Connect
                if (!TextUtils.isEmpty(activity.facebookToken)) {
                    user.put("userid", activity.facebookUserId);
                    user.put("type", "facebook");
                    user.put("token", activity.facebookToken);
                }
                // The residence is sent as a nested object only when one was chosen, which
                // submitRegistration requires in coach mode.
                if (activity.residence != null) {
                    JSONObject JSONresidence = new JSONObject();
                    JSONresidence.put("latitude", activity.residence.latitude);
                    JSONresidence.put("longitude", activity.residence.longitude);
                    JSONresidence.put("city", activity.residence.city);
                    JSONresidence.put("state", activity.residence.state);
                    JSONresidence.put("country", activity.residence.country);
                    JSONresidence.put("display_name", activity.residence.display_name);
                    JSONresidence.put("teleport_slug", activity.residence.teleport_slug);
                    JSONresidence.put("geoname_id", activity.residence.geoname_id);
                    user.put("user_place_of_residence_json", JSONresidence);
                }

                // postJsonToServer goes to the environment set in ApiUrls.environment by
                // UsernameEmailCheckTask on the first page.
                JSONObject responseObject = ServerApi.postJsonToServer(user);
                // If parsing fails, response stays "" and onPostExecute shows the generic
                // registration error.
                if (activity.parseRegistrationResult(responseObject)) {
                    // log in with the new credentials
                    ServerApi.loginWithCredentials(cleanUsername, activity.password, TAG);

                    // An avatar upload failure returns its message right away, so the result is
                    // not "valid_user" and the error dialog appears even though the account
                    // exists.
                    if (activity.imagePath != null) {
                        String result = AppUtils.sendImage(ApiUrls.userProfileUrl(), activity.imagePath, "1");
                        if (result == null) {
                            return activity.getString(R.string.registration_error_avatar) + "\n";
                        }
                        // The upload reply is wrapped as a "user" member so User.parse can read
                        // it. org.json accepts the single-quoted key.
                        result = "{'user': " + result + "}";
                        JSONObject userJson = new JSONObject(result);
                        User avUser = User.parse(userJson);
                        // Only the avatar from the upload is merged into the cached user; the
                        // settings come from the upload reply.
                        User currentUser = ObjectCache.loadUser();
                        if (currentUser != null) {
                            currentUser.avatar = avUser.avatar;
                        }
                        ObjectCache.saveSettings(avUser.attribute_value);
                        ObjectCache.saveUser(currentUser);
                    }

                    // This exact string is the success marker that onPostExecute compares against.
                    response = "valid_user";
                }

            } catch (Exception e) {
                Logger4.logError(TAG, "Handled exception:" + e, e);
                // Only exceptions whose message contains "VolleyError" followed by a JSON body
                // yield field errors. Every other failure returns "", which onPostExecute shows as
                // the generic error.
                if (e.getMessage() != null) {
                    String message = e.getMessage();
                    if (message.contains("VolleyError")) {
                        try {
                            response = "";
                            StringBuilder errorString = new StringBuilder();
                            // The offset 12 is the length of "VolleyError:", so the substring
                            // starts right after it. For example,
                            // 'VolleyError:{"email":["taken"]}' parses to an object whose email
                            // array adds "taken.\n".
                            String entity = message.substring(message.indexOf("VolleyError:") + 12, message.length());
                            JSONObject responseJson = new JSONObject(entity);
                            // Each of "username" and "email" may be an array, giving one line per
                            // message, or a single string.
                            if (!responseJson.isNull("username")) {
                                JSONArray jsonArray = responseJson.optJSONArray("username");
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        errorString.append(jsonArray.getString(i)).append(".\n");
                                    }
                                } else {
                                    String oneString = responseJson.optString("username");
                                    if (oneString != null) {
                                        errorString.append(oneString).append("\n");
                                    }
                                }
                            }
                            if (!responseJson.isNull("email")) {
                                JSONArray jsonArray = responseJson.optJSONArray("email");
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        errorString.append(jsonArray.getString(i)).append(".\n");
                                    }
                                } else {
                                    String oneString = responseJson.optString("email");
                                    if (oneString != null) {
                                        errorString.append(oneString).append(".\n");
                                    }
                                }
                            }
                            // A general "error" member is added with an "Error: " prefix. If none
                            // of the three keys is present, the result is "" and the generic error
                            // appears.
                            if (!responseJson.isNull("error")) {
                                String oneString = responseJson.optString("error");
                                if (oneString != null) {
                                    errorString.append("Error: ").append(oneString).append(".\n");
                                }
                            }

                            // extract the error messages
                            response = errorString.toString();
                        } catch (Exception exception) {
                            Logger4.logError(TAG, "Handled - RequestTask.doInBackground:" + exception, exception);
                            response = "";
                        }
                    } else {
                        response = "";
                    }
                } else {
                    response = "";
                }
            }
            return response;
        }

        /**
         * Runs on the UI thread and turns the string from doInBackground into one of three
         * outcomes: generic error, success, or server messages with a support note.
         */
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            RegisterActivity activity = (RegisterActivity) activityRef.get();
            if (activity == null) {
                return;
            }

            AppUtils.dismissDialog(progressDialog);
            // Covers a failed parse, an unknown exception and a null result alike.
            if (TextUtils.isEmpty(result)) {
                DialogHelper.showSimpleError(activity, null,
                        activity.getString(R.string.registration_no_register));
            } else if (result.equals("valid_user")) {
                // Success goes through the storage-permission step, which always ends in
                // startMainActivity.
                activity.checkStoragePermissionAndStart();
            } else {
                DialogHelper.showSimpleError(activity, null,
                        result + "\n" + activity.getString(R.string.registration_customer_support));
            }
        }

        /**
         * BackgroundTask calls these Object-typed methods; they cast and pass on to the
         * String-typed versions above.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            return doInBackground((String[]) objects);
        }

        @Override
        public void onPostExecute(Object object) {
            onPostExecute((String) object);
        }
    }

    /**
     * The whole sequence must match the pattern; find-style partial matches are not accepted.
     */
    public final boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Fetches the Facebook profile picture of the id passed in, saves it to a cache file and feeds
     * it into the gallery-pick path.
     */
    public static class FacebookPictureTask extends BackgroundTask {
        public final WeakReference activityRef;

        public FacebookPictureTask(RegisterActivity activity) {
            super(TAG);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return fetchPicture((String[]) objects);
        }

        @Override
        public void onPostExecute(Object object) {
            onPictureDownloaded((File) object);
        }

        /**
         * Returns the written file, or null on any failure. The output stream is closed in every
         * case.
         */
        public File fetchPicture(String ... parameters) {
            FileOutputStream out = null;
            try {

                File folder = StorageUtils.getCacheDir(null);
                File picture = new File(folder, "fb_picture.jpg");
                // Builds the Graph API public picture URL from the user id in parameters[0] and
                // asks for the large size.
                String uri = "https://graph.facebook.com/" + parameters[0] + "/picture?type=large";

                ImageLoader imageLoader = ImageLoader.getInstance();
                // loadImageSync blocks; it is only called here in the background step.
                Bitmap bitmap = imageLoader.loadImageSync(uri);
                // create the destination folder
                if (!folder.exists() || !folder.isDirectory()) {
                    // The folder is created if needed before the file is opened for writing, since
                    // FileOutputStream does not create parent folders.
                    folder.mkdirs();
                }

                final ByteArrayOutputStream os = new ByteArrayOutputStream();
                // The bitmap is written as PNG even though the file is named .jpg. The quality
                // argument of 0 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
                byte[] data = os.toByteArray();

                out = new FileOutputStream(picture);
                out.write(data);
                out.flush();
                return picture;

            } catch (Exception e) {
                Logger4.logError(TAG, "FetchFacebookPicture: " + e, e);
            } finally {
                StreamUtils.closeQuietly(out);
            }
            return null;
        }

        /**
         * Runs on the UI thread after fetchPicture. A null file means the download or write
         * failed.
         */
        public void onPictureDownloaded(File picture) {
            super.onPostExecute(picture);
            RegisterActivity activity = (RegisterActivity) activityRef.get();
            if (activity == null) {
                return;
            }

            if (picture == null) {
                DialogHelper.showSimpleError(activity,
                        activity.getString(R.string.registration_facebook_picture),
                        activity.getString(R.string.registration_facebook_picture_issue));

            } else {
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(picture));
                // A file URI with RESULT_OK and code 5 makes onActivityResult open the crop
                // screen, as after a gallery pick.
                activity.onActivityResult(5, RESULT_OK, intent);
            }
        }
    }

    /**
     * AsyncTask class instantiated to make a email and username check call to
     * the server.
     *
     */
    public static class UsernameEmailCheckTask extends BackgroundTask {
        public final WeakReference activityRef;
        public Dialog progressDialog;
        public String email;
        public String username;
        public String cleanUsername;

        public UsernameEmailCheckTask(RegisterActivity activity) {
            super(TAG);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            RegisterActivity activity = (RegisterActivity) activityRef.get();
            if (activity == null) {
                return;
            }

             progressDialog = DialogHelper
                     .createDialogWithMessage(activity, activity.getString(R.string.registration_validating));
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return checkAvailability((String[]) objects);
        }

        @Override
        public void onPostExecute(Object object) {
            onAvailabilityResult((JSONObject) object);
        }

        /**
         * Runs in the background. As well as asking the server, it sets the global
         * ApiUrls.environment and saves it as "connectionType", which changes the server used by
         * later calls, including registration.
         */
        public JSONObject checkAvailability(String ... parameters) {
            JSONObject result = null;
            try {
                this.email = parameters[0];
                this.username = parameters[1];

                // extract connectionType if any
                SharedPreferences preferences = MelriRiaApplication.getPreferences();

                SharedPreferences.Editor editor = preferences.edit();
                // Suffixes are checked in order with contains. A username with none of them
                // selects PROD. The matching branch removes the last three characters to get
                // cleanUsername.
                cleanUsername = username;
                if (username.contains("@CI")) {
                    cleanUsername = username.substring(0, username.length() - 3);
                    editor.putString("connectionType", ApiUrls.ServerEnvironment.CI.toString());
                    ApiUrls.environment = ApiUrls.ServerEnvironment.CI;
                } else if (username.contains("@RC")) {
                    cleanUsername = username.substring(0, username.length() - 3);
                    editor.putString("connectionType", ApiUrls.ServerEnvironment.RC.toString());
                    ApiUrls.environment = ApiUrls.ServerEnvironment.RC;
                } else if (username.contains("@JEREMY")) {
                    cleanUsername = username.substring(0, username.length() - 3);
                    editor.putString("connectionType", ApiUrls.ServerEnvironment.JEREMY.toString());
                    ApiUrls.environment = ApiUrls.ServerEnvironment.JEREMY;
                } else if (username.contains("@HIKE")) {
                    cleanUsername = username.substring(0, username.length() - 3);
                    editor.putString("connectionType", ApiUrls.ServerEnvironment.HIKE.toString());
                    ApiUrls.environment = ApiUrls.ServerEnvironment.HIKE;
                } else {
                    editor.putString("connectionType", ApiUrls.ServerEnvironment.PROD.toString());
                    ApiUrls.environment = ApiUrls.ServerEnvironment.PROD;
                }
                // apply writes the chosen environment asynchronously; ApiUrls.environment above is
                // already set for the request that follows.
                editor.apply();

                // make request
                String request = "username=" + URLEncoder.encode(cleanUsername, "UTF-8")
                        + "&email=" + URLEncoder.encode(email, "UTF-8");
                // The request is form-encoded with UTF-8 URL encoding of the clean username and
                // email. Any exception leaves result null, which is shown as a connection error.
                result = ServerApi.validateUser(request, TAG);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        /**
         * Runs on the UI thread with the validateUser reply, or null when the request failed.
         */
        public void onAvailabilityResult(JSONObject response) {
            super.onPostExecute(response);
            RegisterActivity activity = (RegisterActivity) activityRef.get();
            if (activity == null) {
                return;
            }

            AppUtils.dismissDialog(progressDialog);
            if (response == null) {
                DialogHelper.showSimpleError(activity,
                        activity.getString(R.string.dialog_error_connection_error_title),
                        activity.getString(R.string.dialog_error_connection_error_message));
            } else {
                // Each flag counts as available only when the server sends it as true; a missing
                // key counts as taken.
                boolean isUsernameValid = response.optBoolean("username", false);
                boolean isEmailValid = response.optBoolean("email", false);
                // The username and email that were checked are copied back into the activity
                // before moving on, so the second page registers exactly those values.
                if (isEmailValid && isUsernameValid) {
                    activity.username = this.username;
                    activity.email = this.email;

                    activity.flipper.setInAnimation(activity, R.anim.slide_in_right);
                    activity.flipper.setOutAnimation(activity, R.anim.slide_out_left);
                    activity.flipper.setDisplayedChild(1);
                } else {
                    StringBuilder errorString = new StringBuilder();
                    if (!isUsernameValid) {
                        // The username message uses the stripped name, while the email message
                        // uses activity.email.
                        errorString.append("Username ").append(this.cleanUsername)
                                .append(activity.getString(R.string.registration_already_taken)).append("\n");
                    }
                    if (!isEmailValid) {
                        errorString.append("Email ").append(activity.email)
                                .append(activity.getString(R.string.registration_already_registered)).append(" \n");
                    }

                    DialogHelper.showSimpleError(activity,
                            activity.getString(R.string.dialog_error_title),
                            errorString.toString());
                }
            }
        }
    }

    /**
     * Non-static inner class because onAnimationEnd resizes the activity's coachModeFlipper.
     */
    public class CoachModeAnimationListener implements Animation.AnimationListener {
        public final int size;

        /**
         * size is in dp and is turned into pixels when the animation ends.
         */
        public CoachModeAnimationListener(int size) {
            this.size = size;
        }

        @Override
        public void onAnimationStart(Animation animation) { }

        /**
         * Sets the flipper's final height once the slide finishes: 142 dp to keep the coach panel,
         * or 1 dp to collapse it after it slides away.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            ViewGroup.LayoutParams layoutParams = coachModeFlipper.getLayoutParams();
            layoutParams.height = (int) UnitUtils.dipToPx(getResources(), size);
            coachModeFlipper.setLayoutParams(layoutParams);
        }

        @Override
        public void onAnimationRepeat(Animation animation) { }
    }
}
