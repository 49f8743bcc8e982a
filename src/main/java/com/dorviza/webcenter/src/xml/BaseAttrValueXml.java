/*
 * Serialises one attribute value as an XML element holding its base fields, attribute id and text
 * value, followed by any document references nested inside the same element.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.documentreference.DocRefHierarchyDataHelper;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes an attribute value (of a document version, project or task specification) as an
 * "attribute_value" element, with its document references when it has any.
 */
public class BaseAttrValueXml extends BaseObjectXml
{
  public static final String XMLTAG = "attribute_value";
  private static final String XMLATTRIBUTEIDTAG = "attribute_id";
  private static final String XMLVALUETAG = "value";

  /**
   * One instance is kept per writer and reused for every value it writes.
   */
  private DocumentReferenceAttributeViewXml documentReferenceAttributeViewXml = new DocumentReferenceAttributeViewXml();

  public String getInXml(BaseAttrValue value, DocRefHierarchyDataHelper referencedDocuments) throws XmlException, InvalidParameterException
  {
    StringBuffer buf = new StringBuffer();
    buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG, value.getObjectID()));
    buf.append(super.getFieldsInXml(value));
    buf.append(Xml.getFieldXml(XMLATTRIBUTEIDTAG, value.getAttributeID()));
    // The value text comes from the value object's own string conversion, called with true.
    buf.append(Xml.getFieldXml(XMLVALUETAG, value.getValueAsString(true)));
    // referencedDocuments is only passed on when the value has references; otherwise it is never
    // consulted. The nested reference markup always sits before the closing tag.
    if (value.hasDocReferences())
    {
      buf.append(documentReferenceAttributeViewXml.getInXml(value.getDocReferences(), referencedDocuments));
    }
    buf.append(Xml.getEndTag(XMLTAG));
    buf.append("\r\n");
    return buf.toString();
  }
}
