/*
 * Reuses the leaf detection of ARD_ROMDHandler but tracks element depth. Only leaves inside the
 * first asset or metadata element are kept, in this class's own Collada_ROMD.
 */
package com.dorviza.webcenter.doctypes;

import org.xml.sax.Attributes;

/**
 * Reads the metadata of a Collada file (the elements of its asset) or ROMD XML as Collada_ROMDXml
 * writes it into a Collada_ROMD. The unit is taken from the name attribute of the unit element.
 */
public class Collada_ROMDHandler extends ARD_ROMDHandler
{
	private Collada_ROMD romd = new Collada_ROMD();
	private int depth;
	/**
	 * -1 means no asset or metadata element seen yet, and a positive value is its depth while
	 * inside. 0 means it has closed; since only -1 allows a new start, later asset elements are
	 * never read.
	 */
	private int assetDepth = -1;

	public void setROMD(Collada_ROMD romd)
	{
		this.romd = romd;
	}

	public Collada_ROMD getROMD()
	{
		return romd;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts)
	{
		depth++;
		if (assetDepth < 0 && ("asset".equals(qName) || "metadata".equals(qName)))
		{
			assetDepth = depth;
		}
		if (assetDepth > 0 && "unit".equals(qName) && atts.getValue("name") != null)
		{
			romd.getValues().put("unit", atts.getValue("name"));
		}
		super.startElement(uri, localName, qName, atts);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// The superclass runs first so a leaf still gets recorded while assetDepth is set. In
		// COLLADA, asset, author "A", then unit name="meter", the asset sits at depth 2: author is
		// stored at depth 3, and the empty unit element is skipped in leaf, with its name already
		// taken in startElement.
		super.endElement(uri, localName, qName);
		if (depth == assetDepth)
		{
			assetDepth = 0;
		}
		depth--;
	}

	@Override
	protected void leaf(String name, String value, Attributes atts)
	{
		if (assetDepth > 0 && !value.isEmpty())
		{
			romd.getValues().put(name, value);
		}
	}
}
