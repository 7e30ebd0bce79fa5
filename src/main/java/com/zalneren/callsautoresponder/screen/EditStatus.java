/*
 * Lets the user pick a status from a spinner and edit its name, a message whose text may hold
 * attachment spans, keywords and two checkbox flags, then hands the values to SaveStatusAsyncTask.
 * initialize finds the views, sets visibility from AppConfig and the status type, loads statuses
 * and counters through initData, then wires listeners, restores saved state and may open the
 * add-status dialog. The selection lives in statusId and currentStatus, which getSelectedStatus,
 * onItemSelected and the delete dialog keep in step with the spinner. Attachments travel as
 * AttachmentImageSpan objects inside the message text. They are added from the chooser result,
 * kept in the instance bundle by offset, rebuilt from the attachment table and split into text and
 * media rows by getMessageAndSaveAttachments. Subclasses supply the status type and
 * onFirebaseLoginSuccess.
 */
package com.zalneren.callsautoresponder.screen;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.Attachment;
import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.callsautoresponder.data.NameTemplate;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.data.SubscriptionData;
import com.zalneren.callsautoresponder.data.SubscriptionInfo2;
import com.zalneren.callsautoresponder.files.FileUtils;
import com.zalneren.callsautoresponder.files.SafeSpannableBuilder;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.callsautoresponder.ui.AttachmentImageSpan;
import com.zalneren.logging.Logger;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.util.ArrayList;

/**
 * Abstract screen for editing one status: its name, a message that may mix text with attachment
 * spans, keywords, and counters for its contact lists. The int from getStatusType() serves
 * throughout as the screen's status type. It filters the statuses shown, is stamped on new ones,
 * drives view visibility and picks the set-time screen.
 */
public abstract class EditStatus extends BaseActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Set to this activity in initialize and cleared in onDestroy; openSetTimeScreen starts the
     * next screen through it.
     */
    protected EditStatus liveInstance;
    private Spinner statusSpinner;
    /**
     * Holds the statuses of this screen's type in spinner order; findStatusPosition returns
     * positions in it, and the delete dialog reads the spinner's position from it.
     */
    private ArrayAdapter<Status> statusAdapter;
    /**
     * Set true only in initialize and false in onPause, so onResume's subscription checks are
     * skipped on the first resume and run on every later one.
     */
    private boolean isActive;
    /**
     * Built only when the app has subscriptions and null otherwise on a fresh screen; onResume
     * reads it only under that same check.
     */
    private ArrayAdapter<SubscriptionInfo2> contactAdapter;
    private EditText nameEdit;
    private EditText messageEdit;
    private EditText keywordsEdit;
    private CheckBox canBePartCheck;
    private View keywordsLayout;
    private View senderListView;
    private View responderListView;
    private View blockView;
    private View personalizedView;
    private View emergencyView;
    /**
     * Status being edited, or null when none is selected; saveData does nothing without it, and
     * send-test and attachments need it too.
     */
    Status currentStatus;
    /**
     * Number typed in the send-test dialog, kept in a field so the permission callbacks can still
     * send after the request returns.
     */
    String testNumber;
    /**
     * Id of the selected status, taken from the status_id extra, with -1 meaning none;
     * getSelectedStatus may fill it in and onItemSelected replaces it.
     */
    int statusId;
    /**
     * From the open_add extra; it forces the add-status dialog on start and makes closeIfEmpty
     * finish the screen.
     */
    boolean openAddDialog;
    private Button saveButton;
    private Button sendTestButton;
    private Button setTimeButton;
    private ImageView addStatusButton;
    private ImageView deleteStatusButton;
    private ImageView senderEditButton;
    private ImageView addTagButton;
    private ImageView addAttachmentButton;
    protected View senderSubscriptionView;
    private TextView emergencyCountText;
    private TextView personalizedCountText;
    private TextView senderCountText;
    private TextView blockCountText;
    /**
     * Bound to the looper of the thread that runs initialize.
     */
    protected Handler handler5;
    /**
     * Loaded from and saved as the status's dual-SIM flag.
     */
    protected CheckBox optOutMsgCheck;
    ImageView blockTooltip;
    ImageView emergencyTooltip;
    ImageView senderTooltip;
    ImageView personalizedTooltip;
    ImageView keywordTooltip;
    ImageView keywordInSentenceTooltip;
    /**
     * Mirrors the status's silent-mode flag; it is unchecked whenever the type 7 subscription
     * entry lacks a message or keywords.
     */
    protected CheckBox privacyPolicyCheck;
    /**
     * General subscription rows loaded with -1; the type 4 and type 7 entries decide whether
     * answer-when-busy and the privacy-policy check may stay on.
     */
    ArrayList<SubscriptionData> listEntries;
    /**
     * Dismissed in onDestroy if still showing, so its window does not stay attached to a destroyed
     * activity.
     */
    ProgressDialog saveProgressDialog;
    /**
     * Request codes for startActivityForResult; onActivityResult handles 5, 6, 7 and 8 by name and
     * sends the rest, such as 2, 3 and 4, to its default branch, which recounts the lists.
     */
    public static final int REQUEST_EDIT_CONTACT_LIST = 2;
    public static final int REQUEST_EDIT_PERSONALIZED_LIST = 3;
    public static final int REQUEST_EDIT_BLOCK_LIST = 4;
    public static final int REQUEST_ADD_ATTACHMENTS = 5;
    public static final int REQUEST_LISTS_EDITED = 6;
    public static final int REQUEST_NEW_STATUS_ADDED = 7;
    public static final int REQUEST_PERSONALIZED_LIST = 8;
    /**
     * Permission request codes, separate from the activity request codes above;
     * onRequestPermissionsResult switches on them and passes any other code to the base class.
     */
    protected static final int ADD_ATTACHMENT_REQUEST_CODE = 17;
    protected static final int SEND_TEST_REQUEST_CODE = 18;

    /**
     * Finds every view first, because initData, the listeners and restoreState all touch them.
     * initData then loads the statuses and counters, so a restored bundle overwrites the text
     * loaded from the database. The add-status dialog opens when the open_add extra is set, or
     * when no status id was given and there are no statuses. Every path returns true.
     */
    @Override
    protected boolean initialize(Bundle savedInstanceState) {
        if (Logger.enabled)
            Logger.log("EditStatus", "initialization");
        liveInstance = this;
        handler5 = new Handler();

        isActive = true;
        setContentView(LayoutRes.edit_status);
        initToolbarWithIcon(StringResources.edit_status, DrawableRes.ic_home_white, false);

        Intent intent = getIntent();
        // A status_id of -1 means none was requested; getSelectedStatus then picks the only status
        // if exactly one exists.
        openAddDialog = intent.getBooleanExtra("open_add", false);
        statusId = intent.getIntExtra("status_id", -1);

        statusSpinner = (Spinner) findViewById(ViewIds.statuses);
        addStatusButton = (ImageView) findViewById(ViewIds.add_status);
        deleteStatusButton = (ImageView) findViewById(ViewIds.delete_status);
        nameEdit = (EditText) findViewById(ViewIds.set_name);
        messageEdit = (EditText) findViewById(ViewIds.assign_msg);
        saveButton = (Button) findViewById(ViewIds.btn_save);
        setTimeButton = (Button) findViewById(ViewIds.btn_set_time);
        sendTestButton = (Button) findViewById(ViewIds.btn_send_test);
        senderListView = findViewById(ViewIds.sender_list_data);
        senderTooltip = (ImageView) findViewById(ViewIds.sender_tooltip);
        senderEditButton = (ImageView) findViewById(ViewIds.sender_edit);
        senderCountText = (TextView) findViewById(ViewIds.sender_count);
        addAttachmentButton = (ImageView) findViewById(ViewIds.add_attachment);
        addTagButton = (ImageView) findViewById(ViewIds.add_tag);
        responderListView = findViewById(ViewIds.responder_list_data);
        emergencyView = findViewById(ViewIds.emergency);
        personalizedView = findViewById(ViewIds.personalized);
        blockView = findViewById(ViewIds.block);

        emergencyTooltip = (ImageView) findViewById(ViewIds.emergency_tooltip);
        personalizedTooltip = (ImageView) findViewById(ViewIds.personalized_tooltip);
        blockTooltip = (ImageView) findViewById(ViewIds.block_tooltip);

        emergencyCountText = (TextView) findViewById(ViewIds.emergency_count);
        personalizedCountText = (TextView) findViewById(ViewIds.personilized_count);
        blockCountText = (TextView) findViewById(ViewIds.block_count);

        keywordsLayout = findViewById(ViewIds.keywords_layout);
        keywordTooltip = (ImageView) findViewById(ViewIds.keyword_tooltip);
        keywordsEdit = (EditText) findViewById(ViewIds.keywords);
        canBePartCheck = (CheckBox) findViewById(ViewIds.can_be_part);
        keywordInSentenceTooltip = (ImageView) findViewById(ViewIds.keyword_in_sentence_tooltip);

        senderSubscriptionView = findViewById(ViewIds.sender_subscription);

        privacyPolicyCheck = (CheckBox) findViewById(ViewIds.add_priv_policy_to_opt_in_cb);
        optOutMsgCheck = (CheckBox) findViewById(ViewIds.add_opt_out_msg_cb);

        ScrollView scrollView = (ScrollView) findViewById(ViewIds.scrl);
        messageEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // keep the outer scroll view from taking over while the message field is touched
                if (v.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // On ACTION_UP the parent may intercept again, so the outer view scrolls
                    // normally once the finger lifts.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false lets the EditText still handle the touch for cursor placement
                // and its own scrolling.
                return false;
            }

        });

        // getNewInVersionString runs only when the subclass reports a successful login; it is
        // empty here unless overridden.
        if (onFirebaseLoginSuccess())
            getNewInVersionString();
        // For types 1 and 2 the keywords layout ends hidden at this point; the subscription block
        // below can still show it for type 3.
        if (getStatusType() == 2) {
            keywordsLayout.setVisibility(View.GONE);
        } else if (getStatusType() == 1) {
            if (!(AppConfig.hasKeywords(appContext) && getStatusType() == 3)) {
                keywordsLayout.setVisibility(View.GONE);
            }
        }

        // With subscriptions, or always for type 3, visibility is set per type: 2 shows the sender
        // subscription block, 3 shows keywords and 1 shows neither. Other types keep their earlier
        // state. Without either condition both are hidden.
        if (AppConfig.hasSubscription(appContext) || getStatusType() == 3) {

            if (getStatusType() == 2) {
                keywordsLayout.setVisibility(View.GONE);
                senderSubscriptionView.setVisibility(View.VISIBLE);

            } else if (getStatusType() == 1) {
                keywordsLayout.setVisibility(View.GONE);
                senderSubscriptionView.setVisibility(View.GONE);

            } else if (getStatusType() == 3) {
                keywordsLayout.setVisibility(View.VISIBLE);
                senderSubscriptionView.setVisibility(View.GONE);
            }

        } else {

            keywordsLayout.setVisibility(View.GONE);
            senderSubscriptionView.setVisibility(View.GONE);
        }

        if (AppConfig.hasTags(appContext))
            addTagButton.setVisibility(View.VISIBLE);
        else
            addTagButton.setVisibility(View.GONE);

        if (AppConfig.hasMms(appContext))
            addAttachmentButton.setVisibility(View.VISIBLE);
        else if (this.addAttachmentButton != null)
            addAttachmentButton.setVisibility(View.GONE);

        // The add/delete row may be absent from the layout, hence the null check before hiding it.
        if (!AppConfig.canAddDeleteStatuses(appContext)) {
            View addDeleteView = findViewById(ViewIds.add_delete_view);
            if (addDeleteView != null)
                addDeleteView.setVisibility(View.GONE);
        }

        // Must run before setupClickListeners and initPersonalizedSelection, which read
        // currentStatus that initData sets through initStatuses.
        initData();

        setupTooltips();

        setupClickListeners();
        // initPersonalizedSelection looks into contactAdapter, so the adapter is built first.
        initPersonalizedAdapter();
        initPersonalizedSelection();
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        // Same condition as closeIfEmpty, so cancelling this forced dialog can close the screen.
        if (openAddDialog || (statusId < 0 && statusAdapter.isEmpty())) {
            showAddStatusDialog();
        }
        // listEntries is read later by the privacy-policy listener and onResume, not during the
        // steps above.
        if (AppConfig.hasSubscription(appContext)) {
            listEntries = database.getGeneralSubscriptionTable().getSubscriptionData(-1);
        }
        return true;
    }

    /**
     * Puts the text fields back from the bundle written by onSaveInstanceState, then lays the
     * attachment spans over the restored message. Also called from initialize when a bundle
     * exists.
     */
    protected void restoreState(Bundle savedInstanceState) {
        if (Logger.enabled)
            Logger.log("EditStatus", "restoreState");
        String name = savedInstanceState.getString("saved_name");
        String message = savedInstanceState.getString("saved_message");
        String keyword = savedInstanceState.getString("saved_keyword");
        boolean canBePart = savedInstanceState.getBoolean("saved_keyword_can_be_part");

        nameEdit.setText(name);
        messageEdit.setText(message);
        keywordsEdit.setText(keyword);
        canBePartCheck.setChecked(canBePart);

        restoreAttachments(savedInstanceState, message);
    }

    /**
     * Rebuilds spans at the offsets saved by saveAttachments over the same plain message string,
     * so each offset points at the character the span covered before. For example,
     * saved_att_span_start0 of 3 and saved_att_span_end0 of 4 put span 0 back on character 3. A
     * missing or zero saved_att_length leaves the plain text that restoreState set.
     */
    private void restoreAttachments(Bundle savedInstanceState, String message) {
        int attCount = savedInstanceState.getInt("saved_att_length");
        if (Logger.enabled)
            Logger.log("EditStatus", "restoreAttachments attCount=" + attCount);
        if (attCount <= 0) {
            return;
        }
        SafeSpannableBuilder spannableText = new SafeSpannableBuilder(message);
        for (int i = 0; i < attCount; i++) {
            int spanStart = savedInstanceState.getInt("saved_att_span_start" + i);
            int spanEnd = savedInstanceState.getInt("saved_att_span_end" + i);
            AttachmentImageSpan attachmentSpan = savedInstanceState.getParcelable("saved_attachment" + i);
            spannableText.setSpan(attachmentSpan, spanStart,
                    spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // setText replaces the plain text that restoreState just set with the spanned copy.
        this.messageEdit.setText(spannableText);
        this.messageEdit.invalidate();

    }


    /**
     * Marks the screen inactive so the next onResume rechecks subscription-dependent flags.
     */
    @Override
    protected void onPause() {
        this.isActive = false;
        super.onPause();
    }

    /**
     * On returning to the screen, turns off status flags whose prerequisites are gone. Notify
     * needs at least one entry in contactAdapter, answer-when-busy needs a type 4 subscription
     * message, and silent mode needs both a type 7 message and type 7 keywords. The changes are
     * made in memory on currentStatus and on the privacy checkbox.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Logger.enabled)
            Logger.log("EditStatus", "onResume");
        if (!isActive && AppConfig.hasSubscription(appContext)) {
            if (this.currentStatus != null) {
                if (this.currentStatus.isNotifyOn() && this.contactAdapter.isEmpty()) {
                    this.currentStatus.setNotifyOn(false);
                }
                if (AppConfig.hasSubscription(appContext)) {
                    // Reloaded so the checks below see the rows as they are now, not as they were
                    // loaded in initialize.
                    listEntries = database.getGeneralSubscriptionTable().getSubscriptionData(-1);
                }
                if (this.currentStatus.isAnswerWhenBusy() && TextUtils.isEmpty(SubscriptionData.findMessageByType(listEntries, 4))) {
                    this.currentStatus.setAnswerWhenBusy(false);
                }
                if (this.currentStatus.isSilentMode()) {
                    String ppUrl = SubscriptionData.findMessageByType(listEntries, 7);
                    String msgText = SubscriptionData.findKeywordsByType(listEntries, 7);
                    if (TextUtils.isEmpty(ppUrl) || TextUtils.isEmpty(msgText)) {
                        this.currentStatus.setSilentMode(false);
                        this.privacyPolicyCheck.setChecked(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Validates the entered data and saves it in the background.
     *
     * @return true if the data is valid and the save was started, false otherwise.
     */
    boolean saveData(boolean silent, boolean closeAfterFinish, boolean hasExtendedServiceId) {
        if (Logger.enabled)
            Logger.log("EditStatus", "saveData refresh=" + silent + " closeAfterFinish=" + closeAfterFinish);
        // Without a current status nothing is validated or saved, and false is returned without a
        // dialog.
        if (this.currentStatus != null) {
            int statusId = this.currentStatus.getStatusId();
            int messageId = this.currentStatus.getMessageId();
            String name = this.nameEdit.getText().toString();
            String message = this.messageEdit.getText().toString();
            // A spannable copy goes along with the plain string, because the plain string does not
            // carry the attachment spans.
            SafeSpannableBuilder msgSpannableText = new SafeSpannableBuilder(this.messageEdit.getEditableText());
            String keyword = this.keywordsEdit.getText().toString();
            boolean canBePart = this.canBePartCheck.isChecked();
            // The subscription id comes from the status, not from any widget on this screen.
            int subscriptionId = this.currentStatus.getSubscrId();
            // privacyPolicyCheck supplies the silent-mode value and optOutMsgCheck the dual-SIM
            // value, the same pairing initPrivacyPolicy uses to fill them.
            boolean silentModeOn = this.privacyPolicyCheck.isChecked();
            boolean dualSimOn = this.optOutMsgCheck.isChecked();

            // A failed check shows its own dialog; callers see only false.
            if (!validateInput(name, message, keyword)) {
                return false;
            }
            SaveStatusAsyncTask saveStatusAsyncTask = new SaveStatusAsyncTask(this,
                    appContext,
                    silent,
                    statusId,
                    messageId,
                    name,
                    message,
                    msgSpannableText,
                    keyword,
                    canBePart,
                    subscriptionId,
                    false,
                    false,
                    silentModeOn,
                    dualSimOn,
                    false,
                    closeAfterFinish,
                    hasExtendedServiceId);
            // AsyncTask runs the save in the background, so true means the save was started, not
            // that it finished.
            saveStatusAsyncTask.execute();
            return true;
        }
        return false;
    }

    /**
     * Empty hook, called from initialize only after onFirebaseLoginSuccess returns true.
     */
    protected void getNewInVersionString() {

    }

    /**
     * Checks run in order: name, then message, then keywords of a keyword status (type 3) when the
     * app has them. Only the first failure is shown.
     */
    protected boolean validateInput(String name, String message, String keyword) {
        if (TextUtils.isEmpty(name)) {
            showMessageDialog(4, StringResources.edit_status_no_empty_name, StringResources.btn_ok);
            return false;
        }
        if (TextUtils.isEmpty(message)) {
            // Empty message and empty keywords use two-button warning dialogs, while an empty name
            // uses the simpler message dialog.
            MessageDialog dialog2 = MessageDialog.newInstanceWithTwoButtons(64, StringResources.warning, StringResources.set_status_empty_message, StringResources.btn_close, 0);
            dialog2.show(getSupportFragmentManager(), "alertdialog");
            return false;
        }
        // Keywords are required only when the app has keywords and the screen handles type 3
        // statuses; other screens accept empty keywords.
        if (AppConfig.hasKeywords(appContext) && getStatusType() == 3 && TextUtils.isEmpty(keyword)) {
            MessageDialog dialog2 = MessageDialog.newInstanceWithTwoButtons(72, StringResources.warning, StringResources.keywords_empty_message, StringResources.btn_close, 0);
            dialog2.show(getSupportFragmentManager(), "alertdialog");
            return false;
        }
        return true;
    }

    /**
     * Writes the span count and, for each span, its start, end and the span itself as a Parcelable
     * under index-suffixed keys, so restoreAttachments can read them back by index. A message with
     * no spans stores a count of 0. A null builder writes nothing, which restoreAttachments also
     * reads as 0.
     */
    private void saveAttachments(Bundle outState, SpannableStringBuilder spannableText) {
        if (spannableText != null) {
            if (Logger.enabled)
                Logger.log("EditStatus", "save spannableText=" + spannableText.toString() + " length " + spannableText.length());
            AttachmentImageSpan spans[] = spannableText.getSpans(0, spannableText.length(), AttachmentImageSpan.class);
            if (spans == null || spans.length == 0) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "Span list is empty");
                outState.putInt("saved_att_length", 0);
                return;
            }

            outState.putInt("saved_att_length", spans.length);
            int counter = 0;
            for (AttachmentImageSpan span : spans) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "next span " + span);
                if (span != null) {
                    int spanStart = spannableText.getSpanStart(span);
                    int spanEnd = spannableText.getSpanEnd(span);
                    outState.putInt("saved_att_span_start" + counter, spanStart);
                    outState.putInt("saved_att_span_end" + counter, spanEnd);
                    outState.putParcelable("saved_attachment" + counter, span);
                    if (Logger.enabled)
                        Logger.log("EditStatus", "saveAttachmentsToBundle spanStart="
                                + spanStart + " spanEnd=" + spanEnd + " span=" + span);
                    counter++;
                }
            }
        }
    }

    /**
     * Splits the message at its spans into attachment rows for messageId. Text before a span
     * becomes a text file in the attachments folder plus a type 4 row, each span becomes a row
     * with its own type, caption and URI, and text after the last span becomes a final text row.
     * Example: 'A', an image span at index 1, then 'B' gives rows text(A), image, text(B), with
     * text files numbered 0 and 1. Being synchronized, concurrent callers on this activity run one
     * at a time.
     */
    synchronized String getMessageAndSaveAttachments(int messageId, SpannableStringBuilder spannableText, AttachmentImageSpan[] spans) {
        if (Logger.enabled)
            Logger.log("EditStatus", "getMessageStringAndSaveAttachments spannableText=" + spannableText.toString() + " spans count=" + spans.length);
        StringBuilder text = new StringBuilder();
        int sizeSpans = spans.length;
        int startIndex = 0;
        int attCount = 0;
        ArrayList<String> nameList = new ArrayList<>();
        // With no spans no rows are written and the plain field text is returned.
        if (sizeSpans == 0) {
            return this.messageEdit.getText().toString();
        }
        if (Logger.enabled)
            Logger.log("EditStatus", "Save attachments for message " + messageId);

        for (AttachmentImageSpan span : spans) {
            if (Logger.enabled)
                Logger.log("EditStatus", "next span " + span);
            if (span != null) {
                int spanStart = spannableText.getSpanStart(span);
                int spanEnd = spannableText.getSpanEnd(span);

                //insert text before span if exists
                if (spanStart > startIndex) {
                    String textBefore = spannableText.subSequence(startIndex, spanStart).toString();
                    if (Logger.enabled)
                        Logger.log("EditStatus", "span " + attCount + " text : " + textBefore);
                    // attCount numbers only the text pieces; media rows keep their own URIs.
                    String textAttachmentName = FileUtils.createAttachmentFileName(messageId, attCount++);
                    String fullPath = FileUtils.writeTextFile(FileUtils.getStorageDir("attachments", -1),
                            textAttachmentName, textBefore);
                    database.getAttachmentTable().insert(messageId,
                            4, textAttachmentName, fullPath);
                    nameList.add(textAttachmentName);
                }
                //insert media attachment
                String attUrl = span.getUri().toString();
                database.getAttachmentTable().insert(messageId, span.getResourceId(),
                        span.getCaption(), attUrl);
                // Media files are listed by the file name taken from their URI, alongside the
                // generated text file names.
                nameList.add(FileUtils.getFileNameFromUri(span.getUri()));

                // Text after this span starts at its end; two adjacent spans produce no text row
                // between them, because spanStart then equals startIndex.
                startIndex = spanEnd;
            }
        }
        //insert text after last span if exists
        if (startIndex < spannableText.length()) {
            String textEnd = spannableText.subSequence(startIndex, spannableText.length()).toString();
            String textAttachmentName = FileUtils.createAttachmentFileName(messageId, attCount);
            String fullPath = FileUtils.writeTextFile(FileUtils.getStorageDir("attachments", -1),
                    textAttachmentName, textEnd);
            database.getAttachmentTable().insert(messageId,
                    4, textAttachmentName, fullPath);
            nameList.add(textAttachmentName);
        }
        // Receives every name produced for this message, text and media alike.
        FileUtils.deleteUnusedAttachments(messageId, nameList);
        if (Logger.enabled)
            Logger.log("EditStatus", "getMessageStringAndSaveAttachments return message: " + text.toString());
        return text.toString();
    }

    /**
     * Statuses come first because the counters read statusId, which initStatuses can set through
     * getSelectedStatus.
     */
    final void initData() {
        if (Logger.enabled)
            Logger.log("EditStatus", "initData ");
        initStatuses();
        initListsCounters();
    }

    /**
     * Emergency uses contact list type 1 and personalized uses type 2; the sender list (type 3) is
     * counted in updateListVisibility instead.
     */
    protected void initListsCounters() {
        if (Logger.enabled)
            Logger.log("EditStatus", "initListsCounters");
        initListCounter(1, emergencyCountText);
        initListCounter(2, personalizedCountText);
        initBlockCounter();
    }

    /**
     * Counts use statusId as it is now, so they must be refreshed after the selection changes, as
     * onItemSelected does.
     */
    private void initBlockCounter() {
        int number = database.getBlockTable().countByStatus(statusId);
        if (Logger.enabled)
            Logger.log("EditStatus", "initBlockCounter");
        blockCountText.setText(String.valueOf(number));
    }

    private void initListCounter(int listType, TextView listTextView) {
        if (Logger.enabled)
            Logger.log("EditStatus", "initListCounters " + listType);
        int number = database.getContactListTable().countByStatus(statusId, listType);
        listTextView.setText(String.valueOf(number));
    }


    /**
     * Only a cancelled or failed attachment pick returns early; every other code runs its case
     * whatever the result code. REQUEST_NEW_STATUS_ADDED rereads the selection and stops when
     * nothing is selected. REQUEST_PERSONALIZED_LIST rebuilds the subscription adapter, and an
     * attachment result is added to the message. Any other code, including the list editors' 2, 3
     * and 4, recounts the lists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Logger.enabled)
            Logger.log("EditStatus", "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        if (resultCode != RESULT_OK && requestCode == REQUEST_ADD_ATTACHMENTS) {
            if (Logger.enabled)
                Logger.log("EditStatus", "No attachment return.");
            return;
        }
        switch (requestCode) {
            case REQUEST_LISTS_EDITED:
                if (Logger.enabled)
                    Logger.log("EditStatus", "Lists edited.");
                break;
            case REQUEST_NEW_STATUS_ADDED:
                currentStatus = getSelectedStatus();
                if (this.currentStatus != null) {
                    updateListVisibility(this.currentStatus.getType());
                    break;
                }
                return;
            case REQUEST_PERSONALIZED_LIST:
                initPersonalizedAdapter();
                break;
            case REQUEST_ADD_ATTACHMENTS:
                // Reached only with RESULT_OK, so the error toast here covers a missing result
                // Intent.
                if (resultCode == RESULT_OK && data != null) {
                    // ExtraType defaults to 0, which createAttachmentSpan does not map, so such a
                    // result ends in the error toast unless a limit dialog shows first.
                    int type = data.getIntExtra("ExtraType", 0);
                    sendTrackEvent("ui_action", "add_attachment", attachmentTypeName(type));
                    Uri dataUri = data.getData();
                    // A null display name makes addAttachment reject the file.
                    String caption = FileUtils.getDisplayName(appContext, dataUri);
                    addAttachment(type, caption, dataUri);
                } else {
                    showToast(StringResources.toast_attachment_error);
                }
                break;
            default:
                initListsCounters();
                break;
        }
    }

    /**
     * Back never finishes the screen directly. The button labelled cancel only dismisses the
     * dialog, and the save button calls saveData with closeAfterFinish set, so closing is left to
     * the save task. Failed validation keeps the user on the screen with its dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(StringResources.warning);
        dialog.setMessage(StringResources.leave_without_saving);
        dialog.setPositiveButton(StringResources.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "onBackPressed show back");
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton(StringResources.btn_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                boolean saved = saveData(false, true, false);
                if (Logger.enabled)
                    Logger.log("EditStatus", "onBackPressed show back saved=" + saved);
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * RESULT_OK carries the status_id of the current status; without one the caller gets
     * RESULT_CANCELED with an empty Intent.
     */
    final void finishWithStatusResult() {
        if (Logger.enabled)
            Logger.log("EditStatus", "setStatusResultAndClose");
        Intent resultIntent = new Intent();
        if (currentStatus != null) {
            resultIntent.putExtra("status_id", currentStatus.getStatusId());
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED, resultIntent);
        }
        finish();
    }

    /**
     * Shows a short Snackbar anchored to the content view.
     */
    private void showToast(int stringResId) {
        Snackbar.make(findViewById(android.R.id.content), stringResId, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Rejects the pick when the URI, the current status or the caption is missing. Limits are
     * checked against the spans already in the message before anything is copied. The orientation
     * is read from the original URI and passed both to the copy and to the preview bitmap, and the
     * span points at the copied URI, not the picked one.
     */
    private void addAttachment(int type, String caption, Uri dataUri) {
        if (dataUri == null || currentStatus == null || caption == null) {
            showToast(StringResources.toast_attachment_error);
            return;
        }
        if (Logger.enabled)
            Logger.log("EditStatus", "addAttachment type " + type + " uri " + dataUri.toString());
        // canAddAttachment returns true when a limit would be exceeded, so true here means refuse.
        if (canAddAttachment(type, dataUri)) {
            showMessageDialog(8, StringResources.toast_attachment_max_count_reached, StringResources.btn_cancel);
            return;
        }
        int messageId = currentStatus.getMessageId();
        int rotation = FileUtils.getImageOrientation(this, dataUri);
        Uri uri = FileUtils.copyAndResizeToAppFolder(this, messageId, type, dataUri, rotation);
        AttachmentImageSpan span = createAttachmentSpan(type, caption, uri, rotation);
        // A null span covers both a failed copy (null URI) and types that createAttachmentSpan
        // does not map.
        if (span == null) {
            showToast(StringResources.toast_attachment_error);
            return;
        } else {
            addAttachmentToUi(span);
        }
    }

    /**
     * True when adding the new file would break the total size limit or the message already holds
     * the maximum number of attachments.
     */
    private boolean canAddAttachment(int type, Uri uri) {
        SpannableStringBuilder spannableText = new SafeSpannableBuilder(this.messageEdit.getEditableText());
        AttachmentImageSpan[] attachments = spannableText.getSpans(0, spannableText.length(), AttachmentImageSpan.class);
        return isSizeExceeded(attachments, type, uri)
                || isCountExceeded(attachments);
    }

    /**
     * Sums the counted sizes of the existing spans plus the new file and compares the total with
     * 604160. Example: four images of 200000 bytes each count as 120832, giving 483328. Adding a
     * 150000-byte audio file makes 633328, which exceeds the limit, while a 100000-byte file makes
     * 583328 and passes.
     */
    private boolean isSizeExceeded(AttachmentImageSpan[] attachments, int type, Uri uri) {
        int totalSize = 0;
        for (AttachmentImageSpan span : attachments) {
            totalSize += getAttachmentSize(span.getResourceId(), span.getUri());
        }
        totalSize += getAttachmentSize(type, uri);
        boolean result = totalSize > 604160;
        if (Logger.enabled)
            Logger.log("EditStatus", "isAttachmentsSizeExceeded " + result + " totalSize:" + totalSize + " max size:604160");
        return result;
    }

    /**
     * Images count their original size capped at 120832, audio and video the size reported for the
     * URI, and text its file size. Any other type counts 0.
     */
    private long getAttachmentSize(int type, Uri uri) {
        long size = 0;
        switch (type) {
            case 2: // image
                size = FileUtils.getOriginalFileSize(this, uri);
                if (size > 120832L) {
                    return 120832L;
                }
                break;
            case 3: // audio
                size = FileUtils.getSizeFromUri(this, uri);
                break;
            case 1: // video
                size = FileUtils.getSizeFromUri(this, uri);
                break;
            case 4: // text, falls through to the log below
                size = FileUtils.getFileSize(uri);
            default:
                if (Logger.enabled)
                    Logger.log("EditStatus", "Cannot get size from unknown type");
        }
        if (Logger.enabled)
            Logger.log("EditStatus", "AttachmentSize " + uri.getPath() + " is " + size);
        return size;
    }

    /**
     * Five or more spans count as full, so a fifth attachment can be added but not a sixth.
     */
    private boolean isCountExceeded(AttachmentImageSpan[] attachments) {
        int count = attachments != null ? attachments.length : 0;
        boolean result = count >= 5;
        if (Logger.enabled)
            Logger.log("EditStatus", "attachment count : " + count + " is exceeded " + result);
        return result;
    }

    /**
     * Text attachments (type 4) and unknown types get no span and return null, as does a null URI.
     */
    private AttachmentImageSpan createAttachmentSpan(int type, String caption, Uri uri, int orientation) {
        if (uri == null) {
            return null;
        }
        AttachmentImageSpan span = null;
        switch (type) {
            case 2: // image
                span = createImageSpan(caption, uri, orientation);
                break;
            case 3: // audio
                span = createSpanFromResource(DrawableRes.attachments_audio, 3, uri);
                break;
            case 1: // video
                span = createSpanFromResource(DrawableRes.attachments_video, 1, uri);
                break;
        }
        return span;
    }

    /**
     * Audio and video show a fixed icon; only the type and URI are stored, with no caption.
     */
    private AttachmentImageSpan createSpanFromResource(int imageRes, int type, Uri uri) {
        AttachmentImageSpan span = new AttachmentImageSpan(this, imageRes);
        span.setResourceId(type);
        span.setUri(uri);
        return span;
    }


    /**
     * Falls back to the built-in image drawable when the file cannot be decoded, so an unreadable
     * image still shows a placeholder.
     */
    private AttachmentImageSpan createImageSpan(String caption, Uri imageUri, int orientation) {
        if (Logger.enabled)
            Logger.log("EditStatus", "createAttachmentImageSpan imageUri: " + imageUri.toString());
        Bitmap myBitmap = FileUtils.loadResizedBitmap(this, imageUri, orientation);
        if (myBitmap == null) {
            if (Logger.enabled)
                Logger.log("EditStatus", "create default attachment image span bitmap");
            myBitmap = BitmapFactory.decodeResource(this.getResources(), DrawableRes.attachments_image);
        }
        AttachmentImageSpan span = new AttachmentImageSpan(this, myBitmap);
        span.setResourceId(2);
        span.setCaption(caption);
        span.setUri(imageUri);
        return span;
    }

    /**
     * Inserts the placeholder text for tagType at the cursor, or at the end when there is no
     * selection, and moves the cursor to just after it. Example: with 'Hello ' and the cursor at
     * 6, a placeholder of length n goes in at 6 and the cursor ends at 6 + n.
     */
    final void insertTag(int tagType) {
        Editable content = null;
        if (this.messageEdit != null) {
            content = this.messageEdit.getText();
        }
        SpannableStringBuilder spannableText = new SafeSpannableBuilder(content);
        int start = Selection.getSelectionEnd(content);
        if (start < 0) {
            start = content.length();
        }
        String tag = NameTemplate.getPlaceholder(tagType);
        spannableText.insert(start, tag);
        // Setting the whole text back resets the selection, so it is set again after the insert.
        messageEdit.setText(spannableText);
        messageEdit.invalidate();
        Selection.setSelection(messageEdit.getEditableText(), start + tag.length());
    }

    /**
     * Puts the span on its own line. With no existing spans it goes at position 0, otherwise at
     * the cursor or at the end. A newline is added before it unless the previous character already
     * is AppConfig.newlineChar. Then AppConfig.replacementChar and a newline are inserted, and the
     * span covers only the replacement character. Example: 'abc' with a span present and the
     * cursor at 3 gets a newline at 3, the character at 4 and a newline at 5; the span covers 4..5
     * and the cursor lands at 5.
     */
    private void addAttachmentToUi(AttachmentImageSpan attachmentImageSpan) {
        if (Logger.enabled)
            Logger.log("EditStatus", "--addAttachmentToUi");
        Editable content = null;
        if (this.messageEdit != null) {
            content = this.messageEdit.getText();
        }
        SpannableStringBuilder spannableText = new SafeSpannableBuilder(content);
        int length = spannableText.length();
        AttachmentImageSpan spans[] = spannableText.getSpans(0, length, AttachmentImageSpan.class);

        // The first attachment is always put at the start of the message, whatever the cursor
        // position.
        int start = (spans == null || spans.length == 0) ? 0 : Selection.getSelectionEnd(content);
        if (start < 0) {
            start = content.length();
        }
        if (start > 0 && spannableText.charAt(start - 1) != AppConfig.newlineChar) {
            spannableText.insert(start++, AppConfig.newline);
        }
        spannableText.insert(start, AppConfig.replacementChar);
        spannableText.insert(++start, AppConfig.newline);
        // Steps back from the trailing newline so start points at the replacement character again.
        start--;
        //push span to selection place
        spannableText.setSpan(attachmentImageSpan, start, ++start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (Logger.enabled)
            Logger.log("EditStatus", "--addAttachmentToUi _assign_msg setText " + spannableText);
        messageEdit.setText(spannableText);
        messageEdit.invalidate();
        Selection.setSelection(messageEdit.getEditableText(), start);
    }

    /**
     * Reloads only the statuses of this screen's type into a new adapter; an empty or missing list
     * clears and disables the editors. Skipped while finishing, so no views are touched on the way
     * out.
     */
    final void initStatuses() {
        if (Logger.enabled)
            Logger.log("EditStatus", "initStatuses _status_id " + this.statusId + " type=" + getStatusType());
        if (isFinishing())
            return;
        ArrayList<Status> list = database.getStatusTable().getStatuses(getStatusType());
        if (list == null || list.isEmpty()) {
            setEditEnabled(false);
        } else {
            setEditEnabled(true);
        }
        statusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        statusSpinner.setAdapter(statusAdapter);
        initSelectedData();
    }

    /**
     * Only with subscriptions; otherwise contactAdapter keeps its previous value.
     */
    private void initPersonalizedAdapter() {
        if (AppConfig.hasSubscription(appContext)) {
            ArrayList<SubscriptionInfo2> list = database.getSubscriptionsTable().getSubscriptions();
            contactAdapter = new ArrayAdapter<>(appContext, android.R.layout.simple_spinner_item, list);
            contactAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
    }

    /**
     * The lookup runs only for a positive subscription id.
     */
    private void initPersonalizedSelection() {
        if (AppConfig.hasSubscription(appContext)) {
            if (currentStatus != null && currentStatus.getSubscrId() > 0) {
                findPersonalizedPosition(currentStatus.getSubscrId());
            }
        }
    }

    /**
     * Disabling also clears name, message and keywords, so nothing from a previous status remains;
     * the keywords field is cleared but left enabled.
     */
    private void setEditEnabled(boolean enabled) {
        if (Logger.enabled)
            Logger.log("EditStatus", "-- setEditEnabled enable=" + enabled);
        if (!enabled) {
            this.nameEdit.setText("");
            this.messageEdit.setText("");
            this.keywordsEdit.setText("");
        }
        this.nameEdit.setEnabled(enabled);
        this.messageEdit.setEnabled(enabled);
        this.saveButton.setEnabled(enabled);
    }

    /**
     * Reads the selection through getSelectedStatus and fills the form from it. Type 1 messages
     * are shown as plain text, and any other message type is rebuilt from its attachment rows;
     * with no message row the field is emptied. Keywords are loaded only on type 1 or 3 screens
     * and shown only when the status itself is type 3. With no status, list visibility follows the
     * screen type.
     */
    private void initSelectedData() {
        if (Logger.enabled)
            Logger.log("EditStatus", "--initSelectedData");
        this.currentStatus = getSelectedStatus();
        if (Logger.enabled)
            Logger.log("EditStatus", "--initSelectedData _currentStatus : " + (currentStatus == null ? "null" : currentStatus.describeStatus()));
        // The listener is attached after getSelectedStatus has already moved the spinner.
        statusSpinner.setOnItemSelectedListener(this);
        if (currentStatus != null) {
            nameEdit.setText(currentStatus.getName());
            updateListVisibility(currentStatus.getType());
            Message message = database.getMessageTable().getMessage(currentStatus.getMessageId());
            if (message != null) {
                if (message.getType() == 1) {
                    messageEdit.setText(message.getText());
                } else {
                    initSpannableMessage(currentStatus.getMessageId());
                }
            } else {
                if (Logger.enabled)
                    Logger.log("EditStatus", "--initSelectedData clear _assign_msg text");
                messageEdit.setText("");
            }
            if (getStatusType() == 1 || getStatusType() == 3) {
                if (this.currentStatus.getType() == 3) {
                    keywordsEdit.setText(currentStatus.getKeyWords());
                    canBePartCheck.setChecked(currentStatus.isKeywordCanBePart());
                    keywordsLayout.setVisibility(View.VISIBLE);
                } else {
                    keywordsEdit.setText("");
                    canBePartCheck.setChecked(false);
                    keywordsLayout.setVisibility(View.GONE);
                }
            }
            initPrivacyPolicy();
        } else {
            updateListVisibility(getStatusType());
        }
    }

    /**
     * On the first call the checkboxes are set from the status before any listener exists. The
     * listener accepts a check only when listEntries has a type 7 entry with both a message and
     * keywords. Otherwise it unchecks the box, which calls the listener again with false and turns
     * silent mode off.
     */
    private void initPrivacyPolicy() {
        if (AppConfig.hasSubscription(appContext)) {
            this.privacyPolicyCheck.setChecked(this.currentStatus.isSilentMode());
            this.optOutMsgCheck.setChecked(this.currentStatus.isDualSim());
            onFirebaseLoginSuccess();
            this.currentStatus.isNotifyOn();
            this.privacyPolicyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (Logger.enabled)
                        Logger.log("EditStatus", "privacyPolicyCheck onCheckedChanged isChecked=" + isChecked);
                    if (isChecked) {
                        String ppLink = SubscriptionData.findMessageByType(listEntries, 7);
                        String msgText = SubscriptionData.findKeywordsByType(listEntries, 7);
                        if (TextUtils.isEmpty(msgText) || TextUtils.isEmpty(ppLink)) {
                            privacyPolicyCheck.setChecked(false);
                            return;
                        }
                    }
                    if (currentStatus != null) {
                        currentStatus.setSilentMode(isChecked);
                    }
                }
            });
            onFirebaseLoginSuccess();
        }
    }

    /**
     * type is the status's own type here. Responder lists show for type 1 except on a type 3
     * screen. Type 2 shows the sender list and counts contact list type 3 for it, and any other
     * type hides both. The attachment button is reset from the MMS setting each time.
     */
    private void updateListVisibility(int type) {
        if (type == 1) {
            if (getStatusType() == 3) {
                this.responderListView.setVisibility(View.GONE);
            } else {
                this.responderListView.setVisibility(View.VISIBLE);
            }
            this.senderListView.setVisibility(View.GONE);
        } else if (type == 2) {
            this.senderListView.setVisibility(View.VISIBLE);
            this.responderListView.setVisibility(View.GONE);
            initListCounter(3, this.senderCountText);
        } else {
            this.senderListView.setVisibility(View.GONE);
            this.responderListView.setVisibility(View.GONE);
        }
        if (AppConfig.hasMms(appContext))
            addAttachmentButton.setVisibility(View.VISIBLE);
        else
            addAttachmentButton.setVisibility(View.GONE);
    }

    /**
     * The keyword tooltips get a click handler only when the app has keywords.
     */
    private void setupTooltips() {
        emergencyTooltip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "emergencyTooltip Click");
                showMessageDialog(4, StringResources.emergency_help_text, StringResources.btn_close);
            }
        });
        personalizedTooltip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "personalizedTooltip Click");
                showMessageDialog(4, StringResources.personalized_help_text, StringResources.btn_close);
            }
        });
        blockTooltip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "blockTooltip Click");
                showMessageDialog(4, StringResources.blacklist_help_text, StringResources.btn_close);
            }
        });
        if (AppConfig.hasKeywords(appContext)) {
            keywordTooltip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (Logger.enabled)
                        Logger.log("EditStatus", "keywordTooltip Click");
                    showMessageDialog(4, StringResources.keyword_help_text, StringResources.btn_close);
                }
            });

            keywordInSentenceTooltip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Logger.enabled)
                        Logger.log("EditStatus", "keywordInSentenceTooltip Click");
                    showMessageDialog(4, StringResources.keyword_in_sentence_help_text, StringResources.btn_close);
                }
            });
        }
    }

    /**
     * Rebuilds the message from its attachment rows in the order the table returns them. Text rows
     * append the file's contents, and empty files add nothing. Other rows add a span over a single
     * space, with the row's path as caption. A row whose type createAttachmentSpan does not map is
     * skipped.
     */
    private void initSpannableMessage(int messageId) {
        if (Logger.enabled)
            Logger.log("EditStatus", "initSpannableMessage msgId=" + messageId);
        ArrayList<Attachment> attachments = database.getAttachmentTable().getAttachments(messageId);
        SpannableStringBuilder spannableText = new SafeSpannableBuilder();
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                if (attachment.getType() == 4) {
                    String text = FileUtils.readFileToString(attachment.getUrl());
                    if (Logger.enabled)
                        Logger.log("EditStatus", "append text =" + text);
                    if (!TextUtils.isEmpty(text)) {
                        spannableText.append(text);
                    }
                } else {
                    if (Logger.enabled)
                        Logger.log("EditStatus", "append image attachment: " + attachment.toString());
                    AttachmentImageSpan attachmentImageSpan = createAttachmentSpan(attachment.getType(), attachment.getPath(),
                            Uri.parse(attachment.getUrl()), -1);
                    if (attachmentImageSpan != null) {
                        int start = spannableText.length();
                        spannableText.insert(start, " ");
                        spannableText.setSpan(attachmentImageSpan, start, ++start,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        messageEdit.setText(spannableText);
        if (Logger.enabled)
            Logger.log("EditStatus", "initSpannableMessage assign spannable message text=" + messageEdit.getText());
    }


    /**
     * Resolves statusId to an adapter entry and moves the spinner there. With no id and exactly
     * one status, that status is chosen and statusId is set to it; with no id and several statuses
     * the result is null. Example: statusId -1 and one status with id 12 sets statusId to 12 and
     * returns that status. An id not in the adapter also gives null.
     */
    final Status getSelectedStatus() {
        int position = statusId;
        // position holds the id, not a spinner index; only the negative case is tested.
        if (position < 0 && statusAdapter.getCount() == 1) {
            statusId = statusAdapter.getItem(0).getStatusId();
        }
        if (statusId >= 0) {
            int index = findStatusPosition(statusId);
            if (index >= 0) {
                statusSpinner.setSelection(index);
                return statusAdapter.getItem(index);
            }
        }
        return null;
    }

    /**
     * Acts only when the chosen status differs from statusId, so the callback caused by
     * getSelectedStatus moving the spinner to the same id is ignored. The form still holds the
     * previous status, so it is saved first. The result is not checked, so the switch goes ahead
     * even when validation shows a dialog. The form, counters and subscription selection are then
     * reloaded for the new id.
     */
    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (Logger.enabled)
            Logger.log("EditStatus", "EditStatus.onItemSelected " + position + " " + id);
        Status status = statusAdapter.getItem(position);
        if (statusId != status.getStatusId()) {
            saveData(false, false, false);
            statusId = status.getStatusId();
            initSelectedData();
            initListsCounters();
            initPersonalizedSelection();
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Linear scan by status id; returns -1 when absent.
     */
    private int findStatusPosition(int statusId) {
        for (int i = 0; i < statusAdapter.getCount(); i++) {
            if (statusAdapter.getItem(i).getStatusId() == statusId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares each subscription's id with the given id; returns -1 when absent.
     */
    private int findPersonalizedPosition(int statusId) {
        for (int i = 0; i < contactAdapter.getCount(); i++) {
            if (contactAdapter.getItem(i).getId() == statusId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Save finishes the screen only when saveData accepted the input and started the task.
     * Attachment clicks are wired only when the button exists and MMS is on, and send-test only
     * when its button exists; send-test also needs a current status.
     */
    private void setupClickListeners() {

        senderEditButton.setOnClickListener(new SenderEditClickListener(this));
        senderTooltip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "senderTooltip Click");
                showMessageDialog(4, StringResources.sender_help_text, StringResources.btn_close);
            }
        });

        addTagButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "addTagButton Click");
                showChooseTagsDialog();
            }
        });

        addStatusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "addStatusButton Click");
                showAddStatusDialog();
            }
        });
        deleteStatusButton.setOnClickListener(new DeleteStatusClickListener(this));
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "saveButton Click");
                if (saveData(false, false, false)) {
                    finishWithStatusResult();
                }
            }
        });
        if (addAttachmentButton != null && AppConfig.hasMms(appContext)) {
            addAttachmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Logger.enabled)
                        Logger.log("EditStatus", "addAttachmentButton onClick");
                    checkStoragePermissionAndAttach();
                }
            });
        }
        emergencyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "emergencyView Click");
                openEditContactList();
            }
        });
        personalizedView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "personalizedView Click");
                openPersonalizedList();
            }
        });
        blockView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "blockView Click");
                openBlockList();
            }
        });
        setTimeButton.setOnClickListener(new EditStatusRefreshClickListener(this));
        if (sendTestButton != null) {
            sendTestButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (Logger.enabled)
                        Logger.log("EditStatus", "sendTestButton Click");
                    if (currentStatus != null) {
                        askTestNumber();
                    }
                }
            });
        }
    }

    /**
     * Asks for a number on a numeric keyboard and stores it in testNumber before calling sendTest,
     * which rejects an empty entry. The dialog is not shown once the activity is finishing.
     */
    protected void askTestNumber() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringResources.send_test_title);
        builder.setMessage(StringResources.enter_test_number_title);

        final EditText editText = new EditText(appContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(lp);
        editText.setHint(StringResources.enter_test_number_default_text);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(editText);

        builder.setPositiveButton(StringResources.btn_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "askTestNumber send test");
                testNumber = editText.getText().toString();
                sendTest();
            }
        });

        if (!isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Each list editor gets statusId and, for contact lists, its list type; their results reach
     * onActivityResult's default branch, which recounts.
     */
    final void openPersonalizedList() {
        Intent intent = new Intent(appContext, PersonalizedContactList.class);
        intent.putExtra("status_id", statusId);
        intent.putExtra("list_type", 2);
        startActivityForResult(intent, REQUEST_EDIT_PERSONALIZED_LIST);
    }

    /**
     * Block lists take no list type; their count comes from the block table.
     */
    final void openBlockList() {
        Intent intent = new Intent(appContext, BlockList.class);
        intent.putExtra("status_id", statusId);
        startActivityForResult(intent, REQUEST_EDIT_BLOCK_LIST);
    }

    final void openEditContactList() {
        Intent intent = new Intent(appContext, EditContactList.class);
        intent.putExtra("status_id", statusId);
        intent.putExtra("list_type", 1);
        startActivityForResult(intent, REQUEST_EDIT_CONTACT_LIST);
    }

    /**
     * The result is handled under REQUEST_ADD_ATTACHMENTS, which needs RESULT_OK and a data URI.
     */
    private void openAttachmentsChooser() {
        Intent intent = new Intent(appContext, AttachmentsChooser.class);
        startActivityForResult(intent, REQUEST_ADD_ATTACHMENTS);
    }

    /**
     * Needs a non-empty testNumber. A plain text message asks for smsPermissions, and any
     * attachment span switches to storagePhonePermissions. The test starts here only when
     * requestPermissionsIfMissing returns true; otherwise the permission result handlers carry on.
     */
    final void sendTest() {
        if (TextUtils.isEmpty(testNumber)) {
            showDialog(17);
            return;
        }

        SpannableStringBuilder spannableText = new SafeSpannableBuilder(messageEdit.getEditableText());
        if (Logger.enabled)
            Logger.log("EditStatus", "spannableText=" + spannableText.toString() + " length " + spannableText.length());

        AttachmentImageSpan spans[] = spannableText.getSpans(0, spannableText.length(), AttachmentImageSpan.class);
        String[] permissionStrings = getAttachmentMode(spans) == 1 ? smsPermissions : storagePhonePermissions;

        if (requestPermissionsIfMissing(SEND_TEST_REQUEST_CODE, permissionStrings, true)) {
            if (Logger.enabled)
                Logger.log("EditStatus", "sendTest");
            StatusHandlerUtils.startSendTest(false, appContext, statusId, testNumber);
            sendTrackEvent("ui_action", "send_test", "");
        }
    }

    /**
     * Starts the test with the number kept from askTestNumber.
     */
    @Override
    protected void onRequiredPermissionsGranted() {
        StatusHandlerUtils.startSendTest(false, appContext, statusId, testNumber);
    }

    // 1 for a plain text message, 2 when attachments are present
    int getAttachmentMode(AttachmentImageSpan spans[]) {
        if (spans == null || spans.length <= 0) {
            return 1;
        }
        return 2;
    }

    @Override
    protected void onRequiredPermissionsDenied() {
        Snackbar.make(findViewById(android.R.id.content), StringResources.send_test_denied, Snackbar.LENGTH_LONG).show();
    }

    /**
     * OK saves and, if saveData accepted the input, finishes with the status result; cancel only
     * closes the dialog.
     */
    final void showPpLinkWarningDialog() {
        if (Logger.enabled)
            Logger.log("EditStatus", "showWarningGeneralPpLinkDialog");
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(StringResources.warning);
        dialog.setMessage(StringResources.missing_pp_msg_or_link_dlg_text);
        dialog.setPositiveButton(StringResources.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (Logger.enabled)
                    Logger.log("EditStatus", "showPpLinkWarningDialog");
                boolean saved = saveData(false, false, false);

                if (saved)
                    finishWithStatusResult();
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton(StringResources.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * The tapped index is passed as the tag type, so the order of getTagNames must match the types
     * getPlaceholder accepts.
     */
    final void showChooseTagsDialog() {
        if (Logger.enabled)
            Logger.log("EditStatus", "showChooseTagsDialog");
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(StringResources.choose_tag_title);
        dialog.setItems(NameTemplate.getTagNames(appContext), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                insertTag(which);
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton(StringResources.btn_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * The positive button opens the system data roaming settings screen.
     */
    private void showNoDataDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(StringResources.no_data_enabled);

        dialog.setPositiveButton(StringResources.btn_set_data, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(StringResources.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Save and cancel go to listener classes that receive this activity, and the save one also
     * gets the name field; dismissing the dialog goes to EditStatusCancelListener.
     */
    final void showAddStatusDialog() {
        View content = getLayoutInflater().inflate(LayoutRes.add_status, null);
        final EditText newStatusNameEdit = (EditText) content.findViewById(ViewIds.new_status_name);
        newStatusNameEdit.setHint(StringResources.status_name);

        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(StringResources.add_status_title);

        dialog.setView(content);
        dialog.setPositiveButton(StringResources.btn_save, new EditStatusSaveListener(this, newStatusNameEdit));
        dialog.setNegativeButton(StringResources.btn_cancel, new EditStatusCancelClickListener(this));
        dialog.setOnCancelListener(new EditStatusCancelListener(this));

        dialog.create().show();
    }

    /**
     * Finishes only when the screen was opened to add a status or has nothing to edit, the same
     * test initialize uses to open the add dialog.
     */
    final void closeIfEmpty() {
        if (Logger.enabled)
            Logger.log("EditStatus", "closeEmptyEditStatusScreen openAddDialog=" + openAddDialog + " _status_id=" + statusId);
        if (openAddDialog || (statusId < 0 && statusAdapter.isEmpty())) {
            finish();
        }
    }

    /**
     * Informational only: its single button just closes the dialog.
     */
    final void showDeleteActiveStatusDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(StringResources.delete_active_status);
        dialog.setPositiveButton(StringResources.btn_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * getSelectedStatus also moves the spinner to the selected entry. The status name replaces %s
     * in the message text. On OK the entry at the spinner's current position is deleted along with
     * its message row and removed from the adapter.
     */
    final void showDeleteStatusDialog() {
        Status selectedStatus = getSelectedStatus();
        if (selectedStatus == null) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(StringResources.delete_title);

        String message = getString(StringResources.delete_status_message).replace("%s", selectedStatus.getName());
        dialog.setMessage(message);
        dialog.setPositiveButton(StringResources.btn_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                int selection = statusSpinner.getSelectedItemPosition();
                Status statusToDelete = statusAdapter.getItem(selection);
                if (Logger.enabled)
                    Logger.log("EditStatus", "Delete status id=" + statusToDelete.getStatusId() + " name=" + statusToDelete.getName());
                // This local shadows the statusId field, which still holds the deleted id when
                // closeIfEmpty and initSelectedData run.
                int statusId = statusToDelete.getStatusId();
                int messageId = statusToDelete.getMessageId();
                database.getStatusTable().deleteStatus(statusId);
                database.getMessageTable().deleteMessage(messageId);
                statusAdapter.remove(statusToDelete);
                closeIfEmpty();
                initSelectedData();
            }
        });
        dialog.setNegativeButton(StringResources.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Checks the data connection and the WRITE_EXTERNAL_STORAGE permission, then opens the attachments chooser.
     */
    final void checkStoragePermissionAndAttach() {
        // Mobile data must be on before anything else; otherwise the settings dialog is shown and
        // no permission is requested.
        if (!ScheduleUtils.isMobileDataEnabled(appContext)) {
            showNoDataDialog();
            return;
        }
        if (ContextCompat.checkSelfPermission(appContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The answer arrives in onRequestPermissionsResult under ADD_ATTACHMENT_REQUEST_CODE.
            ActivityCompat.requestPermissions(activity, new
                    String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EditStatus.ADD_ATTACHMENT_REQUEST_CODE);
        } else {
            openAttachmentsChooser();
        }
    }

    /**
     * A granted send-test request calls sendTest again, which rechecks the number and the
     * permissions; a granted attachment request opens the chooser. A denial of either shows a
     * short Snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (Logger.enabled)
            Logger.log("EditStatus", "onRequestPermissionsResult requestCode=" + requestCode);
        switch (requestCode) {
            case SEND_TEST_REQUEST_CODE:
                if (areAllGranted(grantResults)) {
                    sendTest();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), StringResources.send_test_denied, Snackbar.LENGTH_SHORT).show();
                }
                break;
            case ADD_ATTACHMENT_REQUEST_CODE:
                if (areAllGranted(grantResults)) {
                    openAttachmentsChooser();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), StringResources.no_send_test_permissions, Snackbar.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An empty result array returns true, since no entry fails the check.
     */
    @Override
    protected boolean areAllGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Dismisses a save progress dialog that is still showing so its window does not outlive the
     * activity, then drops the references to the adapters, the loaded rows and this instance.
     */
    @Override
    protected void onDestroy() {
        if (Logger.enabled)
            Logger.log("EditStatus", "onDestroy");
        if (this.saveProgressDialog != null && this.saveProgressDialog.isShowing()) {
            this.saveProgressDialog.dismiss();
            this.saveProgressDialog = null;
        }
        statusAdapter = null;
        contactAdapter = null;
        listEntries = null;
        liveInstance = null;
        super.onDestroy();
    }

    /**
     * Each status type maps to its profile screen class from the application; any other type
     * leaves c null and nothing happens. On success the set-time screen gets statusId and this
     * screen finishes. If no activity handles the Intent, the error is logged and this screen
     * stays open.
     */
    protected void openSetTimeScreen() {
        Class c = null;
        switch (getStatusType()) {
            case 1:
                c = CallsAutoresponderApplication.getResponderProfileClass(appContext);
                break;
            case 2:
                c = CallsAutoresponderApplication.getSenderProfileClass(appContext);
                break;
            case 3:
                c = CallsAutoresponderApplication.getSmsResponderProfileClass(appContext);
                break;
            case 4:
                c = CallsAutoresponderApplication.getSignatureProfileClass(appContext);
                break;
        }
        if (c != null) {
            try {
                Intent setTimeScreenIntent = new Intent(appContext, c);
                setTimeScreenIntent.putExtra("status_id", statusId);
                liveInstance.startActivity(setTimeScreenIntent);
                finish();
            } catch (ActivityNotFoundException e) {
                Logger.log("EditStatus", "openSetTimeScreen ActivityNotFoundException " + e.getMessage());
            }
        }
    }

    /**
     * Stores the plain text of every field and, through saveAttachments, each span with its
     * offsets, because the plain message string does not keep the spans.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (Logger.enabled)
            Logger.log("EditStatus", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        String name = this.nameEdit.getText().toString();
        String message = this.messageEdit.getText().toString();
        String keyword = this.keywordsEdit.getText().toString();
        boolean canBePart = this.canBePartCheck.isChecked();
        SpannableStringBuilder spannableText = new SafeSpannableBuilder(messageEdit.getEditableText());
        outState.putString("saved_name", name);
        outState.putString("saved_message", message);
        outState.putString("saved_keyword", keyword);
        outState.putBoolean("saved_keyword_can_be_part", canBePart);
        saveAttachments(outState, spannableText);

    }

    /**
     * Reapplies the same saved fields through restoreState after the base class restores its own
     * state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (Logger.enabled)
            Logger.log("EditStatus", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    /**
     * Maps attachment types to the label sent with the add_attachment event: 3 gives MEDIA, 1
     * VIDEO and 2 IMAGE, and anything else an empty string.
     */
    private String attachmentTypeName(int type) {
        String typeName = "";
        switch (type) {
            case 3:
                typeName = "MEDIA";
                break;
            case 1:
                typeName = "VIDEO";
                break;
            case 2:
                typeName = "IMAGE";
                break;
        }
        return typeName;
    }

    protected abstract int getStatusType();

    /**
     * Called from initialize and initPrivacyPolicy; only the result in initialize is used, to
     * decide whether getNewInVersionString runs.
     */
    protected abstract boolean onFirebaseLoginSuccess();
}
