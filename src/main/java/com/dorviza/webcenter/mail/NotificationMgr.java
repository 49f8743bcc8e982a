/*
 * Builds the XML and picks the XSL template for one group of notification events; MailTransformer
 * uses the Source methods and getXSLFile with the same event type and data.
 */
package com.dorviza.webcenter.mail;

import javax.xml.transform.Source;

/**
 * Builds the notification XML of one kind of event (project, task, ...) from its notification
 * properties, and names the XSL template that turns it into the mail subject and body.
 */
public interface NotificationMgr
{
	/**
	 * MailTransformer treats a null Source from either create method as missing data and sends
	 * nothing.
	 */
	Source createMessageBodyXMLSource(NotificationProperties data);

	Source createMessageSubjectXMLSource(NotificationProperties data);

	String createScheduledMessageBodyXML(NotificationProperties data);

	String createScheduledMessageSubjectXML(NotificationProperties data);

	/**
	 * The path (or URL) of the XSL template for the event type; null when the event type is not
	 * handled here, "" when no template file is found.
	 */
	String getXSLFile(NotificationTypes.EventType eventType, boolean isBundle, boolean isBody, boolean isHTML);
}
