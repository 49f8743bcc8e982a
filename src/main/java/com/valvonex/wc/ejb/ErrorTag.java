/*
 * Immutable, serializable error description. Constants are built once without parameters, and each
 * use gets a fresh copy from parameterize, so shared constants never change. toString renders the
 * default text, which the remote exception uses for its message.
 */
package com.valvonex.wc.ejb;

import java.io.Serializable;

/**
 * An error a client can show in its own language: the language tag to look the text up by, the
 * default English text with placeholders {0}, {1} ..., and the values for those placeholders.
 * The classes named *ErrorTags hold the tags as constants made by makeErrorTag; parameterize
 * gives a copy that carries values.
 */
public class ErrorTag implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every tag that has no parameters; an empty array has no elements that could be
	 * changed.
	 */
	private static final Object[] NO_PARAMETERS = new Object[0];

	private final String _tag;
	private final String _defaultMessage;
	private final String _languageTag;
	private final Object[] _parameters;

	/**
	 * No-argument constructor for subclasses: every text field is null and the parameter list is
	 * empty.
	 */
	protected ErrorTag()
	{
		this(null, null, null, NO_PARAMETERS);
	}

	private ErrorTag(String tag, String defaultMessage, String languageTag, Object[] parameters)
	{
		_tag = tag;
		_defaultMessage = defaultMessage;
		_languageTag = languageTag;
		_parameters = parameters;
	}

	/**
	 * A tag whose language tag is tag itself.
	 */
	protected static ErrorTag makeErrorTag(String tag, String defaultMessage)
	{
		return makeErrorTag(tag, defaultMessage, tag);
	}

	/**
	 * A tag whose text is looked up under languageTag.
	 */
	protected static ErrorTag makeErrorTag(String tag, String defaultMessage, String languageTag)
	{
		return new ErrorTag(tag, defaultMessage, languageTag, NO_PARAMETERS);
	}

	/**
	 * @return a copy of this tag carrying params for the placeholders {0}, {1} ... (this tag is
	 * left unchanged)
	 */
	public ErrorTag parameterize(Object... params)
	{
		// Cloning keeps later changes to the caller's array out of the tag. A null varargs array
		// becomes the shared empty one.
		return new ErrorTag(_tag, _defaultMessage, _languageTag, params == null ? NO_PARAMETERS : params.clone());
	}

	public String getLanguageTag()
	{
		return _languageTag;
	}

	public Object[] getParameters()
	{
		// Returns a copy, so callers cannot alter the parameters held by the tag.
		return _parameters.clone();
	}

	/**
	 * @return the default text with each placeholder {n} replaced by the n-th parameter; placeholders
	 * without a parameter stay as they are
	 */
	@Override
	public String toString()
	{
		// Falls back to the tag when no default text is set. For example, default Item {0} in {1}
		// with the single parameter 7 gives Item 7 in {1}; a null parameter prints as null.
		String text = _defaultMessage == null ? _tag : _defaultMessage;
		for (int i = 0; i < _parameters.length; i++)
		{
			text = text.replace("{" + i + "}", String.valueOf(_parameters[i]));
		}
		return text;
	}
}
