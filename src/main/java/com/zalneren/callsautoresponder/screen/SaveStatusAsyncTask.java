/*
 * Saves an edited status in the background: it stores or removes the status message and its
 * attachments, writes the status row and starts a status update for profiles. The constructor
 * captures the form values and builds the screen's progress dialog, onPreExecute shows that dialog
 * if asked, doInBackground writes the database, and onPostExecute reloads the status list, closes
 * the dialog and may leave the screen. All steps read or write fields of the EditStatus screen
 * passed in.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.ui.AttachmentImageSpan;
import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

import java.lang.ref.WeakReference;

class SaveStatusAsyncTask extends AsyncTask<Void, Integer, Boolean> {
    final EditStatus editStatus;
    private int id;
    private String keywords;
    private boolean keywordCanBePart;
    private String message;
    /**
     * Id of the message row; 0 or below means none yet, and doInBackground replaces it with a new
     * id or with -1.
     */
    private int messageId;
    private String name;
    private boolean replaceFlag;
    private boolean replyEnabled;
    private int sendType;
    private boolean sendFlag;
    private boolean keepFlag;
    /**
     * Held weakly so the task does not keep the edited text alive; if it is cleared before
     * doInBackground reads it, a non-empty message is not saved and the task returns false.
     */
    private WeakReference<SpannableStringBuilder> spannableStringBuilderWeakReference;
    /**
     * Decides both whether the progress dialog is shown and whether onPostExecute reloads the
     * status list on every success.
     */
    private boolean showProgress;
    private String waitMessage;

    private boolean notifyFlag;
    private boolean refreshStatusWhenFinished;
    private boolean finishAfterSave;

    public SaveStatusAsyncTask(EditStatus editStatus,
                               Context context,
                               boolean showProgress,
                               int id,
                               int messageId,
                               String name,
                               String message,
                               SpannableStringBuilder spannableStringBuilder,
                               String keywords,
                               boolean keywordCanBePart,
                               int sendType,
                               boolean isReplyEnable,
                               boolean isSend,
                               boolean isReplace,
                               boolean isKeep,
                               boolean notifyFlag,
                               boolean refreshStatusWhenFinished,
                               boolean finishAfterSave) {
        this.editStatus = editStatus;
        if (Logger.debug) {
            Logger.log("EditStatus", "SaveAsyncTask id=" + id + " keywords=" + keywords);
        }
        this.showProgress = showProgress;
        this.id = id;
        this.messageId = messageId;
        this.name = name;
        this.message = message;
        this.spannableStringBuilderWeakReference = new WeakReference<>(spannableStringBuilder);
        this.keywords = keywords;
        this.keywordCanBePart = keywordCanBePart;
        this.sendType = sendType;
        this.replyEnabled = isReplyEnable;
        this.sendFlag = isSend;
        this.replaceFlag = isReplace;
        this.keepFlag = isKeep;
        this.notifyFlag = notifyFlag;
        // Every construction replaces saveProgressDialog with a new dialog, even when showProgress
        // is false and it is never shown.
        editStatus.saveProgressDialog = new ProgressDialog(context);
        this.waitMessage = context.getResources().getString(StringResources.wait);
        this.refreshStatusWhenFinished = refreshStatusWhenFinished;
        this.finishAfterSave = finishAfterSave;
    }

    @Override
    protected void onPreExecute() {
        if (this.showProgress) {
            this.editStatus.saveProgressDialog.setMessage(this.waitMessage);
            this.editStatus.saveProgressDialog.setCancelable(false);
            this.editStatus.saveProgressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        StringBuilder builder = new StringBuilder();
        builder.append("SaveAsyncTask.doInBackground message=");
        builder.append(this.message);
        builder.append(" keywords=");
        builder.append(this.keywords);
        builder.append(" keywordCanBePart=");
        builder.append(this.keywordCanBePart);
        Logger.log("EditStatus", builder.toString());
        // A non-empty message is saved together with its attachments; an empty or null one removes
        // the message row instead.
        if (!TextUtils.isEmpty(this.message)) {
            if (this.spannableStringBuilderWeakReference == null) {
                return false;
            }

            SpannableStringBuilder spannableStringBuilder = this.spannableStringBuilderWeakReference.get();
            if (spannableStringBuilder == null) {
                return false;
            }
            // Old attachment rows of this message are removed first, so the spans found below
            // replace them completely.
            this.editStatus.database.getAttachmentTable().deleteByMessageId(this.messageId);
            if (Logger.debug) {
                StringBuilder builder2 = new StringBuilder();
                builder2.append("spannableText=");
                builder2.append(spannableStringBuilder.toString());
                builder2.append(" length ");
                builder2.append(spannableStringBuilder.length());
                Logger.log("EditStatus", builder2.toString());
            }
            AttachmentImageSpan[] attachmentImageSpanArr = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), AttachmentImageSpan.class);
            // The attachment spans over the whole text decide the attachment mode stored with the
            // message.
            int attachmentMode = this.editStatus.getAttachmentMode(attachmentImageSpanArr);
            // Example: messageId 0 inserts a new row linked to this status, and the returned id,
            // say 42, becomes messageId for the attachments and the status row; messageId 42
            // instead updates row 42 in place.
            if (this.messageId <= 0) {
                this.messageId = (int) this.editStatus.database.getMessageTable().insertMessage(attachmentMode, this.message, this.id);
            } else if (this.messageId > 0) {
                this.editStatus.database.getMessageTable().updateMessage(this.messageId, attachmentMode, this.message);
            }

            // Runs after the insert or update, so attachments are saved under the final messageId,
            // and the text it returns replaces the message field.
            this.message = editStatus.getMessageAndSaveAttachments(messageId, spannableStringBuilder, attachmentImageSpanArr);

            // Mode 1 is logged and tracked as sms; any other mode counts as mms.
            String typeString = attachmentMode == 1 ? "sms" : "mms";
            StringBuilder builder3 = new StringBuilder();
            builder3.append("SaveAsyncTask.doInBackground typeString=");
            builder3.append(typeString);
            Logger.log("EditStatus", builder3.toString());

            this.editStatus.sendTrackEvent("ui_action", "save_status", typeString);
        } else {
            // With no text the old message row is deleted and -1 is stored as the status's message
            // id.
            this.editStatus.database.getMessageTable().deleteMessage(this.messageId);
            this.messageId = -1;
        }
        // Written in both branches after the message id is final, so the status row points at the
        // saved message or at -1.
        this.editStatus.database.getStatusTable().updateStatus(this.id, this.name, this.messageId, this.keywords, this.keywordCanBePart, this.sendType, this.replyEnabled, this.sendFlag, this.replaceFlag, this.notifyFlag, this.keepFlag);
        StatusHandlerUtils.startUpdateStatusForProfile(false, this.editStatus.appContext, this.id);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // A cancelled task or a finishing screen skips every UI step below.
        if (!isCancelled() && !this.editStatus.isFinishing()) {
            // Without progress, the list is reloaded only if there is no current status or its
            // name differs from the saved one. When nothing was saved, the screen keeps its text.
            if (Boolean.TRUE.equals(saved)) {
                if (!this.showProgress) {
                    if (this.editStatus.currentStatus == null || !this.name.equals(this.editStatus.currentStatus.getName())) {
                        this.editStatus.initStatuses();
                    }
                } else {
                    this.editStatus.initStatuses();
                }
            }
            // Dismissed only while showing and while liveInstance exists and is not finishing.
            if (this.editStatus.saveProgressDialog != null && this.editStatus.saveProgressDialog.isShowing() && this.editStatus.liveInstance != null && !this.editStatus.liveInstance.isFinishing()) {
                this.editStatus.saveProgressDialog.dismiss();
            }
            // Both navigation steps need a successful save; when both flags are set,
            // openSetTimeScreen runs before finishWithStatusResult.
            if (this.finishAfterSave && Boolean.TRUE.equals(saved)) {
                this.editStatus.openSetTimeScreen();
            }
            // Unlike the step above, this one also needs liveInstance to be set.
            if (this.refreshStatusWhenFinished && Boolean.TRUE.equals(saved) && this.editStatus.liveInstance != null) {
                this.editStatus.finishWithStatusResult();
            }
        }
    }
}
