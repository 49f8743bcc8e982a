/*
 * Holds a project folder and a vector of DocVersionView entries for it; the folder starts as a new
 * Folder and the list as an empty vector, and setters can replace either.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Folder;

import java.io.Serializable;
import java.util.Vector;

/**
 * A folder of a project with the document versions in it.
 */
public class ProjectDocFolderView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected Folder _Folder = new Folder();
	protected Vector<DocVersionView> _DocVersionCheckoutList = new Vector<>();

	public Folder getFolder()
	{
		return _Folder;
	}

	public void setFolder(Folder folder)
	{
		_Folder = folder;
	}

	public Vector<DocVersionView> getDocVersionCheckoutList()
	{
		// This returns the vector itself, so callers can add entries to it directly.
		return _DocVersionCheckoutList;
	}

	public void setDocVersionCheckoutList(Vector<DocVersionView> docVersionCheckoutList)
	{
		_DocVersionCheckoutList = docVersionCheckoutList;
	}
}
