/*
 * Fragment hosted in TaggingActivity that shows the round menu: score, over/under, holes, course,
 * date, a chart, a hole picker and device info. onViewCreated reads the initial figures from the
 * arguments, binds every view field and routes button clicks through onClick to handleMenuClick.
 * roundMenuFlipper pages are 0 for the main menu, 1 for the hole picker and 2 for the end-round
 * page. Choices that the activity must act on are sent back through onActivityResultForward with
 * REQUEST_ROUND_MENU and a "selected" extra. updateRoundData delivers data that arrives later. It
 * can finish a scorecard request made before that data existed.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.data.model.object.MySparseArray;
import org.melriria.game.ui.DeviceFileList;
import org.melriria.game.ui.ScorecardActivity;
import org.melriria.game.ui.TaggingActivity;
import org.melriria.game.ui.WebActivity;
import org.melriria.game.ui.remy.settings.DeviceSettingsActivity;
import org.melriria.game.views.GameHistoryCustomBarChart;

/**
 * Fragment that holds all the views for the round menu
 */

public class RoundMenuFragment extends TrackedScreenFragment implements View.OnClickListener {

    /**
     * Used as the log tag, the screen name and the tag passed to ActionRepository.isKnownDevice.
     */
    public static final   String    TAG       = AppUtils.getClassName(RoundMenuFragment.class);
    /**
     * Defaults last only until onViewCreated reads the arguments or updateRoundData replaces them.
     */
    public                long      score       = 0;
    public                long      overUnder   = 0;
    public                String    holes       = "";
    public                String    courseName;
    /**
     * Child 0 is shown while no chart data is present, and child 1 once chart items exist.
     */
    public                ViewFlipper contentFlipper;
    public                ActionBar   actionBar;
    public                ViewFlipper roundMenuFlipper;
    /**
     * Stays null until updateRoundData supplies it. handleMenuClick uses null to decide between
     * opening the scorecard and showing the loading dialog.
     */
    public MySparseArray                         scorecard;
    public GameHistoryCustomBarChart              chart;
    public TextView                             scoreText;
    public TextView                             overUnderText;
    public TextView                             holesText;
    public TextView                             courseText;
    public TextView                             dateText;
    public ArrayList                            chartItems;
    /**
     * Enabled only once chart data is present, by showEndRound or updateRoundData.
     */
    public View                                 endRoundTwoButton;
    public CheckBox                             statsCheckBox;
    public CheckBox publicCheckBox;
    /**
     * Set when the scorecard is requested before its data has arrived. updateRoundData checks
     * whether it is still showing, and if so opens the scorecard.
     */
    public Dialog  loadingDialog;

    /**
     * Taken from the "bluetooth_device" argument. updateDeviceInfo sets it back to null when
     * ActionRepository does not recognise the device.
     */
    public BluetoothDevice bluetoothDevice;
    public final BluetoothFirmwareManager locationHelper = BluetoothFirmwareManager.getInstance();

    private void resetTaggingState() {
        // Runs after a delay from onResume, so the fragment may be detached by then. Without this
        // check the activity cast would fail.
        if (getActivity() == null) return;
        ((TaggingActivity) getActivity()).setEditMode(false);
        ((TaggingActivity) getActivity()).setMapLocked(false);
    }

    /**
     * Handles a click on the medallion item being shown.
     *
     * @param view medallion item view.
     */
    private void onMedallionClicked(View view) {
        // The medallion check comes first. A device not registered under either class throws
        // instead of opening anything.
        if (ActionRepository.findDevice(bluetoothDevice.getAddress(), MedallionDevice.class) != null) {
            startActivity(DeviceSettingsActivity.createIntent(getActivity(), bluetoothDevice, false, true, true));
        } else if (ActionRepository.findDevice(bluetoothDevice.getAddress(), BluetoothDeviceInfo.class) != null) {
            startActivity(new Intent(getActivity(), DeviceFileList.class));
        } else {
            // we should not be here
            throw new RuntimeException("This should not be called");
        }
    }

    /**
     * open the scorecard activity
     */
    public final void openScorecard() {

        FragmentActivity parentActivity = getActivity();
        // Returns silently when the fragment is detached or has no arguments.
        if (parentActivity == null) return;

        Bundle arguments = getArguments();
        if (arguments == null) return;
        // Writes into the fragment's own arguments bundle, so these keys remain in the arguments
        // after the call. The "score" key carries overUnder as text, for example -2 becomes "-2".
        arguments.putInt("type", 3);

        arguments.putString("score", String.valueOf(overUnder));
        arguments.putString("holes", holes);
        arguments.putParcelableArrayList("scorecard", (ArrayList) scorecard.asList());
        Intent scorecardIntent = ScorecardActivity.createIntentFromBundle(parentActivity, arguments);
        startActivity(scorecardIntent);

    }

    /**
     * Show the end round page with the session chart
     */
    public final void showEndRound(boolean shouldDoAnimation) {
        // Catches failures such as view fields still null when this runs before onViewCreated, and
        // logs them.
        try {
            scoreText.setText(String.valueOf(score));

            actionBar.setTitle(getString(R.string.title_end_round));

            // Zero shows the even text. A positive value such as 3 fills the over string with 3. A
            // negative value such as -2 is passed to the under string unchanged, sign included.
            if (overUnder == 0) {
                overUnderText.setText(R.string.round_menu_even);
            } else if (overUnder > 0) {
                overUnderText.setText(getString(R.string.round_menu_over, overUnder));
            } else {
                overUnderText.setText(getString(R.string.round_menu_under, overUnder));
            }
            holesText.setText(holes);
            courseText.setText(courseName);

            // The day of month is formatted without a leading zero and parsed back to a number so
            // the matching ordinal suffix can be looked up.
            String day = new SimpleDateFormat("d", Locale.US).format(new Date(System.currentTimeMillis()));

            long i = UnitUtils.parseCgToLong(day);
            String monthDayName = UnitUtils.ordinalSuffix((int) i);
            // The suffix is quoted as a literal inside the pattern. With a suffix of "rd" on the
            // 3rd, the date reads as the weekday, then "3rd,", then the month name and the
            // four-digit year.
            DateFormat formatter = new SimpleDateFormat("EEEE d'" + monthDayName + ",' MMMM yyyy", Locale.US);
            String newDate = formatter.format(new Date(System.currentTimeMillis()));
            dateText.setText(String.valueOf(newDate));

            // The chart page and the second end-round button are used only when chart items exist.
            // Otherwise the empty page shows and the button stays disabled.
            if (chartItems != null) {
                chart.setMData(chartItems);
                contentFlipper.setDisplayedChild(1);
                endRoundTwoButton.setEnabled(true);
            } else {
                contentFlipper.setDisplayedChild(0);
                endRoundTwoButton.setEnabled(false);
            }

            // Without animation the flipper keeps whatever in/out animations were last set on it.
            if (shouldDoAnimation) {
                roundMenuFlipper.setInAnimation(getActivity(), R.anim.slide_in_right);
                roundMenuFlipper.setOutAnimation(getActivity(), R.anim.slide_out_left);
            }
            roundMenuFlipper.setDisplayedChild(2);

        } catch (Exception ex) {
            Logger4.error(TAG, "Handled - endRound:" + ex, ex);
        }
    }


    public static RoundMenuFragment newInstance(Bundle bundle) {
        RoundMenuFragment roundMenuFragment = new RoundMenuFragment();
        // A null bundle leaves the fragment with no arguments, so onCreate falls back to an empty
        // course name.
        if (bundle != null) {
            roundMenuFragment.setArguments(bundle);
        }
        return roundMenuFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure here, including missing arguments, is logged and leaves an empty course
            // name.
            courseName = getArguments().getString("golf_course_name", "");
        } catch (Exception ex) {
            Logger4.error(TAG, "Handled - onCreate:" + ex, ex);
            courseName = "";
        }
        // Needed so the toolbar's up item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_round_menu, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new StringBuilder().append("onOptionsItemSelected:").append(item.getItemId());
        switch (item.getItemId()) {
            // The up arrow is handled as back within the menu and reported as consumed.
            case android.R.id.home:
                goBack();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void goBack() {
        // The flipper is null until onViewCreated has run, so there is nothing to go back from
        // yet.
        if (roundMenuFlipper == null) {
            Logger4.warn(TAG, "onBackPressed flipper is null");
            return;
        }
        // From the main page the selection is forwarded to the activity as a home choice. From any
        // other page the menu returns to page 0 with the reverse slide and the course title.
        if (roundMenuFlipper.getDisplayedChild() == 0) {
            // pretend we were pressed from here
            Intent exitIntent = new Intent();
            exitIntent.putExtra("selected", android.R.id.home);
            ((TaggingActivity) getActivity()).onActivityResultForward(TaggingActivity.REQUEST_ROUND_MENU, Activity.RESULT_OK, exitIntent);
        } else {
            actionBar.setTitle(courseName);
            roundMenuFlipper.setInAnimation(getActivity(), R.anim.slide_in_left);
            roundMenuFlipper.setOutAnimation(getActivity(), R.anim.slide_out_right);

            roundMenuFlipper.setDisplayedChild(0);
        }
    }

    public final void handleMenuClick(int id) {
        new StringBuilder().append("onClick:").append(id);
        // Cases that break send this intent to the activity with the clicked id under "selected".
        // Cases that return are handled only inside the fragment.
        Intent intent = new Intent();
        switch (id) {
            case R.id.btn_roundmenu_scorecard:
                // When the data is missing, only the loading dialog is shown here. updateRoundData
                // later opens the scorecard if that dialog is still showing.
                if (scorecard != null) {
                    this.openScorecard();
                } else {
                    loadingDialog = DialogHelper.createDialogWithTitle(getContext(), getString(R.string.scorecardloadingmsg), true);
                }
                break;
            case R.id.btn_roundmenu_jumptohole:
                actionBar.setTitle(getString(R.string.title_select_hole));
                roundMenuFlipper.setInAnimation(getActivity(), R.anim.slide_in_right);
                roundMenuFlipper.setOutAnimation(getActivity(), R.anim.slide_out_left);

                roundMenuFlipper.setDisplayedChild(1);
                return;
            // Skip and dashboard carry no extra data and only forward their id.
            case R.id.txt_dialog_sign_skip:
            case R.id.btn_roundmenu_dashboard:
                break;
            // Opens the help page and then also forwards the id to the activity.
            case R.id.btn_roundmenu_Help:
                Intent gotoHelp = new Intent(getActivity(), WebActivity.class);
                gotoHelp.putExtra("url", "https://support.example/?b_id=10625");
                gotoHelp.putExtra("title", "Support");
                getActivity().startActivity(gotoHelp);
                break;
            case R.id.btn_roundmenu_endround:
                showEndRound(true);
                return;
            // Adds both checkbox states to the forwarded intent.
            case R.id.btn_roundmenu_endround_two:
                intent.putExtra("stats", statsCheckBox.isChecked());
                intent.putExtra("public", publicCheckBox.isChecked());
                break;
            // Ids not listed here are ignored and send nothing.
            default:
                return;
        }
        intent.putExtra("selected", id);
        ((TaggingActivity) getActivity()).onActivityResultForward(TaggingActivity.REQUEST_ROUND_MENU, Activity.RESULT_OK, intent);
    }

    public final void saveGpsSource(String gpsSource) {
        // The chosen source is stored under "GPSSOURCE" with apply, which writes asynchronously.
        // The activity is then told with "selected" 0.
        SharedPreferences.Editor editor = MelriRiaApplication.getPreferences().edit();
        editor.putString("GPSSOURCE", gpsSource);
        editor.apply();

        Intent intent = new Intent();
        intent.putExtra("selected", 0);
        ((TaggingActivity) getActivity()).onActivityResultForward(TaggingActivity.REQUEST_ROUND_MENU, Activity.RESULT_OK, intent);
    }

    /**
     * sets the chart and score data once it has loaded
     */
    public void updateRoundData(ArrayList newChartItems, long newScore, long newOverUnder, String newHoles, MySparseArray newScorecard) {
        // The fields are stored first so that openScorecard, called just below, sees the new
        // scorecard.
        chartItems = newChartItems;
        score = newScore;
        overUnder = newOverUnder;
        holes = newHoles;
        scorecard = newScorecard;

        // Completes a scorecard request that was waiting on this data.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            AppUtils.dismissDialog(loadingDialog);
            this.openScorecard();
        }

        // Unlike showEndRound, this always switches to the chart page and enables the button, even
        // when newChartItems is null. Failures from unbound views are logged.
        try {
            scoreText.setText(String.valueOf(score));
            if (overUnder == 0) {
                overUnderText.setText(R.string.round_menu_even);
            } else if (overUnder > 0) {
                overUnderText.setText(getString(R.string.round_menu_over, overUnder));
            } else {
                overUnderText.setText(getString(R.string.round_menu_under, overUnder));
            }
            holesText.setText(String.valueOf(holes));
            chart.setMData(chartItems);
            contentFlipper.setDisplayedChild(1);
            endRoundTwoButton.setEnabled(true);
        } catch (Exception ex) {
            Logger4.error(TAG, "Handled - updateCharData:" + ex, ex);
        }
    }

    /**
     * Update medallion information is available or clear it when presented previously.
     */
    public final void updateDeviceInfo() {
        // Needs the fragment's view to exist, so it runs only from onViewCreated onward.
        View deviceInfoLayout = getView().findViewById(R.id.device_info_layout);

        if (bluetoothDevice == null) { // medallion has been never connected
            deviceInfoLayout.setVisibility(View.GONE);
        } else {
            // An unknown device is forgotten and the info block hidden, so later calls treat it as
            // never connected.
            if (ActionRepository.isKnownDevice(bluetoothDevice, TAG)) {
                deviceInfoLayout.setVisibility(View.VISIBLE);
                deviceInfoLayout.findViewById(R.id.medallion_absent_layout).setVisibility(View.GONE);

                BaseDevice device = ActionRepository.findDevice(bluetoothDevice.getAddress(), BaseDevice.class);

                ((TextView) deviceInfoLayout.findViewById(R.id.medallion_short_info_id))
                        .setText(Long.toString(device.getId()));

                ((ImageView) deviceInfoLayout.findViewById(R.id.medallion_short_info_logo_img))
                        .setImageResource(R.drawable.pro_medallion);

                // The device kind code selects the medallion type. Its icon replaces the default
                // logo set just above, and its name fills the label.
                MedallionType medallionType = MedallionType.fromCode(device.getKind());
                ((ImageView) deviceInfoLayout.findViewById(R.id.medallion_short_info_logo_img))
                        .setImageResource(medallionType.icon);

                ((TextView) deviceInfoLayout.findViewById(R.id.medallion_short_info_name))
                        .setText(medallionType.name);
            } else {
                bluetoothDevice = null;
                deviceInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
            // If the fragment is detached here, it returns before any view field is bound, and
            // those fields stay null.
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            if (getActivity() == null) return;
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        }

        // When a navigation bar is present, the bottom margin is set to that bar's portrait height
        // so the content is not drawn under it.
        if (AppUtils.hasNavigationBar(getActivity().getWindowManager())) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (params != null) {
                params.setMargins(0, 0, 0, AppUtils.getNavigationBarHeight(getActivity(), Configuration.ORIENTATION_PORTRAIT));
                view.setLayoutParams(params);
            }
        }

        // Arguments override the field defaults. holes becomes null when its key is absent.
        Bundle extras = getArguments();
        if (extras != null) {
            new StringBuilder().append("args:").append(BundleFormatter.format(extras));
            score = extras.getLong("score", 0);
            overUnder = extras.getLong("over_under", 0);
            holes = extras.getString("holes");
            chartItems = extras.getParcelableArrayList("chart_items");
        }


        roundMenuFlipper = (ViewFlipper) view.findViewById(R.id.flipper_roundmenu);

        GridView holeNumbersGridView = (GridView) view.findViewById(R.id.grid_roundmenu_holenum);

        scoreText = (TextView) view.findViewById(R.id.txt_roundmenu_score);
        overUnderText = (TextView) view.findViewById(R.id.txt_roundmenu_over_under);
        holesText = (TextView) view.findViewById(R.id.txt_roundmenu_holes);
        courseText = (TextView) view.findViewById(R.id.txt_roundmenu_course);
        dateText = (TextView) view.findViewById(R.id.txt_roundmenu_date);
        chart = (GameHistoryCustomBarChart) view.findViewById(R.id.chart_roundmenu);
        contentFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        statsCheckBox = (CheckBox) view.findViewById(R.id.chk_roundmenu_stats);
        publicCheckBox = (CheckBox) view.findViewById(R.id.chk_roundmenu_public);

        actionBar.setTitle(courseName);

        view.findViewById(R.id.btn_roundmenu_scorecard).setOnClickListener(this);

        view.findViewById(R.id.btn_roundmenu_jumptohole).setOnClickListener(this);

        view.findViewById(R.id.btn_roundmenu_dashboard).setOnClickListener(this);

        endRoundTwoButton = view.findViewById(R.id.btn_roundmenu_endround_two);
        endRoundTwoButton.setOnClickListener(this);
        // Disabled until chart data arrives.
        endRoundTwoButton.setEnabled(false);

        view.findViewById(R.id.btn_roundmenu_endround).setOnClickListener(this);

        view.findViewById(R.id.btn_roundmenu_Help).setOnClickListener(this);

        view.findViewById(R.id.txt_dialog_sign_skip).setOnClickListener(this);

        final GridView finalGridView = holeNumbersGridView;
        // The cell height depends on the parent's measured height, so the work waits for the first
        // pre-draw. The listener removes itself so it runs once.
        finalGridView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        finalGridView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Returning false cancels this draw pass, and the frame is drawn again
                        // once the adapter is set.
                        if (getActivity() == null || !isAdded()) return false;

                        int totalHoles = getArguments().getInt("total_holes", 18);
                        // The grid uses three columns, so the row count is the hole count divided
                        // by three, rounded up. For example, 18 holes gives 6 rows and 10 holes
                        // gives 4.
                        int listMod = totalHoles % 3;
                        int rows = totalHoles / 3 + (listMod > 0 ? 1 : 0);
                        // A count of 0 would give 0 rows and a division by zero below, so at least
                        // one row is kept.
                        if (rows == 0) rows = 1;
                        final int gap = (int) UnitUtils.dipToPx(getResources(), 6);
                        // A 6dp gap is subtracted before dividing. For example, a 600px parent
                        // with an 18px gap and 6 rows gives cells of 97px after integer division.
                        int cellMaxHeight = (((View) finalGridView.getParent()).getHeight() - gap) / rows;
                        finalGridView.setAdapter(new HoleNumberAdapter(getActivity(), totalHoles, cellMaxHeight));
                        return false;
                    }
                }
        );

        bluetoothDevice = getArguments().getParcelable("bluetooth_device");
        updateDeviceInfo();
        view.findViewById(R.id.medallion_info_item_layout).setOnClickListener(this::onMedallionClicked);

        // Arguments can open the end-round page directly, without the slide animation.
        if (getArguments().getBoolean("end_round", false)) {
            showEndRound(false);
        }

        boolean isBleConnected = bluetoothDevice != null;
        View rlGpsSource = view.findViewById(R.id.rlGpsSource);

        // The GPS source row is hidden, though its radio state is still set below.
        rlGpsSource.setVisibility(View.GONE);

        // The stored preference is not read here. The source depends only on whether a device was
        // passed in, so "DEVICE" with a device and "MOBILE" without one.
        String gpsSource = gpsSourceFor(isBleConnected);
        switch (gpsSource) {
            case "MOBILE":
                ((RadioButton) view.findViewById(R.id.radio_mobile)).setChecked(true);
                break;

            case "DEVICE":
                ((RadioButton) view.findViewById(R.id.radio_device)).setChecked(isBleConnected);
                break;

            case "BOTH":
                ((RadioButton) view.findViewById(R.id.radio_both)).setChecked(true);
                break;
        }
    }

    public final String gpsSourceFor(boolean isBleConnected) {
        return isBleConnected ? "DEVICE" : "MOBILE";
    }

    @Override
    public void onClick(View view) {
        handleMenuClick(view.getId());
    }

    /**
     * A button saves its source only when it ends up checked. Each save also forwards a result to
     * the activity.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_device:
                if (checked) {
                    saveGpsSource("DEVICE");
                }
                break;
            case R.id.radio_mobile:
                if (checked) {
                    saveGpsSource("MOBILE");
                }
                break;
            case R.id.radio_both:
                if (checked) {
                    saveGpsSource("BOTH");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //if we are connected but the listener tag does not match this activity instance,
        //reset the tagging state after a short delay
        if (locationHelper.isConnected() && !locationHelper.matchesListenerTag(((TaggingActivity) getActivity()).getListenerTag())) {
            // When connected but the listener tag belongs to another activity instance, the
            // tagging state is reset after 1000 ms on a Handler of the current thread's looper.
            new Handler().postDelayed(this::resetTaggingState, 1000);
        }
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

}
