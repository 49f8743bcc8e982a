/*
 * A HashMap of settings whose typed get returns a value as the requested type, converting it from
 * its text form when it is stored as another type.
 */
package com.dorviza.webcenter.shared.util;

import java.util.HashMap;

/**
 * Settings by key that keep their values' types. A subclass puts every key with its default
 * value first; values read from text (for instance from the database) are converted on read to
 * the type asked for.
 */
public class TypeAwareProperties extends HashMap<String, Object>
{
	private static final long serialVersionUID = 1L;

	/**
	 * @return the value of key as type, or null when the key is missing or can't be converted
	 */
	public <T> T get(String key, Class<T> type)
	{
		return get(key, type, null);
	}

	/**
	 * @return the value of key as type, the value converted from its text form when it is stored
	 * as another type, or defaultValue when the key is missing, null or can't be converted
	 */
	public <T> T get(String key, Class<T> type, T defaultValue)
	{
		Object value = get(key);
		if (value == null)
		{
			return defaultValue;
		}
		// A value already of the type is returned as is, without conversion.
		if (type.isInstance(value))
		{
			return type.cast(value);
		}
		// Numbers and booleans use the trimmed text, while String gets the untrimmed toString.
		String text = value.toString().trim();
		try
		{
			if (type == String.class)
			{
				return type.cast(value.toString());
			}
			if (type == Boolean.class)
			{
				// Never falls back to the default: "1" or "true" in any case gives true, and
				// anything else, e.g. "yes", gives false.
				return type.cast(Boolean.valueOf("1".equals(text) || "true".equalsIgnoreCase(text)));
			}
			if (type == Integer.class)
			{
				// A stored Double 5.0 requested as Integer reads "5.0", fails to parse and gives
				// the default.
				return type.cast(Integer.valueOf(text));
			}
			if (type == Long.class)
			{
				return type.cast(Long.valueOf(text));
			}
			if (type == Double.class)
			{
				return type.cast(Double.valueOf(text));
			}
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
		// Types other than these five give the default.
		return defaultValue;
	}
}
