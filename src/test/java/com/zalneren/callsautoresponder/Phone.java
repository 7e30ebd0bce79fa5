package com.zalneren.callsautoresponder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone's part for the start command and the tests: starts the launcher activity through its
 * intent, follows the activities the app starts and finishes, runs the services, jobs and alarms
 * it schedules, delivers calls and SMS, and records what the phone did.
 */
public class Phone {

    /** Records the work items of JobIntentService (Robolectric keeps only the JobInfo). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> work = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(new Object[] {job, item.getIntent()});
            return super.enqueue(job, item);
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public final List<String> events = new ArrayList<>();
    private final Set<Notification> seenNotifications = new HashSet<>();
    /** The last pick (an implicit intent for result) the top screen asked for, until answered. */
    private ShadowActivity.IntentForResult pendingPick;
    /** The screens started for a result, with the intent their caller started them by. */
    private final java.util.Map<Activity, Intent> startedForResult = new java.util.HashMap<>();

    /** Starts the activity of the manifest's MAIN/LAUNCHER filter. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            // A copy: a screen may answer on its own launching intent (AttachmentsChooser does)
            stack.push(Robolectric.buildActivity(cls, new Intent(intent)).setup());
        } catch (ClassNotFoundException e) {
            events.add("activity not found: " + intent);
        }
    }

    /** Runs what is due: looper tasks, started activities and services, finished activities. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            do {
                shadowOf(Looper.getMainLooper()).idle();
            } while (loadersRan());
            boolean changed = false;
            Activity top = current();
            if (top != null) {
                ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
                if (next != null) {
                    shadowOf(app).getNextStartedActivity();
                }
                if (next != null && (next.intent.getComponent() == null
                        || !app.getPackageName().equals(next.intent.getComponent().getPackageName()))) {
                    pendingPick = next;
                    events.add("activity started: " + next.intent.getAction() + " " + next.intent.getDataString());
                    changed = true;
                } else if (next != null) {
                    events.add("activity started: " + next.intent.getComponent().getShortClassName());
                    start(next.intent);
                    startedForResult.put(current(), next.intent);
                    changed = true;
                } else if (top.isFinishing()) {
                    ActivityController<? extends Activity> done = stack.pop();
                    int code = shadowOf(top).getResultCode();
                    Intent data = shadowOf(top).getResultIntent();
                    done.pause().stop().destroy();
                    Activity below = current();
                    if (below != null) {
                        Intent asked = startedForResult.remove(top);
                        if (asked != null) { // only a caller that asked gets a result
                            shadowOf(below).receiveResult(asked, code, data);
                        }
                        stack.peek().restart().resume();
                    }
                    continue; // what the screen below starts on its result is read from it next
                }
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                events.add("activity started: " + started.getComponent().getShortClassName());
                start(started);
                changed = true;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                runService(service);
                changed = true;
            }
            if (!RecordingJobScheduler.work.isEmpty()) {
                Object[] job = RecordingJobScheduler.work.remove(0);
                runJob((JobInfo) job[0], (Intent) job[1]);
                changed = true;
            }
            if (!changed) {
                break;
            }
        }
        record();
    }

    /**
     * Lets the loaders' queries that are under way (the support library's AsyncTaskLoader pool)
     * end, as the screen waits for them; true when one was, so that its result is delivered next.
     */
    private static boolean loadersRan() {
        try {
            java.lang.reflect.Field field = Class.forName("android.support.v4.content.ModernAsyncTask")
                    .getDeclaredField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
            boolean ran = false;
            // a pool thread is busy unless it waits for work in getTask: the count and the queue
            // miss one that has just taken a query, and its state misses one blocked in it
            while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || Thread.getAllStackTraces().entrySet().stream()
                    .anyMatch(t -> t.getKey().getName().startsWith("ModernAsyncTask") && java.util.Arrays.stream(t.getValue())
                            .noneMatch(frame -> frame.getMethodName().equals("getTask")))) {
                ran = true;
                Thread.sleep(1);
            }
            return ran;
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void runService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
            Service service = Robolectric.buildService(cls, intent).create().get();
            if (service instanceof IntentService) {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                onWorker(cls, () -> handle.invoke(service, intent));
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            events.add("service failed: " + component.getShortClassName() + " " + cause(e));
        }
    }

    private void runJob(JobInfo job, Intent intent) {
        try {
            Class<?> cls = Class.forName(job.getService().getClassName());
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<? extends Service>) cls).create().get();
            Method handle = cls.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            onWorker(cls, () -> handle.invoke(service, intent));
        } catch (Exception e) {
            events.add("job failed: " + job.getService().getShortClassName() + " " + cause(e));
        }
    }

    private static String cause(Throwable e) {
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e.toString();
    }

    /** Lets time pass: fires due alarms (their broadcasts, services or activities) and runs work. */
    public void passTime(Duration duration) {
        long end = System.currentTimeMillis() + duration.toMillis();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        while (true) {
            ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
            long at = next == null ? Long.MAX_VALUE : next.getTriggerAtMs();
            long now = System.currentTimeMillis();
            if (next != null && next.type != AlarmManager.RTC && next.type != AlarmManager.RTC_WAKEUP) {
                at = now + Math.max(0, at - android.os.SystemClock.elapsedRealtime());
            }
            if (at > end) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, at - now))); // the looper tasks due on the way run
            alarms.getNextScheduledAlarm();
            fire(next.operation);
            settle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, end - System.currentTimeMillis())));
        settle();
    }

    private void fire(PendingIntent operation) {
        if (operation == null) {
            return;
        }
        Intent intent = shadowOf(operation).getSavedIntent();
        if (shadowOf(operation).isBroadcast()) {
            broadcast(intent);
        } else if (shadowOf(operation).isActivity()) {
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            runService(intent);
        }
    }

    /** Delivers a broadcast: explicit ones to their receiver class, others through the filters. */
    public void broadcast(Intent intent) {
        if (intent.getComponent() != null) {
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(
                        intent.getComponent().getClassName()).getDeclaredConstructor().newInstance();
                receiver.onReceive(app, intent);
            } catch (Exception e) {
                events.add("receiver failed: " + intent.getComponent().getShortClassName() + " " + cause(e));
            }
        } else {
            app.sendBroadcast(intent);
        }
        settle();
    }

    /** An incoming call: ringing then idle is missed; ringing, off-hook, idle is answered. */
    public void call(String number, boolean answered) {
        callState(TelephonyManager.EXTRA_STATE_RINGING, number);
        ringing();
        if (answered) {
            callState(TelephonyManager.EXTRA_STATE_OFFHOOK, number);
        }
        callState(TelephonyManager.EXTRA_STATE_IDLE, number);
    }

    /** While the phone rings; the start lets the app's work on the ring (its ringtone) end here. */
    protected void ringing() {
    }

    void callState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        broadcast(intent);
    }

    /** An incoming SMS, as the radio delivers it: one SMS-DELIVER PDU in UCS-2. */
    public void sms(String number, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[] {deliverPdu(number, text)});
        intent.putExtra("format", "3gpp");
        broadcast(intent);
    }

    static byte[] deliverPdu(String number, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no SMSC address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        String digits = number.replace("+", "");
        pdu.write(digits.length());
        pdu.write(number.startsWith("+") ? 0x91 : 0x81);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        pdu.write(0); // protocol id
        pdu.write(0x08); // UCS-2
        for (int i = 0; i < 7; i++) {
            pdu.write(0x11); // time stamp 11-11-11 11:11:11
        }
        byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** Moves what the phone did since the last call into events. */
    public void record() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        java.util.Map<PendingIntent, Integer> sent = new java.util.LinkedHashMap<>(); // the radio's sent confirmations, fired below
        if (sms.getLastSentTextMessageParams() != null) {
            events.add("SMS sent to " + sms.getLastSentTextMessageParams().getDestinationAddress()
                    + ": " + sms.getLastSentTextMessageParams().getText());
            sent.put(sms.getLastSentTextMessageParams().getSentIntent(),
                    radioResult(sms.getLastSentTextMessageParams().getDestinationAddress()));
            sms.clearLastSentTextMessageParams();
        }
        if (sms.getLastSentMultipartTextMessageParams() != null) {
            events.add("SMS sent to " + sms.getLastSentMultipartTextMessageParams().getDestinationAddress()
                    + ": " + String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
            for (int i = 0; sms.getLastSentMultipartTextMessageParams().getSentIntents() != null
                    && i < sms.getLastSentMultipartTextMessageParams().getSentIntents().size(); i++) {
                sent.put(sms.getLastSentMultipartTextMessageParams().getSentIntents().get(i),
                        radioResult(sms.getLastSentMultipartTextMessageParams().getDestinationAddress()));
            }
            sms.clearLastSentMultipartTextMessageParams();
        }
        if (sms.getLastSentMultimediaMessageParams() != null) {
            events.add("MMS sent: " + sms.getLastSentMultimediaMessageParams().getContentUri());
            sms.clearLastSentMultimediaMessageParams();
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (seenNotifications.add(n)) {
                events.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        sent.remove(null);
        for (java.util.Map.Entry<PendingIntent, Integer> confirmation : sent.entrySet()) { // as a radio does
            try {
                confirmation.getKey().send(app, confirmation.getValue(), null);
            } catch (PendingIntent.CanceledException e) {
                events.add("SMS sent confirmation canceled");
            }
        }
        if (!sent.isEmpty()) {
            settle();
        }
    }

    /** The media players made on the phone, to tell whether a sound plays. */
    private final List<android.media.MediaPlayer> players = new ArrayList<>();

    /** The phone's ringtone: a sound of the media store set as the default ringtone, which plays; the ring volume at 5. */
    public void ringtone() {
        android.net.Uri ringtone = android.net.Uri.parse("content://media/internal/audio/media/1");
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.RINGTONE, ringtone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(android.media.AudioManager.STREAM_RING, 5, 0);
    }

    /** The ringer as the phone's volume panel shows it, and whether a sound plays now. */
    public String ringer() {
        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        boolean plays = false;
        for (android.media.MediaPlayer player : players) {
            plays |= shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
        }
        return "ring volume " + audio.getStreamVolume(android.media.AudioManager.STREAM_RING) + " of "
                + audio.getStreamMaxVolume(android.media.AudioManager.STREAM_RING) + ", ringer mode "
                + new String[] {"silent", "vibrate", "normal"}[audio.getRingerMode()] + (plays ? ", ringtone plays" : ", no ringtone plays");
    }

    /** Numbers the network refuses SMS to: their sent confirmation says no service. */
    public final Set<String> noService = new HashSet<>();

    private int radioResult(String destination) {
        return noService.contains(destination) ? SmsManager.RESULT_ERROR_NO_SERVICE : Activity.RESULT_OK;
    }

    public List<String> takeEvents() {
        List<String> out = new ArrayList<>(events);
        events.clear();
        return out;
    }

    /** The visible dialog, if one shows. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The view tree on screen: the dialog's when one shows, else the top activity's. */
    public View screen() {
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        Activity a = current();
        return a == null ? null : a.getWindow().getDecorView();
    }

    public static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }

    /** Finds a shown view by its id name, its text or a part of its hint; "-" is the first field without an id. */
    public View find(String key) {
        List<View> all = new ArrayList<>();
        collect(screen(), all);
        for (View v : all) {
            if (key.equals(idName(v)) || key.equals("-") && v instanceof android.widget.EditText && idName(v).isEmpty()) {
                return v;
            }
        }
        for (View v : all) {
            if (v instanceof TextView && key.equalsIgnoreCase(String.valueOf(((TextView) v).getText()))) {
                return v;
            }
        }
        for (View v : all) {
            CharSequence hint = v instanceof TextView ? ((TextView) v).getHint() : null;
            if (hint != null && hint.toString().toLowerCase().contains(key.toLowerCase())) {
                return v;
            }
        }
        return null;
    }

    static void collect(View v, List<View> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** One line a visible view: id name, class, text, state; the items of lists and spinners. */
    public String describe() {
        Activity a = current();
        return "== " + (a == null ? "(no activity)" : a.getClass().getSimpleName())
                + (dialog() != null ? " [dialog]" : "") + '\n' + describe(screen());
    }

    /** The lines of describe for the visible views of this tree. */
    public static String describe(View root) {
        StringBuilder out = new StringBuilder();
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            String id = idName(v);
            String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
            CharSequence hint = v instanceof TextView && text.isEmpty() ? ((TextView) v).getHint() : null;
            if (id.isEmpty() && text.isEmpty() && hint == null && !(v instanceof AdapterView)) {
                continue;
            }
            out.append(id.isEmpty() ? "-" : id).append(" ").append(v.getClass().getSimpleName());
            if (!text.isEmpty()) {
                out.append(" \"").append(text).append('"');
            }
            if (hint != null) {
                out.append(" hint \"").append(hint).append('"');
            }
            if (v instanceof Checkable) {
                out.append(((Checkable) v).isChecked() ? " [on]" : " [off]");
            }
            if (!v.isEnabled()) {
                out.append(" (disabled)");
            }
            if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
                AdapterView<?> list = (AdapterView<?>) v;
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    out.append("\n    ").append(i).append(": ").append(itemText(list, i));
                    List<View> row = new ArrayList<>();
                    View shown = list.getChildAt(i - list.getFirstVisiblePosition()); // the list sets its choice on it
                    collect(shown != null ? shown : list.getAdapter().getView(i, null, list), row);
                    for (View r : row) { // the row's own switches, check boxes and buttons
                        if (!idName(r).isEmpty() && (r instanceof Checkable || r.isClickable() && !(r instanceof TextView))) {
                            out.append(" | ").append(idName(r)).append(r instanceof Checkable
                                    ? ((Checkable) r).isChecked() ? " [on]" : " [off]" : "");
                        }
                    }
                }
            }
            out.append('\n');
        }
        return out.toString();
    }

    static String itemText(AdapterView<?> list, int i) {
        String text = rowText(list.getAdapter().getView(i, null, list));
        return text.length() > 0 ? text : String.valueOf(list.getAdapter().getItem(i));
    }

    /** The texts of a row's views, joined by " | ". */
    static String rowText(View row) {
        List<View> views = new ArrayList<>();
        collect(row, views);
        StringBuilder s = new StringBuilder();
        for (View v : views) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                s.append(s.length() > 0 ? " | " : "").append(((TextView) v).getText());
            }
        }
        return s.toString();
    }

    /** The shown lists with this id name (all for null), the dialog's when one shows. */
    public List<AdapterView<?>> lists(String id) {
        List<View> all = new ArrayList<>();
        collect(screen(), all);
        List<AdapterView<?>> lists = new ArrayList<>();
        for (View v : all) {
            if (v instanceof AdapterView && (id == null || id.equals(idName(v)))) {
                lists.add((AdapterView<?>) v);
            }
        }
        return lists;
    }

    /** The shown view of this tree with this id name. */
    public static View child(View root, String id) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (id.equals(idName(v))) {
                return v;
            }
        }
        return null;
    }

    /** A finger's tap: down and up at the view's middle (the view clicks itself, its touch listener sees it). */
    public static void touch(View v) {
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        }
    }

    /**
     * In every shown list (a ListView, a RecyclerView) with this id name, the row whose text holds
     * this text, scrolled into view: a finger on its view with this id name (a switch, a check box,
     * a button), or a long press on the row for a null id.
     */
    public void row(String listId, String viewId, String text) {
        List<View> rows = new ArrayList<>();
        for (AdapterView<?> list : lists(listId)) {
            for (int i = 0; i < list.getCount(); i++) {
                if (itemText(list, i).contains(text)) {
                    if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
                        list.setSelection(i);
                        settle();
                    }
                    rows.add(list.getChildAt(i - list.getFirstVisiblePosition()));
                    break;
                }
            }
        }
        List<View> all = new ArrayList<>();
        collect(screen(), all);
        for (View v : all) {
            if (v instanceof android.support.v7.widget.RecyclerView && listId.equals(idName(v))) {
                android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) v;
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    list.scrollToPosition(i);
                    settle();
                    View row = list.findViewHolderForAdapterPosition(i).itemView;
                    if (rowText(row).contains(text)) {
                        rows.add(row);
                        break;
                    }
                }
            }
        }
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("no row " + text + " in " + listId);
        }
        for (View row : rows) {
            if (viewId == null) {
                row.performLongClick();
            } else {
                touch(child(row, viewId));
            }
        }
        settle();
    }

    /** Picks an item of the top screen's drawer by its text, as a tap on it does. */
    public void drawer(String name) {
        AdapterView<?> list = current().findViewById(com.zalneren.resources.ViewIds.left_drawer);
        for (boolean exact : new boolean[] {true, false}) { // an exact name first, else a part of it
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                String item = itemText(list, i).toLowerCase();
                if (exact ? item.equals(name.toLowerCase()) : item.contains(name.toLowerCase())) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                    settle();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no drawer item " + name);
    }

    /** Starts the launcher as a link opens the app: the launcher's intent carrying the link. */
    public Activity launch(android.net.Uri link) {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).setData(link));
        settle();
        return current();
    }

    /** Starts a screen by the intent the app builds for it (e.g. a drawer item's class). */
    public Activity open(Intent intent) {
        start(intent);
        settle();
        return current();
    }

    /** Answers the top screen's pending pick (an implicit intent for result) with this uri. */
    public void answerPick(android.net.Uri uri) {
        answer(Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * The phone's address book: registers the contacts provider stand-in, adds the phone's Google
     * account and grants the contacts permissions (as the user does when asked).
     */
    public void contacts() {
        Robolectric.setupContentProvider(com.zalneren.host.ContactsProviderStandIn.class,
                android.provider.ContactsContract.AUTHORITY);
        shadowOf(android.accounts.AccountManager.get(app)).addAccount(
                new android.accounts.Account("me@gmail.com", "com.google"));
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.GET_ACCOUNTS);
        // ContactsHandler keeps the first context it gets: let it take this phone's
        setStatic("com.zalneren.callsautoresponder.db.ContactsHandler", "instance", null);
    }

    /** A contact saved in the phone's Google account, as the contacts app saves it; returns its lookup key. */
    public String addContact(String name, String number) {
        android.content.ContentResolver cr = app.getContentResolver();
        android.content.ContentValues raw = new android.content.ContentValues();
        raw.put("account_name", "me@gmail.com");
        raw.put("account_type", "com.google");
        long rawId = android.content.ContentUris.parseId(
                cr.insert(android.provider.ContactsContract.RawContacts.CONTENT_URI, raw));
        String[] names = (name + " ").split(" ", 2);
        String[][] rows = {{"vnd.android.cursor.item/name", name, names[0], names[1].trim()},
                {"vnd.android.cursor.item/phone_v2", number, "2", null}};
        for (String[] row : rows) {
            android.content.ContentValues data = new android.content.ContentValues();
            data.put("raw_contact_id", rawId);
            data.put("mimetype", row[0]);
            data.put("data1", row[1]);
            data.put("data2", row[2]);
            data.put("data3", row[3]);
            cr.insert(android.provider.ContactsContract.Data.CONTENT_URI, data);
        }
        android.database.Cursor c = cr.query(android.provider.ContactsContract.Data.CONTENT_URI,
                new String[] {"lookup"}, "raw_contact_id=" + rawId, null, null);
        c.moveToFirst();
        String lookup = c.getString(0);
        c.close();
        return lookup;
    }

    /**
     * A fresh install: Robolectric keeps static fields between the tests of one JVM, so the app's
     * process-wide singletons (database, settings, contacts, notifications, ads settings, ringer,
     * SMS limits) and the reply path's last call event are
     * dropped, the recorded jobs cleared and no edition marked yet. Call it in @After, or first in @Before of a class
     * marked @LazyApplication(LazyLoad.ON) so the Application is created on the fresh state.
     */
    public static void freshInstall() {
        com.zalneren.callsautoresponder.db.DbHandler.close();
        for (String name : new String[] {"com.zalneren.callsautoresponder.db.DbHandler",
                "com.zalneren.callsautoresponder.data.SettingsHandler",
                "com.zalneren.callsautoresponder.db.ContactsHandler",
                "com.zalneren.callsautoresponder.callreceiver.NotificationHandler",
                "com.zalneren.ads.SettingsStore", "com.zalneren.ads.AdManager",
                "com.zalneren.callsautoresponder.callreceiver.RingerVolumeControl",
                "com.zalneren.callsautoresponder.callreceiver.VibrationControl26Api",
                "com.zalneren.callsautoresponder.callreceiver.LegacyVibrationControl",
                "com.zalneren.callsautoresponder.response.CustomSmsUsageMonitor"}) {
            setStatic(name, "instance", null);
        }
        for (String name : new String[] {"settingsHandler", "lastState"}) { // the reply path's last call event and its settings holder
            setStatic("com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils", name, null);
        }
        RecordingJobScheduler.work.clear();
        setStatic(CallsAutoresponderApplication.class.getName(), "isFreeVersion", false); // a new process: no edition marked yet
    }

    /** Sets a static field of the app, private ones too. */
    private static void setStatic(String className, String field, Object value) {
        try {
            java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system's or another app's screen the top screen started for a result (a setting, an account chooser) answers. */
    public void answer(int resultCode, Intent data) {
        if (pendingPick != null) {
            shadowOf(current()).receiveResult(pendingPick.intent, resultCode, data);
            pendingPick = null;
        }
        settle();
    }

    /**
     * Back on the system's or another app's screen that the top screen started for a result: it
     * ends cancelled, as back ends it on a phone (a permission request refused); false when none is open.
     */
    public boolean back() {
        if (pendingPick == null) {
            return false;
        }
        if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(pendingPick.intent.getAction())) {
            answerPermissions(false);
        } else {
            answer(Activity.RESULT_CANCELED, null);
        }
        return true;
    }

    /** The user answers the top screen's last permission request: grants or refuses what it asks; the screen gets the result. */
    public void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("the screen asked for no permission");
        }
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        if (pendingPick != null && android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(pendingPick.intent.getAction())) {
            pendingPick = null; // the request itself, answered here
        }
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** Starts the app's server stand-in on a fresh folder: the files put there are served. */
    public static java.io.File serve() throws Exception {
        java.io.File folder = java.nio.file.Files.createTempDirectory("appserver").toFile();
        com.zalneren.server.AppServerStandIn.start(folder);
        return folder;
    }

    /**
     * Runs the work of the status handler (StatusHandler, StatusHandlerJob) on a worker thread, as
     * Android does, while the main looper goes on: that work waits for the result of an ordered
     * broadcast, which the main thread delivers. Other services' work runs on the main thread.
     */
    static void onWorker(Class<?> service, java.util.concurrent.Callable<?> work) throws Exception {
        if (!service.getSimpleName().startsWith("StatusHandler")) {
            work.call();
            return;
        }
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                Looper.prepare(); // a service's worker thread has a looper (HandlerThread)
                work.call();
            } catch (Throwable e) {
                failure[0] = e;
            }
        }, "worker");
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (failure[0] != null) {
            throw new java.lang.reflect.InvocationTargetException(failure[0]);
        }
    }

    /**
     * A fresh install before every test, as Robolectric resets its own statics: a test class that
     * calls freshInstall only first (or not at all) no longer leaves its singletons to the next
     * class, whose Application would start on the last test's database. Named in
     * src/test/resources/META-INF/services; Robolectric runs it before it makes the Application.
     */
    @org.robolectric.annotation.internal.DoNotInstrument // made before a sandbox instruments its classes
    public static class FreshInstallPlugin implements org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            freshInstall();
        }
    }
}

