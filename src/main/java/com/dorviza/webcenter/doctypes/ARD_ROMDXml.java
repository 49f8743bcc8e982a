/*
 * Turns an ARD_ROMD into two XML strings: a metadata document that ARD_ROMDHandler can read back,
 * and a flat Lucene field list for indexing. Both walk the values in map order, then the print
 * items.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.src.util.XMLUtils;

import java.util.Map;

/**
 * Writes the ROMD of a structural design as XML (a metadata element with one element a property
 * and the print items), and as the field list of its Lucene perspective.
 */
public class ARD_ROMDXml
{
	public String getInXml(ARD_ROMD romd)
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><metadata>");
		appendValues(sb, romd.getValues());
		sb.append("<PrintItems>");
		for (DesPrintItem item : romd.getPrintItems())
		{
			// The print item ID is written as an attribute, which the handler reads back with
			// Integer.parseInt.
			sb.append("<PrintItem ID=\"").append(item.getPrintItemID()).append("\">").append(XMLUtils.encodeXml(item.getPrintItemName())).append("</PrintItem>");
		}
		return sb.append("</PrintItems></metadata>").toString();
	}

	public String getInLuceneXml(ARD_ROMD romd)
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Lucene>");
		appendFields(sb, romd.getValues());
		for (DesPrintItem item : romd.getPrintItems())
		{
			// Print items become fields all named PrintItem, with only their names; IDs are not
			// indexed.
			appendField(sb, "PrintItem", item.getPrintItemName());
		}
		return sb.append("</Lucene>").toString();
	}

	/**
	 * One element a value, named after the property; null values are left out.
	 */
	static void appendValues(StringBuilder sb, Map<String, String> values)
	{
		for (Map.Entry<String, String> e : values.entrySet())
		{
			if (e.getValue() != null)
			{
				// Keys are written unescaped as element names, so they must be valid XML names;
				// only the values go through XMLUtils.encodeXml. An empty string gives an empty
				// element, which reads back as "".
				sb.append('<').append(e.getKey()).append('>').append(XMLUtils.encodeXml(e.getValue())).append("</").append(e.getKey()).append('>');
			}
		}
	}

	static void appendFields(StringBuilder sb, Map<String, String> values)
	{
		for (Map.Entry<String, String> e : values.entrySet())
		{
			appendField(sb, e.getKey(), e.getValue());
		}
	}

	static void appendField(StringBuilder sb, String name, String value)
	{
		// Null and empty values both give no field, unlike appendValues, which skips only null.
		if (value != null && !value.isEmpty())
		{
			sb.append("<field name=\"").append(XMLUtils.encodeXml(name)).append("\">").append(XMLUtils.encodeXml(value)).append("</field>");
		}
	}
}
