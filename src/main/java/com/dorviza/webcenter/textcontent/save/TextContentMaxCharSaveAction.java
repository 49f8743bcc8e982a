/*
 * Sets a text content's max chars value when a non-null request differs from the stored one, after
 * checking manage rights and that the save is based on the latest version.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TextContent;
import com.valvonex.wc.ejb.ErrorTag;

/**
 * 
 * Save Action to update MaxChars of a TextContent
 *
 */
public class TextContentMaxCharSaveAction extends TextContentSaveAction
{
	private static final long serialVersionUID = 8395641207932752891L;

	public static final String TYPE = "TextContentMaxCharSaveAction";

	/**
	 * Returned by getPrecedence; 20 for this action.
	 */
	private static final transient short precedence = 20;

	/**
	 * Kept as a string; null means no change is requested, while an empty string clears the stored
	 * value.
	 */
	private String newMaxChars;

	private transient boolean successfullApplied = false;

	@Override
	public void applyTo(TextContent textContent, SaveContext saveContext)
	{
		if (null != newMaxChars && !newMaxChars.equals(textContent.getMaxChars()))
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

			// Example: an empty request stores null while "200" is stored as given; the version
			// comment always receives the raw request.
			textContent.setMaxChars(newMaxChars.isEmpty() ? null : newMaxChars);
			successfullApplied = true;
			generateVersionComment("maxchars", newMaxChars, null);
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
