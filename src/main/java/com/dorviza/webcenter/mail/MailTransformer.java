/*
 * Turns notification XML into mail text and sends it over SMTP. sendNotification asks a
 * NotificationMgr for the subject and body templates and XML of an event, and runs each pair
 * through transform. It then gathers every recipient address and builds one MIME message from the
 * host, port and sender in EmailConfig. Nothing is shared between calls: each send makes its own
 * transformer factory, session and message.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.User;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Turns notification XML into mails with the XSL templates of the notification manager, and sends
 * them with javax.mail to the SMTP host of the mail settings.
 */
public class MailTransformer
{
	private static final Logger _logger = LogMgr.getLogger(MailTransformer.class);

	/**
	 * Appends the postfixes that tell the four templates of an event apart: "_html" or "_text",
	 * then "_body" or "_subject".
	 */
	public static void appendPostfixes(StringBuffer buf, boolean isHTML, boolean isBody)
	{
		// The HTML/text part always comes before the body/subject part, so isHTML true with isBody
		// false gives "_html_subject".
		buf.append(isHTML ? "_html" : "_text");
		buf.append(isBody ? "_body" : "_subject");
	}

	/**
	 * Transforms the XML with the XSL template at the given path or URL.
	 */
	public static String transform(Source xml, String xslFile) throws TransformerException
	{
		// A string containing ":/" is read as a URL, which is the form TemplateDirectoryUtil
		// returns for a template on the classpath; anything else is opened as a file path.
		StreamSource xsl = xslFile.contains(":/") ? new StreamSource(xslFile) : new StreamSource(new File(xslFile));
		Transformer transformer = TransformerFactory.newInstance().newTransformer(xsl);
		StringWriter out = new StringWriter();
		transformer.transform(xml, new StreamResult(out));
		// Leading and trailing whitespace from the stylesheet output is dropped so that it does
		// not reach the subject line.
		return out.toString().trim();
	}

	/**
	 * Builds the mail of an event (subject and HTML body from the templates of the manager) and
	 * sends it to every recipient: the simple addresses and the account holders with an e-mail
	 * address. Nothing is sent when mail is disabled, when the list is empty, or when the manager
	 * has no template or XML for the event.
	 *
	 * @return whether the mail was sent
	 */
	public static boolean sendNotification(EmailConfig config, NotificationMgr mgr, NotificationTypes.EventType eventType,
			NotificationProperties data, RecipientList recipients) throws TransformerException, MessagingException
	{
		// Only an explicit FALSE turns mail off; if the setting is null, mail counts as enabled.
		if (Boolean.FALSE.equals(config.get(EmailConfig.ENABLED, Boolean.class)) || recipients == null || recipients.isEmpty())
		{
			return false;
		}
		// The arguments are isBundle false, isBody false and isHTML true, so this asks for the
		// HTML subject template; the next line asks for the HTML body template.
		String subjectXsl = mgr.getXSLFile(eventType, false, false, true);
		String bodyXsl = mgr.getXSLFile(eventType, false, true, true);
		Source subjectXml = mgr.createMessageSubjectXMLSource(data);
		Source bodyXml = mgr.createMessageBodyXMLSource(data);
		// A null template means the manager does not handle the event, and "" means no template
		// file was found; both cases end with a warning instead of an exception.
		if (subjectXsl == null || subjectXsl.isEmpty() || bodyXsl == null || bodyXsl.isEmpty() || subjectXml == null || bodyXml == null)
		{
			_logger.log(Level.WARNING, "No notification template or data for " + eventType + "; no mail is sent.");
			return false;
		}
		String subject = transform(subjectXml, subjectXsl);
		String body = transform(bodyXml, bodyXsl);

		List<InternetAddress> to = new ArrayList<>();
		for (Vector<String> addresses : recipients.getSimpleRecipientList().values())
		{
			for (String address : addresses)
			{
				// A malformed address makes the InternetAddress constructor throw, so one bad
				// entry stops the whole send.
				to.add(new InternetAddress(address));
			}
		}
		for (User user : recipients.getAuthenticatedUsers())
		{
			if (user.getEmail() != null && !user.getEmail().isEmpty())
			{
				to.add(new InternetAddress(user.getEmail()));
			}
		}
		// This is reached when the list had entries but none of them gave an address, for example
		// when it holds only users with no e-mail.
		if (to.isEmpty())
		{
			return false;
		}
		Properties props = new Properties();
		// The host must be set, because Properties, being a Hashtable, rejects a null value.
		props.put("mail.smtp.host", config.get(EmailConfig.HOST, String.class));
		String port = config.get(EmailConfig.PORT, String.class);
		// Without a port, javax.mail uses its default SMTP port.
		if (port != null && !port.isEmpty())
		{
			props.put("mail.smtp.port", port);
		}
		Session session = Session.getInstance(props);
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(config.get(EmailConfig.FROM, String.class)));
		// Every recipient goes into one TO header, so each recipient sees all the others.
		message.setRecipients(Message.RecipientType.TO, to.toArray(new InternetAddress[0]));
		message.setSubject(subject, "UTF-8");
		message.setContent(body, "text/html; charset=UTF-8");
		// Transport.send opens the connection, sends the message and closes it, and throws if the
		// send fails.
		Transport.send(message);
		return true;
	}
}
