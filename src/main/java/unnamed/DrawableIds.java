/*
 * Gathers drawable identifiers as public static final int fields on an abstract class, which
 * cannot be instantiated directly and serves only as a namespace. Most fields are initialised
 * inline with constant expressions, so the compiler copies their literal values into every use
 * site. The two amu_ fields are left blank and assigned in the static block, so uses read them
 * from the class at run time, after it initialises. No two fields share a value: the named groups
 * occupy ranges that do not overlap, and each group ascends in declaration order.
 */
package unnamed;

public abstract class DrawableIds {
    /**
     * From here through abc_vector_test the values rise by exactly one per field in declaration
     * order, from 2131230761 to 2131230839, which covers all 79 abc_ fields. Because these are
     * constant expressions, changing one reaches only code compiled after the change; classes
     * compiled earlier keep the old literal.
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
    public static final int abc_star_black_48dp = 2131230824;
    public static final int abc_star_half_black_48dp = 2131230825;
    public static final int abc_switch_thumb_material = 2131230826;
    public static final int abc_switch_track_mtrl_alpha = 2131230827;
    public static final int abc_tab_indicator_material = 2131230828;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230829;
    public static final int abc_text_cursor_material = 2131230830;
    public static final int abc_text_select_handle_left_mtrl = 2131230831;
    public static final int abc_text_select_handle_middle_mtrl = 2131230832;
    public static final int abc_text_select_handle_right_mtrl = 2131230833;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230834;
    public static final int abc_textfield_default_mtrl_alpha = 2131230835;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230836;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230837;
    public static final int abc_textfield_search_material = 2131230838;
    public static final int abc_vector_test = 2131230839;
    /**
     * Blank final: Java requires the static block below to assign it exactly once before class
     * initialisation ends, and rejects a missing or second assignment. It is not a constant
     * expression, so it cannot serve as a switch case label, and callers read its current value
     * without being recompiled.
     */
    public static final int amu_bubble_mask;
    /**
     * Same blank-final treatment as amu_bubble_mask; the static block gives it a value one above
     * that field's.
     */
    public static final int amu_bubble_shadow;
    /**
     * Eight btn_ fields, 2131230898 to 2131230905, consecutive in declaration order; between
     * 2131230860 and this group no field in the class takes a value.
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
     * Nineteen common_ fields, 2131230929 through 2131230947, each one above the field before it.
     */
    public static final int common_full_open_on_phone = 2131230929;
    public static final int common_google_signin_btn_icon_dark = 2131230930;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230931;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230932;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230933;
    public static final int common_google_signin_btn_icon_disabled = 2131230934;
    public static final int common_google_signin_btn_icon_light = 2131230935;
    public static final int common_google_signin_btn_icon_light_focused = 2131230936;
    public static final int common_google_signin_btn_icon_light_normal = 2131230937;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230938;
    public static final int common_google_signin_btn_text_dark = 2131230939;
    public static final int common_google_signin_btn_text_dark_focused = 2131230940;
    public static final int common_google_signin_btn_text_dark_normal = 2131230941;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230942;
    public static final int common_google_signin_btn_text_disabled = 2131230943;
    public static final int common_google_signin_btn_text_light = 2131230944;
    public static final int common_google_signin_btn_text_light_focused = 2131230945;
    public static final int common_google_signin_btn_text_light_normal = 2131230946;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230947;
    /**
     * A consecutive pair, 2131230991 and 2131230992, separated from the groups on either side by
     * gaps.
     */
    public static final int googleg_disabled_color_18 = 2131230991;
    public static final int googleg_standard_color_18 = 2131230992;
    /**
     * The twelve fields from notification_action_background to notify_panel_notification_icon_bg
     * run consecutively from 2131231286 to 2131231297.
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
     * The two tooltip_ fields hold the largest values in the class, 2131231432 and 2131231433.
     */
    public static final int tooltip_frame_dark = 2131231432;
    public static final int tooltip_frame_light = 2131231433;

    static {
        // Runs once when the class is first initialised and assigns in textual order. The values
        // 2131230859 and 2131230860 fall between abc_vector_test and btn_checkbox_checked_mtrl, so
        // the class stays ascending in declaration order even though these two are set here rather
        // than where they are declared.
        amu_bubble_mask = 2131230859;
        amu_bubble_shadow = 2131230860;
    }
}
