/*
 * SAX callbacks build the result as the document streams. startElement clears the text buffer and
 * marks the element as a leaf candidate, characters collects its text, and endElement passes each
 * completed leaf to leaf, which the Collada subclass overrides.
 */
package com.dorviza.webcenter.doctypes;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads ROMD XML (as ARD_ROMDXml writes it, or as the CAD server hands it over) into an ARD_ROMD:
 * each element without child elements becomes a value named after it, each PrintItem a print
 * item.
 */
public class ARD_ROMDHandler extends DefaultHandler
{
	private ARD_ROMD romd = new ARD_ROMD();
	private final StringBuilder text = new StringBuilder();
	private Attributes printItemAttributes;
	private boolean leaf;

	public void setROMD(ARD_ROMD romd)
	{
		this.romd = romd;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts)
	{
		text.setLength(0);
		leaf = true;
		if ("PrintItem".equals(qName))
		{
			// Copied because a SAX parser may reuse the Attributes object after startElement
			// returns. The copy stays until the next PrintItem.
			printItemAttributes = new org.xml.sax.helpers.AttributesImpl(atts);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// A child's end clears leaf, so parents are skipped. For metadata containing Customer "X",
		// Customer ends with leaf true and stores "X", and metadata then ends with leaf false.
		// PrintItems is excluded by name so an empty PrintItems element is not stored as a value.
		if (leaf && !"PrintItems".equals(qName))
		{
			leaf(qName, text.toString().trim(), printItemAttributes);
		}
		leaf = false;
	}

	/**
	 * Takes the text of an element without child elements.
	 */
	protected void leaf(String name, String value, Attributes atts)
	{
		if ("PrintItem".equals(name))
		{
			DesPrintItem item = new DesPrintItem();
			item.setPrintItemName(value);
			// A missing or non-numeric ID attribute makes Integer.parseInt throw
			// NumberFormatException.
			item.setPrintItemID(Integer.parseInt(atts.getValue("ID")));
			romd.addPrintItem(item);
		}
		else
		{
			romd.getValues().put(name, value);
		}
	}
}
