/*
 * Keeps the app's navigation menu in the SQLite "menu" table: it builds default entries from
 * localized strings and AppConfig flags, stores them, reads them back filtered and grouped, and
 * updates icons and visibility. Writes go through buildMenuItems and toContentValues into inserts.
 * Reads go through queryMenuItems, which turns each row into a MenuData with extractMenuItem,
 * drops rows that fail isMenuItemAllowed, and groups rows that have a subname. The constructor
 * caches the localized labels that the name matching depends on. Every method logs and swallows
 * its exceptions, so callers get empty lists, null or partly applied changes rather than an error.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.MenuData;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.logging.Logger;
import com.zalneren.resources.R;

import java.util.ArrayList;

/**
 * Reads and writes the "menu" table. refreshIcons, getImageIdByName and isMenuItemAllowed identify
 * rows by their localized display name.
 */
public class MenuTable {

    /**
     * extractMenuItem reads these columns by position (0 to 13), so reordering or inserting a
     * column here means changing every index there too.
     */
    private static final String[] MENU_COLUMNS = new String[]{"id", "name", "subname", "icon", "left_image", "image", "open_screen", "link", "category_id", "static", "type", "iabilling_sku", "iabilling_feature", "visible"};

    /**
     * Bound with the menu id turned into a string, as setMenuVisible does.
     */
    public static final String ID_WHERE = "id" + "=?";
    private static final String STATIC_WHERE = "static" + "=1";
    /**
     * Used by saveMenuItems to remove only rows whose static flag is 0 before a sync.
     */
    private static final String DYNAMIC_WHERE = "static" + "=0";
    /**
     * Rows are shown only when visible is 1, which is how setMenuVisible's boolean is stored.
     */
    private static final String VISIBLE_WHERE = "visible" + "=1";
    /**
     * Concatenated at class load into the literal clause type=2; getSubmenuItems uses it without
     * bind arguments.
     */
    private static final String MENU_TYPE_WHERE = "type" + "=" + 2;
    /**
     * Bound with the feature string passed to getMenuItemByFeature.
     */
    private static final String FEATURE_WHERE = "iabilling_feature" + "=?";

    private SQLiteDatabase database;
    /**
     * Kept for later string lookups and for the AppConfig, SettingsHandler and DbHandler calls
     * made while querying.
     */
    private Context context;

    /**
     * Which optional items appear depends on AppConfig at call time, so the list can differ
     * between calls. The first item has no name, which lines up with getImageIdByName returning the
     * launcher icon for null.
     */
    private static MenuData[] buildMenuItems(Context context) {
        // Resolved at runtime, so the stored open_screen value for the set-status entry depends on
        // whatever class the application returns.
        String setStatusActivity = CallsAutoresponderApplication.getStatusActivityClass(context).getName();
        // False only when there is no MMS and AppConfig.saveSmsInNative is true; for example
        // hasMms=false with saveSmsInNative=true gives false and leaves out the sent-list entry,
        // and every other combination gives true.
        boolean saveSmsInNative = !AppConfig.hasMms(context) && AppConfig.saveSmsInNative(context)? false: true;
        boolean showKeywordDashboard = AppConfig.hasKeywords(context)? true: false;

        ArrayList<MenuData> result = new ArrayList<MenuData>();

        result.add(new MenuData(null, R.drawable.ic_launcher, 1, false, true, null));

        // Login and logout share the same target screen; isMenuItemAllowed decides which of the
        // two, if either, reaches the caller.
        result.add(new MenuData(context.getString(R.string.menu_facebook_login), R.drawable.ic_menu_login, 1, false, true, "com.facebook.accountkit.AccountKitActivity"));
        result.add(new MenuData(context.getString(R.string.menu_facebook_logout), R.drawable.ic_menu_logout, 1, false, true, "com.facebook.accountkit.AccountKitActivity"));

        result.add(new MenuData(context.getString(R.string.menu_set_status), R.drawable.ic_set_status_turn_status, 1, false, true, setStatusActivity));
        result.add(new MenuData(context.getString(R.string.menu_edit_responder_status), R.drawable.ic_edistatus_plus, 1, false, true, "com.zalneren.callsautoresponder.screen.EditResponderStatus"));
        result.add(new MenuData(context.getString(R.string.menu_edit_keyword_status), R.drawable.ic_menu_add_status, 1, false, true, "com.zalneren.callsautoresponder.screen.EditKeywordRespStatus"));
        result.add(new MenuData(context.getString(R.string.menu_edit_sender_status), R.drawable.ic_add_edit_schedule, 1, false, true, "com.zalneren.callsautoresponder.screen.EditSenderStatus"));
        result.add(new MenuData(context.getString(R.string.menu_edit_subscr_msg_status), R.drawable.ic_add_edit_subscription, 1, false, true, "com.zalneren.callsautoresponder.screen.EditSubscriptionMsgStatus"));
        result.add(new MenuData(context.getString(R.string.menu_subscription_management), R.drawable.ic_subscription_management, 1, false, true, "com.zalneren.callsautoresponder.screen.EditSubscriptionMessage"));
        result.add(new MenuData(context.getString(R.string.menu_settings), R.drawable.ic_menu_settings, 1, false, true, "com.zalneren.callsautoresponder.screen.Settings"));
        if (saveSmsInNative) {
            result.add(new MenuData(context.getString(R.string.menu_sent_list), R.drawable.ic_menu_sent_list, 1, false, true, "com.zalneren.callsautoresponder.screen.SentList"));
        }
        if (showKeywordDashboard) {
            result.add(new MenuData(context.getString(R.string.menu_keyword_dashboard), R.drawable.ic_subscription_managment, 1, false, true, "com.zalneren.callsautoresponder.screen.KeywordDashboard"));
        }
        result.add(new MenuData(context.getString(R.string.menu_group_management), R.drawable.ic_group_managment, 1, false, true, "com.zalneren.callsautoresponder.screen.GroupChooser"));
        result.add(new MenuData(context.getString(R.string.menu_subscription), R.drawable.ic_subscription_managment, 1, false, true, "com.zalneren.callsautoresponder.screen.Subscription"));

        result.add(new MenuData(context.getString(R.string.menu_backup), R.drawable.ic_menu_backup, 1, false, true, "com.zalneren.callsautoresponder.screen.BackupStore"));
        result.add(new MenuData(context.getString(R.string.menu_diagnostic), R.drawable.ic_menu_diagnostic, 1, false, true, "com.zalneren.callsautoresponder.screen.Diagnostic"));
        result.add(new MenuData(context.getString(R.string.menu_help), R.drawable.ic_menu_help, 5, false, true, "com.zalneren.callsautoresponder.screen.Help"));
        result.add(new MenuData(context.getString(R.string.menu_about), R.drawable.ic_menu_about, 5, false, true, "com.zalneren.callsautoresponder.screen.About"));
        result.add(new MenuData(context.getString(R.string.menu_request_feature), R.drawable.ic_menu_feature_request, 3, true, true, "com.zalneren.callsautoresponder.screen.FeatureRequest"));
        result.add(new MenuData(context.getString(R.string.menu_bug_report), R.drawable.ic_menu_bug_report, 3, true, true, "com.zalneren.callsautoresponder.screen.BugReport"));
        result.add(new MenuData(context.getString(R.string.menu_rate_us), R.drawable.ic_menu_rate_us, 4, true, true, "com.zalneren.callsautoresponder.screen.SupportUs"));

        // The empty target is an empty string, so toContentValues leaves open_screen out for this
        // row; isMenuItemAllowed filters this entry out of every query.
        result.add(new MenuData(context.getString(R.string.menu_copy_db), R.drawable.ic_menu_help, 5, false, true, ""));

        return result.toArray(new MenuData[result.size()]);
    }

    /**
     * Each label field is loaded once in the constructor and compared with stored row names by
     * equals, so matching only works when rows were written with the same localized strings.
     */
    private String loginName;
    private String logoutName;

    private String setStatusName;
    private String editResponderStatusName;
    private String editKeywordStatusName;
    private String editSenderStatusName;

    private String settingsName;
    private String sentListName;
    private String keywordDashboardName;


    private String aboutName;
    private String requestFeatureName;
    private String bugReportName;
    private String rateUsName;
    private String copyDbName;
    private String stopSendServerLogsName;
    private String groupManagementName;
    private String subscriptionName;

    /**
     * These three hold the same resource strings as the editResponderStatusName,
     * editKeywordStatusName and editSenderStatusName fields; isMenuItemAllowed compares against
     * them.
     */
    private String editResponderStatusTitle;
    private String editKeywordStatusTitle;
    private String editSenderStatusTitle;
    private String subscriptionManagementName;
    private String editSubscrMsgStatusName;

    private String helpName;

    private String backupName;
    private String diagnosticName;

    /**
     * Checks the cached labels in order and returns the first match, or -1 when nothing matches;
     * for example passing settingsName returns ic_menu_settings, while the subscription-management
     * and edit-subscription-message labels have no branch here and return -1.
     */
    public int getImageIdByName(String name) {
        if (name == null) return R.drawable.ic_launcher;

        if (name.equals(loginName)) return R.drawable.ic_menu_login;
        if (name.equals(logoutName)) return R.drawable.ic_menu_logout;

        if (name.equals(setStatusName)) return R.drawable.ic_set_status_turn_status;
        if (name.equals(editResponderStatusName)) return R.drawable.ic_edistatus_plus;
        if (name.equals(editKeywordStatusName)) return R.drawable.ic_menu_add_status;
        if (name.equals(editSenderStatusName)) return R.drawable.ic_add_edit_schedule;

        if (name.equals(settingsName)) return R.drawable.ic_menu_settings;
        if (name.equals(sentListName)) return R.drawable.ic_menu_sent_list;
        // The keyword dashboard and the subscription entry resolve to the same drawable, as in
        // buildMenuItems.
        if (name.equals(keywordDashboardName)) return R.drawable.ic_subscription_managment;

        if (name.equals(groupManagementName)) return R.drawable.ic_group_managment;
        if (name.equals(subscriptionName)) return R.drawable.ic_subscription_managment;
        if (name.equals(helpName)) return R.drawable.ic_menu_help;
        if (name.equals(aboutName)) return R.drawable.ic_menu_about;
        if (name.equals(requestFeatureName)) return R.drawable.ic_menu_feature_request;
        if (name.equals(bugReportName)) return R.drawable.ic_menu_bug_report;
        if (name.equals(rateUsName)) return R.drawable.ic_menu_rate_us;
        // The copy-database entry uses the help icon, matching the drawable it is built with.
        if (name.equals(copyDbName)) return R.drawable.ic_menu_help;

        if (name.equals(backupName)) return R.drawable.ic_menu_backup;
        if (name.equals(diagnosticName)) return R.drawable.ic_menu_diagnostic;

        return -1;
    }

    /**
     * Loads every label used by getImageIdByName and isMenuItemAllowed; both compare against these
     * fields, so they use the language that was active when this object was built.
     */
    public MenuTable(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;

        loginName = this.context.getString(R.string.menu_facebook_login);
        logoutName = this.context.getString(R.string.menu_facebook_logout);

        setStatusName = this.context.getString(R.string.menu_set_status);
        editResponderStatusName = this.context.getString(R.string.menu_edit_responder_status);
        editKeywordStatusName = this.context.getString(R.string.menu_edit_keyword_status);
        editSenderStatusName = this.context.getString(R.string.menu_edit_sender_status);

        settingsName = this.context.getString(R.string.menu_settings);
        sentListName = this.context.getString(R.string.menu_sent_list);
        keywordDashboardName = this.context.getString(R.string.menu_keyword_dashboard);

        aboutName = this.context.getString(R.string.menu_about);
        requestFeatureName = this.context.getString(R.string.menu_request_feature);
        bugReportName = this.context.getString(R.string.menu_bug_report);
        rateUsName = this.context.getString(R.string.menu_rate_us);
        copyDbName = this.context.getString(R.string.menu_copy_db);
        stopSendServerLogsName = this.context.getString(R.string.menu_stop_send_server_logs);
        groupManagementName = this.context.getString(R.string.menu_group_management);
        subscriptionName = this.context.getString(R.string.menu_subscription);

        // Same resource ids as the lines at 155 to 157, kept in separate fields for the permission
        // checks.
        editResponderStatusTitle = this.context.getString(R.string.menu_edit_responder_status);
        editKeywordStatusTitle = this.context.getString(R.string.menu_edit_keyword_status);
        editSenderStatusTitle = this.context.getString(R.string.menu_edit_sender_status);
        subscriptionManagementName = this.context.getString(R.string.menu_subscription_management);
        editSubscrMsgStatusName = this.context.getString(R.string.menu_edit_subscr_msg_status);

        helpName = this.context.getString(R.string.menu_help);
        backupName = this.context.getString(R.string.menu_backup);
        diagnosticName = this.context.getString(R.string.menu_diagnostic);
    }

    /**
     * Rebuilds the default list with the given context and, for each entry, writes only left_image
     * into rows whose name equals that entry's name; other columns and rows with other names are
     * untouched.
     */
    public void refreshIcons(Context context) {
        if (Logger.enabled) Logger.log("MenuTbl", "DB refreshIcons for Menu");
        MenuData[] menuDatas = MenuTable.buildMenuItems(context);

        // One ContentValues is reused; clearing it after each update keeps a previous entry's
        // value from leaking into the next.
        ContentValues cv = new ContentValues(2);
        String whereUpdateClause = new StringBuffer().append("name").append("=?").toString();
        // The updates are not in a transaction, so an exception stops the loop and keeps the
        // updates already made.
        try {
            for (int i = 0; i < menuDatas.length; i++) {
                cv.put("left_image", menuDatas[i].resolveLeftImage(context));
                // Matching by name updates every row with that name, including grouped subname
                // rows; the count is 0 when the label is not stored.
                int updated = database.update("menu", cv, whereUpdateClause, new String[]{menuDatas[i].getName()});
                if (Logger.enabled) Logger.log("MenuTbl", "refresh menu icons updated rows=" + updated + " menu=" + menuDatas[i].toString());
                cv.clear();
            }
        } catch (Exception e) {
            if (Logger.enabled) Logger.log("MenuTbl", "Init Default Statuses exception : " + e.toString(), e);
        }
    }

    public ArrayList<MenuData> getSubmenuItems() {
        // Rows are filtered only by type=2; visibility is not checked here, but isMenuItemAllowed
        // and the grouping still apply.
        return queryMenuItems(MENU_TYPE_WHERE, false);
    }

    /**
     * Static so it can run with a database passed in directly; all inserts share one transaction.
     */
    public static void insertDefaultMenu(Context context, SQLiteDatabase database) {
        MenuData[] menuDatas = MenuTable.buildMenuItems(context);
        try {
            database.beginTransaction();
            for (int i = 0; i < menuDatas.length; i++) {
                // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
                // so such a row is only logged and the rest are still committed.
                long id = database.insert("menu", null, toContentValues(menuDatas[i], database));
                if (Logger.enabled) Logger.log("MenuTbl", "insert menu id=" + id + " " + menuDatas[i].toString());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger.enabled) Logger.log("MenuTbl", "Init Default Statuses exception : " + e.toString(), e);
        } finally {
            database.endTransaction();
        }
    }

    public synchronized ArrayList<MenuData> getVisibleMenuItems() {
        return queryMenuItems(VISIBLE_WHERE, true);
    }

    /**
     * Rows come sorted by category_id and then id; the grouping below only merges subname rows
     * whose shared name arrives on consecutive grouped rows in that order.
     */
    private synchronized ArrayList<MenuData> queryMenuItems(String whereClause, boolean resetSelection) {
        Cursor c = null;
        ArrayList<MenuData> result = new ArrayList<MenuData>();
        // Category names and show flags are looked up per row through this table during
        // extraction.
        CategoryTable categoryTable = DbHandler.getInstance(context).getCategoryTable();
        MenuData activeMenu = null;
        try {
            c = database.query("menu", MENU_COLUMNS, whereClause, null, null, null, "category_id asc, id asc");
            if (c != null) {
                while (c.moveToNext()) {
                    // A null result means extraction failed and the row is skipped.
                    MenuData menuDatas = extractMenuItem(c, categoryTable);

                    if (menuDatas != null && isMenuItemAllowed(menuDatas)) {
                        // rows with a subname are grouped as children under the first row of the same name
                        if (!TextUtils.isEmpty(menuDatas.getSubname())) {
                            // A subname row starts a new parent when no group is open or its name
                            // differs from the open group; for example rows (Help, A), (Help, B),
                            // (About, no subname) give [Help A holding children A and B, About].
                            if (activeMenu == null || !activeMenu.getName().equals(menuDatas.getName())) {
                                result.add(menuDatas);
                                activeMenu = menuDatas;
                            }
                            // The row that opens a group is also added as its own first child.
                            activeMenu.addChild(menuDatas);
                        } else {
                            // Rows without a subname do not close the open group, so a later
                            // subname row with the same name still joins it.
                            result.add(menuDatas);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends reading, and the rows collected so far are still returned.
            if (Logger.enabled) Logger.log("MenuTbl", "Error getMenu", e);
        } finally {
            if (c != null) c.close();
        }
        return result;
    }

    /**
     * Returns the first row whose iabilling_feature equals appFeature, in unspecified order
     * because no ordering is given, or null when none matches or the query fails.
     */
    public MenuData getMenuItemByFeature(String appFeature) {
        if (Logger.enabled) Logger.log("MenuTbl", "getMenuData appFeature=" + appFeature);
        Cursor c = null;
        try {
            c = database.query("menu", MENU_COLUMNS, FEATURE_WHERE, new String[]{appFeature}, null, null, null);
            if (c != null) {
                CategoryTable categoryTable = DbHandler.getInstance(context).getCategoryTable();
                // The loop returns on its first pass, so at most one row is read.
                while (c.moveToNext()) {
                    MenuData result = extractMenuItem(c, categoryTable);
                    if (Logger.enabled) Logger.log("MenuTbl", "getMenuData found : " + result.toString());
                    return result;
                }
            }
        } catch (Exception e) {
            if (Logger.enabled) Logger.log("MenuTbl", "Error getMenu", e);
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    /**
     * Decides per row whether the caller may see it, reading the login flag and AppConfig on every
     * call, so results follow current settings without reinserting rows.
     */
    private boolean isMenuItemAllowed(MenuData menuData) {
        boolean isLoggedIn = SettingsHandler.getInstance(context).getBoolean("user_login", false);

        // Facebook entries need hasFacebookLogin, login is hidden once logged in and logout while
        // logged out; copy-database and stop-server-logs are always hidden; other entries need
        // their feature flag. For example, with Facebook login on and user_login true, only logout
        // passes. Rows with a null name pass every check.
        boolean result = (AppConfig.hasFacebookLogin(context) ||
                (!loginName.equals(menuData.getName())
                        && !logoutName.equals(menuData.getName())))
                && (!isLoggedIn || !loginName.equals(menuData.getName()))
                && (isLoggedIn || !logoutName.equals(menuData.getName()))
                && !copyDbName.equals(menuData.getName())
                && !stopSendServerLogsName.equals(menuData.getName())
                && (AppConfig.hasGroupManagement(context) ||
                (!groupManagementName.equals(menuData.getName())))
                && (AppConfig.hasSubscription(context) ||
                (!subscriptionName.equals(menuData.getName())))
                && (AppConfig.hasSubscription(context) ||
                (!subscriptionManagementName.equals(menuData.getName())))
                && (AppConfig.hasSubscription(context) ||
                (!editSubscrMsgStatusName.equals(menuData.getName())))
                && (AppConfig.isResponder(context) ||
                (!editResponderStatusTitle.equals(menuData.getName())))
                && (AppConfig.hasKeywords(context) ||
                (!editKeywordStatusTitle.equals(menuData.getName())))
                && (AppConfig.isSender(context) ||
                (!editSenderStatusTitle.equals(menuData.getName())));
        return result;
    }

    /**
     * Column indexes follow MENU_COLUMNS; static and visible are stored as integers and only 1
     * becomes true.
     */
    private MenuData extractMenuItem(Cursor c, CategoryTable categoryTable) {
        MenuData result = null;
        try {
            int id = c.getInt(0);
            String name = c.getString(1);
            String subname = c.getString(2);
            byte[] icon = c.getBlob(3);
            int leftImage = c.getInt(4);
            byte[] image = c.getBlob(5);
            String openScreen = c.getString(6);
            String link = c.getString(7);
            int categoryId = c.getInt(8);
            // The category's name and show flag are copied into the MenuData, so each row costs
            // one category lookup.
            MenuTypeInfo menuTypeInfo = categoryTable.getCategory(categoryId);
            int isStatic = c.getInt(9);
            int type = c.getInt(10);
            String sku = c.getString(11);
            String feature = c.getString(12);
            int visible = c.getInt(13);
            result = new MenuData(id, name, subname, icon, leftImage, image, openScreen, link,
                    categoryId, menuTypeInfo.name, menuTypeInfo.show,
                    isStatic == 1, type, sku, feature, (visible==1?true:false));
        } catch (Exception e) {
            // Unlike the other log calls, this one ignores Logger.enabled; the caller receives
            // null.
            Logger.log("MenuTbl", "Exception extractData " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Removes every row, static and dynamic, then reinserts the defaults built from the current
     * configuration and language.
     */
    public synchronized void resetMenuData() {
        if (Logger.enabled) Logger.log("MenuTbl", "updateMenuData");
        try {
            int deleted = database.delete("menu", null, null);
            if (Logger.enabled) Logger.log("MenuTbl", "deleted " + deleted + " menu rows");
        } catch (Exception e) {
            if (Logger.enabled) Logger.log("MenuTbl", "deleted from update Menu data error : " + e.getMessage(), e);
        }
        // The delete above runs outside insertDefaultMenu's transaction, so if the inserts roll
        // back the table is left with no rows.
        insertDefaultMenu(context, database);
    }

    /**
     * The optional deletion of dynamic rows and all inserts share one transaction, so a failure
     * keeps the old rows; for example syncItemList true with three items replaces all static=0
     * rows with those three and leaves static rows alone.
     */
    public synchronized void saveMenuItems(ArrayList<MenuData> menuResultList, boolean syncItemList) {
        try {
            database.beginTransaction();
            if (syncItemList) {
                int deleted = database.delete("menu", DYNAMIC_WHERE, null);
                if (Logger.enabled) Logger.log("MenuTbl", "deleted " + deleted + " dynamic menu rows");
            }
            // A null list with syncItemList true only deletes the dynamic rows.
            if (menuResultList != null) {
                for (MenuData menuData : menuResultList) {
                    database.insert("menu", null, toContentValues(menuData, database));
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger.enabled) Logger.log("MenuTbl", "Error insert new dynamic menu data : " + e.getMessage(), e);
        } finally {
            // A commit failure surfaces from endTransaction, so it gets its own catch to stay
            // inside this method.
            try {
                database.endTransaction();
            } catch (SQLiteException e) {
                if (Logger.enabled) Logger.log("MenuTbl", "Error commit : " + e.getMessage(), e);
            }
        }
    }

    /**
     * Empty strings and null arrays are left out, so those columns keep their table defaults. When
     * a category name is set and the category id is negative, the id is looked up or created
     * through CategoryTable and stored back on menuData. In every case category_id is then written
     * from the item.
     */
    public static ContentValues toContentValues(MenuData menuData, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(menuData.getName())) values.put("name", menuData.getName());
        if (!TextUtils.isEmpty(menuData.getSubname())) values.put("subname", menuData.getSubname());
        // The item's left icon bytes go into the icon column; left_image is written only by
        // refreshIcons.
        if (menuData.getLeftIcon()!= null) values.put("icon", menuData.getLeftIcon());
        if (menuData.getImage() != null) values.put("image", menuData.getImage());
        if (!TextUtils.isEmpty(menuData.getExtra())) values.put("open_screen", menuData.getExtra());
        if (!TextUtils.isEmpty(menuData.getLink())) values.put("link", menuData.getLink());
        if (menuData.getGroupId() > 0) values.put("type", menuData.getGroupId());
        if (menuData.getCategory() != null && menuData.getCategoryId() < 0) menuData.setCategoryId(CategoryTable.getCategoryId(menuData.getCategory(), database));
        values.put("category_id", menuData.getCategoryId());
        // ContentValues stores the boolean as 1 or 0, which is what DYNAMIC_WHERE and
        // extractMenuItem compare against.
        values.put("static", menuData.isStatic());
        values.put("type", menuData.getGroupId());
        if (!TextUtils.isEmpty(menuData.getSku()))
            values.put("iabilling_sku", menuData.getSku());
        if (!TextUtils.isEmpty(menuData.getAppFeature()))
            values.put("iabilling_feature", menuData.getAppFeature());
        // The visible column is never set here, so new rows take the table default until
        // setMenuVisible changes it.
        return values;
    }

    /**
     * Updates the row with this id; a missing id just updates 0 rows. Errors are logged as
     * warnings and not passed to the caller.
     */
    public void setMenuVisible(int menuId, boolean visible) {
        try {
            ContentValues cv = new ContentValues();
            // Stored as 1 or 0, so a true value makes the row match VISIBLE_WHERE in
            // getVisibleMenuItems.
            cv.put("visible", visible);
            int count = database.update("menu", cv, ID_WHERE, new String[] {String.valueOf(menuId)});
            if (Logger.enabled) Logger.log("MenuTbl", "setMenuVisible id=" + menuId + " visible= " + visible + " count=" + count);
        } catch (Exception e) {
            if (Logger.enabled) Logger.warn("MenuTbl", "setMenuVisible exception : " + e.toString());
        }
    }
}
