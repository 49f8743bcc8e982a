/*
 * Serializes an MFG_ROMD in two ways. The first is a metadata document with the property values
 * followed by a PrintItems block, which MFG_ROMDHandler can read back. The second is a Lucene
 * field list where each print item adds a PrintItem field and a DesignName field after the
 * property fields.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.src.util.XMLUtils;

/**
 * Writes the ROMD of a manufacturing file as XML and as the field list of its Lucene perspective.
 */
public class MFG_ROMDXml
{
	public String getInXml(MFG_ROMD romd)
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><metadata>");
		ARD_ROMDXml.appendValues(sb, romd.getValues());
		// The wrapper is always written, so a ROMD without print items gives an empty PrintItems
		// element.
		sb.append("<PrintItems>");
		for (EmbeddedDesPrintItem item : romd.getPrintItems())
		{
			// The string attributes and the text are escaped with XMLUtils.encodeXml, while the
			// two ints are appended as digits. The attribute names must match the ones
			// MFG_ROMDHandler reads back.
			sb.append("<PrintItem DesignName=\"").append(XMLUtils.encodeXml(item.getDesignName()))
					.append("\" NumberUp=\"").append(item.getNumberUp())
					.append("\" ProjectName=\"").append(XMLUtils.encodeXml(item.getProjectName()))
					.append("\" PrintItemDocId=\"").append(XMLUtils.encodeXml(item.getPrintItemDocId()))
					.append("\" DesignRevision=\"").append(XMLUtils.encodeXml(item.getDesignRevision()))
					.append("\" DesignVersion=\"").append(item.getDesignVersion()).append("\">")
					.append(XMLUtils.encodeXml(item.getPrintItemName())).append("</PrintItem>");
		}
		return sb.append("</PrintItems></metadata>").toString();
	}

	public String getInLuceneXml(MFG_ROMD romd)
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Lucene>");
		ARD_ROMDXml.appendFields(sb, romd.getValues());
		// Fields repeat per item, so two items give two PrintItem fields and two DesignName
		// fields. Only the name and design name are indexed.
		for (EmbeddedDesPrintItem item : romd.getPrintItems())
		{
			ARD_ROMDXml.appendField(sb, "PrintItem", item.getPrintItemName());
			ARD_ROMDXml.appendField(sb, "DesignName", item.getDesignName());
		}
		return sb.append("</Lucene>").toString();
	}
}
