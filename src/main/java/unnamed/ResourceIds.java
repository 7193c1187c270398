/*
 * Declares integer resource ids in three groups, looked up by name. All but one are compile-time
 * constants, and that one is set once in the static initializer.
 */
package unnamed;

public abstract class ResourceIds {
    /**
     * Ids within a group are not consecutive, as with 2131099687 followed by 2131100446, so no id
     * can be worked out from its neighbor.
     */
    public static final int androidx_core_ripple_material_light = 2131099686;
    public static final int androidx_core_secondary_text_default_material_light = 2131099687;
    public static final int notification_action_color_filter = 2131100446;
    public static final int notification_icon_bg_color = 2131100447;
    public static final int ripple_material_light = 2131100488;
    public static final int secondary_text_default_material_light = 2131100495;
    public static final int zxing_custom_possible_result_points = 2131100519;
    public static final int zxing_custom_result_view = 2131100520;
    public static final int zxing_custom_viewfinder_laser = 2131100521;
    public static final int zxing_custom_viewfinder_mask = 2131100522;
    public static final int zxing_possible_result_points = 2131100523;
    public static final int zxing_result_view = 2131100524;
    public static final int zxing_status_text = 2131100525;
    public static final int zxing_transparent = 2131100526;
    public static final int zxing_viewfinder_laser = 2131100527;
    public static final int zxing_viewfinder_mask = 2131100528;

    /*
     * Dimension resource ids that must equal the values in the packaged resource table. Changing one makes
     * lookups hit another resource.
     */
    public static final int fastscroll_default_thickness = 2131165355;
    public static final int fastscroll_margin = 2131165356;
    public static final int fastscroll_minimum_range = 2131165357;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165373;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165374;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165375;

    public static final int custom_dialog = 2131624053;
    /**
     * Left without an initializer, so it is not a constant expression. Other classes read it at
     * run time instead of inlining it, and it cannot serve as a switch case label.
     */
    public static final int input_method_extract_view;
    public static final int notification_action = 2131624212;
    public static final int notification_action_tombstone = 2131624213;
    public static final int notification_template_custom_big = 2131624221;
    public static final int notification_template_icon_group = 2131624222;
    public static final int notification_template_part_chronometer = 2131624226;
    public static final int notification_template_part_time = 2131624227;

    static {
        // Java requires this blank final to be assigned exactly once here, so dropping this line
        // or adding a second assignment is a compile error.
        input_method_extract_view = 2131624137;
    }
}
