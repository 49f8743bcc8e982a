/*
 * Creates uniquely named temporary files in one folder, which it makes first if it is missing.
 */
package com.dorviza.util;

import java.io.File;
import java.io.IOException;

/**
 * Makes temporary files in one folder.
 */
public class TempFileUtils
{
	private final File _dir;

	/**
	 * @param dir the folder for the temporary files; made when missing
	 */
	public TempFileUtils(File dir)
	{
		_dir = dir;
	}

	/**
	 * @param deleteOnExit whether the file is deleted when the VM ends
	 * @return a new empty file prefix...suffix with a unique name in the folder
	 */
	public File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws IOException
	{
		// Runs before every file is created, so the folder comes back if it has been deleted; its
		// result is not checked.
		_dir.mkdirs();
		// File.createTempFile wants a prefix of at least three characters, and a null suffix
		// becomes ".tmp".
		File file = File.createTempFile(prefix, suffix, _dir);
		if (deleteOnExit)
		{
			file.deleteOnExit();
		}
		return file;
	}
}
