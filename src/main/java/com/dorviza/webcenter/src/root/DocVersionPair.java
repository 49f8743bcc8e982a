/*
 * Carries the IDs of a document and one of its versions together, optionally with the autonaming
 * settings that named the document.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.document.DocumentAutonamingSettings;

import java.io.Serializable;

/**
 * The ids of a document and one of its versions, e.g. the copy made of a source document version.
 */
public class DocVersionPair implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both IDs start as empty strings, not null.
	 */
	protected String _DocID = "";
	protected String _VersionID = "";

	public String getDocID()
	{
		return _DocID;
	}

	public void setDocID(String docID)
	{
		_DocID = docID;
	}

	public String getVersionID()
	{
		return _VersionID;
	}

	public void setVersionID(String versionID)
	{
		_VersionID = versionID;
	}

	/**
	 * The autonaming settings that gave the new document its name, when it was named
	 * automatically.
	 */
	protected DocumentAutonamingSettings _DocumentAutonamingSettings = null;

	/**
	 * Stores the reference as given; passing null clears it.
	 */
	public void setDocumentAutonamingSettings(DocumentAutonamingSettings settings)
	{
		_DocumentAutonamingSettings = settings;
	}
}
