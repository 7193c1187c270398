/*
 * Maps a layout resource ID to the data-binding class that wraps a view inflated from it. A static
 * table turns each of thirteen layout IDs into a case number from 1 to 13. getDataBinder looks
 * that number up, checks the root view's tag against the expected "layout/<name>_0" string, and
 * builds the matching binding. IDs missing from the table yield null, and getDependencies names
 * one further mapper from the library's base adapters. The array overload checks only the first
 * view's tag and returns null.
 */
package org.melriria.game;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarScreenHistoryScreenBinding;
import unnamed.ActivityBinding;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBinderMapper;
import unnamed.CardActionsBinding;
import unnamed.DialogLayoutBinding;
import unnamed.EquipmentDetailBinding;
import unnamed.FontTextSeekBarBinding;
import unnamed.LiveTwoSetupChargeMedallionBinding;
import unnamed.LiveTwoSetupClubSetupListBinding;
import unnamed.LiveTwoSetupStateProgressBarBinding;
import unnamed.SeekbarWithPaddingsBinding;
import unnamed.SettingsDeviceListBinding;
import unnamed.SetupDialogLayoutBinding;
import unnamed.WidgetIndicatorBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Values run from 1 to 13. SparseIntArray.get returns 0 for an absent key, so 0 means the layout
   * is not handled by this mapper.
   */
  public static final SparseIntArray layoutIdToType;

  static {
    // An initial capacity of 13 matches the thirteen entries put below, so the arrays need not
    // grow.
    layoutIdToType = new SparseIntArray(13);
    layoutIdToType.put(R.layout.action_bar_screen_history_screen, 1);
    layoutIdToType.put(R.layout.live_two_setup_charge_medallion, 2);
    layoutIdToType.put(R.layout.live_two_setup_club_setup_list, 3);
    layoutIdToType.put(R.layout.live_two_setup_state_progress_bar, 4);
    layoutIdToType.put(R.layout.remy_dialog_layout, 5);
    layoutIdToType.put(R.layout.remy_seekbar, 6);
    layoutIdToType.put(R.layout.remy_seekbar_with_paddings, 7);
    layoutIdToType.put(R.layout.remy_settings_device_list, 8);
    layoutIdToType.put(R.layout.remy_settings_medallion_layout, 9);
    layoutIdToType.put(R.layout.remy_setup_club_info, 10);
    layoutIdToType.put(R.layout.remy_setup_club_screen, 11);
    layoutIdToType.put(R.layout.remy_setup_dialog_layout, 12);
    layoutIdToType.put(R.layout.remy_widget_indicator, 13);
  }

  @Override
  public List<DataBinderMapper> getDependencies() {
    // Capacity 1, for the single dependency added next.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, an ID not put in the static block gives 0, which skips the whole branch and
    // returns null.
    int localizedLayoutId = layoutIdToType.get(layoutId);
    if(localizedLayoutId > 0) {
      // A mapped layout's root must carry its marker tag. A null tag throws here instead of
      // returning null, so a wrongly inflated view fails loudly.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its own "_0" tag. Any other tag throws IllegalArgumentException
      // naming the layout and the tag received. Binding class names do not always follow the
      // layout name: case 9, for example, builds ActivityBinding.
      switch(localizedLayoutId) {
        case  1: {
          if("layout/action_bar_screen_history_screen_0".equals(tag)) {
            return new ActionBarScreenHistoryScreenBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for action_bar_screen_history_screen is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/live_two_setup_charge_medallion_0".equals(tag)) {
            return new LiveTwoSetupChargeMedallionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for live_two_setup_charge_medallion is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/live_two_setup_club_setup_list_0".equals(tag)) {
            return new LiveTwoSetupClubSetupListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for live_two_setup_club_setup_list is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/live_two_setup_state_progress_bar_0".equals(tag)) {
            return new LiveTwoSetupStateProgressBarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for live_two_setup_state_progress_bar is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/remy_dialog_layout_0".equals(tag)) {
            return new DialogLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for remy_dialog_layout is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/remy_seekbar_0".equals(tag)) {
            return new FontTextSeekBarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for remy_seekbar is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/remy_seekbar_with_paddings_0".equals(tag)) {
            return new SeekbarWithPaddingsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for remy_seekbar_with_paddings is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/remy_settings_device_list_0".equals(tag)) {
            return new SettingsDeviceListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for remy_settings_device_list is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/remy_settings_medallion_layout_0".equals(tag)) {
            return new ActivityBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for remy_settings_medallion_layout is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/remy_setup_club_info_0".equals(tag)) {
            return new EquipmentDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for remy_setup_club_info is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/remy_setup_club_screen_0".equals(tag)) {
            return new CardActionsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for remy_setup_club_screen is invalid. Received: " + tag);
        }
        case  12: {
          if("layout/remy_setup_dialog_layout_0".equals(tag)) {
            return new SetupDialogLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for remy_setup_dialog_layout is invalid. Received: " + tag);
        }
        case  13: {
          if("layout/remy_widget_indicator_0".equals(tag)) {
            return new WidgetIndicatorBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for remy_widget_indicator is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for IDs missing from the table, because every case from 1 to 13 either returns
    // or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view overload, but only views[0]'s tag is tested. Once a tag is
    // present, the method returns null for every ID.
    int localizedLayoutId = layoutIdToType.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
