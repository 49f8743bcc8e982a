/*
 * Serialises the links between documents and characteristics into one list element. Each link
 * becomes a child carrying its id attribute, base fields, document id and characteristic id.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;

/**
 * Writes the characteristics of a document as a "document_characteristic_list" element.
 */
public class DocumentCharacteristicListXml extends BaseObjectXml
{
  public static final String XMLTAG = "document_characteristic_list";
  public static final String XMLITEMTAG = "document_characteristic";

  public String getInXml(List<DocumentCharacteristic> list) throws XmlException, InvalidParameterException
  {
    // An empty list gives just the list tags with CRLFs. A null list is not checked and makes the
    // loop throw NullPointerException.
    StringBuffer buf = new StringBuffer();
    buf.append(Xml.getBeginTag(XMLTAG));
    buf.append("\r\n");
    for (DocumentCharacteristic characteristic : list)
    {
      buf.append(Xml.getBeginTagWithIdAttribute(XMLITEMTAG, characteristic.getObjectID()));
      buf.append(super.getFieldsInXml(characteristic));
      // Only the two ids are written, not the linked objects' other fields.
      buf.append(Xml.getFieldXml("document_id", characteristic.getDocumentID()));
      buf.append(Xml.getFieldXml("characteristic_id", characteristic.getCharacteristicID()));
      buf.append(Xml.getEndTag(XMLITEMTAG));
      buf.append("\r\n");
    }
    buf.append(Xml.getEndTag(XMLTAG));
    buf.append("\r\n");
    return buf.toString();
  }
}
