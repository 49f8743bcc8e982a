/*
 * Attribute value that stores the ID of a referenced attribute in the inherited _OwnerID field and
 * sets _Modified when that ID changes. A static helper compares two lists of these properties,
 * matching them by attribute ID.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stores a reference to an attribute.
 */
public class DocumentRefAttrProperty extends BaseAttrValue implements Serializable, Cloneable 
{
	private static final long serialVersionUID = 1L;

	@Override
	public DocumentRefAttrProperty clone()
    {
		// The new instance is filled through copy(this), so it carries whatever state
		// BaseAttrValue.copy transfers.
		DocumentRefAttrProperty newObject = new DocumentRefAttrProperty();
        newObject.copy(this);
        return newObject;
    }

    public String getDocRefAttributeID()
    {
        // The referenced attribute's ID lives in the inherited _OwnerID field.
        return _OwnerID;
    }

    /**
     * Sets the ID of the referenced attribute
     * @param newID the id of the referenced attribute
     */
    public void setDocRefAttributeID(String newID)
    {
        // Any string not in ID format is treated as null, so passing one clears an existing
        // reference.
        if ( !IdGenerator.isIDFormat(newID) )
            newID = null;

        if ( null != newID )
        {
            // Modified is set only on a real change: setting the same ID twice flags the object
            // once, and clearing an already null reference flags nothing.
            if ( (_OwnerID == null) || 0 != newID.compareTo(_OwnerID) ) {
                _OwnerID = newID;
                _Modified = true;
            }
        } else if ( null == newID && _OwnerID != null )
        {
            _OwnerID = null;
            _Modified = true;
        }
    }

     @Override
    public String getValueAsString()
    {
        return super.getValueAsString(false);
    }

    @Override
    public int getAttrValueType()
    {
        return 4;
    }
    
    public static boolean compareDocRefProperties(Vector<DocumentRefAttrProperty> oldDocRefProps, Vector<DocumentRefAttrProperty> newDocRefProps)
    {
    	// Null and empty lists count as equal to each other but differ from any non-empty list.
    	if(VectorUtils.isEmptyOrNull(oldDocRefProps) && VectorUtils.isEmptyOrNull(newDocRefProps))
    		return true;
    	if(VectorUtils.isEmptyOrNull(oldDocRefProps) || VectorUtils.isEmptyOrNull(newDocRefProps))
    		return false;
    	
		// Old properties are indexed by attribute ID; when that ID repeats, the later property
		// replaces the earlier one.
		Hashtable<String, DocumentRefAttrProperty> docRefHash = new Hashtable<String, DocumentRefAttrProperty>();
    	for ( DocumentRefAttrProperty docRefProp : oldDocRefProps)
    	{
    		docRefHash.put(docRefProp.getAttributeID(), docRefProp);
    	}
		for ( DocumentRefAttrProperty newDocRefProp : newDocRefProps)
		{
			// A new property with no old counterpart is accepted only if its value is empty. Old
			// properties missing from the new list are never checked, so old [A=x, B=y] against
			// new [A=x] returns true.
			if(!docRefHash.containsKey(newDocRefProp.getAttributeID()))
			{
				if(!newDocRefProp.isEmptyValue(true))
					return false;
			}
			else
			{
				DocumentRefAttrProperty docRef1 = docRefHash.get(newDocRefProp.getAttributeID());
				if(!docRef1.compareOnlyValue(newDocRefProp))
					return false;
			}
				
		}
    	return true;
    }
}
