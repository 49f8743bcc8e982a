/*
 * Builds XML for lists of saved searches, delegating each entry to a shared SavedSearchXml
 * instance. Plain lists and full-detail lists share getInXmlImpl under a saved_search_list root.
 * The full-detail form adds a search_model_version field and passes each search's visibility
 * entries, found by its object ID. Global lists use their own root tag and the single-argument
 * entry renderer, and the Writer overloads build the whole string before writing it.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityView;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Helper class to render a list of saved searches in an Xml document.
 */
public class SavedSearchListXml
{
   protected SavedSearchXml _savedSearchXml = new SavedSearchXml();

   public static final String LISTTAG = "saved_search_list";
   public static final String GLOBALLISTTAG = "global_saved_search_list";

   /**
    * Tag for the search criteria model version of the serialized search criteria child nodes
    */
   public static final String SEARCHMODELVERSIONTTAG = "search_model_version";

   /**
    * The string is built completely before the single write, so a failure while building leaves
    * the stream untouched.
    */
   public void getInXml(Vector<SavedSearch> list, Writer xmlWriterStream)
         throws IOException, XmlException, InvalidParameterException
   {
      xmlWriterStream.write(getInXml(list));
   }

   public void getGlobalsInXml(Vector<SavedSearch> list, Writer xmlWriterStream)
         throws IOException, XmlException, InvalidParameterException
   {
      xmlWriterStream.write(getGlobalsInXml(list));
   }

   /**
    * @returns the saved search list in an xml string
    */
   public String getInXml(Vector<SavedSearch> list) throws IOException, XmlException, InvalidParameterException
   {
      return getInXmlImpl(list, false, null);
   }

   /**
    * Unlike the other entry points, this one accepts any List and includes criteria XML, and it
    * may be given a null map.
    */
   public String getInXmlFullDetails(List<SavedSearch> list, Map<String, Vector<SavedSearchVisibilityView>> visibilityMap)
         throws IOException, XmlException, InvalidParameterException
   {
      return getInXmlImpl(list, true, visibilityMap);
   }

   private String getInXmlImpl(List<SavedSearch> list, boolean includeCriteriaXML, Map<String, Vector<SavedSearchVisibilityView>> visibilityMap)
         throws IOException, XmlException, InvalidParameterException
   {
      // Entries are written in list order, and the version field comes before any entry, so
      // readers meet it first.
      StringBuffer buf = new StringBuffer();

      buf.append(Xml.getBeginTag(SavedSearchListXml.LISTTAG) + "\r\n");

      // definition of the search criteria model (version nb) for child-node content
      if (includeCriteriaXML)
      {
         buf.append(Xml.getFieldXml(SavedSearchListXml.SEARCHMODELVERSIONTTAG, 18));
      }

      for (SavedSearch curSS : list)
      {
         // A null map, or a search whose ID has no key in it, yields a null visibility list for
         // that entry.
         Vector<SavedSearchVisibilityView> visList = visibilityMap == null ? null : visibilityMap.get(curSS.getObjectID());

         buf.append(this._savedSearchXml.getInXml(curSS, includeCriteriaXML, visList));
      }

      buf.append(Xml.getEndTag(SavedSearchListXml.LISTTAG) + "\r\n");
      return buf.toString();
   }

   /**
    * Never includes criteria or visibility data; entries are read by index with Vector.elementAt.
    */
   public String getGlobalsInXml(Vector<SavedSearch> list) throws IOException, XmlException, InvalidParameterException
   {
      StringBuffer buf = new StringBuffer();

      buf.append(Xml.getBeginTag(SavedSearchListXml.GLOBALLISTTAG) + "\r\n");
      for (int i = 0; i < list.size(); i++)
      {
         buf.append(this._savedSearchXml.getInXml(list.elementAt(i)));
      }
      buf.append(Xml.getEndTag(SavedSearchListXml.GLOBALLISTTAG) + "\r\n");
      return buf.toString();
   }
}
