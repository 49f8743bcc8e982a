/*
 * One decoded piece of a smart-name text, either plain text or a smart name, told apart only by
 * whether smartName is null.
 */
package com.dorviza.webcenter.smartnames;

/**
 * A piece of a text with smart names: either plain text or one smart name.
 */
public final class SmartNameStringPart
{
	private final String text;

	private final SmartName smartName;

	/**
	 * Private, so parts come only from the two factories, each of which sets exactly one of the
	 * two fields.
	 */
	private SmartNameStringPart(String text, SmartName smartName)
	{
		this.text = text;
		this.smartName = smartName;
	}

	public static SmartNameStringPart makePlainTextPart(String text)
	{
		return new SmartNameStringPart(text, null);
	}

	public static SmartNameStringPart makeSmartNamePart(SmartName smartName)
	{
		return new SmartNameStringPart(null, smartName);
	}

	public boolean isTextPart()
	{
		// A part made by makeSmartNamePart(null) counts as a text part with null text, because the
		// kind is judged by smartName alone.
		return smartName == null;
	}

	public boolean isSmartNamePart()
	{
		return smartName != null;
	}

	public String getAsText()
	{
		return text;
	}

	public SmartName getAsSmartName()
	{
		return smartName;
	}

	@Override
	public String toString()
	{
		// A text part made with null text returns null here.
		return isTextPart() ? text : smartName.toString();
	}
}
