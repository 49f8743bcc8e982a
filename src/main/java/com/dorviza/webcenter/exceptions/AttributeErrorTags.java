/*
 * Constant holder for the attribute error tags, created by makeErrorTag at class load; the private
 * constructor blocks instances.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags of the attribute functions, each a lookup key with its default English text.
 */
public final class AttributeErrorTags extends ErrorTag
{
	private static final long serialVersionUID = 1L;

	public static final ErrorTag ATTERROR_ATTRIBUTE_IN_USE = makeErrorTag("ATTERROR_ATTRIBUTE_IN_USE", "The attribute cannot be deleted because it is in use.");
	/**
	 * Narrower form of the in-use tag that names a cascading list configuration as the user of the
	 * attribute.
	 */
	public static final ErrorTag ATTERROR_ATTRIBUTE_IN_USE_BY_CASCADINGLIST_CONFIG = makeErrorTag("ATTERROR_ATTRIBUTE_IN_USE_BY_CASCADINGLIST_CONFIG", "The attribute cannot be deleted because it is used by a cascading list configuration.");

	private AttributeErrorTags()
	{
	}
}
