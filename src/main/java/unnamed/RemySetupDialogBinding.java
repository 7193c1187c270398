/*
 * Binds the remy_setup_dialog_layout: it keeps the container and two frames from that layout plus
 * a view model, and inflates the layout through ViewDataBinding without a parent.
 */
package unnamed;

import androidx.databinding.DataBindingUtil;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import org.melriria.game.R;

public abstract class RemySetupDialogBinding extends ViewDataBinding {

  public final LinearLayout setupContainer;
  public final FrameLayout firstFrame;
  public final FrameLayout secondFrame;
  public RemySetupDialogViewModel viewModel;

  public RemySetupDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout setupContainer, FrameLayout firstFrame, FrameLayout secondFrame) {
    super(_bindingComponent, _root, _localFieldCount);
    this.setupContainer = setupContainer;
    this.firstFrame = firstFrame;
    this.secondFrame = secondFrame;
  }

  public static RemySetupDialogBinding inflate(LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  public static RemySetupDialogBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflated with no parent and not attached, so the caller must add the root view itself.
    return ViewDataBinding.<RemySetupDialogBinding>inflateInternal(inflater, R.layout.remy_setup_dialog_layout, null, false, component);
  }

  public abstract void setViewModel(RemySetupDialogViewModel viewModel);
}
