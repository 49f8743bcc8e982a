/*
 * Serializes one document version attribute value as an attribute element, adding the attribute
 * definition and any document references when they are present.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.documentreference.DocRefHierarchyDataHelper;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

public class DocVerAttrValueXml extends BaseObjectXml 
{
	public static final String XMLTAG					= "attribute";

	public static final String XMLDOCIDTAG				= "doc_id";
	public static final String XMLDOCVERSIONTAG			= "doc_version_id";
	public static final String XMLATTRVALUETAG			= "attribute_value";
	public static final String XMLOBJECTTAG				= "doc_attr_object_id";
	
	/**
	 * Both helpers are created once per instance and reused for every value that instance
	 * serializes.
	 */
	private DocumentReferenceAttributeViewXml documentReferenceAttributeViewXml = new DocumentReferenceAttributeViewXml();
	private AttributeXml attributeXml = new AttributeXml();

	public String getInXml( DocVerAttrValue docVerAttrValue, DocRefHierarchyDataHelper referencedDocuments) throws XmlException, InvalidParameterException
	{
		StringBuffer	xmlBuffer = new StringBuffer();

		// The id attribute carries the attribute ID, not the value's own object ID; that object ID
		// goes into doc_attr_object_id as the last field.
		xmlBuffer.append( Xml.getBeginTagWithIdAttribute( XMLTAG, docVerAttrValue.getAttributeID() ) );

		xmlBuffer.append( Xml.getFieldXml( XMLDOCIDTAG, docVerAttrValue.getDocumentID() ) );
		xmlBuffer.append( Xml.getFieldXml( XMLDOCVERSIONTAG, docVerAttrValue.getDocumentVersionID() ) );
		// The nested attribute definition is included only when the attribute is loaded and its
		// object ID passes IdGenerator.isIDFormat. Otherwise only the IDs and the value describe
		// it.
		if(docVerAttrValue.getAttribute() != null && IdGenerator.isIDFormat(docVerAttrValue.getAttribute().getObjectID())){
			xmlBuffer.append(attributeXml.getInXml(docVerAttrValue.getAttribute(), true, null, false));
		}

		// The value is always written as a string, obtained through getValueAsString with true.
		xmlBuffer.append( Xml.getFieldXml( XMLATTRVALUETAG, docVerAttrValue.getValueAsString( true ) ) );

		if( docVerAttrValue.hasDocReferences() )
	    {
			// The helper is forwarded unchanged and may be null, which is what list callers pass
			// when they have no referenced-document data.
			xmlBuffer.append(documentReferenceAttributeViewXml.getInXml(docVerAttrValue.getDocReferences(), referencedDocuments));
	    }
		
		xmlBuffer.append( Xml.getFieldXml( XMLOBJECTTAG, docVerAttrValue.getObjectID() ) );
		
		xmlBuffer.append( Xml.getEndTag( XMLTAG ) );
		xmlBuffer.append( "\r\n" );

		return xmlBuffer.toString();
	}
}
