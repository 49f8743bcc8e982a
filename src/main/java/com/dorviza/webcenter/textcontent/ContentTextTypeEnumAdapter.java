/*
 * Maps the text type attribute to ContentTextType and back; the text is trimmed first, so " simple
 * " reads as SIMPLE, and a null value writes no attribute.
 */
package com.dorviza.webcenter.textcontent;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes a {@link ContentTextType} as its value and reads it back; an unknown value reads as null.
 */
public class ContentTextTypeEnumAdapter extends XmlAdapter<String, ContentTextType>
{
	@Override
	public ContentTextType unmarshal(String value)
	{
		return value == null ? null : ContentTextType.getEnumFor(value.trim());
	}

	@Override
	public String marshal(ContentTextType value)
	{
		return value == null ? null : value.getValue();
	}
}
