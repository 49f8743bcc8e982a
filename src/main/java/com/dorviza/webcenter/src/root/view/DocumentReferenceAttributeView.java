/*
 * Adds to a document reference value the referenced document's name, id, version counter, type id,
 * thumbnail URL, approval status and approval cycle. setBasicProperties fills all of these and
 * passes the document part to setBasicDocProperties. clone carries over the inherited state, the
 * modified flag and these fields. addEmptyProperties pads the inherited property list, and the two
 * history methods build text from the name and the version counter.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.DocumentReferenceAttribute;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

/**
 * A document reference value together with what the views tell of the referenced document: its
 * name, id, version counter, type, thumbnail and approval state.
 */
public class DocumentReferenceAttributeView extends DocumentReferenceAttribute implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	protected String _documentName = "";
	protected String _documentId = "";
	protected String _approvalStatusID = "";
	/**
	 * clear restores -1, matching this initializer, while the other added fields return to "" or
	 * 0.
	 */
	protected short _approvalCycle = -1;
	protected int _versionCounter = 0;
	protected String _docTypeId = "";
	protected String _thumbnailURL = "";

	@Override
	public void clear()
	{
		super.clear();
		_documentName = "";
		_documentId = "";
		_approvalStatusID = "";
		_approvalCycle = -1;
		_versionCounter = 0;
		_docTypeId = "";
		_thumbnailURL = "";
	}

	@Override
	public DocumentReferenceAttributeView clone()
	{
		DocumentReferenceAttributeView view = new DocumentReferenceAttributeView();
		// copy(this) runs first for the inherited state. setModified then gives the clone the
		// source's modified flag, and setBasicProperties runs last to fill the fields this class
		// adds.
		view.copy(this);
		view.setModified(isModified());
		view.setBasicProperties(_documentName, _documentId, _approvalStatusID, _approvalCycle, _versionCounter, _docTypeId,
				_thumbnailURL);
		return view;
	}

	public void setBasicProperties(String docName, String docId, String approvalStatusID, short approvalCycle,
			int versionCounter, String docTypeId, String thumbnailURL)
	{
		setBasicDocProperties(docName, docId, versionCounter, docTypeId);
		_approvalStatusID = approvalStatusID;
		_approvalCycle = approvalCycle;
		_thumbnailURL = thumbnailURL;
	}

	public void setBasicDocProperties(String docName, String docId, int versionCounter, String docTypeId)
	{
		_documentName = docName;
		_documentId = docId;
		_versionCounter = versionCounter;
		_docTypeId = docTypeId;
	}

	public String getDocumentName()
	{
		return _documentName;
	}

	public String getDocumentId()
	{
		return _documentId;
	}

	public String getApprovalStatusID()
	{
		return _approvalStatusID;
	}

	public short getApprovalCycle()
	{
		return _approvalCycle;
	}

	public int getVersionCounter()
	{
		return _versionCounter;
	}

	public String getDocTypeId()
	{
		return _docTypeId;
	}

	public String getThumbnailURL()
	{
		return _thumbnailURL;
	}

	/**
	 * Adds an empty copy of each old property whose attribute this reference does not hold, so
	 * that saving the reference clears the values it no longer has.
	 */
	public void addEmptyProperties(Vector<DocumentRefAttrProperty> oldProperties)
	{
		if (oldProperties == null)
		{
			return;
		}
		Vector<DocumentRefAttrProperty> props = getDocRefProperties();
		// When the inherited list is null, a new vector is used, and setDocRefProperties stores it
		// at the end.
		if (props == null)
		{
			props = new Vector<DocumentRefAttrProperty>();
		}
		for (DocumentRefAttrProperty oldProp : oldProperties)
		{
			boolean found = false;
			for (DocumentRefAttrProperty prop : props)
			{
				// Properties match only by attribute id, and Objects.equals treats two null ids as
				// a match. For example, old ids A and B against a current id A add one entry for B
				// with value "".
				if (Objects.equals(prop.getAttributeID(), oldProp.getAttributeID()))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				DocumentRefAttrProperty emptyProp = oldProp.clone();
				emptyProp.setStringValue("");
				// The empty copy is added to props immediately, so a second old property with the
				// same id B finds it and is not added twice.
				props.add(emptyProp);
			}
		}
		setDocRefProperties(props);
	}

	/**
	 * The document and version this reference names, for the history: "prefix'name' (version n)".
	 */
	public String getHistoryDocString(String prefix)
	{
		// For example, the prefix "to ", the name Spec and the counter 3 give "to 'Spec' (version
		// 3)". The prefix is joined with no separator, so callers include any space they need.
		return prefix + "'" + _documentName + "' (version " + _versionCounter + ")";
	}

	/**
	 * Describes this reference for the history: the full text when there is no old value or when
	 * changedOnly is false, "" when the old value refers to the same version.
	 */
	public String getChangedValueString(DocumentReferenceAttributeView oldValue, boolean changedOnly)
	{
		// Only the getDocVersionID values are compared, not the names or counters; a null oldValue
		// falls through to the full text, such as "'Spec' (version 3)".
		if (changedOnly && oldValue != null && Objects.equals(oldValue.getDocVersionID(), getDocVersionID()))
		{
			return "";
		}
		return getHistoryDocString("");
	}
}
