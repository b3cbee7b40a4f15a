package com.flyco.tablayout;

public final class R {
  public static final class drawable {
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f0803b4;

    public static final int abc_action_bar_item_background_material = 0x7f0803b5;

    public static final int abc_btn_borderless_material = 0x7f0803b6;

    public static final int abc_btn_check_material = 0x7f0803b7;

    public static final int abc_btn_check_material_anim = 0x7f0803b8;

    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f0803b9;

    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f0803ba;

    public static final int abc_btn_colored_material = 0x7f0803bb;

    public static final int abc_btn_default_mtrl_shape = 0x7f0803bc;

    public static final int abc_btn_radio_material = 0x7f0803bd;

    public static final int abc_btn_radio_material_anim = 0x7f0803be;

    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f0803bf;

    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f0803c0;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f0803c1;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f0803c2;

    public static final int abc_cab_background_internal_bg = 0x7f0803c3;

    public static final int abc_cab_background_top_material = 0x7f0803c4;

    public static final int abc_cab_background_top_mtrl_alpha = 0x7f0803c5;

    public static final int abc_control_background_material = 0x7f0803c6;

    public static final int abc_dialog_material_background = 0x7f0803c7;

    public static final int abc_edit_text_material = 0x7f0803c8;

    public static final int abc_ic_ab_back_material = 0x7f0803c9;

    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f0803ca;

    public static final int abc_ic_clear_material = 0x7f0803cb;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f0803cc;

    public static final int abc_ic_go_search_api_material = 0x7f0803cd;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f0803ce;

    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f0803cf;

    public static final int abc_ic_menu_overflow_material = 0x7f0803d0;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f0803d1;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f0803d2;

    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f0803d3;

    public static final int abc_ic_search_api_material = 0x7f0803d4;

    public static final int abc_ic_voice_search_api_material = 0x7f0803d5;

    public static final int abc_item_background_holo_dark = 0x7f0803d6;

    public static final int abc_item_background_holo_light = 0x7f0803d7;

    public static final int abc_list_divider_material = 0x7f0803d8;

    public static final int abc_list_divider_mtrl_alpha = 0x7f0803d9;

    public static final int abc_list_focused_holo = 0x7f0803da;

    public static final int abc_list_longpressed_holo = 0x7f0803db;

    public static final int abc_list_pressed_holo_dark = 0x7f0803dc;

    public static final int abc_list_pressed_holo_light = 0x7f0803dd;

    public static final int abc_list_selector_background_transition_holo_dark = 0x7f0803de;

    public static final int abc_list_selector_background_transition_holo_light = 0x7f0803df;

    public static final int abc_list_selector_disabled_holo_dark = 0x7f0803e0;

    public static final int abc_list_selector_disabled_holo_light = 0x7f0803e1;

    public static final int abc_list_selector_holo_dark = 0x7f0803e2;

    public static final int abc_list_selector_holo_light = 0x7f0803e3;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f0803e4;

    public static final int abc_popup_background_mtrl_mult = 0x7f0803e5;

    public static final int abc_ratingbar_indicator_material = 0x7f0803e6;

    public static final int abc_ratingbar_material = 0x7f0803e7;

    public static final int abc_ratingbar_small_material = 0x7f0803e8;

    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f0803e9;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f0803ea;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f0803eb;

    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f0803ec;

    public static final int abc_scrubber_track_mtrl_alpha = 0x7f0803ed;

    public static final int abc_seekbar_thumb_material = 0x7f0803ee;

    public static final int abc_seekbar_tick_mark_material = 0x7f0803ef;

    public static final int abc_seekbar_track_material = 0x7f0803f0;

    public static final int abc_spinner_mtrl_am_alpha = 0x7f0803f1;

    public static final int abc_spinner_textfield_background_material = 0x7f0803f2;

    public static final int abc_star_black_48dp = 0x7f0803f3;

    public static final int abc_star_half_black_48dp = 0x7f0803f4;

    public static final int abc_switch_thumb_material = 0x7f0803f5;

    public static final int abc_switch_track_mtrl_alpha = 0x7f0803f6;

    public static final int abc_tab_indicator_material = 0x7f0803f7;

    public static final int abc_tab_indicator_mtrl_alpha = 0x7f0803f8;

    public static final int abc_text_cursor_material = 0x7f0803f9;

    public static final int abc_text_select_handle_left_mtrl = 0x7f0803fa;

    public static final int abc_text_select_handle_middle_mtrl = 0x7f0803fb;

    public static final int abc_text_select_handle_right_mtrl = 0x7f0803fc;

    public static final int abc_textfield_activated_mtrl_alpha = 0x7f0803fd;

    public static final int abc_textfield_default_mtrl_alpha = 0x7f0803fe;

    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f0803ff;

    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080400;

    public static final int abc_textfield_search_material = 0x7f080401;

    public static final int abc_vector_test = 0x7f080402;

    public static final int avd_hide_password = 0x7f080412;

    public static final int avd_show_password = 0x7f080413;

    public static final int btn_checkbox_checked_mtrl = 0x7f080547;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080548;

    public static final int btn_checkbox_unchecked_mtrl = 0x7f080549;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08054a;

    public static final int btn_radio_off_mtrl = 0x7f08054f;

    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080550;

    public static final int btn_radio_on_mtrl = 0x7f080551;

    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080552;

    public static final int design_fab_background = 0x7f080597;

    public static final int design_ic_visibility = 0x7f080598;

    public static final int design_ic_visibility_off = 0x7f080599;

    public static final int design_password_eye = 0x7f08059a;

    public static final int design_snackbar_background = 0x7f08059b;

    public static final int ic_clock_black_24dp = 0x7f0805c3;

    public static final int ic_keyboard_black_24dp = 0x7f0805fa;

    public static final int ic_mtrl_checked_circle = 0x7f08061e;

    public static final int ic_mtrl_chip_checked_black = 0x7f08061f;

    public static final int ic_mtrl_chip_checked_circle = 0x7f080620;

    public static final int ic_mtrl_chip_close_circle = 0x7f080621;

    public static final int material_cursor_drawable = 0x7f080771;

    public static final int material_ic_calendar_black_24dp = 0x7f080772;

    public static final int material_ic_clear_black_24dp = 0x7f080773;

    public static final int material_ic_edit_black_24dp = 0x7f080774;

    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080775;

    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080776;

    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080777;

    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080778;

    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080779;

    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08077a;

    public static final int mtrl_dialog_background = 0x7f08077c;

    public static final int mtrl_dropdown_arrow = 0x7f08077d;

    public static final int mtrl_ic_arrow_drop_down = 0x7f08077e;

    public static final int mtrl_ic_arrow_drop_up = 0x7f08077f;

    public static final int mtrl_ic_cancel = 0x7f080780;

    public static final int mtrl_ic_error = 0x7f080781;

    public static final int mtrl_navigation_bar_item_background = 0x7f080782;

    public static final int mtrl_popupmenu_background = 0x7f080783;

    public static final int mtrl_popupmenu_background_dark = 0x7f080784;

    public static final int mtrl_tabs_default_indicator = 0x7f080785;

    public static final int navigation_empty_icon = 0x7f080786;

    public static final int notification_action_background = 0x7f080787;

    public static final int notification_bg = 0x7f080788;

    public static final int notification_bg_low = 0x7f080789;

    public static final int notification_bg_low_normal = 0x7f08078a;

    public static final int notification_bg_low_pressed = 0x7f08078b;

    public static final int notification_bg_normal = 0x7f08078c;

    public static final int notification_bg_normal_pressed = 0x7f08078d;

    public static final int notification_icon_background = 0x7f08078e;

    public static final int notification_template_icon_bg = 0x7f08078f;

    public static final int notification_template_icon_low_bg = 0x7f080790;

    public static final int notification_tile_bg = 0x7f080791;

    public static final int notify_panel_notification_icon_bg = 0x7f080792;

    public static final int test_custom_background = 0x7f0807e1;

    public static final int test_level_drawable = 0x7f0807e2;

    public static final int tooltip_frame_dark = 0x7f0807e3;

    public static final int tooltip_frame_light = 0x7f0807e4;
  }

  // The library's own classes (flycoTabLayout AAR) read these; its resources are linked into the
  // app's R, so each field takes the number from there.
  public static final class id {
    public static int iv_tab_icon = com.melnoro.mindmasterg.R.id.iv_tab_icon;
    public static int rtv_msg_tip = com.melnoro.mindmasterg.R.id.rtv_msg_tip;
    public static int tv_tab_title = com.melnoro.mindmasterg.R.id.tv_tab_title;
  }
  public static final class layout {
    public static int layout_tab = com.melnoro.mindmasterg.R.layout.layout_tab;
    public static int layout_tab_bottom = com.melnoro.mindmasterg.R.layout.layout_tab_bottom;
    public static int layout_tab_left = com.melnoro.mindmasterg.R.layout.layout_tab_left;
    public static int layout_tab_right = com.melnoro.mindmasterg.R.layout.layout_tab_right;
    public static int layout_tab_segment = com.melnoro.mindmasterg.R.layout.layout_tab_segment;
    public static int layout_tab_top = com.melnoro.mindmasterg.R.layout.layout_tab_top;
  }
  public static final class styleable {
    public static int[] CommonTabLayout = com.melnoro.mindmasterg.R.styleable.CommonTabLayout;
    public static int CommonTabLayout_tl_divider_color = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_divider_color;
    public static int CommonTabLayout_tl_divider_padding = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_divider_padding;
    public static int CommonTabLayout_tl_divider_width = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_divider_width;
    public static int CommonTabLayout_tl_iconGravity = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_iconGravity;
    public static int CommonTabLayout_tl_iconHeight = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_iconHeight;
    public static int CommonTabLayout_tl_iconMargin = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_iconMargin;
    public static int CommonTabLayout_tl_iconVisible = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_iconVisible;
    public static int CommonTabLayout_tl_iconWidth = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_iconWidth;
    public static int CommonTabLayout_tl_indicator_anim_duration = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_indicator_anim_duration;
    public static int CommonTabLayout_tl_indicator_anim_enable = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_indicator_anim_enable;
    public static int CommonTabLayout_tl_indicator_bounce_enable = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_indicator_bounce_enable;
    public static int CommonTabLayout_tl_indicator_color = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_indicator_color;
    public static int CommonTabLayout_tl_indicator_corner_radius = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_indicator_corner_radius;
    public static int CommonTabLayout_tl_indicator_gravity = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_indicator_gravity;
    public static int CommonTabLayout_tl_indicator_height = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_indicator_height;
    public static int CommonTabLayout_tl_indicator_margin_bottom = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_indicator_margin_bottom;
    public static int CommonTabLayout_tl_indicator_margin_left = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_indicator_margin_left;
    public static int CommonTabLayout_tl_indicator_margin_right = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_indicator_margin_right;
    public static int CommonTabLayout_tl_indicator_margin_top = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_indicator_margin_top;
    public static int CommonTabLayout_tl_indicator_style = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_indicator_style;
    public static int CommonTabLayout_tl_indicator_width = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_indicator_width;
    public static int CommonTabLayout_tl_tab_padding = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_tab_padding;
    public static int CommonTabLayout_tl_tab_space_equal = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_tab_space_equal;
    public static int CommonTabLayout_tl_tab_width = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_tab_width;
    public static int CommonTabLayout_tl_textAllCaps = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_textAllCaps;
    public static int CommonTabLayout_tl_textBold = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_textBold;
    public static int CommonTabLayout_tl_textSelectColor = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_textSelectColor;
    public static int CommonTabLayout_tl_textUnselectColor = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_textUnselectColor;
    public static int CommonTabLayout_tl_textsize = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_textsize;
    public static int CommonTabLayout_tl_underline_color = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_underline_color;
    public static int CommonTabLayout_tl_underline_gravity = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_underline_gravity;
    public static int CommonTabLayout_tl_underline_height = com.melnoro.mindmasterg.R.styleable.CommonTabLayout_tl_underline_height;
    public static int[] MsgView = com.melnoro.mindmasterg.R.styleable.MsgView;
    public static int MsgView_mv_backgroundColor = com.melnoro.mindmasterg.R.styleable.MsgView_mv_backgroundColor;
    public static int MsgView_mv_cornerRadius = com.melnoro.mindmasterg.R.styleable.MsgView_mv_cornerRadius;
    public static int MsgView_mv_isRadiusHalfHeight = com.melnoro.mindmasterg.R.styleable.MsgView_mv_isRadiusHalfHeight;
    public static int MsgView_mv_isWidthHeightEqual = com.melnoro.mindmasterg.R.styleable.MsgView_mv_isWidthHeightEqual;
    public static int MsgView_mv_strokeColor = com.melnoro.mindmasterg.R.styleable.MsgView_mv_strokeColor;
    public static int MsgView_mv_strokeWidth = com.melnoro.mindmasterg.R.styleable.MsgView_mv_strokeWidth;
    public static int[] SegmentTabLayout = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout;
    public static int SegmentTabLayout_tl_bar_color = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_bar_color;
    public static int SegmentTabLayout_tl_bar_stroke_color = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_bar_stroke_color;
    public static int SegmentTabLayout_tl_bar_stroke_width = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_bar_stroke_width;
    public static int SegmentTabLayout_tl_divider_color = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_divider_color;
    public static int SegmentTabLayout_tl_divider_padding = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_divider_padding;
    public static int SegmentTabLayout_tl_divider_width = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_divider_width;
    public static int SegmentTabLayout_tl_indicator_anim_duration = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_indicator_anim_duration;
    public static int SegmentTabLayout_tl_indicator_anim_enable = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_indicator_anim_enable;
    public static int SegmentTabLayout_tl_indicator_bounce_enable = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_indicator_bounce_enable;
    public static int SegmentTabLayout_tl_indicator_color = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_indicator_color;
    public static int SegmentTabLayout_tl_indicator_corner_radius = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_indicator_corner_radius;
    public static int SegmentTabLayout_tl_indicator_height = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_indicator_height;
    public static int SegmentTabLayout_tl_indicator_margin_bottom = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_indicator_margin_bottom;
    public static int SegmentTabLayout_tl_indicator_margin_left = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_indicator_margin_left;
    public static int SegmentTabLayout_tl_indicator_margin_right = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_indicator_margin_right;
    public static int SegmentTabLayout_tl_indicator_margin_top = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_indicator_margin_top;
    public static int SegmentTabLayout_tl_tab_padding = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_tab_padding;
    public static int SegmentTabLayout_tl_tab_space_equal = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_tab_space_equal;
    public static int SegmentTabLayout_tl_tab_width = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_tab_width;
    public static int SegmentTabLayout_tl_textAllCaps = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_textAllCaps;
    public static int SegmentTabLayout_tl_textBold = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_textBold;
    public static int SegmentTabLayout_tl_textSelectColor = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_textSelectColor;
    public static int SegmentTabLayout_tl_textUnselectColor = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_textUnselectColor;
    public static int SegmentTabLayout_tl_textsize = com.melnoro.mindmasterg.R.styleable.SegmentTabLayout_tl_textsize;
    public static int[] SlidingTabLayout = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout;
    public static int SlidingTabLayout_tl_divider_color = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_divider_color;
    public static int SlidingTabLayout_tl_divider_padding = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_divider_padding;
    public static int SlidingTabLayout_tl_divider_width = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_divider_width;
    public static int SlidingTabLayout_tl_indicator_color = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_indicator_color;
    public static int SlidingTabLayout_tl_indicator_corner_radius = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_indicator_corner_radius;
    public static int SlidingTabLayout_tl_indicator_gravity = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_indicator_gravity;
    public static int SlidingTabLayout_tl_indicator_height = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_indicator_height;
    public static int SlidingTabLayout_tl_indicator_margin_bottom = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_indicator_margin_bottom;
    public static int SlidingTabLayout_tl_indicator_margin_left = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_indicator_margin_left;
    public static int SlidingTabLayout_tl_indicator_margin_right = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_indicator_margin_right;
    public static int SlidingTabLayout_tl_indicator_margin_top = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_indicator_margin_top;
    public static int SlidingTabLayout_tl_indicator_style = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_indicator_style;
    public static int SlidingTabLayout_tl_indicator_width = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_indicator_width;
    public static int SlidingTabLayout_tl_indicator_width_equal_title = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_indicator_width_equal_title;
    public static int SlidingTabLayout_tl_tab_padding = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_tab_padding;
    public static int SlidingTabLayout_tl_tab_space_equal = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_tab_space_equal;
    public static int SlidingTabLayout_tl_tab_width = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_tab_width;
    public static int SlidingTabLayout_tl_textAllCaps = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_textAllCaps;
    public static int SlidingTabLayout_tl_textBold = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_textBold;
    public static int SlidingTabLayout_tl_textSelectColor = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_textSelectColor;
    public static int SlidingTabLayout_tl_textUnselectColor = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_textUnselectColor;
    public static int SlidingTabLayout_tl_textsize = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_textsize;
    public static int SlidingTabLayout_tl_underline_color = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_underline_color;
    public static int SlidingTabLayout_tl_underline_gravity = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_underline_gravity;
    public static int SlidingTabLayout_tl_underline_height = com.melnoro.mindmasterg.R.styleable.SlidingTabLayout_tl_underline_height;
  }
}
