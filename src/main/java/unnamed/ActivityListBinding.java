/*
 * Wraps the inflated list screen layout, holding its root LinearLayout and the ListView it
 * requires. Both inflate overloads inflate without attaching and then add the root to the parent
 * themselves when asked, so bind always receives the layout root. bind finds the list view by id
 * and fails with a NullPointerException naming the missing id's resource.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.melriria.game.R;

public final class ActivityListBinding {
  public final LinearLayout rootView;

  public final ListView listView;

  public ActivityListBinding(LinearLayout rootView, ListView listView) {
    this.rootView = rootView;
    this.listView = listView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the returned view as the layout root, which bind casts to
    // LinearLayout; attaching is done by hand just below.
    View root = inflater.inflate(R.layout.activity_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityListBinding bind(View rootView) {
    int id;
    // Leaving this labeled block with break skips the return and reaches the error path, with id
    // still holding the id that was not found.
    missingId: {
      id = R.id.list_view;
      ListView listView = (ListView) ViewFinder.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      return new ActivityListBinding((LinearLayout) rootView, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
