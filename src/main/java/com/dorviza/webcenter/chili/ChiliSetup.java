/*
 * Holds one Chili environment record, made of its name plus the login and password used for it, on
 * top of the common object fields of the base class. The setters skip null and raise the modified
 * flag only when the value really changes. By contrast, copy and clear assign the fields directly.
 */
package com.dorviza.webcenter.chili;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;

public class ChiliSetup extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 8875638496139211007L;

	public final static String DEFAULT_ID = "00001_0000000001";

	protected String _EnvironmentName = "";
	protected String _UserLogin = "";
	protected String _UserPasswd = "";

	public ChiliSetup()
	{

	}

	public void clear()
	{
		super.clear();
		_EnvironmentName = "";
		_UserLogin = "";
		_UserPasswd = "";
	}

	public void copy(ChiliSetup setup)
	{
		super.copy(setup);
		_EnvironmentName = setup.getEnvironmentName();
		_UserLogin = setup.getUserLogin();
		_UserPasswd = setup.getUserPassword();
	}


	/**
	 * Builds the new object from the argument, not from this instance. Because the values pass
	 * through the setters, a non-empty name, login or password leaves the copy flagged as
	 * modified.
	 */
	public ChiliSetup clone(ChiliSetup setup)
	{
		ChiliSetup clonedSetup = new ChiliSetup();
		clonedSetup.setObjectID( setup.getObjectID() );
		clonedSetup.setLoaded(setup.isLoaded());
		clonedSetup.setDeleted(setup.isDeleted());
		clonedSetup.setModTimeStamp(setup.getModTimeStamp());
		clonedSetup.setEnvironmentName(setup.getEnvironmentName());
		clonedSetup.setUserLogin(setup.getUserLogin());
		clonedSetup.setUserPassword(setup.getUserPassword());
		
		return clonedSetup;
	}

	public String getEnvironmentName()
	{
		return _EnvironmentName;


}


	public String getUserLogin()
	{
		return _UserLogin;
	}

	public String getUserPassword()
	{
		return _UserPasswd;
}

	public void setEnvironmentName(String env)
	{
		if ( null == env ) return;
		// A null argument leaves the value untouched, and an equal value leaves the modified flag
		// as it was.
		if ( 0 != env.compareTo(_EnvironmentName) )
		{
			_EnvironmentName = env;
			_Modified = true;
		}
	}

	public void setUserLogin(String user)
	{
		if ( null == user ) return;
		if ( 0 != user.compareTo(_UserLogin) )
		{
			_UserLogin = user;
			_Modified = true;
		}
	}

	public void setUserPassword(String passwd)
	{
		if ( null == passwd ) return;
		if ( 0 != passwd.compareTo(_UserPasswd) )
		{
			_UserPasswd = passwd;
			_Modified = true;
		}
	}
}
