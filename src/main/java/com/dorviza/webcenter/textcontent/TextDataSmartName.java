/*
 * Extends TextData with the smart-name source text, a resolve status and a list of resolved
 * objects. The setters turn a null smart name into the empty string and a null list into a new
 * empty list, so those two getters never return null. The status setter, however, accepts null.
 */
package com.dorviza.webcenter.textcontent;

import java.util.ArrayList;
import java.util.List;

/**
 * The text data of smart-name content: the text with its smart names (smartName), the text they
 * resolved to (the text data string), the resolve status, and the values each smart name gave.
 */
public class TextDataSmartName extends TextData
{
	private static final long serialVersionUID = 1290836519726146022L;

	private String smartName = "";

	private TextDataResolvedStatus status = TextDataResolvedStatus.NOT_RESOLVED;

	/**
	 * The getter returns this list itself, so callers such as the XML adapter add entries to it
	 * directly.
	 */
	private List<TextDataResolvedSmartObject> resolvedSmartObjects = new ArrayList<TextDataResolvedSmartObject>();

	public String getSmartName()
	{
		return smartName;
	}

	public void setSmartName(String smartName)
	{
		this.smartName = smartName == null ? "" : smartName;
	}

	public TextDataResolvedStatus getStatus()
	{
		return status;
	}

	public void setStatus(TextDataResolvedStatus status)
	{
		this.status = status;
	}

	public List<TextDataResolvedSmartObject> getResolvedSmartObjects()
	{
		return resolvedSmartObjects;
	}

	public void setResolvedSmartObjects(List<TextDataResolvedSmartObject> resolvedSmartObjects)
	{
		this.resolvedSmartObjects = resolvedSmartObjects == null ? new ArrayList<TextDataResolvedSmartObject>() : resolvedSmartObjects;
	}

	@Override
	public TextDataSmartName clone() throws CloneNotSupportedException
	{
		// The copy from super.clone would share this list, so the list is replaced with a new one
		// holding a clone of each entry. Changing the clone's entries then leaves the original's
		// entries as they were.
		TextDataSmartName clone = (TextDataSmartName) super.clone();
		List<TextDataResolvedSmartObject> objects = new ArrayList<TextDataResolvedSmartObject>();
		for (TextDataResolvedSmartObject object : resolvedSmartObjects)
		{
			objects.add(object.clone());
		}
		clone.resolvedSmartObjects = objects;
		return clone;
	}

	@Override
	public String toString()
	{
		return "smartName:" + smartName + "; status:" + status + "; text:" + textDataString;
	}
}
