/*
 * Checks the app's backup screens through Phone under Robolectric. Statuses are written through
 * DbHandler, and a backup is stored from the drawer's Backup screen to a DriveServer on port 8090,
 * which keeps each account's files in a folder named after it. reinstall then wipes the screens,
 * database, singletons and three preference files, and the first-run BackupRestore screen searches
 * for the backup and restores it. The helpers share the phone and server fields, which setup makes
 * anew for each test. reinstall replaces phone, so callers read it only after the call.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.screen.BackupRestore;
import com.zalneren.callsautoresponder.screen.FileSelectActivity;
import com.zalneren.callsautoresponder.screen.Help;
import com.zalneren.resources.StringResources;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import standin.DriveServer;

/** Backups on the Drive stand-in, the first-run restore and the database file for other apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
@LazyApplication(LazyLoad.ON)
public class BackupTest {

    /**
     * Account name that the account manager lists, and the name of the server folder that holds
     * that account's files.
     */
    private static final String OWNER = "owner@gmail.com";

    /**
     * A new folder for each test is the server's storage root, so no backup carries over from one
     * test to the next.
     */
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    private DriveServer server;
    private Phone phone;

    @Before
    public void phoneWithPlayServicesAndAGoogleAccount() throws Exception {
        // Called first because the class loads the Application lazily, so it starts on cleared
        // singletons.
        Phone.freshInstall();
        phone = new Phone();
        server = DriveServer.start(8090, drive.getRoot());
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // A package record with the Play services name, then one account of type com.google.
        shadowOf(phone.app.getPackageManager()).installPackage(gms);
        shadowOf(AccountManager.get(phone.app)).addAccount(new Account(OWNER, "com.google"));
        shadowOf(phone.app).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the tasks' Drive calls run when they are started, their results come through the looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopDrive() {
        // Stopped after each test so the next setup can start a server on the same port 8090.
        server.stop();
    }

    @Test
    public void storesTheDatabaseInTheAccountsAppDataFolderAndDropsTheOlderBackup() {
        addStatuses("Gone fishing", "At the dentist");
        storeBackup();
        // This call finds the app past its first run, so launch lands on the main screen and the
        // drawer is reachable.
        storeBackup();

        assertEquals(text(StringResources.backup_upload_sucessfull), ((TextView) phone.find("backup_description")).getText().toString());
        String[] stored = new File(drive.getRoot(), OWNER).list((dir, name) -> name.endsWith(".json"));
        assertEquals("one backup file, the older one deleted", 1, stored.length);
    }

    @Test
    public void freshInstallFindsTheBackupShowsDateAndSizeAndRestoresIt() throws Exception {
        addStatuses("Gone fishing", "At the dentist");
        storeBackup();
        // The server folder survives reinstall because the rule keeps it until the test ends.
        reinstall();
        assertFalse(statusNames().contains("Gone fishing"));

        assertTrue(phone.launch() instanceof BackupRestore);
        // find also matches by text, so this fails if a progress dialog with that title is already
        // showing.
        assertNull("no progress before the search", phone.find(text(StringResources.please_wait_title)));
        searchAndRestore();
        assertEquals(text(StringResources.backup_done), ((TextView) phone.find("backup_message")).getText().toString());
        assertTrue(statusNames().contains("At the dentist"));
        assertTrue(statusNames().contains("Gone fishing"));
    }

    @Test
    public void aBackupHoldingOtherObjectsIsRefusedAndTheDataKept() throws Exception {
        // No statuses are added here, so only what the database holds before the first store goes
        // to the server.
        storeBackup();
        // the stored content replaced by another program's objects
        File stored = new File(drive.getRoot(), OWNER).listFiles((dir, name) -> !name.endsWith(".json"))[0];
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(stored))) {
            // An int 1 followed by three one-element lists of Date, written over the stored
            // content.
            out.writeInt(1);
            for (int list = 0; list < 3; list++) {
                out.writeObject(new ArrayList<>(Collections.singletonList(new Date(0))));
            }
        }
        reinstall();
        List<String> before = statusNames();
        // The freshly created database already holds statuses, so the equality below shows the
        // restore left them unchanged.
        assertFalse(before.isEmpty());

        phone.launch();
        searchAndRestore();
        assertEquals(before, statusNames());
    }

    @Test
    public void searchWithoutABackupSaysNoneWasFound() {
        phone.launch();
        phone.find("btn_restore").performClick();
        phone.settle();
        // Answers the account chooser that the button opened. With no backup, btn_restore is
        // hidden, and collect skips views that are not VISIBLE, so find returns null.
        phone.answer(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, OWNER));

        assertEquals(text(StringResources.backup_not_found), ((TextView) phone.find("backup_message")).getText().toString());
        assertEquals(null, phone.find("btn_restore"));
    }

    @Test
    public void freshInstallCanSkipTheRestore() {
        assertTrue(phone.launch() instanceof BackupRestore);
        phone.find("btn_skip").performClick();
        phone.settle();

        // skipped before a search: the first-start help follows, and the restore is not offered again
        assertTrue(phone.current() instanceof Help);
        // Read with default 1, so a missing key fails the assertion.
        assertEquals(4, SettingsHandler.getInstance(phone.app).getInt("run_status", 1));
    }

    @Test
    public void anotherAppGetsTheDatabaseFileAsAReadableContentUri() throws Exception {
        phone.launch();
        Intent ask = new Intent("com.zalneren.callsautoresponder.ACTION_RETURN_DBFILE");
        // Resolving the action against the manifest makes the test fail if no activity declares
        // it; the resolved component is then set explicitly for buildActivity.
        ask.setComponent(phone.app.getPackageManager().resolveActivity(ask, 0).activityInfo.getComponentName());
        ActivityController<FileSelectActivity> picker = Robolectric.buildActivity(FileSelectActivity.class, ask).setup();

        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        Uri uri = shadowOf(picker.get()).getResultIntent().getData();
        assertEquals("content", uri.getScheme());
        // 15 bytes, the length of the 15-character string checked below.
        byte[] head = new byte[15];
        InputStream in = phone.app.getContentResolver().openInputStream(uri);
        assertEquals(15, in.read(head)); // not closed: closing needs java.io opened to Robolectric
        assertEquals("SQLite format 3", new String(head, "US-ASCII"));
    }

    /** Skips the first-run restore if offered, opens Backup from the drawer and stores to the owner's Drive. */
    private void storeBackup() {
        // Only the first run shows BackupRestore; a later launch goes straight to the main screen.
        if (phone.launch() instanceof BackupRestore) {
            phone.find("btn_skip").performClick(); // then the first-start help; the app is opened again
            phone.settle();
            phone.launch();
        }
        phone.drawer("Backup");
        phone.find("btn_backup").performClick();
        phone.settle();
        // On a later call no pick is pending, so answer only settles.
        phone.answer(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, OWNER)); // the first time
    }

    /** Searches the owner's Drive, checks the backup's date and size, and restores it. */
    private void searchAndRestore() {
        phone.find("btn_restore").performClick(); // search
        phone.settle();
        phone.answer(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, OWNER));
        // Two-digit day and month, four-digit year, then hours and minutes; the size only needs a
        // digit somewhere.
        assertTrue(((TextView) phone.find("backup_time")).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertTrue(((TextView) phone.find("backup_size")).getText().toString().matches(".*\\d+.*"));

        phone.find("btn_restore").performClick(); // restore
        phone.settle();
    }

    /**
     * Each status gets type 1, an empty block list, empty contact lists 1 to 3 and a reply text
     * built from its name.
     */
    private void addStatuses(String... names) {
        for (String name : names) {
            Status status = new Status(name);
            status.setType(1);
            status.setBlockList(new ArrayList<>());
            for (int list = 1; list <= 3; list++) {
                status.setContactList(list, new ArrayList<>());
            }
            status.setMessage(new Message(-1, 1, "Sorry, " + name.toLowerCase() + ". I will call back.", -1));
            DbHandler.getInstance(phone.app).addStatus(status, true);
        }
    }

    private List<String> statusNames() {
        List<String> names = new ArrayList<>();
        // Goes through DbHandler.getInstance on each call, so after reinstall it reads the new
        // database.
        for (Status status : DbHandler.getInstance(phone.app).getStatusTable().getAllStatuses()) {
            names.add(status.getName());
        }
        return names;
    }

    /** The app removed and installed again: its screens, database and settings are gone. */
    private void reinstall() throws Exception {
        // Every screen is taken down from the top so none keeps the old database open before the
        // file is deleted.
        while (!phone.stack.isEmpty()) {
            phone.stack.pop().pause().stop().destroy();
        }
        // Closed before the file is deleted below.
        DbHandler.close();
        SQLiteDatabase.deleteDatabase(new File(CallsAutoresponderApplication.getDatabaseFilePath(phone.app)));
        // Each of the three files is cleared in both the storage context and the app's own
        // context.
        for (String prefs : new String[] {"CallAR", "BackupStore", "BackupRestore"}) {
            CallsAutoresponderApplication.getStorageContext(phone.app).getSharedPreferences(prefs, 0).edit().clear().commit();
            phone.app.getSharedPreferences(prefs, 0).edit().clear().commit();
        }
        // Drops the singletons and cleared jobs; the new Phone starts with an empty stack, while
        // the server and its folder stay.
        Phone.freshInstall();
        phone = new Phone();
    }

    private String text(int id) {
        // Resolved through the current phone's Application, so it stays valid after reinstall.
        return phone.app.getString(id);
    }
}
