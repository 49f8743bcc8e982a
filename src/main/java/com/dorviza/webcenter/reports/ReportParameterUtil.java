/*
 * Turns text into a typed parameter value and back. setParamValueFromString picks a parser from
 * the parameter's type name, matched ignoring case, and stores the result on the parameter.
 * getParamValueAsString renders the stored value. A date written without a format comes out as an
 * instant, which parses back to the same Date.
 */
package com.dorviza.webcenter.reports;

import java.text.DateFormat;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Converts the values of report parameters to and from text, by their type. Dates are written as
 * ISO-8601 instants (for example 2024-03-01T10:15:30Z) unless a format is given.
 */
public class ReportParameterUtil
{
	public static final String TYPE_STRING = "String";
	public static final String TYPE_INTEGER = "Integer";
	public static final String TYPE_LONG = "Long";
	public static final String TYPE_DOUBLE = "Double";
	public static final String TYPE_BOOLEAN = "Boolean";
	public static final String TYPE_DATE = "Date";

	/**
	 * Sets the value parsed from the text by the type of the parameter, which must be set first; a
	 * parameter without type keeps the text. Text that does not fit the type leaves the value null.
	 */
	public static void setParamValueFromString(ReportParameterValue param, String text)
	{
		// Null text leaves this null, so it clears any earlier value of the parameter.
		Object value = null;
		if (text != null)
		{
			String type = param.getType();
			try
			{
				if (type == null || TYPE_STRING.equalsIgnoreCase(type))
				{
					value = text;
				}
				else if (TYPE_INTEGER.equalsIgnoreCase(type))
				{
					// Numbers are trimmed first, so " 42 " gives 42, while "4x" throws
					// NumberFormatException and the value ends as null.
					value = Integer.valueOf(text.trim());
				}
				else if (TYPE_LONG.equalsIgnoreCase(type))
				{
					value = Long.valueOf(text.trim());
				}
				else if (TYPE_DOUBLE.equalsIgnoreCase(type))
				{
					value = Double.valueOf(text.trim());
				}
				else if (TYPE_BOOLEAN.equalsIgnoreCase(type))
				{
					// Boolean.valueOf never throws: any text other than "true" (ignoring case)
					// gives false.
					value = Boolean.valueOf(text.trim());
				}
				else if (TYPE_DATE.equalsIgnoreCase(type))
				{
					// Only a full instant with a time and a zone parses; a bare date without a
					// time throws DateTimeParseException and the value becomes null.
					value = Date.from(Instant.parse(text.trim()));
				}
				else
				{
					// An unknown type name keeps the raw text untrimmed, the same as the String
					// type.
					value = text;
				}
			}
			catch (NumberFormatException | DateTimeParseException e)
			{
				value = null;
			}
		}
		param.setValue(value);
	}

	/**
	 * @param dateFormat the format of a date value, or null for ISO-8601
	 * @return the value as text, or null when the parameter has no value
	 */
	public static String getParamValueAsString(ReportParameterValue param, DateFormat dateFormat)
	{
		Object value = param.getValue();
		if (value == null)
		{
			return null;
		}
		if (value instanceof Date)
		{
			return dateFormat != null ? dateFormat.format((Date) value) : ((Date) value).toInstant().toString();
		}
		return value.toString();
	}
}
