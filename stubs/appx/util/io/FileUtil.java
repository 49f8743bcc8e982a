/*
 * Stand-in for the outside library class appx.util.io.FileUtil (not available from Maven
 * Central): a small working replacement with the members the project calls.
 */
package appx.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public final class FileUtil
{
	private FileUtil()
	{
	}

	/**
	 * Copies src to dest through a buffer of bufferSize bytes.
	 * @param overwrite whether an existing dest is replaced; when false an existing dest fails
	 * @throws IOException when src can't be read, dest exists and overwrite is false, or the copy fails
	 */
	public static void copyFile(File src, File dest, int bufferSize, boolean overwrite) throws IOException
	{
		if (dest.exists() && !overwrite)
		{
			throw new IOException("File exists: " + dest);
		}
		byte[] buffer = new byte[bufferSize];
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest))
		{
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
			}
		}
	}

	/**
	 * Deletes file, or a folder with all it holds.
	 * @throws IOException when something can't be deleted
	 */
	public static void delete(File file) throws IOException
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				delete(child);
			}
		}
		if (file.exists() && !file.delete())
		{
			throw new IOException("Cannot delete " + file);
		}
	}

	/**
	 * Splits a file name (or path) at the last dot of its last part.
	 * @param lowerCaseExtension whether the extension is given in lower case
	 * @return {base, extension}, the extension without the dot and "" when there is none
	 */
	public static String[] getNameBaseAndExtension(String name, boolean lowerCaseExtension)
	{
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		int dot = name.lastIndexOf('.');
		if (dot <= slash)
		{
			return new String[] { name, "" };
		}
		String ext = name.substring(dot + 1);
		return new String[] { name.substring(0, dot), lowerCaseExtension ? ext.toLowerCase() : ext };
	}
}
