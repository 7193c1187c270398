/*
 * Data-binding holder for the remy_widget_indicator layout, exposing its CircleIndicator and
 * CustomViewPager views, which are fixed at construction. Callers get an instance through either
 * inflate overload. Both overloads reach ViewDataBinding.inflateInternal with that layout. Data is
 * then supplied through setPagerModel and setIndicatorModel, whose bodies belong to concrete
 * subclasses.
 */
package unnamed;

import androidx.databinding.DataBindingUtil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.PagerAdapter;

import me.relex.circleindicator.CircleIndicator;

import org.melriria.game.R;
import org.melriria.game.ui.remy.widget.indicator.CustomViewPager;

public abstract class RemyWidgetIndicatorBinding extends ViewDataBinding {
  public final CircleIndicator circleIndicator;

  public PageIndex pagerModel;

  /**
   * Holds a PagerAdapter despite its name, matching the parameter type of setIndicatorModel.
   */
  public PagerAdapter indicatorModel;
  public final CustomViewPager viewPager;

  public RemyWidgetIndicatorBinding(
    Object _bindingComponent, View _root, int _localFieldCount,
    CircleIndicator circleIndicator, CustomViewPager viewPager
  ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.circleIndicator = circleIndicator;
    this.viewPager = viewPager;
  }

  public abstract void setPagerModel(PageIndex pagerModel);

  public abstract void setIndicatorModel(PagerAdapter indicatorModel);

  public static RemyWidgetIndicatorBinding inflate(
    LayoutInflater inflater, ViewGroup root, boolean attachToRoot
  ) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);
  }

  public static RemyWidgetIndicatorBinding inflate(
    LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
    Object component
  ) {
    // The cast relies on the binding class registered for remy_widget_indicator extending this
    // type.
    return (RemyWidgetIndicatorBinding) ViewDataBinding.inflateInternal(
      inflater, R.layout.remy_widget_indicator, root, attachToRoot, component);
  }
}
