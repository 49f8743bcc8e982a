/*
 * Two stateless helpers: a literal split that keeps empty pieces, and a file-name cleaner.
 */
package com.dorviza.webcenter.src.util;

import java.util.regex.Pattern;

/**
 * String functions.
 */
public class StringHelper
{
	/**
	 * @return the pieces of s between the occurrences of delimiter (taken literally), empty pieces
	 * included
	 */
	public static String[] split(String s, String delimiter)
	{
		// Limit -1 keeps trailing empty pieces, so split("a,,b,", ",") gives "a", "", "b", "".
		return s.split(Pattern.quote(delimiter), -1);
	}

	/**
	 * @return s with each character that a file name cannot hold (\ / : * ? " < > |) replaced by
	 * an underscore
	 */
	public static String replaceIllegalChars(String s)
	{
		return s == null ? null : s.replaceAll("[\\\\/:*?\"<>|]", "_");
	}
}
