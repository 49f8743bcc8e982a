/*
 * Turns an Attribute into XML text. Every overload ends in the four-argument getInXml. The
 * defaults are full output, a wrapping element and no category map. The compact flag drops the
 * deleted flag, default expression, type and the task, doc and project flags. The composite flag
 * decides whether the fields are wrapped in an attribute element that carries the object id.
 * Restricted-set and reference-category fields are written only when their ids pass
 * IdGenerator.isIDFormat.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Map;

public class AttributeXml extends BaseObjectXml {
  // MEMBER ATTRIBUTES ----------------------------------------

  public static final String XMLTAG = "attribute";
  public static final String XMLNAMETAG = "name";
  public static final String XMLDESCRIPTIONTTAG = "description";
  public static final String XMLUNITTYPETTAG = "attribute_unit_id";
  public static final String XMLRESTRICTEDIDTAG = "restricted_set_id";
  public static final String XMLRESTRICTEDNAMETAG = "restricted_set_name";
  public static final String XMLDEFEXPRESSIONTAG = "default_expression";
  public static final String XMLTYPETAG = "type";
  public static final String XMLDOCREFMODETAG = "doc_ref_mode";
  public static final String XMLREFCATEGORYIDTAG = "ref_category_id";
  public static final String XMLREFCATEGORYNAMETAG = "ref_category_name";
  private static final String XMLISTASKTAG = "istask";
  private static final String XMLISDOCTAG = "isdoc";
  private static final String XMLISPROJECTTAG = "isproject";
  public static final String XMLLANGUAGETAG = "language_tag";
  private static final String XMLTRANSLATED = "translated";
  private static final String XMLRTLTAG = "isrighttoleft";

  // CONSTRUCTOR ----------------------------------------

  public AttributeXml()
  {

  }

  // PUBLIC METHODS --------------------------------------------------------

    public String getInXml(Attribute attr) throws XmlException, InvalidParameterException
    {
        // Full output with no category map, so ref_category_name is never written from this
        // overload.
        boolean compact = false;
        return getInXml(attr, compact, null);
    }

    /**
     * Returns the mapped category's name only when the id is in ID format, the map is non-null and
     * the map has an entry for it. Otherwise it returns null, and the caller then leaves out the
     * name element.
     */
    private String getReferenceCategoryName(String refCatID, Map<String, Category> attrCatHashTable)
    {
        if (IdGenerator.isIDFormat(refCatID) && attrCatHashTable != null && attrCatHashTable.get(refCatID) != null)
        {
            return attrCatHashTable.get(refCatID).getName();
        }

        return null;
    }

    public String getInXml(Attribute attr, boolean compact, Map<String, Category> attrCatHashTable)
            throws XmlException,
            InvalidParameterException
    {
        // The three-argument form always wraps the fields in an attribute element.
        boolean composite = true;

        return getInXml(attr, compact, attrCatHashTable, composite);
    }

  /**
   * With composite false, only the bare field elements are returned, with no enclosing tag and no
   * trailing line break, so a caller can place them inside its own element.
   */
  public String getInXml(Attribute attr, boolean compact, Map<String, Category> attrCatHashTable, boolean composite) throws XmlException,
      InvalidParameterException
  {

    StringBuffer buf = new StringBuffer();
    // The wrapping tag carries the object id as an attribute rather than as a child field.
    if (composite)
      buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG, attr.getObjectID()));

    // Only the non-compact form writes the deleted flag inherited from BaseObjectXml.
    if (!compact)
      buf.append(super.getFieldsInXml(attr));
    buf.append(Xml.getFieldXml(XMLNAMETAG, attr.getName()));
    buf.append(Xml.getFieldXml(XMLDESCRIPTIONTTAG, attr.getDescription()));
    buf.append(Xml.getFieldXml(XMLUNITTYPETTAG, attr.getUnitTypeID()));
    // The restricted-set fields are skipped entirely when the id is not in ID format. The name is
    // added only when StringUtils.checkForValue accepts it.
    if (IdGenerator.isIDFormat(attr.getRestrictedSetID()))
    {
      buf.append(Xml.getFieldXml(XMLRESTRICTEDIDTAG, attr.getRestrictedSetID()));
      if (StringUtils.checkForValue(attr.getRestrictedSetName()))
        buf.append(Xml.getFieldXml(XMLRESTRICTEDNAMETAG, attr.getRestrictedSetName()));
    }
    // The document-reference mode and reference category are written only for attributes of
    // document-reference type.
    if (attr.isDocReferenceType())
    {
        buf.append(Xml.getFieldXml(XMLDOCREFMODETAG, attr.getDocReferenceMode()));
        if(IdGenerator.isIDFormat( attr.getReferenceCategoryID()))
        {
            buf.append(Xml.getFieldXml(XMLREFCATEGORYIDTAG, attr.getReferenceCategoryID()));
            // Without a map the name lookup is skipped, so only the reference category id is
            // written.
            if(attrCatHashTable != null)
            {
                String name = getReferenceCategoryName(attr.getReferenceCategoryID(), attrCatHashTable);
                if ( name != null)
                    buf.append(Xml.getFieldXml(XMLREFCATEGORYNAMETAG, name));
            }
        }
    }

    // The language, translated and right-to-left fields are written in both compact and full form.
    buf.append(Xml.getFieldXml(XMLLANGUAGETAG, attr.getLanguageTag()));
    buf.append(Xml.getFieldXml(XMLTRANSLATED, attr.getTranslatedTag()));
    buf.append(Xml.getFieldXml(XMLRTLTAG, attr.isRightToLeft()));
    if (!compact)
    {
      buf.append(Xml.getFieldXml(XMLDEFEXPRESSIONTAG, attr.getDefaultExpression()));
      buf.append(Xml.getFieldXml(XMLTYPETAG, attr.getType()));
      buf.append(Xml.getFieldXml(XMLISTASKTAG, attr.isTaskAttribute()));
      buf.append(Xml.getFieldXml(XMLISDOCTAG, attr.isDocAttribute()));
      buf.append(Xml.getFieldXml(XMLISPROJECTTAG, attr.isProjectAttribute()));
    }
    // The closing tag and CRLF are added only when the opening tag was written, so the element
    // stays balanced.
    if (composite)
    {
      buf.append(Xml.getEndTag(XMLTAG));
      buf.append("\r\n");
    }
    return buf.toString();
  }
}
