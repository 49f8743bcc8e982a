/*
 * Decides from a file's name whether it is a viewer file, after first checking that it exists as a
 * regular file; null, missing files and directories give false.
 */
package com.dorviza.webcenter.src.root;

import java.io.File;
import java.util.Locale;

/**
 * Knows the files the viewer reads for a document version.
 */
public class DocVersionViewMgr
{
	/**
	 * Extensions of the files that the view generation writes for the viewer.
	 */
	private static final String[] VIEW_FILE_EXTENSIONS = { ".view", ".esvg" };

	/**
	 * Whether the file is one the viewer reads, judged by its extension.
	 */
	public static boolean hasViewFileExtension(File file)
	{
		if (file == null || !file.isFile())
		{
			return false;
		}
		// Lowercasing with Locale.ROOT makes the match ignore case the same way whatever the
		// default locale is; for example "Page1.VIEW" becomes "page1.view" and matches ".view".
		String name = file.getName().toLowerCase(Locale.ROOT);
		for (String extension : VIEW_FILE_EXTENSIONS)
		{
			if (name.endsWith(extension))
			{
				return true;
			}
		}
		return false;
	}
}
