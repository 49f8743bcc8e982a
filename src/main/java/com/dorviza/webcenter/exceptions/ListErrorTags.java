/*
 * Holds list-related ErrorTag constants, each a lookup key plus a default message; the final class
 * with a private constructor serves only as a holder of static fields.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class ListErrorTags extends ErrorTag
{

	private static final long serialVersionUID = -1711515712695383862L;

	/**
	 * The key LISTERR_INPUTDOC differs from the field name.
	 */
	public static final ErrorTag INVALIDINPUTDOCEXCEPTION_TAG = makeErrorTag("LISTERR_INPUTDOC",
			"Please specify a valid input document.");

	public static final ErrorTag LISTERR_LISTINITFAILED = makeErrorTag("LISTERR_LISTINITFAILED", "List cannot be initialized.");

	public static final ErrorTag LISTERR_LISTNOTCREATEDINDB = makeErrorTag("LISTERR_LISTNOTCREATEDINDB", "List cannot be created in database.");
	
	public static final ErrorTag LISTERR_LISTALREADYEXISTS = makeErrorTag("LISTERR_LISTALREADYEXISTS", "Specified list already exists.");
	
  /**
   * {0} is the folder name, shown between escaped double quotes.
   */
  public static final ErrorTag LIST_DELFOLDER_DOCINUSE = makeErrorTag("LIST_DELFOLDER_DOCINUSE",
  "The Folder cannot be deleted because it contains Document(s) that is in use by a list. Folder: \"{0}\"");  
	
	private ListErrorTags()
	{}
}
