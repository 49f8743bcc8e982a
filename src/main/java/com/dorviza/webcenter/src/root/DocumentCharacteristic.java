/*
 * Stores one document-to-characteristic link as two id strings, with setters that flag the object
 * modified only on a real change.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * Link between a document and a characteristic (Document_Characteristics).
 */
public class DocumentCharacteristic extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _DocumentID = "";
	protected String _CharacteristicID = "";

	public DocumentCharacteristic()
	{
	}

	public String getDocumentID()
	{
		return _DocumentID;
	}

	public void setDocumentID(String documentID)
	{
		// Objects.equals compares null without throwing, and setting the same id again leaves
		// _Modified as it was.
		if (!Objects.equals(_DocumentID, documentID))
		{
			_DocumentID = documentID;
			_Modified = true;
		}
	}

	public String getCharacteristicID()
	{
		return _CharacteristicID;
	}

	public void setCharacteristicID(String characteristicID)
	{
		if (!Objects.equals(_CharacteristicID, characteristicID))
		{
			_CharacteristicID = characteristicID;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		// Inherited state is reset before both ids return to empty strings.
		super.clear();
		_DocumentID = "";
		_CharacteristicID = "";
	}
}
