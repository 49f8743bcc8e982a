/*
 * Turns a Category into XML, either as a returned string or written to a Writer. The public
 * getInXml overloads write a category element with the object id, and dumpFieldsInXml fills in its
 * body. The body holds the deleted flag, modification time, name, id, description, and the stored
 * category XML (with an optional migrated flag). Unless information is limited, it also holds the
 * attribute-category list. The attribute list comes last. getInXmlBasic and getInXml4SDK write
 * shorter forms that skip the stored XML and the lists.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeCategory;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class CategoryXml extends BaseObjectXml 
{
	// CONSTRUCTOR ----------------------------------------
	public CategoryXml()
	{

	}

	public static final String XMLTAG = "category";
	public static final String XMLNAMETAG = "name";
	public static final String XMLIDTAG = "id";
	public static final String XMLDESCTAG = "description";
	public static final String XMLCATXMLTAG = "category_XML";
    public static final String XMLATTR_CATEGORY_LIST_TAG="attribute_category_list";
    
	// PUBLIC METHODS --------------------------------------------------------
	public void dumpFieldsInXml(Category cat, Writer xmlWriterStream) throws IOException, XmlException, InvalidParameterException
    {
	    // The defaults are full information and no category map, so reference category names are
	    // not written.
	    dumpFieldsInXml(cat, xmlWriterStream, false, null);
    }
    
	public void dumpFieldsInXml(Category cat, Writer xmlWriterStream, boolean limitInformation, Hashtable<String, Category> attrCatHashTable) throws IOException, XmlException, InvalidParameterException
    {
        // The whole body is built in memory first and then written in one call, so nothing reaches
        // the writer if serialization throws.
        String xmlString = dumpFieldsInXml(cat, limitInformation, attrCatHashTable);
        xmlWriterStream.write(xmlString);
    }

    private String dumpFieldsInXml(Category cat, boolean limitInformation, Map<String, Category> attrCatHashTable)
            throws XmlException, InvalidParameterException, UnsupportedEncodingException
    {
        // With stripCategoryXML false, the stored category XML is embedded without the migrated
        // flag.
        return dumpFieldsInXml(cat, limitInformation, false, attrCatHashTable);
    }
    private String dumpFieldsInXml(Category cat, boolean limitInformation, boolean stripCategoryXML, Map<String, Category> attrCatHashTable)
        throws XmlException, InvalidParameterException, UnsupportedEncodingException
    {
        StringBuffer buf = new StringBuffer();
        // All overloads funnel into the StringBuffer form, which appends to the buffer it is
        // given.
        dumpFieldsInXml(cat,buf,limitInformation,stripCategoryXML, attrCatHashTable);
        return buf.toString();

    }
    public void dumpFieldsInXml(Category cat, StringBuffer buf) throws  XmlException, InvalidParameterException, UnsupportedEncodingException
    {
        // Full information, with no migrated flag and no category map.
        dumpFieldsInXml(cat,buf,false,false,null);
    }
    
    /**
     * Inserts <migrated>1</migrated> right after the first exact "<attributeCategory>" tag. For
     * example, "<attributeCategory><x/>" becomes "<attributeCategory><migrated>1</migrated><x/>".
     * A tag written with attributes or in another form does not match, and the text is then
     * returned unchanged.
     */
    public String  addMigratedFlag(String categoryXML)
    {
        String attCategoryTag = "<attributeCategory>";
        int indexAttCat = categoryXML.indexOf(attCategoryTag);
        if(indexAttCat >= 0)
        {
            return categoryXML.substring(0, indexAttCat+attCategoryTag.length()) + "<migrated>1</migrated>" +
                    categoryXML.substring(indexAttCat + attCategoryTag.length());
        }else 
        {
            return categoryXML;
        }
    }
	/**
	 * Appends only the body fields. The caller writes the enclosing category element, as getInXml
	 * does.
	 */
	public void dumpFieldsInXml(Category cat, StringBuffer buf, boolean limitInformation, boolean stripCategoryXML, Map<String, Category> attrCatHashTable) throws  XmlException, InvalidParameterException, UnsupportedEncodingException
	{
		buf.append(super.getFieldsInXml(cat));
        // The modification time stamp must be non-null. It is written as milliseconds since the
        // epoch.
        buf.append(Xml.getFieldXml(MTS_TAG, cat.getModTimeStamp().getTime()));
      	buf.append(Xml.getFieldXml(XMLNAMETAG, cat.getName()));
		// The id is written here as a child element, in addition to the id attribute on the
		// enclosing tag.
		buf.append(Xml.getFieldXml(XMLIDTAG, cat.getObjectID()));
		buf.append(Xml.getFieldXml(XMLDESCTAG, cat.getDescription()));
        if (cat.getCategoryXML() != null)
        {
            // The stored category XML is a byte array decoded as UTF-8. That decoding is why these
            // methods declare UnsupportedEncodingException.
            String categoryXML = new String(cat.getCategoryXML(),"UTF-8"); 
            
            if (stripCategoryXML)
            {
                categoryXML=addMigratedFlag(categoryXML);
            }
            // The text goes through getXMLFieldXml, the XML-content variant, rather than the plain
            // getFieldXml used for the other fields.
            buf.append(Xml.getXMLFieldXml(XMLCATXMLTAG, categoryXML));
            
        }
        // limitInformation removes the whole attribute_category_list. The attribute list below is
        // still written, but in compact form.
        if(!limitInformation)
        {
            Vector<AttributeCategory> categoryAttrList = cat.getAttributeCategoryList();
            if (categoryAttrList != null)
            {
                // One AttributeCategoryXml instance serves every entry. Each entry is rendered
                // with false as its second argument, and the same category map is passed along.
                AttributeCategoryXml acXML = new AttributeCategoryXml();
                AttributeCategory ac;
                buf.append(Xml.getBeginTag(XMLATTR_CATEGORY_LIST_TAG));
                buf.append("\r\n");
                for ( int i = 0; i < categoryAttrList.size(); i++)
                {
                    ac = categoryAttrList.get(i);
                    buf.append(acXML.getInXml(ac, false, attrCatHashTable));
                }
                buf.append(Xml.getEndTag(XMLATTR_CATEGORY_LIST_TAG));
                buf.append("\r\n");
            }
		
        }
        Vector <Attribute> attrList = cat.getAttributeList();
		// A null attribute list writes no attribute_list element at all, while an empty list
		// writes an empty one.
		if(attrList != null)
		{
			AttributeListXml attListXml = new AttributeListXml();
			// limitInformation is passed as AttributeListXml's compact flag, so each attribute
			// then loses its deleted flag, type and default expression.
			buf.append(attListXml.getInXml(attrList, limitInformation, attrCatHashTable));
		}
        
	}
	
	public void getInXml(Category cat, Writer xmlWriterStream) throws IOException, XmlException, InvalidParameterException
	{
		// The Writer overload always writes full information, with no map and no migrated flag.
		xmlWriterStream.write(Xml.getBeginTagWithIdAttribute(XMLTAG,cat.getObjectID()));
		dumpFieldsInXml(cat, xmlWriterStream);
		xmlWriterStream.write(Xml.getEndTag(XMLTAG));
		xmlWriterStream.write("\r\n");
	}

	public  String getInXml(Category cat)  throws  XmlException, InvalidParameterException, UnsupportedEncodingException
	{
      // No migrated flag and no category map.
      return getInXml(cat,false,null);
	}
    /**
     * 
     * @param cat  Category to convert to xml
     * @param stripCategoryXML  If true, add a migrated flag to the category XML.
     * @param attrCatHashTable  Used to look up category names. Key is objectID(catID) value is Category
     * @return the category as XML
     * @throws XmlException
     * @throws InvalidParameterException
     * @throws UnsupportedEncodingException
     */
	public String getInXml(Category cat, boolean stripCategoryXML, HashMap<String, Category> attrCatHashTable)  throws  XmlException, InvalidParameterException, UnsupportedEncodingException
	{
        StringBuffer buf = new StringBuffer();
		buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG,cat.getObjectID()));		
        // Unlike the Writer path, this path can add the migrated flag and a category map, but it
        // always writes full information.
        buf.append(dumpFieldsInXml(cat, false, stripCategoryXML, attrCatHashTable));
        buf.append(Xml.getEndTag(XMLTAG));
        buf.append("\r\n");
		return buf.toString();     
	}
    
	/**
	 * Only the deleted flag, modification time, name and description are written, with no id
	 * child, stored XML or lists. The modification time stamp must still be non-null.
	 */
	public String getInXmlBasic(Category cat) throws InvalidParameterException, XmlException
	{
		StringBuilder buf = new StringBuilder();
		buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG, cat.getObjectID()));
		buf.append(super.getFieldsInXml(cat));
        buf.append(Xml.getFieldXml(MTS_TAG, cat.getModTimeStamp().getTime()));
        buf.append(Xml.getFieldXml(XMLNAMETAG, cat.getName()));
        buf.append(Xml.getFieldXml(XMLDESCTAG, cat.getDescription()));
		buf.append(Xml.getEndTag(XMLTAG));
		buf.append("\r\n");
		return buf.toString();
	}
	
	/**
	 * Writes only the name and description inside the tag, so it never reads the modification time
	 * stamp.
	 */
	public String getInXml4SDK(Category cat) throws  XmlException, InvalidParameterException, UnsupportedEncodingException{
		StringBuffer buf = new StringBuffer();
		buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG,cat.getObjectID()));		
		buf.append(Xml.getFieldXml(XMLNAMETAG, cat.getName()));
		buf.append(Xml.getFieldXml(XMLDESCTAG, cat.getDescription()));
		buf.append(Xml.getEndTag(XMLTAG) + "\r\n");
		return buf.toString();		
	}
}
