/*
 * Holds only named int constants, each meant to be used as an Android drawable resource ID, and
 * nothing else: no methods, no instance fields and no mutable state, so there is no call order to
 * keep. Every value is distinct and the values rise strictly in the order the names are listed,
 * which is alphabetical. Because each field is a static final int set from a literal, Java treats
 * it as a compile-time constant. Code that reads a field gets the number copied into its own class
 * file when it is compiled.
 */
package com.melnoro.edbean;

/**
 * Final, so it cannot be subclassed. It still gets Java's implicit public no-argument constructor,
 * but an instance would hold nothing, because every member is static and is read through the class
 * name.
 */
public final class R$drawable {
    /**
     * The 80 fields from here through alpha_none take consecutive values with no gaps, 2131231668
     * through 2131231747, since 2131231747 - 2131231668 + 1 = 80. Any code that depends on two of
     * these being adjacent depends on exactly this listing. Changing one number breaks that run.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131231668;
    public static final int abc_action_bar_item_background_material = 2131231669;
    public static final int abc_btn_borderless_material = 2131231670;
    public static final int abc_btn_check_material = 2131231671;
    /**
     * The _anim name sits right after its plain counterpart and one number above it (2131231671
     * then 2131231672). This matches the alphabetical ordering used throughout the class.
     */
    public static final int abc_btn_check_material_anim = 2131231672;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131231673;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131231674;
    public static final int abc_btn_colored_material = 2131231675;
    public static final int abc_btn_default_mtrl_shape = 2131231676;
    public static final int abc_btn_radio_material = 2131231677;
    public static final int abc_btn_radio_material_anim = 2131231678;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131231679;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131231680;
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
     * The run of 80 consecutive values ends here. The next field, avd_hide_password, jumps from
     * 2131231747 to 2131231762, so no constant in this class takes any of the 14 values between
     * them.
     */
    public static final int alpha_none = 2131231747;
    public static final int avd_hide_password = 2131231762;
    public static final int avd_show_password = 2131231763;
    /**
     * The jumps get larger here: 2131231763 to 2131231863 is a step of 100, and 2131231863 to
     * 2131232022 is a step of 159. Code elsewhere should treat these ints as opaque keys and never
     * do arithmetic between them.
     */
    public static final int bg_intro_todo = 2131231863;
    public static final int bg_scale_text = 2131232022;
    /**
     * These four checkbox entries take 2131232071 to 2131232074. The four radio entries below take
     * 2131232079 to 2131232082, leaving 2131232075 to 2131232078 unused by this class.
     */
    public static final int btn_checkbox_checked_mtrl = 2131232071;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131232072;
    public static final int btn_checkbox_unchecked_mtrl = 2131232073;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131232074;
    public static final int btn_radio_off_mtrl = 2131232079;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131232080;
    public static final int btn_radio_on_mtrl = 2131232081;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131232082;
    public static final int bubble_bg = 2131232085;
    /**
     * Eleven connector_ names take consecutive values 2131232134 to 2131232144. Each of the eleven
     * base names (arc, arrow, arrowarc, curve, curve_convex, elbow, line, roundelbow, sidearc,
     * slash, slashround) has a vector_connector_ field of the same name further down, and also a
     * _dark one.
     */
    public static final int connector_arc = 2131232134;
    public static final int connector_arrow = 2131232135;
    public static final int connector_arrowarc = 2131232136;
    public static final int connector_curve = 2131232137;
    public static final int connector_curve_convex = 2131232138;
    public static final int connector_elbow = 2131232139;
    public static final int connector_line = 2131232140;
    public static final int connector_roundelbow = 2131232141;
    public static final int connector_sidearc = 2131232142;
    public static final int connector_slash = 2131232143;
    public static final int connector_slashround = 2131232144;
    /**
     * Four scroll-handle entries, bottom, left, right and top, are listed alphabetically rather
     * than by screen position. Their values are 2131232147 to 2131232150.
     */
    public static final int default_scroll_handle_bottom = 2131232147;
    public static final int default_scroll_handle_left = 2131232148;
    public static final int default_scroll_handle_right = 2131232149;
    public static final int default_scroll_handle_top = 2131232150;
    public static final int design_fab_background = 2131232151;
    public static final int design_ic_visibility = 2131232152;
    public static final int design_ic_visibility_off = 2131232153;
    public static final int design_password_eye = 2131232154;
    public static final int design_snackbar_background = 2131232155;
    /**
     * ic_avatar_vip and ic_clock_black_24dp are separated by a step of 9 (2131232186 to
     * 2131232195). Both are separate from the ic_ic12 and ic_ic24 run that starts at 2131232220.
     */
    public static final int ic_avatar_vip = 2131232186;
    public static final int ic_clock_black_24dp = 2131232195;
    /**
     * From here through ic_ic24_view_imgae there are 28 consecutive values, 2131232220 to
     * 2131232247. ic_ic12_collopse_menu and ic_ic24_view_imgae keep the spelling they have. A
     * caller must use these exact identifiers, and renaming one means updating every reference.
     */
    public static final int ic_ic12_collopse_menu = 2131232220;
    public static final int ic_ic12_expand_menu = 2131232221;
    public static final int ic_ic24_add_sub_topic = 2131232222;
    public static final int ic_ic24_ai = 2131232223;
    public static final int ic_ic24_ai_draw = 2131232224;
    public static final int ic_ic24_apply_style = 2131232225;
    public static final int ic_ic24_attatchment = 2131232226;
    public static final int ic_ic24_clear_style = 2131232227;
    public static final int ic_ic24_clone = 2131232228;
    public static final int ic_ic24_comment = 2131232229;
    public static final int ic_ic24_copy = 2131232230;
    public static final int ic_ic24_delete = 2131232231;
    public static final int ic_ic24_delete_sel_topic = 2131232232;
    public static final int ic_ic24_doc_menu = 2131232233;
    public static final int ic_ic24_down_image = 2131232234;
    public static final int ic_ic24_drill_down = 2131232235;
    public static final int ic_ic24_drill_up = 2131232236;
    public static final int ic_ic24_edit = 2131232237;
    public static final int ic_ic24_fold = 2131232238;
    public static final int ic_ic24_formula = 2131232239;
    public static final int ic_ic24_hyperlink = 2131232240;
    public static final int ic_ic24_note = 2131232241;
    public static final int ic_ic24_page_style = 2131232242;
    public static final int ic_ic24_paste = 2131232243;
    public static final int ic_ic24_remind = 2131232244;
    public static final int ic_ic24_todo = 2131232245;
    public static final int ic_ic24_unfold = 2131232246;
    public static final int ic_ic24_view_imgae = 2131232247;
    public static final int ic_keyboard_black_24dp = 2131232250;
    /**
     * The four ic_mtrl_ entries take 2131232286 to 2131232289. The icon_ fields that follow come
     * after them because "ic_" sorts before "ico", the underscore being lower in character order
     * than the letter.
     */
    public static final int ic_mtrl_checked_circle = 2131232286;
    public static final int ic_mtrl_chip_checked_black = 2131232287;
    public static final int ic_mtrl_chip_checked_circle = 2131232288;
    public static final int ic_mtrl_chip_close_circle = 2131232289;
    /**
     * The icon_ values are sparse: 2131232310, 2131232319, 2131232362, 2131232366, 2131232552 and
     * 2131232557. The gaps carry no meaning for code in this class.
     */
    public static final int icon_add_black = 2131232310;
    public static final int icon_arrow_right = 2131232319;
    public static final int icon_dot_919191 = 2131232362;
    public static final int icon_ellipsis = 2131232366;
    public static final int icon_vip = 2131232552;
    public static final int icon_water_shader = 2131232557;
    /**
     * The 25 layout_ fields through layout_tree_up are consecutive, 2131232591 to 2131232615,
     * since 2131232615 - 2131232591 + 1 = 25. Most have a vector_layout_ field of the same suffix
     * further down.
     */
    public static final int layout_bottom = 2131232591;
    public static final int layout_bubble = 2131232592;
    public static final int layout_circle = 2131232593;
    public static final int layout_freedom = 2131232594;
    public static final int layout_left = 2131232595;
    public static final int layout_left_fishbone = 2131232596;
    public static final int layout_lefttree = 2131232597;
    public static final int layout_lefttree_up = 2131232598;
    public static final int layout_linehorizontal = 2131232599;
    public static final int layout_linevertical = 2131232600;
    public static final int layout_map = 2131232601;
    public static final int layout_map_down = 2131232602;
    public static final int layout_map_reverse = 2131232603;
    public static final int layout_right = 2131232604;
    public static final int layout_right_fishbone = 2131232605;
    public static final int layout_righttree = 2131232606;
    public static final int layout_righttree_up = 2131232607;
    public static final int layout_sector = 2131232608;
    public static final int layout_stagger = 2131232609;
    public static final int layout_stagger_up = 2131232610;
    public static final int layout_timehorturn = 2131232611;
    public static final int layout_top = 2131232612;
    public static final int layout_top_bottom = 2131232613;
    public static final int layout_tree = 2131232614;
    public static final int layout_tree_up = 2131232615;
    /**
     * Six line_style fields take 2131232617 to 2131232622, one value after layout_tree_up's
     * 2131232615 plus a skip of one. Their numeric order matches the digit in each name, 1 through
     * 6.
     */
    public static final int line_style1 = 2131232617;
    public static final int line_style2 = 2131232618;
    public static final int line_style3 = 2131232619;
    public static final int line_style4 = 2131232620;
    public static final int line_style5 = 2131232621;
    public static final int line_style6 = 2131232622;
    /**
     * The material_ entries run 2131232625 to 2131232634, followed directly by the mtrl_ entries
     * starting at 2131232636. Together they form one near-continuous block.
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
    /**
     * notification_ and notify_panel_ entries are consecutive, 2131232647 to 2131232658,
     * continuing directly from navigation_empty_icon at 2131232646.
     */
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
    public static final int palette = 2131232662;
    /**
     * test_custom_background and test_level_drawable are ordinary constants like the rest. Nothing
     * in this class marks them as restricted to tests.
     */
    public static final int test_custom_background = 2131232737;
    public static final int test_level_drawable = 2131232738;
    public static final int tooltip_frame_dark = 2131232739;
    public static final int tooltip_frame_light = 2131232740;
    /**
     * The vector_ block starts here at 2131232852. Its values are not fully consecutive, so the
     * position of a name in this list cannot be used to compute its value.
     */
    public static final int vector_ai = 2131232852;
    public static final int vector_close_white = 2131232892;
    /**
     * The 22 vector_connector_ fields take 2131232927 to 2131232948 in alphabetical order. That is
     * why vector_connector_curve_convex (2131232934) comes before vector_connector_curve_dark
     * (2131232936). A plain name and its _dark partner are not always adjacent numbers.
     */
    public static final int vector_connector_arc = 2131232927;
    public static final int vector_connector_arc_dark = 2131232928;
    public static final int vector_connector_arrow = 2131232929;
    public static final int vector_connector_arrow_dark = 2131232930;
    public static final int vector_connector_arrowarc = 2131232931;
    public static final int vector_connector_arrowarc_dark = 2131232932;
    public static final int vector_connector_curve = 2131232933;
    public static final int vector_connector_curve_convex = 2131232934;
    public static final int vector_connector_curve_convex_dark = 2131232935;
    public static final int vector_connector_curve_dark = 2131232936;
    public static final int vector_connector_elbow = 2131232937;
    public static final int vector_connector_elbow_dark = 2131232938;
    public static final int vector_connector_line = 2131232939;
    public static final int vector_connector_line_dark = 2131232940;
    public static final int vector_connector_roundelbow = 2131232941;
    public static final int vector_connector_roundelbow_dark = 2131232942;
    public static final int vector_connector_sidearc = 2131232943;
    public static final int vector_connector_sidearc_dark = 2131232944;
    public static final int vector_connector_slash = 2131232945;
    public static final int vector_connector_slash_dark = 2131232946;
    public static final int vector_connector_slashround = 2131232947;
    public static final int vector_connector_slashround_dark = 2131232948;
    public static final int vector_crop_rotation_black = 2131232969;
    /**
     * The 28 vector_item_layout_ fields run 2131233063 to 2131233090, and vector_layout_bottom
     * continues directly at 2131233091. These form one unbroken run of 33 values through
     * vector_layout_fish_right at 2131233095.
     */
    public static final int vector_item_layout_bubble = 2131233063;
    public static final int vector_item_layout_circle = 2131233064;
    public static final int vector_item_layout_fish_left = 2131233065;
    public static final int vector_item_layout_fish_right = 2131233066;
    public static final int vector_item_layout_left_down = 2131233067;
    public static final int vector_item_layout_left_up = 2131233068;
    public static final int vector_item_layout_logic_left = 2131233069;
    public static final int vector_item_layout_logic_right = 2131233070;
    public static final int vector_item_layout_map_down = 2131233071;
    public static final int vector_item_layout_map_forward = 2131233072;
    public static final int vector_item_layout_map_reverse = 2131233073;
    public static final int vector_item_layout_org_down = 2131233074;
    public static final int vector_item_layout_org_up = 2131233075;
    public static final int vector_item_layout_org_up_bottom = 2131233076;
    public static final int vector_item_layout_sector = 2131233077;
    public static final int vector_item_layout_sheet_left = 2131233078;
    public static final int vector_item_layout_sheet_up = 2131233079;
    public static final int vector_item_layout_timeline_down = 2131233080;
    public static final int vector_item_layout_timeline_left = 2131233081;
    public static final int vector_item_layout_timeline_right = 2131233082;
    public static final int vector_item_layout_timeline_s_style = 2131233083;
    public static final int vector_item_layout_timeline_up = 2131233084;
    public static final int vector_item_layout_tree_down = 2131233085;
    public static final int vector_item_layout_tree_left_down = 2131233086;
    public static final int vector_item_layout_tree_left_up = 2131233087;
    public static final int vector_item_layout_tree_right_down = 2131233088;
    public static final int vector_item_layout_tree_right_up = 2131233089;
    public static final int vector_item_layout_tree_up = 2131233090;
    public static final int vector_layout_bottom = 2131233091;
    public static final int vector_layout_bubble = 2131233092;
    public static final int vector_layout_circle = 2131233093;
    public static final int vector_layout_fish_left = 2131233094;
    public static final int vector_layout_fish_right = 2131233095;
    /**
     * vector_layout_left is 2131233097, so 2131233096 belongs to no constant here. The
     * vector_layout_ run has further skipped values: 2131233101 to 2131233103, 2131233110 to
     * 2131233111, 2131233114 to 2131233115, and 2131233132.
     */
    public static final int vector_layout_left = 2131233097;
    public static final int vector_layout_left_fishbone = 2131233098;
    public static final int vector_layout_lefttree = 2131233099;
    public static final int vector_layout_lefttree_up = 2131233100;
    public static final int vector_layout_linehorizontal = 2131233104;
    public static final int vector_layout_linevertical = 2131233105;
    public static final int vector_layout_map = 2131233106;
    public static final int vector_layout_map_bottom = 2131233107;
    public static final int vector_layout_map_down = 2131233108;
    public static final int vector_layout_map_reverse = 2131233109;
    /**
     * vector_layout_right (2131233112) and vector_layout_right_fishbone (2131233113) are adjacent.
     * vector_layout_righttree jumps to 2131233116.
     */
    public static final int vector_layout_right = 2131233112;
    public static final int vector_layout_right_fishbone = 2131233113;
    public static final int vector_layout_righttree = 2131233116;
    public static final int vector_layout_righttree_up = 2131233117;
    public static final int vector_layout_sector = 2131233118;
    public static final int vector_layout_sheet_left = 2131233119;
    public static final int vector_layout_sheet_top = 2131233120;
    public static final int vector_layout_timehorturn = 2131233121;
    public static final int vector_layout_timeline_bottom = 2131233122;
    public static final int vector_layout_timeline_left = 2131233123;
    public static final int vector_layout_timeline_return = 2131233124;
    public static final int vector_layout_timeline_right = 2131233125;
    public static final int vector_layout_timeline_top = 2131233126;
    public static final int vector_layout_top = 2131233127;
    public static final int vector_layout_top_bottom = 2131233128;
    public static final int vector_layout_tree = 2131233129;
    public static final int vector_layout_tree_left_bottom = 2131233130;
    public static final int vector_layout_tree_left_up = 2131233131;
    /**
     * vector_layout_tree_right_bottom is 2131233133, one past the skipped 2131233132, whereas
     * tree_left_bottom and tree_left_up are adjacent at 2131233130 and 2131233131.
     */
    public static final int vector_layout_tree_right_bottom = 2131233133;
    public static final int vector_layout_tree_right_up = 2131233134;
    public static final int vector_layout_tree_up = 2131233135;
    /**
     * After the vector_layout_ block ends at 2131233135, the remaining vector_ fields jump to
     * 2131233332, 2131233335 and 2131233360.
     */
    public static final int vector_tick_white = 2131233332;
    public static final int vector_toast_bg = 2131233335;
    public static final int vector_voice_wave = 2131233360;
    /**
     * Four watermark_export_ values, 2131233364 to 2131233367, are consecutive. Each base name is
     * paired with a _global name one number higher.
     */
    public static final int watermark_export_logo = 2131233364;
    public static final int watermark_export_logo_global = 2131233365;
    public static final int watermark_export_rtlogo = 2131233366;
    public static final int watermark_export_rtlogo_global = 2131233367;
    /**
     * wheel holds the largest value in the class, 2131233370. Because every field is a
     * compile-time constant, changing any number here without recompiling every class that reads
     * it leaves those classes holding the old number.
     */
    public static final int wheel = 2131233370;
}
