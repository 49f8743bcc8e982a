/*
 * Holds one reference to a document version: its position in a list, its parent object's id and
 * type, and a vector of property values. Each setter changes a field and raises the inherited
 * _Modified flag only when the new value differs. isModified also checks the properties, so
 * editing one property marks the whole reference as modified. Ids that fail IdGenerator.isIDFormat
 * are stored as null. The two compare methods check either every field or only the version id and
 * the properties.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class DocumentReferenceAttribute extends BaseObject implements Serializable
{
	private static final long 				serialVersionUID = 1L;
	
	protected int 							_DocRefOrder = 0;
	protected String 						_DocVersionID = null;
	protected Vector<DocumentRefAttrProperty> 	_DocRefProperties = null;
	protected String 						_parentObjectID = null; //holds a reference to the parent object
	protected int 							_parentObjectType = 0;  //0 = Project, 1 = Document, 2 = Task, 3 = SubVersion
	
	@Override
	public void clear(){
		super.clear();
		resetProperties();
		_DocRefOrder = 0;
		_DocRefProperties = null;
	}
	
	public boolean isModified()
	{
		// The object's own flag is checked first. The properties are scanned only when that flag
		// is false, and the scan stops at the first modified one.
		boolean modified = _Modified;
		
		if(!modified && !VectorUtils.isEmptyOrNull(_DocRefProperties)){
			for(DocumentRefAttrProperty property : _DocRefProperties){
				if(property.isModified()){
					modified = true;
					break;
				}
			}
		}
		
		return modified;
	}
	
	/**
	 * The source's properties vector is passed on by reference, so both objects share the same
	 * vector; use cloneDocRefProperties for separate copies.
	 */
	public void copy(DocumentReferenceAttribute sourceDocRef)
	{
		copyDocRefAttribute(sourceDocRef);
		super.copy(sourceDocRef);
	}
		
	public void copyDocRefAttribute(DocumentReferenceAttribute sourceDocRef)
	{
		 setProperties(
			sourceDocRef.getDocVersionID(),
			sourceDocRef.getOrder(),
			sourceDocRef.getDocRefProperties(),
			sourceDocRef.getParentObjectID(),
			sourceDocRef.getParentType());
	}	
	
	/**
	 * Compares order, version id, parent id, parent type and the property sets, and returns false
	 * at the first difference.
	 */
	public boolean compareTo(DocumentReferenceAttribute docRef1)
	{
		if(docRef1.getOrder() != getOrder())
			return false;
		
		if (!StringUtils.compare(getDocVersionID(), docRef1.getDocVersionID())) 
			return false;
		
		if (!StringUtils.compare(getParentObjectID(), docRef1.getParentObjectID())) 
			return false;
		
		if(docRef1.getParentType() != getParentType())
			return false;
		
		if(!DocumentRefAttrProperty.compareDocRefProperties(getDocRefProperties(), docRef1.getDocRefProperties()))
			return false;
		
		return true;
	}
	
	/**
	 * Ignores order and parent, so two references to the same version with equal properties match
	 * even at different positions.
	 */
	public boolean compareToValueOnly(DocumentReferenceAttribute docRef1)
	{
		if (!StringUtils.compare(getDocVersionID(), docRef1.getDocVersionID())) 
			return false;
		
		if(!DocumentRefAttrProperty.compareDocRefProperties(getDocRefProperties(), docRef1.getDocRefProperties()))
			return false;
		
		return true;
	}
	
	/**
	 * Resets the data held in the record.
	 */	
	private void resetProperties()
	{
		_DocVersionID = null;
		_parentObjectID = null; 
		_parentObjectType = 0;
		_DocRefProperties = null;
	}
	
	public void setProperties(String docVersionID, int orderNr, Vector<DocumentRefAttrProperty> docRefProperties, String parentAttObjectID, int parentObjectType)
	{
		// The fields are cleared first without touching _Modified, so each setter below compares
		// against null. Passing the current version id again therefore still marks the object
		// modified, because null differs from the id.
		resetProperties();	
		
		setDocVersionID(docVersionID);
		setOrder(orderNr);	
		setParentObjectID(parentAttObjectID);
		setParentType(parentObjectType);
		setDocRefProperties(docRefProperties);
	}
	
	/**
	 * Gets/Sets the position of the document in collection of documents
	 */
	public void setOrder(int value)
	{
		if(value != _DocRefOrder)
		{
			_DocRefOrder = value;
			_Modified = true;
		}
	}
	
	public int getOrder()
	{
		return _DocRefOrder;
	}
	
	/**
	 * Gets/Sets the id of the referenced document version
	 */
	public void setDocVersionID(String objectID)
	{
		// An id in a bad format is treated as null. Setting null over a stored id clears it and
		// marks the object modified; setting null over null changes nothing.
		if(!IdGenerator.isIDFormat(objectID))
			objectID = null;
		
		if(null != objectID) {
			if(_DocVersionID == null || 0 != objectID.compareTo(_DocVersionID)) {
				_DocVersionID = objectID;
				_Modified = true;
			}
		}
		else if(null == objectID && _DocVersionID != null) {
			_DocVersionID = null;
			_Modified = true;
		}	
	}
	
	public String getDocVersionID()
	{
		return _DocVersionID;
	}
	
	/**
	 * Gets/Sets the reference of the ParentID (id of the parent object)
	 */
	public void setParentObjectID(String objectID)
	{
		// Uses the same normalisation and change detection as setDocVersionID.
		if(!IdGenerator.isIDFormat(objectID))
			objectID = null;
		
		if(null != objectID) {
			if(_parentObjectID == null || 0 != objectID.compareTo(_parentObjectID)) {
				_parentObjectID = objectID;
				_Modified = true;
			}
		}
		else if(null == objectID && _parentObjectID != null) {
			_parentObjectID = null;
			_Modified = true;
		}		
	}
	
	public String getParentObjectID()
	{
		return _parentObjectID;
	}
	
	/**
	 * Gets/Sets the parent object type
	 */
	public void setParentType(int value)
	{
		if(value != _parentObjectType)
		{
			_parentObjectType = value;
			_Modified = true;
		}
	}
	public int getParentType()
	{
		return _parentObjectType;
	}	
	
	public void setDocRefProperties(Vector<DocumentRefAttrProperty> docRefProperties)
	{
		// Stores the caller's vector itself, not a copy. An existing vector is replaced only when
		// compareDocRefProperties reports the two sets differ, so an equal set leaves both the
		// field and the flag unchanged.
		if(_DocRefProperties == null){
			if(docRefProperties != null){
				_DocRefProperties = docRefProperties;
				_Modified = true;
			}
		}
		else if(docRefProperties == null){
			_DocRefProperties = null;
			_Modified = true;	
		}
		else if(!DocumentRefAttrProperty.compareDocRefProperties(_DocRefProperties, docRefProperties)){
			_DocRefProperties = docRefProperties;
			_Modified = true;
		}
	}
	
	public Vector<DocumentRefAttrProperty> getDocRefProperties()
	{
		return _DocRefProperties;
	}
	
	/**
	 * Returns null when there are no properties; otherwise returns a new vector holding clone() of
	 * each property, in the same order.
	 */
	public Vector<DocumentRefAttrProperty> cloneDocRefProperties()
	{
		Vector<DocumentRefAttrProperty> newDocRefProps = null;
		
		if(_DocRefProperties != null)
		{
			newDocRefProps = new Vector<DocumentRefAttrProperty>();
			
			Iterator<DocumentRefAttrProperty> iter = _DocRefProperties.iterator();
			while(iter.hasNext())
			{
				DocumentRefAttrProperty docRefprop = (DocumentRefAttrProperty)iter.next();
				DocumentRefAttrProperty docrefPropCopy = docRefprop.clone();
				newDocRefProps.add(docrefPropCopy);
			}
		}
		
		return newDocRefProps;
	}
	
	public boolean isProjectReference()
	{
		if(_parentObjectType == 0)
			return true;
		else
			return false;	
	}
	
	public boolean isDocumentReference()
	{
		if(_parentObjectType == 1)
			return true;
		else
			return false;	
	}
	
	public boolean isTaskReference()
	{
		if(_parentObjectType == 2)
			return true;
		else
			return false;	
	}
	
	public boolean isSubVersionReference()
	{
		if(_parentObjectType == 3)
			return true;
		else
			return false;	
	}
	
	/**
	 * Sets the type before the parent id. Each call can raise _Modified on its own.
	 */
	public void setTypeAndParent(int type, String parentID)
	{
		setParentType(type);
		setParentObjectID(parentID);
	}
	
	/**
	 * set the object Id; an invalid id also clears the ids of the docref properties
	 */
	public void setObjectID(String Id)
	{		
		super.setObjectID(Id);
		
		// When the reference's own id is invalid, the object ids of all its properties are cleared
		// to null as well.
		if(!IdGenerator.isIDFormat(Id))
			clearDocRefPropObjectID();
	}
	
	private void clearDocRefPropObjectID()
	{
		if(_DocRefProperties != null)
		{
			for(DocumentRefAttrProperty documentRefAttrProperty : _DocRefProperties) 
				documentRefAttrProperty.setObjectID(null);
		}
	}
}
