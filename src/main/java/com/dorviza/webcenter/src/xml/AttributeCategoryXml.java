/*
 * Serialises one attribute-to-category link as an XML element, optionally adding the category's
 * name looked up from a map keyed by category id.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.AttributeCategory;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Map;

/**
 * Writes the link of an attribute to a category as an "attribute_category" element.
 */
public class AttributeCategoryXml extends BaseObjectXml
{
  public static final String XMLTAG = "attribute_category";
  private static final String XMLATTRIBUTEIDTAG = "attribute_id";
  private static final String XMLCATEGORYIDTAG = "category_id";
  private static final String XMLCATEGORYNAMETAG = "category_name";
  private static final String XMLDISPLAYORDERTAG = "display_order";

  /**
   * compact leaves out the base fields; the category's name is written when the map holds it.
   */
  public String getInXml(AttributeCategory ac, boolean compact, Map<String, Category> categories)
      throws XmlException, InvalidParameterException
  {
    // Children come in a fixed order: base fields (unless compact), attribute id, category id, the
    // optional category name, then display order. The element ends with CRLF.
    StringBuffer buf = new StringBuffer();
    buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG, ac.getObjectID()));
    if (!compact)
      buf.append(super.getFieldsInXml(ac));
    buf.append(Xml.getFieldXml(XMLATTRIBUTEIDTAG, ac.getAttributeID()));
    buf.append(Xml.getFieldXml(XMLCATEGORYIDTAG, ac.getCategoryID()));
    // A null map is treated like a map without the entry, so category_name is simply left out. The
    // lookup key is the link's category id.
    Category category = categories == null ? null : categories.get(ac.getCategoryID());
    if (category != null)
      buf.append(Xml.getFieldXml(XMLCATEGORYNAMETAG, category.getName()));
    buf.append(Xml.getFieldXml(XMLDISPLAYORDERTAG, ac.getDisplayOrder()));
    buf.append(Xml.getEndTag(XMLTAG));
    buf.append("\r\n");
    return buf.toString();
  }
}
