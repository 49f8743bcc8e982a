package com.dorviza.webcenter.mail;

import java.util.Locale;
import java.util.function.Function;

/**
 * Base of the notification managers: what the notification XML is localized with. The templates
 * that turn it into mails can be customized in the notification templates folder
 * (TemplateDirectoryUtil).
 */
public abstract class Customizable
{
	/**
	 * Gives the locale of a recipient's language code; dates in the notification XML are
	 * formatted with it.
	 */
	protected static final Function<String, Locale> _languageMgr = language -> (language == null || language.isEmpty()) ? Locale.ENGLISH
			: Locale.forLanguageTag(language.replace('_', '-'));
}
