/*
 * Holds a document id, a document name and a version id as strings; clear resets all three to "",
 * and clone makes a new view with the same three values.
 */
package com.dorviza.webcenter.src.root.view;

import java.io.Serializable;

/**
 * A document version linked to a task, as the task list shows it: the document's id and name and
 * the id of the version.
 */
public class DocVersionPairView implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	protected String _DocID = "";
	protected String _DocName = "";
	protected String _DocVersionID = "";

	public void clear()
	{
		_DocID = "";
		_DocName = "";
		_DocVersionID = "";
	}

	@Override
	public DocVersionPairView clone()
	{
		// The copy is built by hand instead of through Object.clone, so no
		// CloneNotSupportedException can arise. Since String is immutable, setting a field on
		// either view later leaves the other view unchanged.
		DocVersionPairView view = new DocVersionPairView();
		view._DocID = _DocID;
		view._DocName = _DocName;
		view._DocVersionID = _DocVersionID;
		return view;
	}

	public void setDocID(String docID)
	{
		_DocID = docID;
	}

	public String getDocName()
	{
		return _DocName;
	}

	public void setDocName(String docName)
	{
		_DocName = docName;
	}

	public String getDocVersionID()
	{
		return _DocVersionID;
	}

	public void setDocVersionID(String docVersionID)
	{
		_DocVersionID = docVersionID;
	}
}
