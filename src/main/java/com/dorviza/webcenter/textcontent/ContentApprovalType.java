/*
 * Lists the approval modes, each with the lowercase value used in XML. getEnumFor maps text back
 * to a constant, and toString returns the value, so a constant prints as "one" or "all".
 */
package com.dorviza.webcenter.textcontent;

/**
 * Whether one approval of the approvers settles a language element, or all approvers must
 * approve.
 */
public enum ContentApprovalType
{
	ONE("one"),
	ALL("all");

	private final String value;

	private ContentApprovalType(String value)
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
	public static ContentApprovalType getEnumFor(String value)
	{
		for (ContentApprovalType type : values())
		{
			// A null value matches nothing, because equalsIgnoreCase returns false for null, so
			// the loop ends and null is returned.
			if (type.value.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value))
			{
				return type;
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
