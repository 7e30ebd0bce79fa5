/*
 * Re-exports the app's layout ids from this package's R, one field per layout file, each under the
 * file's own name and spelling.
 */
package com.zalneren.resources;

/**
 * Holder of layout ids. The values come from the R that aapt makes from res/layout, so they
 * always match the packaged layouts.
 */
public final class LayoutRes {

    /**
     * A layout missing from res/layout leaves R without the field, and this class then fails to
     * compile; removing a layout means deleting its line here too.
     */
    public static final int about = R.layout.about;
    public static final int add_contact = R.layout.add_contact;
    public static final int add_group = R.layout.add_group;
    public static final int add_status = R.layout.add_status;
    public static final int alarm_dialog = R.layout.alarm_dialog;
    public static final int assign_personilized_message_dailog = R.layout.assign_personilized_message_dailog;
    public static final int attachment_chooser = R.layout.attachment_chooser;
    public static final int backup_restore = R.layout.backup_restore;
    public static final int backup_store = R.layout.backup_store;
    public static final int block_list = R.layout.block_list;
    /**
     * checkbox is a layout id, not a view id, despite the widget-like name.
     */
    public static final int checkbox = R.layout.checkbox;
    public static final int contact_list = R.layout.contact_list;
    public static final int diagnostic = R.layout.diagnostic;
    public static final int edit_status = R.layout.edit_status;
    public static final int edit_subscription = R.layout.edit_subscription;
    public static final int export_file_dialog = R.layout.export_file_dialog;
    public static final int fragment_screen_help_page = R.layout.fragment_screen_help_page;
    public static final int general_subscription = R.layout.general_subscription;
    public static final int group_item = R.layout.group_item;
    public static final int help = R.layout.help;
    public static final int insert_promocode = R.layout.insert_promocode;
    public static final int keyword_billing_item = R.layout.keyword_billing_item;
    public static final int keyword_dashboard = R.layout.keyword_dashboard;
    public static final int keyword_rewards = R.layout.keyword_rewards;
    public static final int keyword_subscriptions = R.layout.keyword_subscriptions;
    public static final int links = R.layout.links;
    /**
     * Several screens come as a plain layout and a _with_ad layout: main, set_responder_status and
     * set_sender_status. AdsTest looks for a view named banner on the main screen and on another
     * _with_ad screen.
     */
    public static final int main = R.layout.main;
    public static final int main_with_ad = R.layout.main_with_ad;
    public static final int menu_first_item = R.layout.menu_first_item;
    public static final int menu_item = R.layout.menu_item;
    public static final int profile_fragment = R.layout.profile_fragment;
    public static final int profile_item = R.layout.profile_item;
    public static final int progress_check_button = R.layout.progress_check_button;
    public static final int remove_adds = R.layout.remove_adds;
    public static final int request = R.layout.request;
    public static final int score_board = R.layout.score_board;
    public static final int sent_details_item = R.layout.sent_details_item;
    public static final int sent_item = R.layout.sent_item;
    public static final int sent_list = R.layout.sent_list;
    public static final int set_keyword_responder_status = R.layout.set_keyword_responder_status;
    public static final int set_profile_with_ad = R.layout.set_profile_with_ad;
    public static final int set_responder_status = R.layout.set_responder_status;
    public static final int set_responder_status_with_ad = R.layout.set_responder_status_with_ad;
    public static final int set_sender_status = R.layout.set_sender_status;
    public static final int set_sender_status_with_ad = R.layout.set_sender_status_with_ad;
    /**
     * settings is a layout id, separate from the Settings class of the screen package.
     */
    public static final int settings = R.layout.settings;
    public static final int short_status = R.layout.short_status;
    /**
     * The deleted-list layouts come as a one-string item, its title row and a two-string item.
     */
    public static final int simple_deleted_list_item = R.layout.simple_deleted_list_item;
    public static final int simple_deleted_list_title_item = R.layout.simple_deleted_list_title_item;
    public static final int simple_list_item = R.layout.simple_list_item;
    /**
     * This is the app's own simple_list_item_1 from this package's R, not the platform's
     * android.R.layout.simple_list_item_1 of the same name.
     */
    public static final int simple_list_item_1 = R.layout.simple_list_item_1;
    public static final int start_debug_mode = R.layout.start_debug_mode;
    /**
     * time_unit shares its name with the TimeUnit styleable in StyleableRes but is a layout id, a
     * different resource type.
     */
    public static final int time_unit = R.layout.time_unit;
    public static final int two_str_deleted_list_item = R.layout.two_str_deleted_list_item;
}
