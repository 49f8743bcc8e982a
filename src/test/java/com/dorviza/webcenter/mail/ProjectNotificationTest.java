/*
 * Sends project notifications through MailTransformer to a GreenMail SMTP server that starts
 * before each test and stops after it, then counts and reads what arrived. A member-added event
 * for two recipients gives two received copies of one message, each addressed to both recipients.
 * A project-modified event with an empty recipient list delivers nothing and reports false.
 */
package com.dorviza.webcenter.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A project notification: Project_NotificationMgr builds the XML, the shipped XSL templates make
 * the mail, and it reaches the SMTP server (GreenMail) for the recipients of the list.
 */
class ProjectNotificationTest
{
	AppContext ctx;
	GreenMail smtp;

	@BeforeEach
	void setUp() throws Exception
	{
		ctx = TestContext.create();
		// A dynamic port avoids clashes, so mailSettings reads the port the running server
		// actually got instead of a fixed one.
		smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
	}

	@AfterEach
	void tearDown()
	{
		smtp.stop();
		ctx.releaseConnections();
	}

	private EmailConfig mailSettings()
	{
		Properties settings = new Properties();
		settings.setProperty(EmailConfig.HOST, "localhost");
		settings.setProperty(EmailConfig.PORT, String.valueOf(smtp.getSmtp().getPort()));
		settings.setProperty(EmailConfig.FROM, "webcenter@localhost");
		return new EmailConfig(settings);
	}

	@Test
	void memberAddedMailReachesTheRecipients() throws Exception
	{
		Project project = new Project();
		project.setObjectID("00001_0000000123");
		// The angle brackets in the name must come through unescaped in the subject.
		project.setName("Carton <B>");
		ProjectNotificationProperties data = new ProjectNotificationProperties("http://localhost/webcenter", project, "Admin",
				"admin@localhost", "Customer", "Active", new Operator("00001_0000000001"));
		Vector<String> members = new Vector<>();
		members.add("Bob Builder");
		data.setNewMemberData(members);
		RecipientList bob = new RecipientList();
		bob.addSimpleRecipient("en", "bob@localhost");
		RecipientList recipients = new RecipientList();
		// The inner list is merged into the outer one; the assertion checks that merging leaves
		// the inner list with its single English recipient.
		recipients.addRecipients(bob);
		recipients.addSimpleRecipient("en", "alice@localhost");
		assertEquals(1, bob.getSimpleRecipientList().get("en").size());

		assertTrue(MailTransformer.sendNotification(mailSettings(), new Project_NotificationMgr(),
				NotificationTypes.EventType.PROJECT_MEMBER_ADDED, data, recipients));

		MimeMessage[] mails = smtp.getReceivedMessages();
		// GreenMail keeps one received copy per recipient, so two copies arrive while each lists
		// both addresses in TO.
		assertEquals(2, mails.length);
		assertEquals("Project Carton <B>", mails[0].getSubject());
		assertEquals(2, mails[0].getRecipients(Message.RecipientType.TO).length);
		String body = (String) mails[0].getContent();
		assertTrue(body.contains("Bob Builder"), body);
		assertTrue(body.contains("http://localhost/webcenter/projdetails.jsp?projectID=00001_0000000123"), body);
	}

	@Test
	void otherEventGroupsAndEmptyListsSendNothing() throws Exception
	{
		Project_NotificationMgr mgr = new Project_NotificationMgr();
		// A template does exist for the modified event, so the false result below comes from the
		// empty recipient list and data, not from a missing template.
		assertFalse(mgr.getXSLFile(NotificationTypes.EventType.PROJECT_MODIFIED, false, true, true).isEmpty());
		assertNull(mgr.createMessageBodyXMLSource(null));
		ProjectNotificationProperties data = new ProjectNotificationProperties("", new Project(), null, null, null, null, null);
		assertFalse(MailTransformer.sendNotification(mailSettings(), mgr, NotificationTypes.EventType.PROJECT_MODIFIED, data, new RecipientList()));
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
