package unnamed;

/**
 * Each constant is a distinct resource id, and lookups match ids by value. The zxing_custom_* and
 * plain zxing_* names are separate entries with separate ids.
 */
public abstract class ResourceIds {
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
}
