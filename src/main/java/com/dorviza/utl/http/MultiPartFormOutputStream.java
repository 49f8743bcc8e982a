/*
 * Writes an HTTP multipart/form-data body onto a stream. A caller makes a boundary, sends
 * getContentType(boundary) as the request header, and writes any number of fields and files. It
 * then calls close, which writes the closing delimiter. Every part starts with "--" and the
 * boundary, and is followed by CRLF.
 */
package com.dorviza.utl.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes form fields and files as multipart/form-data (RFC 2388) to a stream.
 */
public class MultiPartFormOutputStream
{
	private static final String NEWLINE = "\r\n";
	private static final String PREFIX = "--";

	private final DataOutputStream out;
	private final String boundary;

	public MultiPartFormOutputStream(OutputStream os, String boundary)
	{
		this.out = new DataOutputStream(os);
		this.boundary = boundary;
	}

	public static String createBoundary()
	{
		// Twenty dashes followed by the current time in milliseconds, in hex, and the low 24 bits
		// of nanoTime, in hex.
		return "--------------------" + Long.toString(System.currentTimeMillis(), 16) + Long.toString(System.nanoTime() & 0xffffff, 16);
	}

	public static String getContentType(String boundary)
	{
		return "multipart/form-data; boundary=" + boundary;
	}

	public void writeField(String name, String value) throws IOException
	{
		writeAscii(PREFIX + boundary + NEWLINE);
		// The part name is put between quotes as given, in UTF-8.
		writeUtf8("Content-Disposition: form-data; name=\"" + name + "\"" + NEWLINE + NEWLINE);
		// A null value is sent as an empty field.
		writeUtf8(value == null ? "" : value);
		writeAscii(NEWLINE);
	}

	public void writeFile(String name, String mimeType, String fileName, InputStream is) throws IOException
	{
		writeAscii(PREFIX + boundary + NEWLINE);
		// The file name goes into the header in UTF-8, just as the caller passes it.
		writeUtf8("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + NEWLINE);
		if (mimeType != null)
		{
			writeAscii("Content-Type: " + mimeType + NEWLINE);
		}
		writeAscii(NEWLINE);
		byte[] buf = new byte[8192];
		int rd;
		// Copies in 8 KB blocks until read reports the end; the input stream is left open for the
		// caller.
		while ((rd = is.read(buf)) > 0)
		{
			out.write(buf, 0, rd);
		}
		writeAscii(NEWLINE);
	}

	public void flush() throws IOException
	{
		out.flush();
	}

	/**
	 * Writes the closing boundary and closes the stream.
	 */
	public void close() throws IOException
	{
		// The closing delimiter ends with "--"; nothing may be written after this call, since the
		// underlying stream is closed too.
		writeAscii(PREFIX + boundary + PREFIX + NEWLINE);
		out.flush();
		out.close();
	}

	private void writeAscii(String s) throws IOException
	{
		// Characters outside ASCII become '?', so only ASCII text goes through this method.
		out.write(s.getBytes(StandardCharsets.US_ASCII));
	}

	private void writeUtf8(String s) throws IOException
	{
		out.write(s.getBytes(StandardCharsets.UTF_8));
	}
}
