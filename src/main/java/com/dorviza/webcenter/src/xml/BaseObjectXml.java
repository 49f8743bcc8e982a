/*
 * The shared base for the XML writers. It holds common tag names and writes the fields that every
 * BaseObject carries. Subclasses call getFieldsInXml to emit the deleted flag ahead of their own
 * fields. Two static helpers build small standalone elements: an item with a name and id, and a
 * layout summary.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.sql.Timestamp;

public class BaseObjectXml 
{
	/**
	 * XML tag for the item as a whole
	 */	
	public static final String ITEMTAG = "item";
	/**
	 * CategoryXml and AttributeXml also define a "name" tag, so these constants share the same
	 * element name.
	 */
	public static final String ITEMNAMETAG = "name";
	public static final String MTS_TAG = "mod_time_stamp";
	public static final String ID_ATTRTAG = "id";
	public static final String DELETED_TAG="deleted";
	public static final String LOADED_TAG="loaded";
	public static final String XMLLAYOUTEMPTY = "layout_empty";
	
	protected Xml _xml;
	
	// CONSTRUCTOR ----------------------------------------

	public BaseObjectXml()
	{
		_xml = new Xml();
	}
	
	// PUBLIC METHODS --------------------------------------------------------

	protected String getFieldsInXml(BaseObject obj) throws XmlException, InvalidParameterException
    {
        StringBuffer buf = new StringBuffer(); 
        // Currently the only common field is the deleted flag. Subclasses that skip this call, as
        // the compact attribute form does, omit it.
        buf.append(Xml.getFieldXml(DELETED_TAG, obj.isDeleted()));
        return buf.toString();
	}
	
    /**
     * The item's name is the fieldName argument, not the object's own name. Only the object's id
     * comes from obj.
     */
    public static String getNameIDInXML(BaseObject obj, String fieldName)
    {
        StringBuilder fieldXML = new StringBuilder();
        
        // Builds an item element holding a name child and an id child.
        fieldXML.append(Xml.getBeginTag(ITEMTAG));      
        fieldXML.append(Xml.getFieldXml(ITEMNAMETAG, fieldName));
        fieldXML.append(Xml.getFieldXml(ID_ATTRTAG, obj.getObjectID()));
        fieldXML.append(Xml.getEndTag(ITEMTAG));  

        return fieldXML.toString();
    }

    /**
     * Writes an element with the given tag and the layout id as its id attribute. Inside it are
     * the modification time, the name and the empty flag.
     */
    public static String writeLayoutInfo(String tag, String layoutId, String layoutName,
            Timestamp layoutModDate, boolean layoutIsEmpty)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(Xml.getBeginTagWithIdAttribute(tag, layoutId));
        // layoutModDate must not be null. It is written as milliseconds since the epoch via
        // Timestamp.getTime.
        buf.append(Xml.getFieldXml(MTS_TAG, layoutModDate.getTime()));
        buf.append(Xml.getFieldXml(ITEMNAMETAG, layoutName));
        buf.append(Xml.getFieldXml(XMLLAYOUTEMPTY, layoutIsEmpty));
        buf.append(Xml.getEndTag(tag));
        return buf.toString();
    }
    
}
