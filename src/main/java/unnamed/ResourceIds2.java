package unnamed;

/**
 * Resource ids that must equal the values in the packaged resource table. Changing one makes
 * lookups hit another resource.
 */
public abstract class ResourceIds2 {
  public static final int fastscroll_default_thickness = 2131165355;

  public static final int fastscroll_margin = 2131165356;

  public static final int fastscroll_minimum_range = 2131165357;

  public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165373;

  public static final int item_touch_helper_swipe_escape_max_velocity = 2131165374;

  public static final int item_touch_helper_swipe_escape_velocity = 2131165375;

}
