/*
 * Serializable holder for one message: its id, type, text, status id and attachment list. It only
 * carries data and does no parsing or storage of its own.
 */
package com.zalneren.callsautoresponder.data;

import com.zalneren.logging.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class Message implements Serializable {

    protected int id;
    protected int type;
    protected String text;
    protected int statusId;

    /**
     * Starts as an empty list, but setAttachments stores whatever list it receives, null included.
     */
    protected ArrayList<Attachment> attachments = new ArrayList<Attachment>();

    public Message() {
    }

    public Message(int id, int type, String message, int statusId) {
        this.id = id;
        this.type = type;
        this.text = message;
        this.statusId = statusId;
        // Logs every field, including the full message text, whenever debug logging is on.
        if (Logger.IS_DEBUG) Logger.debug("Message", "CTOR Message id=" + id + " type=" + this.type + " statusId=" + this.statusId + " message=" + this.text);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setText(String message) {
        this.text = message;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public int getId() {
        return this.id;
    }

    public int getType() {
        return this.type;
    }

    public String getText() {
        // Never returns null: a missing text comes back as an empty string, while toString prints
        // the raw field and shows "null".
        return this.text == null ? "" : this.text;
    }

    public int getStatusId() {
        return this.statusId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Message");
        builder.append(" ");
        builder.append("id");
        builder.append("=");
        builder.append(this.id);
        builder.append(" ");
        builder.append("type");
        builder.append("=");
        builder.append(this.type);
        builder.append(" ");
        builder.append("statusId");
        builder.append("=");
        builder.append(this.statusId);
        builder.append(" ");
        builder.append("message");
        builder.append("=");
        builder.append(this.text);
        return builder.toString();
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

}
