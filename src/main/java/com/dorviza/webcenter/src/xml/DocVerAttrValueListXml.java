/*
 * Wraps a list of document version attribute values in an attribute_list element, one child per
 * entry, produced by DocVerAttrValueXml in list order. The string overloads build the text in
 * memory, while the Writer overload streams each piece as it is produced.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.documentreference.DocRefHierarchyDataHelper;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class DocVerAttrValueListXml extends BaseObjectXml
{
	public static final String XMLTAG				= "attribute_list";

	public String getInXml( List<DocVerAttrValue> docVerAttrValueList) throws XmlException, InvalidParameterException
	{
		DocRefHierarchyDataHelper referencedDocuments = null;
		// A null reference helper is passed, so the result is the same as the two-argument form
		// called without referenced-document data.
		return getInXml(docVerAttrValueList, referencedDocuments);
	}
	
	public String getInXml( List<DocVerAttrValue> docVerAttrValueList, DocRefHierarchyDataHelper referencedDocuments) throws XmlException, InvalidParameterException
	{
		StringBuffer	xmlBuffer = new StringBuffer();
		DocVerAttrValueXml	docVerAttrValueXml = new DocVerAttrValueXml();
		xmlBuffer.append( Xml.getBeginTag( XMLTAG )).append( "\r\n" );
		// A null list throws NullPointerException here. An empty list gives just the begin and end
		// tags, each followed by CRLF.
		for( int i = 0; i < docVerAttrValueList.size(); i++ )
		{
			xmlBuffer.append( docVerAttrValueXml.getInXml( docVerAttrValueList.get( i ), referencedDocuments) );
		}
		xmlBuffer.append(Xml.getEndTag( XMLTAG )).append( "\r\n" );
		
		return xmlBuffer.toString();
	}


	public void getInXml( List<DocVerAttrValue> docVerAttrValueList, Writer xmlWriterStream ) throws IOException, XmlException, InvalidParameterException
	{
		DocVerAttrValueXml	docVerAttrValueXml = new DocVerAttrValueXml();
		xmlWriterStream.write(Xml.getBeginTag( XMLTAG ) + "\r\n" );
		for( int i = 0; i < docVerAttrValueList.size(); i++ )
		{
			// This path has no reference helper, so null is always passed and no
			// referenced-document data is added.
			xmlWriterStream.write(docVerAttrValueXml.getInXml( docVerAttrValueList.get( i ), null) );
		}
		xmlWriterStream.write(Xml.getEndTag( XMLTAG ) + "\r\n" );
	}
}
