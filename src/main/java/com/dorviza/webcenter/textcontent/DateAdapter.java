/*
 * Converts Date fields to and from xs:dateTime text with DatatypeConverter; on read, missing or
 * blank text gives null, and any other text is trimmed and parsed.
 */
package com.dorviza.webcenter.textcontent;

import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes dates as xs:dateTime.
 */
public class DateAdapter extends XmlAdapter<String, Date>
{
	@Override
	public Date unmarshal(String value)
	{
		if (value == null || value.trim().isEmpty())
		{
			return null;
		}
		return DatatypeConverter.parseDateTime(value.trim()).getTime();
	}

	@Override
	public String marshal(Date value)
	{
		if (value == null)
		{
			return null;
		}
		// A default Calendar writes the date in the JVM's default time zone together with its
		// offset, so the instant is the same when read back.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(value);
		return DatatypeConverter.printDateTime(calendar);
	}
}
