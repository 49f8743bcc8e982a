/*
 * Holds, without change, the user name and password an approver enters to confirm an approval.
 */
package com.dorviza.webcenter.approval;

/**
 * The user name and password an approver types again to confirm an approval.
 */
public class UserCredentials
{
	private final String username;

	/**
	 * Kept as given, null included; nothing here checks or clears it.
	 */
	private final String password;

	public UserCredentials(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}
}
