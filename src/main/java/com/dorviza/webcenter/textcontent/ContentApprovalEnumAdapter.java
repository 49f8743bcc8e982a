/*
 * Maps the approvalType attribute to ContentApprovalType and back; the text is trimmed before
 * lookup, so " one " reads as ONE, and a null value writes no attribute.
 */
package com.dorviza.webcenter.textcontent;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes a {@link ContentApprovalType} as its value and reads it back; an unknown value reads as null.
 */
public class ContentApprovalEnumAdapter extends XmlAdapter<String, ContentApprovalType>
{
	@Override
	public ContentApprovalType unmarshal(String value)
	{
		return value == null ? null : ContentApprovalType.getEnumFor(value.trim());
	}

	@Override
	public String marshal(ContentApprovalType value)
	{
		return value == null ? null : value.getValue();
	}
}
