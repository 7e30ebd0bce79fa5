/*
 * Holds one reply status: its id, type and name, the message it sends, its keyword matching rules
 * and its behaviour flags. Its contact and block lists start null and are attached later with
 * setters. setContactList and getContactList pick one of three contact lists by a numeric type.
 * describeStatus writes everything, including each list element, into one debug string.
 */
package com.zalneren.callsautoresponder.data;

import com.zalneren.logging.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class Status implements Serializable 
{
    private int statusId;
	private int type;
	private String name;

	/**
	 * -1 means no message id; setMessage attaches the Message object separately and does not
	 * change this id.
	 */
	private int messageId = -1;
	private Message message;	 
	 
	private int messageType;
	
	private boolean notifyOn;
	private boolean answerWhenBusy;
	private boolean silentMode;	
	private boolean enabledRemote;	
	private boolean dualSim;
			
	private String keyWords;
	private boolean keywordCanBePart;
    private boolean visible;
	private int subscrId;
	private boolean pending;
	 
	/**
	 * All four lists are null until set, so readers must check for null, as describeStatus does.
	 */
	private ArrayList<ContactData> emergencyList;
	private ArrayList<ContactData> personilizedList;
	private ArrayList<ContactData> sendingList;
	private ArrayList<BlockData>   blockList;
	
	public Status(int statusId, int type, String name,int msgId, 
			String keyWords, boolean keywordCanBePart, int subscrId, boolean notifyOn, 
			boolean answerWhenBusy, boolean silentMode, boolean enabledRemote,
            boolean dualSim, boolean visible)
	{
		this.statusId = statusId;
		this.type = type;					
		this.name = name;		
		this.messageId = msgId;		
		// The message object starts null even when msgId is given; it has to be attached with
		// setMessage.
		this.message = null;
		this.setSubscrId(subscrId);
		this.notifyOn = notifyOn;
		this.answerWhenBusy = answerWhenBusy;
		this.silentMode = silentMode;
		this.enabledRemote = enabledRemote;
		this.dualSim = dualSim;		
		// Stored as given; the name-only constructor passes "", so a status built that way has
		// empty keywords rather than null.
		this.setKeyWords(keyWords);
		this.keywordCanBePart = keywordCanBePart;
        this.visible = visible;

        if (Logger.DEBUG) Logger.debug("Status", "Status CTOR : id="+this.statusId+" type="+type+" name="+name+" messageId="+this.messageId+" keyWords="+keyWords+" keywordCanBePart="+keywordCanBePart+" visible="+this.visible);
	}
	
	/**
	 * A new status with only its name, not stored yet: id and message id -1, type 0 until
	 * setType, visible, every flag off.
	 */
	public Status(String name)
	{
		this(-1, 0, name, -1, "", false, 0, false, false, false, false, false, true);
	}

	public int getStatusId() {
        return statusId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
        return type;
	}
	
	public String getName() {
        return name;
	}

	public Message getMessage() {
        return message;
	}
	
	public void setMessage(Message message) {
        this.message = message;
	}
	
	/**
	 * 1 selects the emergency list, 2 the personalized list and 3 the sending list. Any other type
	 * is ignored without error, and the list passed in is dropped.
	 */
	public void setContactList(int type, ArrayList<ContactData> contact_list) 
	{		
		if (type == 1)		
			emergencyList = contact_list;		
		else if (type == 2)
			personilizedList = contact_list;
		else if (type == 3)
			sendingList = contact_list;
	}	
	
	/**
	 * Same 1/2/3 mapping as setContactList. Other types give null, and so does a known type whose
	 * list was never set.
	 */
	public ArrayList<ContactData> getContactList(int list_type) 
	{
		if (list_type == 1)
			return emergencyList;
		else if (list_type == 2)		
			return personilizedList;
		else if (list_type == 3)		
			return sendingList;
		else
			return null;	
	}
	
	public int getMessageId()  
	{
		return this.messageId;
	}

	/**
	 * Only the name, so string conversion of a status shows just its name.
	 */
	@Override
	public String toString() 
	{
		return this.name;
	}
			
	/**
	 * Null lists are left out entirely, while empty ones still print their brackets. Every
	 * element, including the last, is followed by a comma, and entries use their toDebugString.
	 */
	public String describeStatus()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Status _id :");
		builder.append(statusId);
		builder.append(" name:");
		builder.append(name);
		builder.append(" type=");
		builder.append(type);
		builder.append(" messageType=");
		builder.append(messageType);
		builder.append(" msg_id=");
		builder.append(messageId);		
		builder.append(" subscrId=");
		builder.append(subscrId);
        builder.append(" visible=");
        builder.append(visible);
		builder.append(" keyWords=");
		builder.append(keyWords);
		builder.append(" keywordCanBePart=");
		builder.append(keywordCanBePart);
		builder.append(" message:");
		// Appends the Message through its toString, printing "null" when none is attached.
		builder.append(message);
		
		if (emergencyList != null) {
			builder.append(" emergencyList [ ");
			for (ContactData contact: emergencyList) {
				builder.append(contact.toDebugString());
				builder.append(",");
			}
			builder.append(" ] ");
		}
		
		if (personilizedList != null) {
			builder.append(" personilizedList [ ");
			for (ContactData contact: personilizedList) {
				builder.append(contact.toDebugString());
				builder.append(",");
			}
			builder.append(" ] ");
		}
		
		if (sendingList != null) {
			builder.append(" sendingList [ ");
			for (ContactData contact: sendingList) {
				builder.append(contact.toDebugString());
				builder.append(",");
			}
			builder.append(" ] ");			
		}
		
		if (blockList != null) {
			builder.append(" blockList [ ");
			for (BlockData block: blockList) {
				builder.append(block.toDebugString());
				builder.append(",");
			}
			builder.append(" ] ");			
		}
		
		return builder.toString();		
	} 
	
	public ArrayList<BlockData> getBlockList() 
	{
		return blockList;
	}
	
	public void setBlockList(ArrayList<BlockData> blockList) 
	{
		this.blockList = blockList;
	}
	
	public String getKeyWords() {
		return keyWords;
	}
	
	public boolean isKeywordCanBePart() {
		return keywordCanBePart;
	}

	public int getSubscrId() {
		return subscrId;
	}

	public void setSubscrId(int val) {
		this.subscrId = val;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	public boolean isNotifyOn() {
		return notifyOn;
	}

	public void setNotifyOn(boolean notifyOn) {
		this.notifyOn = notifyOn;
	}

	public boolean isAnswerWhenBusy() {
		return answerWhenBusy;
	}

    public void setAnswerWhenBusy(boolean answerWhenBusy) {
        this.answerWhenBusy = answerWhenBusy;
    }

    public boolean isSilentMode() {
		return silentMode;
	}

	public void setSilentMode(boolean silent)
	{
		this.silentMode = silent;
	}

    public boolean isEnabledRemote() {
        return enabledRemote;
    }

    public boolean isDualSim() {
    	return this.dualSim;
    }
	
	public boolean isPending() {
		return pending;
	}

	public void setPendingSubscription(boolean pending) {
		this.pending = pending;
	}

    public boolean isVisible() {
        return visible;
    }
}
