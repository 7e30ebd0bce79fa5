/*
 * Robolectric tests for the subscription screens and for how StatusMessageBuilder adds
 * subscription texts to a reply. JUnit creates a new instance for each test, so every test gets
 * its own Phone from the field initializer. State is reset in @After rather than before the test.
 * The texts and lists are saved either through the Subscription and EditSubscriptionMessage
 * screens or straight into DbHandler's tables. Checks read the tables back or build a reply for a
 * Status whose four flags choose the offer, legal, privacy and signature sections. The helpers at
 * the end find views by key, type into fields and press dialog buttons, settling the phone after
 * each click.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.data.StatusMessageBuilder;
import com.zalneren.callsautoresponder.data.SubscriptionInfo2;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.screen.EditSubscriptionMessage;
import com.zalneren.callsautoresponder.screen.SubscribersListActivity;
import com.zalneren.callsautoresponder.screen.Subscription;
import com.zalneren.resources.StringResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
public class SubscriptionTest {

    /**
     * A new Phone is made for every test, because JUnit creates a fresh instance of the class per
     * test.
     */
    final Phone phone = new Phone();

    @After
    public void forget() {
        // Runs after each test, so the next test's Phone starts from reset settings and data.
        Phone.freshInstall();
    }

    @Test
    public void generalTextsAreSavedAndAppendedToReplies() {
        phone.open(new Intent(phone.app, Subscription.class)); // the drawer's "Subscription"
        tap("signature_title");
        type("signature_msg", "Ann's flower shop");
        tap("legal_title");
        type("legal_msg", "changed");
        tap("btn_restore"); // the legal text back to its default, stored at once
        tap("btn_save");
        // Any result counts as the screen having left: nothing on top, the screen finishing, or a
        // different screen.
        assertTrue(phone.current() == null || phone.current().isFinishing() || !(phone.current() instanceof Subscription));

        // a reply of a status that adds the legal text and the signature
        Status status = status(false, true, false, true);
        // With legal and signature on, the reply is the message, then the restored default legal
        // text, then the signature, each on its own line.
        assertEquals("Away\n" + phone.app.getString(StringResources.legal_msg_default) + "\nAnn's flower shop",
                StatusMessageBuilder.buildStatusMessage(phone.app, status, "Away"));
    }

    @Test
    public void aListIsCreatedAndEdited() {
        phone.open(new Intent(phone.app, EditSubscriptionMessage.class)); // main screen's subscription management
        // no list yet: the screen asks for the name of a new one
        dialogField().setText("News");
        button(DialogInterface.BUTTON_POSITIVE);
        type("subscription_offer", "Reply JOIN for our news");
        type("subscribe_keywords", "JOIN");
        type("unsubscribe_keywords", "STOP");
        type("subscribe_offer_replay", "Welcome to the news");
        tap("btn_save");
        assertNotNull(Phone.dialog()); // the saved notice
        SubscriptionInfo2 news = lists().get(0);
        assertEquals("News", news.getName());
        assertEquals("Reply JOIN for our news", news.getSubscribeOffer());
        assertEquals("JOIN", news.getSubscribeKeywords());
        assertEquals("STOP", news.getUnsubscribeKeywords());
        assertEquals("Welcome to the news", news.getSubscribeReplay());

        // renamed and saved again: the list takes the new name, and the spinner shows it
        button(DialogInterface.BUTTON_POSITIVE);
        type("subscription_name", "Daily news");
        tap("btn_save");
        // Closes the notice from the second save.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Daily news", lists().get(0).getName());
        // The spinner must show the new name as well as the stored list.
        assertEquals("Daily news", ((Spinner) phone.find("subscriptions")).getSelectedItem().toString());
    }

    @Test
    public void aListIsDeleted() {
        // The list is inserted directly, so the screen opens with one existing list to delete.
        DbHandler.getInstance(phone.app).getSubscriptionsTable().insertSubscription("News");
        phone.open(new Intent(phone.app, EditSubscriptionMessage.class));
        tap("delete_subscriptinon");
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(lists().isEmpty());
        // With no lists left, the name field is disabled.
        assertFalse(phone.find("subscription_name").isEnabled());
    }

    @Test
    public void theSubscribersOfAListAreShown() {
        int news = DbHandler.getInstance(phone.app).getSubscriptionsTable().insertSubscription("News");
        ContentValues subscriber = new ContentValues();
        subscriber.put("subscription_id", news);
        subscriber.put("phone", "+15550101");
        subscriber.put("display_name", "Bob");
        subscriber.put("is_subscribe", true);
        // The subscriber row is written straight into the "subscribers" table with the id of the
        // new list.
        DbHandler.getInstance(phone.app).getDatabase().insert("subscribers", null, subscriber);
        phone.open(new Intent(phone.app, EditSubscriptionMessage.class));
        tap("subscribers_edit");
        assertTrue(phone.current() instanceof SubscribersListActivity);
        ListView list = (ListView) phone.find("contact_list");
        assertEquals(1, list.getAdapter().getCount());
        // Each row shows the display name and the phone number joined by " | ".
        assertEquals("Bob | +15550101", Phone.itemText(list, 0));
    }

    @Test
    public void anEmptyPrivacyLinkIsRefused() {
        phone.open(new Intent(phone.app, Subscription.class));
        tap("privacy_title");
        type("privacy_link", "");
        tap("btn_validate");
        // The refusal is the dialog's standard message text.
        assertEquals(phone.app.getString(StringResources.empty_pp_link),
                ((TextView) Phone.dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anHttpsPrivacyLinkIsOpened() {
        phone.open(new Intent(phone.app, Subscription.class));
        tap("privacy_title");
        type("privacy_link", "https://shop.example/privacy");
        tap("btn_validate");
        assertNull(Phone.dialog());
        assertEquals("https://shop.example/privacy", ((TextView) phone.find("privacy_link")).getText().toString());
        // A valid link opens no dialog. Instead it starts a VIEW activity for that link, which
        // shows up in the recorded events.
        assertTrue(phone.takeEvents().contains("activity started: android.intent.action.VIEW https://shop.example/privacy"));
    }

    @Test
    public void repliesCarryOnlyTheSectionsTheirStatusAsksFor() {
        DbHandler db = DbHandler.getInstance(phone.app);
        int news = db.getSubscriptionsTable().insertSubscription("News");
        db.getSubscriptionsTable().updateSubscription(news, "News", "Reply JOIN", "JOIN", "STOP", "Welcome");
        ArrayList<com.zalneren.callsautoresponder.data.SubscriptionData> texts = new ArrayList<>();
        // The general text saved here produces the "Privacy:" line followed by its link in the
        // reply below.
        texts.add(new com.zalneren.callsautoresponder.data.SubscriptionData(7, -1, "http://a.b/pp", "Privacy:"));
        db.getGeneralSubscriptionTable().saveSubscriptions(texts);
        Status offerAndPrivacy = status(true, false, true, false);
        offerAndPrivacy.setSubscrId(news);
        // Offer and privacy are on: the list's offer text is added first, then the privacy prefix
        // and link separated by a space, with all parts joined by "\n".
        assertEquals("Away\nReply JOIN\nPrivacy: http://a.b/pp",
                StatusMessageBuilder.buildStatusMessage(phone.app, offerAndPrivacy, "Away"));
        // the signature (type 5) is empty by default, so nothing is added for it
        assertEquals("Away", StatusMessageBuilder.buildStatusMessage(phone.app, status(false, false, false, true), "Away"));
        // without the keywords feature, or without subscriptions, the reply stays as it is
        com.zalneren.callsautoresponder.data.SettingsHandler.getInstance(phone.app).saveBoolean("has_keywords", false, true);
        // With has_keywords off, the same status gets no additions.
        assertEquals("Away", StatusMessageBuilder.buildStatusMessage(phone.app, offerAndPrivacy, "Away"));
        com.zalneren.callsautoresponder.data.SettingsHandler.getInstance(phone.app).saveBoolean("has_subscription", false, true);
        assertFalse(AppConfig.hasSubscription(phone.app));
        // With has_subscription also off, AppConfig reports no subscription and the reply again
        // stays unchanged.
        assertEquals("Away", StatusMessageBuilder.buildStatusMessage(phone.app, offerAndPrivacy, "Away"));
    }

    static Status status(boolean offer, boolean legal, boolean privacy, boolean signature) {
        // The four flags go into the offer, legal, privacy and signature positions of the
        // constructor; every other argument is fixed.
        return new Status(1, 1, "Away", -1, "", false, -1, offer, legal, privacy, signature, false, true);
    }

    List<SubscriptionInfo2> lists() {
        return DbHandler.getInstance(phone.app).getSubscriptionsTable().getSubscriptions();
    }

    void tap(String key) {
        View v = phone.find(key);
        // The key is used as the failure message, so a missing view names which key was not found.
        assertNotNull(key, v);
        v.performClick();
        phone.settle();
    }

    void type(String key, String text) {
        View v = phone.find(key);
        assertNotNull(key, v);
        ((EditText) v).setText(text);
    }

    EditText dialogField() {
        List<View> views = new ArrayList<>();
        // Gathers every view under the dialog's decor view, and the first EditText among them is
        // returned.
        Phone.collect(Phone.dialog().getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof EditText) {
                return (EditText) v;
            }
        }
        throw new AssertionError("no field in the dialog");
    }

    /**
     * Presses the given button of the AlertDialog now showing, then settles the phone so the
     * effects of the click are finished before the next check.
     */
    void button(int which) {
        ((AlertDialog) Phone.dialog()).getButton(which).performClick();
        phone.settle();
    }
}
