/*
 * Links one attribute ID to one category ID with a display order, and tracks changes through
 * _Modified. The setters ignore null and ignore case when deciding whether a value changed.
 * compareTo checks the base class and then compares the IDs case-sensitively along with the order.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

public class AttributeCategory extends BaseObject implements Serializable
{
    
    protected String _category_ID = "";
    protected String _attribute_ID = "";
    protected int _display_order = 0;
    
    public void clear()
    {
    	super.clear();
    	_category_ID = "";
    	_attribute_ID = "";
    	_display_order = 0;
    }
    
    /**
     * new String throws NullPointerException on null, so copyObject's getters must return non-null
     * IDs.
     */
    public void copy(AttributeCategory copyObject)
    {
    	super.copy(copyObject);
        _category_ID = new String(copyObject.getCategoryID());
        _attribute_ID = new String(copyObject.getAttributeID());
        _display_order = copyObject.getDisplayOrder();
    }
    
    // Compare two AttributeCategory objects.
    // returns TRUE if objects are EQUAL
    // FALSE otherwise
    public boolean compareTo(AttributeCategory attrCat)
    {
        boolean retval = false;

        retval = super.compareTo(attrCat); // only if base class OK... otherwise they can't be the same
        if (retval)
        {
            // Case-sensitive here, so IDs that differ only in case count as unequal, even though
            // the setters would treat them as the same.
            retval =    (0 == _category_ID.compareTo(attrCat.getCategoryID())) &&
                        (0 == _attribute_ID.compareTo(attrCat.getAttributeID())) &&
                        attrCat.getDisplayOrder() == _display_order;
                        
        }
        return retval;
    }
    
    public String getAttributeID() {
        return _attribute_ID;
    }

    public String getCategoryID() {
        return _category_ID;
    }

    /**
     * Setting "ABC" over a stored "abc" changes nothing, and the old casing stays.
     */
    public void setAttributeID(String attribute_ID) {
        if (null != attribute_ID)
        {
            if (0 != _attribute_ID.compareToIgnoreCase(attribute_ID))
            {
                _attribute_ID = attribute_ID;
                _Modified = true;
            }
        }
    }

    public void setCategoryID(String category_ID) {
        if (null != category_ID)
        {
            if (0 != _category_ID.compareToIgnoreCase(category_ID))
            {
                _category_ID = category_ID;
                _Modified = true;
            }
        }
    }
    
    public int getDisplayOrder()
    {
        return _display_order;
    }
    
    /**
     * Marks the object modified even when the value is unchanged.
     */
    public void setDisplayOrder(int i)
    {
        _display_order = i;
        _Modified = true;
    }
    
}
