/*
 * Writes the project parts of the notification XML into the caller's buffer. Each method appends
 * one element, and its child fields go through writeField, which leaves out null values. Lists and
 * maps are written in their iteration order, and a null collection gives an empty root element.
 * writeAttributes and writeNames are the shared loops that the document writers and the member
 * writers also use.
 */
package com.dorviza.webcenter.mail.xml;

import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.mail.NotificationTypes;
import com.dorviza.webcenter.ruleengine.IActionError;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import static com.dorviza.webcenter.mail.xml.NotificationXMLUtil.writeField;

/**
 * The project parts of the project notification XML.
 */
public class ProjectNotificationXML
{
	/**
	 * The project the notification is about, with its manager, customer, status, due date and
	 * links, and the kind of action.
	 */
	public static void writeProjectDataXML(StringBuffer buf, Project project, String manager, String managerEmail, String customer,
			String status, String dueDate, String link, String attributesLink, String tasksLink, String actionSubType)
			throws InvalidParameterException
	{
		buf.append(Xml.getBeginTag("project"));
		// Project must not be null. Its name loses the deleted suffix, but its description is
		// written as it stands.
		writeField(buf, "project_name", NotificationXMLUtil.removeDeletedObjectNameSuffix(project.getName()));
		writeField(buf, "project_description", project.getDescription());
		writeField(buf, "project_manager", manager);
		writeField(buf, "project_manager_email", managerEmail);
		writeField(buf, "project_customer", customer);
		writeField(buf, "project_status", status);
		writeField(buf, "project_due_date", dueDate);
		writeField(buf, "project_link", link);
		writeField(buf, "project_attributes_link", attributesLink);
		writeField(buf, "project_tasks_link", tasksLink);
		writeField(buf, "action_subtype", actionSubType);
		buf.append(Xml.getEndTag("project"));
	}

	/**
	 * Takes plain strings, so the caller chooses and formats the name and due date.
	 */
	public static void writeProjectGeneralInfoDataXML(StringBuffer buf, String name, String description, String dueDate)
			throws InvalidParameterException
	{
		buf.append(Xml.getBeginTag("project_general_info"));
		writeField(buf, "project_name", name);
		writeField(buf, "project_description", description);
		writeField(buf, "project_due_date", dueDate);
		buf.append(Xml.getEndTag("project_general_info"));
	}

	public static void writeProjectAttributeCategoryDataXML(StringBuffer buf, Category category) throws InvalidParameterException
	{
		// Category must not be null.
		writeField(buf, "project_category", category.getName());
	}

	/**
	 * The attributes: name to (old value, new value).
	 */
	public static void writeProjectAttributeDataXML(StringBuffer buf, Map<String, Pair<String, String>> attributes)
			throws InvalidParameterException
	{
		// Each map key is the attribute name; the pair holds the old value on the left and the new
		// value on the right.
		writeAttributes(buf, "project_attributes", attributes);
	}

	/**
	 * Each entry becomes one attribute element. A null pair leaves only the name, and a null old
	 * or new value leaves out that field, so an added attribute can carry just new_value. Order
	 * follows the map.
	 */
	static void writeAttributes(StringBuffer buf, String rootTag, Map<String, Pair<String, String>> attributes) throws InvalidParameterException
	{
		buf.append(Xml.getBeginTag(rootTag));
		if (attributes != null)
		{
			for (Map.Entry<String, Pair<String, String>> entry : attributes.entrySet())
			{
				buf.append(Xml.getBeginTag("attribute"));
				writeField(buf, "attribute_name", entry.getKey());
				if (entry.getValue() != null)
				{
					writeField(buf, "old_value", entry.getValue().getLeft());
					writeField(buf, "new_value", entry.getValue().getRight());
				}
				buf.append(Xml.getEndTag("attribute"));
			}
		}
		buf.append(Xml.getEndTag(rootTag));
	}

	public static void writeProjectMemberDataXML(StringBuffer buf, Vector<String> memberNames) throws InvalidParameterException
	{
		// Added and removed members share the member_name field and differ only in the root tag.
		writeNames(buf, "new_members", "member_name", memberNames);
	}

	public static void writeProjectMemberRemovedDataXML(StringBuffer buf, Set<String> memberNames) throws InvalidParameterException
	{
		writeNames(buf, "removed_members", "member_name", memberNames);
	}

	/**
	 * A null entry in names is skipped by writeField, and an empty or null collection gives an
	 * empty root element.
	 */
	static void writeNames(StringBuffer buf, String rootTag, String tag, Iterable<String> names) throws InvalidParameterException
	{
		buf.append(Xml.getBeginTag(rootTag));
		if (names != null)
		{
			for (String name : names)
			{
				writeField(buf, tag, name);
			}
		}
		buf.append(Xml.getEndTag(rootTag));
	}

	/**
	 * The permissions given to a member, on the project or one of its folders: right to granted.
	 */
	public static void writeProjectPermissionDataXML(StringBuffer buf, String memberName, String folderName, HashMap<String, Boolean> permissions)
			throws InvalidParameterException
	{
		buf.append(Xml.getBeginTag("permission_data"));
		writeField(buf, "member_name", memberName);
		writeField(buf, "folder_name", folderName);
		if (permissions != null)
		{
			for (Map.Entry<String, Boolean> entry : permissions.entrySet())
			{
				buf.append(Xml.getBeginTag("permission"));
				writeField(buf, "permission_name", entry.getKey());
				writeField(buf, "permission_value", entry.getValue());
				buf.append(Xml.getEndTag("permission"));
			}
		}
		buf.append(Xml.getEndTag("permission_data"));
	}

	public static void writeProjectBOMDataXML(StringBuffer buf, ProjectDocBOM bom, NotificationTypes.BOMEventType eventType)
			throws InvalidParameterException
	{
		buf.append(Xml.getBeginTag("project_bom"));
		// eventType must not be null; the field holds the constant name, such as "ADDED".
		writeField(buf, "bom_event", eventType.name());
		if (bom != null)
		{
			writeField(buf, "bom_document_id", bom.getDocumentID());
			// The document id and count are written only when a BOM is given.
			writeField(buf, "bom_count", bom.getCount());
		}
		buf.append(Xml.getEndTag("project_bom"));
	}

	public static void writeProgramManagementDataXML(StringBuffer buf, Project linkedProject, boolean isParent, boolean isDeleted)
			throws InvalidParameterException
	{
		buf.append(Xml.getBeginTag("program_management"));
		if (linkedProject != null)
		{
			// The linked project name is written as it stands, unlike writeProjectDataXML, which
			// strips the deleted suffix.
			writeField(buf, "linked_project_name", linkedProject.getName());
		}
		// Primitive booleans are never null, so is_parent and is_deleted are always written.
		writeField(buf, "is_parent", isParent);
		writeField(buf, "is_deleted", isDeleted);
		buf.append(Xml.getEndTag("program_management"));
	}

	public static void writeRuleEngineDataXML(StringBuffer buf, Project project, String ruleName, boolean isSuccessful, List<IActionError> errors)
			throws InvalidParameterException
	{
		buf.append(Xml.getBeginTag("rule"));
		writeField(buf, "rule_name", ruleName);
		writeField(buf, "rule_successful", isSuccessful);
		if (errors != null)
		{
			// Each error message becomes its own rule_error field, in list order, and a null
			// message is left out.
			for (IActionError error : errors)
			{
				writeField(buf, "rule_error", error.getMessage());
			}
		}
		buf.append(Xml.getEndTag("rule"));
	}

	public static void writeJavaScriptDataXML(StringBuffer buf, String link, String name, String description) throws InvalidParameterException
	{
		buf.append(Xml.getBeginTag("javascript_action"));
		writeField(buf, "action_link", link);
		writeField(buf, "action_name", name);
		writeField(buf, "action_description", description);
		buf.append(Xml.getEndTag("javascript_action"));
	}

	public static void writeProjectFolderModifiedDataXML(StringBuffer buf, Folder newFolder, Folder oldFolder) throws InvalidParameterException
	{
		// Either folder can be null; only the names that are given are written.
		buf.append(Xml.getBeginTag("folder_modified"));
		if (newFolder != null)
		{
			writeField(buf, "new_folder_name", newFolder.getName());
		}
		if (oldFolder != null)
		{
			writeField(buf, "old_folder_name", oldFolder.getName());
		}
		buf.append(Xml.getEndTag("folder_modified"));
	}

	/**
	 * The documents downloaded (name to version) and, for a download without login, the address
	 * it came from.
	 */
	public static void writeDocumentDownloadedDataXML(StringBuffer buf, Map<String, DocVersion> documents, String unauthenticatedIP)
			throws InvalidParameterException
	{
		// The map key is the name written for each document. A null version leaves out
		// document_version for that entry.
		buf.append(Xml.getBeginTag("documents_downloaded"));
		if (documents != null)
		{
			for (Map.Entry<String, DocVersion> entry : documents.entrySet())
			{
				buf.append(Xml.getBeginTag("document"));
				writeField(buf, "document_name", entry.getKey());
				if (entry.getValue() != null)
				{
					writeField(buf, "document_version", entry.getValue().getVersionCounter());
				}
				buf.append(Xml.getEndTag("document"));
			}
		}
		// Written only when the caller passes an address, that is, for a download without login.
		writeField(buf, "unauthenticated_ip", unauthenticatedIP);
		buf.append(Xml.getEndTag("documents_downloaded"));
	}

	/**
	 * The approval setup of a folder (or, without a folder, of the project) was changed.
	 */
	public static void writeApprovalSetupModifiedDataXML(StringBuffer buf, Folder folder) throws InvalidParameterException
	{
		buf.append(Xml.getBeginTag("approval_setup_modified"));
		// Without a folder the element stays empty, and that marks a change to the project's own
		// approval setup.
		if (folder != null)
		{
			writeField(buf, "folder_name", folder.getName());
		}
		buf.append(Xml.getEndTag("approval_setup_modified"));
	}

	public static void writeCharacteristicsDataXML(StringBuffer buf, List<Characteristic> added, List<Characteristic> removed)
			throws InvalidParameterException
	{
		buf.append(Xml.getBeginTag("characteristics"));
		// Added names are written before removed names, each list in its own order.
		if (added != null)
		{
			for (Characteristic characteristic : added)
			{
				writeField(buf, "added_characteristic", characteristic.getName());
			}
		}
		if (removed != null)
		{
			for (Characteristic characteristic : removed)
			{
				writeField(buf, "removed_characteristic", characteristic.getName());
			}
		}
		buf.append(Xml.getEndTag("characteristics"));
	}
}
