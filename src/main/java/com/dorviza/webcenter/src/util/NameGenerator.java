/*
 * Adds and strips a trailing " (deleted N)" mark. buildNextDeletedName derives the next mark from
 * the highest mark so far, and getUndeletedName removes the last mark again.
 */
package com.dorviza.webcenter.src.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names of deleted objects: a deleted object keeps its name with the mark " (deleted N)", N
 * counting up per name, so that its live name is free again.
 */
public class NameGenerator
{
	/**
	 * The greedy first group takes everything but the last mark, so "A (deleted 1) (deleted 2)"
	 * splits into "A (deleted 1)" and 2. (?s) lets a name span line breaks.
	 */
	private static final Pattern DELETED_NAME = Pattern.compile("(?s)(.*) \\(deleted (\\d+)\\)");

	/**
	 * @param existingName the highest deleted name of the name, or the name itself
	 * @param isOriginalName true when existingName is the name itself and not a deleted name
	 * @return the deleted name that follows existingName
	 */
	public static String buildNextDeletedName(String existingName, boolean isOriginalName)
	{
		Matcher m = DELETED_NAME.matcher(existingName);
		// "Plan (deleted 3)" gives "Plan (deleted 4)" here. With isOriginalName true, the mark
		// counts as part of the name and "Plan (deleted 3) (deleted 1)" is returned.
		if (!isOriginalName && m.matches())
		{
			try
			{
				return m.group(1) + " (deleted " + (Long.parseLong(m.group(2)) + 1) + ")";
			}
			catch (NumberFormatException e)
			{
				// too many digits: start a new mark on the whole name
			}
		}
		return existingName + " (deleted 1)";
	}

	/**
	 * @return name without its deleted mark
	 */
	public static String getUndeletedName(String name)
	{
		Matcher m = DELETED_NAME.matcher(name);
		return m.matches() ? m.group(1) : name;
	}
}
