/*
 * Keeps the expanded flag and an integer hint for one view and copies both into and out of a
 * Bundle under fixed keys. Restoring an expanded state also notifies an enclosing
 * CoordinatorLayout through detachFromCoordinator.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class BottomSheetState {
   public boolean expanded = false;
   public int expandedComponentIdHint = 0;
   /**
    * Set from the widget by a cast, so a widget that is not a View fails in the constructor with
    * ClassCastException.
    */
   public final View view;

   public BottomSheetState(ExpandableWidget widget) {
      this.view = (View)widget;
   }

   public final void detachFromCoordinator() {
      ViewParent parent = this.view.getParent();
      // Only a CoordinatorLayout parent is told to update the views that depend on this one; any
      // other parent, or none, leaves this a no-op.
      if(parent instanceof CoordinatorLayout) {
         ((CoordinatorLayout)parent).dispatchDependentViewsChanged(this.view);
      }

   }

   public void restoreState(Bundle bundle) {
      // Missing keys fall back to false and 0, the same as the field initial values, so an empty
      // Bundle restores the initial state.
      this.expanded = bundle.getBoolean("expanded", false);
      this.expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
      if(this.expanded) {
         this.detachFromCoordinator();
      }

   }

   public Bundle saveState() {
      Bundle bundle = new Bundle();
      bundle.putBoolean("expanded", this.expanded);
      bundle.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
      return bundle;
   }

   public int getExpandedComponentIdHint() {
      return this.expandedComponentIdHint;
   }

   public boolean isExpanded() {
      return this.expanded;
   }

   public void setExpandedComponentIdHint(int hint) {
      this.expandedComponentIdHint = hint;
   }
}
