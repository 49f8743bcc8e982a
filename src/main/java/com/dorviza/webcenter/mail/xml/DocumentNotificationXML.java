/*
 * Writes the document parts of the notification XML into the caller's buffer. Each method appends
 * one element or field, and they are meant to sit inside the message XML that a NotificationMgr
 * builds. All values go through writeField, so null values are left out, and the attribute layout
 * is shared with ProjectNotificationXML.
 */
package com.dorviza.webcenter.mail.xml;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import static com.dorviza.webcenter.mail.xml.NotificationXMLUtil.writeField;

/**
 * The document parts of the notification XML.
 */
public class DocumentNotificationXML
{
	/**
	 * The document version the notification is about, with its links and approval due date.
	 */
	public static void writeDocumentDataXML(StringBuffer buf, Document doc, DocVersion docVersion, String docLink, String viewerLink,
			String approvalLink, String attributesLink, String defaultLink, DocVersionApprovalInfo approvalInfo, String approvalDueDate)
			throws InvalidParameterException
	{
		// A null doc or docVersion only leaves out its fields; the document element is always
		// written, even if it ends up empty.
		buf.append(Xml.getBeginTag("document"));
		if (doc != null)
		{
			// The " (deleted N)" suffix is stripped so the mail shows the name the users know.
			writeField(buf, "document_name", NotificationXMLUtil.removeDeletedObjectNameSuffix(doc.getName()));
			writeField(buf, "document_description", doc.getDescription());
		}
		if (docVersion != null)
		{
			writeField(buf, "document_version", docVersion.getVersionCounter());
		}
		writeField(buf, "document_link", docLink);
		// The viewer link is null for a document that is not viewable, so this field is then left
		// out.
		writeField(buf, "document_viewer_link", viewerLink);
		writeField(buf, "document_approval_link", approvalLink);
		writeField(buf, "document_attributes_link", attributesLink);
		writeField(buf, "document_default_link", defaultLink);
		// Takes a string the caller has already formatted, for example with
		// NotificationXMLUtil.getFormattedDate.
		writeField(buf, "document_approval_due_date", approvalDueDate);
		buf.append(Xml.getEndTag("document"));
	}

	public static void writeDocumentGenInfoDataXML(StringBuffer buf, String name, String description) throws InvalidParameterException
	{
		buf.append(Xml.getBeginTag("document_general_info"));
		writeField(buf, "document_name", name);
		writeField(buf, "document_description", description);
		buf.append(Xml.getEndTag("document_general_info"));
	}

	public static void writeDocumentAttributeCategoryDataXML(StringBuffer buf, Category category) throws InvalidParameterException
	{
		// Category must not be null; its name is written as it stands, with no deleted-suffix
		// removal.
		writeField(buf, "document_category", category.getName());
	}

	public static void writeDocumentAttributeDataXML(StringBuffer buf, Map<String, Pair<String, String>> attributes) throws InvalidParameterException
	{
		// Uses the same attribute/old_value/new_value layout as project attributes, under the root
		// "document_attributes".
		ProjectNotificationXML.writeAttributes(buf, "document_attributes", attributes);
	}

	/**
	 * The users a document was forwarded to, with the comment, until when the link works and the
	 * link.
	 */
	public static void writeDocumentForwardLinkDataXML(StringBuffer buf, List<User> users, String comment, Timestamp activeUntil, String url)
			throws InvalidParameterException
	{
		buf.append(Xml.getBeginTag("document_forward"));
		// The users list must not be null; unlike the attribute writers, this method has no null
		// check. Each user becomes one forwarded_user field.
		for (User user : users)
		{
			writeField(buf, "forwarded_user", user.getDisplayNameAndUserId());
		}
		writeField(buf, "forward_comment", comment);
		// The Timestamp is written through toString, in the fixed JDBC escape format, not in the
		// recipient's language.
		writeField(buf, "forward_active_until", activeUntil);
		writeField(buf, "forward_link", url);
		buf.append(Xml.getEndTag("document_forward"));
	}

	public static void writeDocumentRevokeViewerLinkDataXML(StringBuffer buf, List<User> users) throws InvalidParameterException
	{
		// Each revoked user gets one revoked_user field, and the root element is written even when
		// the list is empty.
		buf.append(Xml.getBeginTag("document_forward_revoked"));
		for (User user : users)
		{
			writeField(buf, "revoked_user", user.getDisplayNameAndUserId());
		}
		buf.append(Xml.getEndTag("document_forward_revoked"));
	}
}
