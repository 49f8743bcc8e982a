package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Serializes a list of attributes inside one attribute_list element. One AttributeXml instance is
 * reused for every entry.
 */
public class AttributeListXml 
{
	// MEMBER ATTRIBUTES ----------------------------------------
	
	protected AttributeXml _attributeXml;

   /**
    * XML tag for the list as a whole
    */   
   public static final String LISTTAG = "attribute_list";
   
	//CONSTRUCTOR ----------------------------------------
	
	public AttributeListXml()
	{
		_attributeXml = new AttributeXml();
	}
	
	// PUBLIC METHODS --------------------------------------------------------
	
	public String getInXml(List <Attribute> attrVector) throws XmlException,
      InvalidParameterException
	{
		// The cast is needed because a bare null would match both the Hashtable and the Writer
		// overloads, which is a compile error.
		return getInXml(attrVector,(Hashtable) null);
	}
	
	public String getInXml(List <Attribute> attrVector, Hashtable<String, Category> attrCatHashTable) throws XmlException,
      InvalidParameterException
   {
	   // Non-compact output, so each attribute also carries its deleted flag, default expression,
	   // type and task, doc and project flags.
	   return getInXml(attrVector, false, attrCatHashTable);
   }
	
	/**
	 * 
	 * @param attrVector    list of attributes.
	 * @param attrCatHashTable map where the key is ID to category object. Used for looking up category names for attribute reference file
	 * @return the attribute list as XML
	 * @throws XmlException
	 * @throws InvalidParameterException
	 */
	public String getInXml(List <Attribute> attrVector, boolean compact, Map<String, Category> attrCatHashTable) throws XmlException,
      InvalidParameterException
	{
		
      StringBuffer buf = new StringBuffer(); 
      // An empty list still produces the opening and closing list tags.
      buf.append(Xml.getBeginTag(LISTTAG)).append("\r\n");
      for(int i=0; i< attrVector.size();i++)
         buf.append(_attributeXml.getInXml(attrVector.get(i), compact, attrCatHashTable));
      buf.append(Xml.getEndTag(LISTTAG)).append("\r\n");
      
      return buf.toString();
	}

   /**
    * Streaming approach, for extra efficiency.
    * @param attrVector
    * @param xmlWriterStream
    * @throws IOException
    * @throws XmlException
    * @throws InvalidParameterException
    */
   public void getInXml(List <Attribute> attrVector, Writer xmlWriterStream) throws IOException,
         XmlException, InvalidParameterException
   {
     // With a null category map, no ref_category_name elements are written.
     getInXml(attrVector, xmlWriterStream,false, null);
   }
   
   public void getInXml(List <Attribute> attrVector, Writer xmlWriterStream, boolean limitInformation, Hashtable<String,Category> attrCatHashTable) throws IOException,
         XmlException, InvalidParameterException
   {
     // Output goes to the writer one attribute at a time. If a later attribute throws, the text
     // already written stays in the stream.
     xmlWriterStream.write(Xml.getBeginTag(LISTTAG) + "\r\n");
     for(int i=0; i< attrVector.size();i++)
     {
    	 // limitInformation is passed as AttributeXml's compact flag.
    	 String xml = _attributeXml.getInXml(attrVector.get(i), limitInformation, attrCatHashTable);
     
        xmlWriterStream.write(xml);
     }
     xmlWriterStream.write(Xml.getEndTag(LISTTAG) + "\r\n");
   }  
}
