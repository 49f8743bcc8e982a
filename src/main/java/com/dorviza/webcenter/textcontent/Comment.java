/*
 * Records one comment as a JAXB bean: the comment text becomes the element body through XmlValue,
 * and the author data and dates become attributes, with the dates converted by DateAdapter.
 * Instances are filled through setters, printed by toString and copied with a shallow clone that
 * shares the Date objects with the original.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A comment on a language element, with its author.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Comment implements Serializable, Cloneable
{
	private static final long serialVersionUID = 2318557044939911571L;

	/**
	 * With XmlValue the text is the element's character content, so JAXB does not allow this class
	 * to have child elements.
	 */
	@XmlValue
	protected String content;

	@XmlAttribute(name = "user")
	protected String user;

	@XmlAttribute(name = "userName")
	protected String userName;

	@XmlAttribute(name = "namePrefix")
	protected String namePrefix;

	@XmlAttribute(name = "delegate")
	protected String delegate;

	@XmlAttribute(name = "ts")
	@XmlJavaTypeAdapter(DateAdapter.class)
	protected Date ts;

	@XmlAttribute(name = "created")
	@XmlJavaTypeAdapter(DateAdapter.class)
	protected Date created;

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public void setNamePrefix(String namePrefix)
	{
		this.namePrefix = namePrefix;
	}

	public void setDelegate(String delegate)
	{
		this.delegate = delegate;
	}

	public void setTs(Date ts)
	{
		this.ts = ts;
	}

	public void setCreated(Date created)
	{
		this.created = created;
	}

	@Override
	public Comment clone() throws CloneNotSupportedException
	{
		return (Comment) super.clone();
	}

	@Override
	public String toString()
	{
		// Shows only the text, the user and the creation date; the leading newline separates
		// comments when several are concatenated.
		return "\nComment:" + content + "; User:" + user + "; Created:" + created;
	}
}
