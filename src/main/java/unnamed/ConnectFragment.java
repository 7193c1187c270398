/*
 * Supplies the connect step of a setup flow: its view is inflated from ConnectBinding with the
 * base class's presenter attached, and its title comes from the title_connect string resource.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.melriria.game.R;
import org.melriria.game.ui.live2.setup.MedallionSetupPresenter;

public final class ConnectFragment extends LiveTwoSetupFragmentBase{


    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup parent) {
        Preconditions4.checkNotNullParameter(inflater, "inflater");
        // The false flag keeps the inflated view from being attached to parent here; the returned
        // root is added by the caller.
        final ConnectBinding binding = ConnectBinding.inflate(inflater, parent, false);
        Preconditions4.checkNotNullExpressionValue(binding, "inflate(inflater, container, false)");
        // The presenter is attached to the binding before its root view is handed back.
        binding.setPresenter(getPresenter());
        final View view = binding.getRoot();
        Preconditions4.checkNotNullExpressionValue(view, "binding.root");
        return view;
    }

    @Override
    public String getTitle(final Context context) {
        final String string = getString(R.string.title_connect);
        Preconditions4.checkNotNullExpressionValue(string, "getString(R.string.title_connect)");
        return string;
    }
}
