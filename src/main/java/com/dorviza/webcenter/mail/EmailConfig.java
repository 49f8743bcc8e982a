/*
 * Wraps a Properties object of mail settings and hands out typed values, looked up by the key
 * constants.
 */
package com.dorviza.webcenter.mail;

import java.io.Serializable;
import java.util.Properties;

/**
 * The mail settings of the server (wc_mailsettings_host_url, wc_mailsettings_host_port,
 * wc_mailsettings_from_address, ...): the SMTP host that notifications are sent to and how.
 */
public class EmailConfig implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String HOST = "wc_mailsettings_host_url";
	public static final String PORT = "wc_mailsettings_host_port";
	public static final String FROM = "wc_mailsettings_from_address";
	public static final String ENABLED = "wc_mailsettings_enabled";

	private final Properties settings;

	public EmailConfig(Properties settings)
	{
		this.settings = settings;
	}

	/**
	 * The value of a setting converted to the given type (String, Integer or Boolean); null when
	 * it is not set.
	 */
	public <T> T get(String key, Class<T> type)
	{
		String value = settings.getProperty(key);
		if (value == null)
		{
			return null;
		}
		if (type == Integer.class)
		{
			// Surrounding spaces are trimmed first; a value that is not a number, such as "25x",
			// throws NumberFormatException.
			return type.cast(Integer.valueOf(value.trim()));
		}
		if (type == Boolean.class)
		{
			// Boolean.valueOf gives true only for "true" in any letter case; "yes" or "1" give
			// false.
			return type.cast(Boolean.valueOf(value.trim()));
		}
		// Any other type gets the raw, untrimmed text; a type that a String can't be cast to
		// throws ClassCastException.
		return type.cast(value);
	}
}
