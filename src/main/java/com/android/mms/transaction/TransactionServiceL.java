/*
 * Runs MMS send transactions inside an Android service and does all of the work in order on one
 * background handler thread. onStartCommand forwards each start intent as a message. onNewIntent
 * then either scans the pending-message cursor and queues one request per row, or queues a single
 * request built from the intent's extras. A request of a handled type becomes a SendTransaction,
 * which is added to mProcessing, observed by this service and started. When it reports back
 * through update, it is removed, any pending transaction is started with its connection settings,
 * and the service stops once both lists are empty.
 */
package com.android.mms.transaction;

import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.db.MmsDatabase;
import com.zalneren.callsautoresponder.db.SendingMmsContentProvider;
import com.zalneren.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements Observer so that each attached Transaction reports back through update; the start id
 * from onStartCommand travels with every request as msg.arg1 and later as the transaction's
 * service id.
 */
public class TransactionServiceL extends Service implements Observer {
    private static final String TAG = "TransactionServiceL";

    public static final String TRANSACTION_COMPLETED_ACTION = "android.intent.action.TRANSACTION_COMPLETED_ACTION";

    public static final String ACTION_ONALARM = "android.intent.action.ACTION_ONALARM";
    public static final String ACTION_ENABLE_AUTO_RETRIEVE = "android.intent.action.ACTION_ENABLE_AUTO_RETRIEVE";
    public static final String STATE = "state";

    public static final String STATE_URI = "uri";

    /**
     * Message codes for ServiceHandler; decodeMessage maps the same values to names for logging.
     */
    private static final int EVENT_TRANSACTION_REQUEST = 1;

    private static final int EVENT_HANDLE_NEXT_PENDING_TRANSACTION = 4;
    private static final int EVENT_NEW_INTENT = 5;
    private static final int EVENT_QUIT = 100;

    private static final int TOAST_MSG_QUEUED = 1;
    private static final int TOAST_DOWNLOAD_LATER = 2;

    private Context _context;

    /**
     * Looper of the HandlerThread created in onCreate; every message to mServiceHandler, and so
     * every transaction start, runs on that one thread in arrival order.
     */
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    /**
     * Transactions started and not yet reported back through update; this list's monitor also
     * guards mPending, so both lists must be read and changed only inside synchronized
     * (mProcessing).
     */
    private final ArrayList<Transaction> mProcessing = new ArrayList<Transaction>();
    /**
     * Transactions waiting to start; processPendingTransaction takes them from index 0, so they
     * start in first-in, first-out order.
     */
    private final ArrayList<Transaction> mPending = new ArrayList<Transaction>();

    /**
     * Stays null until createWakeLock runs, which is why releaseWakeLock checks for null.
     */
    private PowerManager.WakeLock mWakeLock;



    @Override
    public void onCreate() {
        if (Logger.enabled) {
            Logger.debug(TAG, "--##-- Creating TransactionServiceL");
        }
        // A separate thread keeps cursor queries, the 100 ms pauses in onNewIntent and transaction
        // starts off the main thread.
        HandlerThread thread = new HandlerThread("TransactionService");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        _context = CallsAutoresponderApplication.getAppContext();
    }

    @Override
    public void onDestroy() {
        if (Logger.enabled) {
            Logger.debug(TAG, "--##-- Destroying TransactionService");
        }
        // Only logged: anything still in mPending is not started, because the looper quits below.
        if (!mPending.isEmpty()) {
            Logger.error(TAG, "--##-- TransactionService exiting with transaction still pending");
        }

        // Released before quitting; the lock is not reference counted, so one release frees it
        // however many times it was acquired.
        releaseWakeLock();

        // Goes to the back of the queue, so messages already waiting are still handled before the
        // looper quits.
        mServiceHandler.sendEmptyMessage(EVENT_QUIT);
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Maps a message code to its name for debug logging; unknown codes get a fixed
         * placeholder.
         */
        private String decodeMessage(Message msg) {
            if (msg.what == EVENT_QUIT) {
                return "EVENT_QUIT";
            } else if (msg.what == EVENT_TRANSACTION_REQUEST) {
                return "EVENT_TRANSACTION_REQUEST";
            } else if (msg.what == EVENT_HANDLE_NEXT_PENDING_TRANSACTION) {
                return "EVENT_HANDLE_NEXT_PENDING_TRANSACTION";
            } else if (msg.what == EVENT_NEW_INTENT) {
                return "EVENT_NEW_INTENT";
            }
            return "unknown message.what";
        }

        /**
         * Logging helper only; the result never affects which branch runs.
         */
        private String decodeTransactionType(int transactionType) {
            if (transactionType == Transaction.NOTIFICATION_TRANSACTION) {
                return "NOTIFICATION_TRANSACTION";
            } else if (transactionType == Transaction.RETRIEVE_TRANSACTION) {
                return "RETRIEVE_TRANSACTION";
            } else if (transactionType == Transaction.SEND_TRANSACTION) {
                return "SEND_TRANSACTION";
            } else if (transactionType == Transaction.READREC_TRANSACTION) {
                return "READREC_TRANSACTION";
            }
            return "invalid transaction type";
        }

        @Override
        public void handleMessage(Message msg) {
            if (Logger.enabled) {
                Logger.debug(TAG, "--##-- Handling incoming message: " + msg + " = " + decodeMessage(msg));
            }

            // Stays null unless a transaction is built and accepted; the finally block of the
            // request case treats null as nothing left running for this start id.
            Transaction transaction = null;
            switch (msg.what) {
                case EVENT_NEW_INTENT:
                    onNewIntent((Intent) msg.obj, msg.arg1);
                    break;

                case EVENT_QUIT:
                    // Returns instead of breaking, so nothing else runs after the looper is told
                    // to stop.
                    getLooper().quit();
                    return;

                case EVENT_TRANSACTION_REQUEST:
                    // The start id from onStartCommand; it is handed to the transaction and later
                    // passed to stopSelf.
                    int serviceId = msg.arg1;
                    try {
                        TransactionBundle args = (TransactionBundle) msg.obj;
                        // Left null here; settings can be applied later through
                        // setConnectionSettings in processPendingTransaction.
                        TransactionSettings transactionSettings = null;
                        if (Logger.enabled) {
                            Logger.debug(TAG, "--##-- EVENT_TRANSACTION_REQUEST");
                        }

                        int transactionType = args.getTransactionType();

                        Intent intent = args.getIntent();

                        if (Logger.enabled) {
                            Logger.debug(TAG, "--##-- handle EVENT_TRANSACTION_REQUEST: transactionType="
                                    + transactionType + " " + decodeTransactionType(transactionType));
                        }

                        switch (transactionType) {
                            case Transaction.SEND_TRANSACTION:
                                transaction = new SendTransaction(TransactionServiceL.this, serviceId,
                                        transactionSettings, args.getUri());
                                break;
                            // This branch rebuilds a SendTransaction from the intent's extras; a
                            // missing messageId or date reads as 0, and missing strings or bytes
                            // as null.
                            case 4:
                                // Response of an already sent message
                                long messageId = intent.getLongExtra("messageId", 0);
                                String address = intent.getStringExtra("mms_uri");
                                byte[] response = intent.getByteArrayExtra("mms_response");
                                long startDateTime = intent.getLongExtra("date", 0);

                                transaction = new SendTransaction(TransactionServiceL.this, serviceId,
                                        transactionSettings, messageId, address, response, startDateTime);

                                break;
                            // Any other type ends here, including the -1 from getTransactionType;
                            // the return still passes through finally, which calls stopSelf
                            // because transaction is null.
                            default:
                                Logger.error(TAG, "--##-- Invalid transaction type: " + serviceId);
                                return;
                        }

                        if (!processTransaction(transaction)) {
                            transaction = null;
                            return;
                        }
                        if (Logger.enabled) {
                            Logger.debug(TAG, "--##-- Started processing of incoming message: " + msg);
                        }
                    } catch (Exception ex) {
                        Logger.debug(TAG, "--##-- Exception occurred while handling message: " + msg, ex);
                        // Undoes what processTransaction did: stops observing the transaction and
                        // drops it from mProcessing, so no update is waited on for it.
                        if (transaction != null) {
                            try {
                                transaction.detach(TransactionServiceL.this);
                                if (mProcessing.contains(transaction)) {
                                    synchronized (mProcessing) {
                                        mProcessing.remove(transaction);
                                    }
                                }
                            } catch (Throwable t) {
                                Logger.debug(TAG, "--##-- Unexpected Throwable.", t);
                            } finally {
                                // Allows the service to stop below
                                transaction = null;
                            }
                        }
                    } finally {
                        // Reached on every exit from this case, early returns included.
                        // stopSelf(int) only stops when serviceId is the newest start id, so a
                        // later start keeps the service running.
                        if (transaction == null) {
                            if (Logger.enabled) {
                                Logger.debug(TAG, "--##-- Transaction was null. Stopping self: " + serviceId);
                            }
                            stopSelf(serviceId);
                        }
                    }
                    break;

                case EVENT_HANDLE_NEXT_PENDING_TRANSACTION:
                    // transaction is still null here; processPendingTransaction replaces it with
                    // the head of mPending if there is one.
                    processPendingTransaction(transaction, (TransactionSettings) msg.obj);
                    break;

                default:
                    Logger.error(TAG, "--##-- what=" + msg.what);
                    break;
            }
        }

        /**
         * Starts the oldest pending transaction with the settings passed from update. The
         * transaction argument is overwritten when mPending has entries, so with the null the
         * handler passes, an empty queue leads to no action.
         */
        public void processPendingTransaction(Transaction transaction, TransactionSettings settings) {

            if (Logger.enabled) {
                Logger.debug(TAG, "--##-- processPendingTxn: transaction=" + transaction);
            }

            int numProcessTransaction = 0;
            // Taken under the shared lock so it can't interleave with changes update makes to the
            // same lists.
            synchronized (mProcessing) {
                if (mPending.size() != 0) {
                    transaction = mPending.remove(0);
                }
                numProcessTransaction = mProcessing.size();
            }

            if (transaction != null) {
                // A null settings object leaves the transaction's own settings in place.
                if (settings != null) {
                    transaction.setConnectionSettings(settings);
                }

                /**
                 * Process deferred transaction
                 */
                try {
                    int serviceId = transaction.getServiceId();
                    if (Logger.enabled) {
                        Logger.debug(TAG, "--##-- processPendingTxn: process " + serviceId);
                    }
                    if (processTransaction(transaction)) {
                        if (Logger.enabled) {
                            Logger.debug(TAG, "--##-- Started deferred processing of transaction  "
                                            + transaction);
                        }
                    } else {
                        stopSelf(serviceId);
                    }
                } catch (IOException e) {
                    Logger.debug(TAG, e.getMessage(), e);
                }
            }
        }

        /**
         * Skips a transaction when an equivalent one, per isEquivalent, is already pending or
         * running, and returns true without starting a second copy. Otherwise it records the
         * transaction in mProcessing, registers this service as its observer and calls process; an
         * IOException from process reaches the caller.
         */
        private boolean processTransaction(Transaction transaction) throws IOException {
            if (Logger.enabled) {
                Logger.debug(TAG, "--##-- processTransaction transaction=" + transaction);
            }

            // The two duplicate checks and the add share one lock, so two equivalent requests
            // can't both pass the check.
            synchronized (mProcessing) {
                for (Transaction t : mPending) {
                    if (t.isEquivalent(transaction)) {
                        if (Logger.enabled) {
                            Logger.debug(TAG, "--##-- Transaction already pending: "
                                    + transaction.getServiceId());
                        }
                        return true;
                    }
                }
                for (Transaction t : mProcessing) {
                    if (t.isEquivalent(transaction)) {
                        if (Logger.enabled) {
                            Logger.debug(TAG, "--##-- Duplicated transaction: "
                                    + transaction.getServiceId());
                        }
                        return true;
                    }
                }

                mProcessing.add(transaction);
            }

            if (Logger.enabled) {
                Logger.debug(TAG, "--##-- processTransaction: starting transaction " + transaction);
            }

            // Attached before process, so the service is registered before the transaction can
            // report a result.
            transaction.attach(TransactionServiceL.this);
            transaction.process();
            return true;
        }
    }

    /**
     * Alarm and auto-retrieve actions, or an intent with no extras at all, scan the pending
     * cursor; any other intent is turned into exactly one TransactionBundle from its extras.
     */
    public void onNewIntent(Intent intent, int serviceId) {
        if (Logger.enabled) {
            Logger.debug(TAG, "--##-- onNewIntent serviceId=" + serviceId);
        }
        String action = intent.getAction();

        if (ACTION_ONALARM.equals(action) || ACTION_ENABLE_AUTO_RETRIEVE.equals(action)
                || (intent.getExtras() == null)) {

            MmsDatabase database = MmsDatabase.getInstance(getApplicationContext());
            Cursor pendingCursor = database.getPendingCursor();

            // A null cursor is treated like an empty one, except that it also schedules a retry
            // alarm before trying to stop.
            if (pendingCursor != null) {
                try {
                    int count = pendingCursor.getCount();

                    if (Logger.enabled) {
                        Logger.debug(TAG, "--##-- onNewIntent: cursor.count=" + count +
                                " action=" + action);
                    }

                    // With no rows there is nothing to launch, so the service stops unless a
                    // transaction is still in flight.
                    if (count == 0) {
                        if (Logger.enabled) {
                            Logger.debug(TAG,
                                    "--##-- onNewIntent: no pending messages. Stopping service.");
                        }
                        stopSelfIfIdle(serviceId);
                        return;
                    }

                    // Throws if the cursor has no _id column; the catch below logs it and finally
                    // closes the cursor.
                    int columnIndexId = pendingCursor.getColumnIndexOrThrow("_id");

                    while (pendingCursor.moveToNext()) {
                        int transactonType;

                        // 128 = send request message type
                        int msgType = intent.getIntExtra("TransactionType", 128);

                        // The type comes from the intent, not the row, so every row in one scan
                        // gets the same transaction type.
                        transactonType = getTransactionType(msgType);


                        if (Logger.enabled) {
                            Logger.debug(TAG,
                                    "--##-- onNewIntent: msgType=" + msgType + " transactionType=" + transactonType);
                        }
                        TransactionBundle args;

                        long id = pendingCursor.getLong(columnIndexId);

                        // Each row's _id is appended to the provider's content URI; for example,
                        // an _id of 42 gives that URI ending in /42.
                        Uri uri = ContentUris.withAppendedId(SendingMmsContentProvider.getContentUri(),
                                id);
                        args = new TransactionBundle(transactonType, uri.toString());

                        if (Logger.enabled) {
                            Logger.debug(TAG, "--##-- onNewIntent: launchTransaction uri=" + uri);
                        }

                        args.setIntent(intent);
                        // Only posts a message; when called from the handler, the request can't
                        // run until this method returns, since both share one looper.
                        launchTransaction(serviceId, args);

                        // The row is marked with status 5 right after queueing, before its
                        // transaction has started.
                        database.getSendingStatusTable().updateStatus((int)id, 5, 0);

                        try {
                            // Pauses the handler thread 100 ms per row, so 10 pending rows hold
                            // off every queued request for at least one second.
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    Logger.debug(TAG, "onNewIntent Exception: " + e.getMessage(), e);
                } finally {
                    // Runs on every path, including the early return for an empty cursor.
                    pendingCursor.close();
                }
            } else {
                if (Logger.enabled) {
                    Logger.debug(TAG, "--##-- onNewIntent: no pending messages. Stopping service.");
                }
                RetryScheduler.setRetryAlarm(this);
                stopSelfIfIdle(serviceId);
            }

        } else {
            if (Logger.enabled) {
                Logger.debug(TAG, "--##-- onNewIntent: launch transaction...");
            }
            // The bundle is rebuilt from the intent's own extras, and the intent is attached so
            // the request handler can read its extras.
            TransactionBundle args = new TransactionBundle(intent.getExtras());
            args.setIntent(intent);
            launchTransaction(serviceId, args);
        }
    }

    /**
     * Creates the partial wake lock once; synchronized so concurrent callers can't each create
     * one.
     */
    private synchronized void createWakeLock() {

        if (mWakeLock == null) {
            PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MMS Connectivity");
            mWakeLock.setReferenceCounted(false);
        }
    }

    /**
     * Must follow createWakeLock, since mWakeLock is assigned only there.
     */
    private void acquireWakeLock() {
        if (Logger.enabled) {
            Logger.debug(TAG, "--##-- mms acquireWakeLock");
        }

        mWakeLock.acquire();
    }

    /**
     * Does nothing when the lock was never created or is not held, so onDestroy can call it
     * unconditionally.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            if (Logger.enabled) {
                Logger.debug(TAG, "--##-- mms releaseWakeLock");
            }
            mWakeLock.release();
        }
    }

    /**
     * Maps an MMS message type code to a Transaction type; an unrecognized code is logged and
     * gives -1, which the request handler rejects before stopping for that start id.
     */
    private int getTransactionType(int messageType) {
        switch (messageType) {
            case 130: // notification indication
                return Transaction.RETRIEVE_TRANSACTION;
            case 135: // read report indication
                return Transaction.READREC_TRANSACTION;
            case 128: // send request
                return Transaction.SEND_TRANSACTION;
        }

        Logger.error(TAG, "--##-- Unrecognized MESSAGE_TYPE: " + messageType);
        return -1;
    }

    /**
     * Posts the bundle and its start id to the handler thread as EVENT_TRANSACTION_REQUEST; the
     * work happens later in handleMessage.
     */
    private void launchTransaction(int serviceId, TransactionBundle txnBundle) {
        Message msg = mServiceHandler.obtainMessage(EVENT_TRANSACTION_REQUEST);
        msg.arg1 = serviceId;
        msg.obj = txnBundle;

        if (Logger.enabled) {
            Logger.debug(TAG, "--##-- launchTransaction: sending message " + msg);
        }
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Logger.enabled) {
            Logger.debug(TAG, "--##-- onStartCommand startId=" + startId);
        }

        // Work is only queued here; this returns at once on the calling thread, and onNewIntent
        // runs later on the handler thread.
        if (intent != null) {
            Message msg = mServiceHandler.obtainMessage(EVENT_NEW_INTENT);
            msg.arg1 = startId;
            msg.obj = intent;
            mServiceHandler.sendMessage(msg);
        }
        // With START_NOT_STICKY, a service killed by the system is not restarted until a new start
        // request arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can't bind; the service is used only through start intents.
        return null;
    }

    @Override
    public void update(Observable observable) {
        Transaction transaction = (Transaction) observable;
        int serviceId = transaction.getServiceId();
        if (Logger.enabled) {
            Logger.debug(TAG, "#### update transaction " + serviceId);
        }

        try {
            synchronized (mProcessing) {
                mProcessing.remove(transaction);
                if (mPending.size() > 0) {
                    if (Logger.enabled) {
                        Logger.debug(TAG, "#### update: handle next pending transaction...");
                    }
                    // Passes the finished transaction's connection settings along, and
                    // processPendingTransaction applies them to the next transaction.
                    Message msg = mServiceHandler.obtainMessage(
                            EVENT_HANDLE_NEXT_PENDING_TRANSACTION,
                            transaction.getConnectionSettings());
                    mServiceHandler.sendMessage(msg);
                } else if (mProcessing.isEmpty()) {
                    if (Logger.enabled) {
                        Logger.debug(TAG, "#### update: endMmsConnectivity");
                    }
                } else {
                    if (Logger.enabled) {
                        Logger.debug(TAG, "#### update: mProcessing is not empty");
                    }
                }
            }

            // SUCCESS and FAILED only log here; any other state is logged as unknown.
            int state = transaction.getState().getState();
            switch (state) {
                case TransactionState.SUCCESS:
                    if (Logger.enabled) {
                        Logger.debug(TAG, "#### Transaction complete: " + serviceId);
                    }

                    switch (transaction.getType()) {
                        case Transaction.RETRIEVE_TRANSACTION:

                            break;
                        case Transaction.NOTIFICATION_TRANSACTION:
                            break;
                    }
                    break;
                case TransactionState.FAILED:
                    if (Logger.enabled) {
                        Logger.debug(TAG, "--##-- Transaction failed: " + serviceId);
                    }

                    switch (transaction.getType()) {
                        case Transaction.RETRIEVE_TRANSACTION:

                            break;
                        case Transaction.NOTIFICATION_TRANSACTION:
                            break;
                    }
                    break;
                default:
                    if (Logger.enabled) {
                        Logger.debug(TAG, "--##-- Transaction state unknown: " + serviceId + " " + state);
                    }
                    break;
            }
            if (Logger.enabled) {
                Logger.debug(TAG, "--##-- update: broadcast transaction result " + state);
            }

        } catch (Exception e) {
            Logger.warn(TAG, "--##-- Couldn't update message : " + e.getMessage());
        } finally {
            // Runs even if reading the state throws, so a failed update still detaches the
            // transaction and lets the service stop.
            transaction.detach(this);
            stopSelfIfIdle(serviceId);
        }
    }

    /**
     * Stops only when nothing is running or waiting, checked under the lock that guards both
     * lists. stopSelf(startId) also requires the newest start id; for example, with starts 3 and 4
     * received, stopping with 3 leaves the service running.
     */
    private void stopSelfIfIdle(int startId) {
        synchronized (mProcessing) {
            if (mProcessing.isEmpty() && mPending.isEmpty()) {
                if (Logger.enabled) {
                    Logger.debug(TAG, "--##-- stopSelfIfIdle: STOP!");
                }
                stopSelf(startId);
            }
        }
    }


    /**
     * Built during construction with the no-argument Handler constructor, so it uses the looper of
     * the thread that creates the service; its handleMessage has an empty body.
     */
    public Handler mToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private void invokeSentFinished(Intent intent, Uri uri, long messageId, int serviceId) {
        if (Logger.enabled) {
            Logger.debug(TAG, "#### invokeSentFinished EMPTY");
        }

    }
}
