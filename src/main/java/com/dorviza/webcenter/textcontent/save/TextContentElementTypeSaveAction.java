/*
 * Changes a text content's element type when the requested type differs from the current one; only
 * then are manage rights and a save based on the latest version required, and a version comment
 * records the new type. The success flag also tells the caller that the thumbnail must be updated.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TextContent;
import com.valvonex.wc.ejb.ErrorTag;

/**
 * 
 * Save Action to update the ElementType of a TextContent
 *
 */
public class TextContentElementTypeSaveAction extends TextContentSaveAction
{
	private static final long serialVersionUID = 8395641207932752890L;

	public static final String TYPE = "TextContentElementTypeSaveAction";

	/**
	 * Returned by getPrecedence; 30 for this action.
	 */
	private static final transient short precedence = 30;
	
	private String newElementType;

	private transient boolean successfullApplied = false;

	@Override
	public void applyTo(TextContent textContent, SaveContext saveContext)
	{
		// An unchanged type returns without any permission or version check and leaves the action
		// unapplied.
		if (!newElementType.equals(textContent.getElementType()))
		{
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

			textContent.setElementType(newElementType);
			successfullApplied = true;
			// The new type is passed as the comment value, with no language.
			generateVersionComment("elementtype", newElementType, null);
		}
	}

	@Override
	public boolean isSuccessFullyApplied()
	{
		return successfullApplied;
	}

	/**
	 * 
	 * @return true whenever the element type was changed, so the thumbnail
	 *         needs to be updated.
	 */
	@Override
	public boolean doesThumbnailRequireUpdate()
	{
		return successfullApplied;
	}

	@Override
	public short getPrecedence()
	{
		return precedence;
	}

}
