/*
 * Drives the main screen of an app already past its first runs, with run_status saved as 4, and
 * checks where each button, chooser and drawer item leads by the intent the screen started, never
 * by the started screen itself. setUp wipes the app's singletons before the lazily made
 * Application exists, puts a one-item dynamic menu in the served folder and settles so that the
 * start jobs have run. startMain launches the screen and dismisses the one-off notice. tap and
 * choose then click and return the next started intent, or null when the click only opened a
 * dialog.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalneren.callsautoresponder.data.MenuData;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.screen.BuyKeywords;
import com.zalneren.callsautoresponder.screen.EditResponderStatus;
import com.zalneren.callsautoresponder.screen.EditSubscriptionMessage;
import com.zalneren.callsautoresponder.screen.Help;
import com.zalneren.callsautoresponder.screen.SentList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

/**
 * The main screen of a second start (run_status 4): its buttons and its drawer open their screens.
 * The screens opened are only checked by their intents here; their own tests cover them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainScreenTest {

    /**
     * A new phone for each test, made in setUp after the wipe.
     */
    Phone phone;
    /**
     * Set by startMain; tap and choose read the started intents from its shadow.
     */
    Activity main;

    @Before
    public void setUp() throws Exception {
        // Must run before anything reaches phone.app: with LazyApplication ON the Application is
        // made only on that first use, so it starts on the wiped statics.
        Phone.freshInstall();
        File server = Phone.serve();
        // Written before the Phone exists, so the download at the app's start finds the menu; the
        // drawer test looks for the link it names.
        new File(server, "menu").mkdirs();
        Files.write(new File(server, "menu/menu.json").toPath(), ("{\"menu\":[{\"name\":\"Our blog\","
                + "\"categoryid\":\"3\",\"link\":\"http://127.0.0.1:8089/blog.html\"}]}").getBytes(StandardCharsets.UTF_8));
        phone = new Phone();
        phone.settle(); // the jobs queued at the app's start: the dynamic menu download among them
        SettingsHandler.getInstance(phone.app).saveInt("run_status", 4, true);
    }

    private void startMain() {
        // launch settles, so anything the launcher screen starts at once is already on the phone's
        // stack.
        main = phone.launch();
        // the one-off notice about the background-work notifications: "Later"
        ((AlertDialog) Phone.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Settles after the dismissal so that any work it starts has run before the first tap.
        phone.settle();
    }

    /**
     * Only idles the main looper and never settles, so a started screen is not pushed and the main
     * screen stays on top for the next find. The shadow hands out each started intent once, so the
     * result reflects this click alone.
     */
    private ShadowActivity.IntentForResult tap(String id) {
        phone.find(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Picks an item of the dialog's list (and presses OK when the dialog has one). */
    private ShadowActivity.IntentForResult choose(String item) {
        // A chooser must be showing: Phone.dialog returns null otherwise and the next line fails.
        AlertDialog dialog = (AlertDialog) Phone.dialog();
        ListView list = dialog.getListView();
        int pos = 0;
        // There is no end check, so the item has to be in the list.
        while (!item.equals(list.getAdapter().getItem(pos).toString())) {
            pos++;
        }
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // A list with a choice keeps the dialog open until OK, while a plain item list closes on
        // the click and shows no positive button.
        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * A null start maps to null, which assertNull(tap(...)) relies on for buttons that only open a
     * chooser or do nothing.
     */
    private static String opened(ShadowActivity.IntentForResult started) {
        return started == null ? null : started.intent.getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        startMain();
        assertNotNull(phone.find("banner"));
        // The button first shows the type chooser, so nothing is started until an item is picked.
        assertNull(tap("create_layout"));
        assertEquals(EditResponderStatus.class.getName(), opened(choose("Autoresponder")));
        assertNull(tap("set_time_layout"));
        assertEquals(SetSenderStatusActivity.class.getName(), opened(choose("Scheduled sender")));
        assertEquals(SentList.class.getName(), opened(tap("reports")));
        ShadowActivity.IntentForResult buy = tap("keywords_buy_credits");
        assertEquals(BuyKeywords.class.getName(), opened(buy));
        // The buy screen opened from this button is asked to show its special dialog.
        assertTrue(buy.intent.getBooleanExtra("showSpecialDialog", false));
        assertEquals(EditSubscriptionMessage.class.getName(), opened(tap("subscr_management")));
        // the groups and buy buttons of the subscription block do nothing
        assertNull(tap("groups_management"));
        assertNull(tap("buy_credits"));
        assertNull(tap("help")); // the help submenu
        assertEquals(Help.class.getName(), opened(choose("Quick start")));
    }

    @Test
    public void featureFlagsHideTheirSectionsAndOneTypeSkipsTheChooser() {
        SettingsHandler settings = SettingsHandler.getInstance(phone.app);
        // Saved before startMain so the screen is built without these sections; find collects only
        // VISIBLE views, so a hidden section reads as null.
        settings.saveBoolean("has_keywords", false, true);
        settings.saveBoolean("has_subscription", false, true);
        settings.saveBoolean("is_sender", false, true);
        startMain();
        assertNull(phone.find("keyword_layout"));
        assertNull(phone.find("keywords_buy_credits"));
        assertNull(phone.find("subscription_layout"));
        // the responder is the only type left: no chooser
        assertEquals(EditResponderStatus.class.getName(), opened(tap("create_layout")));
    }

    @Test
    public void activateOpensTheProfilesForResultAndMinus10ClosesHome() {
        startMain();
        // The activation button shows the chooser first; only the choice starts the profile
        // screen.
        assertNull(tap("activate_layout"));
        ShadowActivity.IntentForResult activate = choose("Keyword responder");
        assertEquals(SetProfileActivity.class.getName(), opened(activate));
        // The request code and status_type are pinned to the exact values the main screen sends;
        // changing either breaks this test.
        assertEquals(65510, activate.requestCode);
        assertEquals(3, activate.intent.getIntExtra("status_type", -1));
        // The result goes straight to the main screen's onActivityResult: the profile screen was
        // never created, because tap and choose do not settle.
        shadowOf(main).receiveResult(activate.intent, -10, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void toolbarExitClosesTheMainScreen() {
        startMain();
        // The toolbar's navigation button has no id name to find it by, so every ImageButton child
        // of the toolbar is clicked.
        Toolbar toolbar = (Toolbar) phone.find("toolbar");
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachScreenShowsItsOwnTitle() {
        startMain();
        // Read from the main screen's toolbar before the drawer is used.
        assertEquals(phone.app.getString(R.string.app_name), ((Toolbar) phone.find("toolbar")).getTitle());
        // drawer settles, so the Diagnostic screen is pushed and find reads the new top screen's
        // toolbar.
        phone.drawer("Diagnostic");
        assertEquals(phone.app.getString(R.string.diagnostic_title), ((Toolbar) phone.find("toolbar")).getTitle());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        startMain();
        ((DrawerLayout) phone.find("drawer_layout")).openDrawer(Gravity.START, false);
        // The drawer was opened without animation, so one idle leaves it fully open before its
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView drawer = (ExpandableListView) phone.find("left_drawer");
        ExpandableListAdapter items = drawer.getExpandableListAdapter();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < items.getGroupCount(); i++) {
            MenuData item = (MenuData) items.getGroup(i);
            // A group click with the position as its id. Nothing settles in this loop, so the main
            // screen stays on top and each started intent is read off it right after its click.
            drawer.performItemClick(items.getGroupView(i, false, null, drawer), i, i);
            shadowOf(Looper.getMainLooper()).idle();
            // There are three kinds of item. One whose class name ends in .Help opens a submenu.
            // One with a link but no class starts a VIEW intent on that link. One with a class
            // starts that class. Items with neither are clicked without a check.
            if (item.getExtra() != null && item.getExtra().endsWith(".Help")) {
                assertNull(opened(shadowOf(main).getNextStartedActivityForResult()));
                assertEquals(Help.class.getName(), opened(choose("Quick start")));
            } else if (TextUtils.isEmpty(item.getExtra()) && !TextUtils.isEmpty(item.getLink())) {
                // A link item that starts nothing ends here in a NullPointerException.
                Intent view = shadowOf(main).getNextStartedActivityForResult().intent;
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                opened.add(view.getDataString());
            } else if (!TextUtils.isEmpty(item.getExtra())) {
                assertEquals(item.getExtra(), opened(shadowOf(main).getNextStartedActivityForResult()));
                // Keeps only the simple class name after the last dot, to match the names listed
                // below.
                opened.add(item.getExtra().substring(item.getExtra().lastIndexOf('.') + 1));
            }
        }
        // the fixed items of the menu table and the one the dynamic menu download added
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList("SetProfileActivity", "EditResponderStatus",
                "Settings", "SentList", "KeywordDashboard", "BackupStore", "Diagnostic", "About",
                "http://127.0.0.1:8089/blog.html")));
    }
}
