/*
 * Converts between text and a list of parts, each either plain text or a SmartName, using four
 * fixed characters. decodeSmartNameString scans the text once, using findClose to find where each
 * name ends and decodeSmartName to split it at separators. The encode methods write the reverse,
 * escaping brackets and escape characters in text, plus separators inside names. containsSmartName
 * is built on a full decode.
 */
package com.dorviza.webcenter.smartnames;

import java.util.ArrayList;
import java.util.List;

/**
 * How smart names are written inside a text: [name:arg:arg]. A backslash escapes the next
 * character, so "\[" is a literal bracket in text and "\:" a literal colon in a name or argument.
 */
public final class SmartNameEncoding
{
	/**
	 * A change applied to the smart names of a text.
	 */
	public interface ModificationFunction
	{
	}

	/**
	 * The only instance, since the constructor is private.
	 */
	public static final SmartNameEncoding STANDARD = new SmartNameEncoding('[', ']', ':', '\\');

	private final char open;

	private final char close;

	private final char separator;

	private final char escape;

	private SmartNameEncoding(char open, char close, char separator, char escape)
	{
		this.open = open;
		this.close = close;
		this.separator = separator;
		this.escape = escape;
	}

	/**
	 * Decodes the whole text on each call; null gives false.
	 */
	public boolean containsSmartName(String text)
	{
		for (SmartNameStringPart part : decodeSmartNameString(text))
		{
			if (part.isSmartNamePart())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits the text into plain text and smart names. An opening bracket without its closing one
	 * stays text. Null gives an empty list.
	 */
	public List<SmartNameStringPart> decodeSmartNameString(String text)
	{
		List<SmartNameStringPart> parts = new ArrayList<SmartNameStringPart>();
		if (text == null)
		{
			return parts;
		}
		StringBuilder plain = new StringBuilder();
		int i = 0;
		while (i < text.length())
		{
			char c = text.charAt(i);
			// Outside names the escape is dropped and the next character kept, e.g. "a\[b" gives
			// the text "a[b"; a backslash as the last character stays as itself.
			if (c == escape && i + 1 < text.length())
			{
				plain.append(text.charAt(i + 1));
				i += 2;
			}
			else if (c == open)
			{
				int end = findClose(text, i + 1);
				if (end < 0)
				{
					// The rest of the text is kept raw, escapes included, e.g. "x[a\:b" gives the
					// single text part "x[a\:b".
					plain.append(text.substring(i));
					break;
				}
				// Text is gathered and flushed only when a name starts or the text ends, so no
				// empty text parts appear.
				if (plain.length() > 0)
				{
					parts.add(SmartNameStringPart.makePlainTextPart(plain.toString()));
					plain.setLength(0);
				}
				// The inner text reaches decodeSmartName still escaped; e.g. "x[ProjAttr:Color]y"
				// gives the text "x", the name ProjAttr with the argument Color, and the text "y".
				parts.add(SmartNameStringPart.makeSmartNamePart(decodeSmartName(text.substring(i + 1, end))));
				i = end + 1;
			}
			else
			{
				plain.append(c);
				i++;
			}
		}
		if (plain.length() > 0)
		{
			parts.add(SmartNameStringPart.makePlainTextPart(plain.toString()));
		}
		return parts;
	}

	/**
	 * Returns -1 when another opening character comes first, so "[a[b]" stays wholly plain text,
	 * including its "[b]".
	 */
	private int findClose(String text, int from)
	{
		for (int i = from; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == escape)
			{
				// Skips the escaped character so "\]" doesn't end the name; a trailing escape just
				// ends the loop.
				i++;
			}
			else if (c == close)
			{
				return i;
			}
			else if (c == open)
			{
				return -1;
			}
		}
		return -1;
	}

	private SmartName decodeSmartName(String inner)
	{
		List<String> pieces = new ArrayList<String>();
		StringBuilder piece = new StringBuilder();
		for (int i = 0; i < inner.length(); i++)
		{
			char c = inner.charAt(i);
			if (c == escape && i + 1 < inner.length())
			{
				piece.append(inner.charAt(++i));
			}
			else if (c == separator)
			{
				pieces.add(piece.toString());
				piece.setLength(0);
			}
			else
			{
				piece.append(c);
			}
		}
		// The last piece is always added, so there is at least one and pieces.get(0) works: "[]"
		// gives an empty name, and "[a::b]" gives the arguments "" and "b".
		pieces.add(piece.toString());
		SmartName smartName = new SmartName(pieces.get(0));
		// Appends to the live list returned by getArguments, after constructing the name with no
		// arguments.
		smartName.getArguments().addAll(pieces.subList(1, pieces.size()));
		return smartName;
	}

	public String encodeSmartNameString(List<SmartNameStringPart> parts)
	{
		StringBuilder text = new StringBuilder();
		for (SmartNameStringPart part : parts)
		{
			if (part.isSmartNamePart())
			{
				text.append(encodeSmartNameStringSingleSmartName(part.getAsSmartName()));
			}
			else if (part.getAsText() != null)
			{
				text.append(escapeString(part.getAsText()));
			}
		}
		return text.toString();
	}

	public String encodeSmartNameStringSingleSmartName(SmartName smartName)
	{
		StringBuilder text = new StringBuilder();
		text.append(open).append(escapePiece(smartName.getName()));
		for (String argument : smartName.getArguments())
		{
			text.append(separator).append(escapePiece(argument));
		}
		return text.append(close).toString();
	}

	/**
	 * Escapes a plain text so that it reads back as text.
	 */
	public String escapeString(String text)
	{
		StringBuilder escaped = new StringBuilder();
		for (char c : text.toCharArray())
		{
			// Separators stay unescaped in plain text, since decoding reads them literally outside
			// names.
			if (c == open || c == close || c == escape)
			{
				escaped.append(escape);
			}
			escaped.append(c);
		}
		return escaped.toString();
	}

	private String escapePiece(String piece)
	{
		StringBuilder escaped = new StringBuilder();
		// String.valueOf turns a null piece into the text "null".
		for (char c : String.valueOf(piece).toCharArray())
		{
			if (c == open || c == close || c == escape || c == separator)
			{
				escaped.append(escape);
			}
			escaped.append(c);
		}
		return escaped.toString();
	}
}
