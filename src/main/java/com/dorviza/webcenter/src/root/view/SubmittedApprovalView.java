/*
 * Holds one submitted approval with the document, version, approval record, group and project it
 * concerns, filled in by setters. The object fields start as null and the strings as empty, so a
 * reader must expect null from getDocument until setDocument has run.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.PageListUserApproval;

import java.io.Serializable;

/**
 * An approval that a user submitted, with its document version, document, approval and project.
 */
public class SubmittedApprovalView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected PageListUserApproval _SubmittedApproval = null;
	protected DocVersion _DocVersion = null;
	protected Document _Document = null;
	protected DocVersionApprovalInfo _DocVersionApprovalInfo = null;
	protected String _GroupName = "";
	protected String _ProjectName = "";
	protected String _ProjectID = "";

	public void setSubmittedApproval(PageListUserApproval submittedApproval)
	{
		_SubmittedApproval = submittedApproval;
	}

	public void setDocVersion(DocVersion docVersion)
	{
		_DocVersion = docVersion;
	}

	public Document getDocument()
	{
		return _Document;
	}

	public void setDocument(Document document)
	{
		_Document = document;
	}

	public void setDocVersionApprovalInfo(DocVersionApprovalInfo docVersionApprovalInfo)
	{
		_DocVersionApprovalInfo = docVersionApprovalInfo;
	}

	public void setGroupName(String groupName)
	{
		_GroupName = groupName;
	}

	/**
	 * Takes the project name and ID in one call; there is no setter for either alone.
	 */
	public void setProjectInfo(String projectName, String projectID)
	{
		_ProjectName = projectName;
		_ProjectID = projectID;
	}
}
