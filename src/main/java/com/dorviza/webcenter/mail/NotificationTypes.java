/*
 * Lists the kinds of notification events. Each event type holds its group and the base name of its
 * template, to which the postfixes from MailTransformer.appendPostfixes are added.
 */
package com.dorviza.webcenter.mail;

/**
 * The kinds of notification events, each with the group that handles it and the name of its XSL
 * template (without the postfixes that MailTransformer adds).
 */
public class NotificationTypes
{
	public enum EventTypeGroup
	{
		PROJECT, TASK, DOCUMENT
	}

	public enum EventType
	{
		/**
		 * All four project events share one base name, so, for example, the HTML body template is
		 * named "project_notification_html_body".
		 */
		PROJECT_MODIFIED(EventTypeGroup.PROJECT, "project_notification"),
		PROJECT_MEMBER_ADDED(EventTypeGroup.PROJECT, "project_notification"),
		PROJECT_MEMBER_REMOVED(EventTypeGroup.PROJECT, "project_notification"),
		PROJECT_DOCUMENT_ADDED(EventTypeGroup.PROJECT, "project_notification");

		private final EventTypeGroup group;
		private final String xslFilename;

		EventType(EventTypeGroup group, String xslFilename)
		{
			this.group = group;
			this.xslFilename = xslFilename;
		}

		public EventTypeGroup eventTypeGroup()
		{
			return group;
		}

		public String XSLFilename()
		{
			return xslFilename;
		}
	}

	/**
	 * What happened to a bill of materials line.
	 */
	public enum BOMEventType
	{
		ADDED, MODIFIED, REMOVED
	}
}
