/*
 * Holds a message, and optionally keywords, for one subscription type tied to a status, built in
 * code or from a database row. The static finders return a field of the first entry with a given
 * type.
 */
package com.zalneren.callsautoresponder.data;

import android.database.Cursor;

import java.util.ArrayList;

public class SubscriptionData
{	
	/**
	 * Stays 0 for the two value constructors; only the Cursor constructor sets it.
	 */
	private int id;
	private int type;
  	private int statusId;
	private String keywords;
	private String message;
	
	public SubscriptionData(int type, int statusId, String message)
	{
		this.type = type;
		this.statusId = statusId;
		this.message = message;
	}
	
	public SubscriptionData(int type, int statusId, String keywords, String message) 
	{
		this.type = type;
		this.statusId = statusId;
		this.keywords = keywords;
		this.message = message;
	}

    /**
     * Columns must come in the order id, type, status id, keywords, message.
     */
    public SubscriptionData(Cursor cursor) {
        this.id = cursor.getInt(0);
        this.type = cursor.getInt(1);
        this.statusId = cursor.getInt(2);
        this.keywords = cursor.getString(3);
        this.message = cursor.getString(4);
    }

    public int getId() {
        return id;
    }

	public int getType() {
		return this.type;
	}

	public String getKeywords() {
		return this.keywords;
	}

	public String getMessage()
	{
		return this.message;
	}

	public int getStatusId() {
		return statusId;
	}

	@Override
	public String toString() 
	{	
		return "SubscriptionData id=" + this.id + " type=" + this.type + " statusId=" + this.statusId + " keywords=" + this.keywords + " message="+this.message;
	}
	
	/**
	 * Linear scan that returns the first match's message, so later entries with a duplicate type
	 * are never reached. Returns null when no entry matches.
	 */
	public static String findMessageByType(ArrayList<SubscriptionData> subsList, int type)
	{
		for(SubscriptionData subsData : subsList)
		{
			if (type == subsData.getType())
				return subsData.getMessage();
		}		 
		return null;
	}

	/**
	 * Same scan, returning keywords, which are null for entries made with the three-argument
	 * constructor.
	 */
	public static String findKeywordsByType(ArrayList<SubscriptionData> subsList, int type)
	{
		for(SubscriptionData subsData : subsList)
		{
			if (type == subsData.getType())
				return subsData.getKeywords();
		}		 
		return null;
	}	
}
