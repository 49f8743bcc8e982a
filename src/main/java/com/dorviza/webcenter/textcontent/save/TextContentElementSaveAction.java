/*
 * Narrows a text content save to the one element whose content id equals
 * affectedTextContentElement, and hands that element to the subclass's element-level applyTo.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;

/**
 * Base class for save actions on one language element of a text content. The element is the one
 * whose content id equals affectedTextContentElement ("CLAIM_en").
 */
public abstract class TextContentElementSaveAction extends TextContentSaveAction {

	private static final long serialVersionUID = -4707010186155834434L;

	private String affectedTextContentElement;

	private boolean onMaster;

	@Override
	public void applyTo(TextContent textContent, SaveContext saveContext) {
		for (TextContentElement element : textContent.getElements()) {
			if (element.getContentId().equals(affectedTextContentElement)) {
				// Only the first matching element is changed; the return skips any later element
				// that carries the same id.
				applyTo(element, saveContext);
				return;
			}
		}
		// This is reached only when no element matched, including when the content has no elements
		// at all. The error tag carries the id that was looked for.
		throw new TextContentSaveFailureException(ContentErrorTags.ELEMENT_NOT_PART_OF_TEXTCONTENT.parameterize(affectedTextContentElement));
	}

	public abstract void applyTo(TextContentElement element, SaveContext saveContext);

	/**
	 * @return true if the action is on a master language element
	 */
	public boolean isOnMaster() {
		return onMaster;
	}
}
