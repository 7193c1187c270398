/*
 * Builds device dialogs on DialogBuilder: a paged connection tutorial, a network failure notice, a
 * connection-trouble guide and a tag information panel. The static helpers at the top are the
 * bodies of the button and view click lambdas, so each lambda only forwards its arguments. Every
 * dialog is tied to the activity's lifecycle subject and returned already built.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.Observable;

import org.melriria.game.R;
import org.melriria.game.ui.DataDroidActivity;
import org.melriria.game.ui.remy.widget.indicator.ArrowedViewPager;

public abstract class RemyDialogHelper {

    public static void noOp(DialogInterface dialog, int which) {
    }

    /**
     * Forwards a plain view click to the dialog-style handler, passing the built dialog and 0 as
     * the button index.
     */
    public static void onUpdateManuallyClicked(DialogInterface.OnClickListener updateHandler, DialogBuilder dialogBuilder, View view) {
        updateHandler.onClick(dialogBuilder, 0);
    }

    public static void onUpdateTestFwClicked(DialogInterface.OnClickListener updateTestHandler, DialogBuilder dialogBuilder, View view) {
        updateTestHandler.onClick(dialogBuilder, 0);
    }

    /**
     * Jumps the pager to its second page, index 1, whatever page is current.
     */
    public static void onNextClicked(ArrowedViewPager arrowedViewPager, DialogInterface dialog, int which) {
        arrowedViewPager.moveToPage(1, true);
    }

    /**
     * Dismisses first and then forwards, so the next handler receives the same dialog and button
     * index after dismissal has been requested.
     */
    public static void dismissAndClick(DialogInterface.OnClickListener next, DialogInterface dialog, int which) {
        AppUtils.dismissDialogInterface(dialog);
        next.onClick(dialog, which);
    }

    public static DialogBuilder createTutorialDialog(BaseDevice device, DataDroidActivity dataDroidActivity, DialogInterface.OnClickListener next) {
        ArrowedViewPager.LayoutPagerAdapter layoutPagerAdapter;
        // Tags for which isKznTag is true get the pages of MedallionConnectStep; all others get
        // those of MedallionConnectFragment.
        if (TagUtils.isKznTag(device)) {
            layoutPagerAdapter = new MedallionConnectStep.ConnectPagesConfig();
        } else {
            layoutPagerAdapter = new MedallionConnectFragment.ConnectPagesConfig();
        }

        final ArrowedViewPager pager = new ArrowedViewPager(dataDroidActivity);
        pager.setAdapter(layoutPagerAdapter);

        // Local observable for the dialog's buttons; it holds 1 or -1, not a page number.
        final PageIndex pageIndex = new PageIndex();

        // 1 while the first page is shown, -1 on any other page
        final Observable.OnPropertyChangedCallback obj = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // sender is the pager's page observer, which must be a PageIndex for this cast to
                // hold.
                int delta = ((PageIndex) sender).get() == 0 ? 1 : -1;
                pageIndex.set(delta);
            }
        };
        pager.getPageObserver().addOnPropertyChangedCallback(obj);
        // The callback fires only on later page changes, so the starting value is written once
        // here; on page 0 it starts at 1.
        pageIndex.set(pager.getPageObserver().get() == 0 ? 1 : -1);

        // Both buttons are labelled Next: the top one moves to page 1, and the bottom one
        // dismisses and hands control to next. pageIndex goes to the observable buttons so the
        // builder sees the value kept in step with the pager.
        return DialogBuilder
            .create(dataDroidActivity, dataDroidActivity.getLifecycleSubject())
            .setTheme(RemyDialogBuilder.DialogTheme.BLACK)
            .setCustomView(pager)
            .setOnCancelListener(null, true)
            .setTopButton(
                dataDroidActivity.getString(R.string.button_next),
                (d, w) -> onNextClicked(pager, d, w)
            )
            .setBottomButton(
                dataDroidActivity.getString(R.string.button_next),
                (d, w) -> dismissAndClick(next, d, w)
            )
            .setObservableButtons(pageIndex, false)
            .build();
    }

    /**
     * Failure notice with a fixed title and network message, and no buttons.
     */
    public static DialogBuilder createNetworkErrorDialog(DataDroidActivity dataDroidActivity) {
        return DialogBuilder
            .create(dataDroidActivity, dataDroidActivity.getLifecycleSubject())
            .showFailure()
            .setTitle(dataDroidActivity.getString(R.string.title_fails_caps))
            .setMessage(dataDroidActivity.getString(R.string.settings_network_issue))
            .setAutoDismiss(true)
            .setOnCancelListener(null, true)
            .build();
    }

    public static DialogBuilder createCannotConnectDialog(DataDroidActivity activity, DialogInterface.OnClickListener tryAgain, DialogInterface.OnClickListener unpair, DialogInterface.OnCancelListener finish) {
        // Inflated with no parent, so the root layout parameters from the guide's XML are not
        // applied here.
        View layout = LayoutInflater.from(activity).inflate(R.layout.cannot_connect_guide_layout, null);

        RemyDialogBuilder builder = DialogBuilder
            .create(activity, activity.getLifecycleSubject())
            .setTitle(activity.getString(R.string.title_trouble_connecting_caps))
            .setMessage(activity.getString(R.string.message_flow_steps))
            .setCustomView(layout)
            .setOnCancelListener(finish, true)
            .setBottomButton(activity.getString(R.string.button_try_again), tryAgain);

        // Without an unpair handler, Try Again is the only button.
        if (unpair != null) {
            builder.setMiddleButton(activity.getString(R.string.button_unpair_anyway), unpair);
        }

        return builder.build();
    }

    public static DialogBuilder createTagInfoDialog(
        DataDroidActivity activity,
        TagRecord tag,
        Clock clock,
        DialogInterface.OnClickListener unpair,
        DialogInterface.OnClickListener update,
        DialogInterface.OnClickListener updateTest
    ) {

        // The unique id is shown as the decimal form of getTagId, and the software version comes
        // from getFWRev.
        View showInfo = LayoutInflater
            .from(activity)
            .inflate(R.layout.remy_settings_tag_info, null);

        ((TextView) showInfo.findViewById(R.id.tag_info_unique_id)).setText(Long.toString(tag.getTagId()));
        ((TextView) showInfo.findViewById(R.id.tag_info_software_version)).setText(tag.getFWRev());

        // The string resource is formatted with the equipment subtype's display name and then
        // upper-cased in the default locale.
        String title = activity.getString(R.string.message_tag_suffix, clock.equipmentSubtype.getDisplayName()).toUpperCase();
        RemyDialogBuilder dialogBuilder = DialogBuilder
            .create(activity, activity.getLifecycleSubject())
            .applyDefaults()
            .setTitle(title)
            .setCustomView(showInfo)
            .setAutoDismiss(true)
            .setOnCancelListener(null, true);

        // With an unpair handler, Unpair is the bottom button. Otherwise it is a top button that
        // does nothing, paired with a fixed PageIndex of 1, the value the tutorial uses while its
        // first page shows.
        if (unpair != null) {
            dialogBuilder.setBottomButton(activity.getString(R.string.title_unpair), unpair);
        } else {
            dialogBuilder.setTopButton(
                activity.getString(R.string.title_unpair),
                (d, w) -> noOp(d, w)
            );
            dialogBuilder.setObservableButtons(new PageIndex(1), false);
        }

        // Built before the update links are wired, because their click lambdas must capture the
        // finished dialog.
        DialogBuilder dialog = dialogBuilder.build();

        // Each update link is hidden when its handler is null; the manual one puts the firmware
        // version from the tag's details in its label.
        if (update == null) {
            showInfo.findViewById(R.id.update_fw_manually).setVisibility(View.GONE);
        } else {
            TextView updateManually = (TextView) showInfo.findViewById(R.id.update_fw_manually);
            
            String updateManuallyTitle = activity.getString(
                R.string.title_update_tag_manually, 
                tag.getDetails().getTagFirmware().getVersion()
            );
            
            updateManually.setText(updateManuallyTitle);
            updateManually.setOnClickListener(v -> onUpdateManuallyClicked(update, dialog, v));
        }

        if (updateTest == null) {
            showInfo.findViewById(R.id.update_test_fw_manually).setVisibility(View.GONE);
        } else {
            TextView updateTestManually = (TextView) showInfo.findViewById(R.id.update_test_fw_manually);
            
            String updateTestManuallyTitle = activity.getString(
                R.string.title_update_tag_by_tet_fw
            );
            
            updateTestManually.setText(updateTestManuallyTitle);
            updateTestManually.setOnClickListener(v -> onUpdateTestFwClicked(updateTest, dialog, v));
        }

        return dialog;
    }
}
