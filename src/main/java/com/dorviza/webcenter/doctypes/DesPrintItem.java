/*
 * A plain mutable holder that pairs a print item's name with its integer id. Until the setters
 * run, the name is null and the id is 0.
 */
package com.dorviza.webcenter.doctypes;

/**
 * A print item of a structural design: its name and its id in the design.
 */
public class DesPrintItem
{
	private String printItemName;
	private int printItemID;

	public String getPrintItemName()
	{
		return printItemName;
	}

	public void setPrintItemName(String printItemName)
	{
		this.printItemName = printItemName;
	}

	public int getPrintItemID()
	{
		return printItemID;
	}

	public void setPrintItemID(int printItemID)
	{
		this.printItemID = printItemID;
	}
}
