package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.melriria.game.R;

/**
 * The binding of action_bar_screen_history_screen: a toolbar over the screen history's fragment
 * container. The layout has no variables.
 */
public abstract class ActionBarScreenHistoryBinding extends ViewDataBinding {

    protected ActionBarScreenHistoryBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static ActionBarScreenHistoryBinding inflate(LayoutInflater inflater) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.action_bar_screen_history_screen, null, false,
                DataBindingUtil.getDefaultComponent());
    }
}
