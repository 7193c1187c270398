/*
 * Binds the views of the remy_setup_medallion_connect_guide layout into final fields. inflate
 * creates the layout without attaching it, optionally adds it to the parent, then calls bind. bind
 * looks up four required child views by id and keeps the root as rootView. A missing view throws
 * NullPointerException naming its resource, so a layout edit that drops one fails at bind time.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.melriria.game.R;
import org.melriria.game.ui.remy.widget.indicator.ArrowedViewPager;
import org.melriria.game.views.FontButton;

public final class MedallionConnectGuideBinding {
  public final RelativeLayout rootView;

  public final ArrowedViewPager arrowedViewPager;

  public final FontButton btnActionOne;

  public final FontButton btnActionTwo;

  public final LinearLayout buttonLayout;

  public MedallionConnectGuideBinding(RelativeLayout rootView,
      ArrowedViewPager arrowedViewPager, FontButton btnActionOne,
      FontButton btnActionTwo, LinearLayout buttonLayout) {
    this.rootView = rootView;
    this.arrowedViewPager = arrowedViewPager;
    this.btnActionOne = btnActionOne;
    this.btnActionTwo = btnActionTwo;
    this.buttonLayout = buttonLayout;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static MedallionConnectGuideBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView keeps the returned view the layout
    // root, which bind needs to cast to RelativeLayout.
    View root = inflater.inflate(R.layout.remy_setup_medallion_connect_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MedallionConnectGuideBinding bind(View rootView) {
    // id holds the view currently looked up, so the exception can name the missing one.
    int id;
    // Each failed lookup breaks out of this block with id still set to that view, so the code
    // after it can name which view was missing.
    missingId: {
      id = R.id.arrowed_viewpager_widget;
      ArrowedViewPager arrowedViewPager = (ArrowedViewPager) ViewFinder.findView(rootView, id);
      if (arrowedViewPager == null) {
        break missingId;
      }

      id = R.id.btn_action_one;
      FontButton btnActionOne = (FontButton) ViewFinder.findView(rootView, id);
      if (btnActionOne == null) {
        break missingId;
      }

      id = R.id.btn_action_two;
      FontButton btnActionTwo = (FontButton) ViewFinder.findView(rootView, id);
      if (btnActionTwo == null) {
        break missingId;
      }

      id = R.id.button_layout;
      LinearLayout buttonLayout = (LinearLayout) ViewFinder.findView(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a RelativeLayout; any other root type
      // throws ClassCastException here.
      return new MedallionConnectGuideBinding((RelativeLayout) rootView, arrowedViewPager,
          btnActionOne, btnActionTwo, buttonLayout);
    }
    // getResourceName returns the full name, such as "package:id/button_layout", so the message
    // identifies the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
