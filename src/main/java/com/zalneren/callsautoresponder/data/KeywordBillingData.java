/*
 * Describes one keyword billing option: a product identified by googleSku, with its period, count,
 * price texts, title and display order. It is built either from explicit values or from a database
 * row. After that, only the purchased flag, billing id, period, count and period description can
 * be changed.
 */
package com.zalneren.callsautoresponder.data;

import android.database.Cursor;

public class KeywordBillingData
{
	private int billingId;
	/**
	 * Neither constructor sets purchased, so every new instance starts as not purchased until
	 * setPurchased is called.
	 */
	private boolean purchased;
	private String googleSku;
	private int period;
	private int count;
	private String price;
	private boolean active;
    private String title;
    private String priceDesc;
    private int showOrder;

	public KeywordBillingData()
	{
	}
	
	public KeywordBillingData(int billingId, String googleSku, int period, 
			int count, String price, boolean active, String title, String priceDesc,
            int showOrder, String periodDesc)
	{
		this.billingId = billingId;		
		this.googleSku = googleSku;
		this.period = period;
		this.count = count;
		this.price = price;
		this.active = active;
		this.title = title;
		this.priceDesc = priceDesc;
        this.showOrder = showOrder;
		this.periodDesc = periodDesc;
	}

    /**
     * Reads columns by position, so the query must return them in exactly this order: billing id,
     * SKU, period, count, price, active, title, price description, show order, period description.
     */
    public KeywordBillingData(Cursor cursor) {
       this.billingId = cursor.getInt(0);
        this.googleSku = cursor.getString(1);
        this.period = cursor.getInt(2);
        this.count = cursor.getInt(3);
        this.price = cursor.getString(4);
        // active is true only when column 5 holds 1; 0, 2 or any other value reads as false.
        this.active = (cursor.getInt(5) == 1);
        this.title =  cursor.getString(6);
        this.priceDesc =  cursor.getString(7);
        this.showOrder = cursor.getInt(8);
        this.periodDesc = cursor.getString(9);
    }

	public int getBillingId()
	{
		return billingId;
	}
	public void setBillingId(int id)
	{
		this.billingId = id;
	}
	
	
	public boolean isPurchased()
	{
		return purchased;
	}
	public void setPurchased(boolean purchased)
	{
		this.purchased = purchased;
	}
	
	public String getGoogleSku()
	{
		return googleSku;
	}
	
	
	public void setPeriod(int period)
	{
		this.period = period;
	}
	public int getPeriod()
	{
		return period;
	}
	
	
	public void setCount(int count)
	{
		this.count = count;
	}
	public int getCount()
	{
		return count;
	}
	

	public String getPrice()
	{
		return this.price;
	}

	public boolean isActive()
	{
		return this.active;
	}

    public String getTitle()
	{
		return this.title;
	}

    public String getPriceDesc()
	{
		return this.priceDesc;
	}

    public int getShowOrder()
	{
		return this.showOrder;
	}
	
	public String getPeriodDesc()
	{
		return this.periodDesc;
	}


    @Override
    public  String toString() {
        return "KeywordBillingData : billingId=" + this.billingId + " googleSku=" + this.googleSku + " period=" + this.period + " count=" + this.count + " price=" + this.price + " active=" + this.active + " purshesed=" + this.purchased +" title="+this.title+" priceDesc="+this.priceDesc+" showOrder="+this.showOrder+" periodDesc="+this.periodDesc;
    }

	public void setPeriodDesc(String desc) {
		this.periodDesc = desc;
	}

	private String periodDesc;
}
