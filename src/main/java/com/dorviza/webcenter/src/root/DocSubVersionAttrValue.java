/*
 * Extends the document-version attribute value with the id of the sub version's author. It reports
 * itself as the SubVersion value type, so callers can tell it from a plain document value.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * The value of an attribute on a sub version: a document version as one author holds it.
 */
public class DocSubVersionAttrValue extends DocVerAttrValue implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _SubversionAuthorID = "";

	public DocSubVersionAttrValue()
	{
	}

	public String getSubversionAuthorID()
	{
		return _SubversionAuthorID;
	}

	public void setSubversionAuthorID(String authorID)
	{
		// Marks the value modified only on a real change; null is accepted and stored.
		if (!Objects.equals(_SubversionAuthorID, authorID))
		{
			_SubversionAuthorID = authorID;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_SubversionAuthorID = "";
	}

	@Override
	public int getAttrValueType()
	{
		return AttrValueType.SubVersion;
	}
}
