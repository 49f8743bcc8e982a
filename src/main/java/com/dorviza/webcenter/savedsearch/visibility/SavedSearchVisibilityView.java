/*
 * A serializable type with no state of its own beyond its serialization version, so its instances
 * carry no data.
 */
package com.dorviza.webcenter.savedsearch.visibility;

import java.io.Serializable;

/**
 * A row of the visibility of a saved search (Saved_Search_Visibility): to whom a shared saved
 * search is shown. Lists of these are counted when saved searches are written to XML.
 */
public class SavedSearchVisibilityView implements Serializable
{
	private static final long serialVersionUID = 1L;
}
