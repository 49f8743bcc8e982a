package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

/**
 * Storage structure
 */
public class DocSubVersionStorage extends DocVersionStorage implements Serializable {

	/**
	 * String fields hold "" rather than null after construction and clear(), and the setters never
	 * store null into them.
	 */
	protected String _OwnerID;
	protected double _FileSize;
	protected String _Name;
	protected String _Comments;
	protected String _CategoryID;
	protected java.sql.Timestamp _CreatedDate;

	/**
	 * Member attributes:
	 */
	protected List<DocSubVersionAttrValue> _AttributeValueList = new Vector<DocSubVersionAttrValue>(5,5);

	/**
	 * Member characteristics
	 */
	protected Vector<DocSubVersionCharacteristic> _CharacteristicList = new Vector<DocSubVersionCharacteristic>(5, 5);

	/**
	 * Starting the strings at "" keeps compareTo and the setters' compareTo calls from hitting
	 * null.
	 */
	public DocSubVersionStorage() {
		super();
		_OwnerID = "";
		_FileSize = 0;
		_Name = "";
		_Comments = "";
		_CategoryID = "";
		_CreatedDate = null;
	}

	@Override
	public void clear() {
		super.clear();
		_OwnerID = "";
		_FileSize = 0;
		_Name = "";
		_Comments = "";
		_CategoryID = "";
		_CreatedDate = null;
		_AttributeValueList.clear();
		// Both lists are emptied in place, so a list handed to setAttributeList or
		// setCharacteristicList is emptied as well.
		_CharacteristicList.removeAllElements();
	}

	/**
	 * Check if the docVer is equal
	 *
	 * @param docVer
	 * @return
	 */
	public boolean compareTo(DocSubVersionStorage docVer) {
		boolean retval = false;

		// Besides the base check, the version ID, name, owner, comments and category must match
		// exactly. File size, created date, attributes and characteristics are not compared.
		retval = super.compareTo(docVer);
		if (retval) {
			// check if subitems are equal
			retval = 0 == _docVersionID.compareTo(docVer.getDocVersionID()) &&
			0 == _Name.compareTo(docVer.getName()) &&
			0 == _OwnerID.compareTo(docVer.getOwnerID()) &&
			0 == _Comments.compareTo(docVer.getComments()) &&
			0 == _CategoryID.compareTo(docVer.getAttributeCategoryID());
		}

		return retval;
	}

	/**
	 * Get the size of the file
	 *
	 * @return
	 */
	public double getFileSize() {
		return _FileSize;
	}

	/**
	 * Set the size of the file
	 *
	 * @param fileSize
	 */
	public void setFileSize(double fileSize) {
		_FileSize = fileSize;
	}

	/**
	 * Get userId of owner
	 *
	 * @return the ID of the owner
	 */
	public String getOwnerID() {
		return _OwnerID;
	}

	/**
	 * Set the ownerId of the document
	 *
	 * @param _ownerid
	 */
	public void setOwnerID(String _ownerid) {
		// A null owner is ignored, and the modified flag is set only when the value actually
		// changes.
		if (_ownerid == null)
			return;
		if (0 != _ownerid.compareTo(_OwnerID)) {
			_OwnerID = _ownerid;
			_Modified = true;
		}
	}

	/**
	 * Check if anything has changed
	 *
	 * @return
	 */
	@Override
	public boolean isModified() {
		// Modified if the own flag is set or any non-null attribute value or characteristic
		// reports a change. Each loop stops at the first hit.
		boolean retval = _Modified;

		// check attributes
		if (!retval)
			for (int i = 0; i < _AttributeValueList.size() && !retval; i++) {
				if (null != _AttributeValueList.get(i) &&
						_AttributeValueList.get(i).isModified())
					retval = true;
			}

		// check characteristic
		if (!retval) {
			for (int i = 0; i < _CharacteristicList.size() && !retval; i++) {
				if (null != _CharacteristicList.elementAt(i) &&
						_CharacteristicList.elementAt(i).isModified())
					retval = true;
			}
		}

		return retval;
	}

	/**
	 * Get the comments
	 *
	 * @return Comment in an encoded value
	 */
	public String getComments() {
		return _Comments;
	}

	/**
	 * Get the filename
	 *
	 * @return File name in an encoded value
	 */
	public String getName() {
		return _Name;
	}

	/**
	 * Set the comment
	 *
	 * @param comments Comment
	 */
	public void setComments(String comments) {
		if (comments == null)
			return;
		if (0 != comments.compareTo(_Comments)) {
			_Comments = comments;
			_Modified = true;
		}
	}

	/**
	 * Set the name of the file
	 *
	 * @param encodedName File name
	 */
	public void setName(String encodedName) {
		if (null == encodedName)
			return;
		if (0 != encodedName.compareTo (_Name)){
			_Name = encodedName;
			_Modified = true;
		}
	}

	/**
	 * Get the created date
	 *
	 * @return
	 */
	public java.sql.Timestamp getCreatedTimestamp() {
		return _CreatedDate;
	}

	/**
	 * Get the attribute group ID
	 *
	 * @return
	 */
	public String getAttributeCategoryID() {
		return _CategoryID;
	}

	/**
	 * Set the attribute group ID
	 *
	 * @param groupID
	 */
	public void setAttributeCategoryID(String groupID) {
		if (null == groupID)
			return;
		if (0 != groupID.compareTo(_CategoryID)) {
			_CategoryID = groupID;
			_Modified = true;
		}
	}

	/**
	 * Get the created date
	 *
	 * @return
	 */
	public java.sql.Timestamp getCreatedDate() {
		return _CreatedDate;
	}

	/**
	 * Set the created date
	 *
	 * @param createdDate
	 */
	public void setCreatedDate(java.sql.Timestamp createdDate) {
		// Unlike the other setters, this accepts null and does not set the modified flag.
		_CreatedDate = createdDate;
	}

	/**
	 * Get the attribute list
	 *
	 * @return
	 */
	public List<DocSubVersionAttrValue> getAttributeList() {
		return _AttributeValueList;
	}

	/**
	 * Set the attribute list
	 *
	 * @param attributeValueList
	 */
	public void setAttributeList(List<DocSubVersionAttrValue> attributeValueList) {
		// A null list keeps the current one. Any non-null list marks the object modified, even an
		// equal one, and is stored by reference.
		if (attributeValueList != null) {
			_AttributeValueList = attributeValueList;
			_Modified = true;
		}
	}

	/**
	 * Get the characteristics
	 *
	 * @return
	 */
	public Vector<DocSubVersionCharacteristic> getCharacteristicList() {
		return _CharacteristicList;
	}

	/**
	 * Set the characteristics
	 *
	 * @param charList
	 */
	public void setCharacteristicList(Vector<DocSubVersionCharacteristic> charList) {
		if (charList != null) {
			_CharacteristicList = charList;
			_Modified = true;
		}
	}

}
