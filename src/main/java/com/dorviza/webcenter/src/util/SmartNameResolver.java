/*
 * Builds names by replacing each bracketed token of a pattern. ID tokens take the "id" property,
 * zero-padded. Every other token takes the property named by its lower-cased text. Tokens with no
 * value stay as written. The long ResolveSmartName overload fills the properties from its
 * arguments, adds dates through processDatesInName, then runs the same replacement.
 */
package com.dorviza.webcenter.src.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the smart names of a name pattern (automatic project and document names): each
 * [name] is replaced by the property of that name (lower case, e.g. [Project Name] by
 * "project name"), [ID:n] by the "id" property padded with zeros to n digits (a project adds an
 * identifier, [ID:n:identifier], that is dropped with it), and
 * [Date:format] by today's date in that format. Unknown smart names stay as they are.
 */
public class SmartNameResolver
{
	/**
	 * A token is a bracket pair with no bracket inside it, so "[a[b]]" yields only "[b]".
	 */
	private static final Pattern SMART_NAME = Pattern.compile("\\[([^\\[\\]]+)\\]");

	/**
	 * Case-insensitive. It matches [ID], [ID:n] and [ID:n:anything], capturing n only when digits
	 * follow the first colon.
	 */
	private static final Pattern ID = Pattern.compile("(?i)\\[ID(?::(\\d+))?(?::[^\\]]*)?\\]");

	private static final String DATE_PREFIX = "date:";

	public static String ResolveSmartName(String name, Properties properties)
	{
		return ResolveSmartName(name, properties, false);
	}

	/**
	 * @param resolveID whether [ID:n] is filled from the "id" property too
	 */
	public static String ResolveSmartName(String name, Properties properties, boolean resolveID)
	{
		if (name == null)
		{
			return null;
		}
		Matcher matcher = SMART_NAME.matcher(name);
		StringBuffer resolved = new StringBuffer();
		while (matcher.find())
		{
			String smartName = matcher.group(1);
			String value = null;
			Matcher id = ID.matcher(matcher.group());
			if (id.matches())
			{
				// When resolveID is false, or there is no "id" property, the ID token is left as
				// written instead of being looked up as an ordinary property.
				if (resolveID && properties.getProperty("id") != null)
				{
					value = padID(properties.getProperty("id"), id.group(1));
				}
			}
			else
			{
				// Lower-casing makes [Project Name] and [project name] find the same key, so
				// properties must be stored under lower-case keys.
				value = properties.getProperty(smartName.toLowerCase(Locale.ROOT));
			}
			// quoteReplacement keeps a "$" or "\" in a value literal; otherwise appendReplacement
			// would read them as group references.
			matcher.appendReplacement(resolved, Matcher.quoteReplacement(value != null ? value : matcher.group()));
		}
		matcher.appendTail(resolved);
		return resolved.toString();
	}

	/**
	 * The name a pushed-through document gets: the rename pattern filled with the project,
	 * customer, document and version.
	 */
	public static String ResolveSmartName(String templateName, String projectName, String companyName, String companyLegalName, String documentName,
			long versionCounter, long id, String renamePattern)
	{
		Properties properties = new Properties();
		putIfSet(properties, "project templatename", templateName);
		putIfSet(properties, "project name", projectName);
		putIfSet(properties, "customer shortname", companyName);
		putIfSet(properties, "customer name", companyLegalName);
		putIfSet(properties, "document name", documentName);
		properties.put("document version", Long.toString(versionCounter));
		// A negative id means there is none: no "id" property is set, and ID tokens remain in the
		// result.
		if (id >= 0)
		{
			properties.put("id", Long.toString(id));
		}
		// Dates must be added before the replacement, because date tokens are resolved only as
		// ordinary properties under their lower-cased key.
		processDatesInName(renamePattern, properties, true);
		return ResolveSmartName(renamePattern, properties, id >= 0);
	}

	/**
	 * The number of digits of [ID:n] in the name; 0 when the name has no counter or no length.
	 */
	public static int getIDCounterLength(String name)
	{
		Matcher id = ID.matcher(name == null ? "" : name);
		// Only the first ID token counts: "Doc_[ID:5]" gives 5, and "Doc_[ID]" gives 0.
		if (id.find() && id.group(1) != null)
		{
			return Integer.parseInt(id.group(1));
		}
		return 0;
	}

	/**
	 * The name without its [ID] counter.
	 */
	public static String resolveWithoutID(String name)
	{
		// Every ID token is removed with nothing in its place, so "Doc_[ID:4]" becomes "Doc_".
		return name == null ? null : ID.matcher(name).replaceAll("");
	}

	/**
	 * Adds the dates the name asks for, [Date:yyyyMMdd] as property "date:yyyymmdd"; with
	 * overwrite an existing value is replaced.
	 */
	public static void processDatesInName(String name, Properties properties, boolean overwrite)
	{
		if (name == null)
		{
			return;
		}
		Matcher matcher = SMART_NAME.matcher(name);
		Date now = new Date();
		while (matcher.find())
		{
			String smartName = matcher.group(1);
			String key = smartName.toLowerCase(Locale.ROOT);
			if (key.startsWith(DATE_PREFIX) && (overwrite || !properties.containsKey(key)))
			{
				// The key is lower-cased but the format keeps its case, so [Date:yyyyMMdd] is
				// stored under "date:yyyymmdd" and still formats month MM, not minute mm. A format
				// SimpleDateFormat rejects throws IllegalArgumentException.
				properties.put(key, new SimpleDateFormat(smartName.substring(DATE_PREFIX.length())).format(now));
			}
		}
	}

	private static String padID(String id, String length)
	{
		StringBuilder padded = new StringBuilder(id);
		int digits = length == null ? 0 : Integer.parseInt(length);
		// Id "7" with length "4" becomes "0007". An id already that long or longer, or a missing
		// length, leaves the id unchanged.
		while (padded.length() < digits)
		{
			padded.insert(0, '0');
		}
		return padded.toString();
	}

	private static void putIfSet(Properties properties, String key, String value)
	{
		if (value != null)
		{
			properties.put(key, value);
		}
	}
}
