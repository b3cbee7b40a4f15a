/*
 * Holds a fixed table of named int constants that act as drawable identifiers, with one public
 * static final field per drawable name. Nothing is computed at run time: callers read a field by
 * name and pass the number on wherever an identifier is expected. The values rise strictly in
 * declaration order, so each one is distinct, but they skip ranges in several places. No field
 * depends on another, so fields can be added or removed independently, provided each new value
 * stays unique.
 */
package com.melnoro.custom_view;

import com.melnoro.mindmasterg.R;

/**
 * The class is final and declares only static fields, so it is used through its class name and
 * never needs an instance. The dollar sign is a legal identifier character in Java, and source
 * code refers to this top-level class literally as R$drawable.
 */
public final class R$drawable {
    /**
     * Every field here is a compile-time constant, so javac copies its value into each class that
     * references it. Editing a number therefore changes nothing in already compiled callers until
     * they are rebuilt. The same property lets these fields appear as switch case labels.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131231668;
    public static final int abc_action_bar_item_background_material = 2131231669;
    public static final int abc_btn_borderless_material = 2131231670;
    public static final int abc_btn_check_material = 2131231671;
    public static final int abc_btn_check_material_anim = 2131231672;
    /**
     * The _000 and _015 suffixes belong to two independent identifiers. Their values, 2131231673
     * and 2131231674, differ by one only because of where they sit in this contiguous run, not
     * because of any rule in the code.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131231673;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131231674;
    public static final int abc_btn_colored_material = 2131231675;
    public static final int abc_btn_default_mtrl_shape = 2131231676;
    public static final int abc_btn_radio_material = 2131231677;
    public static final int abc_btn_radio_material_anim = 2131231678;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131231679;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131231680;
    /**
     * The suffixes _00001 and _00012 are separate names, and no constant exists for anything
     * between them. A loop that builds names or values from 1 to 12 would find only these two
     * fields.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231681;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231682;
    public static final int abc_cab_background_internal_bg = 2131231683;
    public static final int abc_cab_background_top_material = 2131231684;
    public static final int abc_cab_background_top_mtrl_alpha = 2131231685;
    public static final int abc_control_background_material = 2131231686;
    public static final int abc_dialog_material_background = 2131231687;
    public static final int abc_edit_text_material = 2131231688;
    public static final int abc_ic_ab_back_material = 2131231689;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131231690;
    public static final int abc_ic_clear_material = 2131231691;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231692;
    public static final int abc_ic_go_search_api_material = 2131231693;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231694;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131231695;
    public static final int abc_ic_menu_overflow_material = 2131231696;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231697;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231698;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131231699;
    public static final int abc_ic_search_api_material = 2131231700;
    public static final int abc_ic_voice_search_api_material = 2131231701;
    /**
     * Each dark and light pair sits one apart, for example 2131231702 and 2131231703. Nothing in
     * the class enforces that spacing, so code should pick the field by name rather than add one
     * to the other.
     */
    public static final int abc_item_background_holo_dark = 2131231702;
    public static final int abc_item_background_holo_light = 2131231703;
    public static final int abc_list_divider_material = 2131231704;
    public static final int abc_list_divider_mtrl_alpha = 2131231705;
    public static final int abc_list_focused_holo = 2131231706;
    public static final int abc_list_longpressed_holo = 2131231707;
    public static final int abc_list_pressed_holo_dark = 2131231708;
    public static final int abc_list_pressed_holo_light = 2131231709;
    public static final int abc_list_selector_background_transition_holo_dark = 2131231710;
    public static final int abc_list_selector_background_transition_holo_light = 2131231711;
    public static final int abc_list_selector_disabled_holo_dark = 2131231712;
    public static final int abc_list_selector_disabled_holo_light = 2131231713;
    public static final int abc_list_selector_holo_dark = 2131231714;
    public static final int abc_list_selector_holo_light = 2131231715;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231716;
    public static final int abc_popup_background_mtrl_mult = 2131231717;
    public static final int abc_ratingbar_indicator_material = 2131231718;
    public static final int abc_ratingbar_material = 2131231719;
    public static final int abc_ratingbar_small_material = 2131231720;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131231721;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231722;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231723;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131231724;
    public static final int abc_scrubber_track_mtrl_alpha = 2131231725;
    public static final int abc_seekbar_thumb_material = 2131231726;
    public static final int abc_seekbar_tick_mark_material = 2131231727;
    public static final int abc_seekbar_track_material = 2131231728;
    public static final int abc_spinner_mtrl_am_alpha = 2131231729;
    public static final int abc_spinner_textfield_background_material = 2131231730;
    public static final int abc_star_black_48dp = 2131231731;
    public static final int abc_star_half_black_48dp = 2131231732;
    public static final int abc_switch_thumb_material = 2131231733;
    public static final int abc_switch_track_mtrl_alpha = 2131231734;
    public static final int abc_tab_indicator_material = 2131231735;
    public static final int abc_tab_indicator_mtrl_alpha = 2131231736;
    public static final int abc_text_cursor_material = 2131231737;
    public static final int abc_text_select_handle_left_mtrl = 2131231738;
    public static final int abc_text_select_handle_middle_mtrl = 2131231739;
    public static final int abc_text_select_handle_right_mtrl = 2131231740;
    public static final int abc_textfield_activated_mtrl_alpha = 2131231741;
    public static final int abc_textfield_default_mtrl_alpha = 2131231742;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131231743;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131231744;
    public static final int abc_textfield_search_material = 2131231745;
    public static final int abc_vector_test = 2131231746;
    /**
     * The numbering jumps here from 2131231746 to 2131231762, a gap of 16. 2131231747 is not the
     * value of any field, so no identifier may be derived by offset from a neighbour.
     */
    public static final int avd_hide_password = 2131231762;
    public static final int avd_show_password = 2131231763;
    public static final int btn_checkbox_checked_mtrl = 2131232071;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131232072;
    public static final int btn_checkbox_unchecked_mtrl = 2131232073;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131232074;
    /**
     * A second gap falls inside this group: the checkbox fields stop at 2131232074 and the radio
     * fields start at 2131232079.
     */
    public static final int btn_radio_off_mtrl = 2131232079;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131232080;
    public static final int btn_radio_on_mtrl = 2131232081;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131232082;
    /**
     * These five fields form a contiguous block from 2131232151 to 2131232155, with a jump of 69
     * from the previous value, 2131232082.
     */
    public static final int design_fab_background = 2131232151;
    public static final int design_ic_visibility = 2131232152;
    public static final int design_ic_visibility_off = 2131232153;
    public static final int design_password_eye = 2131232154;
    public static final int design_snackbar_background = 2131232155;
    /**
     * These two neighbours are 55 apart, 2131232195 and 2131232250. Ordering by value still
     * matches declaration order, but position in the list does not predict the number.
     */
    public static final int ic_clock_black_24dp = 2131232195;
    public static final int ic_keyboard_black_24dp = 2131232250;
    public static final int ic_mtrl_checked_circle = 2131232286;
    public static final int ic_mtrl_chip_checked_black = 2131232287;
    public static final int ic_mtrl_chip_checked_circle = 2131232288;
    public static final int ic_mtrl_chip_close_circle = 2131232289;
    /**
     * This run climbs by one from 2131232625 to 2131232634. The next field starts at 2131232636,
     * so 2131232635 is unused in this class.
     */
    public static final int material_cursor_drawable = 2131232625;
    public static final int material_ic_calendar_black_24dp = 2131232626;
    public static final int material_ic_clear_black_24dp = 2131232627;
    public static final int material_ic_edit_black_24dp = 2131232628;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131232629;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131232630;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131232631;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131232632;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131232633;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131232634;
    public static final int mtrl_dialog_background = 2131232636;
    public static final int mtrl_dropdown_arrow = 2131232637;
    public static final int mtrl_ic_arrow_drop_down = 2131232638;
    public static final int mtrl_ic_arrow_drop_up = 2131232639;
    public static final int mtrl_ic_cancel = 2131232640;
    public static final int mtrl_ic_error = 2131232641;
    public static final int mtrl_navigation_bar_item_background = 2131232642;
    public static final int mtrl_popupmenu_background = 2131232643;
    public static final int mtrl_popupmenu_background_dark = 2131232644;
    public static final int mtrl_tabs_default_indicator = 2131232645;
    public static final int navigation_empty_icon = 2131232646;
    public static final int notification_action_background = 2131232647;
    public static final int notification_bg = 2131232648;
    public static final int notification_bg_low = 2131232649;
    public static final int notification_bg_low_normal = 2131232650;
    public static final int notification_bg_low_pressed = 2131232651;
    public static final int notification_bg_normal = 2131232652;
    public static final int notification_bg_normal_pressed = 2131232653;
    public static final int notification_icon_background = 2131232654;
    public static final int notification_template_icon_bg = 2131232655;
    public static final int notification_template_icon_low_bg = 2131232656;
    public static final int notification_tile_bg = 2131232657;
    public static final int notify_panel_notification_icon_bg = 2131232658;
    /**
     * The test_ prefix is only part of the name. These are ordinary public constants like the
     * rest, and nothing here limits where they are read.
     */
    public static final int test_custom_background = 2131232737;
    public static final int test_level_drawable = 2131232738;
    public static final int tooltip_frame_dark = 2131232739;
    public static final int tooltip_frame_light = 2131232740;
    /**
     * Over the last five fields the spacing grows irregular. 2131232892, 2131232969, 2131233332,
     * 2131233335 and 2131233360 differ by 77, 363, 3 and 25.
     */
    public static final int vector_close_white = 2131232892;
    public static final int vector_crop_rotation_black = 2131232969;
    public static final int vector_tick_white = 2131233332;
    public static final int vector_toast_bg = 2131233335;
    /**
     * This final field holds the largest value in the class, 2131233360. A new constant that must
     * keep the ascending order would need a larger, unused number.
     */
    public static final int vector_voice_wave = 2131233360;
}
