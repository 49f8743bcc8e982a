/*
 * Defines the four workflow states, each carrying its string from TextContentConstants. toString
 * returns that string, so a state prints the way it is stored, and getEnumFor maps stored or
 * client text back to a constant. TableContent starts in DRAFT and derives its state from its
 * elements.
 */
package com.dorviza.webcenter.textcontent;

/**
 * Workflow state of a language element or of a whole content. The value is the form written to
 * the content XML and exchanged with the client.
 */
public enum ContentState
{
	DRAFT(TextContentConstants.DRAFT),
	READY_FOR_APPROVAL(TextContentConstants.READY_FOR_APPROVAL),
	APPROVED(TextContentConstants.APPROVED),
	REJECTED(TextContentConstants.REJECTED);

	private final String value;

	private ContentState(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * Accepts the value ("signed-off") or the constant name ("APPROVED"), ignoring case; anything
	 * else gives null.
	 */
	public static ContentState getEnumFor(String value)
	{
		for (ContentState state : values())
		{
			if (state.value.equalsIgnoreCase(value) || state.name().equalsIgnoreCase(value))
			{
				return state;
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
