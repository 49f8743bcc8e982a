/*
 * Checks that a single row cell serializes to JSON with its metadata under "meta" and its values,
 * including nested item lists such as "assignee", as objects in the "values" array.
 */
package com.dorviza.webcenter.search.model.dataobjects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class RFDataCellUtilsTest
{
	@Test
	void cellIsWrittenAsMetaDataAndFlatValues()
	{
		RFDataRow row = new RFDataRow();
		RFDataCell cell = row.addCell("db_name");
		cell.putMetaData("type", "text");
		ValueData value = cell.addValue();
		value.setValue("value", "Box 12");
		value.addNewItemToList("assignee").setValue("value", "jdoe");

		JSONObject json = RFDataCellUtils.toJSON(row.getDataCell("db_name"));

		assertEquals("text", json.getJSONObject("meta").getString("type"));
		assertEquals("Box 12", json.getJSONArray("values").getJSONObject(0).getString("value"));
		assertEquals("jdoe", json.getJSONArray("values").getJSONObject(0).getJSONArray("assignee").getJSONObject(0).getString("value"));
		// Looking up a cell that was never added still returns a cell object, since getValues is
		// called on it without failing, and that cell's value list is null rather than empty.
		assertEquals(null, row.getDataCell("unknown").getValues());
	}
}
