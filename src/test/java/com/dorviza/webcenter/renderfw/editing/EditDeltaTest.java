/*
 * EditDelta.fromJSON reads uid, editfieldid and the data object from JSON and turns a JSON null
 * inside data into an empty string. The delta id comes from the caller, not from the JSON, and a
 * missing required field throws JSONException.
 */
package com.dorviza.webcenter.renderfw.editing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class EditDeltaTest
{
	@Test
	void readsADeltaFromJson()
	{
		EditDelta delta = EditDelta.fromJSON(new JSONObject("{\"uid\":\"u1\",\"editfieldid\":\"name\",\"data\":{\"value\":\"New\",\"old\":null}}"), 7);
		assertEquals("u1", delta.uid);
		assertEquals("name", delta.editfieldid);
		assertEquals("New", delta.data.get("value"));
		assertEquals("", delta.data.get("old"));
		assertEquals(7, delta.deltaId);
		assertThrows(JSONException.class, () -> EditDelta.fromJSON(new JSONObject("{\"uid\":\"u1\"}"), 1));
	}
}
