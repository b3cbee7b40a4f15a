package com.melnoro.edbean;

public final class R {

  public static final class string {

    public static final int DarkTheme_Str = 0x7f100000;

    public static final int Eresources = 0x7f100001;

    public static final int Id_str = 0x7f100002;

    public static final int MapFile_str = 0x7f100003;

    public static final int MarkSheet = 0x7f100004;

    public static final int MindMaster_str = 0x7f100005;

    public static final int PNG = 0x7f100006;

    public static final int Personal_str = 0x7f100007;

    public static final int Relationships_str = 0x7f100008;

    public static final int Share_str = 0x7f100009;

    public static final int Target_str = 0x7f10000a;

    public static final int Template_str = 0x7f10000b;

    public static final int abc_action_bar_home_description = 0x7f10000c;

    public static final int abc_action_bar_up_description = 0x7f10000d;

    public static final int abc_action_menu_overflow_description = 0x7f10000e;

    public static final int abc_action_mode_done = 0x7f10000f;

    public static final int abc_activity_chooser_view_see_all = 0x7f100010;

    public static final int abc_activitychooserview_choose_application = 0x7f100011;

    public static final int abc_capital_off = 0x7f100012;

    public static final int abc_capital_on = 0x7f100013;

    public static final int abc_menu_alt_shortcut_label = 0x7f100014;

    public static final int abc_menu_ctrl_shortcut_label = 0x7f100015;

    public static final int abc_menu_delete_shortcut_label = 0x7f100016;

    public static final int abc_menu_enter_shortcut_label = 0x7f100017;

    public static final int abc_menu_function_shortcut_label = 0x7f100018;

    public static final int abc_menu_meta_shortcut_label = 0x7f100019;

    public static final int abc_menu_shift_shortcut_label = 0x7f10001a;

    public static final int abc_menu_space_shortcut_label = 0x7f10001b;

    public static final int abc_menu_sym_shortcut_label = 0x7f10001c;

    public static final int abc_prepend_shortcut_label = 0x7f10001d;

    public static final int abc_search_hint = 0x7f10001e;

    public static final int abc_searchview_description_clear = 0x7f10001f;

    public static final int abc_searchview_description_query = 0x7f100020;

    public static final int abc_searchview_description_search = 0x7f100021;

    public static final int abc_searchview_description_submit = 0x7f100022;

    public static final int abc_searchview_description_voice = 0x7f100023;

    public static final int abc_shareactionprovider_share_with = 0x7f100024;

    public static final int abc_shareactionprovider_share_with_application = 0x7f100025;

    public static final int abc_toolbar_collapse_description = 0x7f100026;

    public static final int about = 0x7f100027;

    public static final int access_token_str = 0x7f100028;

    public static final int account_or_pwd_error = 0x7f100029;

    public static final int account_pwd_error = 0x7f10002a;

    public static final int account_security_url = 0x7f10002b;

    public static final int action_content = 0x7f10002c;

    public static final int action_crop = 0x7f10002d;

    public static final int action_view = 0x7f10002e;

    public static final int advice_str = 0x7f10002f;

    public static final int album_thumb = 0x7f100030;

    public static final int album_thumb_card = 0x7f100031;

    public static final int alipay_str = 0x7f100032;

    public static final int all_select = 0x7f100033;

    public static final int app_name = 0x7f100035;

    public static final int appbar_scrolling_view_behavior = 0x7f100036;

    public static final int apply_web_back = 0x7f100037;

    public static final int aspectX_str = 0x7f100038;

    public static final int aspectY_str = 0x7f100039;

    public static final int background = 0x7f10003b;

    public static final int background_color = 0x7f10003c;

    public static final int background_image = 0x7f10003d;

    public static final int bottom_sheet_behavior = 0x7f10003f;

    public static final int bottomsheet_action_expand_halfway = 0x7f100040;

    public static final int bubble_apply_calendar = 0x7f100041;

    public static final int bubble_apply_style = 0x7f100042;

    public static final int bubble_apply_todo = 0x7f100043;

    public static final int bubble_apply_todo_cancel = 0x7f100044;

    public static final int bubble_clone = 0x7f100045;

    public static final int bubble_copy = 0x7f100046;

    public static final int bubble_delete = 0x7f100047;

    public static final int bubble_drilldown = 0x7f100048;

    public static final int bubble_drillup = 0x7f100049;

    public static final int bubble_edit = 0x7f10004a;

    public static final int bubble_expand = 0x7f10004b;

    public static final int bubble_fold = 0x7f10004c;

    public static final int bubble_paste = 0x7f10004d;

    public static final int bubble_view = 0x7f10004e;

    public static final int callout = 0x7f100056;

    public static final int camera = 0x7f100057;

    public static final int can_no_ope_this_file = 0x7f100058;

    public static final int cancel = 0x7f100059;

    public static final int change_account = 0x7f10005a;

    public static final int character_counter_content_description = 0x7f10005b;

    public static final int character_counter_overflowed_content_description = 0x7f10005c;

    public static final int character_counter_pattern = 0x7f10005d;

    public static final int check_point = 0x7f10005e;

    public static final int check_point_add_space = 0x7f10005f;

    public static final int chip_text = 0x7f100060;

    public static final int clear = 0x7f100061;

    public static final int clear_text_end_icon_content_description = 0x7f100062;

    public static final int clipart = 0x7f100063;

    public static final int cloud_date_size = 0x7f100064;

    public static final int cn_privacy_url = 0x7f100065;

    public static final int cn_term_url = 0x7f100066;

    public static final int code = 0x7f100067;

    public static final int collect_str = 0x7f100068;

    public static final int community_tip_overlimit_freetime_work = 0x7f100092;

    public static final int confirm = 0x7f100093;

    public static final int confirm_bind_facebook = 0x7f100094;

    public static final int confirm_bind_google = 0x7f100095;

    public static final int confirm_bind_qq = 0x7f100096;

    public static final int confirm_bind_twitter = 0x7f100097;

    public static final int confirm_bind_wechat = 0x7f100098;

    public static final int confirm_bind_weibo = 0x7f100099;

    public static final int confirm_to_cancel_share = 0x7f10009a;

    public static final int copy = 0x7f10009b;

    public static final int create_new_folder = 0x7f10009c;

    public static final int crop_image = 0x7f10009d;

    public static final int crop_image_activity_no_permissions = 0x7f10009e;

    public static final int crop_str = 0x7f10009f;

    public static final int customMap = 0x7f1000a0;

    public static final int date_time_format = 0x7f1000a1;

    public static final int delete = 0x7f1000a2;

    public static final int delete_forever = 0x7f1000a3;

    public static final int dingtalk_jinbuti_font = 0x7f1000a4;

    public static final int documentFile = 0x7f1000a5;

    public static final int duration = 0x7f1000a6;

    public static final int ed_app_name_cn = 0x7f1000a7;

    public static final int ed_app_name_global = 0x7f1000a8;

    public static final int ed_app_name_mall = 0x7f1000a9;

    public static final int ed_app_name_phone = 0x7f1000aa;

    public static final int edrawmax = 0x7f1000ab;

    public static final int melnoro_page = 0x7f1000ac;

    public static final int email_has_regis = 0x7f1000ad;

    public static final int emmx = 0x7f1000ae;

    public static final int error_code = 0x7f1000af;

    public static final int error_icon_content_description = 0x7f1000b0;

    public static final int exit_login = 0x7f1000b1;

    public static final int export_pdf = 0x7f1000b2;

    public static final int export_picture = 0x7f1000b3;

    public static final int exposed_dropdown_menu_content_description = 0x7f1000b4;

    public static final int fab_transformation_scrim_behavior = 0x7f1000b5;

    public static final int fab_transformation_sheet_behavior = 0x7f1000b6;

    public static final int facebook = 0x7f1000b7;

    public static final int facebook_cls = 0x7f1000b8;

    public static final int facebook_pkg = 0x7f1000b9;

    public static final int fb_login_protocol_scheme = 0x7f1000ba;

    public static final int file = 0x7f1000bb;

    public static final int finish = 0x7f1000bc;

    public static final int float_topic = 0x7f1000bd;

    public static final int forget_password = 0x7f1000be;

    public static final int gallery = 0x7f1000bf;

    public static final int galleryinfo_path = 0x7f1000c0;

    public static final int get_code = 0x7f1000c1;

    public static final int global_edrawmax_url = 0x7f1000c2;

    public static final int global_help_url = 0x7f1000c3;

    public static final int global_mindmaster_desktop_url = 0x7f1000c4;

    public static final int global_mindmaster_online_url = 0x7f1000c5;

    public static final int global_mindmaster_url = 0x7f1000c6;

    public static final int global_privacy_url = 0x7f1000c7;

    public static final int global_term_url = 0x7f1000c8;

    public static final int google = 0x7f1000c9;

    public static final int group_str = 0x7f1000ca;

    public static final int handwrite = 0x7f1000cb;

    public static final int harmony_os_font = 0x7f1000cc;

    public static final int has_binding = 0x7f1000cd;

    public static final int has_regist_account = 0x7f1000ce;

    public static final int head_str = 0x7f1000cf;

    public static final int help_url = 0x7f1000d0;

    public static final int hide_bottom_view_on_scroll_behavior = 0x7f1000d1;

    public static final int hide_title_str = 0x7f1000d2;

    public static final int hms_apk_not_installed_hints = 0x7f1000d3;

    public static final int hms_bindfaildlg_message = 0x7f1000d4;

    public static final int hms_bindfaildlg_title = 0x7f1000d5;

    public static final int hms_confirm = 0x7f1000d6;

    public static final int hms_is_spoof = 0x7f1000d7;

    public static final int hms_push_channel = 0x7f1000d8;

    public static final int hms_spoof_hints = 0x7f1000d9;

    public static final int icon_content_description = 0x7f1000da;

    public static final int image_pos = 0x7f1000db;

    public static final int image_type = 0x7f1000dc;

    public static final int import_file = 0x7f1000dd;

    public static final int invalid_mobile = 0x7f1000df;

    public static final int invalid_pwd = 0x7f1000e0;

    public static final int item_share_view_num = 0x7f1000e1;

    public static final int item_view_role_description = 0x7f1000e2;

    public static final int jpg = 0x7f1000e3;

    public static final int label = 0x7f1000e4;

    public static final int label_ok = 0x7f1000e5;

    public static final int language_chinese = 0x7f1000e6;

    public static final int language_english = 0x7f1000e7;

    public static final int language_french = 0x7f1000e8;

    public static final int language_german = 0x7f1000e9;

    public static final int language_italian = 0x7f1000ea;

    public static final int language_japanese = 0x7f1000eb;

    public static final int language_portuguese = 0x7f1000ec;

    public static final int language_russian = 0x7f1000ed;

    public static final int language_spanish = 0x7f1000ee;

    public static final int latex_dialog_title = 0x7f1000ef;

    public static final int latex_edit_hint = 0x7f1000f0;

    public static final int latex_invalid = 0x7f1000f1;

    public static final int latex_preview = 0x7f1000f2;

    public static final int layout = 0x7f1000f3;

    public static final int library_images = 0x7f1000f4;

    public static final int like_str = 0x7f1000f5;

    public static final int line_horizontal = 0x7f1000f6;

    public static final int line_style = 0x7f1000f7;

    public static final int line_turn = 0x7f1000f8;

    public static final int line_vertical = 0x7f1000f9;

    public static final int loading_now = 0x7f1000fa;

    public static final int lock_bottom_sheet_behavior = 0x7f1000fb;

    public static final int login = 0x7f1000fc;

    public static final int login_error = 0x7f1000fd;

    public static final int login_success = 0x7f1000fe;

    public static final int main_idea = 0x7f1000ff;

    public static final int main_str = 0x7f100100;

    public static final int main_svg = 0x7f100101;

    public static final int map_layout = 0x7f100102;

    public static final int marksheet_path = 0x7f100103;

    public static final int material_clock_display_divider = 0x7f100104;

    public static final int material_clock_toggle_content_description = 0x7f100105;

    public static final int material_hour_selection = 0x7f100106;

    public static final int material_hour_suffix = 0x7f100107;

    public static final int material_minute_selection = 0x7f100108;

    public static final int material_minute_suffix = 0x7f100109;

    public static final int material_motion_easing_accelerated = 0x7f10010a;

    public static final int material_motion_easing_decelerated = 0x7f10010b;

    public static final int material_motion_easing_emphasized = 0x7f10010c;

    public static final int material_motion_easing_linear = 0x7f10010d;

    public static final int material_motion_easing_standard = 0x7f10010e;

    public static final int material_slider_range_end = 0x7f10010f;

    public static final int material_slider_range_start = 0x7f100110;

    public static final int material_timepicker_am = 0x7f100111;

    public static final int material_timepicker_clock_mode_description = 0x7f100112;

    public static final int material_timepicker_hour = 0x7f100113;

    public static final int material_timepicker_minute = 0x7f100114;

    public static final int material_timepicker_pm = 0x7f100115;

    public static final int material_timepicker_select_time = 0x7f100116;

    public static final int material_timepicker_text_input_mode_description = 0x7f100117;

    public static final int media_str = 0x7f100118;

    public static final int member_price = 0x7f100119;

    public static final int member_title = 0x7f10011a;

    public static final int member_type = 0x7f10011b;

    public static final int mindmaster_url = 0x7f10011c;

    public static final int mtrl_badge_numberless_content_description = 0x7f10011d;

    public static final int mtrl_chip_close_icon_content_description = 0x7f10011e;

    public static final int mtrl_exceed_max_badge_number_content_description = 0x7f10011f;

    public static final int mtrl_exceed_max_badge_number_suffix = 0x7f100120;

    public static final int mtrl_picker_a11y_next_month = 0x7f100121;

    public static final int mtrl_picker_a11y_prev_month = 0x7f100122;

    public static final int mtrl_picker_announce_current_selection = 0x7f100123;

    public static final int mtrl_picker_cancel = 0x7f100124;

    public static final int mtrl_picker_confirm = 0x7f100125;

    public static final int mtrl_picker_date_header_selected = 0x7f100126;

    public static final int mtrl_picker_date_header_title = 0x7f100127;

    public static final int mtrl_picker_date_header_unselected = 0x7f100128;

    public static final int mtrl_picker_day_of_week_column_header = 0x7f100129;

    public static final int mtrl_picker_invalid_format = 0x7f10012a;

    public static final int mtrl_picker_invalid_format_example = 0x7f10012b;

    public static final int mtrl_picker_invalid_format_use = 0x7f10012c;

    public static final int mtrl_picker_invalid_range = 0x7f10012d;

    public static final int mtrl_picker_navigate_to_year_description = 0x7f10012e;

    public static final int mtrl_picker_out_of_range = 0x7f10012f;

    public static final int mtrl_picker_range_header_only_end_selected = 0x7f100130;

    public static final int mtrl_picker_range_header_only_start_selected = 0x7f100131;

    public static final int mtrl_picker_range_header_selected = 0x7f100132;

    public static final int mtrl_picker_range_header_title = 0x7f100133;

    public static final int mtrl_picker_range_header_unselected = 0x7f100134;

    public static final int mtrl_picker_save = 0x7f100135;

    public static final int mtrl_picker_text_input_date_hint = 0x7f100136;

    public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f100137;

    public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f100138;

    public static final int mtrl_picker_text_input_day_abbr = 0x7f100139;

    public static final int mtrl_picker_text_input_month_abbr = 0x7f10013a;

    public static final int mtrl_picker_text_input_year_abbr = 0x7f10013b;

    public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f10013c;

    public static final int mtrl_picker_toggle_to_day_selection = 0x7f10013d;

    public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f10013e;

    public static final int mtrl_picker_toggle_to_year_selection = 0x7f10013f;

    public static final int new_folder = 0x7f100142;

    public static final int new_name = 0x7f100143;

    public static final int nickname = 0x7f100144;

    public static final int noFaceDetection_Str = 0x7f100145;

    public static final int no_install_app = 0x7f100146;

    public static final int no_install_wechat = 0x7f100147;

    public static final int ocr_recognize_exit_proofread = 0x7f100148;

    public static final int ocr_recognize_proofread = 0x7f100149;

    public static final int ocr_recognize_result = 0x7f10014a;

    public static final int only_show = 0x7f10014b;

    public static final int open_template_to_edit = 0x7f10014c;

    public static final int openid_str = 0x7f10014d;

    public static final int org_map = 0x7f10014e;

    public static final int other_login = 0x7f10014f;

    public static final int other_str = 0x7f100150;

    public static final int outputFormat_str = 0x7f100151;

    public static final int page = 0x7f100152;

    public static final int page_number = 0x7f100153;

    public static final int page_str = 0x7f100154;

    public static final int pagerelsFile = 0x7f100155;

    public static final int password = 0x7f100156;

    public static final int password_toggle_content_description = 0x7f100157;

    public static final int path_password_eye = 0x7f100158;

    public static final int path_password_eye_mask_strike_through = 0x7f100159;

    public static final int path_password_eye_mask_visible = 0x7f10015a;

    public static final int path_password_strike_through = 0x7f10015b;

    public static final int pay_failed = 0x7f10015c;

    public static final int pay_success = 0x7f10015d;

    public static final int pay_success_community = 0x7f10015e;

    public static final int pdf = 0x7f10015f;

    public static final int pdf_uri_str = 0x7f100160;

    public static final int phone = 0x7f100161;

    public static final int pick_image_intent_chooser_title = 0x7f100162;

    public static final int png = 0x7f100163;

    public static final int preview_str = 0x7f100164;

    public static final int privacy_policy = 0x7f100165;

    public static final int progress = 0x7f100166;

    public static final int push_cat_body = 0x7f100167;

    public static final int push_cat_head = 0x7f100168;

    public static final int qq = 0x7f100169;

    public static final int qq_cls = 0x7f10016a;

    public static final int qq_friend = 0x7f10016b;

    public static final int qq_pkg_mobile = 0x7f10016c;

    public static final int qucik_login = 0x7f10016d;

    public static final int question_str = 0x7f10016e;

    public static final int radial_map = 0x7f10016f;

    public static final int rainbow = 0x7f100170;

    public static final int read_mode = 0x7f100171;

    public static final int recent = 0x7f100172;

    public static final int recharge_ai_points = 0x7f100173;

    public static final int recharge_available = 0x7f100174;

    public static final int recharge_purchase_instructions = 0x7f100175;

    public static final int recharge_purchase_instructions_content1 = 0x7f100176;

    public static final int recharge_purchase_instructions_content2 = 0x7f100177;

    public static final int recharge_purchase_instructions_content2_1 = 0x7f100178;

    public static final int recharge_purchase_instructions_content2_2 = 0x7f100179;

    public static final int recharge_purchase_instructions_content3 = 0x7f10017a;

    public static final int recharge_purchase_instructions_content3_protocol = 0x7f10017b;

    public static final int recharge_purchase_instructions_content4 = 0x7f10017c;

    public static final int recharge_purchase_success = 0x7f10017d;

    public static final int recharge_title_ai_points = 0x7f10017e;

    public static final int recycle_bin = 0x7f10017f;

    public static final int regist_fail = 0x7f100180;

    public static final int regist_succes = 0x7f100181;

    public static final int register = 0x7f100182;

    public static final int report_fail = 0x7f100183;

    public static final int report_success = 0x7f100184;

    public static final int reset_pwd = 0x7f100185;

    public static final int restore_file = 0x7f100186;

    public static final int return_data_str = 0x7f100187;

    public static final int right_fishbone = 0x7f100188;

    public static final int right_map = 0x7f100189;

    public static final int save = 0x7f10018a;

    public static final int save_doc_fail = 0x7f10018b;

    public static final int save_fail = 0x7f10018c;

    public static final int save_success = 0x7f10018d;

    public static final int savefileDialog_str = 0x7f10018e;

    public static final int scale_str = 0x7f10018f;

    public static final int search_menu_title = 0x7f100190;

    public static final int sensors_analytics_ad_channel = 0x7f100191;

    public static final int sensors_analytics_ad_create_link_callback_missing = 0x7f100192;

    public static final int sensors_analytics_ad_create_link_channel_name_missing = 0x7f100193;

    public static final int sensors_analytics_ad_create_link_common_redirect_url_missing = 0x7f100194;

    public static final int sensors_analytics_ad_create_link_custom_url_error = 0x7f100195;

    public static final int sensors_analytics_ad_create_link_no_network = 0x7f100196;

    public static final int sensors_analytics_ad_create_link_response_data_error = 0x7f100197;

    public static final int sensors_analytics_ad_create_link_success = 0x7f100198;

    public static final int sensors_analytics_ad_create_link_template_id_missing = 0x7f100199;

    public static final int sensors_analytics_ad_create_link_token_missing = 0x7f10019a;

    public static final int sensors_analytics_ad_dialog_activate = 0x7f10019b;

    public static final int sensors_analytics_ad_dialog_cancel = 0x7f10019c;

    public static final int sensors_analytics_ad_dialog_content = 0x7f10019d;

    public static final int sensors_analytics_ad_dialog_ok = 0x7f10019e;

    public static final int sensors_analytics_ad_dialog_starting = 0x7f10019f;

    public static final int sensors_analytics_ad_dialog_title = 0x7f1001a0;

    public static final int sensors_analytics_ad_error_debug_fail_content = 0x7f1001a1;

    public static final int sensors_analytics_ad_error_debug_fail_title = 0x7f1001a2;

    public static final int sensors_analytics_ad_error_network = 0x7f1001a3;

    public static final int sensors_analytics_ad_error_project = 0x7f1001a4;

    public static final int sensors_analytics_ad_error_request = 0x7f1001a5;

    public static final int sensors_analytics_ad_error_retry = 0x7f1001a6;

    public static final int sensors_analytics_ad_error_url = 0x7f1001a7;

    public static final int sensors_analytics_ad_error_whitelist = 0x7f1001a8;

    public static final int sensors_analytics_ad_listener = 0x7f1001a9;

    public static final int sensors_analytics_ad_whitelist_platform_error = 0x7f1001aa;

    public static final int sensors_analytics_ad_whitelist_project_error = 0x7f1001ab;

    public static final int sensors_analytics_ad_whitelist_request_falied = 0x7f1001ac;

    public static final int sensors_analytics_ad_whitelist_request_success = 0x7f1001ad;

    public static final int sensors_analytics_carrier = 0x7f1001ae;

    public static final int sensors_analytics_carrier1 = 0x7f1001af;

    public static final int sensors_analytics_carrier2 = 0x7f1001b0;

    public static final int sensors_analytics_carrier_mobile = 0x7f1001b1;

    public static final int sensors_analytics_carrier_satellite = 0x7f1001b2;

    public static final int sensors_analytics_carrier_telecom = 0x7f1001b3;

    public static final int sensors_analytics_carrier_tietong = 0x7f1001b4;

    public static final int sensors_analytics_carrier_unicom = 0x7f1001b5;

    public static final int sensors_analytics_carrier_unknown = 0x7f1001b6;

    public static final int sensors_analytics_common_cancel = 0x7f1001b7;

    public static final int sensors_analytics_common_continue = 0x7f1001b8;

    public static final int sensors_analytics_common_no = 0x7f1001b9;

    public static final int sensors_analytics_common_ok = 0x7f1001ba;

    public static final int sensors_analytics_common_title = 0x7f1001bb;

    public static final int sensors_analytics_debug_and_track = 0x7f1001bc;

    public static final int sensors_analytics_debug_name_default = 0x7f1001bd;

    public static final int sensors_analytics_debug_name_only = 0x7f1001be;

    public static final int sensors_analytics_debug_name_track = 0x7f1001bf;

    public static final int sensors_analytics_debug_only = 0x7f1001c0;

    public static final int sensors_analytics_debug_tip_off = 0x7f1001c1;

    public static final int sensors_analytics_debug_tip_only = 0x7f1001c2;

    public static final int sensors_analytics_debug_tip_track = 0x7f1001c3;

    public static final int sensors_analytics_debug_view_title = 0x7f1001c4;

    public static final int sensors_analytics_encrypt_disable = 0x7f1001c5;

    public static final int sensors_analytics_encrypt_fail = 0x7f1001c6;

    public static final int sensors_analytics_encrypt_key_null = 0x7f1001c7;

    public static final int sensors_analytics_encrypt_pass = 0x7f1001c8;

    public static final int sensors_analytics_encrypt_verify_fail_type = 0x7f1001c9;

    public static final int sensors_analytics_encrypt_verify_fail_version = 0x7f1001ca;

    public static final int sensors_analytics_heatmap = 0x7f1001cb;

    public static final int sensors_analytics_heatmap_dialog_error = 0x7f1001cc;

    public static final int sensors_analytics_heatmap_mobile_name = 0x7f1001cd;

    public static final int sensors_analytics_heatmap_network_fail = 0x7f1001ce;

    public static final int sensors_analytics_heatmap_sdk_fail = 0x7f1001cf;

    public static final int sensors_analytics_heatmap_wifi_name = 0x7f1001d0;

    public static final int sensors_analytics_popwindow_fail = 0x7f1001d1;

    public static final int sensors_analytics_remote_config = 0x7f1001d2;

    public static final int sensors_analytics_remote_fail = 0x7f1001d3;

    public static final int sensors_analytics_remote_other_error = 0x7f1001d4;

    public static final int sensors_analytics_remote_succeed = 0x7f1001d5;

    public static final int sensors_analytics_remote_tip_error_appid = 0x7f1001d6;

    public static final int sensors_analytics_remote_tip_error_disable_network = 0x7f1001d7;

    public static final int sensors_analytics_remote_tip_error_disable_remote = 0x7f1001d8;

    public static final int sensors_analytics_remote_tip_error_network = 0x7f1001d9;

    public static final int sensors_analytics_remote_tip_error_os = 0x7f1001da;

    public static final int sensors_analytics_remote_tip_error_project = 0x7f1001db;

    public static final int sensors_analytics_remote_tip_error_qrcode = 0x7f1001dc;

    public static final int sensors_analytics_remote_version_error = 0x7f1001dd;

    public static final int sensors_analytics_remote_version_tip = 0x7f1001de;

    public static final int sensors_analytics_visual = 0x7f1001df;

    public static final int sensors_analytics_visual_appid_error = 0x7f1001e0;

    public static final int sensors_analytics_visual_cache_error = 0x7f1001e1;

    public static final int sensors_analytics_visual_cache_no_property_error = 0x7f1001e2;

    public static final int sensors_analytics_visual_code_loading = 0x7f1001e3;

    public static final int sensors_analytics_visual_code_title = 0x7f1001e4;

    public static final int sensors_analytics_visual_config_error = 0x7f1001e5;

    public static final int sensors_analytics_visual_dialog_error = 0x7f1001e6;

    public static final int sensors_analytics_visual_event_error = 0x7f1001e7;

    public static final int sensors_analytics_visual_getProperty_error = 0x7f1001e8;

    public static final int sensors_analytics_visual_mobile_name = 0x7f1001e9;

    public static final int sensors_analytics_visual_network_fail = 0x7f1001ea;

    public static final int sensors_analytics_visual_other_error = 0x7f1001eb;

    public static final int sensors_analytics_visual_parseProperty_error = 0x7f1001ec;

    public static final int sensors_analytics_visual_property_error = 0x7f1001ed;

    public static final int sensors_analytics_visual_property_switch_error = 0x7f1001ee;

    public static final int sensors_analytics_visual_regex_error = 0x7f1001ef;

    public static final int sensors_analytics_visual_sa_flutter_error = 0x7f1001f0;

    public static final int sensors_analytics_visual_sa_h5 = 0x7f1001f1;

    public static final int sensors_analytics_visual_sa_h5_error = 0x7f1001f2;

    public static final int sensors_analytics_visual_sa_h5_error_link = 0x7f1001f3;

    public static final int sensors_analytics_visual_sdk_fail = 0x7f1001f4;

    public static final int sensors_analytics_visual_switch_error = 0x7f1001f5;

    public static final int sensors_analytics_visual_wifi_name = 0x7f1001f6;

    public static final int settings = 0x7f1001f7;

    public static final int shape_appearence = 0x7f1001f8;

    public static final int shape_arrow = 0x7f1001f9;

    public static final int shape_branch = 0x7f1001fa;

    public static final int shape_branch_number = 0x7f1001fb;

    public static final int shape_branch_number_level = 0x7f1001fc;

    public static final int shape_branch_style = 0x7f1001fd;

    public static final int shape_fill_color = 0x7f1001fe;

    public static final int shape_image_pos = 0x7f1001ff;

    public static final int shape_line_color = 0x7f100200;

    public static final int shape_stroke_color = 0x7f100201;

    public static final int shape_stroke_style = 0x7f100202;

    public static final int shape_style = 0x7f100203;

    public static final int shape_text = 0x7f100204;

    public static final int shape_text_background = 0x7f100205;

    public static final int shape_text_color = 0x7f100206;

    public static final int shape_text_default = 0x7f100207;

    public static final int shape_text_size = 0x7f100208;

    public static final int shape_topic_width = 0x7f100209;

    public static final int share = 0x7f10020a;

    public static final int share_fail = 0x7f10020b;

    public static final int share_validity = 0x7f10020c;

    public static final int share_validity_30d = 0x7f10020d;

    public static final int share_validity_3d = 0x7f10020e;

    public static final int share_validity_7d = 0x7f10020f;

    public static final int share_validity_d = 0x7f100210;

    public static final int share_validity_forever = 0x7f100211;

    public static final int slide = 0x7f100212;

    public static final int space_date_size = 0x7f100213;

    public static final int status_bar_notification_info_overflow = 0x7f100214;

    public static final int string_replace_text = 0x7f100215;

    public static final int string_search_text = 0x7f100216;

    public static final int style = 0x7f100217;

    public static final int sub_topic = 0x7f100218;

    public static final int summary = 0x7f100219;

    public static final int summary_style = 0x7f10021a;

    public static final int system_default_channel = 0x7f10021b;

    public static final int taskDate = 0x7f10021c;

    public static final int terms_of_service = 0x7f10021d;

    public static final int theme = 0x7f10021e;

    public static final int themeFile = 0x7f10021f;

    public static final int theme_color = 0x7f100220;

    public static final int thumb_svg = 0x7f100221;

    public static final int thumbnail_png = 0x7f100222;

    public static final int tip = 0x7f100223;

    public static final int tip_about_edrawmind = 0x7f100224;

    public static final int tip_about_mindmaster = 0x7f100225;

    public static final int tip_about_phone = 0x7f100226;

    public static final int tip_about_tablet = 0x7f100227;

    public static final int tip_add_calendar = 0x7f100228;

    public static final int tip_add_calendar_not_txt = 0x7f100229;

    public static final int tip_add_calendar_success = 0x7f10022a;

    public static final int tip_add_doc_style = 0x7f10022b;

    public static final int tip_add_page_style = 0x7f10022c;

    public static final int tip_add_screenshot = 0x7f10022d;

    public static final int tip_again_download = 0x7f10022e;

    public static final int tip_agree_rules = 0x7f10022f;

    public static final int tip_ai_assistant = 0x7f100230;

    public static final int tip_ai_assistant_context_content = 0x7f100231;

    public static final int tip_ai_assistant_context_title = 0x7f100232;

    public static final int tip_ai_choose_translate_lang = 0x7f100233;

    public static final int tip_ai_dot_not_enough = 0x7f100234;

    public static final int tip_ai_dot_not_enough_ai = 0x7f100235;

    public static final int tip_ai_dot_not_enough_one_click_map = 0x7f100236;

    public static final int tip_ai_dot_not_enough_painting = 0x7f100237;

    public static final int tip_ai_dot_not_enough_poster = 0x7f100238;

    public static final int tip_ai_dot_not_enough_role = 0x7f100239;

    public static final int tip_ai_dot_not_enough_scenes = 0x7f10023a;

    public static final int tip_ai_dot_use_all_platform = 0x7f10023b;

    public static final int tip_ai_finish_output = 0x7f10023c;

    public static final int tip_ai_generated_one_key = 0x7f10023d;

    public static final int tip_ai_generated_with_exist_file = 0x7f10023e;

    public static final int tip_ai_help_you_polish = 0x7f10023f;

    public static final int tip_ai_help_you_steamline = 0x7f100240;

    public static final int tip_ai_input_limit = 0x7f100241;

    public static final int tip_ai_insert = 0x7f100242;

    public static final int tip_ai_intelligent_assistant = 0x7f100243;

    public static final int tip_ai_intro_ai_assistant = 0x7f100244;

    public static final int tip_ai_intro_ai_assistant_desc2 = 0x7f100245;

    public static final int tip_ai_intro_desc1 = 0x7f100246;

    public static final int tip_ai_intro_desc2 = 0x7f100247;

    public static final int tip_ai_intro_desc3 = 0x7f100248;

    public static final int tip_ai_intro_desc4 = 0x7f100249;

    public static final int tip_ai_member_expires = 0x7f10024a;

    public static final int tip_ai_paint = 0x7f10024b;

    public static final int tip_ai_plz_choose_translate_lang = 0x7f10024c;

    public static final int tip_ai_poster = 0x7f10024d;

    public static final int tip_ai_protocol = 0x7f10024e;

    public static final int tip_ai_protocol_content = 0x7f10024f;

    public static final int tip_ai_smart_assistant = 0x7f100250;

    public static final int tip_ai_smart_translate = 0x7f100251;

    public static final int tip_ai_smart_translate_hint = 0x7f100252;

    public static final int tip_ai_translate_start = 0x7f100253;

    public static final int tip_ai_translate_stop = 0x7f100254;

    public static final int tip_all_branch = 0x7f100255;

    public static final int tip_all_class = 0x7f100256;

    public static final int tip_all_member_mouth = 0x7f100257;

    public static final int tip_all_mind = 0x7f100258;

    public static final int tip_all_platform_title = 0x7f100259;

    public static final int tip_all_same_topic = 0x7f10025a;

    public static final int tip_all_work = 0x7f10025b;

    public static final int tip_alpha_set = 0x7f10025c;

    public static final int tip_already_exists = 0x7f10025d;

    public static final int tip_alt_ope = 0x7f10025e;

    public static final int tip_and = 0x7f10025f;

    public static final int tip_app_beian = 0x7f100260;

    public static final int tip_assent = 0x7f100261;

    public static final int tip_attachment = 0x7f100262;

    public static final int tip_audio_permission = 0x7f100263;

    public static final int tip_auth = 0x7f100264;

    public static final int tip_auto_create_version = 0x7f100265;

    public static final int tip_auto_save = 0x7f100266;

    public static final int tip_automatic_into_dark = 0x7f100267;

    public static final int tip_available_coupon = 0x7f100268;

    public static final int tip_available_coupon_time_new = 0x7f100269;

    public static final int tip_back_to_login = 0x7f10026a;

    public static final int tip_back_to_sign_in = 0x7f10026b;

    public static final int tip_ban_device = 0x7f10026c;

    public static final int tip_ban_unbind_only = 0x7f10026d;

    public static final int tip_ban_use = 0x7f10026e;

    public static final int tip_basic_info = 0x7f10026f;

    public static final int tip_billing_unavailable = 0x7f100270;

    public static final int tip_bind_exit_account = 0x7f100271;

    public static final int tip_bind_phone = 0x7f100272;

    public static final int tip_bind_qq = 0x7f100273;

    public static final int tip_bind_wechat = 0x7f100274;

    public static final int tip_bind_weibo = 0x7f100275;

    public static final int tip_binding = 0x7f100276;

    public static final int tip_binding_email = 0x7f100277;

    public static final int tip_binding_email_first = 0x7f100278;

    public static final int tip_binding_fail = 0x7f100279;

    public static final int tip_binding_mobile = 0x7f10027a;

    public static final int tip_binding_mobile_first = 0x7f10027b;

    public static final int tip_binding_success = 0x7f10027c;

    public static final int tip_bluetooth_permission = 0x7f10027d;

    public static final int tip_boundary = 0x7f10027e;

    public static final int tip_buy_ai_dot = 0x7f10027f;

    public static final int tip_buy_ai_dot_directly = 0x7f100280;

    public static final int tip_buy_ai_point = 0x7f100281;

    public static final int tip_buy_member = 0x7f100282;

    public static final int tip_buy_member_send_dot = 0x7f100283;

    public static final int tip_buy_member_title = 0x7f100284;

    public static final int tip_buy_member_use_ai_point = 0x7f100285;

    public static final int tip_buy_template_success = 0x7f100286;

    public static final int tip_calendar = 0x7f100287;

    public static final int tip_calendar_permission = 0x7f100288;

    public static final int tip_camera_permission = 0x7f100289;

    public static final int tip_can_save_workversion = 0x7f10028a;

    public static final int tip_cancel = 0x7f10028b;

    public static final int tip_cancel_account = 0x7f10028c;

    public static final int tip_cancel_download = 0x7f10028d;

    public static final int tip_cancel_publish = 0x7f10028e;

    public static final int tip_cancel_publish_template = 0x7f10028f;

    public static final int tip_cancel_share = 0x7f100290;

    public static final int tip_cancel_user_account = 0x7f100291;

    public static final int tip_cannot_insert_boundary = 0x7f100292;

    public static final int tip_cannot_insert_callout = 0x7f100293;

    public static final int tip_cannot_insert_inner_connector = 0x7f100294;

    public static final int tip_cannot_insert_summary = 0x7f100295;

    public static final int tip_cannot_name_dot = 0x7f100296;

    public static final int tip_cannot_open_file = 0x7f100297;

    public static final int tip_cannot_pagename_dot = 0x7f100298;

    public static final int tip_cannot_support_hypelink = 0x7f100299;

    public static final int tip_cant_import_multi_files = 0x7f10029a;

    public static final int tip_cant_insert_html_text = 0x7f10029b;

    public static final int tip_cant_insert_multi_topics = 0x7f10029c;

    public static final int tip_cant_insert_this_content = 0x7f10029d;

    public static final int tip_cant_insert_this_file = 0x7f10029e;

    public static final int tip_card_coupon_error = 0x7f10029f;

    public static final int tip_card_coupon_invalid = 0x7f1002a0;

    public static final int tip_card_coupon_not_null = 0x7f1002a1;

    public static final int tip_card_coupon_success = 0x7f1002a2;

    public static final int tip_case_sensitive = 0x7f1002a3;

    public static final int tip_cert = 0x7f1002a4;

    public static final int tip_change_pic_mode_fail = 0x7f1002a5;

    public static final int tip_check_in = 0x7f1002a6;

    public static final int tip_check_in_all_redeem = 0x7f1002a7;

    public static final int tip_check_net_work = 0x7f1002a8;

    public static final int tip_check_network = 0x7f1002a9;

    public static final int tip_check_update = 0x7f1002aa;

    public static final int tip_checkin_ai_gift = 0x7f1002ab;

    public static final int tip_checkin_btn = 0x7f1002ac;

    public static final int tip_checkin_days = 0x7f1002ad;

    public static final int tip_choose_create_type = 0x7f1002ae;

    public static final int tip_clear = 0x7f1002af;

    public static final int tip_clear_cache = 0x7f1002b0;

    public static final int tip_clear_style_format = 0x7f1002b1;

    public static final int tip_click_button_create_version = 0x7f1002b2;

    public static final int tip_click_right_range = 0x7f1002b3;

    public static final int tip_click_shape = 0x7f1002b4;

    public static final int tip_click_to_look_big_picture = 0x7f1002b5;

    public static final int tip_click_to_replace_head = 0x7f1002b6;

    public static final int tip_clone_template_fail = 0x7f1002b7;

    public static final int tip_close = 0x7f1002b8;

    public static final int tip_close_sync_file = 0x7f1002b9;

    public static final int tip_cloud_desc = 0x7f1002ba;

    public static final int tip_cloud_edraw = 0x7f1002bb;

    public static final int tip_cloud_google = 0x7f1002bc;

    public static final int tip_cloud_local = 0x7f1002bd;

    public static final int tip_cloud_onedrive = 0x7f1002be;

    public static final int tip_cloud_space = 0x7f1002bf;

    public static final int tip_cmcc = 0x7f1002c0;

    public static final int tip_code_cannot_null = 0x7f1002c1;

    public static final int tip_code_invalidate = 0x7f1002c2;

    public static final int tip_code_invalidate_input_again = 0x7f1002c3;

    public static final int tip_code_num = 0x7f1002c4;

    public static final int tip_color_text = 0x7f1002c5;

    public static final int tip_comment = 0x7f1002c6;

    public static final int tip_commit = 0x7f1002c7;

    public static final int tip_common_formula_chemistry = 0x7f1002c8;

    public static final int tip_common_formula_math = 0x7f1002c9;

    public static final int tip_common_formula_physics = 0x7f1002ca;

    public static final int tip_common_formula_symbol = 0x7f1002cb;

    public static final int tip_common_formula_template = 0x7f1002cc;

    public static final int tip_common_symbol_greece = 0x7f1002cd;

    public static final int tip_common_symbol_math = 0x7f1002ce;

    public static final int tip_common_symbol_other = 0x7f1002cf;

    public static final int tip_common_symbol_recent = 0x7f1002d0;

    public static final int tip_community = 0x7f1002d1;

    public static final int tip_community_cls = 0x7f1002d2;

    public static final int tip_community_concerns = 0x7f1002d3;

    public static final int tip_community_concerns_global = 0x7f1002d4;

    public static final int tip_community_free = 0x7f1002d5;

    public static final int tip_community_hot_title = 0x7f1002d6;

    public static final int tip_community_lastrelease = 0x7f1002d7;

    public static final int tip_community_lastrelease_global = 0x7f1002d8;

    public static final int tip_community_member_free = 0x7f1002d9;

    public static final int tip_community_mind = 0x7f1002da;

    public static final int tip_community_more_title = 0x7f1002db;

    public static final int tip_community_more_topic = 0x7f1002dc;

    public static final int tip_community_mostpolular = 0x7f1002dd;

    public static final int tip_community_mostpolular_global = 0x7f1002de;

    public static final int tip_community_outline = 0x7f1002df;

    public static final int tip_community_pay = 0x7f1002e0;

    public static final int tip_community_publish_policy = 0x7f1002e1;

    public static final int tip_community_recommend = 0x7f1002e2;

    public static final int tip_community_topview = 0x7f1002e3;

    public static final int tip_community_topview_global = 0x7f1002e4;

    public static final int tip_community_type_grid = 0x7f1002e5;

    public static final int tip_community_type_linear = 0x7f1002e6;

    public static final int tip_compress_img = 0x7f1002e7;

    public static final int tip_compress_picture_default = 0x7f1002e8;

    public static final int tip_confirm_exchange_all_point = 0x7f1002e9;

    public static final int tip_confirm_exchange_mobile_point = 0x7f1002ea;

    public static final int tip_confirm_exchange_mobile_point_week = 0x7f1002eb;

    public static final int tip_confirm_new_pwd = 0x7f1002ec;

    public static final int tip_congra_receive = 0x7f1002ed;

    public static final int tip_contact_cancel = 0x7f1002ee;

    public static final int tip_contact_confirm = 0x7f1002ef;

    public static final int tip_contact_content = 0x7f1002f0;

    public static final int tip_contact_customer = 0x7f1002f1;

    public static final int tip_contact_customer_share_error = 0x7f1002f2;

    public static final int tip_contact_us = 0x7f1002f3;

    public static final int tip_contain_different_file_type = 0x7f1002f4;

    public static final int tip_convert_now = 0x7f1002f5;

    public static final int tip_convert_success = 0x7f1002f6;

    public static final int tip_convert_version = 0x7f1002f7;

    public static final int tip_coping = 0x7f1002f8;

    public static final int tip_copy = 0x7f1002f9;

    public static final int tip_copy_from_community = 0x7f1002fa;

    public static final int tip_copy_link = 0x7f1002fb;

    public static final int tip_copy_success = 0x7f1002fc;

    public static final int tip_copy_to = 0x7f1002fd;

    public static final int tip_country = 0x7f1002fe;

    public static final int tip_coupon = 0x7f1002ff;

    public static final int tip_cover = 0x7f100300;

    public static final int tip_cover_share = 0x7f100301;

    public static final int tip_cover_with_theme = 0x7f100302;

    public static final int tip_create = 0x7f100303;

    public static final int tip_create_account = 0x7f100304;

    public static final int tip_create_doc_ai_paint = 0x7f100305;

    public static final int tip_create_doc_ai_poster = 0x7f100306;

    public static final int tip_create_doc_block_file = 0x7f100307;

    public static final int tip_create_doc_by_ai = 0x7f100308;

    public static final int tip_create_doc_by_layout = 0x7f100309;

    public static final int tip_create_doc_by_template = 0x7f10030a;

    public static final int tip_create_doc_create_folder = 0x7f10030b;

    public static final int tip_create_doc_generated_file = 0x7f10030c;

    public static final int tip_create_doc_import_file = 0x7f10030d;

    public static final int tip_create_doc_to_community = 0x7f10030e;

    public static final int tip_create_file = 0x7f10030f;

    public static final int tip_create_folder = 0x7f100310;

    public static final int tip_create_from_ai_desc = 0x7f100311;

    public static final int tip_create_from_emmx_desc = 0x7f100312;

    public static final int tip_create_history_fail = 0x7f100313;

    public static final int tip_create_history_success = 0x7f100314;

    public static final int tip_create_local = 0x7f100315;

    public static final int tip_create_page = 0x7f100316;

    public static final int tip_create_wondershare_id = 0x7f100317;

    public static final int tip_crop_insert_pic = 0x7f100318;

    public static final int tip_crop_insert_text = 0x7f100319;

    public static final int tip_ctcc = 0x7f10031a;

    public static final int tip_cucc = 0x7f10031b;

    public static final int tip_curr_bind_mobile = 0x7f10031c;

    public static final int tip_curr_bind_mobile_desc = 0x7f10031d;

    public static final int tip_current_country = 0x7f10031e;

    public static final int tip_current_device = 0x7f10031f;

    public static final int tip_current_pwd_error = 0x7f100320;

    public static final int tip_current_version_code = 0x7f100321;

    public static final int tip_current_version_is_newest = 0x7f100322;

    public static final int tip_custom_online = 0x7f100323;

    public static final int tip_day_count_recycle_bin = 0x7f100324;

    public static final int tip_day_count_recycle_bin_desc = 0x7f100325;

    public static final int tip_decrypt_fail = 0x7f100326;

    public static final int tip_decrypt_file = 0x7f100327;

    public static final int tip_decrypt_old_pwd_error = 0x7f100328;

    public static final int tip_decrypt_success = 0x7f100329;

    public static final int tip_default_color = 0x7f10032a;

    public static final int tip_default_edit_mode = 0x7f10032b;

    public static final int tip_delete = 0x7f10032c;

    public static final int tip_delete_can_view_on_recyclerbin = 0x7f10032d;

    public static final int tip_delete_cannot_undo = 0x7f10032e;

    public static final int tip_delete_fail = 0x7f10032f;

    public static final int tip_delete_page = 0x7f100330;

    public static final int tip_delete_publish_fail = 0x7f100331;

    public static final int tip_delete_publish_success = 0x7f100332;

    public static final int tip_delete_success = 0x7f100333;

    public static final int tip_delete_version = 0x7f100334;

    public static final int tip_deleting = 0x7f100335;

    public static final int tip_descriptioin_count_error = 0x7f100336;

    public static final int tip_description = 0x7f100337;

    public static final int tip_description_publish = 0x7f100338;

    public static final int tip_determine = 0x7f100339;

    public static final int tip_determine_delete = 0x7f10033a;

    public static final int tip_determine_pay = 0x7f10033b;

    public static final int tip_discount_not_exists = 0x7f10033c;

    public static final int tip_discount_not_satisfy = 0x7f10033d;

    public static final int tip_doc_apply_theme_cover = 0x7f10033e;

    public static final int tip_doc_apply_theme_no_ask = 0x7f10033f;

    public static final int tip_doc_arra_apply_theme_ask = 0x7f100340;

    public static final int tip_doc_arra_apply_theme_cover = 0x7f100341;

    public static final int tip_doc_arra_apply_theme_keep = 0x7f100342;

    public static final int tip_doc_arra_new_page_apply_theme_curr_page = 0x7f100343;

    public static final int tip_doc_arra_new_page_apply_theme_default = 0x7f100344;

    public static final int tip_doc_create_audio_append = 0x7f100345;

    public static final int tip_doc_create_audio_generated = 0x7f100346;

    public static final int tip_doc_create_audio_new = 0x7f100347;

    public static final int tip_doc_new_page_apply_theme = 0x7f100348;

    public static final int tip_doc_timeline_max_value = 0x7f100349;

    public static final int tip_doc_timeline_min_value = 0x7f10034a;

    public static final int tip_document_delete_curr_topic_link = 0x7f10034b;

    public static final int tip_document_delete_topic_link = 0x7f10034c;

    public static final int tip_document_edit_topic_link = 0x7f10034d;

    public static final int tip_document_had_link_node = 0x7f10034e;

    public static final int tip_dot_not_enough_to_recharge = 0x7f10034f;

    public static final int tip_double_click_gen_float_topic = 0x7f100350;

    public static final int tip_download_fail = 0x7f100351;

    public static final int tip_download_image = 0x7f100352;

    public static final int tip_download_image_fail = 0x7f100353;

    public static final int tip_download_image_success = 0x7f100354;

    public static final int tip_download_now = 0x7f100355;

    public static final int tip_download_progress = 0x7f100356;

    public static final int tip_download_upgrade = 0x7f100357;

    public static final int tip_drilled_cannot_outline = 0x7f100358;

    public static final int tip_dropbox = 0x7f100359;

    public static final int tip_edit_at = 0x7f10035a;

    public static final int tip_edit_interest = 0x7f10035b;

    public static final int tip_edit_only_mode = 0x7f10035c;

    public static final int tip_edit_persional_info = 0x7f10035d;

    public static final int tip_editmode = 0x7f10035e;

    public static final int tip_editmode_to_edit = 0x7f10035f;

    public static final int tip_edraw_credit = 0x7f100360;

    public static final int tip_edraw_credit_not_enough = 0x7f100361;

    public static final int tip_edraw_edu_already_audit = 0x7f100362;

    public static final int tip_edraw_edu_already_submit = 0x7f100363;

    public static final int tip_edraw_edu_audit_desc = 0x7f100364;

    public static final int tip_edraw_edu_desc = 0x7f100365;

    public static final int tip_edraw_edu_discounts = 0x7f100366;

    public static final int tip_edraw_edu_discounts_detail = 0x7f100367;

    public static final int tip_edraw_edu_resubmit = 0x7f100368;

    public static final int tip_edraw_edu_status_auditfailure = 0x7f100369;

    public static final int tip_edraw_edu_status_auditfailure_overtimes = 0x7f10036a;

    public static final int tip_edraw_edu_status_error_tips = 0x7f10036b;

    public static final int tip_edraw_edu_status_purchase_overtimes = 0x7f10036c;

    public static final int tip_edraw_edu_submit = 0x7f10036d;

    public static final int tip_melnoro = 0x7f10036e;

    public static final int tip_effect_handwrite = 0x7f10036f;

    public static final int tip_effect_pen = 0x7f100370;

    public static final int tip_effective_time = 0x7f100371;

    public static final int tip_email = 0x7f100372;

    public static final int tip_email_had_use = 0x7f100373;

    public static final int tip_email_has_regis = 0x7f100374;

    public static final int tip_email_hint = 0x7f100375;

    public static final int tip_email_not_exist = 0x7f100376;

    public static final int tip_email_not_found = 0x7f100377;

    public static final int tip_email_optional = 0x7f100378;

    public static final int tip_email_phone = 0x7f100379;

    public static final int tip_empty_collection = 0x7f10037a;

    public static final int tip_empty_file = 0x7f10037b;

    public static final int tip_empty_history = 0x7f10037c;

    public static final int tip_empty_recent = 0x7f10037d;

    public static final int tip_empty_search = 0x7f10037e;

    public static final int tip_encrypt_file = 0x7f10037f;

    public static final int tip_encrypt_input_password_precautions = 0x7f100380;

    public static final int tip_encrypt_need_password = 0x7f100381;

    public static final int tip_encrypt_password_confirm = 0x7f100382;

    public static final int tip_encrypt_password_confirm_again = 0x7f100383;

    public static final int tip_encrypt_pw_diff = 0x7f100384;

    public static final int tip_encrypt_pw_size = 0x7f100385;

    public static final int tip_encrypt_success = 0x7f100386;

    public static final int tip_end_exp = 0x7f100387;

    public static final int tip_end_time = 0x7f100388;

    public static final int tip_enjoy_right = 0x7f100389;

    public static final int tip_enter_cert_code = 0x7f10038a;

    public static final int tip_enter_hw_global_writing = 0x7f10038b;

    public static final int tip_enter_passwd = 0x7f10038c;

    public static final int tip_enter_password = 0x7f10038d;

    public static final int tip_error = 0x7f10038e;

    public static final int tip_event_details = 0x7f10038f;

    public static final int tip_exchange_all_member = 0x7f100390;

    public static final int tip_exchange_card_coupon = 0x7f100391;

    public static final int tip_exchange_comfirm = 0x7f100392;

    public static final int tip_exchange_member_mouth = 0x7f100393;

    public static final int tip_exchange_member_week = 0x7f100394;

    public static final int tip_exchange_point_fail = 0x7f100395;

    public static final int tip_exchange_point_had_taken = 0x7f100396;

    public static final int tip_exchange_point_success = 0x7f100397;

    public static final int tip_exchange_point_tip = 0x7f100398;

    public static final int tip_exclusive_space = 0x7f100399;

    public static final int tip_exist_pagename = 0x7f10039a;

    public static final int tip_exist_same_file = 0x7f10039b;

    public static final int tip_exist_same_folder = 0x7f10039c;

    public static final int tip_exit_account = 0x7f10039d;

    public static final int tip_exit_app = 0x7f10039e;

    public static final int tip_exit_app_now = 0x7f10039f;

    public static final int tip_exit_dropbox_account = 0x7f1003a0;

    public static final int tip_expand_all = 0x7f1003a1;

    public static final int tip_expand_hint = 0x7f1003a2;

    public static final int tip_expand_one = 0x7f1003a3;

    public static final int tip_expand_one_by_one = 0x7f1003a4;

    public static final int tip_experience = 0x7f1003a5;

    public static final int tip_experience_now = 0x7f1003a6;

    public static final int tip_expired_coupon = 0x7f1003a7;

    public static final int tip_expired_send_coupon = 0x7f1003a8;

    public static final int tip_export_emmx = 0x7f1003a9;

    public static final int tip_export_export_title = 0x7f1003aa;

    public static final int tip_export_image = 0x7f1003ab;

    public static final int tip_export_img = 0x7f1003ac;

    public static final int tip_export_img_title = 0x7f1003ad;

    public static final int tip_export_pdf_all_page = 0x7f1003ae;

    public static final int tip_export_pdf_auto_size = 0x7f1003af;

    public static final int tip_export_pdf_current_page = 0x7f1003b0;

    public static final int tip_export_pdf_fix_size = 0x7f1003b1;

    public static final int tip_export_pdf_range = 0x7f1003b2;

    public static final int tip_export_pdf_remember = 0x7f1003b3;

    public static final int tip_export_pdf_setting = 0x7f1003b4;

    public static final int tip_export_pdf_size = 0x7f1003b5;

    public static final int tip_export_pdf_title = 0x7f1003b6;

    public static final int tip_export_poster = 0x7f1003b7;

    public static final int tip_export_poster_desc = 0x7f1003b8;

    public static final int tip_export_set_desc_poster = 0x7f1003b9;

    public static final int tip_export_set_title = 0x7f1003ba;

    public static final int tip_export_set_title_mind = 0x7f1003bb;

    public static final int tip_export_set_title_poster = 0x7f1003bc;

    public static final int tip_export_still_watermark = 0x7f1003bd;

    public static final int tip_export_success = 0x7f1003be;

    public static final int tip_export_to_image = 0x7f1003bf;

    public static final int tip_export_to_pdf = 0x7f1003c0;

    public static final int tip_export_with_watermark = 0x7f1003c1;

    public static final int tip_extend_space_tablet = 0x7f1003c2;

    public static final int tip_fail_to_create_pdf = 0x7f1003c3;

    public static final int tip_fail_to_create_pic = 0x7f1003c4;

    public static final int tip_fans = 0x7f1003c5;

    public static final int tip_fast_sign_in = 0x7f1003c6;

    public static final int tip_feature_boundary = 0x7f1003c7;

    public static final int tip_feature_graffiti = 0x7f1003c8;

    public static final int tip_feature_marker = 0x7f1003c9;

    public static final int tip_feature_relation = 0x7f1003ca;

    public static final int tip_feature_summary = 0x7f1003cb;

    public static final int tip_feedback = 0x7f1003cc;

    public static final int tip_feedback_content_length = 0x7f1003cd;

    public static final int tip_feedback_description = 0x7f1003ce;

    public static final int tip_feedback_description_limit = 0x7f1003cf;

    public static final int tip_feedback_fail = 0x7f1003d0;

    public static final int tip_feedback_item = 0x7f1003d1;

    public static final int tip_feedback_pic = 0x7f1003d2;

    public static final int tip_feedback_success = 0x7f1003d3;

    public static final int tip_feedback_tip = 0x7f1003d4;

    public static final int tip_file = 0x7f1003d5;

    public static final int tip_file_cannot_name_emoji = 0x7f1003d6;

    public static final int tip_file_name_no_null = 0x7f1003d7;

    public static final int tip_file_no_has_especially = 0x7f1003d8;

    public static final int tip_file_not_exits = 0x7f1003d9;

    public static final int tip_file_ope_fail = 0x7f1003da;

    public static final int tip_file_to_view = 0x7f1003db;

    public static final int tip_find_new_version = 0x7f1003dc;

    public static final int tip_finish_task_go = 0x7f1003dd;

    public static final int tip_finish_task_tip = 0x7f1003de;

    public static final int tip_first_name = 0x7f1003df;

    public static final int tip_folder_cannot_name_emoji = 0x7f1003e0;

    public static final int tip_folder_no_has_especially = 0x7f1003e1;

    public static final int tip_follow_author = 0x7f1003e2;

    public static final int tip_follow_not_more = 0x7f1003e3;

    public static final int tip_follows = 0x7f1003e4;

    public static final int tip_formula = 0x7f1003e5;

    public static final int tip_free = 0x7f1003e6;

    public static final int tip_free_file_over_count = 0x7f1003e7;

    public static final int tip_free_file_over_recycle = 0x7f1003e8;

    public static final int tip_free_file_to_unlock = 0x7f1003e9;

    public static final int tip_free_use = 0x7f1003ea;

    public static final int tip_generated_brainstorm = 0x7f1003eb;

    public static final int tip_generated_close_context = 0x7f1003ec;

    public static final int tip_generated_consume_point = 0x7f1003ed;

    public static final int tip_generated_dot_not_enough = 0x7f1003ee;

    public static final int tip_generated_dot_not_enough_to_recharge = 0x7f1003ef;

    public static final int tip_generated_dot_not_enough_to_unlock = 0x7f1003f0;

    public static final int tip_generated_empty_content = 0x7f1003f1;

    public static final int tip_generated_error = 0x7f1003f2;

    public static final int tip_generated_exit = 0x7f1003f3;

    public static final int tip_generated_exit_context = 0x7f1003f4;

    public static final int tip_generated_finish = 0x7f1003f5;

    public static final int tip_generated_forbidden_hint = 0x7f1003f6;

    public static final int tip_generated_hint_inout = 0x7f1003f7;

    public static final int tip_generated_hint_inout_global = 0x7f1003f8;

    public static final int tip_generated_hint_inout_tarot = 0x7f1003f9;

    public static final int tip_generated_illegal = 0x7f1003fa;

    public static final int tip_generated_inout_a_topic = 0x7f1003fb;

    public static final int tip_generated_intelligent_lenovo = 0x7f1003fc;

    public static final int tip_generated_interrupt_output = 0x7f1003fd;

    public static final int tip_generated_mind = 0x7f1003fe;

    public static final int tip_generated_note = 0x7f1003ff;

    public static final int tip_generated_now_format = 0x7f100400;

    public static final int tip_generated_off = 0x7f100401;

    public static final int tip_generated_one_click = 0x7f100402;

    public static final int tip_generated_open_context = 0x7f100403;

    public static final int tip_generated_open_context2 = 0x7f100404;

    public static final int tip_generated_polish = 0x7f100405;

    public static final int tip_generated_progress = 0x7f100406;

    public static final int tip_generated_speech = 0x7f100407;

    public static final int tip_generated_start = 0x7f100408;

    public static final int tip_generated_stop = 0x7f100409;

    public static final int tip_generated_streamline = 0x7f10040a;

    public static final int tip_generated_swot = 0x7f10040b;

    public static final int tip_generated_tarot = 0x7f10040c;

    public static final int tip_generated_tarot_empty_content = 0x7f10040d;

    public static final int tip_generated_text_now = 0x7f10040e;

    public static final int tip_generated_thinking = 0x7f10040f;

    public static final int tip_generated_timeout = 0x7f100410;

    public static final int tip_generated_translate = 0x7f100411;

    public static final int tip_get_permission = 0x7f100412;

    public static final int tip_gift_ai_points = 0x7f100413;

    public static final int tip_google_bind = 0x7f100414;

    public static final int tip_graffiti = 0x7f100415;

    public static final int tip_had_become_vip = 0x7f100416;

    public static final int tip_had_bind_mobile_reason = 0x7f100417;

    public static final int tip_had_bind_other_mobile = 0x7f100418;

    public static final int tip_had_bind_qq = 0x7f100419;

    public static final int tip_had_bind_wechat = 0x7f10041a;

    public static final int tip_had_bind_weibo = 0x7f10041b;

    public static final int tip_had_choice = 0x7f10041c;

    public static final int tip_had_exchange = 0x7f10041d;

    public static final int tip_had_finish = 0x7f10041e;

    public static final int tip_had_no_fan = 0x7f10041f;

    public static final int tip_had_no_follow = 0x7f100420;

    public static final int tip_had_no_mytag = 0x7f100421;

    public static final int tip_had_no_publish_work = 0x7f100422;

    public static final int tip_had_read_and_agree = 0x7f100423;

    public static final int tip_had_select_file = 0x7f100424;

    public static final int tip_had_select_folder = 0x7f100425;

    public static final int tip_had_send_message = 0x7f100426;

    public static final int tip_had_send_message_to = 0x7f100427;

    public static final int tip_had_send_reset_email = 0x7f100428;

    public static final int tip_had_send_to_email = 0x7f100429;

    public static final int tip_had_send_to_email_update_pwd = 0x7f10042a;

    public static final int tip_had_use_coupon = 0x7f10042b;

    public static final int tip_handwrite_effect = 0x7f10042c;

    public static final int tip_has_check_in = 0x7f10042d;

    public static final int tip_has_copy_id = 0x7f10042e;

    public static final int tip_has_copy_link = 0x7f10042f;

    public static final int tip_has_copy_to_board = 0x7f100430;

    public static final int tip_has_save_dcim = 0x7f100431;

    public static final int tip_has_send_mobile_code = 0x7f100432;

    public static final int tip_has_sign = 0x7f100433;

    public static final int tip_has_token_point = 0x7f100434;

    public static final int tip_have_account = 0x7f100435;

    public static final int tip_help_center = 0x7f100436;

    public static final int tip_his_fan = 0x7f100437;

    public static final int tip_his_follow = 0x7f100438;

    public static final int tip_his_work = 0x7f100439;

    public static final int tip_history_hot_title = 0x7f10043a;

    public static final int tip_homepage_fan_title = 0x7f10043b;

    public static final int tip_homepage_follow = 0x7f10043c;

    public static final int tip_homepage_had_attention = 0x7f10043d;

    public static final int tip_homepage_interest = 0x7f10043e;

    public static final int tip_homepage_works_title = 0x7f10043f;

    public static final int tip_hyperlink = 0x7f100440;

    public static final int tip_hyperlink_is_null = 0x7f100441;

    public static final int tip_iknow = 0x7f100442;

    public static final int tip_illegal_word = 0x7f100443;

    public static final int tip_image_optimize = 0x7f100444;

    public static final int tip_import_again = 0x7f100445;

    public static final int tip_import_desc = 0x7f100446;

    public static final int tip_import_encryption_file = 0x7f100447;

    public static final int tip_import_faile_need_again = 0x7f100448;

    public static final int tip_import_file_limit_member = 0x7f100449;

    public static final int tip_import_file_limit_normal = 0x7f10044a;

    public static final int tip_import_howto = 0x7f10044b;

    public static final int tip_import_msg = 0x7f10044c;

    public static final int tip_import_mubu_cb_checked = 0x7f10044d;

    public static final int tip_import_mubu_file = 0x7f10044e;

    public static final int tip_import_mubu_link_error = 0x7f10044f;

    public static final int tip_import_mubu_parse_fail = 0x7f100450;

    public static final int tip_import_mubu_paste_link = 0x7f100451;

    public static final int tip_import_mubu_pwd_error = 0x7f100452;

    public static final int tip_import_mubu_pwd_title = 0x7f100453;

    public static final int tip_import_mubu_success = 0x7f100454;

    public static final int tip_import_mubu_tip1 = 0x7f100455;

    public static final int tip_import_mubu_tip2 = 0x7f100456;

    public static final int tip_import_mubu_try = 0x7f100457;

    public static final int tip_include_hide = 0x7f100458;

    public static final int tip_input_bing_mobile = 0x7f100459;

    public static final int tip_input_card_coupon = 0x7f10045a;

    public static final int tip_input_code = 0x7f10045b;

    public static final int tip_input_confirm_pwd = 0x7f10045c;

    public static final int tip_input_current_mobile = 0x7f10045d;

    public static final int tip_input_current_pwd = 0x7f10045e;

    public static final int tip_input_custom_tag = 0x7f10045f;

    public static final int tip_input_email = 0x7f100460;

    public static final int tip_input_filename = 0x7f100461;

    public static final int tip_input_foldername = 0x7f100462;

    public static final int tip_input_mainidea = 0x7f100463;

    public static final int tip_input_mobile = 0x7f100464;

    public static final int tip_input_new_pwd = 0x7f100465;

    public static final int tip_input_old_mobile = 0x7f100466;

    public static final int tip_input_original_pwd = 0x7f100467;

    public static final int tip_input_pwd = 0x7f100468;

    public static final int tip_input_pwd_num_limit = 0x7f100469;

    public static final int tip_input_verification_code = 0x7f10046a;

    public static final int tip_input_voice_popup = 0x7f10046b;

    public static final int tip_insert_mark = 0x7f10046c;

    public static final int tip_insert_more_popup = 0x7f10046d;

    public static final int tip_insert_picture = 0x7f10046e;

    public static final int tip_install_now = 0x7f10046f;

    public static final int tip_install_weibo_bind = 0x7f100470;

    public static final int tip_install_weibo_unbind = 0x7f100471;

    public static final int tip_insufficient_point = 0x7f100472;

    public static final int tip_inter_confirm_pwd = 0x7f100473;

    public static final int tip_inter_decrypt_pwd = 0x7f100474;

    public static final int tip_inter_new_pwd = 0x7f100475;

    public static final int tip_inter_old_pwd = 0x7f100476;

    public static final int tip_intro_length_limit = 0x7f100477;

    public static final int tip_invalid_email = 0x7f100478;

    public static final int tip_invalid_email_or_mobile = 0x7f100479;

    public static final int tip_invalid_input_mobile = 0x7f10047a;

    public static final int tip_invalid_mobile = 0x7f10047b;

    public static final int tip_invalid_passwd = 0x7f10047c;

    public static final int tip_invite = 0x7f10047d;

    public static final int tip_invite_description = 0x7f10047e;

    public static final int tip_invite_friend = 0x7f10047f;

    public static final int tip_invite_obtain_redeem = 0x7f100480;

    public static final int tip_invite_send_coupon_description = 0x7f100481;

    public static final int tip_invite_send_coupon_title = 0x7f100482;

    public static final int tip_invite_title = 0x7f100483;

    public static final int tip_invite_user_count = 0x7f100484;

    public static final int tip_join_membership = 0x7f100485;

    public static final int tip_keep_in = 0x7f100486;

    public static final int tip_keep_part = 0x7f100487;

    public static final int tip_keyboard_copy = 0x7f100488;

    public static final int tip_keyboard_delete_topic = 0x7f100489;

    public static final int tip_keyboard_delete_topics = 0x7f10048a;

    public static final int tip_keyboard_exit_editing = 0x7f10048b;

    public static final int tip_keyboard_insert_peer_topic = 0x7f10048c;

    public static final int tip_keyboard_insert_sup_topic = 0x7f10048d;

    public static final int tip_keyboard_line_break = 0x7f10048e;

    public static final int tip_keyboard_move_to_above_topic = 0x7f10048f;

    public static final int tip_keyboard_move_to_below_topic = 0x7f100490;

    public static final int tip_keyboard_move_to_left_topic = 0x7f100491;

    public static final int tip_keyboard_move_to_right_topic = 0x7f100492;

    public static final int tip_keyboard_paste = 0x7f100493;

    public static final int tip_keyboard_redo = 0x7f100494;

    public static final int tip_keyboard_save = 0x7f100495;

    public static final int tip_keyboard_start_editing = 0x7f100496;

    public static final int tip_keyboard_undo = 0x7f100497;

    public static final int tip_keyboard_zoom_in = 0x7f100498;

    public static final int tip_keyboard_zoom_out = 0x7f100499;

    public static final int tip_keycode_copy = 0x7f10049a;

    public static final int tip_keycode_mateState_ctrl = 0x7f10049b;

    public static final int tip_keycode_mateState_shift = 0x7f10049c;

    public static final int tip_keycode_paste = 0x7f10049d;

    public static final int tip_keycode_redo = 0x7f10049e;

    public static final int tip_keycode_save = 0x7f10049f;

    public static final int tip_keycode_space = 0x7f1004a0;

    public static final int tip_keycode_undo = 0x7f1004a1;

    public static final int tip_lang_br = 0x7f1004a2;

    public static final int tip_lang_cn1 = 0x7f1004a3;

    public static final int tip_lang_cn2 = 0x7f1004a4;

    public static final int tip_lang_de = 0x7f1004a5;

    public static final int tip_lang_en = 0x7f1004a6;

    public static final int tip_lang_es = 0x7f1004a7;

    public static final int tip_lang_fr = 0x7f1004a8;

    public static final int tip_lang_it = 0x7f1004a9;

    public static final int tip_lang_jp = 0x7f1004aa;

    public static final int tip_lang_ko = 0x7f1004ab;

    public static final int tip_language_setting = 0x7f1004ac;

    public static final int tip_last_name = 0x7f1004ad;

    public static final int tip_layout_type = 0x7f1004ae;

    public static final int tip_layout_type_bubble = 0x7f1004af;

    public static final int tip_layout_type_circle = 0x7f1004b0;

    public static final int tip_layout_type_fish = 0x7f1004b1;

    public static final int tip_layout_type_logic = 0x7f1004b2;

    public static final int tip_layout_type_map = 0x7f1004b3;

    public static final int tip_layout_type_org = 0x7f1004b4;

    public static final int tip_layout_type_sector = 0x7f1004b5;

    public static final int tip_layout_type_sheet = 0x7f1004b6;

    public static final int tip_layout_type_timeline = 0x7f1004b7;

    public static final int tip_layout_type_tree = 0x7f1004b8;

    public static final int tip_lest_choice_tag = 0x7f1004b9;

    public static final int tip_lest_three = 0x7f1004ba;

    public static final int tip_light_set = 0x7f1004bb;

    public static final int tip_like_publish = 0x7f1004bc;

    public static final int tip_limit = 0x7f1004bd;

    public static final int tip_limit_account = 0x7f1004be;

    public static final int tip_list_country = 0x7f1004bf;

    public static final int tip_load_again = 0x7f1004c0;

    public static final int tip_loading_text = 0x7f1004c1;

    public static final int tip_loading_work_version = 0x7f1004c2;

    public static final int tip_local_file = 0x7f1004c3;

    public static final int tip_local_space_not_enougn = 0x7f1004c4;

    public static final int tip_location_community_type_set = 0x7f1004c5;

    public static final int tip_location_community_type_set_left = 0x7f1004c6;

    public static final int tip_location_community_type_set_right = 0x7f1004c7;

    public static final int tip_login_can_use_new_mobile = 0x7f1004c8;

    public static final int tip_login_fail = 0x7f1004c9;

    public static final int tip_login_or_register = 0x7f1004ca;

    public static final int tip_login_password = 0x7f1004cb;

    public static final int tip_login_pc_tip = 0x7f1004cc;

    public static final int tip_login_pwd = 0x7f1004cd;

    public static final int tip_login_read_privacy = 0x7f1004ce;

    public static final int tip_login_title = 0x7f1004cf;

    public static final int tip_login_to_view_more = 0x7f1004d0;

    public static final int tip_login_type_unlogin = 0x7f1004d1;

    public static final int tip_look_more_privilege = 0x7f1004d2;

    public static final int tip_mainpage_collect = 0x7f1004d3;

    public static final int tip_mainpage_facebook = 0x7f1004d4;

    public static final int tip_mainpage_twitter = 0x7f1004d5;

    public static final int tip_mainpage_use = 0x7f1004d6;

    public static final int tip_mainpage_view = 0x7f1004d7;

    public static final int tip_manager_device = 0x7f1004d8;

    public static final int tip_mark_resource = 0x7f1004d9;

    public static final int tip_marker = 0x7f1004da;

    public static final int tip_member_buy_notice = 0x7f1004db;

    public static final int tip_member_buy_notice1 = 0x7f1004dc;

    public static final int tip_member_buy_notice2 = 0x7f1004dd;

    public static final int tip_member_buy_notice3 = 0x7f1004de;

    public static final int tip_member_buy_notice4 = 0x7f1004df;

    public static final int tip_member_buy_notice5 = 0x7f1004e0;

    public static final int tip_member_buy_notice6 = 0x7f1004e1;

    public static final int tip_member_center = 0x7f1004e2;

    public static final int tip_member_center_free_user = 0x7f1004e3;

    public static final int tip_member_center_subscribe_user = 0x7f1004e4;

    public static final int tip_member_free_use_template = 0x7f1004e5;

    public static final int tip_member_gift = 0x7f1004e6;

    public static final int tip_member_gift_intro = 0x7f1004e7;

    public static final int tip_member_look_more_features = 0x7f1004e8;

    public static final int tip_member_open = 0x7f1004e9;

    public static final int tip_member_privilege_app = 0x7f1004ea;

    public static final int tip_member_privilege_pc = 0x7f1004eb;

    public static final int tip_member_privilege_table = 0x7f1004ec;

    public static final int tip_member_privilege_title = 0x7f1004ed;

    public static final int tip_member_subscript = 0x7f1004ee;

    public static final int tip_member_use = 0x7f1004ef;

    public static final int tip_menu_decrypt = 0x7f1004f0;

    public static final int tip_menu_encrypt = 0x7f1004f1;

    public static final int tip_menu_export = 0x7f1004f2;

    public static final int tip_menu_rename_hint = 0x7f1004f3;

    public static final int tip_migrate_database_fail = 0x7f1004f4;

    public static final int tip_mime = 0x7f1004f5;

    public static final int tip_mime_msg = 0x7f1004f6;

    public static final int tip_mindmaster_desktop = 0x7f1004f7;

    public static final int tip_mindmaster_desktop_tablet = 0x7f1004f8;

    public static final int tip_mindmaster_online = 0x7f1004f9;

    public static final int tip_mindmaster_online_tablet = 0x7f1004fa;

    public static final int tip_mine_check_in_point_can = 0x7f1004fb;

    public static final int tip_mine_discount = 0x7f1004fc;

    public static final int tip_mine_feedback = 0x7f1004fd;

    public static final int tip_mine_file = 0x7f1004fe;

    public static final int tip_mine_folder = 0x7f1004ff;

    public static final int tip_mine_like = 0x7f100500;

    public static final int tip_mine_max = 0x7f100501;

    public static final int tip_mine_open_now = 0x7f100502;

    public static final int tip_mine_pc = 0x7f100503;

    public static final int tip_mine_redeem = 0x7f100504;

    public static final int tip_mine_user_info = 0x7f100505;

    public static final int tip_mine_view = 0x7f100506;

    public static final int tip_mine_web = 0x7f100507;

    public static final int tip_mine_work = 0x7f100508;

    public static final int tip_mobile_bind_change = 0x7f100509;

    public static final int tip_mobile_bind_continue = 0x7f10050a;

    public static final int tip_mobile_had_bind_other = 0x7f10050b;

    public static final int tip_mobile_had_bind_other_desc = 0x7f10050c;

    public static final int tip_mobile_had_regis = 0x7f10050d;

    public static final int tip_mobile_had_update_pwd_desc = 0x7f10050e;

    public static final int tip_mobile_had_user_update_pwd_desc = 0x7f10050f;

    public static final int tip_mobile_member_mouth = 0x7f100510;

    public static final int tip_mobile_member_week = 0x7f100511;

    public static final int tip_mobile_not_found = 0x7f100512;

    public static final int tip_modify_bind = 0x7f100513;

    public static final int tip_modify_pwd = 0x7f100514;

    public static final int tip_more_color = 0x7f100515;

    public static final int tip_more_dot = 0x7f100516;

    public static final int tip_most_like = 0x7f100517;

    public static final int tip_most_popular = 0x7f100518;

    public static final int tip_most_publish = 0x7f100519;

    public static final int tip_most_tag = 0x7f10051a;

    public static final int tip_most_view = 0x7f10051b;

    public static final int tip_move_file_fail = 0x7f10051c;

    public static final int tip_move_success = 0x7f10051d;

    public static final int tip_move_to = 0x7f10051e;

    public static final int tip_move_to_current = 0x7f10051f;

    public static final int tip_moving = 0x7f100520;

    public static final int tip_msg_center = 0x7f100521;

    public static final int tip_mubu_file = 0x7f100522;

    public static final int tip_my_card_coupon = 0x7f100523;

    public static final int tip_my_fan = 0x7f100524;

    public static final int tip_my_follow = 0x7f100525;

    public static final int tip_my_work = 0x7f100526;

    public static final int tip_need_audio_external_permission_title = 0x7f100527;

    public static final int tip_need_calendar_external_permission_title = 0x7f100528;

    public static final int tip_need_media_external_permission_title = 0x7f100529;

    public static final int tip_need_pay = 0x7f10052a;

    public static final int tip_need_photo_external_permission_title = 0x7f10052b;

    public static final int tip_need_store_external_permission_title = 0x7f10052c;

    public static final int tip_net_cannot_use = 0x7f10052d;

    public static final int tip_net_connect_fail = 0x7f10052e;

    public static final int tip_net_error = 0x7f10052f;

    public static final int tip_net_error_to_check = 0x7f100530;

    public static final int tip_never_remind = 0x7f100531;

    public static final int tip_newpwd_oldpwd_is_same = 0x7f100532;

    public static final int tip_next = 0x7f100533;

    public static final int tip_next_step = 0x7f100534;

    public static final int tip_nick_name_no_null = 0x7f100535;

    public static final int tip_nickname_length_limit = 0x7f100536;

    public static final int tip_no = 0x7f100537;

    public static final int tip_no_account = 0x7f100538;

    public static final int tip_no_app_to_ope = 0x7f100539;

    public static final int tip_no_color = 0x7f10053a;

    public static final int tip_no_coupon = 0x7f10053b;

    public static final int tip_no_exit_account = 0x7f10053c;

    public static final int tip_no_file_to_select = 0x7f10053d;

    public static final int tip_no_recognize_content = 0x7f10053e;

    public static final int tip_no_search_history = 0x7f10053f;

    public static final int tip_no_search_result = 0x7f100540;

    public static final int tip_no_template_focus = 0x7f100541;

    public static final int tip_no_template_personal = 0x7f100542;

    public static final int tip_none = 0x7f100543;

    public static final int tip_not_install_app_store = 0x7f100544;

    public static final int tip_not_login = 0x7f100545;

    public static final int tip_not_mail_app = 0x7f100546;

    public static final int tip_not_obtain_code_click = 0x7f100547;

    public static final int tip_not_pdf = 0x7f100548;

    public static final int tip_not_remind_again = 0x7f100549;

    public static final int tip_not_support_pic_mode = 0x7f10054a;

    public static final int tip_not_support_shape = 0x7f10054b;

    public static final int tip_note = 0x7f10054c;

    public static final int tip_notify = 0x7f10054d;

    public static final int tip_notify_close = 0x7f10054e;

    public static final int tip_notify_close_will_miss_msg = 0x7f10054f;

    public static final int tip_notify_desc = 0x7f100550;

    public static final int tip_notify_open = 0x7f100551;

    public static final int tip_notify_receive_message = 0x7f100552;

    public static final int tip_notnull_pagename = 0x7f100553;

    public static final int tip_num_file_ope_fail = 0x7f100554;

    public static final int tip_num_select = 0x7f100555;

    public static final int tip_number_free = 0x7f100556;

    public static final int tip_number_fuser = 0x7f100557;

    public static final int tip_number_level_all = 0x7f100558;

    public static final int tip_number_level_four = 0x7f100559;

    public static final int tip_number_level_one = 0x7f10055a;

    public static final int tip_number_level_three = 0x7f10055b;

    public static final int tip_number_level_two = 0x7f10055c;

    public static final int tip_number_style_one = 0x7f10055d;

    public static final int tip_number_subscription = 0x7f10055e;

    public static final int tip_obtain_msg_code_limit = 0x7f10055f;

    public static final int tip_obtain_redemm_dsp = 0x7f100560;

    public static final int tip_obtain_redemm_item1 = 0x7f100561;

    public static final int tip_obtain_redemm_item2 = 0x7f100562;

    public static final int tip_obtain_redemm_item3 = 0x7f100563;

    public static final int tip_obtain_template = 0x7f100564;

    public static final int tip_official_website = 0x7f100565;

    public static final int tip_one_key_login = 0x7f100566;

    public static final int tip_onekey_download_images = 0x7f100567;

    public static final int tip_online_file = 0x7f100568;

    public static final int tip_only_ope_one_file = 0x7f100569;

    public static final int tip_only_stylus = 0x7f10056a;

    public static final int tip_open_fail = 0x7f10056b;

    public static final int tip_open_file = 0x7f10056c;

    public static final int tip_open_file_fail = 0x7f10056d;

    public static final int tip_open_hign_version_doc = 0x7f10056e;

    public static final int tip_open_notify_now = 0x7f10056f;

    public static final int tip_open_notify_to_content = 0x7f100570;

    public static final int tip_open_notify_to_push = 0x7f100571;

    public static final int tip_open_screen_ai_draw = 0x7f100572;

    public static final int tip_open_screen_ai_draw_desc = 0x7f100573;

    public static final int tip_open_screen_ai_text = 0x7f100574;

    public static final int tip_open_screen_ai_text_desc = 0x7f100575;

    public static final int tip_open_screen_login = 0x7f100576;

    public static final int tip_open_screen_login_experience = 0x7f100577;

    public static final int tip_open_screen_multistation = 0x7f100578;

    public static final int tip_open_screen_multistation_desc = 0x7f100579;

    public static final int tip_open_screen_template = 0x7f10057a;

    public static final int tip_open_screen_template_desc = 0x7f10057b;

    public static final int tip_open_screen_tourists_mode = 0x7f10057c;

    public static final int tip_open_super_vip = 0x7f10057d;

    public static final int tip_open_vip_add_page = 0x7f10057e;

    public static final int tip_open_vip_can_free_use = 0x7f10057f;

    public static final int tip_open_vip_export_pdf = 0x7f100580;

    public static final int tip_open_vip_more_history = 0x7f100581;

    public static final int tip_open_vip_with_direct = 0x7f100582;

    public static final int tip_open_vip_with_vip = 0x7f100583;

    public static final int tip_operation_activity = 0x7f100584;

    public static final int tip_operation_goto_purchase = 0x7f100585;

    public static final int tip_operation_member = 0x7f100586;

    public static final int tip_operation_member_desc = 0x7f100587;

    public static final int tip_operation_member_last = 0x7f100588;

    public static final int tip_original_img = 0x7f100589;

    public static final int tip_other_msg = 0x7f10058a;

    public static final int tip_other_people_can_save = 0x7f10058b;

    public static final int tip_other_to_contact = 0x7f10058c;

    public static final int tip_others = 0x7f10058d;

    public static final int tip_outline = 0x7f10058e;

    public static final int tip_over_credit = 0x7f10058f;

    public static final int tip_over_device = 0x7f100590;

    public static final int tip_over_limit_msg = 0x7f100591;

    public static final int tip_page_cannot_name_emoji = 0x7f100592;

    public static final int tip_page_img_performance_limit = 0x7f100593;

    public static final int tip_page_name = 0x7f100594;

    public static final int tip_page_new_name = 0x7f100595;

    public static final int tip_page_no_has_especially = 0x7f100596;

    public static final int tip_page_shape_performance_limit = 0x7f100597;

    public static final int tip_password_diff_ws = 0x7f100598;

    public static final int tip_password_error = 0x7f100599;

    public static final int tip_password_format_error = 0x7f10059a;

    public static final int tip_password_letter_error = 0x7f10059b;

    public static final int tip_password_number_error = 0x7f10059c;

    public static final int tip_paste_over = 0x7f10059d;

    public static final int tip_pay_ali = 0x7f10059e;

    public static final int tip_pay_now = 0x7f10059f;

    public static final int tip_pay_only_once = 0x7f1005a0;

    public static final int tip_pay_params_fail = 0x7f1005a1;

    public static final int tip_pay_type = 0x7f1005a2;

    public static final int tip_pay_use = 0x7f1005a3;

    public static final int tip_pay_use_coupon = 0x7f1005a4;

    public static final int tip_pay_with_ali = 0x7f1005a5;

    public static final int tip_pay_with_wechat = 0x7f1005a6;

    public static final int tip_personal_had_bug_template = 0x7f1005a7;

    public static final int tip_personal_homepage = 0x7f1005a8;

    public static final int tip_phone_bind = 0x7f1005a9;

    public static final int tip_photo_not_use = 0x7f1005aa;

    public static final int tip_pic_inner = 0x7f1005ab;

    public static final int tip_pic_outter = 0x7f1005ac;

    public static final int tip_platform_support_all = 0x7f1005ad;

    public static final int tip_platform_support_mobile = 0x7f1005ae;

    public static final int tip_please_fresh_community = 0x7f1005af;

    public static final int tip_please_try_again_at_network = 0x7f1005b0;

    public static final int tip_point = 0x7f1005b1;

    public static final int tip_point_not_enough_to_exchange = 0x7f1005b2;

    public static final int tip_position_center = 0x7f1005b3;

    public static final int tip_preview = 0x7f1005b4;

    public static final int tip_price = 0x7f1005b5;

    public static final int tip_privacy_content0 = 0x7f1005b6;

    public static final int tip_privacy_content1 = 0x7f1005b7;

    public static final int tip_privacy_content2 = 0x7f1005b8;

    public static final int tip_privacy_content3 = 0x7f1005b9;

    public static final int tip_privacy_content4 = 0x7f1005ba;

    public static final int tip_privacy_content5 = 0x7f1005bb;

    public static final int tip_privacy_content6 = 0x7f1005bc;

    public static final int tip_privacy_policy = 0x7f1005bd;

    public static final int tip_privilege_all = 0x7f1005be;

    public static final int tip_privilege_detail = 0x7f1005bf;

    public static final int tip_privilege_mobile = 0x7f1005c0;

    public static final int tip_privilege_stylus_function = 0x7f1005c1;

    public static final int tip_product_center = 0x7f1005c2;

    public static final int tip_public_encrypt_file_not = 0x7f1005c3;

    public static final int tip_publish = 0x7f1005c4;

    public static final int tip_publish_description = 0x7f1005c5;

    public static final int tip_publish_fail = 0x7f1005c6;

    public static final int tip_publish_success = 0x7f1005c7;

    public static final int tip_publish_when_decrypt_file = 0x7f1005c8;

    public static final int tip_publish_work = 0x7f1005c9;

    public static final int tip_publish_work_tip_link = 0x7f1005ca;

    public static final int tip_pv_publish = 0x7f1005cb;

    public static final int tip_pwd_equal = 0x7f1005cc;

    public static final int tip_pwd_limit = 0x7f1005cd;

    public static final int tip_pwd_no_true = 0x7f1005ce;

    public static final int tip_pwd_num_limit = 0x7f1005cf;

    public static final int tip_qq_bind = 0x7f1005d0;

    public static final int tip_question = 0x7f1005d1;

    public static final int tip_question_share_cansave = 0x7f1005d2;

    public static final int tip_question_share_effective = 0x7f1005d3;

    public static final int tip_question_share_password = 0x7f1005d4;

    public static final int tip_rainbow_rainbow = 0x7f1005d5;

    public static final int tip_rainbow_replace = 0x7f1005d6;

    public static final int tip_rainbow_single = 0x7f1005d7;

    public static final int tip_rainbow_symmetry = 0x7f1005d8;

    public static final int tip_random_code = 0x7f1005d9;

    public static final int tip_read_external_file_fail = 0x7f1005da;

    public static final int tip_receive_coupon_9_percent = 0x7f1005db;

    public static final int tip_receive_coupon_effective = 0x7f1005dc;

    public static final int tip_receive_coupon_now = 0x7f1005dd;

    public static final int tip_receive_desc = 0x7f1005de;

    public static final int tip_receive_jump_to_buy = 0x7f1005df;

    public static final int tip_receive_to_use = 0x7f1005e0;

    public static final int tip_recharge_center = 0x7f1005e1;

    public static final int tip_recharge_most_cost_effective = 0x7f1005e2;

    public static final int tip_recharge_most_popular = 0x7f1005e3;

    public static final int tip_recognize_limit = 0x7f1005e4;

    public static final int tip_recognize_to_subscription = 0x7f1005e5;

    public static final int tip_recommend = 0x7f1005e6;

    public static final int tip_recommended_for_you = 0x7f1005e7;

    public static final int tip_recover_error_file = 0x7f1005e8;

    public static final int tip_recover_error_file_content = 0x7f1005e9;

    public static final int tip_redeem_center = 0x7f1005ea;

    public static final int tip_redeem_detail = 0x7f1005eb;

    public static final int tip_redeem_exchange = 0x7f1005ec;

    public static final int tip_redeem_good_gift = 0x7f1005ed;

    public static final int tip_redeem_task = 0x7f1005ee;

    public static final int tip_refuse = 0x7f1005ef;

    public static final int tip_register_immediately = 0x7f1005f0;

    public static final int tip_register_page_title = 0x7f1005f1;

    public static final int tip_register_page_to_login = 0x7f1005f2;

    public static final int tip_register_repeat = 0x7f1005f3;

    public static final int tip_reject = 0x7f1005f4;

    public static final int tip_relation = 0x7f1005f5;

    public static final int tip_release_to_end = 0x7f1005f6;

    public static final int tip_relogin = 0x7f1005f7;

    public static final int tip_remain_points = 0x7f1005f8;

    public static final int tip_remaining_dot = 0x7f1005f9;

    public static final int tip_rember_pwd = 0x7f1005fa;

    public static final int tip_remove_device = 0x7f1005fb;

    public static final int tip_rename = 0x7f1005fc;

    public static final int tip_rename_fail = 0x7f1005fd;

    public static final int tip_rename_success = 0x7f1005fe;

    public static final int tip_renew_vip = 0x7f1005ff;

    public static final int tip_repair_check_in = 0x7f100600;

    public static final int tip_replace_search_text = 0x7f100601;

    public static final int tip_reply = 0x7f100602;

    public static final int tip_report = 0x7f100603;

    public static final int tip_report_content_length = 0x7f100604;

    public static final int tip_report_content_null = 0x7f100605;

    public static final int tip_report_intro = 0x7f100606;

    public static final int tip_report_low_content = 0x7f100607;

    public static final int tip_report_other = 0x7f100608;

    public static final int tip_report_pic = 0x7f100609;

    public static final int tip_report_plagiarism = 0x7f10060a;

    public static final int tip_report_political = 0x7f10060b;

    public static final int tip_report_reason = 0x7f10060c;

    public static final int tip_report_reason_size = 0x7f10060d;

    public static final int tip_request_fail = 0x7f10060e;

    public static final int tip_request_permission = 0x7f10060f;

    public static final int tip_reset = 0x7f100610;

    public static final int tip_retry = 0x7f100611;

    public static final int tip_revert_history_success = 0x7f100612;

    public static final int tip_revert_success = 0x7f100613;

    public static final int tip_revert_version = 0x7f100614;

    public static final int tip_same_topic = 0x7f100615;

    public static final int tip_save_avatar_fail = 0x7f100616;

    public static final int tip_save_file_failed = 0x7f100617;

    public static final int tip_save_success = 0x7f100618;

    public static final int tip_save_with_manual = 0x7f100619;

    public static final int tip_say_something = 0x7f10061a;

    public static final int tip_say_something_lucky = 0x7f10061b;

    public static final int tip_scan_ocr = 0x7f10061c;

    public static final int tip_scan_pdf = 0x7f10061d;

    public static final int tip_score_title = 0x7f10061e;

    public static final int tip_score_to = 0x7f10061f;

    public static final int tip_score_to_app_store = 0x7f100620;

    public static final int tip_search_again = 0x7f100621;

    public static final int tip_search_file_hint = 0x7f100622;

    public static final int tip_search_file_history = 0x7f100623;

    public static final int tip_search_history = 0x7f100624;

    public static final int tip_search_template = 0x7f100625;

    public static final int tip_security = 0x7f100626;

    public static final int tip_see_again = 0x7f100627;

    public static final int tip_select_all_cancel = 0x7f100628;

    public static final int tip_select_community_type = 0x7f100629;

    public static final int tip_select_export_type = 0x7f10062a;

    public static final int tip_select_file_please = 0x7f10062b;

    public static final int tip_select_topic = 0x7f10062c;

    public static final int tip_select_topic_to_insert = 0x7f10062d;

    public static final int tip_send = 0x7f10062e;

    public static final int tip_send_code_again = 0x7f10062f;

    public static final int tip_send_error_report = 0x7f100630;

    public static final int tip_send_member_coupon = 0x7f100631;

    public static final int tip_send_member_coupon_description = 0x7f100632;

    public static final int tip_send_member_coupon_now = 0x7f100633;

    public static final int tip_send_member_coupon_statisfy_all_platform = 0x7f100634;

    public static final int tip_send_member_coupon_statisfy_mobile = 0x7f100635;

    public static final int tip_send_reset_email = 0x7f100636;

    public static final int tip_sensitive_info_error = 0x7f100637;

    public static final int tip_server_error = 0x7f100638;

    public static final int tip_set_account_message = 0x7f100639;

    public static final int tip_set_community_layout = 0x7f10063a;

    public static final int tip_set_password = 0x7f10063b;

    public static final int tip_set_universal = 0x7f10063c;

    public static final int tip_shape_img_bottom = 0x7f10063d;

    public static final int tip_shape_img_left = 0x7f10063e;

    public static final int tip_shape_img_right = 0x7f10063f;

    public static final int tip_shape_img_sink = 0x7f100640;

    public static final int tip_shape_img_top = 0x7f100641;

    public static final int tip_share_and_get_prizes = 0x7f100642;

    public static final int tip_share_coupon_format = 0x7f100643;

    public static final int tip_share_error = 0x7f100644;

    public static final int tip_share_fail_not_enough_space = 0x7f100645;

    public static final int tip_share_should_login = 0x7f100646;

    public static final int tip_share_to = 0x7f100647;

    public static final int tip_share_url = 0x7f100648;

    public static final int tip_share_validity = 0x7f100649;

    public static final int tip_share_when_decrypt_file = 0x7f10064a;

    public static final int tip_shield = 0x7f10064b;

    public static final int tip_shield_desc = 0x7f10064c;

    public static final int tip_shield_low_quality = 0x7f10064d;

    public static final int tip_shield_not_interested = 0x7f10064e;

    public static final int tip_shield_other = 0x7f10064f;

    public static final int tip_shield_unfriendly = 0x7f100650;

    public static final int tip_shield_violating = 0x7f100651;

    public static final int tip_should_input_feedback = 0x7f100652;

    public static final int tip_should_open_sync = 0x7f100653;

    public static final int tip_should_read_privacy = 0x7f100654;

    public static final int tip_should_update_google_services_framework = 0x7f100655;

    public static final int tip_shrink_hint = 0x7f100656;

    public static final int tip_sign = 0x7f100657;

    public static final int tip_sign_different_account = 0x7f100658;

    public static final int tip_sign_fail = 0x7f100659;

    public static final int tip_sign_in = 0x7f10065a;

    public static final int tip_sign_in_title = 0x7f10065b;

    public static final int tip_sign_in_with_wsid = 0x7f10065c;

    public static final int tip_sign_more_redeem = 0x7f10065d;

    public static final int tip_sort = 0x7f10065e;

    public static final int tip_sort_by_name = 0x7f10065f;

    public static final int tip_sort_by_time = 0x7f100660;

    public static final int tip_sort_scope = 0x7f100661;

    public static final int tip_space_not_enough = 0x7f100662;

    public static final int tip_space_not_enough_desc = 0x7f100663;

    public static final int tip_space_to_unlock = 0x7f100664;

    public static final int tip_ssl_error = 0x7f100665;

    public static final int tip_start_divine = 0x7f100666;

    public static final int tip_start_to_edit_comment = 0x7f100667;

    public static final int tip_start_to_edit_note = 0x7f100668;

    public static final int tip_statisfy_with_only = 0x7f100669;

    public static final int tip_style_follow = 0x7f10066a;

    public static final int tip_style_follow_close_tip = 0x7f10066b;

    public static final int tip_stylus_about_subtitle_1 = 0x7f10066c;

    public static final int tip_stylus_about_subtitle_2 = 0x7f10066d;

    public static final int tip_stylus_about_title = 0x7f10066e;

    public static final int tip_stylus_and_finger = 0x7f10066f;

    public static final int tip_stylus_limit = 0x7f100670;

    public static final int tip_stylus_mode_content = 0x7f100671;

    public static final int tip_stylus_mode_content_with_engine = 0x7f100672;

    public static final int tip_stylus_tip = 0x7f100673;

    public static final int tip_subscription = 0x7f100674;

    public static final int tip_subscription_now_get_pro_features = 0x7f100675;

    public static final int tip_subscription_renew = 0x7f100676;

    public static final int tip_suggest = 0x7f100677;

    public static final int tip_summary = 0x7f100678;

    public static final int tip_super_lifetime_vip = 0x7f100679;

    public static final int tip_support_text_size_generated = 0x7f10067a;

    public static final int tip_support_text_size_speech = 0x7f10067b;

    public static final int tip_switch_one_key = 0x7f10067c;

    public static final int tip_switch_to_login_page = 0x7f10067d;

    public static final int tip_switch_to_other_login = 0x7f10067e;

    public static final int tip_switch_to_pwslogin = 0x7f10067f;

    public static final int tip_sync_filesize_error = 0x7f100680;

    public static final int tip_sync_folder_error = 0x7f100681;

    public static final int tip_sync_get_filelist = 0x7f100682;

    public static final int tip_sync_net_fail = 0x7f100683;

    public static final int tip_sync_upload_fail = 0x7f100684;

    public static final int tip_system_msg = 0x7f100685;

    public static final int tip_tab_ai = 0x7f100686;

    public static final int tip_tab_community = 0x7f100687;

    public static final int tip_tab_homepage = 0x7f100688;

    public static final int tip_tab_mark = 0x7f100689;

    public static final int tip_tab_other = 0x7f10068a;

    public static final int tip_tab_pic = 0x7f10068b;

    public static final int tip_tab_poster = 0x7f10068c;

    public static final int tip_tag_not_null = 0x7f10068d;

    public static final int tip_take_photo = 0x7f10068e;

    public static final int tip_task_check_in = 0x7f10068f;

    public static final int tip_task_to_login = 0x7f100690;

    public static final int tip_task_to_share = 0x7f100691;

    public static final int tip_task_to_use = 0x7f100692;

    public static final int tip_task_to_view = 0x7f100693;

    public static final int tip_template = 0x7f100694;

    public static final int tip_template_contact_customer = 0x7f100695;

    public static final int tip_template_credit_desc = 0x7f100696;

    public static final int tip_template_credit_desc1 = 0x7f100697;

    public static final int tip_template_credit_desc2 = 0x7f100698;

    public static final int tip_template_tab = 0x7f100699;

    public static final int tip_terms_of_service = 0x7f10069a;

    public static final int tip_the_server_is_busy_try_again = 0x7f10069b;

    public static final int tip_theme_effect = 0x7f10069c;

    public static final int tip_third_platform_data_error = 0x7f10069d;

    public static final int tip_tick_privacy = 0x7f10069e;

    public static final int tip_time_out = 0x7f10069f;

    public static final int tip_timeline_return = 0x7f1006a0;

    public static final int tip_tip_decrypt_file_title = 0x7f1006a1;

    public static final int tip_tip_interval_price = 0x7f1006a2;

    public static final int tip_tip_open_vip_with_scroll = 0x7f1006a3;

    public static final int tip_tip_publish_to_create = 0x7f1006a4;

    public static final int tip_tip_select_file_to_publish = 0x7f1006a5;

    public static final int tip_title = 0x7f1006a6;

    public static final int tip_title_collect = 0x7f1006a7;

    public static final int tip_title_no_has_especially = 0x7f1006a8;

    public static final int tip_title_recent = 0x7f1006a9;

    public static final int tip_title_select_file = 0x7f1006aa;

    public static final int tip_to_binding = 0x7f1006ab;

    public static final int tip_to_community = 0x7f1006ac;

    public static final int tip_to_community_look_look = 0x7f1006ad;

    public static final int tip_to_delete = 0x7f1006ae;

    public static final int tip_to_delete_all = 0x7f1006af;

    public static final int tip_to_delete_except = 0x7f1006b0;

    public static final int tip_to_delete_multi_file = 0x7f1006b1;

    public static final int tip_to_delete_single_file = 0x7f1006b2;

    public static final int tip_to_email_update_pwd = 0x7f1006b3;

    public static final int tip_to_feedback = 0x7f1006b4;

    public static final int tip_to_good = 0x7f1006b5;

    public static final int tip_to_input_description_length_limit = 0x7f1006b6;

    public static final int tip_to_input_price = 0x7f1006b7;

    public static final int tip_to_input_price_most_decimal_places = 0x7f1006b8;

    public static final int tip_to_input_tag = 0x7f1006b9;

    public static final int tip_to_input_title = 0x7f1006ba;

    public static final int tip_to_input_title_length_limit = 0x7f1006bb;

    public static final int tip_to_learn = 0x7f1006bc;

    public static final int tip_to_login = 0x7f1006bd;

    public static final int tip_to_login_first = 0x7f1006be;

    public static final int tip_to_merge_account = 0x7f1006bf;

    public static final int tip_to_open = 0x7f1006c0;

    public static final int tip_to_open_vip = 0x7f1006c1;

    public static final int tip_to_phone_update_pwd = 0x7f1006c2;

    public static final int tip_to_recharge = 0x7f1006c3;

    public static final int tip_to_reissue = 0x7f1006c4;

    public static final int tip_to_see_again = 0x7f1006c5;

    public static final int tip_to_send_coupon = 0x7f1006c6;

    public static final int tip_to_send_member_coupon = 0x7f1006c7;

    public static final int tip_to_send_member_coupon_title = 0x7f1006c8;

    public static final int tip_to_set_permission = 0x7f1006c9;

    public static final int tip_to_top = 0x7f1006ca;

    public static final int tip_to_unload_number = 0x7f1006cb;

    public static final int tip_to_unlock_member = 0x7f1006cc;

    public static final int tip_to_update = 0x7f1006cd;

    public static final int tip_to_use_coupon = 0x7f1006ce;

    public static final int tip_to_view_benefits = 0x7f1006cf;

    public static final int tip_todo = 0x7f1006d0;

    public static final int tip_todo_task = 0x7f1006d1;

    public static final int tip_toggle_all = 0x7f1006d2;

    public static final int tip_toggle_one = 0x7f1006d3;

    public static final int tip_toggle_with_level = 0x7f1006d4;

    public static final int tip_token_point_success = 0x7f1006d5;

    public static final int tip_too_long_file_name = 0x7f1006d6;

    public static final int tip_too_long_folder_name = 0x7f1006d7;

    public static final int tip_too_long_page_name = 0x7f1006d8;

    public static final int tip_top_up_now = 0x7f1006d9;

    public static final int tip_topic_free_floating_hd = 0x7f1006da;

    public static final int tip_topic_free_floating_phone = 0x7f1006db;

    public static final int tip_topic_overlap = 0x7f1006dc;

    public static final int tip_total_comment_count = 0x7f1006dd;

    public static final int tip_type_all_platform = 0x7f1006de;

    public static final int tip_type_edu = 0x7f1006df;

    public static final int tip_type_member_all = 0x7f1006e0;

    public static final int tip_type_member_mobile = 0x7f1006e1;

    public static final int tip_type_mobile = 0x7f1006e2;

    public static final int tip_un_login_tip = 0x7f1006e3;

    public static final int tip_un_login_tip1 = 0x7f1006e4;

    public static final int tip_unavailable_coupon = 0x7f1006e5;

    public static final int tip_unbind_before_msg = 0x7f1006e6;

    public static final int tip_unbind_continue = 0x7f1006e7;

    public static final int tip_unbind_mobile = 0x7f1006e8;

    public static final int tip_unbind_third_before_msg = 0x7f1006e9;

    public static final int tip_uninstall_wechat = 0x7f1006ea;

    public static final int tip_universal_setting = 0x7f1006eb;

    public static final int tip_unknown_error = 0x7f1006ec;

    public static final int tip_unlock_buynow = 0x7f1006ed;

    public static final int tip_unlock_discount_desc = 0x7f1006ee;

    public static final int tip_unlock_member_coupon = 0x7f1006ef;

    public static final int tip_unlock_member_limit_time_use_ai = 0x7f1006f0;

    public static final int tip_unlock_member_limit_time_use_ai_service = 0x7f1006f1;

    public static final int tip_unlock_more_features = 0x7f1006f2;

    public static final int tip_unlock_normalprice = 0x7f1006f3;

    public static final int tip_unlock_protocol_agree = 0x7f1006f4;

    public static final int tip_unlock_protocol_agree_pay = 0x7f1006f5;

    public static final int tip_unlock_protocol_auto_renewal = 0x7f1006f6;

    public static final int tip_unlock_protocol_dialog_desc = 0x7f1006f7;

    public static final int tip_unlock_protocol_pay = 0x7f1006f8;

    public static final int tip_unlock_realprice = 0x7f1006f9;

    public static final int tip_unlock_stylus = 0x7f1006fa;

    public static final int tip_unname = 0x7f1006fb;

    public static final int tip_unread = 0x7f1006fc;

    public static final int tip_unuse_coupon = 0x7f1006fd;

    public static final int tip_update_content_desc_one = 0x7f1006fe;

    public static final int tip_update_content_desc_three = 0x7f1006ff;

    public static final int tip_update_content_desc_two = 0x7f100700;

    public static final int tip_update_content_title_one = 0x7f100701;

    public static final int tip_update_content_title_three = 0x7f100702;

    public static final int tip_update_content_title_two = 0x7f100703;

    public static final int tip_update_email = 0x7f100704;

    public static final int tip_update_email_fail = 0x7f100705;

    public static final int tip_update_email_success = 0x7f100706;

    public static final int tip_update_failed = 0x7f100707;

    public static final int tip_update_head_fail = 0x7f100708;

    public static final int tip_update_intro = 0x7f100709;

    public static final int tip_update_nickname = 0x7f10070a;

    public static final int tip_update_nickname_tip = 0x7f10070b;

    public static final int tip_update_pwd = 0x7f10070c;

    public static final int tip_update_pwd_success = 0x7f10070d;

    public static final int tip_update_recent_updates = 0x7f10070e;

    public static final int tip_update_success = 0x7f10070f;

    public static final int tip_update_version = 0x7f100710;

    public static final int tip_updating = 0x7f100711;

    public static final int tip_upgrade_to_Pro = 0x7f100712;

    public static final int tip_upload_fail_not_enough_space = 0x7f100713;

    public static final int tip_use_another_key = 0x7f100714;

    public static final int tip_use_now = 0x7f100715;

    public static final int tip_use_space = 0x7f100716;

    public static final int tip_user_agree = 0x7f100717;

    public static final int tip_user_guide = 0x7f100718;

    public static final int tip_user_head = 0x7f100719;

    public static final int tip_user_id = 0x7f10071a;

    public static final int tip_user_name = 0x7f10071b;

    public static final int tip_user_not_agree = 0x7f10071c;

    public static final int tip_user_privacy_title = 0x7f10071d;

    public static final int tip_userinfo_intro = 0x7f10071e;

    public static final int tip_validate_email = 0x7f10071f;

    public static final int tip_validate_mobile = 0x7f100720;

    public static final int tip_verify_fail = 0x7f100721;

    public static final int tip_vertify_account_fail = 0x7f100722;

    public static final int tip_view_album = 0x7f100723;

    public static final int tip_view_version = 0x7f100724;

    public static final int tip_vip_exp_already_content = 0x7f100725;

    public static final int tip_vip_exp_already_title = 0x7f100726;

    public static final int tip_vip_exp_content_1 = 0x7f100727;

    public static final int tip_vip_exp_content_2 = 0x7f100728;

    public static final int tip_vip_exp_desc = 0x7f100729;

    public static final int tip_vip_exp_subscript = 0x7f10072a;

    public static final int tip_vip_exp_title = 0x7f10072b;

    public static final int tip_vip_exp_wait = 0x7f10072c;

    public static final int tip_webfile = 0x7f10072d;

    public static final int tip_wechat_bind = 0x7f10072e;

    public static final int tip_wechat_pay = 0x7f10072f;

    public static final int tip_week1 = 0x7f100730;

    public static final int tip_week2 = 0x7f100731;

    public static final int tip_week3 = 0x7f100732;

    public static final int tip_week4 = 0x7f100733;

    public static final int tip_week5 = 0x7f100734;

    public static final int tip_week6 = 0x7f100735;

    public static final int tip_week7 = 0x7f100736;

    public static final int tip_weibo_bind = 0x7f100737;

    public static final int tip_when_close_sync = 0x7f100738;

    public static final int tip_whether_compress = 0x7f100739;

    public static final int tip_will_improve = 0x7f10073a;

    public static final int tip_will_not_enough_space = 0x7f10073b;

    public static final int tip_will_subscription = 0x7f10073c;

    public static final int tip_work_version = 0x7f10073d;

    public static final int tip_work_version_sync = 0x7f10073e;

    public static final int tip_works = 0x7f10073f;

    public static final int tip_write_permission = 0x7f100740;

    public static final int tip_wx_code_time_out = 0x7f100741;

    public static final int tip_wx_no_code = 0x7f100742;

    public static final int tip_wx_quick_login = 0x7f100743;

    public static final int tip_yes = 0x7f100744;

    public static final int tip_yuan = 0x7f100745;

    public static final int title_growing = 0x7f100746;

    public static final int title_invite = 0x7f100747;

    public static final int title_productions = 0x7f100748;

    public static final int title_str = 0x7f100749;

    public static final int title_task = 0x7f10074a;

    public static final int top_sheet_behavior = 0x7f10074b;

    public static final int topic = 0x7f10074c;

    public static final int topic_free_floating = 0x7f10074d;

    public static final int topic_overlap = 0x7f10074e;

    public static final int tree_map = 0x7f10074f;

    public static final int twitter = 0x7f100762;

    public static final int twitter_cls = 0x7f100763;

    public static final int twitter_pkg = 0x7f100764;

    public static final int un_binding = 0x7f100765;

    public static final int update_confirm = 0x7f100766;

    public static final int update_pwd = 0x7f100767;

    public static final int update_pwd_fail = 0x7f100768;

    public static final int update_pwd_success = 0x7f100769;

    public static final int url = 0x7f10076a;

    public static final int use = 0x7f10076b;

    public static final int utf_8 = 0x7f10076c;

    public static final int version_mind_obj = 0x7f10076d;

    public static final int voice_input = 0x7f10076e;

    public static final int wechat = 0x7f10076f;

    public static final int wechat_circle = 0x7f100770;

    public static final int wechat_circle_cls = 0x7f100771;

    public static final int wechat_circle_pkg = 0x7f100772;

    public static final int wechat_cls = 0x7f100773;

    public static final int wechat_launcherui = 0x7f100774;

    public static final int wechat_pkg = 0x7f100775;

    public static final int weibo3_pkg = 0x7f100776;

    public static final int weibo_cls = 0x7f100777;

    public static final int weibo_pkg = 0x7f100778;

    public static final int whatsapp = 0x7f100779;

    public static final int whatsapp_cls = 0x7f10077a;

    public static final int whatsapp_pkg = 0x7f10077b;

    public static final int wxpay_str = 0x7f10077c;

    public static final int xmind = 0x7f10077d;

    public static final int zip = 0x7f10077e;
  }
}
