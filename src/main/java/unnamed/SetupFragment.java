package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.melriria.game.R;

public class SetupFragment<SCREEN, NAVIGATOR extends DialogController> extends SetupPageBase<SCREEN, NAVIGATOR> {
    public SkipQrCodeBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The binding is kept for the click wiring in onViewCreated, which runs after this.
        binding = SkipQrCodeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The superclass setup runs before the buttons are wired.
        super.onViewCreated(view, savedInstanceState);

        // The three choices of the skip-QR-code screen go to the wizard's presenter.
        binding.backButton.setOnClickListener(this::onBackClicked);
        binding.continueButton.setOnClickListener(this::onContinueClicked);
        binding.skipButton.setOnClickListener(this::onSkipClicked);
    }

    @Override
    public String getTitle(Context context) {
        // The title comes from resources, so it follows the context's locale.
        return context.getString(R.string.title_setup_caps);
    }

    /** Back to the settings, without the QR code. */
    private void onBackClicked(View view) {
        MedallionClubsPresenter presenter = getSetupPresenter();
        if (presenter != null) {
            presenter.goToSettingsFromSkipQRCodeScreen();
        }
    }

    /** Back to reading the QR code. */
    private void onContinueClicked(View view) {
        MedallionClubsPresenter presenter = getSetupPresenter();
        if (presenter != null) {
            presenter.proceedQRCodeReadingFromSkipQRCodeScreen();
        }
    }

    /** On without the QR code: the clubs are paired one by one. */
    private void onSkipClicked(View view) {
        MedallionClubsPresenter presenter = getSetupPresenter();
        if (presenter != null) {
            presenter.confirmSkippingQrCodeReading();
        }
    }
}
