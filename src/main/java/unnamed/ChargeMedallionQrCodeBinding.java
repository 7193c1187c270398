/*
 * Binds the views of one inflated layout. Inflate creates the layout and hands its root to bind,
 * which looks up the pager, the two next buttons and the button row, and throws if any of them is
 * missing.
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

public final class ChargeMedallionQrCodeBinding {
  public final RelativeLayout rootView;

  public final ArrowedViewPager viewPager;

  public final FontButton nextButtonOne;

  public final FontButton nextButtonTwo;

  public final LinearLayout buttonLayout;

  public ChargeMedallionQrCodeBinding(RelativeLayout rootView,
      ArrowedViewPager viewPager, FontButton nextButtonOne,
      FontButton nextButtonTwo, LinearLayout buttonLayout) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.nextButtonOne = nextButtonOne;
    this.nextButtonTwo = nextButtonTwo;
    this.buttonLayout = buttonLayout;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ChargeMedallionQrCodeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding the root afterwards means bind always receives
    // the layout's own root, which must be a RelativeLayout. Parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.remy_setup_charge_medallion_and_qrcode_request_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChargeMedallionQrCodeBinding bind(View rootView) {
    int id;
    // id always holds the view ID looked up last, so breaking out of this block leaves the ID of
    // the first missing view for the error message.
    missingId: {
      id = R.id.arrowed_viewpager_widget;
      ArrowedViewPager viewPager = (ArrowedViewPager) ViewFinder.find(rootView, id);
      if (viewPager == null) {
        break missingId;
      }
      id = R.id.btn_next_one;
      FontButton nextButtonOne = (FontButton) ViewFinder.find(rootView, id);
      if (nextButtonOne == null) {
        break missingId;
      }
      id = R.id.btn_next_two;
      FontButton nextButtonTwo = (FontButton) ViewFinder.find(rootView, id);
      if (nextButtonTwo == null) {
        break missingId;
      }
      id = R.id.button_layout;
      LinearLayout buttonLayout = (LinearLayout) ViewFinder.find(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }
      return new ChargeMedallionQrCodeBinding((RelativeLayout) rootView, viewPager, nextButtonOne,
          nextButtonTwo, buttonLayout);
    }
    // Resolves the numeric ID to its resource name, so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
