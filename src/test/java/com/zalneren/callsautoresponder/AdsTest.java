/*
 * Tests the free edition's ads end to end through Phone. serveConfig writes the configuration that
 * the Application's queued job loads during settle, lemiAds reads what the ad code stored,
 * nextAdsLoadIn finds the alarm for the next load, and startMainScreen opens the main screen past
 * its first dialog. Each test starts from Phone.freshInstall with a newly served directory.
 * tearDown clears any purchase set on BillingClient, so it cannot carry into the next test.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.zalneren.ads.AdManager;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.SettingsHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The free edition's ads: the configuration the Application's job fetches from the server
 * stand-in, the banner and interstitial of the main screen, and remove_ads bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdsTest {

    /**
     * One day in milliseconds. The L suffix keeps the product, and multiples such as 30 * DAY
     * (2,592,000,000), in long range, past int's limit of 2,147,483,647.
     */
    static final long DAY = 24 * 3600 * 1000L;

    File server;
    Phone phone;

    @Before
    public void setUp() throws Exception {
        Phone.freshInstall();
        server = Phone.serve();
        phone = new Phone();
    }

    @After
    public void tearDown() {
        BillingClient.clearPurchasesForTest();
    }

    /** The ads configuration the server serves: banners always, interstitials after `delay` requests, then one in `each`+1. */
    void serveConfig(int days, int delay, int each) throws Exception {
        // With serveConfig(7, 2, 3) the JSON carries days 7, full_screen delay 2 and full_screen
        // quantity 3, while banners always get delay 0 and quantity 0.
        String json = "{\"update\":{\"days\":" + days + "},"
                + "\"after_install_delay\":[{\"banner\":0},{\"full_screen\":" + delay + "}],"
                + "\"display_quantity\":[{\"banner\":0,\"percent\":[{\"admob\":100}]},"
                + "{\"full_screen\":" + each + ",\"percent\":[{\"admob\":100},{\"other\":50}]}]}";
        Files.write(new File(server, "ads_config.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    SharedPreferences lemiAds() {
        // The ad code's preferences live in device-protected storage, so they are read through
        // that context, not through phone.app directly.
        return phone.app.createDeviceProtectedStorageContext().getSharedPreferences("LemiAds", Context.MODE_PRIVATE);
    }

    /** When the ads configuration's next load is due (ms from now), or -1. */
    long nextAdsLoadIn() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The ads alarm is recognised by the component its PendingIntent targets,
            // UpdateAdsReceiver; all other scheduled alarms are ignored.
            if (UpdateAdsReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                // Returns trigger time minus now, so a load scheduled 3 days ahead reads slightly
                // under 3 * DAY once the test's own running time has passed.
                return alarm.getTriggerAtMs() - System.currentTimeMillis();
            }
        }
        return -1;
    }

    Activity startMainScreen() {
        // 4 is the same run_status value BackupTest finds after the first-run restore is skipped.
        SettingsHandler.getInstance(phone.app).saveInt("run_status", 4, true);
        Activity main = phone.launch();
        ((AlertDialog) Phone.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        phone.settle();
        return main;
    }

    @Test
    public void servedConfigurationIsStoredAndTheNextLoadFollowsAfterItsDays() throws Exception {
        serveConfig(3, 0, 0);
        phone.settle(); // the job the Application queued at its start
        assertEquals(3, lemiAds().getInt("update_config", -1));
        // The served banner percent of 100 appears as the string "1.0".
        assertEquals("1.0", lemiAds().getString("banner_persent_admob", null));
        assertNull(lemiAds().getString("fullscr_persent_other", null)); // no such provider here
        long due = nextAdsLoadIn();
        // The window allows up to one minute between the job setting the alarm and this check: 3 *
        // DAY is 259,200,000 ms, so due must lie in (259,140,000, 259,200,000].
        assertTrue(due > 3 * DAY - 60000 && due <= 3 * DAY);
    }

    @Test
    public void aMonthLongConfigurationIsLoadedAgainAfterAMonth() throws Exception {
        serveConfig(30, 0, 0);
        phone.settle();
        assertEquals(30, lemiAds().getInt("update_config", -1));
        long due = nextAdsLoadIn();
        assertTrue("next load in " + due + " ms", due > 30 * DAY - 60000 && due <= 30 * DAY);
    }

    @Test
    public void failedLoadTriesAgainAfterSixHours() {
        phone.settle(); // nothing served: 404
        assertFalse(lemiAds().contains("update_config"));
        long due = nextAdsLoadIn();
        // Six hours is 21,600,000 ms, checked with the same one-minute window as the successful
        // case.
        assertTrue(due > 6 * 3600 * 1000L - 60000 && due <= 6 * 3600 * 1000L);
    }

    @Test
    public void mainScreenShowsTheBannerAndPreloadsTheInterstitial() throws Exception {
        serveConfig(7, 0, 0);
        phone.settle();
        startMainScreen();
        ViewGroup banner = (ViewGroup) phone.find("banner");
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Counters in the ad preferences show one banner shown, one interstitial requested and one
        // shown by the admob provider.
        assertEquals(1, lemiAds().getInt("banner_shown_count", 0));
        phone.passTime(Duration.ofMillis(300)); // the delayed preload after resume
        assertEquals(1, lemiAds().getInt("fullscr_request_count", 0));
        assertEquals(1, lemiAds().getInt("fullscreen_shown_admob", 0));
        // another *_with_ad screen: the subscription message's schedule, from "Set status"
        phone.find("set_time_layout").performClick();
        ListView types = ((AlertDialog) Phone.dialog()).getListView();
        // Item 3 of the type list, confirmed with the positive button, leads to
        // SetSubscriptionMessageActivity, as the next assertion checks.
        types.performItemClick(null, 3, 3);
        ((AlertDialog) Phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        assertTrue(phone.current() instanceof SetSubscriptionMessageActivity);
        assertTrue(((ViewGroup) phone.find("banner")).getChildAt(0) instanceof AdView);
    }

    @Test
    public void showRules() throws Exception {
        serveConfig(7, 2, 3);
        phone.settle();
        Activity main = startMainScreen();
        phone.passTime(Duration.ofMillis(300)); // request 0: the main screen's own preload
        List<Integer> shown = new ArrayList<>();
        for (int request = 1; request <= 10; request++) {
            // With delay 2 and quantity 3, requests 0 and 1 are held back and 2 is shown, then
            // every fourth request after it (6 and 10), as asserted below.
            if (AdManager.getInstance(main).loadAndShowFullScreen(main)) {
                shown.add(request);
            }
        }
        assertEquals("[2, 6, 10]", shown.toString());
    }

    @Test
    public void removeAdsBoughtStopsAllAdCode() throws Exception {
        serveConfig(1, 0, 0);
        new File(server, "menu").mkdirs();
        Files.write(new File(server, "menu/menu.json").toPath(),
                "{\"iabilling\":[{\"app_feature\":\"remove.ads\",\"sku\":\"remove_ads\",\"name\":\"Remove ads\",\"categoryid\":\"2\"}]}"
                        .getBytes(StandardCharsets.UTF_8));
        phone.settle(); // the dynamic menu (with the remove.ads item) and the ads configuration load
        BillingClient.setPurchaseForTest(new Purchase("remove_ads", "order-1", phone.app.getPackageName(), "token", "sig", 1L));
        startMainScreen(); // billing reports the purchase, the screen delivers it
        assertTrue(AppConfig.isAdsRemoved(phone.app));
        assertEquals(0, ((ViewGroup) phone.find("banner")).getChildCount());
        phone.passTime(Duration.ofDays(2)); // the preload delay and the next configuration load
        // No request counter exists at all, so neither banner nor interstitial code ran after the
        // purchase, and -1 shows that no further configuration load is scheduled.
        assertFalse(lemiAds().contains("banner_request_count"));
        assertFalse(lemiAds().contains("fullscr_request_count"));
        assertEquals(-1, nextAdsLoadIn());
    }
}
