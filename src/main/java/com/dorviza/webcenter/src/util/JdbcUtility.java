/*
 * Static readers that take one column of the result set's current row, by label or by 1-based
 * index, and turn SQL NULL into a fixed default so that callers never branch on null for strings,
 * ids or numbers. Only the two byte readers can return null. The caller must position the cursor,
 * for example with rs.next(), before calling any of them.
 */
package com.dorviza.webcenter.src.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads columns of the current row of a result set, by name or by position (from 1). A NULL
 * value reads as "" for strings and ids, false for booleans and 0 for numbers.
 */
public class JdbcUtility
{
	public JdbcUtility()
	{
	}

	public static String getString(ResultSet rs, String column) throws SQLException
	{
		String value = rs.getString(column);
		// A NULL column and an empty one therefore read the same.
		return null == value ? "" : value;
	}

	public static String getString(ResultSet rs, int column) throws SQLException
	{
		String value = rs.getString(column);
		return null == value ? "" : value;
	}

	/**
	 * An id, without the padding a fixed-width column may add.
	 */
	public static String getID(ResultSet rs, String column) throws SQLException
	{
		// trim() drops the spaces a fixed-width CHAR column pads with: "42" stored in CHAR(6)
		// reads as "42    " and comes back as "42". A NULL column gives "".
		return getString(rs, column).trim();
	}

	public static String getID(ResultSet rs, int column) throws SQLException
	{
		return getString(rs, column).trim();
	}

	public static boolean getBoolean(ResultSet rs, String column) throws SQLException
	{
		return rs.getBoolean(column);
	}

	public static boolean getBoolean(ResultSet rs, int column) throws SQLException
	{
		return rs.getBoolean(column);
	}

	public static int getInt(ResultSet rs, String column) throws SQLException
	{
		return rs.getInt(column);
	}

	public static int getInt(ResultSet rs, int column) throws SQLException
	{
		return rs.getInt(column);
	}

	public static short getShort(ResultSet rs, String column) throws SQLException
	{
		return rs.getShort(column);
	}

	public static short getShort(ResultSet rs, int column) throws SQLException
	{
		return rs.getShort(column);
	}

	public static double getDouble(ResultSet rs, String column) throws SQLException
	{
		return rs.getDouble(column);
	}

	public static double getDouble(ResultSet rs, int column) throws SQLException
	{
		return rs.getDouble(column);
	}

	/**
	 * @return the bytes of a binary column, null for NULL
	 */
	public static byte[] getBytes(ResultSet rs, String column) throws SQLException
	{
		return rs.getBytes(column);
	}

	/**
	 * @return the content of a BLOB column, null for NULL
	 */
	public static byte[] getBlobByteArray(ResultSet rs, String column) throws SQLException
	{
		Blob blob = rs.getBlob(column);
		if (null == blob)
		{
			return null;
		}
		// try-with-resources closes the stream even when a read fails. An IOException is rewrapped
		// as SQLException, with the column in the message, so callers handle a single exception
		// type.
		try (InputStream in = blob.getBinaryStream())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int read;
			// read() returns -1 at the end of the stream, which ends the loop; the 8192-byte
			// buffer is only a chunk size, not a limit on the size of the blob.
			while ((read = in.read(buf)) > 0)
			{
				out.write(buf, 0, read);
			}
			return out.toByteArray();
		}
		catch (IOException e)
		{
			throw new SQLException("cannot read " + column, e);
		}
	}
}
