/*
 * Holds four independent task rights of a project member in a plain serializable object without
 * change tracking.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The task rights of a project member: FTP, generating deliverables, tabular and template steps.
 */
public class TaskPermission implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected boolean _Ftp = false;
	protected boolean _Generate = false;
	protected boolean _TabularSR = false;
	protected boolean _TemplateSR = false;

	public boolean isFtp()
	{
		return _Ftp;
	}

	public void setFtp(boolean ftp)
	{
		_Ftp = ftp;
	}

	public boolean isGenerate()
	{
		return _Generate;
	}

	public void setGenerate(boolean generate)
	{
		_Generate = generate;
	}

	public boolean isTabularSR()
	{
		return _TabularSR;
	}

	public void setTabularSR(boolean tabularSR)
	{
		_TabularSR = tabularSR;
	}

	public boolean isTemplateSR()
	{
		return _TemplateSR;
	}

	public void setTemplateSR(boolean templateSR)
	{
		_TemplateSR = templateSR;
	}

	/**
	 * Revokes every right, giving the same state as a new instance.
	 */
	public void clear()
	{
		_Ftp = false;
		_Generate = false;
		_TabularSR = false;
		_TemplateSR = false;
	}

	/**
	 * Grants every task right.
	 */
	public void setAdminPerm()
	{
		// Goes through the setters and always ends with all four rights granted, whatever the
		// previous state.
		setFtp(true);
		setGenerate(true);
		setTabularSR(true);
		setTemplateSR(true);
	}
}
