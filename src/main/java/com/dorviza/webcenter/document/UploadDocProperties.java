package com.dorviza.webcenter.document;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * An uploaded file that becomes a document: the file as it was received, the name the document
 * gets, the file's original name and, optionally, the document type it is to have.
 */
public class UploadDocProperties
{
	protected File _uploadedFile;
	protected String _docName;
	protected String _originalDocName;
	protected String _targetDocTypeId;

	public UploadDocProperties(File uploadedFile, String docName, String originalDocName, String targetDocTypeId)
	{
		_uploadedFile = uploadedFile;
		_docName = docName;
		_originalDocName = originalDocName;
		_targetDocTypeId = targetDocTypeId;
	}

	public String getDocName()
	{
		return _docName;
	}

	public String getOriginalDocName()
	{
		return _originalDocName;
	}

	public String getTargetDocTypeId()
	{
		return _targetDocTypeId;
	}

	/**
	 * Refuses properties without a readable uploaded file or without a document name.
	 */
	public void validate(String docTypeID)
	{
		if (_uploadedFile == null || !_uploadedFile.isFile())
		{
			throw new IllegalArgumentException("The uploaded file is missing.");
		}
		if (_docName == null || _docName.trim().length() == 0)
		{
			throw new IllegalArgumentException("The document name is invalid. It cannot be blank.");
		}
		if (_originalDocName == null || _originalDocName.trim().length() == 0)
		{
			_originalDocName = _uploadedFile.getName();
		}
	}

	/**
	 * Moves the uploaded file to its place in the file store; later calls use the new place.
	 */
	public void moveFileToDestination(File destination) throws IOException
	{
		if (destination.getParentFile() != null)
		{
			destination.getParentFile().mkdirs();
		}
		Files.move(_uploadedFile.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		_uploadedFile = destination;
	}
}
