/*
 * Base of every screen: onCreate fetches the database, settings, menu table, a main-thread handler
 * and analytics, then calls the screen's initialize hook, which builds its layout and calls
 * initToolbar to wire the toolbar, drawer and delete-mode buttons. List screens override the
 * delete-mode hooks that the delete buttons and bindDeleteItem rely on. Dialog buttons report back
 * by dialog id through onPositiveDialogClick and its siblings. Billing is created on the first
 * purchase, and owned purchases are delivered by turning the feature on in AppConfig and hiding
 * its drawer item. onDestroy releases the dialogs, tooltip, adapter and billing connection.
 */
package com.zalneren.callsautoresponder.screen;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.billing.BillingManager;
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.MenuData;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.db.MenuTable;
import com.zalneren.callsautoresponder.files.KeywordUtils;
import com.zalneren.callsautoresponder.service.ServerRequestService;
import com.zalneren.logging.Logger;
import com.zalneren.resources.ArrayResources;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. onCreate sets up the shared state and calls initialize, where each
 * screen sets its layout and then calls initToolbar or initToolbarWithIcon for the toolbar, the
 * drawer menu and, on list screens, the delete-mode buttons. It also holds the message and
 * progress dialogs, the permission and system-settings checks, billing and the invites.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /** Request codes of the screens and requests started here. */
    private static final int REQUEST_IGNORE_BATTERY = 12;
    private static final int REQUEST_WRITE_SETTINGS = 13;
    private static final int REQUEST_NOTIFICATION_POLICY = 14;
    private static final int REQUEST_CHANNEL_SETTINGS = 16;
    private static final int REQUEST_REQUIRED_PERMISSIONS = 17;
    private static final int REQUEST_UNRESTRICTED_DATA = 21;
    private static final int REQUEST_INVITE = 10004;
    private static final int REQUEST_PHONE_LOGIN = 10005;

    /** Ids of the dialogs shown here; the screens use other ids. */
    private static final int DIALOG_LOW_LEVEL_NOTIFICATION = 91;
    private static final int DIALOG_LOGIN_REQUIRED = 92;
    private static final int DIALOG_BILLING_RESULT = 93;
    private static final int DIALOG_NEW_IN_VERSION = 94;
    private static final int DIALOG_PLAY_SERVICES = 95;

    /**
     * Drawer entries name this class; openActivityByClassName treats it as a login or logout
     * toggle instead of a plain screen.
     */
    private static final String LOGIN_ACTIVITY = "com.facebook.accountkit.AccountKitActivity";

    /**
     * The application context; the singletons and services below are given it, never the activity.
     */
    protected Context appContext;
    /**
     * Points at this activity from onCreate until onDestroy, where it is set to null.
     */
    public BaseActivity activity;
    protected DbHandler database;
    protected SettingsHandler settings;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread after
     * the current callback returns.
     */
    protected Handler handler;
    /**
     * At most one at a time, because showProgressDialogCancelable dismisses the previous one
     * first.
     */
    protected ProgressDialog progressDialog;
    protected FirebaseAnalytics analytics;

    /** Ids of the rows checked in delete mode. */
    protected ArrayList<Long> selectedItemIds = new ArrayList<>();
    /**
     * Read by bindDeleteItem and initDeleteButtons; changed here only through setDeleteMode.
     */
    protected boolean deleteModeOn = false;
    protected String exportFilePath;

    protected String[] smsPermissions = new String[]{Manifest.permission.SEND_SMS};
    protected String[] storagePhonePermissions = new String[]{Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};
    protected String[] contactsStoragePermissions = new String[]{Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The menu table: drawer items and the features sold in it. */
    protected MenuTable billingDao;
    protected BillingManager billingManager;
    protected PurchaseBillingListener billingListener;

    MenuArrayAdapter drawerAdapter;
    private DrawerLayout drawerLayout;
    private ExpandableListView drawerList;
    /**
     * The navigation icon passed to initToolbar, -1 until then; exitApp compares it with the exit
     * icon.
     */
    private int homeIconRes = -1;
    private View deleteButtonsView;
    private View turnDeleteOnButton;

    /** Parallel to the help submenu items: "screen" entries link a class name, others a URL. */
    String[] helpTypes;
    String[] helpSubMenuLinks;

    /**
     * Only one tooltip is open at a time: a new one dismisses the old, and onDestroy dismisses the
     * last.
     */
    PopupWindow tooltipWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first, so the support library is set up before initialize uses views, the
        // action bar and fragments.
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = getApplicationContext();
        database = DbHandler.getInstance(appContext);
        settings = SettingsHandler.getInstance(appContext);
        billingDao = database.getMenuTable();
        handler = new Handler();
        analytics = FirebaseAnalytics.getInstance(appContext);
        // Called last, after every field above is set; the boolean it returns is ignored here.
        initialize(savedInstanceState);
    }

    /**
     * The screen's set-up: sets the layout and the toolbar. Returns false when the screen finished
     * or left its layout for later.
     */
    protected boolean initialize(Bundle savedInstanceState) {
        // The default sets no layout and no toolbar.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so items hidden by a purchase or changed by a login on another
        // screen show up; it returns at once when the screen has no drawer.
        refreshDrawer();
    }

    @Override
    protected void onDestroy() {
        // Dialogs and popups still showing when the activity goes would leak its window, so they
        // are closed before super.onDestroy; the billing connection is ended here too.
        dismissProgressDialog();
        if (tooltipWindow != null) {
            tooltipWindow.dismiss();
            tooltipWindow = null;
        }
        if (drawerAdapter != null) {
            drawerAdapter.clear();
            drawerAdapter = null;
        }
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
        activity = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only closes the screen when the drawer is already
        // shut.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        super.onBackPressed();
    }

    // ---------------------------------------------------------------- toolbar and drawer

    protected void initToolbarWithIcon(int titleRes, int iconRes, boolean hasDeleteMode) {
        // Screens with an icon always get a drawer and take their title from titleRes alone.
        initToolbar(titleRes, null, iconRes, hasDeleteMode, true);
    }

    /**
     * Title from titleRes, or the title text when titleRes is not above 0. iconRes is the
     * navigation icon (-1: none): ic_home_white goes to the main screen, ic_exit_white leaves.
     * hasDeleteMode shows the button that turns delete mode on; hasDrawer fills the drawer menu.
     */
    protected void initToolbar(int titleRes, String title, int iconRes, boolean hasDeleteMode, boolean hasDrawer) {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // A titleRes of 0 or less selects the title string, which may be null.
            CharSequence text = titleRes > 0 ? getString(titleRes) : title;
            TextView toolbarText = (TextView) toolbar.findViewById(ViewIds.toolbar_text);
            if (getSupportActionBar() != null) {
                // The action bar draws its own title only when the layout has no toolbar_text
                // view, so the title never shows twice.
                getSupportActionBar().setDisplayShowTitleEnabled(toolbarText == null);
            }
            if (toolbarText != null) {
                toolbarText.setText(text);
            } else if (text != null) { // none: the app's label
                getSupportActionBar().setTitle(text);
            }
            homeIconRes = iconRes;
            // Only positive ids set an icon and a click handler; with -1 the toolbar has no
            // navigation, and exitApp would open the main screen.
            if (iconRes > 0) {
                toolbar.setNavigationIcon(iconRes);
                toolbar.setNavigationOnClickListener(new HomeClickListener(this));
            }
        }
        // Runs even when the layout has no toolbar, so the delete buttons are still wired or
        // hidden.
        initDeleteButtons(hasDeleteMode);
        drawerLayout = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        drawerList = (ExpandableListView) findViewById(ViewIds.left_drawer);
        // A screen without a drawer keeps the layout but locks it closed, and nulling drawerList
        // makes refreshDrawer return at once.
        if (drawerLayout != null && !hasDrawer) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerList = null;
        }
        if (drawerList != null) {
            drawerList.setOnGroupClickListener(new GroupClickListener(this));
            drawerList.setOnChildClickListener(new ChildClickListener(this));
            refreshDrawer();
        }
    }

    /**
     * Fills the drawer from the menu table: the fixed items and those the dynamic menu download
     * stored there.
     */
    protected void refreshDrawer() {
        if (drawerList == null) {
            return;
        }
        // A new adapter is built from the current visible items on every call; the old one is
        // cleared first so it drops its data.
        ArrayList<MenuData> items = billingDao.getVisibleMenuItems();
        if (drawerAdapter != null) {
            drawerAdapter.clear();
        }
        drawerAdapter = new MenuArrayAdapter(this, items.toArray(new MenuData[items.size()]));
        drawerList.setAdapter(drawerAdapter);
    }

    /**
     * A feature for sale is bought, the help item offers the help submenu, other items open their
     * screen or link.
     */
    void onDrawerItemClick(MenuData menuData) {
        if (Logger.enabled) Logger.log(TAG, "onDrawerItemClick " + menuData);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        String screen = menuData.getExtra();
        // Branch order matters: an item with a sku is always a purchase, even if it also names a
        // screen. When the help submenu is missing, the help condition fails and the next branch
        // opens the help screen itself.
        if (!TextUtils.isEmpty(menuData.getSku())) {
            launchPurchase(menuData);
        } else if (Help.class.getName().equals(screen) && showHelperSubmenu(menuData.getName())) {
            return;
        } else if (!TextUtils.isEmpty(screen)) {
            openActivityByClassName(screen);
        } else if (!TextUtils.isEmpty(menuData.getLink())) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(menuData.getLink())));
            } catch (ActivityNotFoundException e) {
                if (Logger.enabled) Logger.log(TAG, "no app for " + menuData.getLink(), e);
            }
        }
    }

    void openActivityByClassName(String className) {
        try {
            // The login entry toggles: with user_login true it logs out, otherwise the login
            // screen opens for a result that onActivityResult handles.
            if (!LOGIN_ACTIVITY.equals(className)) {
                startActivity(new Intent(this, Class.forName(className)));
            } else if (settings.getBoolean("user_login", false)) { // the drawer's logout item
                phoneLogout();
            } else {
                startActivityForResult(new Intent(this, Class.forName(className)), REQUEST_PHONE_LOGIN);
            }
        } catch (Exception e) {
            // Catches a class name that doesn't resolve in Class.forName as well as a screen that
            // can't start; the click then does nothing more.
            if (Logger.enabled) Logger.log(TAG, "openActivityByClassName " + className + " : " + e.getMessage(), e);
        }
    }

    /**
     * The home icon opens the main screen; the exit icon leaves this one.
     */
    protected boolean exitApp() {
        // Any icon but exit, none included, brings the main screen forward; CLEAR_TOP with
        // SINGLE_TOP reuses a running instance and closes the screens above it. The exit icon only
        // finishes this screen.
        if (homeIconRes != DrawableRes.ic_exit_white) {
            Intent intent = new Intent(this, CallsAutoresponderApplication.getMainActivityClass(appContext));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
        return true;
    }

    /**
     * Shows the help submenu (help screen, FAQ, videos); false when there is none.
     */
    protected boolean showHelperSubmenu(String title) {
        String[] items;
        // The three arrays are read together and match by position; helpTypes and helpSubMenuLinks
        // stay in fields for the click handler that gets the chosen position.
        try {
            Resources res = getResources();
            items = res.getStringArray(ArrayResources.help_sub_menu);
            helpTypes = res.getStringArray(ArrayResources.help_type);
            helpSubMenuLinks = res.getStringArray(ArrayResources.help_sub_menu_links);
        } catch (Resources.NotFoundException e) {
            return false;
        }
        // An empty array counts as no submenu, so onDrawerItemClick falls through to opening the
        // help screen.
        if (items.length == 0) {
            return false;
        }
        new AlertDialog.Builder(this).setTitle(title).setItems(items, new HelpDialogClickListener(this)).show();
        return true;
    }

    // ---------------------------------------------------------------- delete mode

    private void initDeleteButtons(boolean hasDeleteMode) {
        deleteButtonsView = findViewById(ViewIds.delete_buttons_view);
        turnDeleteOnButton = findViewById(ViewIds.turn_delete_on);
        // Without delete mode both views are hidden and forgotten, so a later setDeleteMode only
        // changes deleteModeOn and calls the screen's hook.
        if (!hasDeleteMode) {
            if (deleteButtonsView != null) deleteButtonsView.setVisibility(View.GONE);
            if (turnDeleteOnButton != null) turnDeleteOnButton.setVisibility(View.GONE);
            deleteButtonsView = null;
            turnDeleteOnButton = null;
            return;
        }
        setClickListener(ViewIds.turn_delete_on, new TurnDeleteOnClickListener(this));
        setClickListener(ViewIds.select_all_btn, new SelectAllClickListener(this));
        setClickListener(ViewIds.unselect_all_btn, new UnselectAllClickListener(this));
        setClickListener(ViewIds.cancel_btn, new CancelClickListener(this));
        setClickListener(ViewIds.delete_btn, new DeleteClickListener(this));
        // Only the buttons here: the screen finds its own views after the toolbar, so its
        // onDeleteModeChanged runs on a change of the mode, not now.
        if (deleteButtonsView != null) deleteButtonsView.setVisibility(deleteModeOn ? View.VISIBLE : View.GONE);
        if (turnDeleteOnButton != null) turnDeleteOnButton.setVisibility(deleteModeOn ? View.GONE : View.VISIBLE);
    }

    private void setClickListener(int viewId, View.OnClickListener listener) {
        // Looks inside the delete buttons container first, then in the whole layout; a view found
        // in neither is skipped without error.
        View view = deleteButtonsView != null ? deleteButtonsView.findViewById(viewId) : null;
        if (view == null) {
            view = findViewById(viewId);
        }
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Shows or hides the delete-mode buttons; the screen then redraws its rows.
     */
    protected void setDeleteMode(boolean on) {
        // The field and the buttons change before onDeleteModeChanged, so the screen redraws its
        // rows with the new mode already in place.
        deleteModeOn = on;
        if (deleteButtonsView != null) deleteButtonsView.setVisibility(on ? View.VISIBLE : View.GONE);
        if (turnDeleteOnButton != null) turnDeleteOnButton.setVisibility(on ? View.GONE : View.VISIBLE);
        onDeleteModeChanged(on);
    }

    protected void onDeleteModeChanged(boolean deleteModeOn) {
    }

    /** Reloads the screen's list after a change of the delete mode or the selection. */
    protected void reQuery() {
    }

    /** All ids the list shows, for "select all". */
    protected ArrayList<Long> getAllItemIds() {
        return new ArrayList<>();
    }

    /** Deletes the rows in selectedItemIds; true when delete mode may end. */
    protected boolean processDelete() {
        // False by default, so delete mode stays on after the delete button on a screen that
        // doesn't override this.
        return false;
    }

    /** True for list screens whose rows get the delete checkbox. */
    protected boolean hasDeleteCheckBox() {
        return false;
    }

    /** A row's delete checkbox was checked or unchecked. */
    protected void checkDeleteItem(int position, boolean checked) {
    }

    /**
     * In delete mode, shows the row's delete checkbox and returns true, so the adapter sets its
     * state; otherwise hides it.
     */
    protected boolean bindDeleteItem(int position, CheckBoxViewHolder holder) {
        // A row whose layout has no checkbox is treated as if delete mode were off.
        if (!deleteModeOn || holder.deleteCheckBox == null) {
            hideDeleteViews(holder);
            return false;
        }
        // A recycled row still holds the listener of its previous position, so that is removed
        // before the view changes; the new one carries this row's position for checkDeleteItem.
        holder.deleteCheckBox.setOnCheckedChangeListener(null);
        holder.deleteCheckBox.setVisibility(View.VISIBLE);
        if (holder.checkboxDelimiter != null) holder.checkboxDelimiter.setVisibility(View.VISIBLE);
        holder.deleteCheckBox.setOnCheckedChangeListener(new PositionCheckedChangeListener(this, position));
        return true;
    }

    /**
     * Clearing the listener too means a hidden box never reports a check for a row it no longer
     * shows.
     */
    protected void hideDeleteViews(CheckBoxViewHolder holder) {
        if (holder.deleteCheckBox != null) {
            holder.deleteCheckBox.setOnCheckedChangeListener(null);
            holder.deleteCheckBox.setVisibility(View.GONE);
        }
        if (holder.checkboxDelimiter != null) holder.checkboxDelimiter.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------- dialogs and messages

    protected void showMessageDialog(int dialogId, int messageRes, int buttonRes) {
        // Title 0 and no second button: a one-button message whose clicks return by dialogId.
        MessageDialog.newInstanceWithTwoButtons(dialogId, 0, messageRes, buttonRes, 0)
                .show(getSupportFragmentManager(), "alertdialog");
    }

    protected void showMessageDialogWithClose(int dialogId, int titleRes, int messageRes) {
        MessageDialog.newInstanceWithTwoButtons(dialogId, titleRes, messageRes, StringResources.btn_close, 0)
                .show(getSupportFragmentManager(), "alertdialog");
    }

    /**
     * The numbered dialogs the screens show by showDialog: 17, a test to send with no number
     * (EditStatus), and 63, no status to choose yet (SetStatus). Each shows as a MessageDialog, as
     * the screens' other numbered dialogs do; none is kept by the activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 17) {
            showMessageDialogWithClose(id, StringResources.warning, StringResources.enter_test_number_title);
        } else if (id == 63) {
            MessageDialog.newInstanceWithTwoButtons(id, StringResources.warning, StringResources.no_status_error_msg,
                    StringResources.btn_go_add_status, 0).show(getSupportFragmentManager(), "alertdialog");
        }
        return super.onCreateDialog(id);
    }

    /** Dialog buttons come back here with the dialog id. */
    protected void onPositiveDialogClick(int dialogId) {
        // Only the two dialogs this class opens are handled here; a screen that overrides this
        // keeps them only by calling super.
        if (dialogId == DIALOG_LOW_LEVEL_NOTIFICATION) {
            showNotificationChannelSettings(NotificationHandler.LOW_LEVEL_CHANNEL);
        } else if (dialogId == DIALOG_LOGIN_REQUIRED) {
            openActivityByClassName(LOGIN_ACTIVITY);
        }
    }

    protected void onNegativeDialogClick(int dialogId) {
    }

    /** The neutral button of a MessageDialog. */
    protected void onNeutralDialogClick(int dialogId) {
    }

    /** style is a ProgressDialog style: 0 spinner, 1 horizontal bar of 0..100. */
    protected void showProgressDialog(int style, int messageRes) {
        showProgressDialogCancelable(style, messageRes, false);
    }

    protected void showProgressDialogCancelable(int style, int messageRes, boolean cancelable) {
        // The previous dialog is closed first, so repeated calls never stack progress dialogs.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(style);
        // The horizontal bar gets a max of 100, so callers set progress as a percentage; the
        // spinner needs no max.
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            progressDialog.setMax(100);
        }
        // A messageRes of 0 leaves the dialog without text.
        if (messageRes > 0) {
            progressDialog.setMessage(getString(messageRes));
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        // The field is cleared even when the dialog was no longer showing, so the next call starts
        // from nothing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    void showSnackbar(String message, int duration) {
        // Null or empty text shows no snackbar.
        if (!TextUtils.isEmpty(message)) {
            Snackbar.make(findViewById(android.R.id.content), message, duration).show();
        }
    }

    /** Shows the text under the anchor until the next touch. */
    protected void showTooltip(View anchor, int textRes) {
        showTooltipAnchored(anchor, textRes, null);
    }

    /** As showTooltip, no wider than container (when given). */
    protected void showTooltipAnchored(View anchor, int textRes, View container) {
        // An open tooltip is replaced, never stacked.
        if (tooltipWindow != null) {
            tooltipWindow.dismiss();
        }
        TextView text = new TextView(this);
        text.setId(ViewIds.tooltip_text);
        text.setText(textRes);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xEE333333);
        text.setPadding(24, 16, 24, 16);
        text.setOnClickListener(new DismissClickListener(this));
        // A focusable popup that allows outside touches; the touch interceptor and the text's own
        // click both dismiss it, which gives the until-next-touch behavior.
        tooltipWindow = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tooltipWindow.setOutsideTouchable(true);
        tooltipWindow.setTouchInterceptor(new DismissTouchListener(this));
        // The container's width is used only once it is laid out, above 0; before that the popup
        // wraps its text.
        if (container != null && container.getWidth() > 0) {
            tooltipWindow.setWidth(container.getWidth());
        }
        tooltipWindow.showAsDropDown(anchor);
    }

    /**
     * A missing input method service leaves the keyboard as it is.
     */
    protected void hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Once: while the low-level notification channel is on, offers its settings to turn it off.
     */
    protected void showLowLevelNotificationDialogIfNeeded() {
        // Runs only from API 26, where channels exist, and only until the shown flag is saved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || settings.getBoolean("low_level_dialog_shown", false)) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager == null ? null : manager.getNotificationChannel(NotificationHandler.LOW_LEVEL_CHANNEL);
        // A missing channel, or one already off, saves nothing, so the check repeats on the next
        // call. The flag is saved before the dialog shows, so it appears at most once even if the
        // user leaves without answering.
        if (channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
            settings.saveBoolean("low_level_dialog_shown", true, true);
            MessageDialog.newInstanceWithTwoButtons(DIALOG_LOW_LEVEL_NOTIFICATION, StringResources.info_title,
                    StringResources.turn_off_low_level_notifications_text, StringResources.btn_ok, StringResources.btn_later)
                    .show(getSupportFragmentManager(), "alertdialog");
        }
    }

    /**
     * After an update, shows the news of the newest version in new_version (parallel to
     * new_version_message) that is above the one last shown. True when shown.
     */
    protected boolean showNewInVersionDialogIfNeeded() {
        int current;
        String[] versions;
        String[] messages;
        try {
            // Any failure reading the version or either array means no dialog and no saved state.
            current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            versions = getResources().getStringArray(ArrayResources.new_version);
            messages = getResources().getStringArray(ArrayResources.new_version_message);
        } catch (Exception e) {
            return false;
        }
        int lastShown = settings.getInt("new_in_version_shown", 0);
        int found = -1;
        int foundVersion = 0;
        // Picks the highest listed version above lastShown and not above the installed one;
        // unparseable entries are skipped, and entries past the shorter array are ignored.
        // Example: installed 25, last shown 20, list 18, 22, 24, 30: 22 and 24 qualify, so the
        // message at index 2, for 24, is shown.
        for (int i = 0; i < versions.length && i < messages.length; i++) {
            int version;
            try {
                version = Integer.parseInt(versions[i].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (version > lastShown && version <= current && version > foundVersion) {
                found = i;
                foundVersion = version;
            }
        }
        // Saved before the checks below, so each version is considered only once, and a fresh
        // install (lastShown 0) just records the current version without showing news.
        settings.saveInt("new_in_version_shown", current, true);
        if (found < 0 || lastShown == 0) {
            // a fresh install has no news to show
            return false;
        }
        MessageDialog.newInstanceWithMessage(DIALOG_NEW_IN_VERSION, StringResources.info_title, messages[found],
                StringResources.btn_close, 0).show(getSupportFragmentManager(), "alertdialog");
        return true;
    }

    protected void showLoginRequiredDialog() {
        MessageDialog.newInstanceWithTwoButtons(DIALOG_LOGIN_REQUIRED, StringResources.fb_pls_login_title,
                StringResources.fb_pls_login_message, StringResources.btn_ok, StringResources.btn_cancel)
                .show(getSupportFragmentManager(), "alertdialog");
    }

    /** Ends the phone login; the listener completes the logout. */
    private void phoneLogout() {
        AccountKit.logOut(appContext);
        new FirebaseLogoutCompleteListener(this).onComplete(new Task<Void>(null));
    }

    /** The phone login ended: the drawer shows the login item again. */
    protected void onPhoneLogoutDone() {
        settings.saveBoolean("user_login", false, true);
        refreshDrawer();
    }

    /**
     * True when the app's main screen is not a MainActivity, so the profile list is the home.
     */
    protected boolean isAccountMatched() {
        return !MainActivity.class.isAssignableFrom(CallsAutoresponderApplication.getMainActivityClass(appContext));
    }

    // ---------------------------------------------------------------- permissions and system settings

    /**
     * True when all are granted; otherwise asks for the missing ones (when request is true) and
     * the answer comes to onRequestPermissionsResult under requestCode.
     */
    protected boolean requestPermissionsIfMissing(int requestCode, String[] permissions, boolean request) {
        // Only the permissions not yet granted are collected and requested, so grantResults in the
        // callback covers just those. Example: READ_PHONE_STATE granted and SEND_SMS missing
        // returns false and asks only for SEND_SMS.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // With request false this is a check only, and no result callback follows.
        if (request) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), requestCode);
        }
        return false;
    }

    protected boolean areAllGranted(int[] grantResults) {
        // An empty array passes, so callers that need a real answer check the length first, as
        // onRequestPermissionsResult does.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The permissions a profile needs to answer calls and SMS, and the contacts when its lists
     * use them. The answer comes to onRequiredPermissionsGranted or onRequiredPermissionsDenied.
     */
    protected boolean requestRequiredPermissions(boolean needContacts, boolean request) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.SEND_SMS);
        permissions.add(Manifest.permission.RECEIVE_SMS);
        // READ_CALL_LOG joins the list only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissions.add(Manifest.permission.READ_CALL_LOG);
        }
        if (needContacts) {
            permissions.add(Manifest.permission.READ_CONTACTS);
        }
        if (AppConfig.isResponder(appContext) || AppConfig.hasKeywords(appContext)) { // as the diagnostic's test SMS needs
            permissions.add(Manifest.permission.READ_SMS);
        }
        return requestPermissionsIfMissing(REQUEST_REQUIRED_PERMISSIONS, permissions.toArray(new String[permissions.size()]), request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_REQUIRED_PERMISSIONS) {
            // An empty grantResults, which the system gives when the request is interrupted,
            // counts as denied.
            if (grantResults.length > 0 && areAllGranted(grantResults)) {
                // The grant is handled later through the handler, after this callback has
                // returned.
                handler.post(new RefreshRunnable(this));
            } else {
                onRequiredPermissionsDenied();
            }
        } else {
            // Other request codes go to the superclass, which hands them on to fragments.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** The required permissions were granted. */
    protected void onRequiredPermissionsGranted() {
    }

    protected void onRequiredPermissionsDenied() {
        // The default response to a denial is a long snackbar; screens can override it.
        showSnackbar(getString(StringResources.no_permissions_for_activate_profile), Snackbar.LENGTH_LONG);
    }

    /** The system access the app needs: write settings (12) or do-not-disturb access (11). */
    protected boolean hasAllSystemPermissions() {
        // Maps the level code: 12 checks write settings, 11 checks do-not-disturb access, and 0
        // needs nothing.
        int access = CallsAutoresponderApplication.getRequiredSettingsAccess();
        if (access == 12) {
            return hasWriteSettingsPermission();
        } else if (access == 11) {
            return hasNotificationPolicyPermission();
        }
        return true;
    }

    protected boolean hasWriteSettingsPermission() {
        // Before API 23 the permission is granted at install, so this is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    protected boolean hasNotificationPolicyPermission() {
        // Before API 23 there is no separate do-not-disturb access to grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.isNotificationPolicyAccessGranted();
    }

    protected void openWriteSettingsScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 nothing opens and no result arrives.
            startSettingsForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, getPackageUri()), REQUEST_WRITE_SETTINGS);
        }
    }

    protected void openNotificationPolicySettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startSettingsForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), REQUEST_NOTIFICATION_POLICY);
        }
    }

    /** True when the app is exempt from battery optimization. */
    protected boolean isBatteryUnrestricted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
    }

    protected void openIgnoreBatteryOptimizationSettings() {
        // Pre-23 devices skip the start entirely, and a missing screen makes
        // startSettingsForResult return false; either way the screen's fallback runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !startSettingsForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), REQUEST_IGNORE_BATTERY)) {
            onBatterySettingsUnavailable();
        }
    }

    protected void onBatterySettingsUnavailable() {
    }

    protected void openUnrestrictedDataSettings() {
        // Same pattern from API 24, where the per-app background data screen exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || !startSettingsForResult(new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, getPackageUri()), REQUEST_UNRESTRICTED_DATA)) {
            onDataSettingsUnavailable();
        }
    }

    protected void onDataSettingsUnavailable() {
    }

    protected void showNotificationChannelSettings(String channelId) {
        // Channel settings exist only from API 26; below that nothing opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            startSettingsForResult(intent, REQUEST_CHANNEL_SETTINGS);
        }
    }

    /**
     * The package: URI points the settings screens that take one at this app's own entry.
     */
    private Uri getPackageUri() {
        return Uri.parse("package:" + getPackageName());
    }

    /**
     * Catches only a missing target activity; a result comes back to onActivityResult under
     * requestCode.
     */
    private boolean startSettingsForResult(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            if (Logger.enabled) Logger.log(TAG, "no settings screen " + intent.getAction(), e);
            return false;
        }
    }

    // ---------------------------------------------------------------- Play services, invites, analytics

    protected boolean isPlayServicesAvailable() {
        try {
            // Checks only that the Play services package is installed, not its version or state.
            getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void acquirePlayServices() {
        showMessageDialogWithClose(DIALOG_PLAY_SERVICES, StringResources.warning_title, StringResources.google_play_service_unavailable);
    }

    /** Checks that Play services are there and goes on with what needed them. */
    protected void getResultsFromApi() {
    }

    protected void sendTrackEvent(String category, String action, String label) {
        // category becomes the event name; action and label travel as its parameters.
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        analytics.logEvent(category, params);
    }

    protected void inviteFriends() {
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(StringResources.invitation_title))
                .setMessage(getString(StringResources.invitation_message))
                .setDeepLink(Uri.parse(getString(StringResources.invitation_deep_link)))
                .setCallToActionText(getString(StringResources.invitation_cta))
                .build();
        // A missing invite activity is answered with the Play services dialog.
        try {
            startActivityForResult(intent, REQUEST_INVITE);
        } catch (ActivityNotFoundException e) {
            acquirePlayServices();
        }
    }

    /**
     * An app installed from an invitation: the bonus keywords once, and the install is reported
     * where purchases are.
     */
    protected void checkInvites() {
        String invitationId = AppInviteReferral.getInvitationId(getIntent());
        // Runs only for an intent that carries an invitation id, and once per install: the flag is
        // saved before any bonus, so a repeated intent grants nothing more.
        if (TextUtils.isEmpty(invitationId) || settings.getBoolean("invitation_received", false)) {
            return;
        }
        settings.saveBoolean("invitation_received", true, true);
        if (AppConfig.hasKeywords(appContext)) {
            KeywordUtils.insertReceiveInviteBonusKeywords(appContext);
        }
        // The install is reported only in editions with affiliate support, keyed by the invitation
        // id.
        if (AppConfig.supportsAffiliate(appContext)) {
            ServerRequestService.enqueueInstallReference(appContext, invitationId);
        }
    }

    /** Invitations were sent: the "sent.invite" feature and its bonus keywords, once. */
    protected void handleInvitesSent(String[] invitesSent) {
        // Null or empty means no invitation was sent, so nothing runs.
        if (invitesSent == null || invitesSent.length == 0) {
            return;
        }
        // Bonus keywords and the feature are applied only while sent_invite is false; the runnable
        // is posted on every call with invitations.
        if (!settings.getBoolean("sent_invite", false)) {
            if (AppConfig.hasKeywords(appContext)) {
                KeywordUtils.insertSentInviteBonusKeywords(appContext);
            }
            AppConfig.applySetting(appContext, "sent.invite", true);
        }
        handler.post(new InviteSentRunnable(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled invite or login changes nothing.
        if (requestCode == REQUEST_INVITE && resultCode == RESULT_OK) {
            handleInvitesSent(AppInviteInvitation.getInvitationIds(resultCode, data));
        } else if (requestCode == REQUEST_PHONE_LOGIN && resultCode == RESULT_OK && data != null) {
            // the login stand-in has no account id, only the phone number
            ServerRequestService.enqueueLogin(appContext, null, data.getStringExtra(AccountKitActivity.PHONE_NUMBER));
            // With user_login true, the drawer's login entry now logs out through
            // openActivityByClassName.
            settings.saveBoolean("user_login", true, true);
            refreshDrawer();
        }
    }

    // ---------------------------------------------------------------- billing

    protected PurchaseBillingListener createBillingListener() {
        // Protected, so a screen can supply its own listener for purchase events.
        return new PurchaseBillingListener(this);
    }

    protected void initBilling() {
        // Created at most once per activity and ended in onDestroy. The listener is assigned first
        // because the BillingManager constructor already calls onSetupFinished and
        // onPurchasesUpdated on it.
        if (billingManager == null) {
            billingListener = createBillingListener();
            billingManager = new BillingManager(this, billingListener);
        }
    }

    /** Buys a feature of the menu table ("inapp"). */
    protected void launchPurchase(MenuData product) {
        // A null product, or one without sku, is only logged and nothing is bought.
        if (product == null || TextUtils.isEmpty(product.getSku())) {
            if (Logger.enabled) Logger.log(TAG, "launchPurchase: no product");
            return;
        }
        initBilling();
        // The pending product is stored before startPurchase, which may answer at once through
        // onPurchaseOwned when the sku is already owned.
        billingListener.setPendingPurchase(product);
        billingManager.startPurchase(product.getSku(), "inapp");
    }

    /** The owned purchases: each one's feature is delivered. */
    void updatePurchased(List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }
        // Every owned sku is delivered again on each update, so delivery must be repeatable;
        // deliverPurchase only turns features on and hides items.
        for (Purchase purchase : purchases) {
            deliverPurchase(purchase.getSku());
        }
    }

    /** A purchase (sku) or invitation link handed to this screen. */
    public void deliver(String sku) {
        // Same path as the owned purchases: the sku's features turn on and their drawer items are
        // hidden.
        deliverPurchase(sku);
    }

    /**
     * Turns on the feature sold under this sku (AppConfig.applySetting) and takes its item off
     * the drawer.
     */
    private void deliverPurchase(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return;
        }
        // Every submenu item whose sku matches and that names a feature is handled, so one sku can
        // turn on several features, with the drawer rebuilt after each. A sku without such an item
        // changes nothing.
        for (MenuData item : billingDao.getSubmenuItems()) {
            if (sku.equals(item.getSku()) && !TextUtils.isEmpty(item.getAppFeature())) {
                if (Logger.enabled) Logger.log(TAG, "deliver " + sku + " feature=" + item.getAppFeature());
                AppConfig.applySetting(appContext, item.getAppFeature(), true);
                billingDao.setMenuVisible(item.getId(), false);
                refreshDrawer();
            }
        }
    }

    Purchase findPurchase(List<Purchase> purchases, String sku) {
        // A null list, a null sku or no match gives null; the first match wins.
        if (purchases != null && sku != null) {
            for (Purchase purchase : purchases) {
                if (sku.equals(purchase.getSku())) {
                    return purchase;
                }
            }
        }
        return null;
    }

    void sendPurchaseReport(Purchase purchase, String itemType) {
        // The affiliate id is an empty string when none was saved.
        ServerRequestService.enqueuePurchase(appContext, settings.getString("affilate_id", ""), purchase, itemType);
    }

    /** feature is a feature name or a keyword sku. */
    void showBillingResultDialog(String feature, boolean purchased) {
        int messageRes = AppConfig.getBillingMessageRes(feature, purchased);
        // A feature with no message resource, 0, shows nothing, and neither does a screen that is
        // finishing; purchased picks the info or warning title.
        if (messageRes > 0 && !isFinishing()) {
            showMessageDialogWithClose(DIALOG_BILLING_RESULT, purchased ? StringResources.info_title : StringResources.warning_title, messageRes);
        }
    }

    void showOnlyOwnedDialog() {
        showMessageDialogWithClose(DIALOG_BILLING_RESULT, StringResources.info_title, StringResources.inapp_only_owened);
    }

    /** Copies the database to the app's folder (the menu's copy item). */
    void exportDatabase() {
        new DatabaseCopyTask(this).execute();
    }
}
