/*
 * Builds XML fragments as plain strings by joining start tags, end tags, attributes and text, with
 * no DOM involved. Most field builders check the tag, trim it, wrap the value between getBeginTag
 * and getEndTag, and end the fragment with CRLF. Fragments from several calls can therefore be
 * appended one after another into a larger document. Text and attribute values go through
 * XMLUtils.encodeXml, except in getAttributeXml, where the value is inserted as given, and
 * getXMLFieldXml, where it is only cleaned. Numeric overloads write the value's Java text form, a
 * Timestamp writes its millisecond count, and a boolean writes 1 or 0.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.util.StringUtils;

import java.sql.Timestamp;

public class Xml
{
	public static final String OPENTAG = "<";
	public static final String OPENCLOSETAG = "</";
	public static final String ENDTAG = ">";
	public static final String CLOSETAG = "/>";
	public static final String LOWERCASENAMETAG = "name";
	public static final String LOWERCASEIDTAG = "id";
	public static final String IDATTRIBUTE = "id";
	/**
	 * Line terminator written after each complete element, so every fragment ends its own CRLF
	 * line.
	 */
	public static final String NEWLINEPARAM = "\r\n";

	/**
	 * Trims the name, so "  item " gives "<item>". A name that is empty after trimming is
	 * rejected, and a null tag fails at trim with a NullPointerException.
	 */
	public static String getBeginTag(String tag) throws InvalidParameterException
	{
		tag = tag.trim();
		if (0 == tag.length())
			throw new InvalidParameterException();

		StringBuffer buf = new StringBuffer();
		buf.append(OPENTAG);
		buf.append(tag);
		buf.append(ENDTAG);
		return buf.toString();
	}

	public static String getBeginTagWithIdAttribute(String tag, String id)
	{
		return getBeginTagWithAttribute(tag, IDATTRIBUTE, id);
	}

	/**
	 * Only the attribute value is escaped; the tag is only trimmed and attName is inserted as
	 * given. CRLF follows the start tag, so getBeginTagWithIdAttribute("row", "7") yields <row
	 * id="7"> plus a line break, and the caller adds the children and the end tag.
	 */
	public static String getBeginTagWithAttribute(String tag, String attName, String attValue)
	{
		tag = tag.trim();
		StringBuffer buf = new StringBuffer();
		String escapedValue = XMLUtils.encodeXml(attValue);
		buf.append(OPENTAG).append(tag).append(" ").append(attName).append("=\"").append(
				escapedValue).append("\"").append(ENDTAG).append(NEWLINEPARAM);
		return buf.toString();
	}

	/**
	 * Mirror of getBeginTag: " item" gives "</item>", and a name that is empty after trimming is
	 * rejected.
	 */
	public static String getEndTag(String tag) throws InvalidParameterException
	{
		tag = tag.trim();
		if (0 == tag.length())
			throw new InvalidParameterException();

		StringBuffer buf = new StringBuffer();
		buf.append(OPENCLOSETAG);
		buf.append(tag);
		buf.append(ENDTAG);
		return buf.toString();
	}

	/**
	 * Will return the following:<br>
	 * &lt;tag id="idValue"&gt;value&lt;/tag&gt;
	 */
	public static String getTagWithIdAttribute(String tag, String value, String idValue)
			throws InvalidParameterException
	{
		return getTagWithAttribute(tag, value, IDATTRIBUTE, idValue);
	}

	/**
	 * Will return the following:<br>
	 * &lt;tag attribute="attributeValue"&gt;value&lt;/tag&gt;
	 */
	public static String getTagWithAttribute(String tag, String value, String attribute,
			String attributeValue) throws InvalidParameterException
	{
		// The value and the attribute value may be empty but not null; the tag and the attribute
		// name must pass StringUtils.checkForValue.
		if (!StringUtils.checkForValue(tag) || null == value
				|| !StringUtils.checkForValue(attribute) || null == attributeValue)
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml: getFieldXml: Invalid tag parameter");

		// All four inputs are trimmed before escaping, so leading and trailing whitespace in the
		// text and in the attribute value is dropped from the output.
		tag = tag.trim();
		value = value.trim();
		attribute = attribute.trim();
		attributeValue = attributeValue.trim();
		value = XMLUtils.encodeXml(value);
		attributeValue = XMLUtils.encodeXml(attributeValue);

		// The tag and the attribute name are trimmed but not escaped. For example, tag "item",
		// attribute "id" and value "3" give <item id="3">, then the escaped text, then </item> and
		// CRLF.
		StringBuffer buf = new StringBuffer();
		buf.append(OPENTAG).append(tag).append(" ").append(attribute).append("=\"").append(
				attributeValue).append("\"").append(ENDTAG);
		buf.append(value);
		buf.append(OPENCLOSETAG).append(tag).append(ENDTAG);
		buf.append(NEWLINEPARAM);
		return buf.toString();
	}

	public static String getFieldXml(String tag, String value) throws InvalidParameterException
	{
		if (!StringUtils.checkForValue(tag))
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml: getFieldXml: Invalid tag parameter");

		StringBuffer buf = new StringBuffer();

		// The tag is trimmed and escaped once, and the same string feeds both tags so they match.
		// The second trim inside getBeginTag changes nothing.
		String encodedTag = XMLUtils.encodeXml(tag.trim());
		buf.append(getBeginTag(encodedTag));
		buf.append(XMLUtils.encodeXml(value));
		buf.append(getEndTag(encodedTag));
		buf.append(NEWLINEPARAM);
		return buf.toString();
	}

	public static String getEnclosedTagElemXml(String tag) throws InvalidParameterException
	{
		if (!StringUtils.checkForValue(tag))
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml: getEnclosedTagElemXml: Invalid tag parameter");

		StringBuffer buf = new StringBuffer();
		buf.append(OPENTAG);
		buf.append(XMLUtils.encodeXml(tag.trim()));
		buf.append(CLOSETAG);
		buf.append(NEWLINEPARAM);
		return buf.toString();
	}

	/**
	 * getTime gives milliseconds since the epoch, so the element holds a plain number, not a
	 * formatted date. A null value fails with a NullPointerException.
	 */
	public static String getFieldXml(String tag, Timestamp value) throws InvalidParameterException
	{
		if (!StringUtils.checkForValue(tag))
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml: getFieldXml: Invalid tag parameter");

		StringBuffer buf = new StringBuffer();
		buf.append(getBeginTag(tag.trim()));
		buf.append(value.getTime());
		buf.append(getEndTag(tag.trim()));
		buf.append(NEWLINEPARAM);
		return buf.toString();
	}

	public static final String TAG_NOT_FOUND_EXCEPTION_MSG = "Tag was not found in XML data: ";
	public static String getFieldXml(String tag, int value) throws InvalidParameterException
	{
		if (!StringUtils.checkForValue(tag))
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml: getFieldXml: Invalid tag parameter");

		StringBuffer buf = new StringBuffer();
		buf.append(getBeginTag(tag.trim()));
		buf.append(value);
		buf.append(getEndTag(tag.trim()));
		buf.append(NEWLINEPARAM);
		return buf.toString();
	}

	/**
	 * A value with no fractional part goes to the long overload, so 3.0 is written as 3 and 2.5 as
	 * 2.5. NaN fails the comparison and is written as NaN. Infinities and values far beyond the
	 * long range also fail it, because the cast saturates, so 1e20 is written as 1.0E20.
	 */
	public static String getFieldXml(String tag, double value) throws InvalidParameterException
	{
		if (!StringUtils.checkForValue(tag))
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml.Xml: getFieldXml: Invalid tag parameter");

		// if the double value represents an integer value, convert it to long (to skip ".0") !
		if (value == (long) value)
			return getFieldXml(tag, (long) value);

		// for the rest of (non-integer) values, use the double variant:
		StringBuffer buf = new StringBuffer();
		buf.append(getBeginTag(tag.trim()));
		// Double.toString form, which can switch to scientific notation, e.g. 1.0E-5.
		buf.append(value);
		buf.append(getEndTag(tag.trim()));
		buf.append(NEWLINEPARAM);
		return buf.toString();
	}

	/**
	 * Same split as the double overload: 4.0f becomes 4. Otherwise the float is appended as a
	 * float, so 0.1f prints as 0.1 rather than the 0.10000000149011612 that widening to double
	 * would give.
	 */
	public static String getFieldXml(String tag, float value) throws InvalidParameterException
	{
		if (!StringUtils.checkForValue(tag))
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml.Xml: getFieldXml: Invalid tag parameter");

		// if the float value represents an integer value, convert it to long (to skip ".0") !
		if (value == (long) value)
			return getFieldXml(tag, (long) value);

		// for the rest of (non-integer) values, use the float variant:
		StringBuffer buf = new StringBuffer();
		buf.append(getBeginTag(tag.trim()));
		buf.append(value);
		buf.append(getEndTag(tag.trim()));
		buf.append(NEWLINEPARAM);
		return buf.toString();
	}

	public static String getFieldXml(String tag, long value) throws InvalidParameterException
	{
		if (!StringUtils.checkForValue(tag))
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml.Xml: getFieldXml: Invalid tag parameter");

		StringBuffer buf = new StringBuffer();
		buf.append(getBeginTag(tag.trim()));
		buf.append(value);
		buf.append(getEndTag(tag.trim()));
		buf.append(NEWLINEPARAM);
		return buf.toString();
	}

	public static final byte[] CHARS = new byte[65536];
	public static final int MASK_VALID = 1;

	public static String getFieldXml(String tag, boolean value) throws InvalidParameterException
	{
		if (!StringUtils.checkForValue(tag))
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml: getFieldXml: Invalid tag parameter");

		StringBuffer buf = new StringBuffer();
		buf.append(getBeginTag(tag.trim()));
		// Booleans are written as digits: true gives <tag>1</tag>, false gives <tag>0</tag>.
		if (value == true)
			buf.append('1');
		else
			buf.append('0');

		buf.append(getEndTag(tag.trim()));
		buf.append(NEWLINEPARAM);
		return buf.toString();
	}

	/**
	 * Leaves the start tag open with a trailing space, so attributes can follow. For example,
	 * getStartOfElement("row") + getAttributeXml("id", "7") + ENDTAG gives <row id="7">.
	 */
	public static String getStartOfElement(String tag)
	{
		return OPENTAG + tag + " ";
	}

	/**
	 * No leading space and no escaping: the value is inserted exactly as given.
	 */
	public static String getAttributeXml(String attrTag, String value)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(attrTag).append("=\"").append(value).append("\"");
		return buf.toString();
	}

	/**
	 * Unlike getFieldXml, the value is not passed through encodeXml. It is only stripped of
	 * invalid XML characters and then adjusted by XMLUtils for carriage returns and newlines, in
	 * that order.
	 */
	public static String getXMLFieldXml(String tag, String value) throws XmlException, InvalidParameterException
	{
		if (!StringUtils.checkForValue(tag))
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml: getXMLFieldXml: Invalid tag parameter");

		if (null == value)
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml: getXMLFieldXml: Invalid value parameter");

		StringBuffer buf = new StringBuffer();
		buf.append(getBeginTag(tag.trim()));

		String newValue = new String(value);
		newValue = XMLUtils.removeInvalidXMLChars(newValue);
		newValue = XMLUtils.adjustCarriageReturnInString(newValue);
		newValue = XMLUtils.adjustNewlineInString(newValue);
		buf.append(newValue);

		buf.append(getEndTag(tag.trim()));
		buf.append(NEWLINEPARAM);
		return buf.toString();
	}

	/**
	 * Unlike the other builders, the tag is escaped but not trimmed, and the tag, the attribute
	 * name, the attribute value and the text all pass through encodeXml. InvalidParameterException
	 * is thrown here without a throws clause, so it is unchecked and callers are not forced to
	 * handle it.
	 */
	public static String getXMLFieldWithAttributeAndTextContent(String tag, String attrName, String attrValue,
			String textContent)
	{
		if (!StringUtils.checkForValue(tag))
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml: getXMLFieldWithAttributeAndTextContent: Invalid tag parameter");

		if (!StringUtils.checkForValue(attrName))
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml: getXMLFieldWithAttributeAndTextContent: Invalid attrName parameter");

		if (null == attrValue)
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml: getXMLFieldWithAttributeAndTextContent: Invalid attrValue parameter");

		if (null == textContent)
			throw new InvalidParameterException(
					"com.dorviza.webcenter.src.util.Xml: getXMLFieldWithAttributeAndTextContent: Invalid elemTextContent parameter");

		StringBuffer buf = new StringBuffer();

		String adjustedTag = XMLUtils.encodeXml(tag);
		String adjustedAttrName = XMLUtils.encodeXml(attrName);
		String adjustedAttrValue = XMLUtils.encodeXml(attrValue);
		String adjustedTextContet = XMLUtils.encodeXml(textContent);

		buf.append(OPENTAG).append(adjustedTag).append(" ").append(adjustedAttrName).append("=\"").append(
				adjustedAttrValue).append("\"").append(ENDTAG);
		buf.append(adjustedTextContet);
		buf.append(OPENCLOSETAG).append(adjustedTag).append(ENDTAG).append(NEWLINEPARAM);
		
		return buf.toString();
	}
	
	public static String getXMLFieldWithIDAttributeAndTextContent(String tag, String idAttrValue,
			String textContent)
	{
		return getXMLFieldWithAttributeAndTextContent(tag, IDATTRIBUTE, idAttrValue, textContent);
	}
}
