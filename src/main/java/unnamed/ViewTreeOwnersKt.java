/*
 * Attaches a SavedStateRegistryOwner to a view by storing it as a view tag under the
 * view_tree_saved_state_registry_owner id.
 */
package unnamed;

import android.view.View;

import androidx.savedstate.SavedStateRegistryOwner;

public abstract class ViewTreeOwnersKt {
   public static final void setViewTreeSavedStateRegistryOwner(View view, SavedStateRegistryOwner savedStateRegistryOwner) {
      view.setTag(SavedStateIds.view_tree_saved_state_registry_owner, savedStateRegistryOwner);
   }
}
