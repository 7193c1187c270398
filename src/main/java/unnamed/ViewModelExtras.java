/*
 * Always returns the shared empty CreationExtras instance, ignoring the provider-factory owner
 * passed in.
 */
package unnamed;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.viewmodel.CreationExtras;

public abstract class ViewModelExtras {

    public static CreationExtras emptyCreationExtras(HasDefaultViewModelProviderFactory hasDefaultViewModelProviderFactory) {
        return CreationExtras.Empty.INSTANCE;
    }
}
