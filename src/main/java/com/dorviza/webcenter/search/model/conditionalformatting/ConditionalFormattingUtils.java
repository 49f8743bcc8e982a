/*
 * Builds the Formatting of a rule from its value data, choosing the cell variant or the plain row
 * variant by the given type.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * Helpers for reading conditional formatting.
 */
public class ConditionalFormattingUtils
{
	/**
	 * @param type "cells" for the formatting of cell rules, anything else ("rows") for row rules
	 */
	public static Formatting valueDataToFormatting(ValueData data, String type)
	{
		Formatting formatting = "cells".equals(type) ? new CellFormatting() : new Formatting();
		formatting.fromValueData(data);
		return formatting;
	}
}
