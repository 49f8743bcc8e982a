/*
 * SaveFeedback gathers failed delta ids under their error tag, and maps the ids used at creation
 * to the webcenter ids of the created items.
 */
package com.dorviza.webcenter.renderfw.editing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.textcontent.ContentErrorTags;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SaveFeedbackTest
{
	@Test
	void groupsFailedDeltasByErrorAndMapsCreatedItems()
	{
		SaveFeedback feedback = new SaveFeedback();
		feedback.addIssue(ContentErrorTags.CONTENT_SAVE, 1L);
		// Ids added under a tag that is already present are appended to its list, so the single
		// tag holds 1, 2 and 3 in that order.
		feedback.addIssue(ContentErrorTags.CONTENT_SAVE, Arrays.asList(2L, 3L));
		assertEquals(1, feedback.getErrors().size());
		assertEquals(Arrays.asList(1L, 2L, 3L), feedback.getErrors().values().iterator().next());

		feedback.registerCreatedItem(RFDataObjectTypeEnum.PROJECTS, "new-1", "00001_0000000042");
		String creationTypedId = RFDataObjectTypeEnum.PROJECTS.toTypedId("new-1");
		assertEquals("00001_0000000042", feedback.getNewWebcenterId(creationTypedId));
		// The new typed id is the project type's prefix put in front of the stored webcenter id.
		assertEquals("p00001_0000000042", feedback.getNewTypedId(creationTypedId));
		assertNull(feedback.getNewWebcenterId("unknown"));
	}
}
