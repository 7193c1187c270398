package unnamed;

import android.view.View;

public abstract class ViewTreeOwnersKt {
   /**
    * Attaches the owner under a fixed tag id, replacing any earlier owner on this view.
    */
   public static final void setViewTreeSavedStateRegistryOwner(View view, SavedStateOwner savedStateRegistryOwner) {
      view.setTag(SavedStateIds.view_tree_saved_state_registry_owner, savedStateRegistryOwner);
   }
}
