/*
 * Builds a read-only map, once when the class loads, from each base unit type ID to the display
 * name of its attribute type.
 */
package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.src.root.AttributeUnit;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attribute types by the ID of their base unit type, in the order the search lists them.
 */
public class AttributeTypeConstant
{
	public static final Map<String, String> ATTRTYPE;

	static
	{
		// A LinkedHashMap keeps the put order below, so iterating ATTRTYPE lists the types in this
		// order.
		Map<String, String> types = new LinkedHashMap<String, String>();
		types.put(AttributeUnit.TEXT_UNIT_ID, "Text");
		types.put(AttributeUnit.INTEGER_UNIT_ID, "Integer");
		types.put(AttributeUnit.FLOAT_UNIT_ID, "Float");
		types.put(AttributeUnit.DISTANCE_UNIT_ID, "Distance");
		types.put(AttributeUnit.AREA_UNIT_ID, "Area");
		types.put(AttributeUnit.VOLUME_UNIT_ID, "Volume");
		types.put(AttributeUnit.WEIGHT_UNIT_ID, "Weight");
		types.put(AttributeUnit.DATE_UNIT_ID, "Date");
		types.put(AttributeUnit.RICHTEXT_UNIT_ID, "Rich Text");
		types.put(AttributeUnit.DOCREF_UNIT_ID, "Document Reference");
		// Wrapped read-only, so a put on ATTRTYPE throws UnsupportedOperationException.
		ATTRTYPE = Collections.unmodifiableMap(types);
	}
}
