/*
 * Converts the state attribute of approvals and contents, trimming the text before lookup; because
 * getEnumFor also accepts constant names, "APPROVED" read from XML is written back as the state's
 * value.
 */
package com.dorviza.webcenter.textcontent;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes a {@link ContentState} as its value and reads it back; an unknown value reads as null.
 */
public class ContentStateEnumAdapter extends XmlAdapter<String, ContentState>
{
	@Override
	public ContentState unmarshal(String value)
	{
		return value == null ? null : ContentState.getEnumFor(value.trim());
	}

	@Override
	public String marshal(ContentState value)
	{
		return value == null ? null : value.getValue();
	}
}
