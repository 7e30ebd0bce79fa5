/*
 * Holds an account type and name; toString returns only the name, so a spinner adapter shows it,
 * while getType tells apart accounts that share a name.
 */
package com.zalneren.callsautoresponder.data;

/**
 * One device account (type and name) that a new contact group can be created in. The account
 * spinner of AddGroupDialog shows it by its toString(), the account name.
 */
public class AccountInfo
{
	private String type, name;

	public AccountInfo(String type, String name)
	{
		this.type = type;
		this.name = name;
	}

	public String getType()
	{
		return this.type;
	}

	public String getName()
	{
		return this.name;
	}

	@Override
	public String toString()
	{
		return this.name;
	}
}
