/*
 * Serializes a document sub-version into a doc_sub_version element with its scalar fields,
 * optional dates, a nested attribute list and a nested characteristic list. dumpFieldsInXml builds
 * the whole element as a string, and getInXml only writes that string to a Writer. Attribute
 * values go through a DocVerAttrValueListXml and characteristics through a
 * DocSubVersionCharacteristicXml, both held in fields, so one instance reuses the same helpers for
 * every call.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.DocSubVersionCharacteristic;
import com.dorviza.webcenter.src.root.DocSubVersionStorage;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class DocSubVersionStorageXml extends BaseObjectXml 
{
	public static final String XMLTAG					= "doc_sub_version";

	private static final String XMLNAMETAG				= "name";
	private static final String XMLAUTHORIDTAG			= "author_id";
	private static final String XMLVERCOMMENTSTAG		= "comments";
	private static final String XMLCREATEDDATETAG	= "created_date";
	private static final String XMLMODIFICATIONDATETAG	= "modification_date";
	private static final String XMLCATEGORYIDLTAG		= "category_id";
	private static final String XMLDOCVERSIONIDTAG		= "version_id";

	private static final String XMLCHARLISTTAG			= "doc_sub_version_characteristic_list";

	Xml xmlUtility = new Xml();
	DocVerAttrValueListXml _docVerAttrValueListXml = new DocVerAttrValueListXml();
	DocSubVersionCharacteristicXml _charXml = new DocSubVersionCharacteristicXml();

	public String dumpFieldsInXml( DocSubVersionStorage docVersion ) throws XmlException, InvalidParameterException
	{
		StringBuffer	xmlBuffer = new StringBuffer();

		xmlBuffer.append( Xml.getBeginTagWithIdAttribute( XMLTAG, docVersion.getObjectID() ) );

		//fields from base class
		super.getFieldsInXml( docVersion );

		xmlBuffer.append( Xml.getFieldXml( XMLDOCVERSIONIDTAG, docVersion.getDocVersionID() ) );
		// The owner ID is written under the author_id tag.
		xmlBuffer.append( Xml.getFieldXml( XMLAUTHORIDTAG, docVersion.getOwnerID() ) );
		xmlBuffer.append( Xml.getFieldXml( XMLVERCOMMENTSTAG, docVersion.getComments() ) );
		xmlBuffer.append( Xml.getFieldXml( XMLCATEGORYIDLTAG, docVersion.getAttributeCategoryID() ) );
		xmlBuffer.append( Xml.getFieldXml( XMLNAMETAG, docVersion.getName() ) );
		
		// Each date is written only when set, so consumers must treat created_date and
		// modification_date as optional.
		if(docVersion.getCreatedDate() != null)
			xmlBuffer.append( Xml.getFieldXml( XMLCREATEDDATETAG, docVersion.getCreatedDate() ) );
		if(docVersion.getModTimeStamp() != null)
			xmlBuffer.append( Xml.getFieldXml( XMLMODIFICATIONDATETAG, docVersion.getModTimeStamp() ) );
		
		// The attribute list is emitted only when it is non-null and non-empty; otherwise no
		// attribute_list element appears at all.
		if( docVersion.getAttributeList() != null )
		{
			if( docVersion.getAttributeList().size() > 0 )
			{
				// The entries are copied into a new ArrayList, and that copy, not the
				// sub-version's own list, is what the list serializer receives.
				List<DocVerAttrValue> list = new ArrayList<DocVerAttrValue>();
				list.addAll(docVersion.getAttributeList());
				xmlBuffer.append( _docVerAttrValueListXml.getInXml( list ));
			}
		}
		
		if( docVersion.getCharacteristicList() != null )
		{
			if( docVersion.getCharacteristicList().size() > 0 )
			{
				// The wrapper tags get no CRLF of their own. Each characteristic element ends with
				// one, so the closing list tag follows the last element's line break.
				xmlBuffer.append(Xml.getBeginTag(XMLCHARLISTTAG));
				for(int i = 0; i < docVersion.getCharacteristicList().size(); i++)
				{
					// Every entry must be a DocSubVersionCharacteristic, because the cast throws
					// ClassCastException for any other object.
					DocSubVersionCharacteristic elem = (DocSubVersionCharacteristic)docVersion.getCharacteristicList().get( i );
					xmlBuffer.append(_charXml.getInXml( elem ));
				}			
				xmlBuffer.append(Xml.getEndTag(XMLCHARLISTTAG));
			}
		}

		xmlBuffer.append( Xml.getEndTag( XMLTAG ) );
		xmlBuffer.append( "\r\n" );

		return xmlBuffer.toString();
	}

	public void getInXml( DocSubVersionStorage docVersion, Writer xmlWriterStream ) throws IOException, XmlException, InvalidParameterException
	{
		// The whole element is built in memory and written in a single call, so nothing reaches
		// the writer if serialization throws.
		xmlWriterStream.write(dumpFieldsInXml(docVersion));
	}

}
