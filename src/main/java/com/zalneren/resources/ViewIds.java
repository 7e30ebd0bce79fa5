/*
 * Gives fixed int values to names that other code uses as view ids, so callers can refer to a view
 * by name instead of by the raw number. The class holds only public static final int fields with
 * literal values: it has no methods, nothing changes at run time, and nothing needs calls in any
 * order. Each field is a compile-time constant, so Java copies its value into every class that
 * reads it, and a change made here reaches callers only after they are recompiled. Values rise
 * down the file but skip some numbers, so an id should be looked up by its name and not worked out
 * from another id. The class-level unused suppression stops tools from warning about fields that
 * no code reads.
 */
package com.zalneren.resources;

/**
 * <p>Contains ids of views which are used in app</p>
 */
@SuppressWarnings("unused")
public final class ViewIds {

  /**
   * The six upper-case names take the lowest values in the class, 2131296256 through 2131296261,
   * one apart. Their capitals make no difference to the compiler: they are constant variables like
   * every other field here, and each one can be a case label in a switch. No two fields share a
   * value, so any set of them can be labels in one switch without a duplicate-label error.
   */
  public static final int ALT = 2131296256;
  public static final int CTRL = 2131296257;
  public static final int FUNCTION = 2131296258;
  public static final int META = 2131296259;
  public static final int SHIFT = 2131296260;
  /**
   * SYM ends the upper-case run at 2131296261, and the next field below takes 2131296262 with no
   * gap. The fields that have their own doc comments therefore sit in the same rising sequence as
   * the rest, and nothing separates them by value.
   */
  public static final int SYM = 2131296261;

  /**
   * Id of image in about box
   */
  public static final int about_image = 2131296262;
  /**
   * Id of about version text
   */
  public static final int about_version = 2131296263;
  /**
   * Id of version number in about box
   */
  public static final int about_version_number = 2131296264;

  /**
   * Id of account label field
   */
  public static final int account_label = 2131296265;
  /**
   * Id of account name field
   */
  public static final int account_name = 2131296266;
  /**
   * Id of accounts field
   */
  public static final int accounts = 2131296267;

  /**
   * action0 is used as it stands; the trailing digit is part of the name and is not an index. Its
   * value, 2131296268, follows directly after accounts at 2131296267.
   */
  public static final int action0 = 2131296268;

  /**
   * The seven action_bar names hold the unbroken run 2131296269 to 2131296275. A range test such
   * as id >= action_bar && id <= action_bar_title matches exactly these seven today. It would also
   * match any field later given a value inside that span, so testing each name is the more stable
   * choice.
   */
  public static final int action_bar = 2131296269;
  public static final int action_bar_activity_content = 2131296270;
  public static final int action_bar_container = 2131296271;
  public static final int action_bar_root = 2131296272;
  public static final int action_bar_spinner = 2131296273;
  public static final int action_bar_subtitle = 2131296274;
  public static final int action_bar_title = 2131296275;

  /**
   * From here the values go up by one per line for a long stretch, but the run is not unbroken all
   * the way down. Code that counts fields to find a value, or counts values to find a field, gets
   * the wrong answer once it crosses a skipped number.
   */
  public static final int action_btn = 2131296276;
  public static final int action_container = 2131296277;
  public static final int action_context_bar = 2131296278;
  public static final int action_divider = 2131296279;
  public static final int action_image = 2131296280;
  public static final int action_menu_divider = 2131296281;
  public static final int action_menu_presenter = 2131296282;
  public static final int action_mode_bar = 2131296283;
  public static final int action_mode_bar_stub = 2131296284;
  public static final int action_mode_close_button = 2131296285;
  public static final int action_text = 2131296286;
  public static final int actions = 2131296287;
  public static final int activate_layout = 2131296288;
  public static final int activity_chooser_view_content = 2131296289;
  public static final int add = 2131296290;
  public static final int add_attachment = 2131296291;
  public static final int add_block_number = 2131296292;
  public static final int add_block_number_layout = 2131296293;
  public static final int add_block_range = 2131296294;
  public static final int add_block_range_layout = 2131296295;
  public static final int add_btn = 2131296296;
  public static final int add_delete_view = 2131296297;
  public static final int add_group = 2131296298;
  public static final int add_opt_out_msg_cb = 2131296299;
  public static final int add_priv_policy_to_opt_in_cb = 2131296300;
  public static final int add_profile = 2131296301;
  public static final int add_signature_to_sender_subscription_cb = 2131296302;
  public static final int add_status = 2131296303;
  public static final int add_subscription = 2131296304;
  public static final int add_subscrition_tooltip = 2131296305;
  public static final int add_tag = 2131296306;
  public static final int adds_btn = 2131296307;
  public static final int adjust_height = 2131296308;
  public static final int adjust_width = 2131296309;
  public static final int alarm_sttings = 2131296310;
  public static final int alarm_time = 2131296311;
  /**
   * alertTitle is 2131296312 and always is 2131296314, so no field here holds 2131296313. This is
   * the first place where the sequence skips a number, and it is why an id cannot be found by
   * adding a count of lines to an earlier id.
   */
  public static final int alertTitle = 2131296312;
  public static final int always = 2131296314;
  public static final int answer_once_time_delim = 2131296315;
  public static final int answer_once_time_layout = 2131296316;
  public static final int answer_once_time_min = 2131296317;
  public static final int apnSearchGauge = 2131296318;
  public static final int appbar = 2131296319;
  public static final int assign_message = 2131296320;
  public static final int assign_msg = 2131296321;
  public static final int assign_title = 2131296322;
  public static final int async = 2131296323;
  public static final int audio_att = 2131296324;
  public static final int auto = 2131296325;
  public static final int automatic = 2131296326;
  public static final int backup_description = 2131296327;
  public static final int backup_found_title = 2131296328;
  public static final int backup_info = 2131296329;
  public static final int backup_message = 2131296330;
  public static final int backup_size = 2131296331;
  public static final int backup_time = 2131296332;
  /**
   * barrier is 2131296334 while backup_time above it is 2131296332. No field here holds
   * 2131296333, which makes a second skipped number in the first hundred fields.
   */
  public static final int barrier = 2131296334;
  public static final int baseline = 2131296335;
  public static final int beginning = 2131296336;
  public static final int billing_count = 2131296337;
  public static final int billing_period = 2131296338;
  public static final int billing_price = 2131296339;
  public static final int billing_price_desc = 2131296340;
  public static final int billing_title = 2131296341;
  public static final int block = 2131296342;
  public static final int block_button = 2131296343;
  public static final int block_count = 2131296344;
  public static final int block_list = 2131296345;
  public static final int block_number = 2131296346;
  public static final int block_tooltip = 2131296347;
  public static final int blocking = 2131296348;
  public static final int bottom = 2131296349;
  public static final int bottom_buttons = 2131296350;
  public static final int box_count = 2131296351;
  public static final int browser_actions_header_text = 2131296352;
  public static final int browser_actions_menu_item_icon = 2131296353;
  public static final int browser_actions_menu_item_text = 2131296354;
  public static final int browser_actions_menu_items = 2131296355;
  public static final int browser_actions_menu_view = 2131296356;
  /**
   * The btn_ names fill 25 consecutive values, 2131296357 for btn_app through 2131296381 for
   * btn_visit_web. Their order follows the names, not any grouping by screen, so adding a btn_
   * name would change which value lands on each later field only if the numbers were assigned
   * again.
   */
  public static final int btn_app = 2131296357;
  public static final int btn_back = 2131296358;
  public static final int btn_backup = 2131296359;
  public static final int btn_buy = 2131296360;
  public static final int btn_buy_additional_keywords = 2131296361;
  public static final int btn_buy_special_offer = 2131296362;
  public static final int btn_cancel = 2131296363;
  public static final int btn_close = 2131296364;
  public static final int btn_debug_turn_off = 2131296365;
  public static final int btn_export = 2131296366;
  public static final int btn_flash_log_to_file = 2131296367;
  public static final int btn_holder = 2131296368;
  public static final int btn_invite = 2131296369;
  public static final int btn_next = 2131296370;
  public static final int btn_off = 2131296371;
  public static final int btn_restore = 2131296372;
  public static final int btn_save = 2131296373;
  public static final int btn_send = 2131296374;
  public static final int btn_send_msg = 2131296375;
  public static final int btn_send_test = 2131296376;
  public static final int btn_set_time = 2131296377;
  public static final int btn_skip = 2131296378;
  public static final int btn_unlock_month_familiar = 2131296379;
  public static final int btn_validate = 2131296380;
  public static final int btn_visit_web = 2131296381;
  public static final int bug_description = 2131296382;
  public static final int button = 2131296383;
  public static final int buttonPanel = 2131296384;
  public static final int button_create = 2131296385;
  public static final int button_done = 2131296386;
  public static final int button_next = 2131296387;
  public static final int button_ok = 2131296388;
  public static final int buy_btn = 2131296389;
  public static final int buy_credits = 2131296390;
  public static final int calendar_view = 2131296391;
  public static final int can_be_part = 2131296392;
  /**
   * cancelButton (2131296393), cancel_Button (2131296395), cancel_btn (2131296399) and
   * cancel_button (2131296400) differ only in case or underscores. Java names are case-sensitive,
   * so all of them can exist at once, and each holds its own value. Picking the wrong spelling
   * still compiles but gives a different id. For example, cancel_Button where cancel_button was
   * meant yields 2131296395 instead of 2131296400.
   */
  public static final int cancelButton = 2131296393;
  public static final int cancelSearchButton = 2131296394;
  public static final int cancel_Button = 2131296395;
  public static final int cancel_action = 2131296396;
  public static final int cancel_add_btn = 2131296397;
  public static final int cancel_add_range_btn = 2131296398;
  public static final int cancel_btn = 2131296399;
  public static final int cancel_button = 2131296400;
  public static final int cancel_count = 2131296401;
  public static final int category_name = 2131296402;
  /**
   * center is 2131296403 and chains on the next line is 2131296406. No field here holds 2131296404
   * or 2131296405.
   */
  public static final int center = 2131296403;
  public static final int chains = 2131296406;
  public static final int check = 2131296407;
  public static final int checkbox = 2131296408;
  public static final int checkbox_delim = 2131296409;
  public static final int choose_run_by_date = 2131296410;
  public static final int choose_run_by_time = 2131296411;
  public static final int choose_run_by_weekdays = 2131296412;
  public static final int choose_run_manual = 2131296413;
  public static final int chronometer = 2131296414;
  public static final int circular = 2131296415;
  /**
   * close_window is 2131296418 while circular above it is 2131296415. This skips two values,
   * 2131296416 and 2131296417.
   */
  public static final int close_window = 2131296418;
  public static final int collapseActionView = 2131296419;
  public static final int column = 2131296420;
  public static final int column_reverse = 2131296421;
  /**
   * The ten com_ prefixed fields hold the unbroken run 2131296422 to 2131296431. Their long names
   * are used exactly as written. Their values sit in the same sequence as the app's own names, so
   * the prefix makes no difference to how they are compared or stored.
   */
  public static final int com_facebook_body_frame = 2131296422;
  public static final int com_facebook_button_xout = 2131296423;
  public static final int com_facebook_device_auth_instructions = 2131296424;
  public static final int com_facebook_fragment_container = 2131296425;
  public static final int com_facebook_login_fragment_progress_bar = 2131296426;
  public static final int com_facebook_smart_instructions_0 = 2131296427;
  public static final int com_facebook_smart_instructions_or = 2131296428;
  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131296429;
  public static final int com_facebook_tooltip_bubble_view_text_body = 2131296430;
  public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131296431;
  /**
   * confirmation_code (2131296432) and confirmation_code_layout (2131296433) sit next to each
   * other because their names sort together. Nothing in the class ties a _layout field to its base
   * field beyond that. The pattern does not hold generally: email is 2131296496 and email_layout
   * is 2131296499, three apart.
   */
  public static final int confirmation_code = 2131296432;
  public static final int confirmation_code_layout = 2131296433;
  public static final int contact_list = 2131296434;
  public static final int container = 2131296435;
  public static final int content = 2131296436;
  public static final int contentPanel = 2131296437;
  public static final int coordinator = 2131296438;
  public static final int country_list = 2131296439;
  public static final int create_layout = 2131296440;
  public static final int custom = 2131296441;
  public static final int customPanel = 2131296442;
  public static final int dark = 2131296443;
  public static final int data = 2131296444;
  public static final int date = 2131296445;
  public static final int day = 2131296446;
  public static final int days = 2131296447;
  public static final int debug_layout = 2131296448;
  public static final int debug_user_email = 2131296449;
  public static final int debug_user_name = 2131296450;
  public static final int decor_content_parent = 2131296451;
  public static final int default_activity_button = 2131296452;
  public static final int default_delim = 2131296453;
  public static final int default_delim2 = 2131296454;
  public static final int default_status_settings = 2131296455;
  /**
   * delete (2131296456), deleteProfile (2131296457), delete_btn (2131296458) and delete_id
   * (2131296460) are separate constants with separate values. As with the cancel names, a caller
   * using the wrong spelling compiles and silently compares against a different number.
   */
  public static final int delete = 2131296456;
  public static final int deleteProfile = 2131296457;
  public static final int delete_btn = 2131296458;
  public static final int delete_buttons_view = 2131296459;
  public static final int delete_id = 2131296460;
  public static final int delete_status = 2131296461;
  public static final int delete_subscriptinon = 2131296462;
  public static final int delim = 2131296463;
  public static final int descr = 2131296464;
  public static final int description_message = 2131296465;
  public static final int design_bottom_sheet = 2131296466;
  public static final int design_menu_item_action_area = 2131296467;
  public static final int design_menu_item_action_area_stub = 2131296468;
  public static final int design_menu_item_text = 2131296469;
  public static final int design_navigation_view = 2131296470;
  public static final int detatils = 2131296471;
  public static final int dialog_layout_root = 2131296472;
  public static final int dimensions = 2131296473;
  public static final int direct = 2131296474;
  public static final int disableHome = 2131296475;
  public static final int display_always = 2131296476;
  public static final int divider = 2131296477;
  public static final int dots_progress = 2131296478;
  public static final int drawer_layout = 2131296479;
  /**
   * The eight dual_sim_ names hold the run 2131296480 to 2131296487. Names that merely contain
   * replay_rules are not in this run. For example, replay_rules_settings is 2131296790, so
   * matching on a shared word in the name does not give a shared value range.
   */
  public static final int dual_sim_depend_delim = 2131296480;
  public static final int dual_sim_replay_rules_number_settings = 2131296481;
  public static final int dual_sim_replay_rules_settings = 2131296482;
  public static final int dual_sim_replay_rules_settings_title = 2131296483;
  public static final int dual_sim_replay_rules_title_layout = 2131296484;
  public static final int dual_sim_response_number = 2131296485;
  public static final int dual_sim_set_active = 2131296486;
  public static final int dual_sim_tooltip = 2131296487;
  public static final int duration_img = 2131296488;
  public static final int duration_text = 2131296489;
  public static final int dynamic = 2131296490;
  public static final int editProfile = 2131296491;
  public static final int edit_phone_number = 2131296492;
  public static final int edit_query = 2131296493;
  public static final int edit_status = 2131296494;
  public static final int edit_time = 2131296495;
  public static final int email = 2131296496;
  public static final int email_button = 2131296497;
  public static final int email_footer_tos_and_pp_text = 2131296498;
  public static final int email_layout = 2131296499;
  public static final int email_tos_and_pp_text = 2131296500;
  public static final int emergency = 2131296501;
  public static final int emergency_count = 2131296502;
  public static final int emergency_tooltip = 2131296503;
  /**
   * empty_list is 2131296504, one of several names spelled like common words. Because Java
   * resolves them through ViewIds, a local variable called empty_list would hide nothing here, but
   * a static import of this class plus a local of the same name would make the local win.
   */
  public static final int empty_list = 2131296504;
  public static final int enable_dual_sim_options = 2131296505;
  public static final int end = 2131296506;
  public static final int end_block_range = 2131296507;
  public static final int end_date = 2131296508;
  public static final int end_padder = 2131296509;
  /**
   * enter_file_name_et is 2131296512 while end_padder above it is 2131296509. No field here holds
   * 2131296510 or 2131296511.
   */
  public static final int enter_file_name_et = 2131296512;
  public static final int error_button = 2131296513;
  public static final int error_count = 2131296514;
  /**
   * The fourteen expand_ names hold 2131296516 to 2131296529, but the names that differ from them
   * only by the prefix are scattered elsewhere, so no fixed offset links a pair.
   * expand_general_settings is 2131296518 and general_settings is 2131296548, 30 apart.
   * expand_ignore_settings is 2131296520 and ignore_settings is 2131296579, 59 apart.
   */
  public static final int expand_activities_button = 2131296516;
  public static final int expand_dual_sim_replay_rules_settings = 2131296517;
  public static final int expand_general_settings = 2131296518;
  public static final int expand_help_replay_settings = 2131296519;
  public static final int expand_ignore_settings = 2131296520;
  public static final int expand_legal_settings = 2131296521;
  public static final int expand_opt_in_settings = 2131296522;
  public static final int expand_opt_out_replay_settings = 2131296523;
  public static final int expand_opt_out_settings = 2131296524;
  public static final int expand_privacy_settings = 2131296525;
  public static final int expand_replay_rules_settings = 2131296526;
  public static final int expand_send_sms_settings = 2131296527;
  public static final int expand_signature_settings = 2131296528;
  public static final int expand_status_dependent_settings = 2131296529;
  public static final int expanded_menu = 2131296530;
  public static final int export_btn = 2131296531;
  public static final int familiar_subscription_layout = 2131296532;
  /**
   * fill is 2131296533 and filled is 2131296536. Two values, 2131296534 and 2131296535, lie
   * between them with no name here.
   */
  public static final int fill = 2131296533;
  public static final int filled = 2131296536;
  public static final int first_name = 2131296537;
  public static final int fix_btn = 2131296538;
  public static final int fix_report_layout = 2131296539;
  public static final int fixed = 2131296540;
  public static final int flex_end = 2131296541;
  public static final int flex_start = 2131296542;
  public static final int forever = 2131296543;
  public static final int fragment_phone = 2131296544;
  public static final int fragment_register_email = 2131296545;
  public static final int from_time = 2131296546;
  public static final int general_delim = 2131296547;
  public static final int general_settings = 2131296548;
  public static final int general_settings_delim = 2131296549;
  public static final int general_settings_title = 2131296550;
  public static final int general_title_layout = 2131296551;
  public static final int ghost_view = 2131296552;
  public static final int go_home = 2131296553;
  public static final int gone = 2131296554;
  public static final int group_divider = 2131296555;
  /**
   * groups_management is 2131296557 while group_divider above it is 2131296555. No field here
   * holds 2131296556.
   */
  public static final int groups_management = 2131296557;
  public static final int has_alarm = 2131296558;
  public static final int header = 2131296559;
  public static final int heading = 2131296560;
  public static final int help = 2131296561;
  public static final int help_img = 2131296562;
  public static final int help_pager = 2131296563;
  public static final int help_replay_keywords = 2131296564;
  public static final int help_replay_msg = 2131296565;
  public static final int help_replay_settings = 2131296566;
  public static final int help_replay_title = 2131296567;
  public static final int help_replay_tooltip = 2131296568;
  public static final int help_text = 2131296569;
  public static final int home = 2131296570;
  public static final int homeAsUp = 2131296571;
  public static final int horizontal = 2131296572;
  public static final int hours = 2131296573;
  public static final int icon = 2131296574;
  public static final int icon_group = 2131296575;
  public static final int icon_only = 2131296576;
  public static final int ifRoom = 2131296577;
  public static final int ignore_longer = 2131296578;
  public static final int ignore_settings = 2131296579;
  public static final int ignore_settings_layout = 2131296580;
  public static final int ignore_settings_title = 2131296581;
  public static final int ignore_shorter = 2131296582;
  public static final int ignore_tooltip = 2131296583;
  public static final int image = 2131296584;
  public static final int imageButton = 2131296585;
  public static final int image_att = 2131296586;
  /**
   * img_1 to img_5 hold the consecutive values 2131296587 to 2131296591, so img_1 + (n - 1) gives
   * img_n for n from 1 to 5 with the current numbers. For example, n = 4 gives 2131296590, which
   * is img_4. That arithmetic depends on these five staying adjacent.
   */
  public static final int img_1 = 2131296587;
  public static final int img_2 = 2131296588;
  public static final int img_3 = 2131296589;
  public static final int img_4 = 2131296590;
  public static final int img_5 = 2131296591;
  public static final int in_time = 2131296592;
  public static final int info = 2131296593;
  public static final int inline = 2131296594;
  public static final int insert_promocode_layout_root = 2131296595;
  public static final int invisible = 2131296596;
  public static final int invisible_frame = 2131296597;
  public static final int italic = 2131296598;
  public static final int item = 2131296599;
  public static final int item_touch_helper_previous_elevation = 2131296600;
  public static final int keyword_in_sentence_tooltip = 2131296601;
  public static final int keyword_layout = 2131296602;
  public static final int keyword_ringer_layout = 2131296603;
  public static final int keyword_silent_mode = 2131296604;
  public static final int keyword_tooltip = 2131296605;
  public static final int keywords = 2131296606;
  public static final int keywords_billing_list = 2131296607;
  public static final int keywords_billing_list_v2 = 2131296608;
  public static final int keywords_buy_credits = 2131296609;
  public static final int keywords_layout = 2131296610;
  public static final int label = 2131296611;
  public static final int labeled = 2131296612;
  public static final int large = 2131296613;
  public static final int largeLabel = 2131296614;
  public static final int last_name = 2131296615;
  public static final int left = 2131296616;
  public static final int left_drawer = 2131296617;
  public static final int legal_msg = 2131296618;
  public static final int legal_settings = 2131296619;
  public static final int legal_title = 2131296620;
  public static final int legal_tooltip = 2131296621;
  public static final int light = 2131296622;
  /**
   * line1 and line3 are adjacent values, 2131296623 and 2131296624, so the digit in a name is not
   * an offset. line1 + 2 gives 2131296625, which is links_header, not another line field.
   */
  public static final int line1 = 2131296623;
  public static final int line3 = 2131296624;
  public static final int links_header = 2131296625;
  public static final int links_text = 2131296626;
  public static final int links_title = 2131296627;
  public static final int list = 2131296628;
  public static final int listMode = 2131296629;
  public static final int list_item = 2131296630;
  public static final int loading = 2131296631;
  public static final int loading_info = 2131296632;
  public static final int loading_spinner = 2131296633;
  public static final int logo = 2131296634;
  public static final int longer_days = 2131296635;
  public static final int main_button_layout = 2131296636;
  public static final int main_tos_and_pp = 2131296637;
  public static final int manual_delim = 2131296638;
  public static final int masked = 2131296639;
  public static final int media_actions = 2131296640;
  public static final int menu_list = 2131296641;
  public static final int message = 2131296642;
  public static final int message_title = 2131296643;
  public static final int message_with_link = 2131296644;
  public static final int messages_count = 2131296645;
  public static final int messenger_send_button = 2131296646;
  public static final int middle = 2131296647;
  public static final int mini = 2131296648;
  public static final int minutes = 2131296649;
  public static final int mobile_phone = 2131296650;
  /**
   * month is 2131296651 and the next field, mtrl_child_content_container, is 2131296698. The 46
   * values from 2131296652 to 2131296697 have no name here, which is the widest skip in the class.
   */
  public static final int month = 2131296651;
  public static final int mtrl_child_content_container = 2131296698;
  public static final int mtrl_internal_children_alpha_tag = 2131296699;
  public static final int multiply = 2131296700;
  public static final int mymenu = 2131296701;
  public static final int name = 2131296702;
  public static final int name_layout = 2131296703;
  public static final int navigation_header_container = 2131296704;
  public static final int never = 2131296705;
  public static final int never_display = 2131296706;
  public static final int new_account_name = 2131296707;
  public static final int new_status_name = 2131296708;
  public static final int next_text_btn = 2131296709;
  public static final int none = 2131296710;
  public static final int normal = 2131296711;
  public static final int not_replay_emergency = 2131296712;
  public static final int notification_background = 2131296713;
  public static final int notification_main_column = 2131296714;
  public static final int notification_main_column_container = 2131296715;
  public static final int nowrap = 2131296716;
  /**
   * number_one (2131296717) and number_two (2131296718) are one apart. The words in the names
   * carry no numeric meaning for the values they hold.
   */
  public static final int number_one = 2131296717;
  public static final int number_two = 2131296718;
  public static final int ok_button = 2131296719;
  public static final int open_graph = 2131296720;
  public static final int opt_in_keywords = 2131296721;
  public static final int opt_in_msg = 2131296722;
  public static final int opt_in_settings = 2131296723;
  public static final int opt_in_title = 2131296724;
  public static final int opt_in_tooltip = 2131296725;
  public static final int opt_out_msg = 2131296726;
  public static final int opt_out_replay_keywords = 2131296727;
  public static final int opt_out_replay_msg = 2131296728;
  public static final int opt_out_replay_settings = 2131296729;
  public static final int opt_out_replay_title = 2131296730;
  public static final int opt_out_replay_tooltip = 2131296731;
  public static final int opt_out_settings = 2131296732;
  public static final int opt_out_title = 2131296733;
  public static final int opt_out_tooltip = 2131296734;
  public static final int outline = 2131296735;
  public static final int packed = 2131296736;
  public static final int page = 2131296737;
  public static final int parallax = 2131296738;
  public static final int parent = 2131296739;
  public static final int parentPanel = 2131296740;
  public static final int parent_matrix = 2131296741;
  public static final int password = 2131296742;
  public static final int password_layout = 2131296743;
  public static final int percent = 2131296744;
  public static final int personalized = 2131296745;
  public static final int personalized_tooltip = 2131296746;
  public static final int personilized_count = 2131296747;
  public static final int phone_button = 2131296748;
  public static final int phone_layout = 2131296749;
  public static final int phone_number = 2131296750;
  public static final int pickers = 2131296751;
  public static final int pin = 2131296752;
  public static final int prev_text_btn = 2131296753;
  public static final int privacy_link = 2131296754;
  public static final int privacy_msg = 2131296755;
  public static final int privacy_settings = 2131296756;
  public static final int privacy_title = 2131296757;
  public static final int privacy_tooltip = 2131296758;
  public static final int profile_data = 2131296759;
  public static final int profile_name = 2131296760;
  public static final int profile_settings = 2131296761;
  public static final int profiles_list = 2131296762;
  public static final int progress_bar = 2131296763;
  public static final int progress_circular = 2131296764;
  public static final int progress_horizontal = 2131296765;
  public static final int promo_code = 2131296766;
  public static final int radio = 2131296767;
  /**
   * radioButton1, radioButton2 and radioGroup hold 2131296768 to 2131296770 in that order. A
   * lookup that distinguishes the two buttons by value can rely only on the names, since the group
   * id directly follows and would be reached by the same +1 step.
   */
  public static final int radioButton1 = 2131296768;
  public static final int radioButton2 = 2131296769;
  public static final int radioGroup = 2131296770;
  public static final int radio_expiration_in = 2131296771;
  public static final int radio_expiration_to = 2131296772;
  public static final int recipient = 2131296773;
  /**
   * The seven repeat_ names hold the run 2131296774 to 2131296780. repeat_weekly_img (2131296779)
   * falls between repeat_weekly and repeat_yearly because the names sort that way, so the run
   * mixes differently suffixed names.
   */
  public static final int repeat_data = 2131296774;
  public static final int repeat_group = 2131296775;
  public static final int repeat_monthly = 2131296776;
  public static final int repeat_none = 2131296777;
  public static final int repeat_weekly = 2131296778;
  public static final int repeat_weekly_img = 2131296779;
  public static final int repeat_yearly = 2131296780;
  /**
   * The thirteen replay_ names hold 2131296781 to 2131296793. The run is broken by no other
   * prefix, but names such as help_replay_msg (2131296565) and opt_out_replay_msg (2131296728) are
   * far away, so a value range cannot stand in for a name filter.
   */
  public static final int replay_calls = 2131296781;
  public static final int replay_contacts = 2131296782;
  public static final int replay_even_answered = 2131296783;
  public static final int replay_non_contacts = 2131296784;
  public static final int replay_once = 2131296785;
  public static final int replay_once_delim = 2131296786;
  public static final int replay_once_layout = 2131296787;
  public static final int replay_only_personilized = 2131296788;
  public static final int replay_rules_delim = 2131296789;
  public static final int replay_rules_settings = 2131296790;
  public static final int replay_rules_settings_title = 2131296791;
  public static final int replay_rules_title_layout = 2131296792;
  public static final int replay_sms = 2131296793;
  public static final int report_btn = 2131296794;
  public static final int reports = 2131296795;
  public static final int resend_barrier = 2131296796;
  public static final int resend_code = 2131296797;
  public static final int resp_ringer_layout = 2131296798;
  public static final int resp_vibration_layout = 2131296799;
  public static final int responder_list_data = 2131296800;
  public static final int responder_type_data = 2131296801;
  public static final int restore_buttons = 2131296802;
  public static final int right = 2131296803;
  public static final int right_icon = 2131296804;
  public static final int right_side = 2131296805;
  public static final int ringer_vibration_delim = 2131296806;
  public static final int rlc = 2131296807;
  public static final int root = 2131296808;
  public static final int row = 2131296809;
  public static final int row_reverse = 2131296810;
  public static final int run_by_date_description = 2131296811;
  public static final int save_image_matrix = 2131296812;
  public static final int save_non_transition_alpha = 2131296813;
  public static final int save_scale_type = 2131296814;
  public static final int screen = 2131296815;
  /**
   * scrl is 2131296816 and scrollIndicatorDown is 2131296818. No field here holds 2131296817.
   */
  public static final int scrl = 2131296816;
  public static final int scrollIndicatorDown = 2131296818;
  public static final int scrollIndicatorUp = 2131296819;
  public static final int scrollView = 2131296820;
  public static final int scrollable = 2131296821;
  public static final int searchEdit = 2131296822;
  public static final int search_backup = 2131296823;
  public static final int search_badge = 2131296824;
  public static final int search_bar = 2131296825;
  public static final int search_button = 2131296826;
  public static final int search_close_btn = 2131296827;
  public static final int search_edit_frame = 2131296828;
  public static final int search_go_btn = 2131296829;
  public static final int search_layout = 2131296830;
  public static final int search_mag_icon = 2131296831;
  public static final int search_plate = 2131296832;
  public static final int search_src_text = 2131296833;
  public static final int search_voice_btn = 2131296834;
  public static final int select_all_btn = 2131296835;
  public static final int select_dialog_listview = 2131296836;
  public static final int selected = 2131296837;
  public static final int send_by_date = 2131296838;
  public static final int send_by_time = 2131296839;
  public static final int send_code = 2131296840;
  public static final int send_date = 2131296841;
  public static final int send_sms_settings = 2131296842;
  public static final int send_sms_title_layout = 2131296843;
  public static final int send_sms_tooltip = 2131296844;
  public static final int send_sms_tos = 2131296845;
  public static final int sender_count = 2131296846;
  public static final int sender_date = 2131296847;
  public static final int sender_edit = 2131296848;
  public static final int sender_list_data = 2131296849;
  public static final int sender_subscription = 2131296850;
  public static final int sender_time = 2131296851;
  public static final int sender_tooltip = 2131296852;
  public static final int sender_type_data = 2131296853;
  public static final int sending_count = 2131296854;
  public static final int sending_progress = 2131296855;
  public static final int sent_count = 2131296856;
  public static final int sent_item_id = 2131296857;
  public static final int set_alarm = 2131296858;
  public static final int set_name = 2131296859;
  public static final int set_sms_limit = 2131296860;
  public static final int set_sms_responder_max_wait_time = 2131296861;
  public static final int set_sms_wait_time = 2131296862;
  public static final int set_time_layout = 2131296863;
  public static final int settings_send_sms_title = 2131296864;
  public static final int share_btn = 2131296865;
  public static final int shortcut = 2131296866;
  public static final int shorter_days = 2131296867;
  public static final int showCustom = 2131296868;
  public static final int showHome = 2131296869;
  public static final int showTitle = 2131296870;
  public static final int signature_msg = 2131296871;
  public static final int signature_settings = 2131296872;
  public static final int signature_title = 2131296873;
  public static final int signature_tooltip = 2131296874;
  public static final int silent_mode = 2131296875;
  public static final int small = 2131296876;
  public static final int smallLabel = 2131296877;
  /**
   * The twelve sms_ names hold 2131296878 to 2131296889 without a break. Related names such as
   * set_sms_limit (2131296860) and sms_set_limit_layout (2131296887) differ only in word order and
   * must not be confused, since both compile.
   */
  public static final int sms_limit = 2131296878;
  public static final int sms_limit_layout = 2131296879;
  public static final int sms_limit_period = 2131296880;
  public static final int sms_min_wait = 2131296881;
  public static final int sms_min_wait_layout = 2131296882;
  public static final int sms_min_wait_layout2 = 2131296883;
  public static final int sms_responder_delim = 2131296884;
  public static final int sms_responder_max_wait = 2131296885;
  public static final int sms_responder_max_wait_layout = 2131296886;
  public static final int sms_set_limit_layout = 2131296887;
  public static final int sms_to_responder_layout = 2131296888;
  public static final int sms_wait_time_layout = 2131296889;
  /**
   * snackbar_text is 2131296891 and space_around is 2131296894. The values 2131296892 and
   * 2131296893 have no name here.
   */
  public static final int snackbar_action = 2131296890;
  public static final int snackbar_text = 2131296891;
  public static final int space_around = 2131296894;
  public static final int space_between = 2131296895;
  public static final int space_evenly = 2131296896;
  public static final int spacer = 2131296897;
  public static final int special_offer_1 = 2131296898;
  public static final int split_action_bar = 2131296899;
  public static final int spread = 2131296900;
  public static final int spread_inside = 2131296901;
  public static final int src_atop = 2131296902;
  public static final int src_in = 2131296903;
  public static final int src_over = 2131296904;
  public static final int standard = 2131296905;
  public static final int start = 2131296906;
  public static final int startView = 2131296907;
  public static final int start_block_range = 2131296908;
  public static final int start_date = 2131296909;
  public static final int start_debug_layout_root = 2131296910;
  public static final int start_sending_time = 2131296911;
  public static final int start_time_description = 2131296912;
  public static final int state = 2131296913;
  public static final int status = 2131296914;
  public static final int status_bar_latest_event_content = 2131296915;
  public static final int status_depend_delim = 2131296916;
  public static final int status_dependent_rules_settings = 2131296917;
  public static final int status_dependent_rules_settings_title = 2131296918;
  public static final int status_dependent_rules_title_layout = 2131296919;
  public static final int status_dependent_tooltip = 2131296920;
  public static final int status_name = 2131296921;
  public static final int statuses = 2131296922;
  /**
   * The step_ names are not evenly spaced because each step has a different number of extra
   * fields. step_1 is 2131296923, step_2 is 2131296926 and step_3 is 2131296930, since step_2_desc
   * takes 2131296927. So step_1 + 3 * 2 gives 2131296929, which is step_2_progress_button and not
   * step_3.
   */
  public static final int step_1 = 2131296923;
  public static final int step_1_error_msg = 2131296924;
  public static final int step_1_progress_button = 2131296925;
  public static final int step_2 = 2131296926;
  public static final int step_2_desc = 2131296927;
  public static final int step_2_error_msg = 2131296928;
  public static final int step_2_progress_button = 2131296929;
  public static final int step_3 = 2131296930;
  public static final int step_3_error_msg = 2131296931;
  public static final int step_3_progress_button = 2131296932;
  public static final int step_4 = 2131296933;
  public static final int step_4_error_msg = 2131296934;
  public static final int step_4_progress_button = 2131296935;
  public static final int step_5 = 2131296936;
  public static final int step_5_error_msg = 2131296937;
  public static final int step_5_progress_button = 2131296938;
  public static final int step_6 = 2131296939;
  public static final int step_6_error_msg = 2131296940;
  public static final int step_6_progress_button = 2131296941;
  public static final int stretch = 2131296942;
  public static final int submenuarrow = 2131296943;
  public static final int submit_area = 2131296944;
  public static final int submit_confirmation_code = 2131296945;
  public static final int subscr_management = 2131296946;
  public static final int subscribe_keywords = 2131296947;
  public static final int subscribe_offer_replay = 2131296948;
  public static final int subscribers_edit = 2131296949;
  public static final int subscription_layout = 2131296950;
  public static final int subscription_name = 2131296951;
  public static final int subscription_offer = 2131296952;
  public static final int subscription_offer_replay_tooltip = 2131296953;
  public static final int subscription_offer_tooltip = 2131296954;
  public static final int subscriptions = 2131296955;
  public static final int subscriptions_table = 2131296956;
  public static final int subscrition_keywords_tooltip = 2131296957;
  /**
   * switchbutton (2131296958) and togglebutton (2131296991) are lower-case single words unlike the
   * camel-case names nearby. Their spelling must be matched exactly by callers.
   */
  public static final int switchbutton = 2131296958;
  public static final int tabMode = 2131296959;
  public static final int tab_layout = 2131296960;
  public static final int tag_transition_group = 2131296961;
  public static final int tag_unhandled_key_event_manager = 2131296962;
  public static final int tag_unhandled_key_listeners = 2131296963;
  /**
   * text (2131296964), text1 (2131296965), text2 (2131296966), textView (2131296970), text_1
   * (2131296971) and text_view (2131296976) are all distinct constants. Names that differ only by
   * an underscore, such as textView and text_view, hold different values, so swapping them
   * compiles but changes the id.
   */
  public static final int text = 2131296964;
  public static final int text1 = 2131296965;
  public static final int text2 = 2131296966;
  public static final int textSpacerNoButtons = 2131296967;
  public static final int textSpacerNoTitle = 2131296968;
  /**
   * textView is 2131296970 while textSpacerNoTitle above it is 2131296968. No field here holds
   * 2131296969.
   */
  public static final int textView = 2131296970;
  public static final int text_1 = 2131296971;
  public static final int text_2 = 2131296972;
  public static final int text_3 = 2131296973;
  public static final int text_input_password_toggle = 2131296974;
  public static final int text_to_speech = 2131296975;
  public static final int text_view = 2131296976;
  public static final int textinput_counter = 2131296977;
  public static final int textinput_error = 2131296978;
  public static final int textinput_helper_text = 2131296979;
  public static final int textmsg = 2131296980;
  public static final int ticker = 2131296981;
  public static final int time = 2131296982;
  public static final int timeUnitText = 2131296983;
  public static final int time_duration = 2131296984;
  public static final int time_manual = 2131296985;
  public static final int title = 2131296986;
  public static final int titleDividerNoCustom = 2131296987;
  public static final int title_layout = 2131296988;
  public static final int title_template = 2131296989;
  public static final int to_time = 2131296990;
  public static final int togglebutton = 2131296991;
  public static final int toolbar = 2131296992;
  public static final int toolbar_text = 2131296993;
  public static final int tooltip_text = 2131296994;
  public static final int top = 2131296995;
  public static final int topPanel = 2131296996;
  public static final int top_buttons = 2131296997;
  public static final int top_progress_bar = 2131296998;
  public static final int touch_outside = 2131296999;
  /**
   * The five transition_ names hold 2131297000 to 2131297004. They cross the point where the
   * values pass 2131297000, which matters only to code that formats ids with a fixed width.
   */
  public static final int transition_current_scene = 2131297000;
  public static final int transition_layout_save = 2131297001;
  public static final int transition_position = 2131297002;
  public static final int transition_scene_layoutid_cache = 2131297003;
  public static final int transition_transform = 2131297004;
  public static final int trouble_signing_in = 2131297005;
  public static final int tts_reading_spead = 2131297006;
  public static final int tts_settings = 2131297007;
  public static final int tts_settings_delim = 2131297008;
  public static final int tts_spead = 2131297009;
  public static final int turn_delete_on = 2131297010;
  /**
   * tw__spinner and tw__web_view keep their double underscore. Java treats it as an ordinary part
   * of the name, so a single-underscore spelling would be a different, undeclared identifier.
   */
  public static final int tw__spinner = 2131297011;
  public static final int tw__web_view = 2131297012;
  public static final int type_image = 2131297013;
  public static final int uniform = 2131297014;
  public static final int unknown = 2131297015;
  public static final int unlabeled = 2131297016;
  public static final int unselect_all_btn = 2131297017;
  public static final int unsubscribe_keywords = 2131297018;
  public static final int unsubscrition_keywords_tooltip = 2131297019;
  public static final int up = 2131297020;
  public static final int uploading = 2131297021;
  public static final int useAsDefault = 2131297022;
  public static final int useLogo = 2131297023;
  public static final int use_as_home_cb = 2131297024;
  public static final int use_as_home_layout = 2131297025;
  public static final int user_msg = 2131297026;
  public static final int userpic = 2131297027;
  public static final int v1 = 2131297028;
  public static final int vibration_off = 2131297029;
  public static final int video_att = 2131297030;
  public static final int view_offset_helper = 2131297031;
  public static final int viewpager = 2131297032;
  /**
   * visible is 2131297033 and w0_sunday is 2131297035. No field here holds 2131297034, the last
   * skipped value in the class.
   */
  public static final int visible = 2131297033;
  /**
   * w0_sunday to w6_saturday hold the consecutive values 2131297035 to 2131297041, so w0_sunday +
   * n maps an index n from 0 to 6 onto these fields today. For example, n = 3 gives 2131297038,
   * which is w3_wednesday. Inserting any value inside that run would break such arithmetic.
   */
  public static final int w0_sunday = 2131297035;
  public static final int w1_monday = 2131297036;
  public static final int w2_tuesday = 2131297037;
  public static final int w3_wednesday = 2131297038;
  public static final int w4_thursday = 2131297039;
  public static final int w5_friday = 2131297040;
  public static final int w6_saturday = 2131297041;
  public static final int welcome_back_idp_button = 2131297042;
  public static final int welcome_back_idp_prompt = 2131297043;
  public static final int welcome_back_password_body = 2131297044;
  public static final int wide = 2131297045;
  public static final int withText = 2131297046;
  public static final int wrap = 2131297047;
  public static final int wrap_content = 2131297048;
  public static final int wrap_reverse = 2131297049;
  /**
   * year holds the highest value, 2131297050, 794 above ALT at 2131296256. It is still 16186597
   * below Integer.MAX_VALUE (2147483647), so every value here fits in an int, stays positive, and
   * compares correctly with == or <.
   */
  public static final int year = 2131297050;
}
