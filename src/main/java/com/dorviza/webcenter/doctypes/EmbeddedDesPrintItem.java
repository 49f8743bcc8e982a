/*
 * A mutable bean for one print item placed on a manufacturing sheet. MFG_ROMDHandler fills it from
 * the text and attributes of a PrintItem element, and MFG_ROMDXml writes it back in the same
 * shape. A field added here therefore needs a matching attribute name in both classes, or it is
 * lost on a round trip.
 */
package com.dorviza.webcenter.doctypes;

/**
 * A print item of a design placed on a manufacturing sheet, with the document it comes from.
 */
public class EmbeddedDesPrintItem
{
	private String designName;
	private String printItemName;
	/**
	 * This is read from the NumberUp attribute with Integer.parseInt, so a missing or non-numeric
	 * attribute makes reading fail.
	 */
	private int numberUp;
	private String projectName;
	/**
	 * This is kept as text and written XML-escaped as the PrintItemDocId attribute.
	 */
	private String printItemDocId;
	private String designRevision;
	/**
	 * This is the integer DesignVersion attribute, parsed like numberUp, unlike designRevision,
	 * which stays free text.
	 */
	private int designVersion;

	public String getDesignName()
	{
		return designName;
	}

	public void setDesignName(String designName)
	{
		this.designName = designName;
	}

	public String getPrintItemName()
	{
		return printItemName;
	}

	public void setPrintItemName(String printItemName)
	{
		this.printItemName = printItemName;
	}

	public int getNumberUp()
	{
		return numberUp;
	}

	public void setNumberUp(int numberUp)
	{
		this.numberUp = numberUp;
	}

	public String getProjectName()
	{
		return projectName;
	}

	public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}

	public String getPrintItemDocId()
	{
		return printItemDocId;
	}

	public void setPrintItemDocId(String printItemDocId)
	{
		this.printItemDocId = printItemDocId;
	}

	public String getDesignRevision()
	{
		return designRevision;
	}

	public void setDesignRevision(String designRevision)
	{
		this.designRevision = designRevision;
	}

	public int getDesignVersion()
	{
		return designVersion;
	}

	public void setDesignVersion(int designVersion)
	{
		this.designVersion = designVersion;
	}
}
