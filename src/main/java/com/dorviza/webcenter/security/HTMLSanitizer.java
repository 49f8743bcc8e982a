package com.dorviza.webcenter.security;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang.StringEscapeUtils;
import org.owasp.html.AttributePolicy;
import org.owasp.html.CssSchema;
import org.owasp.html.ElementPolicy;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.HtmlStreamEventProcessor;
import org.owasp.html.HtmlStreamEventReceiver;
import org.owasp.html.HtmlStreamEventReceiverWrapper;
import org.owasp.html.PolicyFactory;
import org.owasp.html.Sanitizers;

/**
 * Utility class for validating and sanitizing HTML strings.
 */
public class HTMLSanitizer {

	/**
	 * Passed to CssSchema.withProperties. "rgb()" and "rgba()" are listed so colour properties can
	 * use those functions.
	 */
	static final ImmutableSet<String> CSS_WHITELIST = ImmutableSet.of(
			"background-color", "color", "font-size", "font-weight", "list-style",
			"list-style-image", "list-style-position", "list-style-type", "rgb()",
			"rgba()", "vertical-align", "direction");

	/**
	 * Elements that get some additional white space after them
	 * when they are stripped out.
	 */
	static final ImmutableSet<String> BLOCK_LEVEL_ELEMENTS = ImmutableSet.of(
			"p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "ul", "ol", "li",
			"blockquote"
	);

	/**
	 * Adds white space before elements that will be closed directly
	 */
	static final ImmutableSet<String> DIRECTLY_CLOSED_BLOCK_LEVEL_ELEMENTS = ImmutableSet.of(
			"br"
	);

	/**
	 * css classes that are allowed in the HTML
	 */
	public static final ImmutableSet<String> ALLOWED_CSS_CLASSES = ImmutableSet.of("quotedMessage", "quotedHeader", "quotedContent", "message-timestamp", "mention");

	/**
	 * Sanitizes HTML of discussion messages.
	 * @param unsafeHTML the HTML should be sanitized
	 * @return sanitized HTML
	 */
	public static String sanitizeHTMLForDiscussions(String unsafeHTML) {
		// No preprocessor is given, so quoted parts stay as div markup whose allowed classes pass
		// allowCSSClasses.
		return sanitizeHTML(unsafeHTML);
	}

	/**
	 * Sanitizes HTML with a white list of elements, attributes, styles and css classes.
	 * @param unsafeHTML the HTML should be sanitized
	 * @param preprocessors that needs to be invoked while sanitizing the HTML
	 * @return sanitized HTML
	 */
	private static String sanitizeHTML(String unsafeHTML, HtmlStreamEventProcessor... preprocessors) {
		HtmlPolicyBuilder policyBuilder = new HtmlPolicyBuilder();
		for (HtmlStreamEventProcessor pp : preprocessors) {
			policyBuilder.withPreprocessor(pp);
		}

		// The combined policy accepts what any joined part accepts. Tables become div and span
		// elements, and class values are reduced to ALLOWED_CSS_CLASSES.
		PolicyFactory policy = policyBuilder
				.allowElements("cursor")
				.allowCommonBlockElements()
				.allowCommonInlineFormattingElements()
				.allowStyling(CssSchema.withProperties(CSS_WHITELIST))
				.allowAttributes("color").onElements("font")
				.allowAttributes("data-mention-type", "data-mention-id", "data-mention-delegate-id", "timestamp").onElements("span")
				.allowAttributes("contenteditable").matching(true,"true","false").globally()
				.allowAttributes("dir").globally()
				.toFactory()
				.and(Sanitizers.LINKS)
				.and(Sanitizers.IMAGES)
				.and(tableRewritingPolicy())
				.and(allowCSSClasses());

		return policy.sanitize(unsafeHTML);
	}

	/**
	 * Strip out the HTML tags and replace by white spaces.
	 * @param text string containing HTML
	 * @return plain text
	 */
	public static String sanitizeHTMLToPlainText(String text) {
		return sanitizeHTMLToPlainText(text, false);
	}

	/**
	 * Strip out the HTML tags and replace by white spaces or new lines.
	 * @param text string containing HTML
	 * @param keepNewLines if true the HTML tags are replaced by new line points. Otherwise white space are used
	 * @return plain text
	 */
	public static String sanitizeHTMLToPlainText(String text, boolean keepNewLines) {
		return sanitizeHTMLToPlainText(text, keepNewLines, false);
	}

	/**
	 * Strip out the HTML tags and replace by white spaces or new lines.
	 * @param text string containing HTML to sanitize
	 * @param keepNewLines if true the HTML tags are replaced by new line points. Otherwise white space are used
	 * @param decodeHTMLEntities true if html entities need to be decoded. Otherwise, HTML entities are not decoded
	 * @param preprocessors that needs to be invoked while sanitizing the HTML
	 * @return plain text
	 */
	public static String sanitizeHTMLToPlainText(String text, boolean keepNewLines, boolean decodeHTMLEntities, HtmlStreamEventProcessor... preprocessors) {
		// No element is allowed, so every tag is dropped and only text remains. The spacing
		// preprocessor stops text from adjacent blocks from merging. For example,
		// "<p>a</p><p>b</p>" gives "a b", or "a\r\nb" with keepNewLines.
		HtmlPolicyBuilder policyBuilder = new HtmlPolicyBuilder()
				.withPreprocessor(new HtmlStreamEventProcessor() {
					@Override
					public HtmlStreamEventReceiver wrap(HtmlStreamEventReceiver sink) {
						return new AddSpacingToTags(BLOCK_LEVEL_ELEMENTS, DIRECTLY_CLOSED_BLOCK_LEVEL_ELEMENTS, keepNewLines ? "\r\n" : " ", sink);
					}
				});
		for (HtmlStreamEventProcessor pp : preprocessors) {
			policyBuilder.withPreprocessor(pp);
		}
		PolicyFactory policy = policyBuilder.toFactory();

		// The sanitizer output is still HTML-escaped text, so "&" comes out as "&amp;" unless
		// decodeHTMLEntities is set.
		String sanitized = policy.sanitize(text);

		if (decodeHTMLEntities) {
			sanitized = StringEscapeUtils.unescapeHtml(sanitized);
		}
		// Removes the separator added after the last block or before a leading br.
		return sanitized.trim();
	}

	/**
	 * Replaces the quoted part of the message with plain text markers.
	 *
	 * @param message                        the message to work on
	 * @param convertToPlainText             true to return plain text, false to return sanitized HTML
	 * @param translatedStartQuoteStr        the "original message" string
	 * @param translatedEndQuoteStr          the "end original message" string
	 *
	 * @return message with QUOTED part replaced
	 */
	public static String sanitizeDiscussionMessageForNotifications(String message, Boolean convertToPlainText, final String translatedStartQuoteStr, final String translatedEndQuoteStr) {
		HtmlStreamEventProcessor preprocessor = new HtmlStreamEventProcessor() {
			@Override
			public HtmlStreamEventReceiver wrap(HtmlStreamEventReceiver sink) {
				return new QuotesToPlainText(sink, translatedStartQuoteStr, translatedEndQuoteStr);
			}
		};
		// A null convertToPlainText throws a NullPointerException on unboxing.
		if (convertToPlainText) {
			// Entities are decoded and new lines kept so each quote marker ends its own line in
			// the plain text.
			return sanitizeHTMLToPlainText(message, true, true, preprocessor);
		} else {
			return sanitizeHTML(message, preprocessor);
		}
	}

	/**
	 * Convert quoted content to plain text (for notifications)
	 */
	static class QuotesToPlainText extends HtmlStreamEventReceiverWrapper {

		/**
		 * Holds one attribute list for each div opened while inside a quote. closeTag uses it to
		 * know whether the div being closed started the quote.
		 */
		Stack<List<String>> stack = new Stack<List<String>>();

		boolean quoteStarted = false;

		String translatedStartQuoteStr;

		String translatedEndQuoteStr;

		/**
		 * @param underlying   the receiver to forward the events to
		 * @param translatedStartQuoteStr localised string for "original message"
		 * @param translatedEndQuoteStr   localised string for "end original message"
		 */
		QuotesToPlainText(HtmlStreamEventReceiver underlying, String translatedStartQuoteStr, String translatedEndQuoteStr) {
			super(underlying);
			this.translatedStartQuoteStr = translatedStartQuoteStr;
			this.translatedEndQuoteStr = translatedEndQuoteStr;
		}

		@Override
		public void openTag(String elementName, List<String> attribs) {
			if (elementName.equals("div")) {
				// contains matches a single list entry equal to "quotedMessage", so a class value
				// holding further names does not count.
				if (attribs.contains("quotedMessage")) {
					text("--" + translatedStartQuoteStr + "--\n");
					quoteStarted = true;
				}

				if (attribs.contains("quotedContent")) {
					text("\n");
				}

				if (quoteStarted) { //track nested divs while inside a quote
					// The stored copy is unaffected by later changes to the list passed in.
					List<String> attribsCopy = new ArrayList<String>();
					attribsCopy.addAll(attribs);
					stack.push(attribsCopy);
				}

			}
			underlying.openTag(elementName, attribs);
		}

		@Override
		public void closeTag(String elementName) {
			// Divs closed outside a quote, or with no matching entry on the stack, pass through
			// unchanged.
			if (quoteStarted && elementName.equals("div") && !stack.isEmpty()) {
				List<String> attribs = stack.pop();

				if (attribs.contains("quotedMessage")) {
					text("--" + translatedEndQuoteStr + "--\n");
				}

				// The quote ends only when its outermost tracked div closes. A nested
				// quotedMessage div emits its own start and end markers.
				if (stack.isEmpty()) {
					quoteStarted = false;
				}
			}
			underlying.closeTag(elementName);
		}
	}

	/**
	 * Adds spacing to tags that are being stripped out.
	 */
	static class AddSpacingToTags extends HtmlStreamEventReceiverWrapper {
		Set<String> tags;
		Set<String> directlyClosedTags;
		String spacingCharacter;

		AddSpacingToTags(Set<String> tags, Set<String> directlyClosedTags, String spacingCharacter, HtmlStreamEventReceiver underlying) {
			super(underlying);
			this.tags = tags;
			this.directlyClosedTags = directlyClosedTags;
			this.spacingCharacter = spacingCharacter;
		}

		@Override
		public void openTag(String elementName, List<String> attribs) {
			// directlyClosedTags may be null, as tableRewritingPolicy passes. Void elements such
			// as br get their separator when they open, because they have no close event.
			if (directlyClosedTags != null && directlyClosedTags.contains(elementName)) {
				text(spacingCharacter);
			}
			underlying.openTag(elementName, attribs);

		}

		@Override
		public void closeTag(String elementName) {
			// tags must not be null. The separator is emitted before the close event, right after
			// the element's last text.
			if (tags.contains(elementName)) {
				text(spacingCharacter);
			}
			underlying.closeTag(elementName);
		}
	}

	/**
	 * This policy allows filtering of class names in HTML based on a list of allowed class names.
	 * It only applies to <code>class</code> attributes.
	 *
	 * @return the PolicyFactory for allowed css classes.
	 */
	public static PolicyFactory allowCSSClasses() {
		return new HtmlPolicyBuilder()
				.allowAttributes("class").matching(new AttributePolicy() {
					@Override
					public String apply(String elementName, String attributeName, String value) {
						if (attributeName.equals("class")) {
							// Keeps only allowed names, in their original order, joined by single
							// spaces. For example, "mention foo quotedMessage" gives "mention
							// quotedMessage". Empty pieces from repeated spaces are dropped
							// because they are not allowed names.
							String[] classNames = value.split(" ");
							String finalClass = null;
							for (String name : classNames) {
								if (ALLOWED_CSS_CLASSES.contains(name)) {
									if (finalClass == null) {
										finalClass = name;
									} else {
										finalClass += " " + name;
									}
								}
							}
							// Null when no name is allowed, which removes the class attribute
							// completely.
							return finalClass;
						}
						return null;
					}
				})
				.globally().toFactory();
	}

	/**
	 * This policy rewrites a table element into a tree of div elements and span
	 * elements that can be styled to look like the table, but will reflow the
	 * table's contents to fit the display.
	 *
	 * @return the PolicyFactory for TableRewritePolicy.
	 */
	public static PolicyFactory tableRewritingPolicy() {
		return new HtmlPolicyBuilder()
				.withPreprocessor( new HtmlStreamEventProcessor() {
					@Override
					public HtmlStreamEventReceiver wrap(HtmlStreamEventReceiver sink) {
						// A space after each cell keeps cell texts apart once the cells become
						// spans.
						return new AddSpacingToTags(ImmutableSet.of("th", "td"), null, " ", sink);
					}
				})
				.allowElements(new ElementPolicy() {
					@Override
					public String apply(String elementName, List<String> attrs) {
						return "div";
					}
				}, "table", "tr")
				.allowElements(new ElementPolicy() {
					@Override
					public String apply(String elementName, List<String> attrs) {
						return "span";
					}
				}, "td", "th")
				.toFactory();
	}
}
