/*
 * An immutable entry built through three factories. The package-private constructor and getters
 * let LabelEntryEncodingUtil read and rebuild an entry of any kind.
 */
package com.dorviza.webcenter.src.util.i18n;

import java.io.Serializable;

/**
 * One piece of a label shown to users: a key translated from a bundle, a fixed text, or a key
 * translated from a bundle that falls back to a given text when the bundle lacks the key. A
 * label is an array of entries shown one after the other.
 */
public class LabelEntry implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kind of a label entry.
	 */
	enum Type
	{
		/**
		 * Constant names are stored in encoded labels and read back with valueOf, so renaming a
		 * constant turns stored labels of that kind into plain text.
		 */
		TRANSLATED,
		STATIC,
		OPTIONALLY_TRANSLATED;
	}

	private final Type type;
	private final String bundle;
	private final String key;
	/**
	 * Set for STATIC (the text) and OPTIONALLY_TRANSLATED (the fallback). It is null for
	 * TRANSLATED, just as bundle and key are null for STATIC.
	 */
	private final String text;

	LabelEntry(Type type, String bundle, String key, String text)
	{
		this.type = type;
		this.bundle = bundle;
		this.key = key;
		this.text = text;
	}

	public static LabelEntry makeTranslatedStringLabelEntry(String bundle, String key)
	{
		return new LabelEntry(Type.TRANSLATED, bundle, key, null);
	}

	public static LabelEntry makeStaticStringLabelEntry(String text)
	{
		return new LabelEntry(Type.STATIC, null, null, text);
	}

	/**
	 * @param fallbackText shown when the bundle has no text for the key (or the key is empty)
	 */
	public static LabelEntry makeOptionallyTranslatedStringLabelEntry(String bundle, String key, String fallbackText)
	{
		return new LabelEntry(Type.OPTIONALLY_TRANSLATED, bundle, key, fallbackText);
	}

	Type getType()
	{
		return type;
	}

	String getBundle()
	{
		return bundle;
	}

	String getKey()
	{
		return key;
	}

	String getText()
	{
		return text;
	}
}
