/*
 * Collects the metadata of a structural design as named string values plus a list of print items.
 * Setters store each property under a fixed key; numbers are converted to text first.
 * ARD_ROMDHandler fills the same map straight from XML. ARD_ROMDXml reads the map and list back to
 * write metadata XML or Lucene fields, so key names here become element and field names there.
 */
package com.dorviza.webcenter.doctypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The metadata (ROMD) of a structural CAD design: descriptions, people, dates, sizes, board and print items.
 */
public class ARD_ROMD
{
	/** Ids of the system userfields (negative) that carry the design metadata. */
	public static final int designShortDesc1UFId = -1;
	public static final int designShortDesc2UFId = -2;
	public static final int designShortDesc3UFId = -3;
	public static final int designDescriptionUFId = -4;
	public static final int designRevDescriptionUFId = -5;
	public static final int designAuthorizationUFId = -6;
	public static final int designSavedDateUFId = -7;
	public static final int designRevisionDateUFId = -8;
	public static final int designCustomerUFId = -9;
	public static final int designOwnerUFId = -10;
	public static final int designSalespersonUFId = -11;
	public static final int designDesignerUFId = -12;

	/**
	 * Kept in the order added and handed out live, so callers and the handler add to this same
	 * list.
	 */
	private final List<DesPrintItem> printItems = new ArrayList<>();

	/**
	 * A LinkedHashMap keeps first-insertion order: setting a key again replaces its value but
	 * keeps its position. A null value is stored, and ARD_ROMDXml later skips it.
	 */
	private final Map<String, String> values = new LinkedHashMap<>();

	public void setMigrationGUID(String value)
	{
		values.put("MigrationGUID", value);
	}

	public void setShortDesc1(String value)
	{
		values.put("ShortDesc1", value);
	}

	public void setShortDesc2(String value)
	{
		values.put("ShortDesc2", value);
	}

	public void setShortDesc3(String value)
	{
		values.put("ShortDesc3", value);
	}

	public void setDescription(String value)
	{
		values.put("Description", value);
	}

	public void setRevDescription(String value)
	{
		values.put("RevDescription", value);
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

	public void setLength(double value)
	{
		// Double.toString gives 12.5 as "12.5", but 10000000.0 as "1.0E7", since values of 10^7
		// and above use exponent form.
		values.put("Length", Double.toString(value));
	}

	public void setWidth(double value)
	{
		values.put("Width", Double.toString(value));
	}

	public void setDepth(double value)
	{
		values.put("Depth", Double.toString(value));
	}

	public void setBlankLength(double value)
	{
		values.put("BlankLength", Double.toString(value));
	}

	public void setBlankHeight(double value)
	{
		values.put("BlankHeight", Double.toString(value));
	}

	public void setRuleLength(double value)
	{
		values.put("RuleLength", Double.toString(value));
	}

	public void setArea(double value)
	{
		values.put("Area", Double.toString(value));
	}

	public void setGrainDirection(short value)
	{
		// Stored as decimal text, so 2 becomes "2".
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
		// The live map, not a copy; ARD_ROMDHandler puts values from XML into it directly, next to
		// the ones the setters stored.
		return values;
	}

	public void addPrintItem(DesPrintItem item)
	{
		printItems.add(item);
	}

	public List<DesPrintItem> getPrintItems()
	{
		return printItems;
	}
}
