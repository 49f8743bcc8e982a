/*
 * Constant holder with one tag for graphics whose CAD alignment properties are missing; it is
 * built at class load, and the private constructor blocks instances.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags of the graphics document type functions, each a lookup key with its default English text.
 */
public final class GraphicsPluginErrorTags extends ErrorTag
{
	private static final long serialVersionUID = 1L;

	public static final ErrorTag MISSING_CAD_ALIGNMENT_PROPERTIES = makeErrorTag("MISSING_CAD_ALIGNMENT_PROPERTIES", "The CAD alignment properties (origin X, origin Y and orientation) of the graphic are missing.");

	private GraphicsPluginErrorTags()
	{
	}
}
