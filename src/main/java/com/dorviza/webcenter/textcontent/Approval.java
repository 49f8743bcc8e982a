/*
 * Records one approval step as a JAXB bean whose fields all map to XML attributes of the approval
 * element. Dates pass through DateAdapter, the state through ContentStateEnumAdapter and the
 * signed flag through BooleanAdapter. Instances are filled through the setters and copied with a
 * shallow clone, so an approval and its clone share the same Date objects.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * One step in the approval history of a language element: the state it was moved to, by whom
 * (and for whom, when delegated), and whether the step was signed with the password.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Approval implements Serializable, Cloneable
{
	private static final long serialVersionUID = -4066385553338218339L;

	@XmlAttribute(name = "state")
	@XmlJavaTypeAdapter(ContentStateEnumAdapter.class)
	protected ContentState state;

	@XmlAttribute(name = "user")
	protected String user;

	@XmlAttribute(name = "userName")
	protected String userName;

	@XmlAttribute(name = "delegate")
	protected String delegate;

	@XmlAttribute(name = "delegateUserName")
	protected String delegateUserName;

	@XmlAttribute(name = "ts")
	@XmlJavaTypeAdapter(DateAdapter.class)
	protected Date ts;

	@XmlAttribute(name = "created")
	@XmlJavaTypeAdapter(DateAdapter.class)
	protected Date created;

	/**
	 * Kept as a Boolean so that an unset flag stays null and BooleanAdapter leaves the attribute
	 * out of the XML; isSignedApproval reads null as false.
	 */
	@XmlAttribute(name = "signedApproval")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	protected Boolean signedApproval;

	public ContentState getState()
	{
		return state;
	}

	public void setState(ContentState state)
	{
		this.state = state;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public void setDelegate(String delegate)
	{
		this.delegate = delegate;
	}

	public void setDelegateUserName(String delegateUserName)
	{
		this.delegateUserName = delegateUserName;
	}

	public void setTs(Date ts)
	{
		this.ts = ts;
	}

	public void setCreated(Date created)
	{
		this.created = created;
	}

	public boolean isSignedApproval()
	{
		return signedApproval != null && signedApproval;
	}

	public void setSignedApproval(boolean signedApproval)
	{
		this.signedApproval = signedApproval;
	}

	@Override
	public Approval clone() throws CloneNotSupportedException
	{
		return (Approval) super.clone();
	}

	@Override
	public String toString()
	{
		// The leading newline puts each approval on its own line when several are concatenated;
		// the delegate user name and the created date are not included.
		return "\nState:" + state + "; User:" + user + "; UserName:" + userName + "; Delegate:" + delegate + "; Ts:" + ts + "; Signed:" + isSignedApproval();
	}
}
