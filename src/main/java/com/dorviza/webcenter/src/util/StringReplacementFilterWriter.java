/*
 * Streams characters through a buffer that holds the longest tail still able to begin the search
 * string. All write overloads feed write(int) one character at a time.
 */
package com.dorviza.webcenter.src.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes everything on to out with each occurrence of one string replaced by another.
 */
public class StringReplacementFilterWriter extends FilterWriter
{
	private final String from;
	private final String to;
	/** the characters written last that may still start an occurrence of from */
	private final StringBuilder pending = new StringBuilder();

	public StringReplacementFilterWriter(Writer out, String from, String to)
	{
		super(out);
		this.from = from;
		this.to = to;
	}

	@Override
	public void write(int c) throws IOException
	{
		pending.append((char) c);
		// Leading characters are released until the buffer is a prefix of from again. With from
		// "abc", input "aab" releases the first "a" and keeps "ab".
		while (pending.length() > 0 && !from.startsWith(pending.toString()))
		{
			out.write(pending.charAt(0));
			pending.deleteCharAt(0);
		}
		if (pending.length() == from.length())
		{
			out.write(to);
			pending.setLength(0);
		}
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException
	{
		for (int i = off; i < off + len; i++)
		{
			write(cbuf[i]);
		}
	}

	@Override
	public void write(String str, int off, int len) throws IOException
	{
		for (int i = off; i < off + len; i++)
		{
			write(str.charAt(i));
		}
	}

	@Override
	public void flush() throws IOException
	{
		// A partial match is written as it is, so an occurrence split by a flush is not replaced.
		out.write(pending.toString());
		pending.setLength(0);
		out.flush();
	}

	@Override
	public void close() throws IOException
	{
		flush();
		out.close();
	}
}
