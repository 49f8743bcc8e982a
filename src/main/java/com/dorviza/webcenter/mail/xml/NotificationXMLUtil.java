/*
 * Holds the XML pieces that every kind of notification uses: host, language, the user who did the
 * action, and date and name helpers. writeField is the single point where a value becomes an XML
 * field, and its rule that null values are left out holds for every writer in the package.
 */
package com.dorviza.webcenter.mail.xml;

import com.dorviza.webcenter.mail.NotificationProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parts of the notification XML shared by all kinds of notifications.
 */
public class NotificationXMLUtil
{
	private static final String HOSTURLTAG = "host_url";
	private static final String LANGUAGETAG = "language";
	private static final String OPERATORROOTTAG = "source_action_user";
	private static final String OPERATORNAMETAG = "user_name";
	private static final String OPERATOREMAILTAG = "user_email";
	private static final String DELEGATENAMETAG = "delegate_name";

	/**
	 * The suffix that the name of a deleted object gets (see NameGenerator).
	 */
	private static final Pattern DELETED_NAME = Pattern.compile("(?s)(.*) \\(deleted (\\d+)\\)");

	public static void writeHostURL(StringBuffer buf, NotificationProperties data) throws InvalidParameterException
	{
		buf.append(Xml.getFieldXml(HOSTURLTAG, data.getHostURL()));
	}

	public static void writeLanguagesDataXML(StringBuffer buf, Function<String, Locale> languageMgr, String language) throws InvalidParameterException
	{
		// languageMgr must map the language to a non-null Locale; the field then holds its BCP 47
		// tag.
		buf.append(Xml.getFieldXml(LANGUAGETAG, languageMgr.apply(language).toLanguageTag()));
	}

	/**
	 * The date in the medium date format of the language; "" for no date.
	 */
	public static String getFormattedDate(Timestamp date, Function<String, Locale> languageMgr, String language)
	{
		if (date == null)
		{
			return "";
		}
		// The same Timestamp is formatted differently for each language's locale, in the medium
		// date style.
		return DateFormat.getDateInstance(DateFormat.MEDIUM, languageMgr.apply(language)).format(date);
	}

	/**
	 * The name without the " (deleted N)" suffix of deleted objects.
	 */
	public static String removeDeletedObjectNameSuffix(String name)
	{
		if (name == null)
		{
			return null;
		}
		Matcher matcher = DELETED_NAME.matcher(name);
		// The whole name must match, so a suffix that is not at the end leaves the name unchanged.
		return matcher.matches() ? matcher.group(1) : name;
	}

	/**
	 * Writes who did the action (and for whom, when it was done as a delegate).
	 */
	public static void writeSourceActionUserInfoXML(StringBuffer buf, Operator operator) throws InvalidParameterException
	{
		// The source_action_user element is always written; a null operator leaves it empty.
		buf.append(Xml.getBeginTag(OPERATORROOTTAG));
		if (operator != null)
		{
			writeField(buf, OPERATORNAMETAG, operator.getUserDisplayName());
			writeField(buf, OPERATOREMAILTAG, operator.getUserEmail());
			// The delegate name is written only when there is a delegate e-mail, and it is left
			// out when the name itself is null.
			if (operator.getDelegateEmail() != null)
			{
				writeField(buf, DELEGATENAMETAG, operator.getDelegateDisplayName());
			}
		}
		buf.append(Xml.getEndTag(OPERATORROOTTAG));
	}

	/**
	 * Writes the field when it has a value (null values are left out).
	 */
	public static void writeField(StringBuffer buf, String tag, Object value) throws InvalidParameterException
	{
		if (value != null)
		{
			// An empty string is still written as an empty field, and a Boolean becomes "true" or
			// "false".
			buf.append(Xml.getFieldXml(tag, value.toString()));
		}
	}
}
