/*
 * Constant holder for the Collada and 3D error tags, made once at class load by makeErrorTag; the
 * private constructor blocks instances, and most texts hold numbered markers that need values
 * where the tag is used.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags of the Collada and 3D functions, each a lookup key with its default English text.
 */
public final class ColladaErrorTags extends ErrorTag
{
	private static final long serialVersionUID = 1L;

	public static final ErrorTag COLLADA_TO_JSON_RENAME_ERROR = makeErrorTag("COLLADA_TO_JSON_RENAME_ERROR", "The file \"{0}\" could not be renamed.");
	public static final ErrorTag COLLADA_TO_JSON_WV3DS_ERROR = makeErrorTag("COLLADA_TO_JSON_WV3DS_ERROR", "The 3D conversion failed: {0}");
	/**
	 * This text has two markers: by its wording, {0} is the extension and {1} the file name.
	 */
	public static final ErrorTag COLLADA_TO_JSON_WV3DS_INVALID_EXTENSION = makeErrorTag("COLLADA_TO_JSON_WV3DS_INVALID_EXTENSION", "The extension \"{0}\" of the file \"{1}\" can't be converted to 3D.");
	/**
	 * By its wording, {0} is the file's size and {1} the limit, in whatever units the caller
	 * passes.
	 */
	public static final ErrorTag COLLADA_TO_JSON_WV3DS_LIMIT_SIZE_ERROR = makeErrorTag("COLLADA_TO_JSON_WV3DS_LIMIT_SIZE_ERROR", "The file is too large for the 3D conversion: {0} (at most {1}).");
	public static final ErrorTag NO_COLLADA_PERSPECTIVE_AVAILABLE = makeErrorTag("NO_COLLADA_PERSPECTIVE_AVAILABLE", "There is no Collada perspective for \"{0}\".");
	/**
	 * This is the only tag in this class whose text has no marker to fill.
	 */
	public static final ErrorTag PRINT_MODELING_NO_PROFILE_ERROR = makeErrorTag("PRINT_MODELING_NO_PROFILE_ERROR", "No print modeling profile is set up.");

	private ColladaErrorTags()
	{
	}
}
