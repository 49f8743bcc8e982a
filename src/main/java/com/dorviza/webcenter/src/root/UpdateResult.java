/*
 * Holds the outcome of bringing one document of a project to its latest version: which version it
 * was at and which it moved to, each as a version id plus a short index. Every field starts empty
 * or zero. Only the two version ids can be read back; the project id, document id and indexes can
 * only be set.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The result of moving one project document to its latest version: the versions before and after.
 */
public class UpdateResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectId = "";
	protected String _DocId = "";
	protected String _FromVersionId = "";
	protected short _FromIndex = 0;
	protected String _ToVersionId = "";
	protected short _ToIndex = 0;

	public void setProjectId(String projectId)
	{
		_ProjectId = projectId;
	}

	public void setDocId(String docId)
	{
		_DocId = docId;
	}

	public String getFromVersionId()
	{
		return _FromVersionId;
	}

	public void setFromVersionId(String fromVersionId)
	{
		_FromVersionId = fromVersionId;
	}

	public void setFromIndex(short fromIndex)
	{
		_FromIndex = fromIndex;
	}

	public String getToVersionId()
	{
		return _ToVersionId;
	}

	public void setToVersionId(String toVersionId)
	{
		_ToVersionId = toVersionId;
	}

	public void setToIndex(short toIndex)
	{
		_ToIndex = toIndex;
	}
}
