/*
 * Static enqueue helpers pack request fields into Intent extras, tag the intent with an action
 * string and queue it on this JobIntentService. onHandleWork later runs each intent on a
 * background thread, reads the same extras back by action and posts them as form pairs through
 * HttpRequestHandler. The target is the reports_url resource string plus a per-action script name.
 * appContext, set in onCreate, is what the handlers use for device info, the database and
 * notifications. The all-logs action uploads every stored log row, broadcasts a local finish event
 * and clears the log table only when every row was accepted.
 */
package com.zalneren.callsautoresponder.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.R;
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.files.HttpRequestHandler;
import com.zalneren.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * An {@link JobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ServerRequestService extends JobIntentService {
    private static final String TAG = "ServerRequestService";
    /**
     * enqueueWork expects one job id per service class, so every request from this class is queued
     * under 1000; UpdateService uses 1002.
     */
    public static final int JOB_ID = 1000;

    /**
     * These action strings pick the branch in onHandleWork; an intent whose action matches none of
     * them, or has no action, is dropped without any request.
     */
    private static final String ACTION_MESSAGE = "message";
    private static final String ACTION_LOG = "log";
    /**
     * ACTION_ALL_LOGS is the only public action and has no enqueue helper in this class; its
     * intent needs the deviceID extra read in onHandleWork.
     */
    public static final String ACTION_ALL_LOGS = "all_logs";
    private static final String ACTION_LOGIN_INFO = "login";
    private static final String ACTION_PURCHASE_INFO = "purchase";
    private static final String ACTION_INSTALL_REF = "install_ref";

    /**
     * Each extra key is reused as the POST parameter name for the same value, so renaming a key
     * also changes what the server receives.
     */
    private static final String EXTRA_MESSAGE_TYPE = "type";
    private static final String EXTRA_MESSAGE_TEXT = "text";
    private static final String EXTRA_LOG_STRING = "log";
    private static final String EXTRA_DEVICE_ID = "deviceID";


    /**
     * Script names appended to the reports_url resource string to form each POST target.
     */
    private static final String POST_REQUEST_URL
            = "report.php";
    private static final String POST_LOG_REQUEST_URL
            = "log2.php";
    private static final String POST_FACEBOOK_LOGIN_REQUEST_URL
            = "fblogin.php";
    private static final String POST_PURCHASE_REQUEST_URL
            = "save_purchase.php";
    private static final String POST_INSTALL_REFERENCE_REQUEST_URL
            = "install_ref.php";


    /**
     * Like the keys above, these double as POST parameter names in handleLoginAction,
     * handlePurchaseAction and handleInstallReferenceAction.
     */
    private static final String EXTRA_FB_ACCOUNT_ID = "idfb";
    private static final String EXTRA_PHONE_NUMBER = "clientid";
    private static final String EXTRA_AFFILATE_ID = "affilate_id";
    private static final String EXTRA_ITEM_TYPE = "item_type";
    private static final String EXTRA_ORDER_ID = "order_id";
    private static final String EXTRA_PACKAGE_NAME = "package_name";
    private static final String EXTRA_SKU = "sku";
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_SIGNATURE = "signature";
    private static final String EXTRA_PURCHASE_TIME = "purchase_time";
    private static final String EXTRA_INVITATION_ID = "invitation_id";



    /**
     * Set in onCreate, which the framework runs before any onHandleWork call, so the handlers can
     * rely on it being non-null.
     */
    private Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public ServerRequestService() {
        super();
    }

    /**
     * Queues a message report to be sent to the server.
     *
     * @see JobIntentService
     */
    public static void enqueueMessage(Context context, String messageType, String messageText) {
        final Intent intent = new Intent(context, ServerRequestService.class);
        intent.putExtra(EXTRA_MESSAGE_TYPE, messageType);
        intent.putExtra(EXTRA_MESSAGE_TEXT, messageText);
        intent.setAction(ACTION_MESSAGE);
        enqueueRequest(context, intent);
    }

    public static void enqueueLog(Context context, String deviceID, String logString) {
        final Intent intent = new Intent(context, ServerRequestService.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceID);
        intent.putExtra(EXTRA_LOG_STRING, logString);
        intent.setAction(ACTION_LOG);
        enqueueRequest(context, intent);
    }

    /**
     * Copies each Purchase field into its own extra, so the Purchase object itself never enters
     * the intent; a null mPurchase throws here, on the caller's thread, after the debug log.
     */
    public static void enqueuePurchase(Context context, String affilateId, Purchase mPurchase, String itemType) {
        if (Logger.DEBUG) Logger.debug("ServerRequestService", "sendPurchaseToServer affilateId="
                + affilateId + " PurchaseData=" + mPurchase);

        final Intent intent = new Intent(context, ServerRequestService.class);
        intent.putExtra(EXTRA_AFFILATE_ID, affilateId);
        intent.putExtra(EXTRA_ITEM_TYPE, itemType);
        intent.putExtra(EXTRA_ORDER_ID, mPurchase.getOrderId());
        intent.putExtra(EXTRA_PACKAGE_NAME, mPurchase.getPackageName());
        intent.putExtra(EXTRA_SKU, mPurchase.getSku());
        intent.putExtra(EXTRA_TOKEN, mPurchase.getPurchaseToken());
        intent.putExtra(EXTRA_SIGNATURE, mPurchase.getSignature());
        intent.putExtra(EXTRA_PURCHASE_TIME, mPurchase.getPurchaseTime());
        intent.setAction(ACTION_PURCHASE_INFO);
        enqueueRequest(context, intent);
    }

    public static void enqueueInstallReference(Context context, String invitationId) {
        if (Logger.DEBUG) Logger.debug(TAG, "sendInstallReferenceToServer invitationId="
                + invitationId);

        // This intent is created without naming the service class; enqueueRequest passes
        // ServerRequestService.class to enqueueWork directly.
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_INVITATION_ID, invitationId);
        intent.setAction(ACTION_INSTALL_REF);
        enqueueRequest(context, intent);
    }

    public static void enqueueLogin(Context context, String fbAccountId, String phoneNumber) {
        final Intent intent = new Intent(context, ServerRequestService.class);
        intent.putExtra(EXTRA_FB_ACCOUNT_ID, fbAccountId);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        intent.setAction(ACTION_LOGIN_INFO);
        enqueueRequest(context, intent);
    }

    /**
     * All helpers funnel through here, so every request shares one work queue and JOB_ID and is
     * handled one at a time.
     */
    private static void enqueueRequest(Context context, Intent intent) {
        enqueueWork(context, ServerRequestService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        final String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            final String messageType
                    = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
            final String messageText
                    = intent.getStringExtra(EXTRA_MESSAGE_TEXT);
            handleActionMessage(messageType, messageText);
        } else if (ACTION_LOG.equals(action)) {
            final String deviceID
                    = intent.getStringExtra(EXTRA_DEVICE_ID);
            final String logString
                    = intent.getStringExtra(EXTRA_LOG_STRING);
            handleLogAction(deviceID, logString);
        } else if (ACTION_PURCHASE_INFO.equals(action)) {
            final String affilateId
                    = intent.getStringExtra(EXTRA_AFFILATE_ID);
            final String itemType
                    = intent.getStringExtra(EXTRA_ITEM_TYPE);
            final String orderId
                    = intent.getStringExtra(EXTRA_ORDER_ID);
            final String packageName
                    = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            final String sku
                    = intent.getStringExtra(EXTRA_SKU);
            final String token
                    = intent.getStringExtra(EXTRA_TOKEN);
            final String signature
                    = intent.getStringExtra(EXTRA_SIGNATURE);
            // getLongExtra returns 0 when the extra is absent, so a purchase without a time is
            // posted as "0".
            final Long purchaseTime
                    = intent.getLongExtra(EXTRA_PURCHASE_TIME, 0);
            handlePurchaseAction(affilateId, itemType, orderId, packageName,
                    sku, token, signature, purchaseTime);
        } else if (ACTION_LOGIN_INFO.equals(action)) {
            final String fbAccountId
                    = intent.getStringExtra(EXTRA_FB_ACCOUNT_ID);
            final String phoneNumber
                    = intent.getStringExtra(EXTRA_PHONE_NUMBER);
            handleLoginAction(fbAccountId, phoneNumber);
        } else if (ACTION_INSTALL_REF.equals(action)) {
            final String invitationId = intent.getStringExtra(EXTRA_INVITATION_ID);
            handleInstallReferenceAction(invitationId);
        } else if (ACTION_ALL_LOGS.equals(action)) {
            final String deviceID
                    = intent.getStringExtra(EXTRA_DEVICE_ID);
            // handleAllLogsAction returns false as soon as one row fails, so a partial upload is
            // never followed by deletion.
            boolean allLogsSent = handleAllLogsAction(deviceID);
            // The one-second pause comes before the finish broadcast; an interrupt only cuts it
            // short.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            // The finish broadcast is sent whether or not the upload succeeded, carries no result,
            // and goes out before the table is cleared.
            broadcastRequestFinish();
            if (allLogsSent) {
                // Rows are cleared only after a full upload; after a failure they all stay,
                // including rows already sent, and are sent again on the next run.
                DbHandler.getInstance(this).getLogTable().deleteAll();
            }

        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process for
     * SERVER_REQUEST_FINISH get it; the intent has no extras.
     */
    private void broadcastRequestFinish() {
        Intent intent = new Intent("com.zalneren.callsautoresponder.SERVER_REQUEST_FINISH");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends a message report to the server.
     */
    private void handleActionMessage(String messageType, String messageText) {
        if (Logger.DEBUG)
            Logger.debug(TAG, "server REQ ACTION_MESSAGE : type="
                    + messageType + " text=" + messageText);

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>(3);
        paramsList.add(new BasicNameValuePair(EXTRA_MESSAGE_TYPE, messageType));
        // deviceInfo is computed at send time on the worker thread, not when the message was
        // enqueued.
        paramsList.add(new BasicNameValuePair("deviceInfo", CallsAutoresponderApplication.getDeviceInfo(appContext)));
        paramsList.add(new BasicNameValuePair(EXTRA_MESSAGE_TEXT, messageText));
        HttpRequestHandler requestHandler = new HttpRequestHandler();
        // The server response is ignored, so a failed report is neither retried nor reported to
        // the caller.
        requestHandler.sendPostRequest(getString(R.string.reports_url) + POST_REQUEST_URL, paramsList, true);
    }

    /**
     * Sends a single log entry to the server.
     */
    private void handleLogAction(String deviceID, String logString) {
        // The boolean from sendLog is discarded, so a single log that fails to send is lost.
        sendLog(deviceID, logString);
    }

    /**
     * Returns true only when every stored log entry got an answer from the server.
     */
    private boolean handleAllLogsAction(String deviceID) {
        NotificationHandler notificationHandler = NotificationHandler.getInstance(appContext);
        Cursor cursor = null;
        try {
            // A null cursor skips the loop and still returns true, which lets onHandleWork clear
            // the table.
            cursor = DbHandler.getInstance(appContext).getLogTable().queryLogs();

            if (cursor != null) {
                int count = cursor.getCount();
                int i = 0;
                // An empty table shows the notification with a count of 0 and returns true.
                notificationHandler.showLogUploadNotification(count);

                while (cursor.moveToNext()) {
                    // Column 1 of each row holds the posted text; the upload stops at the first
                    // row the server does not answer, leaving later rows unsent.
                    if (!sendLog(deviceID, cursor.getString(1))) {
                        return false;
                    }
                    i++;
                    // progress is refreshed after the 1st, 6th, 11th... sent entry
                    if ((i - 1) % 5 == 0) {
                        // With 12 rows, updates fire at i = 1, 6 and 11; the last rows are covered
                        // only by the finished notification shown in finally.
                        notificationHandler.updateLogUploadProgress(i, count);
                    }
                }
            }
            return true;

        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getMessage(), e);
            return false;
        } finally {
            // finally runs on every return path, so the finished notification and the cursor close
            // happen on success, early failure and exceptions alike.
            notificationHandler.showLogUploadFinished();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean sendLog(String deviceID, String logString) {
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>(3);
        paramsList.add(new BasicNameValuePair(EXTRA_DEVICE_ID, deviceID));
        paramsList.add(new BasicNameValuePair(EXTRA_LOG_STRING, logString));
        HttpRequestHandler requestHandler = new HttpRequestHandler();
        // Success means only that sendPostRequest returned a non-null response; the response
        // content is not checked. The false flag matches the login request, while message,
        // purchase and install-reference requests pass true.
        return requestHandler.sendPostRequest(getString(R.string.reports_url) + POST_LOG_REQUEST_URL, paramsList, false) != null;
    }

    /**
     * Sends the login info to the server.
     */
    private void handleLoginAction(String fbAccountId, String phoneNumber) {
        if (Logger.DEBUG)
            Logger.debug(TAG, "server REQ ACTION_LOGIN_INFO : fbAccountId="
                    + fbAccountId + " phoneNumber=" + phoneNumber);

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>(3);
        // Posted with deviceInfo first, then the account id under idfb and the phone number under
        // clientid.
        paramsList.add(new BasicNameValuePair("deviceInfo", CallsAutoresponderApplication.getDeviceInfo(appContext)));
        paramsList.add(new BasicNameValuePair(EXTRA_FB_ACCOUNT_ID, fbAccountId));
        paramsList.add(new BasicNameValuePair(EXTRA_PHONE_NUMBER, phoneNumber));
        HttpRequestHandler requestHandler = new HttpRequestHandler();
        // As with messages, the response is ignored.
        requestHandler.sendPostRequest(getString(R.string.reports_url) + POST_FACEBOOK_LOGIN_REQUEST_URL, paramsList, false);
    }

    /**
     * Sends the purchase details to the server.
     */
    private void handlePurchaseAction(String affilateId, String itemType, String orderId,
                                      String packageName, String sku, String token, String signature, Long purchaseTime) {
        if (Logger.DEBUG)
            Logger.debug(TAG, "server REQ ACTION_PURCHASE_INFO : affilateId="
                    + affilateId + " sku=" + sku);

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>(3);
        paramsList.add(new BasicNameValuePair(EXTRA_AFFILATE_ID, affilateId));
        paramsList.add(new BasicNameValuePair(EXTRA_ITEM_TYPE, itemType));
        paramsList.add(new BasicNameValuePair(EXTRA_ORDER_ID, orderId));
        paramsList.add(new BasicNameValuePair(EXTRA_PACKAGE_NAME, packageName));
        paramsList.add(new BasicNameValuePair(EXTRA_SKU, sku));
        paramsList.add(new BasicNameValuePair(EXTRA_TOKEN, token));
        paramsList.add(new BasicNameValuePair(EXTRA_SIGNATURE, signature));
        // purchaseTime is sent as its decimal string, e.g. 1500000000000L becomes "1500000000000".
        paramsList.add(new BasicNameValuePair(EXTRA_PURCHASE_TIME, String.valueOf(purchaseTime)));

        HttpRequestHandler requestHandler = new HttpRequestHandler();
        // The response is ignored, so a failed purchase report is not retried here.
        requestHandler.sendPostRequest(getString(R.string.reports_url) + POST_PURCHASE_REQUEST_URL, paramsList, true);
    }

    /**
     * Sends the install reference to the server; needs the phone state permission.
     */
    private void handleInstallReferenceAction(String invitationId) {
        TelephonyManager telephonyManager =
                (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the method returns before any request, so the install reference
        // is silently dropped rather than queued again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getDeviceId is read only after the permission check, which the platform requires for
        // this call.
        String deviceId = telephonyManager.getDeviceId();

        if (Logger.DEBUG)
            Logger.debug(TAG, "server REQ ACTION_INSTALL_REF : deviceId="
                    + deviceId + " invitationId=" + invitationId);

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>(3);
        paramsList.add(new BasicNameValuePair(EXTRA_INVITATION_ID, invitationId));
        // The package name comes from the running app, not from the intent.
        paramsList.add(new BasicNameValuePair(EXTRA_PACKAGE_NAME, appContext.getPackageName()));
        paramsList.add(new BasicNameValuePair("device_id", deviceId));

        HttpRequestHandler requestHandler = new HttpRequestHandler();
        requestHandler.sendPostRequest(getString(R.string.reports_url) + POST_INSTALL_REFERENCE_REQUEST_URL, paramsList, true);
    }

}
