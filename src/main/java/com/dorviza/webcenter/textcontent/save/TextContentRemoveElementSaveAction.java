/*
 * Removes the element of a given language from a text content. Unlike the element type and max
 * chars actions, manage rights and the latest-version check run on every call, before the element
 * is looked up. A missing element raises an already-removed error, and success is whatever
 * removeElement returns.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.valvonex.wc.ejb.ErrorTag;

/**
 *
 * Save Action to remove a TextContentElement from the TextContent
 *
 */
public class TextContentRemoveElementSaveAction extends TextContentSaveAction
{
	private static final long serialVersionUID = 6418516240705660886L;

	public static final String TYPE = "TextContentRemoveElementSaveAction";

	/**
	 * Returned by getPrecedence; 65, the highest among these save actions.
	 */
	private static final transient short precedence = 65;

	/**
	 * Language whose element is removed; also written into the version comment.
	 */
	private String language;

	private transient boolean successfullApplied = false;

	@Override
	public void applyTo(TextContent textContent, SaveContext saveContext)
	{
		// Checks come first, so a caller without manage rights gets that error even when the
		// language has no element.
		Pair<Boolean, ErrorTag> canManage = textContent.canManage();
		if (!canManage.getLeft())
        {
		    throw new TextContentSaveFailureException(
			    ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(textContent.getContentId()),
			    canManage.getRight());
        }
		if (!saveContext.isSaveBasedOnLatestVersion())
		{
		throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(textContent.getContentId()));
		}

		TextContentElement foundElement = textContent.getElementForLanguage(language);
		if (foundElement != null)
		{
			// The version comment is generated even if removeElement returns false, and records
			// the element type with the language.
			successfullApplied = textContent.removeElement(foundElement);
			generateVersionComment("deletion", textContent.getElementType(), language);
		}
		else
		{
			throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENT_LANG_ALREADY_REMOVED.parameterize(textContent.getContentId()));
		}
	}

	@Override
	public boolean isSuccessFullyApplied()
	{
		return successfullApplied;
	}

	@Override
	public short getPrecedence()
	{
		return precedence;
	}
}
