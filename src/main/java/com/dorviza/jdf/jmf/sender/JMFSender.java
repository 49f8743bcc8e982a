/*
 * Posts a JMF message together with its JDF as one MIME package to a fixed URL and parses the
 * reply as a JDF document. The package comes from JDFLib's MimeUtil; the JDF part gets the file
 * name the caller gives. JMF_TMimePoster then posts it through the connection configurator set
 * beforehand, if any.
 */
package com.dorviza.jdf.jmf.sender;

import com.dorviza.jdf.clt.JDF_TMimePacker;
import com.dorviza.jdf.clt.JMF_TMimePoster;
import com.dorviza.webcenter.security.SecureJDFParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.mail.BodyPart;
import javax.mail.Multipart;

import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.util.MimeUtil;

/**
 * Sends a JMF message with its JDF as one MIME package to a JMF device and returns the answer.
 */
public class JMFSender
{
	private final URL iURL;
	private JMFSenderConnectionConfigurator iConnectionConfigurator;

	public JMFSender(URL url)
	{
		iURL = url;
	}

	public void setConnectionConfigurator(JMFSenderConnectionConfigurator v)
	{
		iConnectionConfigurator = v;
	}

	/**
	 * @param jmf the JMF message, whose URLs are pointed at the JDF's part
	 * @param jdf the job ticket
	 * @param filename file name of the JDF part
	 * @param fat true to pack the files the JDF refers to as well
	 * @return the JMF answer
	 */
	public JDFDoc postMime(JDFDoc jmf, JDFDoc jdf, String filename, boolean fat) throws Exception
	{
		// With fat set, the files that the JDF refers to go into the package as well.
		Multipart mp = MimeUtil.buildMimePackage(jmf, jdf, fat);
		// The second body part is the one that gets the JDF file name.
		BodyPart jdfPart = mp.getBodyPart(1);
		MimeUtil.setFileName(jdfPart, filename);

		JMF_TMimePoster poster = new JMF_TMimePoster(iURL);
		// May pass null when setConnectionConfigurator was never called.
		poster.setConnectionConfigurator(iConnectionConfigurator);
		Object[] ans = poster.PostRequest(new JDF_TMimePacker(mp, fat));
		// Index 1 of the reply array holds the body text; a status other than 200, or no body,
		// throws an IOException carrying that text.
		if (poster.GetReturnCode(ans) != HttpURLConnection.HTTP_OK || ans[1] == null)
		{
			throw new IOException("JMF post to " + iURL + " failed: " + ans[1]);
		}
		// The reply text is encoded back to UTF-8 bytes because the parser reads a stream.
		JDFDoc answer = new SecureJDFParser().parseStream(new ByteArrayInputStream(((String) ans[1]).getBytes(StandardCharsets.UTF_8)));
		// A null result means the body could not be parsed as JDF or JMF.
		if (answer == null)
		{
			throw new IOException("The answer of " + iURL + " is no JMF");
		}
		return answer;
	}
}
