/*
 * An interactive session with the app under Robolectric, run on purpose rather than as a test.
 * run() sets the clock to the machine's time and starts the app server and drive servers on target
 * directories. It registers Play services, sets up contacts and a ringtone, and launches the app.
 * It then reads commands from stdin one per line: act() maps each command to a Phone call or a
 * view action, and finishWork waits for the app's threads. After that the events are printed with
 * "* " and, when act() returns true, the screen. host is filled before the Phone exists, which is
 * how finishWork tells the app's threads from the session's own.
 */
package com.zalneren.callsautoresponder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app under Robolectric, worked from stdin (see README). Not a test: surefire's
 * name patterns skip it; exec:exec@start runs it through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.RecordingJobScheduler.class, instrumentedPackages = "com.zalneren")
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON) // made at the phone's time
public class Start {

    /**
     * Printed once at the start and again for any unknown command.
     */
    private static final String HELP = "commands: show | tap ID|TEXT | type ID|HINT|- TEXT | pick [ID] ITEM"
            + " | back | menu [ITEM] | drawer [ITEM] | date YYYY-MM-DD | row LIST ID TEXT | hold LIST TEXT | button TEXT"
            + " | call NUMBER [answered] | sms NUMBER TEXT | allow | deny | file PATH | contact NUMBER NAME"
            + " | noservice NUMBER | service NUMBER | notification TEXT | widget [ID] | push TITLE TEXT"
            + " | wait MINUTES | launch | choose ACCOUNT | phone | shot FILE.png | quit";

    @Test
    public void run() throws Exception {
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli()); // the machine's date and time
        java.io.File menu = new java.io.File("target/appserver/menu/menu.json"); // the features the server sells
        // mkdirs is true only when the directory is new, so the menu is copied on the first start
        // and a later edit of target/appserver is kept.
        if (menu.getParentFile().mkdirs()) {
            java.nio.file.Files.copy(new java.io.File("stubs/com/zalneren/server/menu.json").toPath(), menu.toPath());
        }
        com.zalneren.server.AppServerStandIn.start(new java.io.File("target/appserver"));
        standin.DriveServer.start(8090, new java.io.File("target/drive"));
        android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
        gms.packageName = "com.google.android.gms"; // Play services, which the backups look for
        // The package manager then reports the Play services package as installed.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        // Taken before the Phone is made, so every thread alive now (the main thread, both
        // servers) counts as the host's.
        host.addAll(Thread.getAllStackTraces().keySet());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Phone phone = new Phone() {
            @Override
            protected void ringing() { // a ring lasts until the app's work on it is done, and is heard
                // finishWork runs before the ring is recorded, so the ringer state printed is the
                // one the app's work left.
                finishWork(this);
                events.add("ringing: " + ringer());
            }
        };
        phone.contacts(); // the phone's address book: contacts provider stand-in, Google account
        phone.ringtone();
        phone.launch();
        // The first screen is printed only after its background work ends.
        finishWork(phone);
        System.out.println(HELP);
        for (String e : phone.takeEvents()) {
            System.out.println("* " + e);
        }
        System.out.print(phone.describe());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with "#" are skipped, so a command file can hold
            // notes.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // At most three parts, so "sms +15550101 see you soon" gives "sms", the number and
            // "see you soon" with its spaces.
            String[] w = line.split("\\s+", 3);
            try {
                if (w[0].equals("quit")) {
                    break;
                }
                boolean shows = act(phone, w);
                finishWork(phone);
                for (String e : phone.takeEvents()) {
                    System.out.println("* " + e);
                }
                if (shows) {
                    System.out.print(phone.describe());
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
    }

    private boolean act(Phone phone, String[] w) throws Exception {
        // Read before the command runs, so back and menu act on the screen that was shown.
        Activity a = phone.current();
        switch (w[0]) {
            case "show":
                return true;
            case "tap":
                // rest joins every word after "tap", so an id or a text with spaces still matches.
                view(phone, rest(w, 1)).performClick();
                return true;
            case "type":
                ((EditText) view(phone, w[1])).setText(w.length > 2 ? w[2] : "");
                return true;
            case "pick": { // pick ID ITEM, or pick ITEM in the shown list (a dialog's, a context menu's)
                View named = phone.find(w[1]);
                // When the first word names an AdapterView the item is the third word; otherwise
                // the first list shown is used and everything after "pick" is the item.
                AdapterView<?> list = named instanceof AdapterView ? (AdapterView<?>) named : phone.lists(null).get(0);
                int pos = position(list, named instanceof AdapterView ? w[2] : rest(w, 1));
                if (list instanceof Spinner) {
                    list.setSelection(pos);
                } else {
                    // The row view comes from the adapter rather than from getChildAt, so a row
                    // scrolled out of view can still be picked.
                    list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
                }
                return true;
            }
            case "back": // leaves a screen of the phone that the app opened, else the app's dialog or screen
                Dialog d = Phone.dialog();
                // A screen of the phone is left first; only if there is none does back close the
                // dialog, and then the app's screen.
                if (phone.back()) {
                    return true;
                } else if (d != null) {
                    d.cancel();
                } else {
                    a.onBackPressed();
                }
                return true;
            case "menu": {
                Menu menu = shadowOf(a).getOptionsMenu();
                // The options menu exists only once it has been opened, so it is opened when
                // missing.
                if (menu == null) {
                    a.openOptionsMenu();
                    menu = shadowOf(a).getOptionsMenu();
                }
                // Plain "menu" only lists the titles and returns false, so the screen is not
                // printed again.
                if (w.length == 1) {
                    for (int i = 0; menu != null && i < menu.size(); i++) {
                        System.out.println("  " + menu.getItem(i).getTitle());
                    }
                    return false;
                }
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (rest(w, 1).equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                        a.onOptionsItemSelected(item);
                        return true;
                    }
                }
                throw new IllegalArgumentException("no menu item " + rest(w, 1));
            }
            case "button": {
                Dialog d2 = Phone.dialog();
                // The buttons of both the framework and the support AlertDialog are tried in turn;
                // with no match the text is looked up as a view.
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    TextView b = d2 instanceof AlertDialog ? ((AlertDialog) d2).getButton(which)
                            : d2 instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d2).getButton(which) : null;
                    if (b != null && rest(w, 1).equalsIgnoreCase(String.valueOf(b.getText()))) {
                        b.performClick();
                        return true;
                    }
                }
                view(phone, rest(w, 1)).performClick();
                return true;
            }
            case "drawer": {
                if (w.length > 1) {
                    phone.drawer(rest(w, 1));
                    return true;
                }
                AdapterView<?> list = a.findViewById(com.zalneren.resources.ViewIds.left_drawer);
                for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                    String text = Phone.itemText(list, i);
                    // A row whose text is just the adapter item's string form is the header, which
                    // has no text view of its own.
                    if (!text.equals(String.valueOf(list.getAdapter().getItem(i)))) { // a row without text (the header) isn't listed
                        System.out.println("  " + text);
                    }
                }
                return false;
            }
            case "date": { // a finger picks this day in the shown date picker
                java.time.LocalDate day = java.time.LocalDate.parse(w[1]);
                ((android.widget.DatePicker) view(phone, "datePicker")).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
                return true;
            }
            case "row": { // a finger on the row's view
                // w[2] holds "ID TEXT"; splitting it in two keeps spaces in the row text.
                String[] idText = w[2].split("\\s+", 2);
                phone.row(w[1], idText[0], idText[1]);
                return true;
            }
            case "hold": // a long press on the row
                phone.row(w[1], null, w[2]);
                return true;
            case "allow":
            case "deny":
                phone.answerPermissions(w[0].equals("allow"));
                return true;
            case "file":
                phone.answerPick(android.net.Uri.fromFile(new java.io.File(rest(w, 1)).getAbsoluteFile()));
                return true;
            case "contact":
                // The command gives the number first, but addContact takes the name (w[2]) first.
                phone.addContact(w[2], w[1]);
                return false;
            case "noservice":
                phone.noService.add(w[1]);
                return false;
            case "service":
                phone.noService.remove(w[1]);
                return false;
            case "notification": { // a tap sends its content intent; the system drops an auto-cancel one
                NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
                for (android.service.notification.StatusBarNotification posted : nm.getActiveNotifications()) {
                    Notification n = posted.getNotification();
                    // Title and text are joined with a space and searched for the words; a missing
                    // title reads as "null".
                    if ((n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT))
                            .contains(rest(w, 1)) && n.contentIntent != null) {
                        n.contentIntent.send();
                        // The system removes an auto-cancel notification when it is tapped, so it
                        // is cancelled here too.
                        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                            nm.cancel(posted.getTag(), posted.getId());
                        }
                        return true;
                    }
                }
                throw new IllegalArgumentException("no notification " + rest(w, 1));
            }
            case "widget":
                widgets(phone, w.length > 1 ? w[1] : null);
                // Listing the widgets prints them itself, so the screen is printed only after a
                // tap.
                return w.length > 1;
            case "push": { // a push message reaches the app's messaging service
                Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(phone.app.getPackageName());
                // The app's own service for the messaging action is resolved and started by its
                // class name.
                android.content.pm.ServiceInfo service = phone.app.getPackageManager().resolveService(push, 0).serviceInfo;
                phone.app.startService(push.setClassName(service.packageName, service.name)
                        .putExtra("title", w[1]).putExtra("body", w.length > 2 ? w[2] : ""));
                return false;
            }
            case "launch":
                phone.launch();
                return true;
            case "choose":
                phone.answer(Activity.RESULT_OK, new android.content.Intent()
                        .putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, w[1]));
                return true;
            case "call":
                // Any word starting with "answer" marks the call as answered.
                phone.call(w[1], w.length > 2 && w[2].startsWith("answer"));
                return false;
            case "sms":
                phone.sms(w[1], w.length > 2 ? w[2] : "");
                return false;
            case "wait":
                // Minutes may be fractional: "wait 1.5" passes 90 seconds.
                phone.passTime(Duration.ofSeconds((long) (Double.parseDouble(w[1]) * 60)));
                return false;
            case "phone":
                phone.record();
                System.out.println("  " + phone.ringer());
                return false;
            case "shot": {
                View root = phone.screen();
                // createBitmap rejects a width or height of 0, so a view not yet laid out still
                // gives a 1×1 image.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(w[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  wrote " + w[1]);
                return false;
            }
            default:
                System.out.println(HELP);
                return false;
        }
    }

    /**
     * The app's widgets (the manifest's appwidget receivers) put on the home screen once, then
     * updated and printed; with an id, that view of a widget is tapped.
     */
    private static void widgets(Phone phone, String tap) throws Exception {
        // Receivers that handle APPWIDGET_UPDATE in the app's package are its widget providers.
        AppWidgetManager manager = AppWidgetManager.getInstance(phone.app);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(phone.app.getPackageName());
        for (android.content.pm.ResolveInfo r : phone.app.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
            ComponentName provider = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
            // A widget is made only when the provider has none, so repeated "widget" commands
            // reuse the same ids.
            if (manager.getAppWidgetIds(provider).length == 0) { // its info names its first layout
                android.content.res.XmlResourceParser info = phone.app.getResources().getXml(
                        r.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
                // Skips to the root element of the provider info, whose attributes hold
                // initialLayout.
                while (info.next() != android.content.res.XmlResourceParser.START_TAG) { }
                // The widget is made from the provider class and its initialLayout resource, or 0
                // when the attribute is absent.
                shadowOf(manager).createWidget(Class.forName(r.activityInfo.name).asSubclass(android.appwidget.AppWidgetProvider.class),
                        info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
            }
            for (int id : manager.getAppWidgetIds(provider)) {
                // With an id, the first widget holding that view gets the click and the method
                // ends.
                View target = tap == null ? null : Phone.child(shadowOf(manager).getViewFor(id), tap);
                if (target != null) {
                    target.performClick();
                    return;
                } else if (tap == null) {
                    // Without an id, each widget is sent an update for its id alone and its views
                    // are printed.
                    phone.broadcast(new Intent(update).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
                    System.out.print("  widget " + id + " " + provider.getShortClassName() + "\n" + Phone.describe(shadowOf(manager).getViewFor(id)));
                }
            }
        }
        // Reached with an id only when no widget had that view.
        if (tap != null) {
            throw new IllegalArgumentException("no widget view " + tap);
        }
    }


    /** The threads of the host (this start, its servers); the others are the app's. */
    private static final java.util.Set<Thread> host = new java.util.HashSet<>();

    /**
     * Lets the background work a command started (AsyncTasks, loaders, queries: the app's threads)
     * end, and what it posted run: until no thread of the app runs, twice in a row (a thread that
     * sleeps or waits is done for now).
     */
    private static void finishWork(Phone phone) {
        // quiet counts calm rounds in a row and two are needed; the 4000-round cap, at least 5 ms
        // each (20 s or more), stops a thread that never idles from hanging the session.
        for (int quiet = 0, round = 0; quiet < 2 && round < 4000; round++) {
            phone.settle();
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Only a thread that is neither the host's nor a daemon, and is running or blocked
                // on a lock, counts as busy; waiting and sleeping threads count as done.
                busy |= !host.contains(t) && !t.isDaemon()
                        && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED);
            }
            // One busy round sets the count back to zero.
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String rest(String[] w, int from) {
        // From index 1, ["tap","Save","all"] gives "Save all".
        return String.join(" ", java.util.Arrays.copyOfRange(w, from, w.length));
    }

    private static View view(Phone phone, String key) {
        View v = phone.find(key);
        if (v == null) {
            throw new IllegalArgumentException("no view " + key);
        }
        return v;
    }

    private static int position(AdapterView<?> list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first row whose text contains the item, ignoring case, is chosen.
            if (Phone.itemText(list, i).toLowerCase().contains(item.toLowerCase())) {
                return i;
            }
        }
        // With no row matching, the item is read as a position, so "pick 2" picks row 2; a
        // non-number throws, which the loop prints with "!".
        return Integer.parseInt(item);
    }
}
