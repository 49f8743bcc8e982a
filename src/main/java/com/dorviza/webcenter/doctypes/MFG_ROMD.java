/*
 * Holds the metadata of a manufacturing file in two collections: a string map keyed by property
 * name and a list of embedded print items. The typed setters turn numbers into text before storing
 * them, so readers of getValues only ever see strings. MFG_ROMDHandler fills the same map directly
 * with the element names found in the XML. MFG_ROMDXml then reads both collections out for the
 * metadata and Lucene documents.
 */
package com.dorviza.webcenter.doctypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The metadata (ROMD) of a CAD manufacturing file: descriptions, people, dates, sheet, presses, board and the designs placed on it.
 */
public class MFG_ROMD
{
	/**
	 * Print items are kept in the order they are added. Duplicates are kept, and nothing is
	 * merged.
	 */
	private final List<EmbeddedDesPrintItem> printItems = new ArrayList<>();

	/**
	 * LinkedHashMap keeps first-insertion order, so the output lists properties in the order they
	 * were first set. Calling a setter again replaces the value but keeps its original position.
	 */
	private final Map<String, String> values = new LinkedHashMap<>();

	public void setMigrationGUID(String value)
	{
		values.put("MigrationGUID", value);
	}

	public void setDescription(String value)
	{
		values.put("Description", value);
	}

	public void setRevDesc(String value)
	{
		values.put("RevDesc", value);
	}

	public void setAuthorization(String value)
	{
		values.put("Authorization", value);
	}

	public void setSavedDate(String value)
	{
		values.put("SavedDate", value);
	}

	public void setRevisionDate(String value)
	{
		values.put("RevisionDate", value);
	}

	public void setCustomer(String value)
	{
		values.put("Customer", value);
	}

	public void setOwner(String value)
	{
		values.put("Owner", value);
	}

	public void setSalesperson(String value)
	{
		values.put("Salesperson", value);
	}

	public void setDesigner(String value)
	{
		values.put("Designer", value);
	}

	public void setSheetLength(double value)
	{
		// Double.toString stores 1200 as "1200.0" and uses exponent form for small or large
		// values, e.g. 0.0001 becomes "1.0E-4".
		values.put("SheetLength", Double.toString(value));
	}

	public void setSheetWidth(double value)
	{
		values.put("SheetWidth", Double.toString(value));
	}

	public void setRunLength(int value)
	{
		// This is stored as plain decimal text, so 5000 becomes "5000".
		values.put("RunLength", Integer.toString(value));
	}

	public void setDiePressName(String value)
	{
		values.put("DiePressName", value);
	}

	public void setPrintingPressName(String value)
	{
		values.put("PrintingPressName", value);
	}

	public void setDieSide(short value)
	{
		// This is stored as the decimal text of the short, so 1 becomes "1".
		values.put("DieSide", Short.toString(value));
	}

	public void setGrainDirection(short value)
	{
		values.put("GrainDirection", Short.toString(value));
	}

	public void setBoardCode(String value)
	{
		values.put("BoardCode", value);
	}

	public void setBoardDesc(String value)
	{
		values.put("BoardDesc", value);
	}

	public void setBoardFlute(String value)
	{
		values.put("BoardFlute", value);
	}

	public void setCaliper(double value)
	{
		values.put("Caliper", Double.toString(value));
	}

	public void setDefaultSide(short value)
	{
		values.put("DefaultSide", Short.toString(value));
	}

	/**
	 * @return the values by property name, in the order they were set
	 */
	public Map<String, String> getValues()
	{
		// Returns the live map, not a copy. MFG_ROMDHandler puts parsed values straight into it,
		// and any change through it shows in later output.
		return values;
	}

	public void addPrintItem(EmbeddedDesPrintItem item)
	{
		printItems.add(item);
	}

	public List<EmbeddedDesPrintItem> getPrintItems()
	{
		// Returns the live list as well, so adding to it directly has the same effect as
		// addPrintItem.
		return printItems;
	}
}
