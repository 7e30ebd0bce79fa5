/*
 * Holds one contact group for display: its name, the account it belongs to and how many contacts
 * it has, on top of the id and deleted fields inherited from BaseItem. toString gives the short
 * list label and describeGroup the full debug line.
 */
package com.zalneren.callsautoresponder.data;

public class ContactGroupData extends BaseItem
{
	private String groupName;
	private String accountName;
	private String accountType;
	private String accountLabelString;
	private int contactCount;
	
	public String getGroupName() 
	{
		return groupName;
	}

	public void setGroupName(String groupName) 
	{
		this.groupName = groupName;
	}	
	
	@Override
	public String toString()
	{
		// Shows the name with the count in brackets. For example, groupName "Family" and
		// contactCount 12 give "Family (12)". A group whose count was never set shows "(0)".
		return groupName + " (" + contactCount + ")";
	}
	
	public String describeGroup()
	{
		return "ContactGroupData group_name=" + this.groupName + " contactCount=" + this.contactCount + " id=" + super.id+" accountLabelString="+this.accountLabelString+" showGroupName" + super.deleted+" accountName="+this.accountName+" accountType="+this.accountType;
	}

	
	public String getAccountName()
	{
		return accountName;
	}
	public void setAccountName(String accountName)
	{
		this.accountName = accountName;
	}

	public void setContactCount(int count)
	{
		this.contactCount = count;
	}
	
	public String getAccountType()
	{
		return accountType;
	}
	public void setAccountType(String accountType)
	{
		this.accountType = accountType;
	}
	
	public String getAccountLabel() {
		return this.accountLabelString;		
	}

	public void setAccountLabel(String accountLabel) {
		this.accountLabelString = accountLabel;		
	}
	
	
}
