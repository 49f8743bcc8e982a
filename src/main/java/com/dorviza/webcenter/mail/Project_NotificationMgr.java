/*
 * Builds the XML that an XSL transformer turns into the subject and body of project e-mail
 * notifications, and finds the XSLT template file for each project event. Both create…XMLSource
 * methods check and cast the incoming properties, then call getXMLData. getXMLData writes one
 * project_notification element: fixed header parts, the project block, a run of optional sections
 * each guarded by a flag or a non-null value on the properties, and finally the acting user.
 * Subject and body receive the same XML, and getXSLFile picks a different template through its
 * isBody flag, so the template decides what each part shows. Failures are logged and returned as
 * null rather than thrown.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.mail.xml.DocumentNotificationXML;
import com.dorviza.webcenter.mail.xml.NotificationXMLUtil;
import com.dorviza.webcenter.mail.xml.ProjectNotificationXML;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

/**
 * Serves events of the PROJECT event type group. Scheduled reminder texts are not produced here;
 * both scheduled methods return null.
 */
public class Project_NotificationMgr extends Customizable implements NotificationMgr {

	private static Logger logger = Logger.getLogger(Project_NotificationMgr.class.getName());

	/**
	 * getXMLData opens and closes the document with this tag, so every section written between
	 * them sits inside this single root element.
	 */
	public static final String PROJECTMESSAGEROOTTAG = "project_notification";

	/**
	 * Subdirectory handed to TemplateDirectoryUtil.chooseTemplateFile whenever getXSLFile looks up
	 * a template. It is written with backslash separators on both sides.
	 */
	private static final String PROJECTDIR           = "\\project\\";
	/**
	 * Base template name for bundled messages. A bundle does not use any per-event file name.
	 */
	private static final String PROJECT_XSLT_FILE    = "project_notification";
	/**
	 * Placeholder name given to a category whose name has no value, so the template still receives
	 * a category name.
	 */
	private static final String NO_CAT_ASSIGNED      = "NO_CAT_ASSIGNED";

	/**
	 * The instance of this method creates a Java Source object instance with the ProjectMgr specific XML structure
	 * for consumption by an XSL transformer that will use it as input to generate the notification message body.
	 */
	public Source createMessageBodyXMLSource(NotificationProperties data) {
		// Stays null unless non-empty XML was produced. Every failure path below also returns
		// null, so callers must check for null before transforming.
		Source result = null;

		ProjectNotificationProperties projectData = null;
		if (data != null) {
			// Cast to ProjectNotificationProperties; null if the data is of another type.
			projectData = recastPropertiesType(data);
			String BodyXMLDataString = "";
			if (projectData != null) {	
				// Each of the three checked exceptions from getXMLData is logged and ends the call
				// with null, so a bad property set drops this message instead of propagating an
				// error to the caller.
				try {
					BodyXMLDataString = getXMLData(projectData);
				}
				catch (InvalidParameterException ex) {
					logger.log (Level.WARNING,
							"Project_NotificationMgr::createMessageBodyXMLSource() > InvalidParameterException raised while creating XML data for email notification message body !");
					return null;
				} catch (UnsupportedEncodingException e) {
					logger.log (Level.WARNING,
							"Project_NotificationMgr::createMessageBodyXMLSource() > UnsupportedEncodingException raised while creating XML data for email notification message body !", e.toString());
					return null;
				}
				catch (XmlException e) {
					logger.log (Level.WARNING,
							"Project_NotificationMgr::createMessageBodyXMLSource() > XmlException raised while creating XML data for email notification message body !");
					return null;
				}

				if (BodyXMLDataString.length() > 0){
					// A StringReader can be consumed only once, so each call wraps its own string
					// in a fresh Source.
					result = new StreamSource(new StringReader(BodyXMLDataString));
				}
			}
			else {
				logger.log(Level.WARNING,
						"Project_NotificationMgr::createMessageBodyXMLSource() > Notification Properties passed are not of the desired ProjectNotificationProperties type (the actual type is - " + data.getClass().getName() + ") !");
				return null;
			}
		}
		else {
			logger.log(Level.WARNING,
					"Project_NotificationMgr::createMessageBodyXMLSource() > Notification Properties passed are null !");
			return null;
		}
		return result;
	}

	/**
	 * The instance of this method creates a Java Source object instance with the ProjectMgr specific XML structure
	 * for consumption by an XSL transformer that will use it as input to generate the notification message subject.
	 */
	public Source createMessageSubjectXMLSource(NotificationProperties data) {
		Source result = null;

		// Follows the same steps as the body method, so both sources carry identical XML. Only the
		// XSLT chosen with isBody set to false decides what ends up in the subject.
		ProjectNotificationProperties taskData = null;
		if (data != null) {
			// Cast to ProjectNotificationProperties; null if the data is of another type.
			taskData = recastPropertiesType(data);
			String SubjectXMLDataString = "";
			if (taskData != null) {	
				try {
					SubjectXMLDataString = getXMLData(taskData);
				}
				catch (InvalidParameterException ex) {
					logger.log (Level.WARNING,
							"Project_NotificationMgr::createMessageSubjectXMLSource() > InvalidParameterException raised while creating XML data for email notification message subject !");
					return null;
				} catch (UnsupportedEncodingException e) {
					logger.log (Level.WARNING,
							"Project_NotificationMgr::createMessageBodyXMLSource() > UnsupportedEncodingException raised while creating XML data for email notification message body !", e.toString());
					return null;
				}
				catch (XmlException e) {
					logger.log (Level.WARNING,
							"Project_NotificationMgr::createMessageSubjectXMLSource() > XmlException raised while creating XML data for email notification message subject !");
					return null;
				}

				if (SubjectXMLDataString.length() > 0){
					result = new StreamSource(new StringReader(SubjectXMLDataString));
				}
			}
			else {
				logger.log(Level.WARNING,
						"Project_NotificationMgr::createMessageSubjectXMLSource() > Notification Properties passed are not of the desired ProjectNotificationProperties type (the actual type is - " + data.getClass().getName() + ") !");
				return null;
			}
		}
		else {
			logger.log(Level.WARNING,
					"Project_NotificationMgr::createMessageSubjectXMLSource() > Notification Properties passed are null !");
			return null;
		}
		return result;
	}

	/**
	 * Scheduled (reminder) message bodies are not created for project notifications; always returns null.
	 */
	public String createScheduledMessageBodyXML(NotificationProperties data) {
		return null;
	}

	/**
	 * Scheduled (reminder) message subjects are not created for project notifications; always returns null.
	 */
	public String createScheduledMessageSubjectXML(NotificationProperties data) {
		return null;
	}

	/**
	 * This method returns the name of the file (incl. full file path) that contains the
	 * XSL transformation template used to generate the XML data from the notification XML structure
	 * and the notification message templates.
	 */
	public String getXSLFile (NotificationTypes.EventType eventType, boolean isBundle, boolean isBody, boolean isHTML) {

		// Collects the template file name: the base name first, then the postfixes added by
		// MailTransformer.
		StringBuffer buf = new StringBuffer();

		// A bundle always uses the fixed project_notification base name, and eventType is not read
		// in this branch.
		if (isBundle) {
			buf.append(PROJECT_XSLT_FILE);
		}

		else {
			// An event from another group returns null here, while a known name with no template
			// file returns an empty string below. Callers can therefore tell an unsupported event
			// apart from a missing template.
			if (eventType.eventTypeGroup() != NotificationTypes.EventTypeGroup.PROJECT) {
				logger.log(Level.FINER,
						"Project Notification Type (" + eventType.toString() + ")is not supported. Requested XSLT File reference will be null !");
				return null;
			}
			buf.append(eventType.XSLFilename());
		}

		// Postfixes depend on isHTML and isBody, so HTML and plain text, body and subject each
		// resolve to a different file name from the same base.
		MailTransformer.appendPostfixes (buf, isHTML, isBody);

		String fileName = buf.toString();
		String templateFilePath = null;

		templateFilePath = TemplateDirectoryUtil.chooseTemplateFile(PROJECTDIR, fileName);

		// Both a null and an empty path from the lookup collapse to the same empty-string result.
		if ((templateFilePath == null) || (templateFilePath.length() == 0)) {
			logger.log(Level.FINER,
					"Notification XSLT Template (" + fileName + ") file path is invalid.");
			return "";
		}

		return templateFilePath;
	}

	/**
	 * Appends every part in place to one buffer, so the order of the steps below is the element
	 * order the XSLT sees. data.getProject() must not return null, because its due date is read
	 * directly.
	 */
	private static String getXMLData(ProjectNotificationProperties data) throws InvalidParameterException, XmlException, UnsupportedEncodingException {

		StringBuffer buf = new StringBuffer();

		buf.append(Xml.getBeginTag(PROJECTMESSAGEROOTTAG));
		// Puts a line break after the root start tag before the header blocks are written.
		buf.append("\r\n");
		NotificationXMLUtil.writeHostURL(buf, data);

		// The languages block and every formatted date below use data.getLanguage() with
		// _languageMgr, so dates appear in the recipient's language.
		NotificationXMLUtil.writeLanguagesDataXML(buf, _languageMgr, data.getLanguage());

		Project project = data.getProject();

		String projectMngr = data.getProjectManager();

		String projectMngrEmail = data.getProjectManagerEmail();

		String projectCust = data.getProjectCustomer();

		String projectStatus = data.getProjectStatus();

		// This due date comes from the Project object itself. The general-info due date further
		// down comes from the properties instead and may be null.
		String projectDueDate = NotificationXMLUtil.getFormattedDate(project.getDueDate(), _languageMgr,
				data.getLanguage());

		String projectLink = data.getProjectLink();

		String projectAttributesLink = data.getProjectAttributesLink();

		String projectTasksLink = data.getProjectTaskLink();

		ProjectNotificationXML.writeProjectDataXML(buf, project, projectMngr,
				projectMngrEmail, projectCust, projectStatus, projectDueDate, projectLink,
				projectAttributesLink, projectTasksLink, data.getActionSubTypeName());

		// General project information.
		if (data.isProjectGeneralInfoDataSet()) {
			// Remains null when the properties carry no due date, and is then passed on as null to
			// the general-info writer.
			String formattedDueDateVal = null;
			if (data.getProjectDueDate() != null) {
				formattedDueDateVal = NotificationXMLUtil.getFormattedDate(data.getProjectDueDate(), _languageMgr,
						data.getLanguage());
			}
			ProjectNotificationXML.writeProjectGeneralInfoDataXML(buf, data.getProjectName(), data.getProjectDescription(), formattedDueDateVal);
		}

		// Assigned category data (project related info).
		if (data.isCategorySet()) {
			Category cat = data.getCategory();
			// The placeholder is set on the Category object itself, so the object returned by
			// getCategory keeps the NO_CAT_ASSIGNED name after this call.
			if (!StringUtils.checkForValue(cat.getName())) {
				cat.setName(NO_CAT_ASSIGNED);
			}
			ProjectNotificationXML.writeProjectAttributeCategoryDataXML(buf, cat);
		}

		// Assigned category data (document related info).
		if (data.isDocumentCategorySet()) {
			Category docCat = data.getDocumentCategory();
			// Same placeholder rule as for the project category. It also changes the Category
			// object held by the properties.
			if (!StringUtils.checkForValue(docCat.getName())) {
				docCat.setName(NO_CAT_ASSIGNED);
			}
			DocumentNotificationXML.writeDocumentAttributeCategoryDataXML(buf, docCat);
		}

		// Attribute data (project related info).
		if (data.isAttributeDataSet()) {
			Map<String, Pair<String, String>> attributeList =  data.getProjectAttributeList();
			ProjectNotificationXML.writeProjectAttributeDataXML(buf, attributeList);
		}

		// Attribute data (document related info).
		if (data.isDocAttributeDataSet()) {
			Map<String, Pair<String, String>> docAttributeList = data.getDocumentAttributeList();
			DocumentNotificationXML.writeDocumentAttributeDataXML(buf, docAttributeList);
		}		

		// Document data.
		if (data.isDocumentDataSet()) {
			Document doc = data.getDocument();
			DocVersion docVersion = data.getDocVersion();
			DocVersionApprovalInfo dvApprovalInfo = data.getDocVersionApprovalInfo();
			String docDueDate = null;			
			// Without approval info, both dvApprovalInfo and docDueDate are passed to the writer
			// as null.
			if (dvApprovalInfo != null) {
				docDueDate = NotificationXMLUtil.getFormattedDate(dvApprovalInfo.getApprovalDueDate(), _languageMgr,
						data.getLanguage());
			}
			String docLink = data.getDocumentLink();
			String docApprovalLink = data.getDocumentApprovalLink();
			String docAttributesLink = data.getDocumentAttributesLink();
			String docViewerLink = data.getDocumentViewerLink();
			String docDefaultLink = data.getDocumentDefaultLink();
			DocumentNotificationXML.writeDocumentDataXML(buf, doc, docVersion, docLink, docViewerLink, docApprovalLink, docAttributesLink, docDefaultLink, dvApprovalInfo, docDueDate);
		}

		// Add new Member Data XML.
		if (data.isMemberDataSet()) {
			Vector<String> newMembers = data.getNewMemberData();
			ProjectNotificationXML.writeProjectMemberDataXML (buf, newMembers);
		}

		// Removed Member Data XML.
		if (data.isRemovedMemberNamesSet()) {
			ProjectNotificationXML.writeProjectMemberRemovedDataXML(buf, data.getRemovedMemberNames());
		}

		// Permission Data XML.
		if (data.isSecurityDataSet()) {
			String permissionProjectMemberName = data.getPermissionProjMemberName();
			String permissionFolderName = data.getPermissionFolderName();
			HashMap<String, Boolean> permissionInfo = data.getPermissionTypeValues();
			ProjectNotificationXML.writeProjectPermissionDataXML(buf, permissionProjectMemberName, permissionFolderName, permissionInfo);
		}

		// Document information data
		if (data.isDocumentInfoDataSet()) {
			String documentName = data.getDocumentName();
			String documentDesc = data.getDocumentDescription();
			DocumentNotificationXML.writeDocumentGenInfoDataXML(buf, documentName, documentDesc);
		}

		// Project Document BOM
		if (data.getBOMSubType() != null) {
			ProjectNotificationXML.writeProjectBOMDataXML(buf, data.getProjectDocBOM(), data.getBOMSubType());
		}

		// collaboration (document forwarding)
		if (data.getForwardedUsers() != null) {
			DocumentNotificationXML.writeDocumentForwardLinkDataXML(buf, data.getForwardedUsers(),
					data.getForwardedComment(), data.getForwardedActiveUntil(), data.getCurrForwardUrl());
		}

		// collaboration (invitation revocation)
		if (data.getRevokedUsers() != null) {
			DocumentNotificationXML.writeDocumentRevokeViewerLinkDataXML(buf, data.getRevokedUsers());
		}

		// Program management.
		if (data.isProgramManagementLinkChanged()) {
			ProjectNotificationXML.writeProgramManagementDataXML(buf, 
					data.getNewProgramManagementLink(), data.isProjectParentOfRelation(), 
					data.isProgramManagementLinkDeleted());
		}

		// Rules
		if (data.isRuleEvaluatedMessage()) {
			ProjectNotificationXML.writeRuleEngineDataXML(buf, project, data.getRuleName(), data.isRuleSuccessful(), data.getRuleErrors());
		}

		// JavaScript
		if (data.isJavaScriptEvaluatedMessage()) {
			ProjectNotificationXML.writeJavaScriptDataXML(buf,
					data.getJSRuleActionLink(), data.getJSRuleActionName(), data.getJSRuleActionDescription());
		}

		// Folder modified
		if (data.isProjectFolderDataSet()) {
			ProjectNotificationXML.writeProjectFolderModifiedDataXML(buf, data.getNewFolder(), data.getOldFolder());
		}

		// Document downloaded
		if (data.isDownloadedDocumentSet()) {
			ProjectNotificationXML.writeDocumentDownloadedDataXML(buf, data.getDownloadedDocuments(),
					data.getUnauthenticatedIP());
		}
		
		// Folder Approval setup modified
		if (data.isFolderApprovalSetupModified()) {
			// Folder and project approval changes share one writer. A folder change passes the old
			// folder, and a project change passes null, so the writer receives no folder.
			ProjectNotificationXML.writeApprovalSetupModifiedDataXML(buf, data.getOldFolder());
		}
		
		// Project approvals setup modified
		if (data.isProjectApprovalSetupModified()) {
			ProjectNotificationXML.writeApprovalSetupModifiedDataXML(buf, null);
		}
        
		// Characteristics
        if (data.isCharsDataSet()) {
			ProjectNotificationXML.writeCharacteristicsDataXML(buf, 
			    data.getAddedChars(), data.getRemovedChars());
		}
        
		// The acting user's information is always written last, after all optional sections and
		// just before the root element closes.
		NotificationXMLUtil.writeSourceActionUserInfoXML(buf, data.getOperator());
		buf.append(Xml.getEndTag(PROJECTMESSAGEROOTTAG));
		return buf.toString();
	}

	// ---------------------------------------------------------
	// PRIVATE AUXILIARY METHODS BELOW THIS LINE
	// ---------------------------------------------------------
	
	private static ProjectNotificationProperties recastPropertiesType (NotificationProperties data) {
		ProjectNotificationProperties result = null;
		// instanceof is false for null as well as for other property types, so both cases give
		// null. The callers log these as a wrong type.
		if (data instanceof ProjectNotificationProperties) {
			result = (ProjectNotificationProperties) data;
		}
		return result;
	}


}
