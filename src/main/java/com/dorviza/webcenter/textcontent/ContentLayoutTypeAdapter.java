/*
 * Maps the layout type attribute of a table to ContentLayoutType and back, trimming the text first
 * so " list " reads as LIST; a null value is written as no attribute.
 */
package com.dorviza.webcenter.textcontent;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes a {@link ContentLayoutType} as its value and reads it back; an unknown value reads as
 * null.
 */
public class ContentLayoutTypeAdapter extends XmlAdapter<String, ContentLayoutType>
{
	@Override
	public ContentLayoutType unmarshal(String value)
	{
		return value == null ? null : ContentLayoutType.getEnumFor(value.trim());
	}

	@Override
	public String marshal(ContentLayoutType value)
	{
		return value == null ? null : value.getValue();
	}
}
