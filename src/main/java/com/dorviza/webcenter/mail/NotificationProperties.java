/*
 * Holds the shared data that the notification XML is written from. The constructor fixes the host
 * and, given a project, derives the project links from it. The document links stay unset until a
 * subclass calls initializeDocumentLinks. Every link is hostURL plus a page path and a query id.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.src.root.Project;

import java.io.Serializable;

/**
 * The data of one notification: the recipients' language, the server's address and the links to
 * the project and document it is about. Subclasses add the data of their kind of event.
 */
public abstract class NotificationProperties implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Never null: a null argument becomes "", and the links are then relative paths such as
	 * "/projdetails.jsp?projectID=7".
	 */
	private final String hostURL;
	/**
	 * Used until setLanguage changes it.
	 */
	private String language = "en";

	/**
	 * The three project links stay null when there is no project, and writeField then leaves them
	 * out of the XML.
	 */
	private String projectLink = null;
	private String projectAttributesLink = null;
	private String projectTaskLink = null;

	/**
	 * The document fields keep these defaults until initializeDocumentLinks runs.
	 */
	private boolean documentViewable = false;
	private String documentLink = null;
	private String documentViewerLink = null;
	private String documentApprovalLink = null;
	private String documentAttributesLink = null;

	protected NotificationProperties(String hostURL, Project project)
	{
		this.hostURL = hostURL == null ? "" : hostURL;
		if (project != null)
		{
			// This is called from the constructor, so a subclass override runs before the
			// subclass's own fields are set and may only use hostURL and its argument.
			projectLink = initializeProjectLinkVal(project.getObjectID());
			projectAttributesLink = this.hostURL + "/projattributes.jsp?projectID=" + project.getObjectID();
			projectTaskLink = this.hostURL + "/projtasks.jsp?projectID=" + project.getObjectID();
		}
	}

	/**
	 * A copy of these properties, to send the same notification once more.
	 */
	public abstract NotificationProperties copy();

	public String getHostURL()
	{
		return hostURL;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	/**
	 * The link to the details of a project.
	 */
	protected String initializeProjectLinkVal(String projectID)
	{
		return hostURL + "/projdetails.jsp?projectID=" + projectID;
	}

	/**
	 * The link to the JavaScript rule action with the given id.
	 */
	protected String initializeJavaScriptLinkVal(String actionID)
	{
		return hostURL + "/jsaction.jsp?actionID=" + actionID;
	}

	/**
	 * Builds the links to a document version; the viewer link only for a viewable document.
	 */
	protected void initializeDocumentLinks(String docVersionID, boolean viewable)
	{
		// For example, docVersionID "42" with viewable false leaves the viewer link null, so
		// getDocumentDefaultLink returns ".../docdetails.jsp?docVerID=42".
		documentViewable = viewable;
		documentLink = hostURL + "/docdetails.jsp?docVerID=" + docVersionID;
		documentViewerLink = viewable ? hostURL + "/viewdocument.jsp?docVerID=" + docVersionID : null;
		documentApprovalLink = hostURL + "/docdetailsapprovers.jsp?menu_file=myfavoriteproj&docVerID=" + docVersionID;
		documentAttributesLink = hostURL + "/docattributes.jsp?docVerID=" + docVersionID;
	}

	public boolean isDocumentViewable()
	{
		return documentViewable;
	}

	public String getProjectLink()
	{
		return projectLink;
	}

	public String getProjectAttributesLink()
	{
		return projectAttributesLink;
	}

	public String getProjectTaskLink()
	{
		return projectTaskLink;
	}

	public String getDocumentLink()
	{
		return documentLink;
	}

	public String getDocumentViewerLink()
	{
		return documentViewerLink;
	}

	public String getDocumentApprovalLink()
	{
		return documentApprovalLink;
	}

	public String getDocumentAttributesLink()
	{
		return documentAttributesLink;
	}

	/**
	 * The link a document opens with: the viewer for a viewable document, else its details.
	 */
	public String getDocumentDefaultLink()
	{
		// With viewable true, this returns the viewer link that initializeDocumentLinks built for
		// the same version.
		return documentViewable ? documentViewerLink : documentLink;
	}
}
