/*
 * Holds integer identifiers for layout resources as public static final fields on an abstract
 * class, which cannot be instantiated directly, so callers read the fields by name. All but one
 * field are compile-time constants set in their declarations; one is assigned in the static
 * initializer at the end instead.
 */
package unnamed;

/**
 * Layout resource identifiers.
 */
public abstract class LayoutResources {

    /**
     * Within this group the values rise by exactly one per name, in declaration order, from the
     * first field to the last.
     */
    public static final int abc_action_bar_title_item = 2131623936;
    public static final int abc_action_bar_up_container = 2131623937;
    public static final int abc_action_menu_item_layout = 2131623938;
    public static final int abc_action_menu_layout = 2131623939;
    public static final int abc_action_mode_bar = 2131623940;
    public static final int abc_action_mode_close_item_material = 2131623941;
    public static final int abc_activity_chooser_view = 2131623942;
    public static final int abc_activity_chooser_view_list_item = 2131623943;
    public static final int abc_alert_dialog_button_bar_material = 2131623944;
    public static final int abc_alert_dialog_material = 2131623945;
    public static final int abc_alert_dialog_title_material = 2131623946;
    public static final int abc_cascading_menu_item_layout = 2131623947;
    public static final int abc_dialog_title_material = 2131623948;
    public static final int abc_expanded_menu_layout = 2131623949;
    public static final int abc_list_menu_item_checkbox = 2131623950;
    public static final int abc_list_menu_item_icon = 2131623951;
    public static final int abc_list_menu_item_layout = 2131623952;
    public static final int abc_list_menu_item_radio = 2131623953;
    public static final int abc_popup_menu_header_item_layout = 2131623954;
    public static final int abc_popup_menu_item_layout = 2131623955;
    public static final int abc_screen_content_include = 2131623956;
    public static final int abc_screen_simple = 2131623957;
    public static final int abc_screen_simple_overlay_action_mode = 2131623958;
    public static final int abc_screen_toolbar = 2131623959;
    public static final int abc_search_dropdown_item_icons_2line = 2131623960;
    public static final int abc_search_view = 2131623961;
    public static final int abc_select_dialog_material = 2131623962;
    public static final int abc_tooltip = 2131623963;

    /**
     * These three names form a consecutive run of values, including the middle one, even though
     * that one is assigned elsewhere.
     */
    public static final int amu_info_window = 2131624030;
    /**
     * This is a blank final, so it is not a compile-time constant: it cannot be used as a switch
     * case label, and readers get its value at class initialization rather than having it inlined
     * at compile time.
     */
    public static final int amu_text_bubble;
    public static final int amu_webview = 2131624032;

    public static final int custom_dialog = 2131624053;

    public static final int notification_action = 2131624212;
    public static final int notification_action_tombstone = 2131624213;
    public static final int notification_template_custom_big = 2131624221;
    public static final int notification_template_icon_group = 2131624222;
    public static final int notification_template_part_chronometer = 2131624226;
    public static final int notification_template_part_time = 2131624227;
    public static final int select_dialog_item_material = 2131624285;
    public static final int select_dialog_multichoice_material = 2131624286;
    public static final int select_dialog_singlechoice_material = 2131624287;
    public static final int support_simple_spinner_dropdown_item = 2131624295;

    static {
        // This is the only assignment to this field; Java requires a blank static final to be
        // assigned exactly once, so removing or duplicating this line fails to compile.
        amu_text_bubble = 2131624031;
    }
}
