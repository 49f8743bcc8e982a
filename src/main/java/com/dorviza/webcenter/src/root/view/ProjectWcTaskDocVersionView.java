/*
 * Bundles a task-document link with the document and the version it refers to, so one object
 * carries all three together. The setters replace references without copying, so the view shares
 * whatever objects the caller passes in.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.ProjectWcTaskDoc;

import java.io.Serializable;

/**
 * A document version attached to a project task, with the document and the version.
 */
public class ProjectWcTaskDocVersionView implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty object rather than null, as do the other two fields, so the getters
	 * return non-null until a setter passes null.
	 */
	protected ProjectWcTaskDoc _TaskDocVersion = new ProjectWcTaskDoc();
	protected Document _Doc = new Document();
	protected DocVersion _DocVersion = new DocVersion();

	public ProjectWcTaskDoc getTaskDocVersion()
	{
		return _TaskDocVersion;
	}

	public void setTaskDocVersion(ProjectWcTaskDoc taskDocVersion)
	{
		_TaskDocVersion = taskDocVersion;
	}

	public Document getDoc()
	{
		return _Doc;
	}

	public void setDoc(Document doc)
	{
		_Doc = doc;
	}

	public DocVersion getDocVersion()
	{
		return _DocVersion;
	}

	public void setDocVersion(DocVersion docVersion)
	{
		_DocVersion = docVersion;
	}
}
