package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityView;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Vector;

/**
 * Writes a saved search as a "saved_search" element, with its criteria XML when asked.
 */
public class SavedSearchXml extends BaseObjectXml
{
  public static final String XMLTAG = "saved_search";

  public String getInXml(SavedSearch search) throws XmlException, InvalidParameterException
  {
    return getInXml(search, false, null);
  }

  /**
   * The criteria are embedded as they are stored; visibility gives the number of entries it
   * shares the search with.
   */
  public String getInXml(SavedSearch search, boolean includeCriteriaXML, Vector<SavedSearchVisibilityView> visibility)
      throws XmlException, InvalidParameterException
  {
    StringBuffer buf = new StringBuffer();
    buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG, search.getObjectID()));
    buf.append(super.getFieldsInXml(search));
    buf.append(Xml.getFieldXml("name", search.getName()));
    buf.append(Xml.getFieldXml("type", search.getType()));
    buf.append(Xml.getFieldXml("user_id", search.getUserID()));
    buf.append(Xml.getFieldXml("scope_type", search.getScopeType()));
    if (includeCriteriaXML && search.getXmlCriteria() != null)
      buf.append(search.getXmlCriteria());
    if (visibility != null)
      buf.append(Xml.getFieldXml("visibility_count", visibility.size()));
    buf.append(Xml.getEndTag(XMLTAG));
    buf.append("\r\n");
    return buf.toString();
  }
}
