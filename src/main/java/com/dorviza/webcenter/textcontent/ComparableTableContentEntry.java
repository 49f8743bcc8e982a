/*
 * Turns a table into a map of text entries, one per cell, so that tables can be compared cell by
 * cell. From a document, each TableTextContent becomes an entry keyed by its content id. From
 * artwork, each text element becomes an entry keyed by its id, with its locales translated to
 * language codes. The LinkedHashMap keeps source order, and cell orders count from 0.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A table: its cells as text entries, keyed by cell (content id of the cell, or the text element
 * id of the artwork).
 */
public class ComparableTableContentEntry extends ComparableContentEntry
{
	private final Map<String, ComparableTextContentEntry> cells = new LinkedHashMap<String, ComparableTextContentEntry>();

	public ComparableTableContentEntry(TableContent tableContent, String docRefId, String docRefName, String instanceSequence, int order,
			Map<String, BaseAttrValue> referenceProperties, Map<String, String> requiredAttributes)
	{
		super(tableContent.getDocVersionId(), docRefId, "table", docRefName, instanceSequence, order, referenceProperties, requiredAttributes);
		int cellOrder = 0;
		for (TableTextContent cell : tableContent.getTextContents())
		{
			// The cell's instance id becomes its instance sequence, and no reference properties or
			// required attributes are passed to the cells. A repeated content id replaces the
			// earlier cell in the map, while the order counter still advances.
			cells.put(cell.getContentId(), new ComparableTextContentEntry(cell, docRefId, docRefName, String.valueOf(cell.getInstanceId()), cellOrder++, null, null));
		}
	}

	/**
	 * @param textElementLocaleMap text element id to its texts by locale
	 * @param localeMapping locale to language code
	 */
	public ComparableTableContentEntry(Map<String, Map<String, String>> textElementLocaleMap, String id, String instanceSequence, int order, Map<String, String> localeMapping)
	{
		super(id, null, "table", null, instanceSequence, order, null, null);
		int cellOrder = 0;
		for (Map.Entry<String, Map<String, String>> textElement : textElementLocaleMap.entrySet())
		{
			Map<String, String> langContentMap = new HashMap<String, String>();
			for (Map.Entry<String, String> localeText : textElement.getValue().entrySet())
			{
				// A locale missing from the mapping gives a null key. Two locales mapped to the
				// same code keep only the text iterated last; for example, en_US and en_GB both
				// mapped to en leave one text.
				langContentMap.put(localeMapping.get(localeText.getKey()), localeText.getValue());
			}
			// The text element id is both the map key and an argument of the cell entry; the
			// instance sequence passed is null.
			cells.put(textElement.getKey(), new ComparableTextContentEntry(id, langContentMap, textElement.getKey(), null, cellOrder++));
		}
	}
}
