/*
 * Holds a flat table of 476 named int identifiers, from constraint_main_tab through
 * iv_binding_weibo_arrow, that other code reads by name. The names are declared in ASCII order,
 * where uppercase sorts before underscore and underscore before lowercase. Each value is exactly
 * one more than the one above it, so the set runs unbroken from 0x7f0901c8 to 0x7f0903a3 with no
 * gaps or repeats. There are no methods and no mutable state: every member is a static final int
 * set from a literal, so a reference elsewhere compiles to the number itself rather than to a
 * field read.
 */
package com.melnoro.mindmaster;

import com.melnoro.mindmasterg.R;

/**
 * Marked final so no subclass can add or shadow ids. With no declared constructor Java supplies a
 * public no-argument one, but an instance carries no state, so reading members through the class
 * name, as in R$id.container, is all the class offers.
 */
public final class R$id {

    /**
     * Opens a block of 121 constraint_ names: constraint_main_tab is 0x7f0901c8 and
     * constraint_week, at the block's end, is 0x7f090240. The difference is 0x78, or 120, which
     * matches 120 steps of one. Because each value is a compile-time constant, Java copies the
     * number into every class that uses it. Changing a value here therefore has no effect on
     * callers that are already built until they are rebuilt too.
     */
    public static final int constraint_main_tab = 0x7f0901c8;
    public static final int constraint_mainpage_top = 0x7f0901c9;
    public static final int constraint_member = 0x7f0901ca;
    public static final int constraint_member_bg = 0x7f0901cb;
    public static final int constraint_member_detail = 0x7f0901cc;
    public static final int constraint_member_privilege_table = 0x7f0901cd;
    public static final int constraint_menu = 0x7f0901ce;
    public static final int constraint_menu_bottom = 0x7f0901cf;
    public static final int constraint_menu_encrypt = 0x7f0901d0;
    public static final int constraint_menu_history = 0x7f0901d1;
    public static final int constraint_menu_page = 0x7f0901d2;
    public static final int constraint_menu_publish = 0x7f0901d3;
    public static final int constraint_menu_read_mode = 0x7f0901d4;
    public static final int constraint_menu_search = 0x7f0901d5;
    public static final int constraint_menu_share = 0x7f0901d6;
    public static final int constraint_menu_space = 0x7f0901d7;
    public static final int constraint_message_tab = 0x7f0901d8;
    public static final int constraint_mind = 0x7f0901d9;
    public static final int constraint_mine_discount = 0x7f0901da;
    public static final int constraint_mine_exchange = 0x7f0901db;
    public static final int constraint_mine_member = 0x7f0901dc;
    public static final int constraint_mine_message = 0x7f0901dd;
    public static final int constraint_mine_productions = 0x7f0901de;
    public static final int constraint_mine_task = 0x7f0901df;
    public static final int constraint_mine_top = 0x7f0901e0;
    public static final int constraint_mine_top_life = 0x7f0901e1;
    /**
     * constraint_mm_max follows constraint_mine_top_life because the second letters of mine and mm
     * are compared, and 'i' is below 'm'.
     */
    public static final int constraint_mm_max = 0x7f0901e2;
    public static final int constraint_mm_pc = 0x7f0901e3;
    public static final int constraint_mm_web = 0x7f0901e4;
    public static final int constraint_more_color = 0x7f0901e5;
    public static final int constraint_new_folder = 0x7f0901e6;
    public static final int constraint_nickname = 0x7f0901e7;
    /**
     * constraint_no_publish_work sits before constraint_note because the comparison reaches '_'
     * against 't', and '_' (0x5F) is lower than any lowercase letter. A new name must be placed by
     * this byte-wise rule, not by a dictionary order that ignores underscores, or names and values
     * fall out of step.
     */
    public static final int constraint_no_publish_work = 0x7f0901e8;
    public static final int constraint_note = 0x7f0901e9;
    public static final int constraint_notify_open = 0x7f0901ea;
    public static final int constraint_ope = 0x7f0901eb;
    public static final int constraint_open_notify = 0x7f0901ec;
    public static final int constraint_open_vip = 0x7f0901ed;
    public static final int constraint_open_with_pwd = 0x7f0901ee;
    public static final int constraint_other_line = 0x7f0901ef;
    public static final int constraint_output = 0x7f0901f0;
    public static final int constraint_page = 0x7f0901f1;
    /**
     * The three constraint_pay_for_ names come ahead of constraint_pay_local and
     * constraint_pay_use because 'f' sorts below both 'l' and 'u'. Together the five take
     * 0x7f0901f2 through 0x7f0901f6.
     */
    public static final int constraint_pay_for_alipay = 0x7f0901f2;
    public static final int constraint_pay_for_credit = 0x7f0901f3;
    public static final int constraint_pay_for_wepay = 0x7f0901f4;
    public static final int constraint_pay_local = 0x7f0901f5;
    public static final int constraint_pay_use = 0x7f0901f6;
    public static final int constraint_portrait = 0x7f0901f7;
    public static final int constraint_poster_tab = 0x7f0901f8;
    public static final int constraint_price = 0x7f0901f9;
    public static final int constraint_price_bg = 0x7f0901fa;
    public static final int constraint_price_filter = 0x7f0901fb;
    public static final int constraint_prizes = 0x7f0901fc;
    public static final int constraint_product = 0x7f0901fd;
    public static final int constraint_promote_topic = 0x7f0901fe;
    public static final int constraint_publish = 0x7f0901ff;
    /**
     * Moving from 0x7f0901ff to 0x7f090200 is still a step of one; the carry into the third hex
     * digit is ordinary arithmetic, not the start of a new range. Inserting a name anywhere above
     * this point while keeping the run unbroken means raising every later value by one. Since the
     * values are inlined into callers, every class that uses a shifted id must then be rebuilt.
     */
    public static final int constraint_publish_content = 0x7f090200;
    public static final int constraint_quick_login = 0x7f090201;
    public static final int constraint_radio = 0x7f090202;
    public static final int constraint_radius_bg = 0x7f090203;
    public static final int constraint_random_code = 0x7f090204;
    public static final int constraint_recent = 0x7f090205;
    public static final int constraint_recharge_popular_tag = 0x7f090206;
    public static final int constraint_record = 0x7f090207;
    public static final int constraint_redeem_tab = 0x7f090208;
    public static final int constraint_redo = 0x7f090209;
    public static final int constraint_rename = 0x7f09020a;
    public static final int constraint_reset = 0x7f09020b;
    public static final int constraint_root = 0x7f09020c;
    public static final int constraint_root_tablet_file_ope = 0x7f09020d;
    public static final int constraint_root_version = 0x7f09020e;
    public static final int constraint_score_root = 0x7f09020f;
    public static final int constraint_search = 0x7f090210;
    public static final int constraint_search_root = 0x7f090211;
    public static final int constraint_search_title = 0x7f090212;
    public static final int constraint_search_webfile = 0x7f090213;
    public static final int constraint_select = 0x7f090214;
    public static final int constraint_select_title = 0x7f090215;
    public static final int constraint_send_coupon = 0x7f090216;
    public static final int constraint_setting = 0x7f090217;
    public static final int constraint_shadow = 0x7f090218;
    public static final int constraint_shape = 0x7f090219;
    public static final int constraint_shape_number = 0x7f09021a;
    public static final int constraint_show_ope = 0x7f09021b;
    public static final int constraint_show_outline_mode = 0x7f09021c;
    public static final int constraint_space = 0x7f09021d;
    /**
     * constraint_state precedes constraint_stay_tuned because the two agree on sta and then
     * compare 't' against 'y'.
     */
    public static final int constraint_state = 0x7f09021e;
    public static final int constraint_stay_tuned = 0x7f09021f;
    public static final int constraint_stroke = 0x7f090220;
    public static final int constraint_stroke_color = 0x7f090221;
    public static final int constraint_subtopic = 0x7f090222;
    public static final int constraint_tag = 0x7f090223;
    public static final int constraint_take = 0x7f090224;
    public static final int constraint_task = 0x7f090225;
    public static final int constraint_task_root = 0x7f090226;
    public static final int constraint_task_tab = 0x7f090227;
    public static final int constraint_template = 0x7f090228;
    public static final int constraint_text_back = 0x7f090229;
    public static final int constraint_text_fore = 0x7f09022a;
    public static final int constraint_text_size = 0x7f09022b;
    public static final int constraint_text_style = 0x7f09022c;
    /**
     * The trailing digit places constraint_text_style2 directly after constraint_text_style. The
     * shorter name is a prefix of the longer one, and a prefix always sorts first, so this value
     * is 0x7f09022c + 1 = 0x7f09022d.
     */
    public static final int constraint_text_style2 = 0x7f09022d;
    public static final int constraint_theme = 0x7f09022e;
    public static final int constraint_third = 0x7f09022f;
    public static final int constraint_thumb = 0x7f090230;
    public static final int constraint_thumbnail = 0x7f090231;
    public static final int constraint_tip = 0x7f090232;
    public static final int constraint_tip_generated_error = 0x7f090233;
    public static final int constraint_title = 0x7f090234;
    public static final int constraint_to_follow = 0x7f090235;
    public static final int constraint_to_login = 0x7f090236;
    public static final int constraint_to_next = 0x7f090237;
    public static final int constraint_to_regis = 0x7f090238;
    public static final int constraint_to_unlock = 0x7f090239;
    public static final int constraint_topic = 0x7f09023a;
    public static final int constraint_topic_width = 0x7f09023b;
    public static final int constraint_undo = 0x7f09023c;
    public static final int constraint_unlock_member_bg_life = 0x7f09023d;
    public static final int constraint_update_password = 0x7f09023e;
    public static final int constraint_user_vip = 0x7f09023f;
    public static final int constraint_week = 0x7f090240;
    /**
     * container, at 0x7f090241, continues the count straight on from constraint_week at
     * 0x7f090240. The prefix groups share one numbering rather than each group starting fresh.
     */
    public static final int container = 0x7f090241;
    public static final int content = 0x7f090242;
    /**
     * content is a prefix of contentPanel, so it comes first. contentPanel then precedes
     * contiguous because their fifth letters are compared, and 'e' is below 'i'. Mixed-case names
     * follow the same byte-wise comparison as underscored ones.
     */
    public static final int contentPanel = 0x7f090243;
    public static final int contiguous = 0x7f090244;
    public static final int continuousVelocity = 0x7f090245;
    public static final int coordinator = 0x7f090246;
    public static final int coordinator_create = 0x7f090247;
    public static final int coordinator_file_ope = 0x7f090248;
    public static final int coordinator_member_center = 0x7f090249;
    public static final int coordinator_page_ope = 0x7f09024a;
    public static final int coordinator_pageset = 0x7f09024b;
    public static final int coordinator_toggle_level = 0x7f09024c;
    public static final int coordinator_unlock = 0x7f09024d;
    /**
     * Short names such as cos, cut and dark share the one sequence with the longer ones. A value
     * does not reveal which prefix or group its name belongs to; it marks only the name's place in
     * the sequence.
     */
    public static final int cos = 0x7f09024e;
    public static final int counterclockwise = 0x7f09024f;
    public static final int cropImageView = 0x7f090250;
    /**
     * cropImageView precedes crop_container because uppercase 'I' (0x49) is below '_' (0x5F). By
     * the same rule, a camelCase continuation always sorts ahead of an underscored one on the same
     * stem.
     */
    public static final int crop_container = 0x7f090251;
    public static final int currentState = 0x7f090252;
    public static final int custom = 0x7f090253;
    public static final int customPanel = 0x7f090254;
    public static final int cut = 0x7f090255;
    public static final int dachshund = 0x7f090256;
    public static final int dark = 0x7f090257;
    public static final int date_picker_actions = 0x7f090258;
    public static final int decelerate = 0x7f090259;
    public static final int decelerateAndComplete = 0x7f09025a;
    public static final int decor_content_parent = 0x7f09025b;
    public static final int default_activity_button = 0x7f09025c;
    public static final int deltaRelative = 0x7f09025d;
    public static final int dependency_ordering = 0x7f09025e;
    public static final int design_bottom_sheet = 0x7f09025f;
    public static final int design_menu_item_action_area = 0x7f090260;
    public static final int design_menu_item_action_area_stub = 0x7f090261;
    public static final int design_menu_item_text = 0x7f090262;
    public static final int design_navigation_view = 0x7f090263;
    public static final int design_top_sheet = 0x7f090264;
    public static final int dialog_button = 0x7f090265;
    public static final int dimensions = 0x7f090266;
    public static final int direct = 0x7f090267;
    public static final int disableHome = 0x7f090268;
    public static final int disableIntraAutoTransition = 0x7f090269;
    public static final int disablePostScroll = 0x7f09026a;
    public static final int disableScroll = 0x7f09026b;
    public static final int disjoint = 0x7f09026c;
    public static final int display_always = 0x7f09026d;
    public static final int display_image_view = 0x7f09026e;
    public static final int divider = 0x7f09026f;
    public static final int divider_export = 0x7f090270;
    public static final int divider_userinfo_bind_account_1 = 0x7f090271;
    public static final int divider_userinfo_bind_account_2 = 0x7f090272;
    public static final int dot = 0x7f090273;
    /**
     * These three neighbours show the full byte order in one place. After the shared stem dot,
     * dotView ('V', 0x56) comes first, then dot_loading ('_', 0x5F), then dots_indicator_member
     * ('s', 0x73).
     */
    public static final int dotView = 0x7f090274;
    public static final int dot_loading = 0x7f090275;
    public static final int dots_indicator_member = 0x7f090276;
    /**
     * The eight drag names take eight consecutive values, 0x7f090277 to 0x7f09027e. They are
     * ordered by the capital letter after drag: A, C, D, E, L, R, S, U.
     */
    public static final int dragAnticlockwise = 0x7f090277;
    public static final int dragClockwise = 0x7f090278;
    public static final int dragDown = 0x7f090279;
    public static final int dragEnd = 0x7f09027a;
    public static final int dragLeft = 0x7f09027b;
    public static final int dragRight = 0x7f09027c;
    public static final int dragStart = 0x7f09027d;
    public static final int dragUp = 0x7f09027e;
    public static final int drawer_layout = 0x7f09027f;
    public static final int drop_down_container = 0x7f090280;
    public static final int drop_down_header = 0x7f090281;
    /**
     * dropdown_menu follows drop_down_container and drop_down_header because, after the stem drop,
     * '_' is below 'd'.
     */
    public static final int dropdown_menu = 0x7f090282;
    public static final int easeIn = 0x7f090283;
    public static final int easeInOut = 0x7f090284;
    public static final int easeOut = 0x7f090285;
    public static final int east = 0x7f090286;
    public static final int edit_query = 0x7f090287;
    public static final int elastic = 0x7f090288;
    /**
     * Nine empty_ names occupy 0x7f090289 to 0x7f090291. empty_recent precedes empty_recycle
     * because the fourth letters of recent and recycle are compared, and 'e' is below 'y'.
     */
    public static final int empty_collection = 0x7f090289;
    public static final int empty_drop_down_space = 0x7f09028a;
    public static final int empty_file = 0x7f09028b;
    public static final int empty_folder = 0x7f09028c;
    public static final int empty_generated_chat = 0x7f09028d;
    public static final int empty_history = 0x7f09028e;
    public static final int empty_recent = 0x7f09028f;
    public static final int empty_recycle = 0x7f090290;
    public static final int empty_search = 0x7f090291;
    public static final int enable_service_text = 0x7f090292;
    /**
     * end, endToStart and end_padder take 0x7f090293, 0x7f090294 and 0x7f090295. The bare stem
     * comes first, then the 'T' (0x54) form, then the '_' form.
     */
    public static final int end = 0x7f090293;
    public static final int endToStart = 0x7f090294;
    public static final int end_padder = 0x7f090295;
    public static final int enterAlways = 0x7f090296;
    public static final int enterAlwaysCollapsed = 0x7f090297;
    public static final int error_confirm = 0x7f090298;
    public static final int error_message = 0x7f090299;
    public static final int error_title = 0x7f09029a;
    /**
     * Opens the et_ run of 68 names, from et_ai_input at 0x7f09029b to et_verify_phone at
     * 0x7f0902de. 0x2de minus 0x29b is 0x43, or 67, which is one less than the count, as a run
     * without gaps requires. Within the run, et_new_folder and et_new_pwd come before et_newfile
     * because '_' sorts below 'f'.
     */
    public static final int et_ai_input = 0x7f09029b;
    public static final int et_ai_output = 0x7f09029c;
    public static final int et_area = 0x7f09029d;
    public static final int et_bind_code = 0x7f09029e;
    public static final int et_bind_mobile = 0x7f09029f;
    public static final int et_branch_content = 0x7f0902a0;
    public static final int et_card_coupon = 0x7f0902a1;
    public static final int et_code = 0x7f0902a2;
    public static final int et_comment_edit = 0x7f0902a3;
    public static final int et_community_search = 0x7f0902a4;
    public static final int et_contact_content = 0x7f0902a5;
    public static final int et_feedback_content = 0x7f0902a6;
    public static final int et_feedback_email = 0x7f0902a7;
    public static final int et_feedback_text = 0x7f0902a8;
    public static final int et_forget_email = 0x7f0902a9;
    public static final int et_hw_global_writing = 0x7f0902aa;
    public static final int et_hyperlink_edit = 0x7f0902ab;
    public static final int et_import_mubu_share_link = 0x7f0902ac;
    public static final int et_latex = 0x7f0902ad;
    public static final int et_login_account = 0x7f0902ae;
    public static final int et_login_code = 0x7f0902af;
    public static final int et_login_password = 0x7f0902b0;
    public static final int et_login_phone = 0x7f0902b1;
    public static final int et_menu_title = 0x7f0902b2;
    public static final int et_new_folder = 0x7f0902b3;
    public static final int et_new_pwd = 0x7f0902b4;
    public static final int et_newfile = 0x7f0902b5;
    public static final int et_newfolder = 0x7f0902b6;
    public static final int et_nickname = 0x7f0902b7;
    public static final int et_note_edit = 0x7f0902b8;
    public static final int et_old_password = 0x7f0902b9;
    public static final int et_open_with_pwd = 0x7f0902ba;
    public static final int et_other = 0x7f0902bb;
    public static final int et_page_edit = 0x7f0902bc;
    public static final int et_password = 0x7f0902bd;
    public static final int et_password_again = 0x7f0902be;
    public static final int et_price = 0x7f0902bf;
    public static final int et_publish_description = 0x7f0902c0;
    public static final int et_publish_tag = 0x7f0902c1;
    public static final int et_publish_title = 0x7f0902c2;
    public static final int et_pwd = 0x7f0902c3;
    public static final int et_pwd_again = 0x7f0902c4;
    public static final int et_pwd_old = 0x7f0902c5;
    public static final int et_register_code = 0x7f0902c6;
    public static final int et_register_country = 0x7f0902c7;
    public static final int et_register_email = 0x7f0902c8;
    public static final int et_register_first_name = 0x7f0902c9;
    public static final int et_register_last_name = 0x7f0902ca;
    public static final int et_register_password = 0x7f0902cb;
    public static final int et_replace_topic = 0x7f0902cc;
    public static final int et_report_content = 0x7f0902cd;
    public static final int et_reset_account = 0x7f0902ce;
    public static final int et_search_file = 0x7f0902cf;
    public static final int et_search_topic = 0x7f0902d0;
    public static final int et_security_current_pwd = 0x7f0902d1;
    public static final int et_security_input_add_code = 0x7f0902d2;
    public static final int et_security_input_add_pwd = 0x7f0902d3;
    public static final int et_security_input_email = 0x7f0902d4;
    public static final int et_security_pwd = 0x7f0902d5;
    public static final int et_security_pwd_again = 0x7f0902d6;
    public static final int et_shape_content = 0x7f0902d7;
    public static final int et_shape_note = 0x7f0902d8;
    public static final int et_text = 0x7f0902d9;
    public static final int et_timeline_edit = 0x7f0902da;
    public static final int et_tip_input = 0x7f0902db;
    public static final int et_to_reply = 0x7f0902dc;
    public static final int et_update_pwd_code = 0x7f0902dd;
    public static final int et_verify_phone = 0x7f0902de;
    public static final int exitUntilCollapsed = 0x7f0902df;
    public static final int expand = 0x7f0902e0;
    public static final int expand_activities_button = 0x7f0902e1;
    public static final int expand_shape_layout = 0x7f0902e2;
    public static final int expandable_layout = 0x7f0902e3;
    /**
     * expand_activities_button and expand_shape_layout precede expandable_layout and
     * expanded_menu. After the stem expand, the underscore is compared against 'a' and 'e', and it
     * is lower than both.
     */
    public static final int expanded_menu = 0x7f0902e4;
    public static final int fade = 0x7f0902e5;
    public static final int file_navigation = 0x7f0902e6;
    public static final int fill = 0x7f0902e7;
    public static final int fill_horizontal = 0x7f0902e8;
    public static final int fill_vertical = 0x7f0902e9;
    /**
     * fill_horizontal and fill_vertical sit between fill and filled for the same reason: fill
     * comes first as the prefix, then the '_' forms, then filled.
     */
    public static final int filled = 0x7f0902ea;
    public static final int fitCenter = 0x7f0902eb;
    public static final int fitToContents = 0x7f0902ec;
    public static final int fit_image = 0x7f0902ed;
    public static final int five = 0x7f0902ee;
    public static final int fixed = 0x7f0902ef;
    public static final int fl_content = 0x7f0902f0;
    public static final int fl_page_content = 0x7f0902f1;
    public static final int flex_end = 0x7f0902f2;
    public static final int flex_start = 0x7f0902f3;
    public static final int flip = 0x7f0902f4;
    public static final int floating = 0x7f0902f5;
    public static final int flow = 0x7f0902f6;
    public static final int flowlabyout_outline = 0x7f0902f7;
    public static final int forever = 0x7f0902f8;
    public static final int four = 0x7f0902f9;
    /**
     * fragme_loading, at 0x7f0902fa, sorts before fragment_container_view_tag, at 0x7f0902fb,
     * because their seventh characters are '_' and 'n'.
     */
    public static final int fragme_loading = 0x7f0902fa;
    public static final int fragment_container_view_tag = 0x7f0902fb;
    /**
     * Starts 37 frame_ names, running from frame_about at 0x7f0902fc to frame_triangle at
     * 0x7f090320, which is 0x24, or 36, steps. All of them precede the framelayout_ names because,
     * after the shared stem frame, '_' sorts before 'l'.
     */
    public static final int frame_about = 0x7f0902fc;
    public static final int frame_comment = 0x7f0902fd;
    public static final int frame_community_pendant = 0x7f0902fe;
    public static final int frame_community_search = 0x7f0902ff;
    /**
     * frame_content moves the sequence from 0x7f0902ff to 0x7f090300. As at the earlier carry, the
     * step is still one, so these ids compare in the same order as their names.
     */
    public static final int frame_content = 0x7f090300;
    public static final int frame_create_doc = 0x7f090301;
    public static final int frame_create_doc_tablet = 0x7f090302;
    public static final int frame_drag_bar = 0x7f090303;
    public static final int frame_file_ope = 0x7f090304;
    public static final int frame_footer = 0x7f090305;
    public static final int frame_fragment_container = 0x7f090306;
    public static final int frame_head = 0x7f090307;
    public static final int frame_layout = 0x7f090308;
    public static final int frame_loading = 0x7f090309;
    public static final int frame_login = 0x7f09030a;
    public static final int frame_login_pc = 0x7f09030b;
    public static final int frame_menu_container = 0x7f09030c;
    public static final int frame_ope = 0x7f09030d;
    public static final int frame_options = 0x7f09030e;
    public static final int frame_output = 0x7f09030f;
    public static final int frame_page_ope = 0x7f090310;
    public static final int frame_page_preview = 0x7f090311;
    public static final int frame_pics = 0x7f090312;
    public static final int frame_publish = 0x7f090313;
    public static final int frame_publish_tip = 0x7f090314;
    public static final int frame_recent_color = 0x7f090315;
    public static final int frame_share = 0x7f090316;
    public static final int frame_show = 0x7f090317;
    public static final int frame_show_msg = 0x7f090318;
    public static final int frame_signin = 0x7f090319;
    public static final int frame_tab = 0x7f09031a;
    public static final int frame_tarot_one = 0x7f09031b;
    public static final int frame_title = 0x7f09031c;
    public static final int frame_toggle_level = 0x7f09031d;
    public static final int frame_top = 0x7f09031e;
    public static final int frame_topic_detail = 0x7f09031f;
    public static final int frame_triangle = 0x7f090320;
    public static final int framelayout_advance = 0x7f090321;
    public static final int framelayout_everyday = 0x7f090322;
    /**
     * framelayout_fission1, 2 and 3 take the consecutive values 0x7f090323, 0x7f090324 and
     * 0x7f090325. The digit in each name therefore matches its offset from fission1, so fission3
     * is fission1 plus 2. That arithmetic holds only while no new name sorts between them.
     */
    public static final int framelayout_fission1 = 0x7f090323;
    public static final int framelayout_fission2 = 0x7f090324;
    public static final int framelayout_fission3 = 0x7f090325;
    public static final int framelayout_loading = 0x7f090326;
    public static final int framelayout_newuser = 0x7f090327;
    public static final int framelayout_recyclebin_loading = 0x7f090328;
    public static final int framelayout_title = 0x7f090329;
    public static final int free = 0x7f09032a;
    public static final int fromBottom = 0x7f09032b;
    public static final int fromMiddle = 0x7f09032c;
    public static final int fromRight = 0x7f09032d;
    public static final int front = 0x7f09032e;
    public static final int frost = 0x7f09032f;
    public static final int gallery_button = 0x7f090330;
    public static final int ghost_view = 0x7f090331;
    public static final int ghost_view_holder = 0x7f090332;
    public static final int glide_custom_view_target_tag = 0x7f090333;
    public static final int gone = 0x7f090334;
    public static final int gradient = 0x7f090335;
    public static final int graph = 0x7f090336;
    public static final int graph_wrap = 0x7f090337;
    public static final int grid_menu = 0x7f090338;
    public static final int group_divider = 0x7f090339;
    public static final int grouping = 0x7f09033a;
    public static final int groups = 0x7f09033b;
    /**
     * Twelve guide_ names, 0x7f09033c to 0x7f090347, come before guideline and its fourteen
     * guideline_ forms, because after the stem guide '_' is below 'l'. guideline itself, at
     * 0x7f090348, precedes its underscored forms because it is their prefix.
     */
    public static final int guide_center = 0x7f09033c;
    public static final int guide_coupon_left = 0x7f09033d;
    public static final int guide_coupon_right = 0x7f09033e;
    public static final int guide_coupon_top = 0x7f09033f;
    public static final int guide_half_horizontal = 0x7f090340;
    public static final int guide_half_vertical = 0x7f090341;
    public static final int guide_member_horizontal_start = 0x7f090342;
    public static final int guide_member_vertical_start = 0x7f090343;
    public static final int guide_panel = 0x7f090344;
    public static final int guide_receive_title = 0x7f090345;
    public static final int guide_receive_top = 0x7f090346;
    public static final int guide_topic_width = 0x7f090347;
    public static final int guideline = 0x7f090348;
    public static final int guideline_begin_vip_desc = 0x7f090349;
    public static final int guideline_begin_vip_title = 0x7f09034a;
    public static final int guideline_begin_vip_title_horizontal = 0x7f09034b;
    public static final int guideline_cloud_space_left = 0x7f09034c;
    public static final int guideline_cloud_space_right = 0x7f09034d;
    public static final int guideline_end_vip_desc = 0x7f09034e;
    public static final int guideline_end_vip_title = 0x7f09034f;
    public static final int guideline_left_padding = 0x7f090350;
    public static final int guideline_margin_bottom = 0x7f090351;
    public static final int guideline_right_padding = 0x7f090352;
    public static final int guideline_stub_state = 0x7f090353;
    public static final int guideline_tv_start = 0x7f090354;
    public static final int guideline_tv_top = 0x7f090355;
    public static final int guideline_value_right = 0x7f090356;
    public static final int header_title = 0x7f090357;
    public static final int heart_off = 0x7f090358;
    public static final int heart_on = 0x7f090359;
    public static final int height = 0x7f09035a;
    public static final int hideable = 0x7f09035b;
    public static final int home = 0x7f09035c;
    public static final int homeAsUp = 0x7f09035d;
    public static final int honorRequest = 0x7f09035e;
    public static final int horizontal = 0x7f09035f;
    public static final int horizontal_only = 0x7f090360;
    /**
     * icon, icon_group and icon_only hold 0x7f090361 to 0x7f090363. ifRoom follows at 0x7f090364
     * because, at the second letter, 'c' is below 'f'.
     */
    public static final int icon = 0x7f090361;
    public static final int icon_group = 0x7f090362;
    public static final int icon_only = 0x7f090363;
    public static final int ifRoom = 0x7f090364;
    public static final int ignore = 0x7f090365;
    public static final int ignoreRequest = 0x7f090366;
    public static final int image = 0x7f090367;
    public static final int imageview_icon = 0x7f090368;
    public static final int immediateStop = 0x7f090369;
    public static final int immersion_fits_layout_overlap = 0x7f09036a;
    public static final int immersion_navigation_bar_view = 0x7f09036b;
    public static final int immersion_status_bar_view = 0x7f09036c;
    public static final int included = 0x7f09036d;
    public static final int indicator_open_screen = 0x7f09036e;
    public static final int info = 0x7f09036f;
    public static final int info_layout = 0x7f090370;
    public static final int inline = 0x7f090371;
    public static final int invisible = 0x7f090372;
    public static final int inward = 0x7f090373;
    public static final int italic = 0x7f090374;
    /**
     * The item_share_ names go through the file_ forms before the ll_ forms because 'f' is below
     * 'l'. Each _num form directly follows its base: item_share_file_view is 0x7f090379 and
     * item_share_file_view_num is 0x7f09037a.
     */
    public static final int item_address_tv = 0x7f090375;
    public static final int item_share_file_expired_space = 0x7f090376;
    public static final int item_share_file_icon = 0x7f090377;
    public static final int item_share_file_name = 0x7f090378;
    public static final int item_share_file_view = 0x7f090379;
    public static final int item_share_file_view_num = 0x7f09037a;
    public static final int item_share_file_yes = 0x7f09037b;
    public static final int item_share_file_yes_num = 0x7f09037c;
    public static final int item_share_ll_view_num = 0x7f09037d;
    public static final int item_share_ll_yes_num = 0x7f09037e;
    /**
     * item_touch_helper_previous_elevation, at 0x7f09037f, is the last item_ name. The next value,
     * 0x7f090380, starts the iv_ block because 't' in item is below 'v' in iv.
     */
    public static final int item_touch_helper_previous_elevation = 0x7f09037f;
    /**
     * Starts the final run of 36 iv_ names, from iv_about at 0x7f090380 to iv_binding_weibo_arrow
     * at 0x7f0903a3, a span of 0x23, or 35. iv_about_back follows iv_about as its extension, and
     * iv_academy_banner comes next because ab sorts before ac.
     */
    public static final int iv_about = 0x7f090380;
    public static final int iv_about_back = 0x7f090381;
    public static final int iv_academy_banner = 0x7f090382;
    public static final int iv_account = 0x7f090383;
    public static final int iv_add_history = 0x7f090384;
    public static final int iv_add_other = 0x7f090385;
    public static final int iv_add_same = 0x7f090386;
    public static final int iv_add_sub = 0x7f090387;
    public static final int iv_add_tag = 0x7f090388;
    public static final int iv_add_topic_width = 0x7f090389;
    public static final int iv_add_voice = 0x7f09038a;
    public static final int iv_ai_head = 0x7f09038b;
    public static final int iv_ai_help = 0x7f09038c;
    public static final int iv_ai_poster = 0x7f09038d;
    public static final int iv_ai_tab = 0x7f09038e;
    public static final int iv_alipay = 0x7f09038f;
    public static final int iv_app_logo = 0x7f090390;
    public static final int iv_app_set = 0x7f090391;
    public static final int iv_arrow_effective = 0x7f090392;
    public static final int iv_arrow_pay = 0x7f090393;
    public static final int iv_ask = 0x7f090394;
    public static final int iv_attachment_new = 0x7f090395;
    public static final int iv_attention_head = 0x7f090396;
    public static final int iv_avatar = 0x7f090397;
    public static final int iv_avatar_bg = 0x7f090398;
    /**
     * iv_back, iv_back_to_background_color and iv_back_to_menu run from 0x7f090399 to 0x7f09039b.
     * The two longer names share iv_back_to_ and then split at 'b' versus 'm'.
     */
    public static final int iv_back = 0x7f090399;
    public static final int iv_back_to_background_color = 0x7f09039a;
    public static final int iv_back_to_menu = 0x7f09039b;
    public static final int iv_bg = 0x7f09039c;
    public static final int iv_bg_top = 0x7f09039d;
    public static final int iv_bind_mobile_back = 0x7f09039e;
    public static final int iv_bind_mobile_bg = 0x7f09039f;
    /**
     * The four iv_binding_..._arrow names follow iv_bind_mobile_back and iv_bind_mobile_bg because
     * iv_bind_ sorts below iv_bindi. Among themselves they are ordered by the word after binding_:
     * phone, qq, wechat, weibo.
     */
    public static final int iv_binding_phone_arrow = 0x7f0903a0;
    public static final int iv_binding_qq_arrow = 0x7f0903a1;
    public static final int iv_binding_wechat_arrow = 0x7f0903a2;
    /**
     * iv_binding_weibo_arrow holds the highest value, 0x7f0903a3. That equals the first value,
     * 0x7f0901c8, plus 475, one less than the 476 names declared, so the table has neither gaps
     * nor repeated values from top to bottom.
     */
    public static final int iv_binding_weibo_arrow = 0x7f0903a3;
}
