/*
 * Builds a multipart/related MIME package from files and writes it to a stream or a file. Parts
 * are added one by one under content ids, and the multipart keeps them in the order added.
 * GetContentType and the optional header block in WriteTo both read the same multipart, so the
 * boundary named in the header always matches the one in the body. The includeDataFiles flag only
 * records whether the package carries data files; it never changes what is written.
 */
package com.dorviza.jdf.clt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * A MIME multipart/related package of files, each under its own content id, as JDF and JMF
 * travel over HTTP.
 */
public class JDF_TMimePacker
{
	public static class MIMEException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public MIMEException(Throwable cause)
		{
			super(cause);
		}
	}

	private final Multipart iMultipart;
	/**
	 * Set by the constructor and switched to true by each AddDataFile; it is never set back to
	 * false.
	 */
	private boolean iIncludeDataFiles;

	public JDF_TMimePacker()
	{
		// A new package starts empty, with subtype related and no data files.
		this(new MimeMultipart("related"), false);
	}

	/**
	 * @param multipart a package made elsewhere
	 * @param includeDataFiles whether it carries data files beside its JDF and JMF
	 */
	public JDF_TMimePacker(Multipart multipart, boolean includeDataFiles)
	{
		iMultipart = multipart;
		iIncludeDataFiles = includeDataFiles;
	}

	/**
	 * Adds a file as a part with content id cid.
	 */
	public void AddDataFile(File f, String cid) throws MIMEException
	{
		try
		{
			MimeBodyPart part = new MimeBodyPart();
			// The file is not read here; FileDataSource reads it when the package is written, so
			// the file must still exist at that time.
			part.setDataHandler(new DataHandler(new FileDataSource(f)));
			part.setFileName(f.getName());
			// MIME content ids go inside angle brackets, so a cid of "x" becomes "<x>"; callers
			// pass the bare id.
			part.setContentID("<" + cid + ">");
			iMultipart.addBodyPart(part);
			iIncludeDataFiles = true;
		}
		catch (MessagingException e)
		{
			throw new MIMEException(e);
		}
	}

	public boolean IsIncludeDataFiles()
	{
		return iIncludeDataFiles;
	}

	/**
	 * @return the content type of the package, with its boundary
	 */
	public String GetContentType()
	{
		// The value includes the boundary parameter, which a receiver needs to split the body into
		// parts.
		return iMultipart.getContentType();
	}

	/**
	 * Writes the package.
	 * @param out where to
	 * @param bodyOnly true for the multipart body alone, as sent after HTTP headers; false to put
	 *            the MIME headers before it, as in a .mim file
	 */
	public void WriteTo(OutputStream out, boolean bodyOnly) throws IOException, MIMEException
	{
		try
		{
			if (!bodyOnly)
			{
				// CRLF line ends and a blank line separate the headers from the body, as MIME
				// requires; both are written as US-ASCII bytes.
				out.write(("MIME-Version: 1.0\r\nContent-Type: " + GetContentType() + "\r\n\r\n").getBytes("US-ASCII"));
			}
			iMultipart.writeTo(out);
			// Flushes the stream but does not close it; closing stays with the caller.
			out.flush();
		}
		catch (MessagingException e)
		{
			throw new MIMEException(e);
		}
	}

	/**
	 * Writes the multipart body to a file.
	 */
	public void Write2File(File f) throws IOException, MIMEException
	{
		try (OutputStream out = new FileOutputStream(f))
		{
			// Only the body is written, without a Content-Type line, so anyone who reads the file
			// needs the boundary from GetContentType.
			WriteTo(out, true);
		}
	}
}
