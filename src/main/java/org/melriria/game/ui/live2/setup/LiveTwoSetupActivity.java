/*
 * Hosts the live two setup flow: a data-bound layout under the toolbar with a step indicator, the
 * steps of the flow, and the MedallionSetupPresenter that drives them. The activity is both the
 * navigator and the dialog view for that presenter: onScreenChanged maps each LiveTwoStep to an
 * indicator position and an action bar style, and setButtons converts the presenter's button enums
 * by name. Club editing opens RemySetupClubActivity, and the result comes back through a
 * ClubLoadEmitter that onActivityResult fills and completes. onCreate must set up stepIndicator
 * before starting the view model, because screen changes use it.
 */
package org.melriria.game.ui.live2.setup;

import io.reactivex.Observable;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

import kotlin.NoWhenBranchMatchedException;

import org.melriria.game.R;
import org.melriria.game.ui.WebActivity;
import org.melriria.game.ui.base.setup.BaseSetupActivity;
import org.melriria.game.ui.remy.setup.club.RemySetupClubActivity;
import org.melriria.game.ui.widget.StepIndicator;
import org.melriria.game.views.FontTextView;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.ClubLoadEmitter;
import unnamed.EquipmentItem;
import unnamed.MenuHelper;
import unnamed.SetupLayoutBinding;
import unnamed.SupportUrlProvider;


public final class LiveTwoSetupActivity
        extends BaseSetupActivity<LiveTwoStep, LiveTwoSetupView, MedallionSetupPresenter>
        implements LiveTwoSetupView, MedallionSetupView {

    public StepIndicator stepIndicator;

    public int stepPosition;


    @Override
    public void finishWithResult(boolean success, @Nullable Bundle bundle) {
        // A non-null bundle becomes the extras of a new result Intent. A null bundle sends no
        // data, only the result code.
        setResult((success ? Activity.RESULT_OK : Activity.RESULT_CANCELED), (bundle == null) ? null : new Intent().replaceExtras(bundle));
        finish();
    }

    @Override
    public void onScreenChanged(@NotNull LiveTwoStep step, @NotNull Bundle extras) {
        super.onScreenChanged(step, extras);

        // The indicator has three positions: charging and QR code is 0, both club steps share 1,
        // and the connecting guide is 2. Any step outside these four throws, so a new LiveTwoStep
        // needs a case here.
        switch (step){
            case CHARGE_MEDALLION_AND_QR_CODE_REQUEST:
                stepPosition = 0;
                break;
            case CLUBS_PAIRING_GUIDE:
                case CLUBS_LIST_SETUP:
                    stepPosition = 1;
                    break;
            case MEDALLION_CONNECTING_GUIDE:
                stepPosition = 2;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // The action bar style is applied before the progress is set, because the style also sets
        // how many steps the indicator shows.
        applyActionBarType(step.getActionBarType());
        stepIndicator.setProgress(stepPosition, 500);
        getViewModel().showScreenButtons(step);
    }

    @Override
    public void openSupportCenter() {
        startActivity(WebActivity.newIntent(
                this,
                SupportUrlProvider.INSTANCE.getSupportUrl(this),
                getString(R.string.support_center)
        ));
    }

    public final void applyActionBarType(LiveTwoStep.ActionBarType actionBarType) {
        // Each style leaves the action bar and indicator in a fixed state. STANDARD and
        // STANDARD_WITH_PROGRESS show both, with four visible steps. SMART hides the action bar
        // and shows three steps. NONE hides both. In STANDARD, the indicator is hidden at first
        // and then made visible again, so it ends up visible.
        switch (actionBarType) {
            case STANDARD:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
                stepIndicator.setVisibility(View.GONE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
                stepIndicator.setVisibleStepsCount(4);
                stepIndicator.setVisibility(View.VISIBLE);
                stepIndicator.invalidate();
                break;
            case STANDARD_WITH_PROGRESS:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
                stepIndicator.setVisibleStepsCount(4);
                stepIndicator.setVisibility(View.VISIBLE);
                stepIndicator.invalidate();
                break;
            case SMART:
                stepIndicator.setVisibleStepsCount(3);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }

                stepIndicator.setVisibility(View.VISIBLE);
                stepIndicator.invalidate();
                break;
            case NONE:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }

                stepIndicator.setVisibility(View.GONE);
                break;
        }
    }

    public static final Companion Companion = new Companion();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The setup layout is inflated into the under_toolbar container and attached to it right
        // away (attachToRoot true).
        ViewGroup group = (ViewGroup) findViewById(R.id.under_toolbar);

        SetupLayoutBinding binding = SetupLayoutBinding.inflate(LayoutInflater.from(this), group, true);

        binding.setViewModel(getViewModel());

        View stepViewLayout = binding.getRoot().findViewById(R.id.step_view);
        this.stepIndicator = (StepIndicator) stepViewLayout;
        this.stepIndicator.setUseDarken(true);
        this.stepIndicator.setProgressDoneColor(R.color.remy_step_indicator_done);
        this.stepIndicator.setProgressWaitColor(R.color.remy_step_indicator_wait);

        String[] step_names = this.getResources().getStringArray(R.array.live2_setup_flow_steps);

        ArrayList<StepIndicator.Step> steps = new ArrayList<>();

        // One indicator step is built for each string in live2_setup_flow_steps, in array order,
        // so the array order sets the titles of positions 0, 1, 2 and so on.
        for (String step_name : step_names) {
            StepIndicator.Builder builder = new StepIndicator.Builder(this.getApplicationContext());
            builder.setTitle(step_name);
            builder.setTypeface(FontTextView.FontType.GIBSON_BOLD);
            builder.setFillColor(R.color.remy_red);
            steps.add(builder.build());
        }

        this.stepIndicator.setSteps(steps);

        // The view model is started last, once the binding and the indicator are ready for the
        // screen changes it triggers.
        this.getViewModel().start();
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        // MenuHelper gets the first chance. The superclass is asked only when MenuHelper returns
        // false.
        return MenuHelper.createMenu(menu) || super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        return MenuHelper.handleItem(item, this) || super.onOptionsItemSelected(item);
    }

    public ClubLoadEmitter pendingResult;

    @NotNull
    @Override
    public View createContentView(@Nullable Bundle savedInstanceState) {
        View result = super.createContentView(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // ScaleDrawable does not draw a wrapped drawable at level 0, so the arrow is given level
        // 1. At level 1 out of 10000 with scale 0.5, the width shrinks by w*9999*0.5/10000, which
        // leaves about half of w.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.arrow_prev_grey);
        if (drawable != null) {
            drawable.setLevel(1);
        }
        // Scaled to half size
        ScaleDrawable scaledDrawable = new ScaleDrawable(drawable, Gravity.CENTER, 0.5f, 0.5f);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(scaledDrawable);
        }

        // The wrapped arrow is set to level 1 again after it is installed as the up indicator.
        if (drawable != null) {
            drawable.setLevel(1);
        }

        return result;
    }

    /**
     * Recreating the screen here means going back one step, and refresh uses this path.
     */
    public void recreateScreen() {
        onBackPressed();
    }

    @Override
    public void setDismissListener(@NotNull DialogInterface.OnDismissListener listener) {
    }

    @NotNull
    @Override
    public String getPairingMessage() {
        return getString(R.string.description_pairing_medallion_progress);
    }

    @Override
    public void onFooterButtons(@NotNull LeftButton left, @NotNull RightButton right) {
    }

    @Override
    public void setButtons(MedallionSetupView.ButtonPosition left, MedallionSetupView.ButtonAction right) {
        // The presenter's enums are converted by constant name. valueOf throws
        // IllegalArgumentException if a name has no match in LeftButton or RightButton.
        onFooterButtons(LeftButton.valueOf(left.name()), RightButton.valueOf(right.name()));
    }

    @Override
    public void showConnectionProblemDialog(DialogInterface.OnClickListener retry, DialogInterface.OnCancelListener cancel) {
        setButtonListeners(retry, cancel);
    }

    @Override
    public void showRetryDialog(DialogInterface.OnClickListener retry) {
        setPositiveButtonListener(retry);
    }

    @Override
    public void hideProgress() {
        // This is posted to the UI thread so the presenter can hide progress from any thread.
        runOnUiThread(this::dismissDialog);
    }

    @Override
    public void refresh() {
        recreateScreen();
    }

    @NotNull
    @Override
    public LiveTwoSetupView createNavigator() {

        // The activity is its own navigator, so screen changes come back into onScreenChanged.
        return this;
    }

    @NotNull
    @Override
    public MedallionSetupPresenter createViewModel(@Nullable Bundle savedInstanceState) {
        MedallionSetupPresenter presenter = new MedallionSetupPresenter(this, savedInstanceState);
        return presenter;
    }

    @NotNull
    @Override
    public Observable createDialogView(@NotNull EquipmentItem clubs) {
        // This opens the club screen with the club passed as an extra, under request code 3, with
        // no transition animation. The returned emitter gets the result later in onActivityResult.
        Intent intent = new Intent(this, RemySetupClubActivity.class);
        intent.putExtra(RemySetupClubActivity.CLUB_EXTRA, clubs);
        startActivityForResult(intent, 3);
        overridePendingTransition(0, 0);


        // A new emitter is created for each call, and onActivityResult finishes only the one
        // stored last.
        pendingResult = ClubLoadEmitter.create();
        return pendingResult;
    }

    /** The club screen's answer (request code 3): the saved club, if any, then the end of pendingResult. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If no emitter is waiting, a request code 3 result goes to the superclass like any other
        // result.
        if (requestCode == 3 && pendingResult != null) {
            if (resultCode == Activity.RESULT_OK) {
                pendingResult.emit((EquipmentItem) data.getSerializableExtra(RemySetupClubActivity.CLUB_EXTRA));
            }
            pendingResult.onComplete();
            // The field is cleared so that a later result does not reach an emitter that has
            // already completed.
            pendingResult = null;
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final static class Companion {
        public Companion() {
        }
    }
}
