/*
 * Maps drawable resource names to int identifiers, so Java code can name each drawable with a
 * constant instead of a raw number. Every member is a public static final int marked @DrawableRes.
 * The class holds no mutable state and has no methods beyond an empty constructor. Callers read
 * the fields directly, usually passing them to APIs that take a drawable resource ID, and no call
 * order is required. Values rise in declaration order but have gaps, so no ID can be computed from
 * a neighbouring one.
 */
package com.melnoro.liteorm;

import androidx.annotation.DrawableRes;

/**
 * Final, so it cannot be subclassed. Each field is a compile-time constant, which means the Java
 * compiler copies the literal value into any class that reads it. If a value here changes, classes
 * compiled against the old value keep the old number until they are recompiled too.
 */
public final class R$drawable {


    /**
     * Every field follows the same pattern: the name mirrors a drawable resource name and the int
     * is its identifier. Identifiers must stay unique across the class, because two fields sharing
     * a value would make a lookup by ID ambiguous. Keep the annotation on any new field so lint
     * checks still cover it.
     */
    @DrawableRes
    public static final int abc_ab_share_pack_mtrl_alpha = 2131231668;


    @DrawableRes
    public static final int abc_action_bar_item_background_material = 2131231669;


    @DrawableRes
    public static final int abc_btn_borderless_material = 2131231670;


    @DrawableRes
    public static final int abc_btn_check_material = 2131231671;


    @DrawableRes
    public static final int abc_btn_check_material_anim = 2131231672;


    /**
     * Names ending in frame numbers such as _000 and _015 come in pairs whose values are adjacent
     * here, 2131231673 and 2131231674. Do not derive one frame's ID by adding one to the other;
     * read each field by name.
     */
    @DrawableRes
    public static final int abc_btn_check_to_on_mtrl_000 = 2131231673;


    @DrawableRes
    public static final int abc_btn_check_to_on_mtrl_015 = 2131231674;


    @DrawableRes
    public static final int abc_btn_colored_material = 2131231675;


    @DrawableRes
    public static final int abc_btn_default_mtrl_shape = 2131231676;


    @DrawableRes
    public static final int abc_btn_radio_material = 2131231677;


    @DrawableRes
    public static final int abc_btn_radio_material_anim = 2131231678;


    @DrawableRes
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131231679;


    @DrawableRes
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131231680;


    @DrawableRes
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231681;


    @DrawableRes
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231682;


    @DrawableRes
    public static final int abc_cab_background_internal_bg = 2131231683;


    @DrawableRes
    public static final int abc_cab_background_top_material = 2131231684;


    @DrawableRes
    public static final int abc_cab_background_top_mtrl_alpha = 2131231685;


    @DrawableRes
    public static final int abc_control_background_material = 2131231686;


    @DrawableRes
    public static final int abc_dialog_material_background = 2131231687;


    @DrawableRes
    public static final int abc_edit_text_material = 2131231688;


    @DrawableRes
    public static final int abc_ic_ab_back_material = 2131231689;


    @DrawableRes
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131231690;


    @DrawableRes
    public static final int abc_ic_clear_material = 2131231691;


    @DrawableRes
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231692;


    @DrawableRes
    public static final int abc_ic_go_search_api_material = 2131231693;


    @DrawableRes
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231694;


    @DrawableRes
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131231695;


    @DrawableRes
    public static final int abc_ic_menu_overflow_material = 2131231696;


    @DrawableRes
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231697;


    @DrawableRes
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231698;


    @DrawableRes
    public static final int abc_ic_menu_share_mtrl_alpha = 2131231699;


    @DrawableRes
    public static final int abc_ic_search_api_material = 2131231700;


    @DrawableRes
    public static final int abc_ic_voice_search_api_material = 2131231701;


    @DrawableRes
    public static final int abc_item_background_holo_dark = 2131231702;


    @DrawableRes
    public static final int abc_item_background_holo_light = 2131231703;


    @DrawableRes
    public static final int abc_list_divider_material = 2131231704;


    @DrawableRes
    public static final int abc_list_divider_mtrl_alpha = 2131231705;


    @DrawableRes
    public static final int abc_list_focused_holo = 2131231706;


    @DrawableRes
    public static final int abc_list_longpressed_holo = 2131231707;


    @DrawableRes
    public static final int abc_list_pressed_holo_dark = 2131231708;


    @DrawableRes
    public static final int abc_list_pressed_holo_light = 2131231709;


    @DrawableRes
    public static final int abc_list_selector_background_transition_holo_dark = 2131231710;


    @DrawableRes
    public static final int abc_list_selector_background_transition_holo_light = 2131231711;


    @DrawableRes
    public static final int abc_list_selector_disabled_holo_dark = 2131231712;


    @DrawableRes
    public static final int abc_list_selector_disabled_holo_light = 2131231713;


    @DrawableRes
    public static final int abc_list_selector_holo_dark = 2131231714;


    @DrawableRes
    public static final int abc_list_selector_holo_light = 2131231715;


    @DrawableRes
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231716;


    @DrawableRes
    public static final int abc_popup_background_mtrl_mult = 2131231717;


    @DrawableRes
    public static final int abc_ratingbar_indicator_material = 2131231718;


    @DrawableRes
    public static final int abc_ratingbar_material = 2131231719;


    @DrawableRes
    public static final int abc_ratingbar_small_material = 2131231720;


    @DrawableRes
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131231721;


    @DrawableRes
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231722;


    @DrawableRes
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231723;


    @DrawableRes
    public static final int abc_scrubber_primary_mtrl_alpha = 2131231724;


    @DrawableRes
    public static final int abc_scrubber_track_mtrl_alpha = 2131231725;


    @DrawableRes
    public static final int abc_seekbar_thumb_material = 2131231726;


    @DrawableRes
    public static final int abc_seekbar_tick_mark_material = 2131231727;


    @DrawableRes
    public static final int abc_seekbar_track_material = 2131231728;


    @DrawableRes
    public static final int abc_spinner_mtrl_am_alpha = 2131231729;


    @DrawableRes
    public static final int abc_spinner_textfield_background_material = 2131231730;


    @DrawableRes
    public static final int abc_star_black_48dp = 2131231731;


    @DrawableRes
    public static final int abc_star_half_black_48dp = 2131231732;


    @DrawableRes
    public static final int abc_switch_thumb_material = 2131231733;


    @DrawableRes
    public static final int abc_switch_track_mtrl_alpha = 2131231734;


    @DrawableRes
    public static final int abc_tab_indicator_material = 2131231735;


    @DrawableRes
    public static final int abc_tab_indicator_mtrl_alpha = 2131231736;


    @DrawableRes
    public static final int abc_text_cursor_material = 2131231737;


    @DrawableRes
    public static final int abc_text_select_handle_left_mtrl = 2131231738;


    @DrawableRes
    public static final int abc_text_select_handle_middle_mtrl = 2131231739;


    @DrawableRes
    public static final int abc_text_select_handle_right_mtrl = 2131231740;


    @DrawableRes
    public static final int abc_textfield_activated_mtrl_alpha = 2131231741;


    @DrawableRes
    public static final int abc_textfield_default_mtrl_alpha = 2131231742;


    @DrawableRes
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131231743;


    @DrawableRes
    public static final int abc_textfield_search_default_mtrl_alpha = 2131231744;


    @DrawableRes
    public static final int abc_textfield_search_material = 2131231745;


    /**
     * Last of the abc_ prefixed fields. The next value, 2131231762, jumps by 16 from 2131231746,
     * one of several gaps in the sequence.
     */
    @DrawableRes
    public static final int abc_vector_test = 2131231746;


    /**
     * The two avd_ fields are adjacent, 2131231762 and 2131231763. The btn_ fields that follow
     * start 308 higher, at 2131232071.
     */
    @DrawableRes
    public static final int avd_hide_password = 2131231762;


    @DrawableRes
    public static final int avd_show_password = 2131231763;


    @DrawableRes
    public static final int btn_checkbox_checked_mtrl = 2131232071;


    @DrawableRes
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131232072;


    @DrawableRes
    public static final int btn_checkbox_unchecked_mtrl = 2131232073;


    @DrawableRes
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131232074;


    /**
     * Within the btn_ fields the values also skip, from 2131232074 to 2131232079. Code that loops
     * over the numeric range between two constants would therefore reach integers that match no
     * field in this class.
     */
    @DrawableRes
    public static final int btn_radio_off_mtrl = 2131232079;


    @DrawableRes
    public static final int btn_radio_off_to_on_mtrl_animation = 2131232080;


    @DrawableRes
    public static final int btn_radio_on_mtrl = 2131232081;


    @DrawableRes
    public static final int btn_radio_on_to_off_mtrl_animation = 2131232082;


    /**
     * The five design_ fields run without gaps, 2131232151 through 2131232155. After them the ic_
     * fields jump to 2131232195 and then to 2131232250, so neighbouring names can still sit far
     * apart numerically.
     */
    @DrawableRes
    public static final int design_fab_background = 2131232151;


    @DrawableRes
    public static final int design_ic_visibility = 2131232152;


    @DrawableRes
    public static final int design_ic_visibility_off = 2131232153;


    @DrawableRes
    public static final int design_password_eye = 2131232154;


    @DrawableRes
    public static final int design_snackbar_background = 2131232155;


    @DrawableRes
    public static final int ic_clock_black_24dp = 2131232195;


    @DrawableRes
    public static final int ic_keyboard_black_24dp = 2131232250;


    @DrawableRes
    public static final int ic_mtrl_checked_circle = 2131232286;


    @DrawableRes
    public static final int ic_mtrl_chip_checked_black = 2131232287;


    @DrawableRes
    public static final int ic_mtrl_chip_checked_circle = 2131232288;


    @DrawableRes
    public static final int ic_mtrl_chip_close_circle = 2131232289;


    @DrawableRes
    public static final int material_cursor_drawable = 2131232625;


    @DrawableRes
    public static final int material_ic_calendar_black_24dp = 2131232626;


    @DrawableRes
    public static final int material_ic_clear_black_24dp = 2131232627;


    @DrawableRes
    public static final int material_ic_edit_black_24dp = 2131232628;


    @DrawableRes
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131232629;


    @DrawableRes
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131232630;


    @DrawableRes
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131232631;


    @DrawableRes
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131232632;


    @DrawableRes
    public static final int material_ic_menu_arrow_down_black_24dp = 2131232633;


    @DrawableRes
    public static final int material_ic_menu_arrow_up_black_24dp = 2131232634;


    /**
     * The mtrl_ fields continue directly from the material_ ones, ending at 2131232634 and then
     * starting at 2131232636. A single skipped value like this is easy to miss when scanning the
     * list.
     */
    @DrawableRes
    public static final int mtrl_dialog_background = 2131232636;


    @DrawableRes
    public static final int mtrl_dropdown_arrow = 2131232637;


    @DrawableRes
    public static final int mtrl_ic_arrow_drop_down = 2131232638;


    @DrawableRes
    public static final int mtrl_ic_arrow_drop_up = 2131232639;


    @DrawableRes
    public static final int mtrl_ic_cancel = 2131232640;


    @DrawableRes
    public static final int mtrl_ic_error = 2131232641;


    @DrawableRes
    public static final int mtrl_navigation_bar_item_background = 2131232642;


    @DrawableRes
    public static final int mtrl_popupmenu_background = 2131232643;


    @DrawableRes
    public static final int mtrl_popupmenu_background_dark = 2131232644;


    @DrawableRes
    public static final int mtrl_tabs_default_indicator = 2131232645;


    @DrawableRes
    public static final int navigation_empty_icon = 2131232646;


    /**
     * From here through notify_panel_notification_icon_bg the values run without gaps, 2131232647
     * through 2131232658, which is twelve IDs for twelve fields. Callers should still not rely on
     * that contiguity.
     */
    @DrawableRes
    public static final int notification_action_background = 2131232647;


    @DrawableRes
    public static final int notification_bg = 2131232648;


    @DrawableRes
    public static final int notification_bg_low = 2131232649;


    @DrawableRes
    public static final int notification_bg_low_normal = 2131232650;


    @DrawableRes
    public static final int notification_bg_low_pressed = 2131232651;


    @DrawableRes
    public static final int notification_bg_normal = 2131232652;


    @DrawableRes
    public static final int notification_bg_normal_pressed = 2131232653;


    @DrawableRes
    public static final int notification_icon_background = 2131232654;


    @DrawableRes
    public static final int notification_template_icon_bg = 2131232655;


    @DrawableRes
    public static final int notification_template_icon_low_bg = 2131232656;


    @DrawableRes
    public static final int notification_tile_bg = 2131232657;


    @DrawableRes
    public static final int notify_panel_notification_icon_bg = 2131232658;


    /**
     * The test_ fields are declared like every other field. They carry real IDs, 2131232737 and
     * 2131232738, and any code that imports the class can read them.
     */
    @DrawableRes
    public static final int test_custom_background = 2131232737;


    @DrawableRes
    public static final int test_level_drawable = 2131232738;


    @DrawableRes
    public static final int tooltip_frame_dark = 2131232739;


    /**
     * Highest value in the class. The values from 2131231668 up to this one span 1073 integers,
     * while the class declares 137 fields, so most integers in that range have no constant here.
     */
    @DrawableRes
    public static final int tooltip_frame_light = 2131232740;

    /**
     * Public no-argument constructor with an empty body. Instances carry no state, so creating one
     * gives nothing beyond reading the static fields through the class name.
     */
    public R$drawable() {
    }
}
