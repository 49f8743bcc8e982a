/*
 * Serialises a vector of characteristics into one list element. Each characteristic becomes a
 * child element carrying its id attribute, base fields, name, description, full path and level.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Vector;

/**
 * Writes a list of characteristics as a "characteristic_list" element.
 */
public class CharacteristicListXml extends BaseObjectXml
{
  public static final String XMLTAG = "characteristic_list";
  public static final String XMLITEMTAG = "characteristic";

  public String getInXml(Vector<Characteristic> list) throws XmlException, InvalidParameterException
  {
    // An empty vector still yields the opening and closing list tags, each followed by CRLF. A
    // null vector is not checked and makes the loop throw NullPointerException.
    StringBuffer buf = new StringBuffer();
    buf.append(Xml.getBeginTag(XMLTAG));
    buf.append("\r\n");
    for (Characteristic characteristic : list)
    {
      buf.append(Xml.getBeginTagWithIdAttribute(XMLITEMTAG, characteristic.getObjectID()));
      buf.append(super.getFieldsInXml(characteristic));
      buf.append(Xml.getFieldXml("name", characteristic.getName()));
      buf.append(Xml.getFieldXml("description", characteristic.getDescription()));
      buf.append(Xml.getFieldXml("full_path", characteristic.getFullPath()));
      buf.append(Xml.getFieldXml("level", characteristic.getLevel()));
      buf.append(Xml.getEndTag(XMLITEMTAG));
      // Each item ends with CRLF, so items appear one per line.
      buf.append("\r\n");
    }
    buf.append(Xml.getEndTag(XMLTAG));
    buf.append("\r\n");
    return buf.toString();
  }
}
