package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.melriria.game.R;

public class SetupFragment<SCREEN, NAVIGATOR extends DialogView> extends BaseFragment3<SCREEN, NAVIGATOR> {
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

        // Each handler casts the presenter to SetupNavigator; any other presenter type throws
        // ClassCastException on the first click.
        binding.backButton.setOnClickListener(this::onBackClicked);
        binding.continueButton.setOnClickListener(this::onContinueClicked);
        binding.skipButton.setOnClickListener(this::onSkipClicked);
    }

    @Override
    public String getTitle(Context context) {
        // The title comes from resources, so it follows the context's locale.
        return context.getString(R.string.title_setup_caps);
    }

    private void onBackClicked(View view) {
        ((SetupNavigator) getPresenter()).onBack();
    }

    private void onContinueClicked(View view) {
        ((SetupNavigator) getPresenter()).onContinue();
    }

    private void onSkipClicked(View view) {
        ((SetupNavigator) getPresenter()).onSkip();
    }
}
