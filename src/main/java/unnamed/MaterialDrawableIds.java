/*
 * Named int constants grouped by name prefix, in an abstract class that cannot be instantiated
 * directly and is read only through its static fields. Every constant except white_radius is a
 * compile-time constant, and javac copies such values into each class that reads them, so a
 * changed value here reaches those classes only after they are recompiled. white_radius gets its
 * value in the static block, so it is read from this class at run time.
 */
package unnamed;

/**
 * No two of the 124 constants share a value, so each name can be told apart by its value; a new
 * name needs a value not yet used.
 */
public abstract class MaterialDrawableIds {

    /**
     * The abc_ names climb by one from 2131230761 to 2131230823, 63 names in a row.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230761;
    public static final int abc_action_bar_item_background_material = 2131230762;
    public static final int abc_btn_borderless_material = 2131230763;
    public static final int abc_btn_check_material = 2131230764;
    public static final int abc_btn_check_material_anim = 2131230765;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230766;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230767;
    public static final int abc_btn_colored_material = 2131230768;
    public static final int abc_btn_default_mtrl_shape = 2131230769;
    public static final int abc_btn_radio_material = 2131230770;
    public static final int abc_btn_radio_material_anim = 2131230771;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230772;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230773;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230774;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230775;
    public static final int abc_cab_background_internal_bg = 2131230776;
    public static final int abc_cab_background_top_material = 2131230777;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230778;
    public static final int abc_control_background_material = 2131230779;
    public static final int abc_dialog_material_background = 2131230780;
    public static final int abc_edit_text_material = 2131230781;
    public static final int abc_ic_ab_back_material = 2131230782;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230783;
    public static final int abc_ic_clear_material = 2131230784;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230785;
    public static final int abc_ic_go_search_api_material = 2131230786;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230787;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230788;
    public static final int abc_ic_menu_overflow_material = 2131230789;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230790;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230791;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230792;
    public static final int abc_ic_search_api_material = 2131230793;
    public static final int abc_ic_voice_search_api_material = 2131230794;
    public static final int abc_item_background_holo_dark = 2131230795;
    public static final int abc_item_background_holo_light = 2131230796;
    public static final int abc_list_divider_material = 2131230797;
    public static final int abc_list_divider_mtrl_alpha = 2131230798;
    public static final int abc_list_focused_holo = 2131230799;
    public static final int abc_list_longpressed_holo = 2131230800;
    public static final int abc_list_pressed_holo_dark = 2131230801;
    public static final int abc_list_pressed_holo_light = 2131230802;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230803;
    public static final int abc_list_selector_background_transition_holo_light = 2131230804;
    public static final int abc_list_selector_disabled_holo_dark = 2131230805;
    public static final int abc_list_selector_disabled_holo_light = 2131230806;
    public static final int abc_list_selector_holo_dark = 2131230807;
    public static final int abc_list_selector_holo_light = 2131230808;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230809;
    public static final int abc_popup_background_mtrl_mult = 2131230810;
    public static final int abc_ratingbar_indicator_material = 2131230811;
    public static final int abc_ratingbar_material = 2131230812;
    public static final int abc_ratingbar_small_material = 2131230813;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230814;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230815;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230816;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230817;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230818;
    public static final int abc_seekbar_thumb_material = 2131230819;
    public static final int abc_seekbar_tick_mark_material = 2131230820;
    public static final int abc_seekbar_track_material = 2131230821;
    public static final int abc_spinner_mtrl_am_alpha = 2131230822;
    public static final int abc_spinner_textfield_background_material = 2131230823;
    /**
     * The values skip 2131230824 and 2131230825 here; the constants do not form a contiguous
     * range, so one id cannot be computed from another by an offset.
     */
    public static final int abc_switch_thumb_material = 2131230826;
    public static final int abc_switch_track_mtrl_alpha = 2131230827;
    public static final int abc_tab_indicator_material = 2131230828;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230829;
    public static final int abc_text_cursor_material = 2131230830;
    /**
     * Another gap: no name in this class has 2131230831, 2131230832 or 2131230833.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230834;
    public static final int abc_textfield_default_mtrl_alpha = 2131230835;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230836;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230837;
    public static final int abc_textfield_search_material = 2131230838;
    public static final int abc_vector_test = 2131230839;
    /**
     * The eight btn_ names take consecutive values from 2131230898 to 2131230905.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230898;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230899;
    public static final int btn_checkbox_unchecked_mtrl = 2131230900;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230901;
    public static final int btn_radio_off_mtrl = 2131230902;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230903;
    public static final int btn_radio_on_mtrl = 2131230904;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230905;
    /**
     * The design_ names run from 2131230959 to 2131230963 without gaps.
     */
    public static final int design_fab_background = 2131230959;
    public static final int design_ic_visibility = 2131230960;
    public static final int design_ic_visibility_off = 2131230961;
    public static final int design_password_eye = 2131230962;
    public static final int design_snackbar_background = 2131230963;
    /**
     * The ic_mtrl_ names run from 2131231098 to 2131231101.
     */
    public static final int ic_mtrl_checked_circle = 2131231098;
    public static final int ic_mtrl_chip_checked_black = 2131231099;
    public static final int ic_mtrl_chip_checked_circle = 2131231100;
    public static final int ic_mtrl_chip_close_circle = 2131231101;
    /**
     * The mtrl_ values are not consecutive: after 2131231246 come 2131231250, 2131231253 and
     * 2131231267.
     */
    public static final int mtrl_dropdown_arrow = 2131231243;
    public static final int mtrl_ic_arrow_drop_down = 2131231244;
    public static final int mtrl_ic_arrow_drop_up = 2131231245;
    public static final int mtrl_ic_cancel = 2131231246;
    public static final int mtrl_ic_error = 2131231250;
    public static final int mtrl_popupmenu_background = 2131231253;
    public static final int mtrl_tabs_default_indicator = 2131231267;
    public static final int navigation_empty_icon = 2131231281;
    /**
     * The twelve names from here through notify_panel_notification_icon_bg take 2131231286 through
     * 2131231297.
     */
    public static final int notification_action_background = 2131231286;
    public static final int notification_bg = 2131231287;
    public static final int notification_bg_low = 2131231288;
    public static final int notification_bg_low_normal = 2131231289;
    public static final int notification_bg_low_pressed = 2131231290;
    public static final int notification_bg_normal = 2131231291;
    public static final int notification_bg_normal_pressed = 2131231292;
    public static final int notification_icon_background = 2131231293;
    public static final int notification_template_icon_bg = 2131231294;
    public static final int notification_template_icon_low_bg = 2131231295;
    public static final int notification_tile_bg = 2131231296;
    public static final int notify_panel_notification_icon_bg = 2131231297;
    /**
     * Source order is not value order: these material_ic_ values, starting at 2131231213, are
     * lower than the notification values above, so nothing should assume the list is sorted.
     */
    public static final int material_ic_calendar_black_24dp = 2131231213;
    public static final int material_ic_clear_black_24dp = 2131231214;
    public static final int material_ic_edit_black_24dp = 2131231215;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231216;
    /**
     * 2131231217 and 2131231218 are skipped between this name and the one above.
     */
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231219;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231220;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231221;
    /**
     * Its value is one below mtrl_dropdown_arrow's 2131231243, although the two are declared far
     * apart.
     */
    public static final int mtrl_dialog_background = 2131231242;
    public static final int tooltip_frame_dark = 2131231432;
    public static final int tooltip_frame_light = 2131231433;
    /**
     * A blank final that only the static block below assigns, so it is not a constant expression
     * and, unlike the others, cannot serve as a switch case label.
     */
    public static final int white_radius;
    /**
     * The avd_ values, 2131230879 and 2131230881, are two apart and fall between the abc_ and btn_
     * runs by value.
     */
    public static final int avd_hide_password = 2131230879;
    public static final int avd_show_password = 2131230881;

    static {
        // Runs once, during class initialization, and a read of white_radius from another class
        // triggers that initialization first, so such a read sees this value.
        white_radius = 2131231445;
    }
}
