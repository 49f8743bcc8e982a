/*
 * Maps each status to the string stored in XML, which toString also returns.
 */
package com.dorviza.webcenter.textcontent;

/**
 * Whether the smart names of a smart-name text have been resolved into its text.
 */
public enum TextDataResolvedStatus
{
	NOT_RESOLVED("not-resolved"),
	RESOLVED("resolved"),
	FAILED_RESOLVE("failed-resolve");

	private final String value;

	private TextDataResolvedStatus(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * Accepts the value or the constant name, ignoring case; anything else gives null.
	 */
	public static TextDataResolvedStatus toEnum(String value)
	{
		for (TextDataResolvedStatus status : values())
		{
			// Example: "Resolved", "RESOLVED" and "resolved" all give RESOLVED, and
			// "failed_resolve" matches by the constant name. A null value matches nothing, because
			// equalsIgnoreCase returns false for null.
			if (status.value.equalsIgnoreCase(value) || status.name().equalsIgnoreCase(value))
			{
				return status;
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
