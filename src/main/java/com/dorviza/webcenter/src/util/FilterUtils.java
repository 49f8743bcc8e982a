package com.dorviza.webcenter.src.util;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class FilterUtils {
	/**
	 * Generates the XML code for filtering options.
	 */
	public static String dumpFilterXML(String key, Vector options, boolean includeAll) {
		// Builds one mod_option element per entry, e.g. "weeks_2" gives type="weeks" value="2" and
		// "7" gives type="days" value="7". Entries must be Strings.
		StringBuffer buf = new StringBuffer();
		buf.append("<" + key + ">");
		if (includeAll) {
			// The ALL option, if requested, always comes first with value 0.
			buf.append("<mod_option type=\"ALL\" value=\"0\" />");
		}
		if (options != null) {
			for (int i = 0; i < options.size(); i++) {
				buf.append("<mod_option ");
				String optionval = (String) options.elementAt(i);
				if (optionval.contains("_")) {
					// Only the first two parts are used; any text after a second '_' is dropped.
					String[] optionsElems = optionval.split("_");
					if (optionsElems.length > 1) {
						buf.append(" type=\"" + optionsElems[0] + "\" ");
						buf.append(" value=\"" + optionsElems[1] + "\" ");
						buf.append("/>");
					}
				} else {
					buf.append("type=\"days\" value=\""+ (String)options.elementAt(i) + "\" />");
				}
			}
		}
		buf.append("</" + key + ">");
		return buf.toString();
	}

	/**
	 * Takes a simple filter/search pattern that may (or may not) contain wildcards ('*' and '?') and transforms it to
	 * a valid regular expression.
	 *
	 * Characters from the textPattern that are special to regular expressions are escaped. Wildcards in the
	 * textPattern are translated to their regex equivalent; '*' -> '.*' and '?' -> '.'.
	 *
	 * @param textPattern The text pattern to transform.
	 * @param preProcess When 'true' the pattern is preprocessed like literal expressions.
	 * @return A valid regex.
	 */
	public static String generateRegex(String textPattern, boolean preProcess){
		String preprocessedTextPattern = null;
		if(preProcess) {
			preprocessedTextPattern = preprocessPattern(textPattern);
		}
		else{
			preprocessedTextPattern = textPattern;
		}
		// Protect characters that have a special meaning in regular expressions
		preprocessedTextPattern = "^" + escapeRegexSpecials(preprocessedTextPattern) + "$";
		return preprocessedTextPattern.replaceAll("\\?", ".").replaceAll("\\*", ".*");
	}

	/**
	 * Preprocesses the given filter pattern.
	 *
	 * If there are no wildcards the resulting pattern will mimic the literal expression:
	 * pattern -> *pattern*
	 *
	 * @param textPattern The filter pattern.
	 * @return The preprocessed filter.
	 */
	private static String preprocessPattern(String textPattern) {
		// An empty pattern matches everything, and "abc" becomes "*abc*", i.e. "^.*abc.*$".
		if (textPattern.length() == 0){
			textPattern = "*";
		} else if (textPattern.indexOf('?') == -1 && textPattern.indexOf('*') == -1){
			textPattern = '*' + textPattern + '*';
    }
		return textPattern;
	}

	/** Escape the characters used by regular expressions. */
	private static String escapeRegexSpecials(String text) {
    String[] specials = {"/", ".", "+", "|", "(", ")", "[", "]", "{", "}", "\\", "^", "$"};
		// Builds an alternation that captures any one special character. The replacement puts a
		// backslash before each match.
		String regexp = "(\\" + StringUtils.join(specials, "|\\") + ")";
		return text.replaceAll(regexp, "\\\\$1");
	}
}
