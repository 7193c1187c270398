/*
 * Holds typed references to the views of the course archive layout: an app bar, a progress
 * spinner, a recycler list and a toolbar under a CoordinatorLayout root. Both inflate overloads
 * create the layout and pass its root to bind, which looks up each child by ID and builds the
 * holder only when all four are found; otherwise it throws, naming the first missing ID.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import org.melriria.game.R;

public final class ActivityCourseArchiveBinding {
   public final AppBarLayout appBar;
   public final CoordinatorLayout rootView;
   public final RecyclerView recyclerView;
   public final ProgressBar progressBar;
   public final Toolbar toolbar;

   public ActivityCourseArchiveBinding(CoordinatorLayout rootView, AppBarLayout appBar, ProgressBar progressBar, RecyclerView recyclerView, Toolbar toolbar) {
      this.rootView = rootView;
      this.appBar = appBar;
      this.progressBar = progressBar;
      this.recyclerView = recyclerView;
      this.toolbar = toolbar;
   }

   public CoordinatorLayout getRoot() {
      return this.rootView;
   }

   public static ActivityCourseArchiveBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public static ActivityCourseArchiveBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Inflation never attaches the root itself; when attachToParent is true the root is added
      // afterwards, so parent must then be non-null.
      View root = inflater.inflate(R.layout.activity_course_archive, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   public static ActivityCourseArchiveBinding bind(View rootView) {
      // id always holds the ID currently being looked up, so the error message names the view
      // whose lookup returned null; a missing toolbar, for example, leaves id at R.id.toolbar.
      int id = R.id.abl_main;
      AppBarLayout appBar = (AppBarLayout)ViewFinder.findChildViewById(rootView, R.id.abl_main);
      if (appBar != null) {
         id = R.id.progress_spinner;
         ProgressBar progress = (ProgressBar)ViewFinder.findChildViewById(rootView, R.id.progress_spinner);
         if (progress != null) {
            id = R.id.rv_course_archive;
            RecyclerView recyclerView = (RecyclerView)ViewFinder.findChildViewById(rootView, R.id.rv_course_archive);
            if (recyclerView != null) {
               id = R.id.toolbar;
               Toolbar toolbar = (Toolbar)ViewFinder.findChildViewById(rootView, R.id.toolbar);
               if (toolbar != null) {
                  // The root is cast to CoordinatorLayout, so binding a root of any other type
                  // throws ClassCastException.
                  return new ActivityCourseArchiveBinding((CoordinatorLayout)rootView, appBar, progress, recyclerView, toolbar);
               }
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
