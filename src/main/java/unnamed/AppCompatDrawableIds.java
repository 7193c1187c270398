/*
 * Holds integer identifiers for drawable resources as static int fields, read by name; the class
 * is abstract and has only static members, so it is never instantiated. The values rise with the
 * alphabetical order of the names. The abc_ entries run without a gap from 2131230761 to
 * 2131230838, the btn_ entries from 2131230898 to 2131230905, and the last three are 2131231428,
 * 2131231432 and 2131231433. Some fields get their number in the declaration and the rest in the
 * static initializer at the end, and the two forms behave differently for the code that reads
 * them.
 */
package unnamed;

public abstract class AppCompatDrawableIds {
    /**
     * Blank final, assigned 2131230761 in the static initializer below, so it is not a constant
     * variable: readers load it at run time after class initialization, and it cannot be used as a
     * switch case label or an annotation element value.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    /**
     * Initialized with a constant in its declaration, so it is a compile-time constant that the
     * Java compiler copies into every class that reads it. Changing the number here leaves readers
     * that were already compiled with the old value until they are compiled again.
     */
    public static final int abc_action_bar_item_background_material = 2131230762;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    /**
     * Consecutive with the next entry (2131230766, then 2131230767) and one above
     * abc_btn_check_material_anim, which gets 2131230765 in the static initializer.
     * Declaration-initialized and initializer-assigned values therefore interleave in one
     * sequence, so a new entry must not reuse a number from either form.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230766;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230767;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230772;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230773;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230774;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230775;
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 2131230779;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230783;
    public static final int abc_ic_clear_material = 2131230784;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 2131230786;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 2131230789;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 2131230793;
    public static final int abc_ic_voice_search_api_material = 2131230794;
    public static final int abc_item_background_holo_dark = 2131230795;
    public static final int abc_item_background_holo_light = 2131230796;
    /**
     * Gets 2131230797 here, while the neighbouring abc_list_divider_mtrl_alpha gets 2131230798 in
     * the static initializer; moving a field between the two forms must keep its number.
     */
    public static final int abc_list_divider_material = 2131230797;
    public static final int abc_list_divider_mtrl_alpha;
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
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230814;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230815;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230816;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230817;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230818;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_star_black_48dp;
    public static final int abc_star_half_black_48dp;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230829;
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl;
    public static final int abc_text_select_handle_middle_mtrl;
    public static final int abc_text_select_handle_right_mtrl;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    /**
     * Last of the 78 abc_ fields, set to 2131230838 in the static initializer; the btn_ group that
     * follows starts 60 higher, at 2131230898.
     */
    public static final int abc_textfield_search_material;
    /**
     * First of eight consecutive btn_ constants, 2131230898 through 2131230905, all initialized in
     * their declarations and so all inlined into readers.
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
     * Jumps 523 from the previous value (2131230905 to 2131231428); the two tooltip entries follow
     * at 2131231432 and 2131231433, so the numbers are not dense across groups.
     */
    public static final int test_level_drawable = 2131231428;
    public static final int tooltip_frame_dark = 2131231432;
    public static final int tooltip_frame_light = 2131231433;

    static {
        // Runs once, when the class is initialized; that happens on the first read of one of the
        // 45 blank finals assigned here, not on reads of the inlined constants. Assignments follow
        // the same ascending order as the declarations, and each blank final must be assigned here
        // exactly once or the class will not compile.
        abc_ab_share_pack_mtrl_alpha = 2131230761;
        abc_btn_borderless_material = 2131230763;
        abc_btn_check_material = 2131230764;
        abc_btn_check_material_anim = 2131230765;
        abc_btn_colored_material = 2131230768;
        abc_btn_default_mtrl_shape = 2131230769;
        abc_btn_radio_material = 2131230770;
        abc_btn_radio_material_anim = 2131230771;
        abc_cab_background_internal_bg = 2131230776;
        abc_cab_background_top_material = 2131230777;
        abc_cab_background_top_mtrl_alpha = 2131230778;
        abc_dialog_material_background = 2131230780;
        abc_edit_text_material = 2131230781;
        abc_ic_ab_back_material = 2131230782;
        abc_ic_commit_search_api_mtrl_alpha = 2131230785;
        abc_ic_menu_copy_mtrl_am_alpha = 2131230787;
        abc_ic_menu_cut_mtrl_alpha = 2131230788;
        abc_ic_menu_paste_mtrl_am_alpha = 2131230790;
        abc_ic_menu_selectall_mtrl_alpha = 2131230791;
        abc_ic_menu_share_mtrl_alpha = 2131230792;
        abc_list_divider_mtrl_alpha = 2131230798;
        abc_menu_hardkey_panel_mtrl_mult = 2131230809;
        abc_popup_background_mtrl_mult = 2131230810;
        abc_ratingbar_indicator_material = 2131230811;
        abc_ratingbar_material = 2131230812;
        abc_ratingbar_small_material = 2131230813;
        abc_seekbar_thumb_material = 2131230819;
        abc_seekbar_tick_mark_material = 2131230820;
        abc_seekbar_track_material = 2131230821;
        abc_spinner_mtrl_am_alpha = 2131230822;
        abc_spinner_textfield_background_material = 2131230823;
        abc_star_black_48dp = 2131230824;
        abc_star_half_black_48dp = 2131230825;
        abc_switch_thumb_material = 2131230826;
        abc_switch_track_mtrl_alpha = 2131230827;
        abc_tab_indicator_material = 2131230828;
        abc_text_cursor_material = 2131230830;
        abc_text_select_handle_left_mtrl = 2131230831;
        abc_text_select_handle_middle_mtrl = 2131230832;
        abc_text_select_handle_right_mtrl = 2131230833;
        abc_textfield_activated_mtrl_alpha = 2131230834;
        abc_textfield_default_mtrl_alpha = 2131230835;
        abc_textfield_search_activated_mtrl_alpha = 2131230836;
        abc_textfield_search_default_mtrl_alpha = 2131230837;
        abc_textfield_search_material = 2131230838;
    }
}
