/*
 * Holds the document id and document version id of an event subscription on top of the project
 * event state it extends, with setters that flag the object modified only when the value really
 * changes.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * An event subscription of a document (version) in a project.
 */
public class DocWcEvent extends ProjectWcEvent implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	protected String _DocID = "";
	protected String _DocVersionID = "";

	@Override
	public void clear()
	{
		// Inherited state is reset first, then both ids go back to the empty string rather than
		// null.
		super.clear();
		_DocID = "";
		_DocVersionID = "";
	}

	public String getDocID()
	{
		return _DocID;
	}

	public void setDocID(String docID)
	{
		if (!Objects.equals(_DocID, docID))
		{
			_DocID = docID;
			_Modified = true;
		}
	}

	public String getDocVersionID()
	{
		return _DocVersionID;
	}

	public void setDocVersionID(String docVersionID)
	{
		if (!Objects.equals(_DocVersionID, docVersionID))
		{
			_DocVersionID = docVersionID;
			_Modified = true;
		}
	}
}
