/*
 * Holds one annotation: the document version, user, delegate and project IDs it belongs to, its
 * text, the stored annotation file name and a page index. Each setter stores the value and sets
 * the inherited _Modified flag only when the new value differs. clear resets the base state first
 * and then every field declared here to its initial value.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * An annotation file (xfdf) made by a user on a page of a document version.
 */
public class Annotation extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _DocVerID = "";
	protected String _UserID = "";
	protected String _DelegateID = "";
	protected String _ProjectID = "";
	protected String _AnnotationText = "";
	protected String _AnnotationFile = "";
	protected int _PageIndex = 0;

	public Annotation()
	{
	}

	public String getDocVerID()
	{
		return _DocVerID;
	}

	public void setDocVerID(String docVerID)
	{
		// Objects.equals lets null through, so a null ID replaces the empty default and counts as
		// a change, and the getters can return null after such a call.
		if (!Objects.equals(_DocVerID, docVerID))
		{
			_DocVerID = docVerID;
			_Modified = true;
		}
	}

	public String getUserID()
	{
		return _UserID;
	}

	public void setUserID(String userID)
	{
		if (!Objects.equals(_UserID, userID))
		{
			_UserID = userID;
			_Modified = true;
		}
	}

	public String getDelegateID()
	{
		return _DelegateID;
	}

	public void setDelegateID(String delegateID)
	{
		if (!Objects.equals(_DelegateID, delegateID))
		{
			_DelegateID = delegateID;
			_Modified = true;
		}
	}

	public String getProjectID()
	{
		return _ProjectID;
	}

	public void setProjectID(String projectID)
	{
		if (!Objects.equals(_ProjectID, projectID))
		{
			_ProjectID = projectID;
			_Modified = true;
		}
	}

	public String getAnnotationText()
	{
		return _AnnotationText;
	}

	public void setAnnotationText(String annotationText)
	{
		if (!Objects.equals(_AnnotationText, annotationText))
		{
			_AnnotationText = annotationText;
			_Modified = true;
		}
	}

	public String getAnnotationFile()
	{
		return _AnnotationFile;
	}

	public void setAnnotationFile(String annotationFile)
	{
		if (!Objects.equals(_AnnotationFile, annotationFile))
		{
			_AnnotationFile = annotationFile;
			_Modified = true;
		}
	}

	public int getPageIndex()
	{
		return _PageIndex;
	}

	public void setPageIndex(int pageIndex)
	{
		// Setting the same index again leaves _Modified untouched; for example, page index 0 on a
		// fresh object is not a change.
		if (_PageIndex != pageIndex)
		{
			_PageIndex = pageIndex;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_DocVerID = "";
		_UserID = "";
		_DelegateID = "";
		_ProjectID = "";
		_AnnotationText = "";
		_AnnotationFile = "";
		_PageIndex = 0;
	}
}
