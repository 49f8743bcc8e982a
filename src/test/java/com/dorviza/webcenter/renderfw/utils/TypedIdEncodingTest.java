/*
 * Typed ids put a letter for the object type in front of an id. ItemUidUtils builds an item uid
 * from three ids and splits it back into them.
 */
package com.dorviza.webcenter.renderfw.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Triplet;

import org.junit.jupiter.api.Test;

class TypedIdEncodingTest
{
	@Test
	void encodesTypedIdsAndItemUids()
	{
		String project = TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.PROJECTS, "00001_0000000042");
		assertEquals("p00001_0000000042", project);
		assertTrue(TypedIdEncoding.isIdOfType(RFDataObjectTypeEnum.PROJECTS, project));
		assertNull(TypedIdEncoding.extractIfResultOfType(RFDataObjectTypeEnum.TASKS, project));

		// An id that is not in the site id format is encoded and wrapped in braces after the type
		// letter, and extractId gives back the original.
		String external = TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.USERS, "ab");
		assertEquals("{u@YWI}", external);
		assertEquals("ab", TypedIdEncoding.extractId(external));
		assertFalse(TypedIdEncoding.isTypedId("x-not-an-id"));

		String uid = ItemUidUtils.createUIDfromDocVersionRefContext("00001_0000000007", "00001_0000000008", "00001_0000000009");
		Triplet<String, String, String> context = ItemUidUtils.getRefContext(TypedIdEncoding.extractId(uid));
		assertEquals("00001_0000000007", context.getA());
		assertEquals("00001_0000000008", context.getB());
		// The third id comes back with a v prefix, while the first two come back bare.
		assertEquals("v00001_0000000009", context.getC());
		// A JSON object with an upload id counts as a new document; a plain id does not.
		assertTrue(ItemUidUtils.isNewDocument("{\"uploadid\":\"u1\"}"));
		assertFalse(ItemUidUtils.isNewDocument("00001_0000000007"));
	}
}
