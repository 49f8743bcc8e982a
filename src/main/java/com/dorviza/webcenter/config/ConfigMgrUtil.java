/*
 * Decides from a document type id and a file name whether the viewer shows a file of the Other
 * type, using a fixed extension set and a licence check.
 */
package com.dorviza.webcenter.config;

import com.dorviza.webcenter.cache.ViewableOtherLicense;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Answers from the viewer configuration: which files of the "Other" document type the viewer
 * shows, by file extension, behind the licence for additional file types.
 */
public class ConfigMgrUtil
{
	private static final String OTHER_DOC_TYPE_ID = "00001_0000000005";

	private static final Set<String> VIEWABLE_OTHER_EXTENSIONS = new HashSet<String>(Arrays.asList("pdf", "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff"));

	/**
	 * True for a file of the "Other" document type whose extension the viewer shows, with the
	 * licence for additional file types.
	 */
	public static boolean isViewableOther(String shortDocTypeId, String fileName)
	{
		// The id match ignores case, and the licence is checked last, only for a matching type and
		// a non-null name.
		if (!OTHER_DOC_TYPE_ID.equalsIgnoreCase(shortDocTypeId) || fileName == null || !ViewableOtherLicense.hasLicense())
		{
			return false;
		}
		int dot = fileName.lastIndexOf('.');
		// The text after the last dot is lowercased: Scan.TIFF gives tiff and passes, a.tar.gz
		// gives gz and fails, and a name with no dot or ending in a dot fails.
		return dot >= 0 && VIEWABLE_OTHER_EXTENSIONS.contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
	}
}
