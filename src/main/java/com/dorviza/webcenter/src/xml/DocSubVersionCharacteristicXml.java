/*
 * Serializes one sub-version characteristic as a doc_sub_version_characteristic element, with the
 * object ID as its id attribute and three ID fields.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.DocSubVersionCharacteristic;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

public class DocSubVersionCharacteristicXml extends BaseObjectXml 
{
	public static final String XMLTAG				= "doc_sub_version_characteristic";

	public static final String XMLCHARIDTAG				= "characteristic_id";
	private static final String XMLVERSIONIDTAG			= "version_id";
	public static final String XMLAUTHORIDTAG			= "owner_id";

	public String getInXml( DocSubVersionCharacteristic docVerAttrValue ) throws XmlException, InvalidParameterException
	{
		StringBuffer	xmlBuffer = new StringBuffer();

		// The opening tag gets no line break; only the closing tag is followed by CRLF.
		xmlBuffer.append( Xml.getBeginTagWithIdAttribute( XMLTAG, docVerAttrValue.getObjectID() ) );

		xmlBuffer.append( Xml.getFieldXml( XMLVERSIONIDTAG, docVerAttrValue.getDocVersionID() ) );
		xmlBuffer.append( Xml.getFieldXml( XMLCHARIDTAG, docVerAttrValue.getCharacteristicID() ) );
		// The subversion author ID is written under the owner_id tag, so readers must look for
		// owner_id, not author_id.
		xmlBuffer.append( Xml.getFieldXml( XMLAUTHORIDTAG, docVerAttrValue.getSubversionAuthorID() ) );

		xmlBuffer.append( Xml.getEndTag( XMLTAG ) );
		xmlBuffer.append( "\r\n" );

		return xmlBuffer.toString();
	}
}
