/*
 * Routes each leaf element reported by ARD_ROMDHandler into an MFG_ROMD. A PrintItem leaf becomes
 * an EmbeddedDesPrintItem built from its text and attributes. Every other leaf is stored under its
 * own element name.
 */
package com.dorviza.webcenter.doctypes;

import org.xml.sax.Attributes;

/**
 * Reads ROMD XML of a manufacturing file (as MFG_ROMDXml writes it) into an MFG_ROMD.
 */
public class MFG_ROMDHandler extends ARD_ROMDHandler
{
	private MFG_ROMD romd = new MFG_ROMD();

	/**
	 * Call this before parsing to collect into a given object; otherwise the handler fills its own
	 * fresh MFG_ROMD.
	 */
	public void setROMD(MFG_ROMD romd)
	{
		this.romd = romd;
	}

	@Override
	protected void leaf(String name, String value, Attributes atts)
	{
		if ("PrintItem".equals(name))
		{
			EmbeddedDesPrintItem item = new EmbeddedDesPrintItem();
			item.setPrintItemName(value);
			item.setDesignName(atts.getValue("DesignName"));
			// parseInt throws NumberFormatException on a missing or non-numeric NumberUp or
			// DesignVersion, and the item is then never added.
			item.setNumberUp(Integer.parseInt(atts.getValue("NumberUp")));
			item.setProjectName(atts.getValue("ProjectName"));
			item.setPrintItemDocId(atts.getValue("PrintItemDocId"));
			item.setDesignRevision(atts.getValue("DesignRevision"));
			item.setDesignVersion(Integer.parseInt(atts.getValue("DesignVersion")));
			romd.addPrintItem(item);
		}
		else
		{
			// Names are stored as they appear, so a later leaf with the same name overwrites the
			// earlier value.
			romd.getValues().put(name, value);
		}
	}
}
