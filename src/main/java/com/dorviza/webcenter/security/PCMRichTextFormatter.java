/*
 * Regex-based string rewrites of rich text markup, all static except the conversion to simple
 * text. None of them parses the markup, so tags are matched by pattern only.
 */
package com.dorviza.webcenter.security;

import java.util.regex.Matcher;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Formatting of the rich texts of content (an XHTML body of paragraphs, line breaks and lists):
 * cleaning it into well-formed XML, flattening it to simple text, and preparing it for insertion
 * into HTML.
 */
public class PCMRichTextFormatter
{
	private static final String EMPTY_PARAGRAPH = "<p></p>";

	/**
	 * Makes a rich text well-formed: void tags closed (&lt;br&gt; becomes &lt;br/&gt;), HTML
	 * entities that XML lacks written as numbers, and the line breaks of the source between tags
	 * dropped. Optionally style attributes and empty paragraphs are removed. Null gives "".
	 *
	 * @param removeStyles drop style attributes
	 * @param removeEmptyParagraphs drop paragraphs without content
	 */
	public static String cleanTextDataString(String text, boolean removeStyles, boolean removeEmptyParagraphs)
	{
		if (text == null)
		{
			return "";
		}
		// <br>, <BR /> and <hr class="x"> all become self-closed tags that keep the tag name's
		// case, e.g. <BR/>; their attributes are dropped.
		String cleaned = text.replaceAll("(?i)<(br|hr)(\\s[^>]*?)?\\s*/?>", "<$1/>");
		cleaned = cleaned.replace("&nbsp;", "&#160;");
		// Only whitespace that contains a line break is removed; spaces alone between tags stay.
		cleaned = cleaned.replaceAll(">\\s*[\\r\\n]+\\s*<", "><");
		if (removeStyles)
		{
			// Only double-quoted style attributes preceded by whitespace are matched.
			cleaned = cleaned.replaceAll("\\sstyle=\"[^\"]*\"", "");
		}
		if (removeEmptyParagraphs)
		{
			// Matches paragraphs holding only whitespace, with or without attributes; a paragraph
			// holding <br/> is kept.
			cleaned = cleaned.replaceAll("<p(\\s[^>]*)?>\\s*</p>", "");
		}
		return cleaned.trim();
	}

	/**
	 * Replaces non-breaking and other special spaces by plain spaces.
	 */
	public static String fixSpaces(String text)
	{
		if (text == null)
		{
			return null;
		}
		return text.replaceAll("[\\u00A0\\u2007\\u202F\\u2000-\\u200A\\u3000]", " ");
	}

	/**
	 * The inner HTML of the body, ready to be placed into a page.
	 */
	public static String makeHTMLInsertable(String richText)
	{
		if (richText == null)
		{
			return "";
		}
		// Each tag is removed only at the very start or end of the text, ignoring surrounding
		// whitespace; a text without a body tag comes back unchanged.
		return richText.replaceAll("(?is)^\\s*<body[^>]*>", "").replaceAll("(?is)</body>\\s*$", "");
	}

	/**
	 * Gives empty paragraphs a line break, so that they keep their height.
	 */
	public static String addExtraLineBreakOnEmptyParaTag(String richText)
	{
		if (richText == null)
		{
			return null;
		}
		// Only the exact forms <p></p> and <p/> change; a paragraph with attributes or inner
		// whitespace does not.
		return richText.replace(EMPTY_PARAGRAPH, "<p><br/></p>").replaceAll("<p/>", "<p><br/></p>");
	}

	/**
	 * The text without markup: paragraphs and line breaks become new lines, list items start on a
	 * new line with the given symbol, entities are decoded. Null gives "".
	 */
	public String convertRichToSimpleText(String richText, String listItemSymbol)
	{
		if (richText == null)
		{
			return "";
		}
		// Order matters: breaks and closing block tags become new lines before all tags are
		// stripped, and entities are decoded last, so a decoded &lt; is never taken for a tag.
		String text = richText.replaceAll("(?i)<br\\s*/?>", "\n");
		text = text.replaceAll("(?i)</(p|div|h[1-6])\\s*>", "\n");
		text = text.replaceAll("(?i)</?(ul|ol)(\\s[^>]*)?>", "");
		// Any new lines just before <li> collapse into one, and quoteReplacement keeps $ or \ in
		// the symbol literal; e.g. "<p>a</p><ul><li>b</li></ul>" with "- " gives "a\n- b".
		text = text.replaceAll("(?i)\\n*<li(\\s[^>]*)?>", "\n" + Matcher.quoteReplacement(listItemSymbol));
		text = text.replaceAll("<[^>]*>", "");
		text = StringEscapeUtils.unescapeHtml(text);
		// Only new lines are trimmed at the ends; spaces stay.
		text = text.replaceAll("^\\n+", "").replaceAll("\\n+$", "");
		return text;
	}
}
