/*
 * Holds one resolved entry as four plain fields, all set by the constructor. The value has no
 * setter, so it keeps its constructed value, while the id, the document version and the expiry
 * date can be changed later.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.Date;

/**
 * The value one smart name of a smart-name text resolved to. For a content smart reference the
 * document version it came from and that version's expiry date are kept too.
 */
public class TextDataResolvedSmartObject implements Serializable, Cloneable
{
	private static final long serialVersionUID = -2440021646271693254L;

	private String id;

	private String value;

	private String resolvedDocVersion;

	private Date expiryDate;

	public TextDataResolvedSmartObject(String id, String value, String resolvedDocVersion, Date expiryDate)
	{
		this.id = id;
		this.value = value;
		this.resolvedDocVersion = resolvedDocVersion;
		this.expiryDate = expiryDate;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getValue()
	{
		return value;
	}

	public String getResolvedDocVersion()
	{
		return resolvedDocVersion;
	}

	public void setResolvedDocVersion(String resolvedDocVersion)
	{
		this.resolvedDocVersion = resolvedDocVersion;
	}

	public Date getExpiryDate()
	{
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate)
	{
		this.expiryDate = expiryDate;
	}

	/**
	 * super.clone makes a shallow copy, so the clone shares the original's expiryDate Date object.
	 * The strings are immutable and need no copy.
	 */
	@Override
	public TextDataResolvedSmartObject clone() throws CloneNotSupportedException
	{
		return (TextDataResolvedSmartObject) super.clone();
	}
}
