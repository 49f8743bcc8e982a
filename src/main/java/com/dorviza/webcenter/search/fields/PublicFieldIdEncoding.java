/*
 * Splits public field ids into segments and escapes names so they can stand inside brackets.
 * escapeStringBetweenBraces produces exactly what the splitter's bracket branch reads back, so a]b
 * escaped to a\]b parses back to a]b. Plain segments are trimmed and must not be empty. Bracketed
 * segments keep their text as it is, spaces and empty names included.
 */
package com.dorviza.webcenter.search.fields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Encoding of public field ids such as "doc.name" or "proj.roles[Role name]": segments are
 * separated by dots, and a name between square brackets is one more segment, in which "\" escapes
 * "]" and "\" itself.
 */
public class PublicFieldIdEncoding
{
	/**
	 * The segments of one public field id.
	 */
	public static class ParsedPublicSearchId
	{
		public final List<String> parts;

		public ParsedPublicSearchId(List<String> parts)
		{
			this.parts = Collections.unmodifiableList(parts);
		}
	}

	/**
	 * Escapes a name so that it can stand between square brackets.
	 */
	public static String escapeStringBetweenBraces(String name)
	{
		StringBuilder result = new StringBuilder();
		// For x]y\ the result is x\]y\\: each backslash and closing bracket gets one backslash
		// before it, and an opening bracket is left alone.
		for (char c : name.toCharArray())
		{
			if (c == '\\' || c == ']')
			{
				result.append('\\');
			}
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * Splits one public field id (and nothing more) into its segments.
	 * 
	 * @throws IllegalArgumentException when the id is empty, has an empty segment or an unclosed
	 *           bracket
	 */
	public static ParsedPublicSearchId splitSinglePublicFieldIdOnly(String publicId)
	{
		List<String> parts = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		int i = 0;
		int length = publicId.length();
		while (i < length)
		{
			char c = publicId.charAt(i);
			if (c == '.')
			{
				addPart(parts, current, publicId);
				i++;
			}
			else if (c == '[')
			{
				// Text gathered before the bracket becomes its own segment, so "proj.roles[Role
				// name]" gives proj, roles and Role name.
				if (current.length() > 0)
				{
					addPart(parts, current, publicId);
				}
				i++;
				boolean closed = false;
				while (i < length)
				{
					char b = publicId.charAt(i);
					// A backslash takes the next character literally. A backslash as the last
					// character is kept as text, which leaves the bracket unclosed.
					if (b == '\\' && i + 1 < length)
					{
						current.append(publicId.charAt(i + 1));
						i += 2;
					}
					else if (b == ']')
					{
						closed = true;
						i++;
						break;
					}
					else
					{
						current.append(b);
						i++;
					}
				}
				if (!closed)
				{
					throw new IllegalArgumentException("Unclosed bracket in public field id \"" + publicId + "\"");
				}
				// Bracketed text is added untrimmed and may be empty, unlike segments that go
				// through addPart.
				parts.add(current.toString());
				current.setLength(0);
				// A bracketed segment is followed by the end or by a dot
				if (i < length)
				{
					if (publicId.charAt(i) != '.')
					{
						throw new IllegalArgumentException("Invalid public field id \"" + publicId + "\"");
					}
					i++;
					// A dot right after a bracket must be followed by another segment, so
					// "roles[x]." is rejected.
					if (i == length)
					{
						throw new IllegalArgumentException("Invalid public field id \"" + publicId + "\"");
					}
				}
			}
			else
			{
				current.append(c);
				i++;
			}
		}
		// A trailing dot calls addPart with empty text, which throws, so "doc." is invalid.
		if (current.length() > 0 || (length > 0 && publicId.charAt(length - 1) == '.'))
		{
			addPart(parts, current, publicId);
		}
		if (parts.isEmpty())
		{
			throw new IllegalArgumentException("Empty public field id");
		}
		return new ParsedPublicSearchId(parts);
	}

	private static void addPart(List<String> parts, StringBuilder current, String publicId)
	{
		// Trimming means " doc . name " gives doc and name, while "doc..name" or a leading dot
		// throws.
		String part = current.toString().trim();
		if (part.isEmpty())
		{
			throw new IllegalArgumentException("Invalid public field id \"" + publicId + "\"");
		}
		parts.add(part);
		current.setLength(0);
	}
}
