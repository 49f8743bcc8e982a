/*
 * Decides whether a named perspective counts as present: it must be listed for the version and its
 * file must exist in the perspectives folder.
 */
package com.dorviza.webcenter.doctypes;

import java.io.File;
import java.util.Map;

/**
 * Helpers for the perspectives already made for a document version.
 */
public class PerspectiveUtil
{
	/**
	 * @param perspectives file name of each perspective by its name
	 * @return whether the named perspective is listed and its file is in the folder
	 */
	public static boolean hasPerspective(String perspectivesDir, Map<String, String> perspectives, String name)
	{
		// A null map counts as having no perspectives and gives false, not an exception. A name
		// that is listed but whose file is gone is also false.
		String fileName = perspectives == null ? null : perspectives.get(name);
		return fileName != null && new File(perspectivesDir, fileName).exists();
	}
}
