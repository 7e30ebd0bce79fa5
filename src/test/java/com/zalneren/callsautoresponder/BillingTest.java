/*
 * Robolectric tests that drive the app's purchase paths through its screens: keyword packages on
 * the buy screen, the intro-sale countdown, a feature bought from the drawer, the remove-ads
 * reminder, and keyword profiles limited by the paid keyword count. Every test uses one Phone: it
 * opens screens with intents, taps rows and dialog buttons, then checks the dialog message and the
 * stored counts or settings. Purchases come from BillingClient's test hooks. With none stored,
 * each buy ends in its "failed" message; once a matching purchase is stored, the next buy of that
 * product succeeds.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.MenuData;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.screen.BuyKeywords;
import com.zalneren.callsautoresponder.screen.KeywordDashboard;
import com.zalneren.callsautoresponder.screen.Subscription;
import com.zalneren.resources.StringResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
public class BillingTest {

    final Phone phone = new Phone();

    @After
    public void forget() {
        // A purchase left in BillingClient would let a later test's buy succeed without paying, so
        // purchases are cleared after every test, before Phone.freshInstall runs.
        BillingClient.clearPurchasesForTest();
        Phone.freshInstall();
    }

    @Test
    public void keywordPackagesAreListedAndCountOnlyOnceBought() {
        // The paid keyword count before any buy; later checks are relative to it, so the test
        // holds whatever count a fresh install starts with.
        int paid = DbHandler.getInstance(phone.app).getSentListTable().getPaidKeywordsCount();
        phone.open(new Intent(phone.app, BuyKeywords.class)); // main screen's "buy credits"
        RecyclerView packages = (RecyclerView) phone.find("keywords_billing_list_v2");
        // Five packages: the first row is the intro offer and the second is priced $2.99, the row
        // the rest of the test buys.
        assertEquals(5, packages.getAdapter().getItemCount());
        assertEquals("Unlimited keywords: intro offer", text(packages.getChildAt(0), "billing_title"));
        assertEquals("$2.99", text(packages.getChildAt(1), "billing_price"));
        // No purchase is stored yet, so this buy ends in the subscription-failed dialog and the
        // count stays at paid.
        phone.row("keywords_billing_list_v2", "btn_buy", "$2.99");
        assertEquals(phone.app.getString(StringResources.billing_keyword_subscription_failed), message());
        assertEquals(paid, DbHandler.getInstance(phone.app).getSentListTable().getPaidKeywordsCount());

        // The sold product belongs to the $2.99 row: the later steps show that only that row's buy
        // raises the count.
        BillingClient.sellForTest(new Purchase("keywordmarketingautoresponder.1month.1keyword", "GPA.3", phone.app.getPackageName(), "token", "", 1L));
        // The failure dialog is cancelled so the list can be tapped again.
        Phone.dialog().cancel();
        phone.row("keywords_billing_list_v2", "btn_buy", "$129.90"); // the last package's own flow: not the one sold
        // Still paid: a stored purchase of one product doesn't complete another package's buy.
        assertEquals(paid, DbHandler.getInstance(phone.app).getSentListTable().getPaidKeywordsCount());
        Phone.dialog().cancel();
        phone.row("keywords_billing_list_v2", "btn_buy", "$2.99");
        // The $2.99 row's buy now finds its product sold and adds exactly one keyword, paid + 1.
        assertEquals(paid + 1, DbHandler.getInstance(phone.app).getSentListTable().getPaidKeywordsCount());
    }

    @Test
    public void theDashboardCountsDownTheIntroSale() {
        // The sale ends 2 days, 3 hours, 5 minutes and 30 seconds ahead: ((2*24+3)*60+5)*60*1000 =
        // 183,900,000 ms, plus 30,000 ms. The extra 30 s keeps whole minutes at 05 after the setup
        // time and the 100 ms passed below.
        SettingsHandler.getInstance(phone.app).saveLong("end_of_sale_trial_time",
                System.currentTimeMillis() + ((2 * 24 + 3) * 60 + 5) * 60 * 1000L + 30000, true);
        phone.open(new Intent(phone.app, KeywordDashboard.class)); // the drawer's keyword dashboard
        phone.passTime(java.time.Duration.ofMillis(100));
        // Each unit shows two digit views, which digits() joins, so 2 days, 3 hours and 5 minutes
        // read as "02 03 05".
        assertEquals("02 03 05", digits("days") + " " + digits("hours") + " " + digits("minutes"));
        assertNotNull(phone.find("2 keywords")); // the built-in package it owns
    }

    /** The MMS feature for sale in the drawer, as the menu download stores it. */
    void offerMms() {
        ArrayList<MenuData> sold = new ArrayList<>();
        sold.add(new MenuData(0, "MMS", null, null, 0, null, null, null, 1, null, false, false, 2, "feature.mms", "mms", true));
        // The item goes straight into the menu table, so only a screen opened after this call
        // lists it; that is why callers open their screen again.
        DbHandler.getInstance(phone.app).getMenuTable().saveMenuItems(sold, false);
    }

    @Test
    public void aFeatureBoughtFromTheDrawerIsDelivered() {
        phone.open(new Intent(phone.app, Subscription.class)); // the app is up: its menu download has run
        offerMms();
        // Opened a second time so its drawer is built after offerMms has stored the MMS item.
        phone.open(new Intent(phone.app, Subscription.class));
        drawer("MMS");
        assertEquals(phone.app.getString(StringResources.billing_mms_failed), message()); // unpaid
        assertFalse(AppConfig.hasMms(phone.app));

        // The stored purchase uses feature.mms, the product id offerMms gave the item, so the
        // second pick of MMS is paid.
        BillingClient.setPurchaseForTest(new Purchase("feature.mms", "GPA.1", phone.app.getPackageName(), "token", "", 1L));
        drawer("MMS");
        assertTrue(AppConfig.hasMms(phone.app));
        // Delivery both turns on AppConfig.hasMms and drops MMS from the drawer's groups.
        assertFalse(drawerItems().contains("MMS")); // bought: off the drawer
    }

    @Test
    public void aKeywordScreenSellsADrawerFeatureAsTheOthersDo() {
        // Both settings are stored before the first launch, so the main screen reads them from its
        // start.
        SettingsHandler.getInstance(phone.app).saveInt("run_status", 4, true);
        SettingsHandler.getInstance(phone.app).saveBoolean("low_level_dialog_shown", true, true);
        phone.launch(); // its menu download has run
        offerMms();
        phone.launch(); // the main screen, a keyword screen
        drawer("MMS");
        assertEquals(phone.app.getString(StringResources.billing_mms_failed), message()); // unpaid
    }

    @Test
    public void eachFeatureTurnsOnItsSetting() {
        // applySetting writes the given boolean to the feature's flag, true or false, as the
        // has.sender case shows.
        AppConfig.applySetting(phone.app, "alarm", true);
        assertTrue(AppConfig.canSetAlarm(phone.app));
        AppConfig.applySetting(phone.app, "remove.ads", true);
        assertTrue(AppConfig.isAdsRemoved(phone.app));
        AppConfig.applySetting(phone.app, "has.sender", false);
        assertFalse(AppConfig.isSender(phone.app));
        AppConfig.applySetting(phone.app, "no.such.feature", true); // unknown: nothing changes
        // hasMms stays false: the unknown name changes no flag, and nothing else in this test
        // turns MMS on.
        assertFalse(AppConfig.hasMms(phone.app));
    }

    @Test
    public void aKeywordProfileSwitchesOnOnlyWithinThePaidKeywords() {
        SettingsHandler.getInstance(phone.app).saveInt("run_status", 4, true);
        SettingsHandler.getInstance(phone.app).saveBoolean("low_level_dialog_shown", true, true);
        // The permissions, the unrestricted-data flag and the battery-optimisation exemption are
        // all in place before SetProfileActivity opens.
        org.robolectric.Shadows.shadowOf(phone.app).grantPermissions(android.Manifest.permission.RECEIVE_SMS,
                android.Manifest.permission.SEND_SMS, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_CALL_LOG,
                android.Manifest.permission.READ_SMS);
        SettingsHandler.getInstance(phone.app).saveBoolean("show_unrestricted_data_usage", true, true);
        org.robolectric.Shadows.shadowOf((android.os.PowerManager) phone.app.getSystemService(android.content.Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(phone.app.getPackageName(), true);
        DbHandler db = DbHandler.getInstance(phone.app);
        // Prices has three keywords, one more than the two free ones, so it must fail to switch
        // on; Hours has exactly two and fits.
        int over = keywordProfile(db, "Prices", "price,cost,rate"); // the free package holds 2
        int within = keywordProfile(db, "Hours", "open,hours");
        // status_type 3 is the type keywordProfile gives its statuses and profiles.
        phone.open(new Intent(phone.app, com.zalneren.callsautoresponder.SetProfileActivity.class).putExtra("status_type", 3));
        // The start dialog may or may not be shown; its button1 is pressed only when it is.
        if (Phone.dialog() != null) { // the start dialog of this screen
            phone.find("button1").performClick();
            phone.settle();
        }
        phone.row("profiles_list", "switchbutton", "Prices");
        // Switching Prices on shows the add-subscription message instead and leaves that profile
        // inactive.
        assertEquals(phone.app.getString(StringResources.keyword_add_subscription), message());
        assertFalse(db.getProfileTable().getProfileById(over).isActive());
        phone.find("button2").performClick(); // close
        phone.settle();
        phone.row("profiles_list", "switchbutton", "Hours");
        // Hours, within the two paid keywords, switches on.
        assertTrue(db.getProfileTable().getProfileById(within).isActive());
    }

    @Test
    public void removeAdsIsBoughtFromItsReminder() {
        SettingsHandler settings = SettingsHandler.getInstance(phone.app);
        settings.saveInt("run_status", 4, true);
        settings.saveBoolean("low_level_dialog_shown", true, true);
        settings.saveBoolean("done_share_us", true, true);
        phone.open(new Intent(phone.app, com.zalneren.callsautoresponder.SetProfileActivity.class)); // its menu download has run
        ArrayList<MenuData> sold = new ArrayList<>(); // remove.ads for sale, as the menu download stores it
        sold.add(new MenuData(0, "Remove ads", null, null, 0, null, null, null, 1, null, false, false, 2, "remove.ads", "remove.ads", true));
        DbHandler.getInstance(phone.app).getMenuTable().saveMenuItems(sold, false);
        // Set to 14 so that, by the reminder's every-15th-start rule, the next opening shows the
        // reminder; it is set again before the second opening.
        settings.saveInt("count_remove_adds", 14, true); // the reminder's turn, every 15th start
        phone.open(new Intent(phone.app, com.zalneren.callsautoresponder.SetProfileActivity.class));
        buyProVersion();
        assertEquals(phone.app.getString(StringResources.billing_removeads_failed), message()); // unpaid
        assertFalse(AppConfig.isAdsRemoved(phone.app));

        // The stored purchase uses remove.ads, the product id given to the menu item above, so
        // this reminder's buy is paid.
        BillingClient.setPurchaseForTest(new Purchase("remove.ads", "GPA.2", phone.app.getPackageName(), "token", "", 1L));
        settings.saveInt("count_remove_adds", 14, true);
        phone.open(new Intent(phone.app, com.zalneren.callsautoresponder.SetProfileActivity.class));
        buyProVersion();
        assertTrue(AppConfig.isAdsRemoved(phone.app));
    }

    /** The remove-ads reminder: "upgrade to pro", then its button. */
    void buyProVersion() {
        // phone.describe() is the failure message, so a missing reminder reports what the screen
        // shows instead.
        assertNotNull(phone.describe(), phone.find("radioButton1"));
        ((android.widget.RadioButton) phone.find("radioButton1")).setChecked(true);
        phone.find("button1").performClick();
        phone.settle();
    }

    /** A keyword status with these keywords and its profile, as the keyword and schedule screens save them. */
    static int keywordProfile(DbHandler db, String name, String keywords) {
        com.zalneren.callsautoresponder.data.Status status = new com.zalneren.callsautoresponder.data.Status(name);
        status.setType(3);
        status.setKeyWords(keywords);
        // The status is stored first; its id then owns the message inserted for it, which is
        // assigned back to the status.
        long statusId = db.getStatusTable().createStatus(status);
        db.getStatusTable().assignMessage(statusId, db.getMessageTable().insertMessage(1, "Thanks", (int) statusId));
        // The profile is made for that status with type 3, the keyword type that the profile
        // screen is opened with.
        com.zalneren.callsautoresponder.data.Profile profile = com.zalneren.callsautoresponder.data.Profile.createProfile((int) statusId, 3);
        profile.setDefault(false);
        profile.setSenderType(3); // run by hand
        // The profile id is returned as an int, the form getProfileById is called with.
        return (int) db.getProfileTable().createProfile(profile);
    }

    String text(View row, String id) {
        // The view id is looked up by name at run time, so a row's child is found from the same
        // string the layout uses.
        return ((TextView) row.findViewById(phone.app.getResources().getIdentifier(id, "id", phone.app.getPackageName()))).getText().toString();
    }

    String digits(String unit) {
        View v = phone.find(unit);
        // Each countdown unit holds two digit views, which are joined as tens then units.
        return text(v, "number_one") + text(v, "number_two");
    }

    static String message() {
        // Reads the shown dialog's body; Phone.dialog() must be showing one, since a null dialog
        // fails here.
        return ((TextView) Phone.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    ArrayList<String> drawerItems() {
        ExpandableListView list = (ExpandableListView) phone.current().findViewById(com.zalneren.resources.ViewIds.left_drawer);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // Only the drawer's groups are read, as MenuData names; child rows aren't listed.
            names.add(((MenuData) list.getExpandableListAdapter().getGroup(i)).getName());
        }
        return names;
    }

    /** Picks a drawer item by its text, as a tap on it does. */
    void drawer(String name) {
        ExpandableListView list = (ExpandableListView) phone.current().findViewById(com.zalneren.resources.ViewIds.left_drawer);
        int i = drawerItems().indexOf(name);
        assertTrue("no drawer item " + name, i >= 0);
        // The group index becomes the flat list position performItemClick expects; the two differ
        // once a group above is expanded.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
        phone.settle();
    }
}
