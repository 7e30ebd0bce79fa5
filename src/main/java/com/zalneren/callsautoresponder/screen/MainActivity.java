/*
 * Builds the app's home screen once the start-up flow allows it. initialize registers a
 * dynamic-link listener and reads the "run_status" setting. A value of 1 sends the user to
 * BackupRestore first, and onActivityResult then builds the screen; other values may open the
 * first-start help or end on the account check instead. initMainScreen finds the menu rows, wires
 * their click listeners and hides keyword or subscription sections according to AppConfig. The
 * status-type dialog lists only the types AppConfig enables and maps the chosen label back to a
 * type code that the open*View methods use to pick which activity to start.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.resources.ArrayResources;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;
import com.zalneren.logging.Logger;

import java.util.ArrayList;

public class MainActivity extends KeywordBillingActivity {

    /**
     * Row preselected when the status-type dialog opens; it is private and is only read here, so
     * it holds its default of 0 unless set elsewhere in this class.
     */
    private int selectedIndex;
    /**
     * Type code for the current dialog choice, seeded from the preselected row each time the
     * dialog opens; package-private so other classes in this package can read or update it.
     */
    int selectedType;
    private View createView;
    private View setTimeView;
    private View activateView;
    private View subscriptionManagementView;
    private View groupsManagementView;
    private View buyCreditsView;
    private View reportsView;
    private View helpView;
    private View subscriptionLayout;
    private View keywordLayout;
    private View keywordsBuyCreditsView;

    /**
     * Handles returns from the activate screen and from backup/restore; other request codes only
     * get the base handling and logging.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Logger.enabled)
            Logger.log("MainActivity", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);

        // returned from the activate screen
        if (requestCode == 65510 && resultCode == -10) {
            // 65510 is the request code openActivateView uses, so this result code from that
            // screen closes the home screen as well.
            finish();
            return;
        }
        // returned from backup/restore
        if (requestCode == 65511) {
            // A cancelled backup/restore that still leaves the first-start help due opens the help
            // and closes this screen; any other result builds the main screen.
            if (resultCode == Activity.RESULT_CANCELED && showFirstStartHelp()) {
                finish();
                return;
            }
            initMainScreen();
        }
    }

    /**
     * Returns true only when the main screen was built here; each false path either waits for a
     * result or has already called finish.
     */
    @Override
    protected boolean initialize(Bundle savedInstanceState) {

        super.initialize(savedInstanceState);

        // Passing the activity scopes the success listener to it, so the callback is dropped once
        // this activity stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(
                        this, new DynamicLinkSuccessListener(this));
        // A missing setting reads as 1, so a fresh install always goes through backup/restore
        // first.
        int stage = settings.getInt("run_status", 1);

        Logger.log("MainActivity", "initialization initStatus=" + stage);
        if (stage == 1) {
            // The screen is not built here; onActivityResult builds it when request 65511 returns.
            startActivityForResult(new Intent(appContext, BackupRestore.class), 65511);
            return false;
        } else {
            if (showFirstStartHelp()) {
                finish();
                return false;
            }

            // When the account check matches, the status is reset and the screen closes without
            // building any views.
            if (isAccountMatched()) {
                CallsAutoresponderApplication.resetStatus(appContext, false);
                finish();
                return false;
            }

            initMainScreen();
            return true;
        }
    }

    /**
     * Must run on the UI thread after the settings checks; it inflates the layout, so calling it
     * twice replaces the view tree and rebinds every listener.
     */
    private void initMainScreen() {

        if (Logger.enabled)
            Logger.log("MainActivity", "initMainScreen");

        // Writing 4 first means later launches skip backup/restore, and showFirstStartHelp (which
        // needs 3) no longer fires.
        settings.saveInt("run_status", 4, true);

        showLowLevelNotificationDialogIfNeeded();

        setContentView(getLayoutResId());

        // -1 is passed as the title, so the toolbar shows only the exit icon.
        initToolbarWithIcon(-1, DrawableRes.ic_exit_white, false);
        createView = findViewById(ViewIds.create_layout);
        setTimeView = findViewById(ViewIds.set_time_layout);
        activateView = findViewById(ViewIds.activate_layout);
        groupsManagementView = findViewById(ViewIds.groups_management);
        subscriptionManagementView = findViewById(ViewIds.subscr_management);
        buyCreditsView = findViewById(ViewIds.buy_credits);
        reportsView = findViewById(ViewIds.reports);
        helpView = findViewById(ViewIds.help);

        subscriptionLayout = findViewById(ViewIds.subscription_layout);
        keywordLayout = findViewById(ViewIds.keyword_layout);
        keywordsBuyCreditsView = findViewById(ViewIds.keywords_buy_credits);

        // Base rows are wired before the optional sections so they work whatever the AppConfig
        // flags are.
        initMainListeners();

        if (AppConfig.hasKeywords(appContext)) {
            keywordLayout.setVisibility(View.VISIBLE);
            keywordsBuyCreditsView.setVisibility(View.VISIBLE);
            initKeywordListeners();
        }
        else {
            keywordLayout.setVisibility(View.GONE);
            keywordsBuyCreditsView.setVisibility(View.GONE);
            subscriptionManagementView.setVisibility(View.GONE);
        }

        // Runs after the keyword block, so when both features are on, the subscription listener
        // replaces the keyword one on subscriptionManagementView; without keywords that row stays
        // hidden even if it gets a listener here.
        if (AppConfig.hasSubscription(appContext)) {
            initSubscriptionListeners();
        } else {
            subscriptionLayout.setVisibility(View.GONE);
            groupsManagementView.setVisibility(View.GONE);
            buyCreditsView.setVisibility(View.GONE);
        }

        // The one-time news flag is checked only when no version dialog was shown, and is cleared
        // after display so it appears once.
        if (!showNewInVersionDialogIfNeeded()) {
            boolean needShowDialog = settings.getBoolean("show_ver_51_upd_news_dialog", false);
            if (needShowDialog) {
                showMessageDialogWithClose(50, StringResources.info_title, StringResources.new_main_screen_msg);
                settings.saveBoolean("show_ver_51_upd_news_dialog", false, true);
            }
        }
    }

    private void initKeywordListeners() {

        keywordsBuyCreditsView.setOnClickListener(new SpecialDialogClickListener(this));

        subscriptionManagementView.setOnClickListener(new ShowDialogClickListener(this));
    }

    private void initSubscriptionListeners() {
        groupsManagementView.setOnClickListener(new NoOpClickListener2(this));

        subscriptionManagementView.setOnClickListener(new EditMessageClickListener(this));

        buyCreditsView.setOnClickListener(new NoOpMainClickListener(this));
    }

    private void initMainListeners() {
        createView.setOnClickListener(new CreateClickListener(this));

        setTimeView.setOnClickListener(new SetTimeClickListener(this));

        activateView.setOnClickListener(new ActivateClickListener(this));

        reportsView.setOnClickListener(new SentListClickListener(this));

        helpView.setOnClickListener(new HelpClickListener(this));
    }

    /**
     * True only when the config asks for help on start and run_status is exactly 3; it then opens
     * Help with first_start set, stores 4 so help shows once, and tells the caller to finish.
     */
    private boolean showFirstStartHelp() {
        boolean result = false;
        if (AppConfig.showHelpScreenOnStart(appContext)) {
            int newRun = settings.getInt("run_status", 1);
            if (newRun == 3) {
                Intent intent = new Intent(appContext, Help.class);
                intent.putExtra("first_start", true);
                startActivity(intent);
                settings.saveInt("run_status", 4, true);
                result = true;
            }
        }
        return result;
    }

    /**
     * Closing the activity is the whole exit; true reports the request as handled.
     */
    @Override
    protected boolean exitApp() {
        finish();
        return true;
    }

    protected int getLayoutResId() {
        return LayoutRes.main;
    }

    /**
     * The caller's listener receives the OK click and reads selectedType; the list is rebuilt each
     * call, so it always matches the current AppConfig flags.
     */
    void showStatusTypeDialog(final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(StringResources.choose_status_type);
        final CharSequence[] items = getStatusTypeNames();
        // Seeds selectedType from the preselected row so OK without touching the list still yields
        // a type; with no enabled types, index 0 is out of range for the empty array.
        selectedType = getChosenStatusType(items, selectedIndex);
        builder.setSingleChoiceItems(items, selectedIndex, new ItemSelectListener(MainActivity.this, items));
        builder.setPositiveButton(StringResources.btn_ok, listener);
        builder.setNegativeButton(StringResources.btn_cancel, new DialogCancelListener2(this));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Keeps the resource array order but drops disabled types, so positions shift: with only
     * sender and subscription enabled, the result is [statusNames[2], statusNames[3]].
     */
    private CharSequence[] getStatusTypeNames() {
        ArrayList<CharSequence> statusNamesList = new ArrayList<>();
        String[] statusNames = this.getResources().getStringArray(ArrayResources.status_types_names);

        if (AppConfig.isResponder(appContext))
            statusNamesList.add(statusNames[0]);
        if (AppConfig.hasKeywords(appContext))
            statusNamesList.add(statusNames[1]);
        if (AppConfig.isSender(appContext))
            statusNamesList.add(statusNames[2]);
        if (AppConfig.hasSubscription(appContext))
            statusNamesList.add(statusNames[3]);

        return statusNamesList.toArray(new CharSequence[statusNamesList.size()]);
    }

    /**
     * Matches by label text, not position, because the list is filtered. Labels map as names[0]→1,
     * names[1]→3, names[2]→2, names[3]→4; for example, a sender-only list with index 0 gives 2. A
     * negative index or an unmatched label gives -1, and the index must be below items.length.
     */
    int getChosenStatusType(CharSequence[] items, int choosedItem) {
        if (Logger.enabled)
            Logger.log("MainActivity", "getChoosedType which=" + choosedItem);
        if (choosedItem < 0) {
            return -1;
        }
        CharSequence status = items[choosedItem];
        String[] statusNames = this.getResources().getStringArray(ArrayResources.status_types_names);
        if (status.equals(statusNames[0])) {
            return 1;
        } else if (status.equals(statusNames[1])) {
            return 3;
        } else if (status.equals(statusNames[2])) {
            return 2;
        } else if (status.equals(statusNames[3])) {
            return 4;
        }
        return -1;
    }

    /**
     * No activity is started when the application has no edit screen for the type.
     */
    protected void openCreateView(int statusType) {
        if (Logger.enabled)
            Logger.log("MainActivity", "openCreateView type=" + statusType);
        Class<?> createClass = CallsAutoresponderApplication.getEditStatusActivityClass(statusType);
        if (createClass != null) {
            Intent createIntent = new Intent(appContext, createClass);
            startActivity(createIntent);
        }
    }

    /**
     * As in openCreateView, a null class means nothing opens.
     */
    protected void openSetTimeView(int statusType) {
        if (Logger.enabled)
            Logger.log("MainActivity", "openSetTimeView type=" + statusType);
        Class<?> setTime = CallsAutoresponderApplication.getSetTimeActivityClass(appContext, statusType);
        if (setTime != null) {
            Intent createIntent = new Intent(appContext, setTime);
            startActivity(createIntent);
        }
    }

    /**
     * Started for result with request 65510 so onActivityResult can close the home screen when the
     * activate screen returns -10.
     */
    protected void openActivateView(int statusType) {
        if (Logger.enabled)
            Logger.log("MainActivity", "openActivateView type=" + statusType);
        Class<?> activateClass = CallsAutoresponderApplication.getStatusActivityClass(appContext);
        Intent createIntent = new Intent(appContext, activateClass);
        createIntent.putExtra("status_type", statusType);
        startActivityForResult(createIntent, 65510);
    }

    /**
     * finish is called after the base handling so the screen always closes on back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Billing refreshes need no work on this screen.
     */
    @Override
    protected void refreshBilling() {
    }

}
