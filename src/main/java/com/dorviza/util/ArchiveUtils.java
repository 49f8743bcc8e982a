package com.dorviza.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Provide convenience methods to facilitate handling of archive files. At time of writing only ZIP files are supported.
 *
 */
public class ArchiveUtils
{

	/**
	 * Writes the whole stream as a single entry. It closes the input stream and the entry but
	 * leaves zos open, so more entries can follow; the caller must finish or close zos.
	 */
	public static void addEntry(String zipEntryName, InputStream in, ZipOutputStream zos) throws IOException, IllegalArgumentException
	{
		if (null == zipEntryName || 0 == zipEntryName.length())
		{
			throw new IllegalArgumentException("The parameter zipEntryName is invalid. It cannot be null or blank");
		}
		
		if (null == in)
		{
			throw new IllegalArgumentException("The InputStream parameter is invalid. It cannot be null");
		}

		if (null == zos)
		{
			throw new IllegalArgumentException("The ZipOutputStream parameter is invalid. It cannot be null");
		}
		
		ZipEntry zipEntry = new ZipEntry( zipEntryName );
		// ZipOutputStream throws ZipException if an entry with this name was already written to
		// zos.
		zos.putNextEntry(zipEntry);
		// 16 * 8192 = 131072 bytes (128 KiB) are copied per read.
		byte[] buffer = new byte[16*8192];		
		while (true)
		{
			int bytesRead = in.read(buffer);
			if (bytesRead == -1)
			{
				break;
			}
			else
			{
				zos.write(buffer, 0, bytesRead);
			}
		}
		in.close();
		zos.closeEntry();
	}

	/**
	 * 
	 * @param zf
	 * @param entryName
	 * @return boolean, true if entryname exists, false if not.
	 */
	public static boolean entryExists(ZipFile zf, String entryName)
	{
		boolean doesExist = false;
		// Unlike the other methods here, there is no argument check; a null zf throws
		// NullPointerException.
		ZipEntry ze = zf.getEntry(entryName);
		if (null != ze)
		{
			doesExist = true;
		}
		return doesExist;
	}
	
	/**
	 * Extract the zip entry described by the entryName
	 * @param zf
	 * @param entryName
	 * @param outputFileAbsolutePath
	 * @throws FileNotFoundException
	 * @throws IOException 
	 * @throws IllegalArgumentException
	 */
	public static void extractEntry(ZipFile zf, String entryName, String outputFileAbsolutePath) throws FileNotFoundException, IOException, IllegalArgumentException
	{
		if (null == zf)
		{
			throw new IllegalArgumentException("The ZipFile parameter is invalid. It cannot be null");
		}

		if (null == entryName || 0 == entryName.length())
		{
			throw new IllegalArgumentException("The entryName parameter is invalid. It cannot be null or blank");
		}

		if (null == outputFileAbsolutePath || 0 == outputFileAbsolutePath.length())
		{
			throw new IllegalArgumentException("The outputFileAbsolutePath parameter is invalid. It cannot be null or blank");
		}

		ZipEntry ze = zf.getEntry(entryName);
		// A missing entry is silently skipped and no file is written, so callers that need to know
		// should check entryExists first.
		if (null != ze)
		{
			InputStream is = zf.getInputStream(ze);	
			FileUtils.copyFile(is, outputFileAbsolutePath);
		}
	}
	
}
