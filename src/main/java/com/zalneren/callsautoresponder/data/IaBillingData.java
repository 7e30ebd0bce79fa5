/*
 * Immutable pair of a billing item name and its appConsts string, with a toString for logging.
 */
package com.zalneren.callsautoresponder.data;

public class IaBillingData
{
	private int id;
	private String name, appConsts;
	
	public IaBillingData(String name, String appConsts)
	{
		// Nothing shown sets id, so toString always prints id=-1.
		this.id = -1;
		this.name=name;
		this.appConsts=appConsts;		
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public String getAppConsts()
	{
		return this.appConsts;
	}
	
	@Override
	public String toString() 
	{	
		return "IaBillingData : id=" + this.id + " name=" + this.name + " appConsts=" + this.appConsts ;
	}	
}
