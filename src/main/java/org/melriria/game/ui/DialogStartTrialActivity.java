/*
 * Shows a dialog-style screen that either asks the player to keep playing or offers a monthly or
 * yearly trial subscription, depending on how many rounds the caller reports.
 * Companion.createIntent packs both products as JSON, plus the round count, into the extras.
 * onCreate rebuilds the products from those extras and picks one of two flipper pages.
 * confirmSelection returns the choice to the caller as a RESULT_OK intent.
 * FirstCheckChangeListener and SecondCheckChangeListener keep the month and year boxes opposite
 * and call back into updateSummary, so the trial text follows the checked plan.
 * GlobalLayoutListener loads the plan images after the first layout pass.
 */
package org.melriria.game.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import androidx.core.view.ViewCompat;

import com.android.billingclient.api.SkuDetails;

import org.melriria.game.R;
import org.melriria.game.views.RoundCheckBox;

import unnamed.AppUtils;
import unnamed.BillingProperties;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Preconditions4;
import unnamed.SupportUrlProvider;
import unnamed.UnitUtils;

public final class DialogStartTrialActivity extends DataDroidActivity {

    /**
     * Single holder for the intent factory, reached as
     * DialogStartTrialActivity.Companion.createIntent.
     */
    public static final Companion Companion = new Companion(null);

    public static final String LOG_TAG;


    /**
     * Filled from the launching intent in onCreate and left null when the intent has no extras.
     * Every reader here checks for null and falls back to an empty string or a dash.
     */
    public SkuDetails monthSku;

    public SkuDetails yearSku;

    /**
     * Round count from the caller, 0 when no extras arrive. Below 3 the play-more page is shown
     * and confirming returns result 2; from 3 up the trial page is shown.
     */
    public int totalRounds;

    static {
        String tag = AppUtils.makeLogTag(DialogStartTrialActivity.class);
        Preconditions4.checkNotNullExpressionValue(tag, "makeLogTag(DialogStartTrialActivity::class.java)");
        LOG_TAG = tag;
    }

    /**
     * Static bridge that lets the two check listeners refresh the summary text from outside the
     * activity.
     */
    public static final void updateSummaryFor(DialogStartTrialActivity activity, TextView txtSummary, boolean isYearChecked) {
        activity.updateSummary(txtSummary, isYearChecked);
    }

    /**
     * Builds the trial message for the checked plan: isYearChecked picks yearSku, otherwise
     * monthSku is used. The product's free-trial period string, or an empty string when there is
     * no product or no trial, goes through BillingProperties.COMPANION.durationToDays. The result
     * is formatted into the message resource.
     */
    public final void updateSummary(TextView txtSummary, boolean isYearChecked) {
        SkuDetails selectedSku = isYearChecked ? this.yearSku : this.monthSku;
        String sku;
        if (selectedSku != null) {
            String trialPeriod = selectedSku.getFreeTrialPeriod();
            sku = trialPeriod != null ? trialPeriod : "";
        } else {
            sku = "";
        }


        CharSequence summary = this.getString(R.string.dialog_buy_try_smart_caddie_message, new Object[]{BillingProperties.COMPANION.durationToDays(sku)});
        Preconditions4.checkNotNullExpressionValue(summary, "getString(R.string.dialo…gProperties.parse(trial))");
        SpannableString spannableString = new SpannableString(summary);
        // Colours everything from character 58 to the end with ViewCompat.MEASURED_STATE_MASK,
        // which read as an ARGB colour is opaque black. The formatted message must be at least 58
        // characters long or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(ViewCompat.MEASURED_STATE_MASK), 58, summary.length(), 18);
        txtSummary.setText(spannableString);
    }

    /**
     * Tapping the area around the dialog dismisses it through onBackPressed, the same path the
     * back key takes.
     */
    public static final void onRootClick(DialogStartTrialActivity activity, View v) {
        Preconditions4.checkNotNullParameter(activity, "this$0");
        activity.onBackPressed();
    }

    /**
     * Does nothing, but attaching a listener makes the dialog body clickable. Taps inside the
     * dialog are therefore consumed there and never reach the root view's dismiss listener.
     */
    public static final void onLayoutClick(View v) {
    }

    public static final void onCloseClick(DialogStartTrialActivity activity, View v) {
        Preconditions4.checkNotNullParameter(activity, "this$0");
        activity.onBackPressed();
    }

    /**
     * Sends the choice back and closes. Result 2 means fewer than 3 rounds, and no product is
     * attached. Result 0 means the monthly box is checked, and 1 means it is not; in both cases
     * the matching product is attached. Example: totalRounds 5 with month unchecked gives result
     * 1, with the yearly product's original JSON under "sku", or an empty string if yearSku is
     * null.
     */
    public static final void confirmSelection(DialogStartTrialActivity activity, RoundCheckBox rcbMonth, View v) {
        Preconditions4.checkNotNullParameter(activity, "this$0");
        Intent intent = new Intent();
        if (activity.totalRounds < 3) {
            intent.putExtra("result", 2);
        } else {
            intent.putExtra("result", !rcbMonth.isChecked() ? 1 : 0);
            String sku;
            if (rcbMonth.isChecked()) {
                SkuDetails monthSku = activity.monthSku;
                String skuString;
                if (monthSku != null) {
                    skuString = monthSku.getOriginalJson();
                } else {
                    skuString = null;
                }

                sku = skuString != null ? skuString : "";

                intent.putExtra("sku", sku);
            } else {
                SkuDetails yearSku = activity.yearSku;
                String skuString;
                if (yearSku != null) {
                    skuString = yearSku.getOriginalJson();
                } else {
                    skuString = null;
                }

                sku = skuString != null ? skuString : "";

                intent.putExtra("sku", sku);
            }
        }

        // -1 is RESULT_OK, so the caller receives these extras in onActivityResult.
        activity.setResult(-1, intent);
        activity.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition only takes effect right after finish, which is why it follows
        // super.finish. Both directions use activity_dummy instead of the default closing
        // animation.
        this.overridePendingTransition(R.anim.activity_dummy, R.anim.activity_dummy);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_start_trial);
        RelativeLayout rlDialogLayout = (RelativeLayout) this.findViewById(R.id.rl_dialog_layout);
        ViewAnimator viewFlipper = (ViewFlipper) this.findViewById(R.id.view_flipper);
        TextView txtTitle = (TextView) this.findViewById(R.id.txt_smart_caddie_dialog_title);
        TextView txtSummary = (TextView) this.findViewById(R.id.txt_dialog_start_trial_summary);
        TextView txtSummaryOne = (TextView) this.findViewById(R.id.txt_smart_caddie_summary_one);
        TextView txtSummaryTwo = (TextView) this.findViewById(R.id.txt_smart_caddie_summary_two);
        RoundCheckBox rcbMonth = (RoundCheckBox) this.findViewById(R.id.rcb_smart_caddie_monthly);
        RoundCheckBox rcbYear = (RoundCheckBox) this.findViewById(R.id.rcb_smart_caddie_yearly);
        TextView txtMonthPrice = (TextView) this.findViewById(R.id.txt_start_trial_month_price);
        TextView txtYearPrice = (TextView) this.findViewById(R.id.txt_start_trial_year_price);
        ImageView imgMonth = (ImageView) this.findViewById(R.id.img_start_trial_month);
        ImageView imgYear = (ImageView) this.findViewById(R.id.img_start_trial_year);
        TextView txtStartTrial = (TextView) this.findViewById(R.id.txt_start_trial_btn);
        ((RelativeLayout) this.findViewById(R.id.rl_root)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                DialogStartTrialActivity.onRootClick(DialogStartTrialActivity.this, it);
            }
        });
        rlDialogLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                DialogStartTrialActivity.onLayoutClick(it);
            }
        });
        ((ImageView) this.findViewById(R.id.img_start_trial_close)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                DialogStartTrialActivity.onCloseClick(DialogStartTrialActivity.this, it);
            }
        });
        this.findViewById(R.id.view_start_trial_btn).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                DialogStartTrialActivity.confirmSelection(DialogStartTrialActivity.this, rcbMonth, it);
            }
        });
        // Extras come from Companion.createIntent, so the keys "month", "year" and "total_rounds"
        // must match those written there. Bundle.getString returns the empty default when a key is
        // missing or holds null.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.monthSku = new SkuDetails(extras.getString("month", ""));
            this.yearSku = new SkuDetails(extras.getString("year", ""));
            SkuDetails details = this.monthSku;
            String price;
            if (details != null) {
                String str = details.getPrice();
                price = str != null ? str : "-";
            } else {
                price = "-";
            }

            txtMonthPrice.setText(price);
            details = this.yearSku;
            if (details != null) {
                String yearPrice = details.getPrice();
                price = yearPrice != null ? yearPrice : "-";
            } else {
                price = "-";
            }

            txtYearPrice.setText(price);
            // Keeps the current value, 0, when "total_rounds" is absent.
            this.totalRounds = extras.getInt("total_rounds", this.totalRounds);
        }

        // The dialog body gets a fixed height per page: 250dp for the play-more page and 350dp for
        // the trial page, converted to pixels for the screen density. requestLayout below applies
        // the changed params.
        ViewGroup.LayoutParams layoutParams = rlDialogLayout.getLayoutParams();
        // Uses the same threshold of 3 as confirmSelection, so the page shown and the result
        // returned agree.
        if (this.totalRounds < 3) {
            txtTitle.setText(R.string.dialog_unlock_smart_caddie_title);
            viewFlipper.setDisplayedChild(0);
            Resources resources = this.getResources();
            Preconditions4.checkNotNullExpressionValue(resources, "resources");
            layoutParams.height = (int) UnitUtils.dipToPx(resources, 250.0F);
            txtStartTrial.setText(R.string.caddie_on_boarding_play_golf);
        } else {
            txtTitle.setText(R.string.dialog_buy_try_smart_caddie_title);
            viewFlipper.setDisplayedChild(1);
            Resources resources = this.getResources();
            Preconditions4.checkNotNullExpressionValue(resources, "resources");
            layoutParams.height = (int) UnitUtils.dipToPx(resources, 350.0F);
            txtStartTrial.setText(R.string.dialog_smart_caddie_start_trial);
        }

        rlDialogLayout.requestLayout();
        // Without LinkMovementMethod, the ClickableSpan set on this text later would not receive
        // taps.
        txtSummaryTwo.setMovementMethod(LinkMovementMethod.getInstance());


        // Defers image loading until the first global layout, when the image views have been
        // measured; the listener unregisters itself after one run.
        ViewTreeObserver.OnGlobalLayoutListener listener = new GlobalLayoutListener(imgMonth, imgYear, this);
        imgMonth.getViewTreeObserver().addOnGlobalLayoutListener(listener);

        // Both plan rows share one listener that inverts both boxes together.
        View.OnClickListener listener2 = new View.OnClickListener() {
            public final void onClick(View v) {
                DialogStartTrialActivity.togglePlan(rcbMonth, rcbYear, v);
            }
        };

        ((RelativeLayout) this.findViewById(R.id.rl_start_trial_month)).setOnClickListener(listener2);
        ((RelativeLayout) this.findViewById(R.id.rl_start_trial_year)).setOnClickListener(listener2);

        // Each box gets its starting state before its own listener is attached, so these calls
        // bypass that box's listener. The yearly plan starts selected, and updateSummary is then
        // called directly to fill in the text.
        rcbMonth.setChecked(false);
        rcbMonth.setOnCheckedChangedListener(new FirstCheckChangeListener(rcbYear, this, txtSummary));
        rcbYear.setChecked(true);
        rcbYear.setOnCheckedChangedListener(new SecondCheckChangeListener(rcbMonth, this, txtSummary, rcbYear));
        TextView summaryView = txtSummary;
        Preconditions4.checkNotNullExpressionValue(summaryView, "txtSummary");
        this.updateSummary(summaryView, rcbYear.isChecked());

        CharSequence text = this.getString(R.string.caddie_on_boarding_play_3);
        SpannableString playSpan = new SpannableString(text);
        // StyleSpan(1) is Typeface.BOLD, applied to characters 37 to 51, so the localized string
        // must be at least 51 characters long.
        playSpan.setSpan(new StyleSpan(1), 37, 51, 18);
        txtSummaryOne.setText(playSpan);
        CharSequence tips = this.getString(R.string.caddie_on_boarding_tips);
        SpannableString tipsSpan = new SpannableString(tips);
        // Characters 27 to 50 of the tips string become a link that opens WebActivity on the
        // support URL from SupportUrlProvider.
        tipsSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Preconditions4.checkNotNullParameter(view, "view");
                Context context = DialogStartTrialActivity.this;
                context.startActivity(WebActivity.newIntent(context, SupportUrlProvider.INSTANCE.getSupportUrl(context), "EXAMPLE APP SUPPORT"));
            }
        }, 27, 50, 18);
        txtSummaryTwo.setText(tipsSpan);
    }

    /**
     * Inverts the monthly box, then the yearly box. The yearly box's state is read only just
     * before it is set, so the second call sees any change the first call made to it.
     */
    public static final void togglePlan(RoundCheckBox rcbMonth, RoundCheckBox rcbYear, View v) {
        rcbMonth.setChecked(!rcbMonth.isChecked());
        rcbYear.setChecked(!rcbYear.isChecked());
    }

    @Override
    public String getScreenName() {
        return LOG_TAG;
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Packs both products as their original JSON, or null when a product is absent, plus the
         * round count, under the keys onCreate reads. context must be non-null.
         */
        public final Intent createIntent(Context context, SkuDetails monthSku, SkuDetails yearSku, int totalRounds) {
            Preconditions4.checkNotNullParameter(context, "context");

            Intent intent = new Intent(context, DialogStartTrialActivity.class);
            intent.putExtra("month", monthSku != null ? monthSku.getOriginalJson() : null);
            intent.putExtra("year", yearSku != null ? yearSku.getOriginalJson() : null);
            intent.putExtra("total_rounds", totalRounds);
            return intent;
        }
    }
}
