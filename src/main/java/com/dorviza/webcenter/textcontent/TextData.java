/*
 * Base for per-language text. The constructor stamps the creation and update times, the static
 * factories build the empty form for each content kind, and the setter turns null into an empty
 * string. Subclasses add their own data, such as the smart-name string and resolved status used in
 * createEmptySmartNameTextData.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.Date;

/**
 * The text of one language element, with who wrote it and when. The string is plain text for
 * simple content, and an XHTML body for rich text and smart-name content.
 */
public abstract class TextData implements Serializable, Cloneable
{
	private static final long serialVersionUID = 4270935335627287161L;

	/**
	 * An empty rich text: one empty paragraph.
	 */
	public static final String EMPTY_RICH_TEXT = "<body><p><br/></p></body>";

	/**
	 * Defaults to the empty string, so createEmptyPlainTextData needs no setter call.
	 */
	protected String textDataString = "";

	protected Date created;

	protected Date updated;

	protected String user;

	protected String delegate;

	public static TextDataSmartName createEmptySmartNameTextData()
	{
		TextDataSmartName textData = new TextDataSmartName();
		// The smart name and the display text are both the empty paragraph, marked resolved, so
		// there is nothing left to resolve.
		textData.setSmartName(EMPTY_RICH_TEXT);
		textData.setTextDataString(EMPTY_RICH_TEXT);
		textData.setStatus(TextDataResolvedStatus.RESOLVED);
		return textData;
	}

	public static TextData createEmptyRichTextData()
	{
		TextData textData = new TextDataNormal();
		textData.setTextDataString(EMPTY_RICH_TEXT);
		return textData;
	}

	public static TextData createEmptyPlainTextData()
	{
		return new TextDataNormal();
	}

	protected TextData()
	{
		// created and updated refer to the same Date object at construction.
		created = new Date();
		updated = created;
	}

	public String getTextDataString()
	{
		return textDataString;
	}

	/**
	 * Null is kept as an empty string, so the text can always be compared.
	 */
	public void setTextDataString(String textDataString)
	{
		this.textDataString = textDataString == null ? "" : textDataString;
	}

	public Date getCreated()
	{
		return created;
	}

	public void setCreated(Date created)
	{
		this.created = created;
	}

	public Date getUpdated()
	{
		return updated;
	}

	public void setUpdated(Date updated)
	{
		this.updated = updated;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getDelegate()
	{
		return delegate;
	}

	public void setDelegate(String delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public TextData clone() throws CloneNotSupportedException
	{
		// Object.clone makes a shallow copy, so the copy shares its Date objects with the
		// original. Strings are immutable, so sharing them does no harm.
		return (TextData) super.clone();
	}

	@Override
	public String toString()
	{
		// Returns only the raw text, without the user or the dates.
		return textDataString;
	}
}
