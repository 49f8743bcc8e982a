/*
 * Holds one submitted approval: the project, document and version it applies to, the user and
 * group who gave it, the status id, a comment, the stage counter, reasons for rejection and the id
 * it was copied from. String setters turn null into an empty string. Each setter stores the value
 * and sets the modified flag only when it changes, so setting the same values again leaves the
 * object unmodified. PageListUserApprovalDB reads and writes these fields one to one with table
 * columns.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * An approval status that a user submitted for a document version (Submitted_Approval_Status).
 */
public class PageListUserApproval extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected String _DocID = "";
	protected String _DocVersionID = "";
	protected String _UserID = "";
	protected String _GroupID = "";
	protected String _StatusID = "";
	/**
	 * Comment and reasons are free text; the other strings are ids, which the DB mapper writes as
	 * id fields.
	 */
	protected String _Comment = "";
	/**
	 * A short here; PageListUserApprovalDB reads it with getShort and writes it as an int field.
	 */
	protected short _StageCounter = 0;
	protected String _ReasonsForRejection = "";
	/**
	 * Read through getID rather than getString by the mapper.
	 */
	protected String _CopiedFrom = "";

	@Override
	public void clear()
	{
		super.clear();
		_ProjectID = "";
		_DocID = "";
		_DocVersionID = "";
		_UserID = "";
		_GroupID = "";
		_StatusID = "";
		_Comment = "";
		_StageCounter = 0;
		_ReasonsForRejection = "";
		_CopiedFrom = "";
	}

	public String getProjectID()
	{
		return _ProjectID;
	}

	public void setProjectID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_ProjectID))
		{
			_ProjectID = value;
			_Modified = true;
		}
	}

	public String getDocID()
	{
		return _DocID;
	}

	public void setDocID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_DocID))
		{
			_DocID = value;
			_Modified = true;
		}
	}

	public String getDocVersionID()
	{
		return _DocVersionID;
	}

	public void setDocVersionID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_DocVersionID))
		{
			_DocVersionID = value;
			_Modified = true;
		}
	}

	public String getUserID()
	{
		return _UserID;
	}

	public void setUserID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_UserID))
		{
			_UserID = value;
			_Modified = true;
		}
	}

	public String getGroupID()
	{
		return _GroupID;
	}

	public void setGroupID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_GroupID))
		{
			_GroupID = value;
			_Modified = true;
		}
	}

	public String getStatusID()
	{
		return _StatusID;
	}

	public void setStatusID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_StatusID))
		{
			_StatusID = value;
			_Modified = true;
		}
	}

	public String getComment()
	{
		return _Comment;
	}

	public void setComment(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_Comment))
		{
			_Comment = value;
			_Modified = true;
		}
	}

	public short getStageCounter()
	{
		return _StageCounter;
	}

	public void setStageCounter(short value)
	{
		if (value != _StageCounter)
		{
			_StageCounter = value;
			_Modified = true;
		}
	}

	public String getReasonsForRejection()
	{
		return _ReasonsForRejection;
	}

	public void setReasonsForRejection(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_ReasonsForRejection))
		{
			_ReasonsForRejection = value;
			_Modified = true;
		}
	}

	public String getCopiedFrom()
	{
		return _CopiedFrom;
	}

	/**
	 * Null becomes an empty string, the same value clear leaves.
	 */
	public void setCopiedFrom(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_CopiedFrom))
		{
			_CopiedFrom = value;
			_Modified = true;
		}
	}
}
