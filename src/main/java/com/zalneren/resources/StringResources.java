/*
 * Defines a flat table of named int constants, one per string key, so other code can refer to each
 * key by name instead of by number. The class has no methods and no state beyond these fields.
 * Each field is a static final int set from a literal, so Java treats it as a constant expression
 * and inlines its value into every class that reads it. The values run from 2131755008 to
 * 2131755966, and no two fields share a value.
 */
package com.zalneren.resources;

/**
 * Being final, the class cannot be subclassed, and since every member is static it is read as
 * StringResources.name without an instance. Every initializer is a literal, so each field can
 * serve as a switch case label. Because all values differ, any mix of fields can share one switch
 * without a duplicate-label error. A class compiled against one value keeps that value until it is
 * itself recompiled, so changing a number here without rebuilding its readers puts the two out of
 * step. The 912 fields cover 959 possible values, leaving 47 unused.
 */
public final class StringResources {

    /**
     * The five about_ fields hold consecutive values from 2131755047 to 2131755051 in listing
     * order, so about_text_1 + 4 gives about_version. They are listed above the abc_ block but
     * hold higher values than all of it. The abc_ block ends at 2131755046 with
     * abc_toolbar_collapse_description, and about_text_1 carries straight on from there. By name,
     * abc sorts before about, which matches the numeric order rather than the listing order.
     */
    public static final int about_text_1 = 2131755047;
    public static final int about_text_2 = 2131755048;
    public static final int about_title = 2131755049;
    public static final int about_url = 2131755050;
    public static final int about_version = 2131755051;
    /**
     * The 39 abc_ fields run without a break from 2131755008 to 2131755046.
     * abc_action_bar_home_description holds the smallest value in the class. Because this block
     * follows the about_ fields in the listing, values read down the file do not rise steadily
     * until account_kit_client_token.
     */
    public static final int abc_action_bar_home_description = 2131755008;
    public static final int abc_action_bar_up_description = 2131755009;
    public static final int abc_action_menu_overflow_description = 2131755010;
    public static final int abc_action_mode_done = 2131755011;
    public static final int abc_activity_chooser_view_see_all = 2131755012;
    public static final int abc_activitychooserview_choose_application = 2131755013;
    public static final int abc_capital_off = 2131755014;
    public static final int abc_capital_on = 2131755015;
    public static final int abc_font_family_body_1_material = 2131755016;
    public static final int abc_font_family_body_2_material = 2131755017;
    public static final int abc_font_family_button_material = 2131755018;
    public static final int abc_font_family_caption_material = 2131755019;
    public static final int abc_font_family_display_1_material = 2131755020;
    public static final int abc_font_family_display_2_material = 2131755021;
    public static final int abc_font_family_display_3_material = 2131755022;
    public static final int abc_font_family_display_4_material = 2131755023;
    public static final int abc_font_family_headline_material = 2131755024;
    public static final int abc_font_family_menu_material = 2131755025;
    public static final int abc_font_family_subhead_material = 2131755026;
    public static final int abc_font_family_title_material = 2131755027;
    public static final int abc_menu_alt_shortcut_label = 2131755028;
    public static final int abc_menu_ctrl_shortcut_label = 2131755029;
    public static final int abc_menu_delete_shortcut_label = 2131755030;
    public static final int abc_menu_enter_shortcut_label = 2131755031;
    public static final int abc_menu_function_shortcut_label = 2131755032;
    public static final int abc_menu_meta_shortcut_label = 2131755033;
    public static final int abc_menu_shift_shortcut_label = 2131755034;
    public static final int abc_menu_space_shortcut_label = 2131755035;
    public static final int abc_menu_sym_shortcut_label = 2131755036;
    public static final int abc_prepend_shortcut_label = 2131755037;
    public static final int abc_search_hint = 2131755038;
    public static final int abc_searchview_description_clear = 2131755039;
    public static final int abc_searchview_description_query = 2131755040;
    public static final int abc_searchview_description_search = 2131755041;
    public static final int abc_searchview_description_submit = 2131755042;
    public static final int abc_searchview_description_voice = 2131755043;
    public static final int abc_shareactionprovider_share_with = 2131755044;
    public static final int abc_shareactionprovider_share_with_application = 2131755045;
    public static final int abc_toolbar_collapse_description = 2131755046;
    /**
     * Holds 2131755052, one above about_version (2131755051). From this line down to
     * year_price_desc, each value is higher than the one on the line before, with skips only where
     * noted below.
     */
    public static final int account_kit_client_token = 2131755052;
    public static final int action_deep_link = 2131755053;
    public static final int activate_description = 2131755054;
    public static final int activate_profile_class = 2131755055;
    public static final int add_keyword_profile = 2131755056;
    public static final int add_legal_text_to_opt_in = 2131755057;
    public static final int add_new_contact = 2131755058;
    public static final int add_opt_out_msg = 2131755059;
    public static final int add_priv_policy_to_opt_in = 2131755060;
    public static final int add_responder_profile = 2131755061;
    public static final int add_sender_profile = 2131755062;
    public static final int add_signarute_to_replayes = 2131755063;
    public static final int add_signature_to_all_msgs = 2131755064;
    public static final int add_status_title = 2131755065;
    public static final int add_subscribers_title = 2131755066;
    public static final int add_subscribers_tooltip_desc = 2131755067;
    public static final int add_subscription_message_profile = 2131755068;
    public static final int add_subscriptions_title = 2131755069;
    public static final int add_type_import = 2131755070;
    public static final int add_type_manual = 2131755071;
    public static final int add_type_pick = 2131755072;
    public static final int adding_contacts_to_group_process = 2131755073;
    /**
     * Jumps from 2131755073 on the line above to 2131755078. No field in this class holds
     * 2131755074 through 2131755077, so a reverse lookup of any of those four finds nothing here.
     */
    public static final int ak_login_protocol_scheme = 2131755078;
    public static final int alarm_title = 2131755079;
    public static final int all_choosed_contacts = 2131755080;
    public static final int apn_config_miss = 2131755081;
    public static final int apn_found_toast = 2131755082;
    public static final int apn_not_found_toast = 2131755083;
    public static final int apn_tooltip_desc = 2131755084;
    public static final int apn_url = 2131755085;
    public static final int app_backup = 2131755086;
    /**
     * Holds 2131755088 while app_backup holds 2131755086, so 2131755087 is unused here. app_label,
     * app_name, short_app_name (2131755852) and fb_app_name (2131755373) are four separate ints.
     * An id compared against one of them will not match the others.
     */
    public static final int app_label = 2131755088;
    public static final int app_name = 2131755089;
    public static final int appbar_scrolling_view_behavior = 2131755090;
    public static final int assign_message = 2131755091;
    public static final int assign_message_dialog_title = 2131755092;
    public static final int assign_or_delete_text = 2131755093;
    public static final int assign_title = 2131755094;
    public static final int attachments_title = 2131755095;
    public static final int audio_att_title = 2131755096;
    public static final int backup_description = 2131755097;
    public static final int backup_done = 2131755098;
    public static final int backup_failed = 2131755099;
    public static final int backup_found = 2131755100;
    public static final int backup_general_error = 2131755101;
    public static final int backup_not_found = 2131755102;
    public static final int backup_old_version_error = 2131755103;
    public static final int backup_restore = 2131755104;
    public static final int backup_size = 2131755105;
    public static final int backup_sucessfull = 2131755106;
    public static final int backup_upload_error = 2131755107;
    public static final int backup_upload_sucessfull = 2131755108;
    public static final int bad_rating_text = 2131755109;
    public static final int bad_rating_title = 2131755110;
    /**
     * The eighteen billing_ fields fill 2131755111 through 2131755128 with no break. Adjacent
     * values follow name order rather than meaning. For example, billing_addgroup_sucess
     * (2131755113) is followed by billing_addresponder_failed (2131755114), so stepping by one
     * from a success field does not reach its failure partner.
     */
    public static final int billing_addender_failed = 2131755111;
    public static final int billing_addgroup_failed = 2131755112;
    public static final int billing_addgroup_sucess = 2131755113;
    public static final int billing_addresponder_failed = 2131755114;
    public static final int billing_addresponder_sucess = 2131755115;
    public static final int billing_addsender_sucess = 2131755116;
    public static final int billing_alarm_sucess = 2131755117;
    public static final int billing_alrm_failed = 2131755118;
    public static final int billing_default_sucess = 2131755119;
    public static final int billing_defult_failed = 2131755120;
    public static final int billing_keyword_subscription_failed = 2131755121;
    public static final int billing_keyword_subscription_sucess = 2131755122;
    public static final int billing_mms_failed = 2131755123;
    public static final int billing_mms_sucess = 2131755124;
    public static final int billing_readsms_failed = 2131755125;
    public static final int billing_readsms_sucess = 2131755126;
    public static final int billing_removeads_failed = 2131755127;
    public static final int billing_removeads_sucess = 2131755128;
    public static final int block_delete_confirmation = 2131755129;
    public static final int block_list = 2131755130;
    public static final int block_number_hint = 2131755131;
    public static final int block_range_end_hint = 2131755132;
    public static final int block_range_start_hint = 2131755133;
    public static final int blocklist_desc = 2131755134;
    public static final int bottom_sheet_behavior = 2131755135;
    /**
     * The btn_ fields run from btn_activate (2131755136) to btn_visit_web (2131755194). That is 58
     * fields over 59 values, because one value is skipped before btn_skip.
     */
    public static final int btn_activate = 2131755136;
    public static final int btn_activate_now = 2131755137;
    public static final int btn_add = 2131755138;
    public static final int btn_add_contact = 2131755139;
    public static final int btn_add_contacts = 2131755140;
    public static final int btn_add_group = 2131755141;
    public static final int btn_apn_config = 2131755142;
    public static final int btn_apn_search = 2131755143;
    public static final int btn_apn_show = 2131755144;
    public static final int btn_assign = 2131755145;
    public static final int btn_backup = 2131755146;
    public static final int btn_buy = 2131755147;
    public static final int btn_buy_additional_keywords = 2131755148;
    public static final int btn_buy_special_offer = 2131755149;
    public static final int btn_cancel = 2131755150;
    public static final int btn_check = 2131755151;
    public static final int btn_check_again = 2131755152;
    public static final int btn_clear = 2131755153;
    public static final int btn_close = 2131755154;
    public static final int btn_delete = 2131755155;
    public static final int btn_done = 2131755156;
    public static final int btn_edit = 2131755157;
    public static final int btn_edit_lists = 2131755158;
    public static final int btn_export = 2131755159;
    public static final int btn_export_contacts = 2131755160;
    public static final int btn_finish = 2131755161;
    public static final int btn_fix = 2131755162;
    public static final int btn_flash_log_to_file = 2131755163;
    public static final int btn_go_add_status = 2131755164;
    public static final int btn_import_to_group = 2131755165;
    public static final int btn_invite = 2131755166;
    public static final int btn_later = 2131755167;
    public static final int btn_next = 2131755168;
    public static final int btn_off = 2131755169;
    public static final int btn_ok = 2131755170;
    public static final int btn_on = 2131755171;
    public static final int btn_prev = 2131755172;
    public static final int btn_quit = 2131755173;
    public static final int btn_refresh = 2131755174;
    public static final int btn_report = 2131755175;
    public static final int btn_restore = 2131755176;
    public static final int btn_save = 2131755177;
    public static final int btn_search = 2131755178;
    public static final int btn_select_all = 2131755179;
    public static final int btn_send = 2131755180;
    public static final int btn_send_msg = 2131755181;
    public static final int btn_send_test = 2131755182;
    public static final int btn_set_data = 2131755183;
    public static final int btn_set_time = 2131755184;
    /**
     * Holds 2131755186 although btn_set_time above holds 2131755184, and no field holds
     * 2131755185. btn_skip is the fiftieth btn_ field, only 49 places after btn_activate, yet it
     * sits 50 above it. Index arithmetic from btn_activate is therefore off by one from this line
     * on.
     */
    public static final int btn_skip = 2131755186;
    public static final int btn_start = 2131755187;
    public static final int btn_stop = 2131755188;
    public static final int btn_turn_off = 2131755189;
    public static final int btn_unlock = 2131755190;
    public static final int btn_unselect_all = 2131755191;
    public static final int btn_update = 2131755192;
    public static final int btn_validate = 2131755193;
    public static final int btn_visit_web = 2131755194;
    public static final int bug_report_text = 2131755195;
    public static final int bug_report_title = 2131755196;
    public static final int buildin_period_desc = 2131755197;
    public static final int can_be_part = 2131755198;
    public static final int cancel_count = 2131755199;
    public static final int character_counter_content_description = 2131755200;
    public static final int character_counter_pattern = 2131755201;
    public static final int choose_account = 2131755202;
    public static final int choose_contacts = 2131755203;
    public static final int choose_number = 2131755204;
    public static final int choose_range_type = 2131755205;
    public static final int choose_remove_adds_type = 2131755206;
    public static final int choose_remove_adds_type_msg = 2131755207;
    public static final int choose_status_type = 2131755208;
    public static final int choose_tag_title = 2131755209;
    /**
     * Holds 2131755211 after choose_tag_title at 2131755209, leaving 2131755210 unused in this
     * class.
     */
    public static final int com_crashlytics_android_build_id = 2131755211;
    /**
     * The 23 com_facebook_ fields hold 2131755212 through 2131755234 in a row. They sort before
     * the common_ fields because the underscore in "com_" compares lower than the m in "comm".
     */
    public static final int com_facebook_device_auth_instructions = 2131755212;
    public static final int com_facebook_image_download_unknown_error = 2131755213;
    public static final int com_facebook_internet_permission_error_message = 2131755214;
    public static final int com_facebook_internet_permission_error_title = 2131755215;
    public static final int com_facebook_like_button_liked = 2131755216;
    public static final int com_facebook_like_button_not_liked = 2131755217;
    public static final int com_facebook_loading = 2131755218;
    public static final int com_facebook_loginview_cancel_action = 2131755219;
    public static final int com_facebook_loginview_log_in_button = 2131755220;
    public static final int com_facebook_loginview_log_in_button_continue = 2131755221;
    public static final int com_facebook_loginview_log_in_button_long = 2131755222;
    public static final int com_facebook_loginview_log_out_action = 2131755223;
    public static final int com_facebook_loginview_log_out_button = 2131755224;
    public static final int com_facebook_loginview_logged_in_as = 2131755225;
    public static final int com_facebook_loginview_logged_in_using_facebook = 2131755226;
    public static final int com_facebook_send_button_text = 2131755227;
    public static final int com_facebook_share_button_text = 2131755228;
    public static final int com_facebook_smart_device_instructions = 2131755229;
    public static final int com_facebook_smart_device_instructions_or = 2131755230;
    public static final int com_facebook_smart_login_confirmation_cancel = 2131755231;
    public static final int com_facebook_smart_login_confirmation_continue_as = 2131755232;
    public static final int com_facebook_smart_login_confirmation_title = 2131755233;
    public static final int com_facebook_tooltip_default = 2131755234;
    /**
     * The fifteen common_google_play_services_ fields fill 2131755235 to 2131755249.
     * common_open_on_phone and the two common_signin_ fields continue the run to 2131755252.
     */
    public static final int common_google_play_services_enable_button = 2131755235;
    public static final int common_google_play_services_enable_text = 2131755236;
    public static final int common_google_play_services_enable_title = 2131755237;
    public static final int common_google_play_services_install_button = 2131755238;
    public static final int common_google_play_services_install_text = 2131755239;
    public static final int common_google_play_services_install_title = 2131755240;
    public static final int common_google_play_services_notification_channel_name = 2131755241;
    public static final int common_google_play_services_notification_ticker = 2131755242;
    public static final int common_google_play_services_unknown_issue = 2131755243;
    public static final int common_google_play_services_unsupported_text = 2131755244;
    public static final int common_google_play_services_update_button = 2131755245;
    public static final int common_google_play_services_update_text = 2131755246;
    public static final int common_google_play_services_update_title = 2131755247;
    public static final int common_google_play_services_updating_text = 2131755248;
    public static final int common_google_play_services_wear_update_text = 2131755249;
    public static final int common_open_on_phone = 2131755250;
    public static final int common_signin_button_text = 2131755251;
    public static final int common_signin_button_text_long = 2131755252;
    public static final int contact_exist_text = 2131755253;
    public static final int contact_group_title = 2131755254;
    public static final int contact_without_phone = 2131755255;
    public static final int crash_dialog_message = 2131755256;
    public static final int crash_dialog_title = 2131755257;
    /**
     * The duplicate-name and empty-name cases get separate ids here (2131755258 and 2131755259).
     * The edit_status_ pair further down (2131755330 and 2131755331) has its own two, so code that
     * checks both kinds of name has to pick from the matching pair.
     */
    public static final int create_subscription_duplicate_name = 2131755258;
    public static final int create_subscription_empty_name = 2131755259;
    public static final int date_time_done = 2131755260;
    public static final int day = 2131755261;
    public static final int days_unit = 2131755262;
    public static final int debug_description = 2131755263;
    public static final int debug_mode_exist = 2131755264;
    public static final int debug_mode_overtime = 2131755265;
    public static final int debug_mode_time_warning = 2131755266;
    public static final int debug_notification = 2131755267;
    /**
     * Each *_notification_channel field is its own int, one above its *_notification partner where
     * one exists. The pairs are debug at 2131755267 and 2131755268, keyword at 2131755531 and
     * 2131755532, and sender at 2131755778 and 2131755779. responder_notification_channel
     * (2131755744) has no responder_notification field beside it.
     */
    public static final int debug_notification_channel = 2131755268;
    public static final int debug_on_description = 2131755269;
    public static final int debug_on_title = 2131755270;
    public static final int debug_turned_off = 2131755271;
    public static final int debug_turned_on = 2131755272;
    public static final int debug_user_email = 2131755273;
    public static final int debug_user_name = 2131755274;
    public static final int deep_link_text1 = 2131755275;
    public static final int deep_link_text2 = 2131755276;
    public static final int defaul_status_name = 2131755277;
    public static final int default_notification_channel_id = 2131755278;
    public static final int default_web_client_id = 2131755279;
    public static final int delete_active_status = 2131755280;
    public static final int delete_confirmation_message = 2131755281;
    public static final int delete_menu = 2131755282;
    public static final int delete_profile = 2131755283;
    public static final int delete_status_message = 2131755284;
    public static final int delete_subscription_message = 2131755285;
    public static final int delete_title = 2131755286;
    public static final int delete_type_from_one_group = 2131755287;
    public static final int delete_types_from_all_groups = 2131755288;
    public static final int delete_types_from_contact_list = 2131755289;
    public static final int diagnostic_description = 2131755290;
    public static final int diagnostic_has_application_with_stop_permissions = 2131755291;
    public static final int diagnostic_hidden_status_name = 2131755292;
    public static final int diagnostic_no_do_not_disterb_esc = 2131755293;
    public static final int diagnostic_no_permissions_error_desc = 2131755294;
    public static final int diagnostic_no_unrestriction_data_usage_desc = 2131755295;
    public static final int diagnostic_not_added_to_white_list_desc = 2131755296;
    public static final int diagnostic_report_error = 2131755297;
    public static final int diagnostic_sent_text = 2131755298;
    public static final int diagnostic_sent_title = 2131755299;
    /**
     * The step fields take seven consecutive values: step1 holds 2131755300, the two step2
     * variants hold 2131755301 and 2131755302, and step3 to step6 hold 2131755303 to 2131755306.
     * For N from 3 to 6, stepN equals diagnostic_step1_description + N; for example, step5 is
     * 2131755300 + 5 = 2131755305. step1 + 1 and step1 + 2 land on the two step2 variants instead.
     */
    public static final int diagnostic_step1_description = 2131755300;
    public static final int diagnostic_step2_description_donotdisterb = 2131755301;
    public static final int diagnostic_step2_description_writeaccess = 2131755302;
    public static final int diagnostic_step3_description = 2131755303;
    public static final int diagnostic_step4_description = 2131755304;
    public static final int diagnostic_step5_description = 2131755305;
    public static final int diagnostic_step6_description = 2131755306;
    public static final int diagnostic_test_message = 2131755307;
    public static final int diagnostic_test_sms_failed_desc = 2131755308;
    public static final int diagnostic_test_sms_missing_permission = 2131755309;
    public static final int diagnostic_title = 2131755310;
    public static final int dialog_end_time_after_start = 2131755311;
    public static final int digits = 2131755312;
    public static final int dlg_help_exit_msg = 2131755313;
    public static final int dlg_msg_no_selected_contacts = 2131755314;
    public static final int doll = 2131755315;
    public static final int dont_allow_ziro_limit = 2131755316;
    public static final int dont_allow_ziro_max_waiting = 2131755317;
    public static final int dont_disterb_access_description = 2131755318;
    public static final int dont_show_again = 2131755319;
    public static final int dots = 2131755320;
    public static final int drawer_close = 2131755321;
    public static final int drawer_open = 2131755322;
    public static final int dual_sim_desc = 2131755323;
    public static final int dual_sim_settings_denied = 2131755324;
    public static final int dual_sim_warning_description = 2131755325;
    public static final int duration = 2131755326;
    public static final int edit_message_dialog_title = 2131755327;
    public static final int edit_profile = 2131755328;
    public static final int edit_status = 2131755329;
    public static final int edit_status_duplicate_name = 2131755330;
    public static final int edit_status_no_empty_name = 2131755331;
    public static final int email = 2131755332;
    public static final int emergency_desc = 2131755333;
    public static final int emergency_list = 2131755334;
    public static final int empty_pp_link = 2131755335;
    public static final int empty_send_list_message = 2131755336;
    public static final int empty_sent_list = 2131755337;
    public static final int empty_subscription_list_msg = 2131755338;
    public static final int empty_test_number_error = 2131755339;
    public static final int end_block_range = 2131755340;
    public static final int enter_file_name_descr = 2131755341;
    public static final int enter_file_name_hint = 2131755342;
    public static final int enter_file_name_href = 2131755343;
    public static final int enter_file_name_link_text = 2131755344;
    public static final int enter_file_name_message = 2131755345;
    public static final int enter_file_name_title = 2131755346;
    public static final int enter_test_number_default_text = 2131755347;
    public static final int enter_test_number_title = 2131755348;
    public static final int err_create_group = 2131755349;
    /**
     * The four err_ fields (2131755349 to 2131755352) sit directly below error (2131755353) and
     * error_count (2131755354). title_error (2131755908) is separate from all of them, so an id
     * from one family never matches another.
     */
    public static final int err_file_import_exception = 2131755350;
    public static final int err_same_group_exist = 2131755351;
    public static final int err_wrong_file_type = 2131755352;
    public static final int error = 2131755353;
    public static final int error_count = 2131755354;
    public static final int expired = 2131755355;
    public static final int expired_manual = 2131755356;
    /**
     * Holds 2131755357, one below export_contacts_error. Its doubled underscore compares lower
     * than the letter c, which places it first among the export_ fields both by name and by value.
     */
    public static final int export__subscribers_tooltip_desc = 2131755357;
    public static final int export_contacts_error = 2131755358;
    public static final int export_contacts_sucessfully = 2131755359;
    public static final int export_error_msg = 2131755360;
    public static final int export_logs_file_name_duplicate = 2131755361;
    public static final int export_logs_general_error = 2131755362;
    public static final int export_logs_not_valid_file_name = 2131755363;
    public static final int export_report = 2131755364;
    public static final int export_subscribers_title = 2131755365;
    public static final int export_sucess_msg = 2131755366;
    public static final int external_storage_denied = 2131755367;
    public static final int fab_transformation_scrim_behavior = 2131755368;
    public static final int fab_transformation_sheet_behavior = 2131755369;
    /**
     * facebook_app_id (2131755370) and facebook_application_id (2131755371) are different ints, so
     * each one matches only itself in a comparison or case label.
     */
    public static final int facebook_app_id = 2131755370;
    public static final int facebook_application_id = 2131755371;
    /**
     * ak_login_protocol_scheme (2131755078), facebook_login_protocol_scheme (2131755372) and
     * fb_login_protocol_scheme (2131755381) are three distinct values. A switch over them needs a
     * separate label for each.
     */
    public static final int facebook_login_protocol_scheme = 2131755372;
    public static final int fb_app_name = 2131755373;
    /**
     * The four fb_login_custom_msg fields run from 2131755374 to 2131755377, so msgN equals
     * fb_login_custom_msg1 + N − 1. fb_login_custom_title follows at 2131755378, so msg1 + 4 gives
     * the title, not a fifth message.
     */
    public static final int fb_login_custom_msg1 = 2131755374;
    public static final int fb_login_custom_msg2 = 2131755375;
    public static final int fb_login_custom_msg3 = 2131755376;
    public static final int fb_login_custom_msg4 = 2131755377;
    public static final int fb_login_custom_title = 2131755378;
    public static final int fb_login_custom_title_bold_part = 2131755379;
    public static final int fb_login_enter_phone = 2131755380;
    public static final int fb_login_protocol_scheme = 2131755381;
    public static final int fb_phone_login_success = 2131755382;
    public static final int fb_phone_logout_success = 2131755383;
    public static final int fb_pls_login_message = 2131755384;
    public static final int fb_pls_login_title = 2131755385;
    public static final int fcm_fallback_notification_channel_label = 2131755386;
    /**
     * Holds 2131755389 after fcm_fallback_notification_channel_label at 2131755386. No field here
     * holds 2131755387 or 2131755388.
     */
    public static final int firebase_web_host = 2131755389;
    public static final int first_name = 2131755390;
    /**
     * These seven fields mirror the diagnostic_step_ run, sitting exactly 91 above it. For
     * example, fix_desc_text_4 (2131755395) is diagnostic_step4_description (2131755304) plus 91,
     * and fix_desc_text_1 is 2131755300 + 91. As with the steps, text_N equals fix_desc_text_1 + N
     * for N from 3 to 6. The offset holds only while both runs stay unbroken.
     */
    public static final int fix_desc_text_1 = 2131755391;
    public static final int fix_desc_text_2_donotdisterb = 2131755392;
    public static final int fix_desc_text_2_writeaccess = 2131755393;
    public static final int fix_desc_text_3 = 2131755394;
    public static final int fix_desc_text_4 = 2131755395;
    public static final int fix_desc_text_5 = 2131755396;
    public static final int fix_desc_text_6 = 2131755397;
    public static final int fix_desc_title = 2131755398;
    public static final int flash_log_error = 2131755399;
    public static final int flash_log_sucess = 2131755400;
    public static final int from = 2131755401;
    /**
     * The 66 fui_ fields fill 2131755402 through 2131755467 with no break, ending at
     * fui_welcome_back_password_prompt_body.
     */
    public static final int fui_accessibility_logo = 2131755402;
    public static final int fui_auto_verified = 2131755403;
    public static final int fui_button_text_save = 2131755404;
    public static final int fui_button_text_send = 2131755405;
    public static final int fui_confirm_recovery_body = 2131755406;
    public static final int fui_continue_phone_login = 2131755407;
    public static final int fui_default_toolbar_title = 2131755408;
    public static final int fui_email_account_creation_error = 2131755409;
    public static final int fui_email_field_name = 2131755410;
    public static final int fui_email_hint = 2131755411;
    public static final int fui_enter_confirmation_code = 2131755412;
    public static final int fui_error_email_does_not_exist = 2131755413;
    public static final int fui_error_invalid_password = 2131755414;
    public static final int fui_error_quota_exceeded = 2131755415;
    public static final int fui_error_session_expired = 2131755416;
    public static final int fui_error_too_many_attempts = 2131755417;
    public static final int fui_error_unknown = 2131755418;
    /**
     * fui_idp_name_github + 24 gives fui_sign_in_with_github (2131755444), and the same offset
     * works for facebook and google. It fails for twitter: fui_idp_name_twitter + 24 lands on
     * fui_sign_in_with_phone (2131755446). The two phone fields sort between google and twitter,
     * which pushes fui_sign_in_with_twitter up to 2131755448.
     */
    public static final int fui_idp_name_facebook = 2131755419;
    public static final int fui_idp_name_github = 2131755420;
    public static final int fui_idp_name_google = 2131755421;
    public static final int fui_idp_name_twitter = 2131755422;
    public static final int fui_incorrect_code_dialog_body = 2131755423;
    public static final int fui_invalid_email_address = 2131755424;
    public static final int fui_invalid_phone_number = 2131755425;
    public static final int fui_missing_email_address = 2131755426;
    public static final int fui_name_hint = 2131755427;
    public static final int fui_next_default = 2131755428;
    public static final int fui_password_hint = 2131755429;
    public static final int fui_password_recovery_body = 2131755430;
    public static final int fui_phone_hint = 2131755431;
    public static final int fui_privacy_policy = 2131755432;
    public static final int fui_progress_dialog_checking_accounts = 2131755433;
    public static final int fui_progress_dialog_loading = 2131755434;
    public static final int fui_progress_dialog_sending = 2131755435;
    public static final int fui_progress_dialog_signing_in = 2131755436;
    public static final int fui_progress_dialog_signing_up = 2131755437;
    public static final int fui_required_field = 2131755438;
    public static final int fui_resend_code = 2131755439;
    public static final int fui_resend_code_in = 2131755440;
    public static final int fui_sign_in_default = 2131755441;
    public static final int fui_sign_in_with_email = 2131755442;
    public static final int fui_sign_in_with_facebook = 2131755443;
    public static final int fui_sign_in_with_github = 2131755444;
    public static final int fui_sign_in_with_google = 2131755445;
    public static final int fui_sign_in_with_phone = 2131755446;
    public static final int fui_sign_in_with_phone_number = 2131755447;
    public static final int fui_sign_in_with_twitter = 2131755448;
    public static final int fui_sms_terms_of_service = 2131755449;
    public static final int fui_sms_terms_of_service_and_privacy_policy_extended = 2131755450;
    public static final int fui_terms_of_service = 2131755451;
    public static final int fui_title_confirm_recover_password = 2131755452;
    public static final int fui_title_recover_password_activity = 2131755453;
    public static final int fui_title_register_email = 2131755454;
    public static final int fui_title_welcome_back_idp_prompt = 2131755455;
    public static final int fui_title_welcome_back_password_prompt = 2131755456;
    public static final int fui_tos_and_pp = 2131755457;
    public static final int fui_tos_and_pp_footer = 2131755458;
    public static final int fui_trouble_signing_in = 2131755459;
    public static final int fui_verify_phone_number = 2131755460;
    public static final int fui_verify_phone_number_title = 2131755461;
    public static final int fui_verify_your_phone_title = 2131755462;
    public static final int fui_verifying = 2131755463;
    public static final int fui_welcome_back_email_header = 2131755464;
    public static final int fui_welcome_back_idp_header = 2131755465;
    public static final int fui_welcome_back_idp_prompt = 2131755466;
    public static final int fui_welcome_back_password_prompt_body = 2131755467;
    public static final int full_familiar_price = 2131755468;
    public static final int full_name = 2131755469;
    /**
     * Holds 2131755472 after full_name at 2131755469, so 2131755470 and 2131755471 are unused
     * here. full_familiar_price (2131755468) and reduce_familiar_price (2131755729) are far apart
     * despite their similar names.
     */
    public static final int get_familiar_keyword_2 = 2131755472;
    public static final int github_client_id = 2131755473;
    public static final int github_client_secret = 2131755474;
    public static final int go_to_bkgr = 2131755475;
    /**
     * Holds 2131755479 after go_to_bkgr at 2131755475, leaving 2131755476 to 2131755478 unused.
     * The next line skips again: group_management_title holds 2131755481, so 2131755480 is unused
     * as well.
     */
    public static final int google_play_service_unavailable = 2131755479;
    /**
     * group_management_title, main_groups_management (2131755576) and menu_group_management
     * (2131755600) are three separate ints, so a handler that matches one of them does not catch
     * the others.
     */
    public static final int group_management_title = 2131755481;
    public static final int hamper_app_desc = 2131755482;
    /**
     * help_1 to help_3 hold 2131755483 to 2131755485, so help_N equals help_1 + N − 1. help_faq
     * comes next at 2131755486.
     */
    public static final int help_1 = 2131755483;
    public static final int help_2 = 2131755484;
    public static final int help_3 = 2131755485;
    public static final int help_faq = 2131755486;
    public static final int help_manual = 2131755487;
    public static final int help_quick_start = 2131755488;
    public static final int help_replay_title = 2131755489;
    public static final int help_replay_tooltip_desc = 2131755490;
    public static final int help_reply_default_msg = 2131755491;
    public static final int help_reply_keyword_default = 2131755492;
    public static final int help_videos = 2131755493;
    public static final int hide_bottom_view_on_scroll_behavior = 2131755494;
    public static final int home_phone_type = 2131755495;
    public static final int hour = 2131755496;
    public static final int hours = 2131755497;
    public static final int hours_unit = 2131755498;
    /**
     * Holds 2131755499, a value unrelated to set_ignore_buttery_optimization (2131755800). The two
     * fields do not stand in any fixed offset to each other.
     */
    public static final int ignore_buttery_optimization_missing = 2131755499;
    public static final int ignore_desc = 2131755500;
    public static final int image_att_title = 2131755501;
    public static final int import_complete = 2131755502;
    public static final int import_csv_message = 2131755503;
    public static final int import_csv_title = 2131755504;
    /**
     * The four result messages take 2131755505 to 2131755508 in name order: bad_data, duplicate,
     * error, ok. The title follows at 2131755509, so the ok field is the last of the run, not the
     * first.
     */
    public static final int import_file_result_msg_bad_data = 2131755505;
    public static final int import_file_result_msg_duplicate = 2131755506;
    public static final int import_file_result_msg_error = 2131755507;
    public static final int import_file_result_msg_ok = 2131755508;
    public static final int import_file_result_title = 2131755509;
    public static final int in = 2131755510;
    public static final int in_days = 2131755511;
    public static final int inapp_only_owened = 2131755512;
    public static final int info_title = 2131755513;
    public static final int insert_group_name = 2131755514;
    public static final int insert_keywords = 2131755515;
    public static final int insert_promocode_title = 2131755516;
    public static final int insert_promocode_txt = 2131755517;
    public static final int invitation_cta = 2131755518;
    public static final int invitation_deep_link = 2131755519;
    public static final int invitation_message = 2131755520;
    public static final int invitation_title = 2131755521;
    public static final int invite_dialog_title = 2131755522;
    public static final int invite_sent_less = 2131755523;
    public static final int invite_sent_max_count = 2131755524;
    public static final int keywards_buy_credits = 2131755525;
    public static final int keyword = 2131755526;
    public static final int keyword_add_subscription = 2131755527;
    public static final int keyword_can_be_part_desc = 2131755528;
    public static final int keyword_desc = 2131755529;
    public static final int keyword_ends_in = 2131755530;
    public static final int keyword_notification = 2131755531;
    public static final int keyword_notification_channel = 2131755532;
    public static final int keyword_responder_profile = 2131755533;
    public static final int keyword_rewards_title = 2131755534;
    /**
     * keyword_rewards_title holds 2131755534, and txt_1 to txt_8 follow at 2131755535 to
     * 2131755542. txt_N therefore equals keyword_rewards_title + N; for example, txt_8 is
     * 2131755534 + 8 = 2131755542.
     */
    public static final int keyword_rewards_txt_1 = 2131755535;
    public static final int keyword_rewards_txt_2 = 2131755536;
    public static final int keyword_rewards_txt_3 = 2131755537;
    public static final int keyword_rewards_txt_4 = 2131755538;
    public static final int keyword_rewards_txt_5 = 2131755539;
    public static final int keyword_rewards_txt_6 = 2131755540;
    public static final int keyword_rewards_txt_7 = 2131755541;
    public static final int keyword_rewards_txt_8 = 2131755542;
    public static final int keyword_ringer_off = 2131755543;
    public static final int keyword_sale_expiration_msg = 2131755544;
    public static final int keyword_sale_expired_tomorrow_title = 2131755545;
    /**
     * The five special offers hold 2131755546 to 2131755550, and keyword_special_offer_title
     * follows at 2131755551. keyword_special_offer_1 + 5 therefore gives the title, not a sixth
     * offer.
     */
    public static final int keyword_special_offer_1 = 2131755546;
    public static final int keyword_special_offer_2 = 2131755547;
    public static final int keyword_special_offer_3 = 2131755548;
    public static final int keyword_special_offer_4 = 2131755549;
    public static final int keyword_special_offer_5 = 2131755550;
    public static final int keyword_special_offer_title = 2131755551;
    public static final int keyword_trial_count_tbl = 2131755552;
    public static final int keyword_turn_off_msg = 2131755553;
    public static final int keyword_vibration_off = 2131755554;
    public static final int keyword_warning_msg = 2131755555;
    public static final int keywords = 2131755556;
    public static final int keywords_empty_message = 2131755557;
    public static final int keywords_rewards_program = 2131755558;
    public static final int last_backup_time = 2131755559;
    public static final int last_backup_title = 2131755560;
    public static final int last_name = 2131755561;
    public static final int leave_without_saving = 2131755562;
    public static final int legal_msg_default = 2131755563;
    public static final int legal_title = 2131755564;
    public static final int legal_tooltip_desc = 2131755565;
    public static final int link_start = 2131755566;
    public static final int link_title = 2131755567;
    public static final int loading_group_contacts_msg = 2131755568;
    public static final int log_upload_finished_text = 2131755569;
    public static final int log_upload_text = 2131755570;
    public static final int log_upload_title = 2131755571;
    public static final int low_level_notification_channel = 2131755572;
    public static final int main_activate = 2131755573;
    public static final int main_buy_credits = 2131755574;
    public static final int main_create = 2131755575;
    public static final int main_groups_management = 2131755576;
    public static final int main_help = 2131755577;
    public static final int main_reports = 2131755578;
    public static final int main_rewards_program = 2131755579;
    public static final int main_set_time = 2131755580;
    public static final int main_subscr_management = 2131755581;
    public static final int media_notification_text = 2131755582;
    /**
     * The menu_ fields fill 32 consecutive values, from menu_about (2131755583) to menu_url
     * (2131755614).
     */
    public static final int menu_about = 2131755583;
    public static final int menu_add_feature = 2131755584;
    public static final int menu_alt_file_name = 2131755585;
    public static final int menu_backup = 2131755586;
    public static final int menu_bug_report = 2131755587;
    public static final int menu_copy_db = 2131755588;
    public static final int menu_dev_links = 2131755589;
    public static final int menu_dev_support = 2131755590;
    public static final int menu_diagnostic = 2131755591;
    public static final int menu_edit_keyword_status = 2131755592;
    public static final int menu_edit_responder_status = 2131755593;
    public static final int menu_edit_sender_status = 2131755594;
    public static final int menu_edit_subscr_msg_status = 2131755595;
    public static final int menu_facebook_login = 2131755596;
    public static final int menu_facebook_logout = 2131755597;
    public static final int menu_file_name = 2131755598;
    /**
     * Values strictly between menu_first_hidden (2131755599) and menu_last_hidden (2131755603) are
     * 2131755600 to 2131755602. These belong to menu_group_management, menu_help and
     * menu_keyword_dashboard, so a range test between the two bounds takes in exactly those three
     * fields.
     */
    public static final int menu_first_hidden = 2131755599;
    public static final int menu_group_management = 2131755600;
    public static final int menu_help = 2131755601;
    public static final int menu_keyword_dashboard = 2131755602;
    public static final int menu_last_hidden = 2131755603;
    public static final int menu_rate_us = 2131755604;
    public static final int menu_request_feature = 2131755605;
    public static final int menu_sent_list = 2131755606;
    public static final int menu_set_status = 2131755607;
    public static final int menu_settings = 2131755608;
    public static final int menu_stop_send_server_logs = 2131755609;
    public static final int menu_subscription = 2131755610;
    public static final int menu_subscription_management = 2131755611;
    public static final int menu_tell_a_frend = 2131755612;
    public static final int menu_title = 2131755613;
    public static final int menu_url = 2131755614;
    public static final int message = 2131755615;
    public static final int message_queued = 2131755616;
    public static final int message_size = 2131755617;
    public static final int messenger_send_button_text = 2131755618;
    /**
     * minute, minutes, minutes_2 and minutes_unit hold 2131755619 to 2131755622. hour
     * (2131755496), hours and hours_unit form their own run of three, so unit fields cannot be
     * reached from one another by a shared offset.
     */
    public static final int minute = 2131755619;
    public static final int minutes = 2131755620;
    public static final int minutes_2 = 2131755621;
    public static final int minutes_unit = 2131755622;
    /**
     * The ten missing_ fields take 2131755623 to 2131755632 in a row.
     */
    public static final int missing_debug_data = 2131755623;
    public static final int missing_legal_text_dlg_text = 2131755624;
    public static final int missing_message_text = 2131755625;
    public static final int missing_message_title = 2131755626;
    public static final int missing_messages_text = 2131755627;
    public static final int missing_pp_msg_or_link_dlg_text = 2131755628;
    public static final int missing_signature_dlg_text = 2131755629;
    public static final int missing_subscriptions_dlg_text = 2131755630;
    public static final int missing_tts_lang_text_dlg = 2131755631;
    public static final int missing_tts_text_dlg = 2131755632;
    public static final int mms_first_clarification = 2131755633;
    public static final int mms_received_message = 2131755634;
    public static final int mobile_phone = 2131755635;
    public static final int mobile_phone_type = 2131755636;
    public static final int month = 2131755637;
    public static final int months = 2131755638;
    /**
     * Holds 2131755663 after months at 2131755638, the widest skip in the class. No field here
     * holds any of the 24 values from 2131755639 to 2131755662.
     */
    public static final int mtrl_chip_close_icon_content_description = 2131755663;
    public static final int multiple_delete_confirmation_message = 2131755664;
    public static final int name = 2131755665;
    /**
     * Names compare character by character, and the digit 1 sorts before 6. That places
     * new_in_version_136 at 2131755666, below new_in_version_67 at 2131755667, even though its
     * name carries the larger number.
     */
    public static final int new_in_version_136 = 2131755666;
    public static final int new_in_version_67 = 2131755667;
    public static final int new_main_screen_msg = 2131755668;
    public static final int no_data_enabled = 2131755669;
    public static final int no_market = 2131755670;
    public static final int no_mms_apn = 2131755671;
    public static final int no_obligation = 2131755672;
    public static final int no_permissions_for_activate_profile = 2131755673;
    public static final int no_send_test_permissions = 2131755674;
    public static final int no_status_error_msg = 2131755675;
    public static final int not_allow_turn_off_vibration_only = 2131755676;
    public static final int notification = 2131755677;
    /**
     * off (2131755678) and on (2131755679) differ by one. btn_off (2131755169) and btn_on
     * (2131755171) have btn_ok (2131755170) between them, so switching a button id by adding or
     * subtracting one lands on btn_ok.
     */
    public static final int off = 2131755678;
    public static final int on = 2131755679;
    public static final int on_list = 2131755680;
    /**
     * one_month (2131755681), one_year (2131755682) and three_month (2131755899) are not spaced by
     * any rule. three_month_price_desc (2131755900) and year_price_desc (2131755959) are likewise
     * unrelated by offset.
     */
    public static final int one_month = 2131755681;
    public static final int one_year = 2131755682;
    /**
     * The opt_in_ and opt_out_ fields fill 2131755683 to 2131755701 with no break, each family
     * grouped by name.
     */
    public static final int opt_in_default_msg = 2131755683;
    public static final int opt_in_keyword_default = 2131755684;
    public static final int opt_in_message = 2131755685;
    public static final int opt_in_reply_default_msg = 2131755686;
    public static final int opt_in_reply_title = 2131755687;
    public static final int opt_in_reply_tooltip_desc = 2131755688;
    public static final int opt_in_subscribe_keyword_desc = 2131755689;
    public static final int opt_in_subscribe_keyword_title = 2131755690;
    public static final int opt_in_title = 2131755691;
    public static final int opt_in_tooltip_desc = 2131755692;
    public static final int opt_in_unsubscribe_keyword_desc = 2131755693;
    public static final int opt_out_default_msg = 2131755694;
    public static final int opt_out_replay_default_msg = 2131755695;
    public static final int opt_out_replay_keyword_default = 2131755696;
    public static final int opt_out_replay_title = 2131755697;
    public static final int opt_out_replay_tooltip_desc = 2131755698;
    public static final int opt_out_title = 2131755699;
    public static final int opt_out_tooltip_desc = 2131755700;
    public static final int opt_out_unsubscribe_keyword_title = 2131755701;
    public static final int other_phone_type = 2131755702;
    public static final int password_toggle_content_description = 2131755703;
    public static final int path_password_eye = 2131755704;
    public static final int path_password_eye_mask_strike_through = 2131755705;
    public static final int path_password_eye_mask_visible = 2131755706;
    public static final int path_password_strike_through = 2131755707;
    public static final int personalized_desc = 2131755708;
    public static final int personalized_list = 2131755709;
    public static final int please_input_name = 2131755710;
    public static final int please_input_phone = 2131755711;
    public static final int please_wait_title = 2131755712;
    public static final int privacy_default_msg = 2131755713;
    public static final int privacy_title = 2131755714;
    public static final int privacy_title_hint = 2131755715;
    public static final int privacy_tooltip_desc = 2131755716;
    public static final int profile_same_time_desc = 2131755717;
    public static final int profiles_title = 2131755718;
    /**
     * Holds 2131755720 after profiles_title at 2131755718, leaving 2131755719 unused in this
     * class.
     */
    public static final int promo_code = 2131755720;
    public static final int promocode_duplication_error = 2131755721;
    public static final int promocode_insert_error = 2131755722;
    public static final int promocode_inserted_sucessfull = 2131755723;
    public static final int rate_us_before_text = 2131755724;
    public static final int rationale_ask = 2131755725;
    public static final int rationale_ask_again = 2131755726;
    public static final int read_contacts_denied = 2131755727;
    public static final int received_sms_from = 2131755728;
    public static final int reduce_familiar_price = 2131755729;
    public static final int refreshing_notification_text = 2131755730;
    public static final int remind_later = 2131755731;
    /**
     * repeat and its four variants take 2131755732 to 2131755736 in name order: monthly, none,
     * weekly, yearly. repeat_none is therefore the middle value, not the lowest.
     */
    public static final int repeat = 2131755732;
    public static final int repeat_monthly = 2131755733;
    public static final int repeat_none = 2131755734;
    public static final int repeat_weekly = 2131755735;
    public static final int repeat_yearly = 2131755736;
    public static final int report_hint = 2131755737;
    public static final int request_feature_text = 2131755738;
    public static final int request_feature_title = 2131755739;
    public static final int request_text = 2131755740;
    public static final int resend_error_message = 2131755741;
    public static final int resend_error_messages = 2131755742;
    public static final int responder_activated_in_past = 2131755743;
    public static final int responder_notification_channel = 2131755744;
    public static final int responder_profile = 2131755745;
    public static final int restore_backup_desc = 2131755746;
    /**
     * The six run_ fields hold 2131755747 to 2131755752, ending at run_with_repeat.
     */
    public static final int run_by_date = 2131755747;
    public static final int run_by_date_descr = 2131755748;
    public static final int run_by_time = 2131755749;
    public static final int run_manual = 2131755750;
    public static final int run_status_time = 2131755751;
    public static final int run_with_repeat = 2131755752;
    /**
     * Holds 2131755760 after run_with_repeat at 2131755752, so the seven values from 2131755753 to
     * 2131755759 are unused here.
     */
    public static final int same_respond_time_worning = 2131755760;
    public static final int save_to_native_prefix = 2131755761;
    public static final int search_backup_info = 2131755762;
    public static final int search_hint = 2131755763;
    public static final int search_menu_title = 2131755764;
    public static final int seconds = 2131755765;
    public static final int select_audio = 2131755766;
    public static final int select_picture = 2131755767;
    public static final int select_subscription_defult = 2131755768;
    public static final int select_video = 2131755769;
    public static final int send_invite = 2131755770;
    public static final int send_not_more_than = 2131755771;
    public static final int send_opt_in = 2131755772;
    public static final int send_sms_denied = 2131755773;
    public static final int send_test_denied = 2131755774;
    public static final int send_test_title = 2131755775;
    public static final int sender_list = 2131755776;
    public static final int sender_list_tooltip = 2131755777;
    public static final int sender_notification = 2131755778;
    public static final int sender_notification_channel = 2131755779;
    public static final int sender_profile = 2131755780;
    public static final int sender_status_in_past = 2131755781;
    public static final int sending_count = 2131755782;
    public static final int sending_notification_text = 2131755783;
    public static final int sent_canceled = 2131755784;
    public static final int sent_count = 2131755785;
    public static final int sent_err = 2131755786;
    public static final int sent_inserted = 2131755787;
    public static final int sent_list_activate_description = 2131755788;
    public static final int sent_list_delete_sending = 2131755789;
    public static final int sent_list_title = 2131755790;
    public static final int sent_messages_count_txt = 2131755791;
    public static final int sent_ok = 2131755792;
    public static final int sent_process = 2131755793;
    public static final int set_alarm = 2131755794;
    public static final int set_block_desc = 2131755795;
    public static final int set_block_range_desc = 2131755796;
    public static final int set_date = 2131755797;
    public static final int set_first_activity_class = 2131755798;
    public static final int set_ignore_background_data_restriction = 2131755799;
    public static final int set_ignore_buttery_optimization = 2131755800;
    public static final int set_keyword_responder_status_class = 2131755801;
    public static final int set_keyword_title = 2131755802;
    public static final int set_name = 2131755803;
    public static final int set_responder_status_class = 2131755804;
    public static final int set_responder_title = 2131755805;
    public static final int set_sender_status_class = 2131755806;
    public static final int set_sender_title = 2131755807;
    public static final int set_status_duration = 2131755808;
    public static final int set_status_duration_land = 2131755809;
    public static final int set_status_empty_message = 2131755810;
    public static final int set_subscription_message_class = 2131755811;
    public static final int set_subscription_message_title = 2131755812;
    public static final int set_time = 2131755813;
    /**
     * The three setting_apn_ fields (2131755814 to 2131755816) are separate from settings_apn
     * (2131755819), which sits in the settings_ run below.
     */
    public static final int setting_apn_apn = 2131755814;
    public static final int setting_apn_port = 2131755815;
    public static final int setting_apn_proxy = 2131755816;
    /**
     * The settings_ fields fill 33 consecutive values, from 2131755817 to 2131755849.
     */
    public static final int settings_answer_once_time = 2131755817;
    public static final int settings_answer_once_time_min = 2131755818;
    public static final int settings_apn = 2131755819;
    public static final int settings_changes_saved = 2131755820;
    public static final int settings_custom_title = 2131755821;
    public static final int settings_dual_sim_replay_rules = 2131755822;
    public static final int settings_dual_sim_response_from = 2131755823;
    public static final int settings_dual_sim_response_from_receiver = 2131755824;
    public static final int settings_dual_sim_yes_no_checkbox = 2131755825;
    public static final int settings_general = 2131755826;
    public static final int settings_ignore_longer = 2131755827;
    public static final int settings_ignore_numbers = 2131755828;
    public static final int settings_ignore_shorter = 2131755829;
    public static final int settings_not_replay_emergency = 2131755830;
    public static final int settings_replay_calls_only = 2131755831;
    public static final int settings_replay_contacts_only = 2131755832;
    public static final int settings_replay_even_answered = 2131755833;
    public static final int settings_replay_non_contacts_only = 2131755834;
    public static final int settings_replay_once_to_number = 2131755835;
    public static final int settings_replay_only_personilized = 2131755836;
    public static final int settings_replay_rules = 2131755837;
    public static final int settings_replay_sms_only = 2131755838;
    public static final int settings_saved = 2131755839;
    public static final int settings_send_sms_title = 2131755840;
    public static final int settings_set_sms_limit = 2131755841;
    public static final int settings_set_sms_responder_max_wait_time = 2131755842;
    public static final int settings_set_sms_wait_time = 2131755843;
    public static final int settings_silent = 2131755844;
    public static final int settings_status_dependent_rules = 2131755845;
    public static final int settings_text_to_speech = 2131755846;
    public static final int settings_title = 2131755847;
    public static final int settings_tts_reading_spead = 2131755848;
    public static final int settings_vibration = 2131755849;
    public static final int share_string = 2131755850;
    public static final int share_string2 = 2131755851;
    public static final int short_app_name = 2131755852;
    public static final int short_type_responder = 2131755853;
    public static final int short_type_sender = 2131755854;
    public static final int show_debug_already = 2131755855;
    public static final int show_debug_countdown = 2131755856;
    public static final int show_promocode_countdown = 2131755857;
    public static final int signature_title = 2131755858;
    public static final int signature_tooltip_desc = 2131755859;
    public static final int silent_warning_msg = 2131755860;
    /**
     * sms_min_wait_time (2131755861) is followed by the two sms_responder_max_wait_time fields at
     * 2131755862 and 2131755863. Their numeric suffixes follow the value order, so the second
     * field is the first + 1.
     */
    public static final int sms_min_wait_time = 2131755861;
    public static final int sms_responder_max_wait_time1 = 2131755862;
    public static final int sms_responder_max_wait_time2 = 2131755863;
    public static final int sms_speed_limits_tooltip = 2131755864;
    public static final int start_block_range = 2131755865;
    public static final int status = 2131755866;
    public static final int status_activated = 2131755867;
    public static final int status_activated_and_run = 2131755868;
    public static final int status_bar_notification_info_overflow = 2131755869;
    public static final int status_deactivated = 2131755870;
    public static final int status_dependent_desc = 2131755871;
    public static final int status_info = 2131755872;
    public static final int status_name = 2131755873;
    public static final int status_run_in_past = 2131755874;
    public static final int status_run_now = 2131755875;
    public static final int status_title = 2131755876;
    public static final int status_type_tooltip = 2131755877;
    public static final int status_was_deleted = 2131755878;
    public static final int status_will_run_in = 2131755879;
    public static final int sub_unlimited_intro_title = 2131755880;
    public static final int subscribers_title = 2131755881;
    public static final int subscription_message_profile = 2131755882;
    public static final int subscription_name = 2131755883;
    public static final int subscriptions_title = 2131755884;
    public static final int supersale_notification_desc = 2131755885;
    public static final int support_btn = 2131755886;
    public static final int support_header = 2131755887;
    public static final int support_text = 2131755888;
    public static final int support_title = 2131755889;
    /**
     * The three tab_row_ fields hold 2131755890 to 2131755892, in name order: expiration_date,
     * keywords, subscription.
     */
    public static final int tab_row_expiration_date = 2131755890;
    public static final int tab_row_keywords = 2131755891;
    public static final int tab_row_subscription = 2131755892;
    public static final int tagmanager_preview_dialog_button = 2131755893;
    public static final int tagmanager_preview_dialog_message = 2131755894;
    public static final int tagmanager_preview_dialog_title = 2131755895;
    public static final int tell_header = 2131755896;
    public static final int text_is = 2131755897;
    public static final int text_to_speach_notification_text = 2131755898;
    public static final int three_month = 2131755899;
    public static final int three_month_price_desc = 2131755900;
    public static final int time_picker_dialog_title = 2131755901;
    public static final int title_buy_keyword = 2131755902;
    public static final int title_canceled = 2131755903;
    public static final int title_contact = 2131755904;
    public static final int title_date = 2131755905;
    public static final int title_details_log_status = 2131755906;
    public static final int title_end_date = 2131755907;
    public static final int title_error = 2131755908;
    public static final int title_keyword = 2131755909;
    public static final int title_phone = 2131755910;
    public static final int title_sending = 2131755911;
    public static final int title_sent = 2131755912;
    public static final int title_settings_dialog = 2131755913;
    public static final int title_start_date = 2131755914;
    public static final int title_status = 2131755915;
    public static final int to = 2131755916;
    public static final int toast_attachment_error = 2131755917;
    public static final int toast_attachment_max_count_reached = 2131755918;
    public static final int toast_report_sent = 2131755919;
    /**
     * tts_spead_fast (2131755920) sorts and numbers below tts_spead_slow (2131755921), so the
     * lower value belongs to the fast setting.
     */
    public static final int tts_spead_fast = 2131755920;
    public static final int tts_spead_slow = 2131755921;
    public static final int turn_off_debug_low_level_notifications_text = 2131755922;
    public static final int turn_off_low_level_notifications_text = 2131755923;
    public static final int turn_status = 2131755924;
    public static final int tw__login_btn_txt = 2131755925;
    public static final int twitter_consumer_key = 2131755926;
    public static final int twitter_consumer_secret = 2131755927;
    public static final int type = 2131755928;
    public static final int uncheck_btn = 2131755929;
    public static final int unknown_number = 2131755930;
    public static final int unlimited = 2131755931;
    public static final int unlimited_count = 2131755932;
    public static final int unlimited_promocode = 2131755933;
    public static final int unsubscribe_keywords = 2131755934;
    public static final int update_dialog_main_message = 2131755935;
    public static final int update_dialog_title = 2131755936;
    public static final int update_url = 2131755937;
    public static final int upgrade_to_pro_version = 2131755938;
    public static final int use_as_default = 2131755939;
    public static final int use_as_main_page = 2131755940;
    public static final int video_att_title = 2131755941;
    /**
     * The seven w fields hold 2131755942 to 2131755948 in the order of their digit prefixes. wN
     * therefore equals w0_sunday + N for N from 0 to 6; for example, w3_wednesday is 2131755942 +
     * 3 = 2131755945.
     */
    public static final int w0_sunday = 2131755942;
    public static final int w1_monday = 2131755943;
    public static final int w2_tuesday = 2131755944;
    public static final int w3_wednesday = 2131755945;
    public static final int w4_thursday = 2131755946;
    public static final int w5_friday = 2131755947;
    public static final int w6_saturday = 2131755948;
    /**
     * Holds 2131755949, which equals w0_sunday + 7. An offset that runs one past w6_saturday lands
     * on wait instead of wrapping back to w0_sunday.
     */
    public static final int wait = 2131755949;
    public static final int warning = 2131755950;
    public static final int warning_duplicate_keyword = 2131755951;
    public static final int warning_title = 2131755952;
    public static final int widget_onoff_name = 2131755953;
    public static final int widget_status = 2131755954;
    public static final int work_phone_type = 2131755955;
    public static final int worning_sms_apps = 2131755956;
    public static final int write_settings_access_description = 2131755957;
    public static final int wrong_pp_link = 2131755958;
    /**
     * Holds 2131755959, the highest value in the rising run. The fields after it do not follow
     * name order: blacklist_help_text sorts between bad_rating_title and
     * block_delete_confirmation, yet its value is higher than all of those fields.
     */
    public static final int year_price_desc = 2131755959;
    /**
     * Help texts of the status editor and its "status added" toast, numbered on from
     * year_price_desc (2131755960 to 2131755966) so no value above is taken twice.
     */
    public static final int blacklist_help_text = 2131755960;
    /**
     * emergency_help_text (2131755961) is a different int from emergency_desc (2131755333) and
     * emergency_list (2131755334). Code that picks help text by field needs this field, not a
     * look-alike.
     */
    public static final int emergency_help_text = 2131755961;
    /**
     * keyword_help_text (2131755962) and keyword_in_sentence_help_text (2131755963) are separate
     * from keyword_desc (2131755529) and keyword_can_be_part_desc (2131755528). No offset links
     * the help fields to the desc fields.
     */
    public static final int keyword_help_text = 2131755962;
    public static final int keyword_in_sentence_help_text = 2131755963;
    /**
     * personalized_help_text (2131755964) is unrelated to personalized_desc (2131755708). In the
     * same way, sender_help_text on the next line (2131755965) is unrelated to sender_list
     * (2131755776).
     */
    public static final int personalized_help_text = 2131755964;
    public static final int sender_help_text = 2131755965;
    /**
     * Holds 2131755966, the largest value in the class, so no field here uses any int above it. It
     * sits 15727681 below Integer.MAX_VALUE (2147483647), so small offsets added to it cannot
     * overflow.
     */
    public static final int toast_status_added = 2131755966;
}
