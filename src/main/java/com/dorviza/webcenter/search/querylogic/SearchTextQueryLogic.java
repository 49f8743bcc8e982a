/*
 * Turns a search text into a tree of QNode objects. parse settles the star mode and handles blank
 * and whole-phrase texts. It then either splits the text into words (parseLiteral) or runs a
 * recursive-descent parser: parseOr calls parseAnd, which calls parseUnary, which calls
 * parsePrimary, so NOT binds tightest, then AND, then OR. The parsing methods share the cursor
 * pos, and each leaves it just after what it consumed; peekKeyword and atClauseStart also move it
 * past whitespace. Every term passes through makeTerm, which applies the mode.
 */
package com.dorviza.webcenter.search.querylogic;

import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup;
import com.dorviza.webcenter.renderfw.queryparser.QEmpty;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.QNot;
import com.dorviza.webcenter.renderfw.queryparser.QQuoted;
import com.dorviza.webcenter.renderfw.queryparser.QTerms;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Parses the text of a search criterion into a query tree. With the special search characters of
 * the setup switched on, the text may hold terms with wildcards (* ? ~), quoted phrases ("a b",
 * optionally followed by ~ and a slop), AND (&&), OR (||), NOT, EMPTY and parentheses; a backslash
 * escapes the next character. Otherwise every word is a literal term. Node positions are the
 * character positions in the text.
 */
public class SearchTextQueryLogic
{
	/**
	 * Never null or blank here, since parse returns before building a parser for such text.
	 */
	private final String text;
	/**
	 * Decides which loop joins clauses that have no operator between them: parseOr when true,
	 * parseAnd when false.
	 */
	private final boolean useOrAsDefaultOperator;
	/**
	 * Read only by makeTerm.
	 */
	private final SearchQueryInterpretationModeEnum mode;
	/**
	 * Cursor into text shared by all parsing methods; it only moves forward.
	 */
	private int pos = 0;

	private SearchTextQueryLogic(String text, boolean useOrAsDefaultOperator, SearchQueryInterpretationModeEnum mode)
	{
		this.text = text;
		this.useOrAsDefaultOperator = useOrAsDefaultOperator;
		this.mode = mode;
	}

	/**
	 * @param useOrAsDefaultOperator whether words without operator between them are joined by OR
	 *          (else AND)
	 * @param field the field searched, whose criterion decides whether stars are added to or never
	 *          read from terms; may be null
	 * @param asPhrase whether the whole text is one phrase
	 * @param addStars whether a star is added to the end of every term
	 * @return the query, or empty when the text holds no query
	 */
	public static Optional<QNode> parse(String text, boolean useOrAsDefaultOperator, SearchField field, SearchFieldFeaturesInfo features,
		boolean asPhrase, boolean addStars)
	{
		// The field's own mode wins, and addStars only upgrades DEFAULT, so a field set to
		// NEVER_USE_STARS keeps that mode even when addStars is true.
		SearchQueryInterpretationModeEnum mode = SearchQueryInterpretationModeEnum.DEFAULT;
		if (field != null && field.getSearchCriterionConfig() != null && field.getSearchCriterionConfig().getInterpretationMode() != null)
		{
			mode = field.getSearchCriterionConfig().getInterpretationMode();
		}
		if (addStars && mode == SearchQueryInterpretationModeEnum.DEFAULT)
		{
			mode = SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS;
		}
		// Checked after the mode is settled, so blank text gives empty in every branch, including
		// asPhrase.
		if (text == null || text.trim().isEmpty())
		{
			return Optional.empty();
		}
		if (asPhrase)
		{
			// The phrase is trimmed, but its span covers the whole untrimmed text; makeTerm is not
			// applied, so no star mode affects it.
			return Optional.of(new QQuoted(0, text.length(), text.trim()));
		}
		SearchTextQueryLogic parser = new SearchTextQueryLogic(text, useOrAsDefaultOperator, mode);
		// Without special characters, operators, quotes and brackets are plain text.
		if (features == null || !features.getUseSpecialSearchCharacters())
		{
			return parser.parseLiteral();
		}
		// parseOr returns null when nothing in the text yields a node, e.g. a text made only of
		// ')' characters.
		return Optional.ofNullable(parser.parseOr());
	}

	/**
	 * Splits on whitespace only, and each word becomes one non-wildcard pattern spanning that
	 * word, e.g. " a b" gives terms at 1..2 and 3..4, joined by the default operator;
	 * ALWAYS_ADD_STARS still appends a star to each.
	 */
	private Optional<QNode> parseLiteral()
	{
		List<QNode> words = new ArrayList<>();
		int i = 0;
		while (i < text.length())
		{
			if (Character.isWhitespace(text.charAt(i)))
			{
				i++;
				continue;
			}
			int start = i;
			while (i < text.length() && !Character.isWhitespace(text.charAt(i)))
			{
				i++;
			}
			words.add(makeTerm(new QTerms.TermPattern[] { new QTerms.TermPattern(false, text.substring(start, i), start, i) }, start, i));
		}
		return Optional.ofNullable(combine(words, useOrAsDefaultOperator ? QBoolGroup.Operator.OR : QBoolGroup.Operator.AND));
	}

	/**
	 * No nodes gives null and one node gives that node, so a single clause is never wrapped;
	 * otherwise the group spans from the first node's start to the last node's end.
	 */
	private static QNode combine(List<QNode> nodes, QBoolGroup.Operator op)
	{
		if (nodes.isEmpty())
		{
			return null;
		}
		if (nodes.size() == 1)
		{
			return nodes.get(0);
		}
		return new QBoolGroup(nodes.get(0).start, nodes.get(nodes.size() - 1).end, op, nodes);
	}

	private void skipWhitespace()
	{
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
		{
			pos++;
		}
	}

	/**
	 * @return the keyword (AND, OR, NOT) at the position, or null
	 */
	private String peekKeyword()
	{
		// Moves pos past whitespace but not past the keyword; callers add keyword.length()
		// themselves.
		skipWhitespace();
		for (String keyword : new String[] { "AND", "OR", "NOT", "&&", "||" })
		{
			int end = pos + keyword.length();
			// Word keywords are case-sensitive and must be followed by the end, whitespace or '(',
			// so "ORDER" or "and" stay terms; && and || match whatever follows them, e.g. "&&b".
			if (text.startsWith(keyword, pos) && (end == text.length() || Character.isWhitespace(text.charAt(end)) || text.charAt(end) == '('
				|| (keyword.startsWith("&") || keyword.startsWith("|"))))
			{
				return keyword;
			}
		}
		return null;
	}

	/**
	 * True where another clause begins without an operator: not at the end, not at ')' and not at
	 * AND or OR; NOT counts as a clause start.
	 */
	private boolean atClauseStart()
	{
		skipWhitespace();
		if (pos >= text.length() || text.charAt(pos) == ')')
		{
			return false;
		}
		String keyword = peekKeyword();
		return keyword == null || keyword.equals("NOT");
	}

	/**
	 * Collects AND-groups separated by OR or ||, or, with OR as the default, by mere adjacency; an
	 * OR with nothing after it adds nothing.
	 */
	private QNode parseOr()
	{
		List<QNode> clauses = new ArrayList<>();
		addIfPresent(clauses, parseAnd());
		while (true)
		{
			String keyword = peekKeyword();
			if ("OR".equals(keyword) || "||".equals(keyword))
			{
				pos += keyword.length();
				addIfPresent(clauses, parseAnd());
			}
			else if (useOrAsDefaultOperator && atClauseStart())
			{
				addIfPresent(clauses, parseAnd());
			}
			else
			{
				break;
			}
		}
		return combine(clauses, QBoolGroup.Operator.OR);
	}

	/**
	 * With AND as the default, "a b OR c" reads term a, finds no keyword, and joins the adjacent
	 * b; OR then ends the loop, so parseOr gets AND(a,b) and then c.
	 */
	private QNode parseAnd()
	{
		List<QNode> clauses = new ArrayList<>();
		addIfPresent(clauses, parseUnary());
		while (true)
		{
			String keyword = peekKeyword();
			if ("AND".equals(keyword) || "&&".equals(keyword))
			{
				pos += keyword.length();
				addIfPresent(clauses, parseUnary());
			}
			else if ("NOT".equals(keyword) && !clauses.isEmpty())
			{
				// "a NOT b": a without b
				pos += keyword.length();
				// When nothing follows NOT, the keyword is consumed and dropped.
				QNode right = parseUnary();
				if (right != null)
				{
					// Everything collected so far becomes the left side, so "a b NOT c" means (a
					// AND b) without c; clauses after that are ANDed with this QNot.
					QNode left = combine(new ArrayList<>(clauses), QBoolGroup.Operator.AND);
					clauses.clear();
					clauses.add(new QNot(left.start, right.end, Optional.of(left), Collections.singletonList(right)));
				}
			}
			else if (!useOrAsDefaultOperator && atClauseStart() && !"NOT".equals(keyword))
			{
				addIfPresent(clauses, parseUnary());
			}
			else
			{
				break;
			}
		}
		return combine(clauses, QBoolGroup.Operator.AND);
	}

	private static void addIfPresent(List<QNode> clauses, QNode node)
	{
		if (node != null)
		{
			clauses.add(node);
		}
	}

	/**
	 * A leading NOT has no base, so its QNot starts at the keyword; NOT NOT a nests, and a NOT
	 * with nothing after it yields null.
	 */
	private QNode parseUnary()
	{
		String keyword = peekKeyword();
		if ("NOT".equals(keyword))
		{
			int start = pos;
			pos += keyword.length();
			QNode right = parseUnary();
			return right == null ? null : new QNot(start, right.end, Optional.empty(), Collections.singletonList(right));
		}
		return parsePrimary();
	}

	private QNode parsePrimary()
	{
		skipWhitespace();
		if (pos >= text.length())
		{
			return null;
		}
		char c = text.charAt(pos);
		if (c == '(')
		{
			pos++;
			QNode inner = parseOr();
			skipWhitespace();
			if (pos < text.length() && text.charAt(pos) == ')')
			{
				pos++;
			}
			return inner;
		}
		if (c == ')')
		{
			// an unmatched closing bracket is skipped
			pos++;
			return null;
		}
		if (c == '"')
		{
			return parseQuoted();
		}
		// A term ends at whitespace, a bracket or a quote; a backslash keeps both itself and the
		// next character, e.g. a\ b gives the term text "a\ b", and QTerms.processTermWithSyntax
		// reads it from there.
		int start = pos;
		StringBuilder term = new StringBuilder();
		while (pos < text.length())
		{
			char t = text.charAt(pos);
			if (Character.isWhitespace(t) || t == '(' || t == ')' || t == '"')
			{
				break;
			}
			if (t == '\\' && pos + 1 < text.length())
			{
				term.append(t).append(text.charAt(pos + 1));
				pos += 2;
				continue;
			}
			term.append(t);
			pos++;
		}
		// Only the exact, unescaped word EMPTY becomes QEmpty; "empty" and "\EMPTY" stay terms.
		if ("EMPTY".equals(term.toString()))
		{
			return new QEmpty(start, pos);
		}
		return makeTerm(QTerms.processTermWithSyntax(term.toString(), start, pos), start, pos);
	}

	/**
	 * Unlike in terms, a backslash inside a phrase is dropped and the next character is kept; an
	 * unclosed quote takes the rest of the text.
	 */
	private QNode parseQuoted()
	{
		int start = pos;
		pos++;
		StringBuilder phrase = new StringBuilder();
		while (pos < text.length() && text.charAt(pos) != '"')
		{
			if (text.charAt(pos) == '\\' && pos + 1 < text.length())
			{
				pos++;
			}
			phrase.append(text.charAt(pos));
			pos++;
		}
		if (pos < text.length())
		{
			pos++;
		}
		// A ~ right after the closing quote takes the following digits as slop: "a b"~3 gives slop
		// 3, with the span ending after the 3; "~" alone or "~0" gives a plain phrase, but the ~
		// still lies inside the span.
		int slop = 0;
		if (pos < text.length() && text.charAt(pos) == '~')
		{
			int slopStart = ++pos;
			while (pos < text.length() && Character.isDigit(text.charAt(pos)))
			{
				pos++;
			}
			if (pos > slopStart)
			{
				slop = Integer.parseInt(text.substring(slopStart, pos));
			}
		}
		return slop > 0 ? new QQuoted(start, pos, phrase.toString(), slop) : new QQuoted(start, pos, phrase.toString());
	}

	/**
	 * Applies the interpretation mode of the field: no wildcards at all, or a star added at the end.
	 */
	private QNode makeTerm(QTerms.TermPattern[] pattern, int start, int end)
	{
		// NEVER_USE_STARS turns every wildcard part into literal text with the same span.
		List<QTerms.TermPattern> parts = new ArrayList<>();
		for (QTerms.TermPattern part : pattern)
		{
			if (part.isWildcard && mode == SearchQueryInterpretationModeEnum.NEVER_USE_STARS)
			{
				parts.add(new QTerms.TermPattern(false, part.text, part.start, part.end));
			}
			else
			{
				parts.add(part);
			}
		}
		// ALWAYS_ADD_STARS appends a zero-width star unless the last part is already a wildcard,
		// e.g. the term "abc" at 0..3 gets a star at 3..3.
		if (mode == SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS && !parts.isEmpty() && !parts.get(parts.size() - 1).isWildcard)
		{
			parts.add(new QTerms.TermPattern(true, "*", end, end));
		}
		// An empty pattern gives null, which the callers drop through addIfPresent.
		if (parts.isEmpty())
		{
			return null;
		}
		return new QTerms(start, end, parts.toArray(new QTerms.TermPattern[parts.size()]));
	}
}
