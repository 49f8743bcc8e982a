/*
 * Reports the search crawler's configuration and runtime state as XML. getInXml writes two sibling
 * elements, search_crawler_setup_env and then search_crawler_state_env, so the result is a
 * fragment with two top-level elements, not a single-rooted document. Settings come from
 * IndexCrawlConfig, read as strings by fixed keys. State comes from a Triplet whose first value is
 * the active flag, whose optional second value is a last-activity time in epoch milliseconds, and
 * whose third value is the count of waiting tasks.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Date;

public class SearchCrawlerSetupXml extends BaseObjectXml
{
   private static final String XMLSETUPTAG = "search_crawler_setup_env";
   private static final String XMLSTATETAG = "search_crawler_state_env";

   /* @ web service only xml tags */
   private static final String XMLSEARCHENABLEDTAG = "search_enabled";
   private static final String XMLSEARCHREBUILDINDEXTAG = "search_rebuild_index";

   private static final String XMLINDEXREVISIONSTAG = "search_index_revisions";
   private static final String XMLINDEXWORKFLOWSTAG = "search_index_workflows";
   private static final String XMLINDEXDEEPDOCREFSTAG = "search_index_deepdocrefs";
   private static final String XMLINDEXNONLATESTREFERENCEDTAG = "search_index_nonlatestreferenced";
   private static final String XMLINDEXDOCUMENTCONTENTTAG = "search_index_documentcontent";

   private static final String XMLSEARCHACTIVETAG = "search_active";
   private static final String XMLSEARCHLASTACTIVITYTAG = "search_last_activity";
   private static final String XMLSEARCHWAITINGTASKS = "search_waiting_tasks";

   /**
    * The output begins with CRLF and puts CRLF around each inner block, so it can be appended
    * after other content on a new line.
    */
   public String getInXml(IndexCrawlConfig currentSettings, Triplet<Boolean, Long, Long> state) throws XmlException,
         InvalidParameterException
   {
      StringBuilder xmlBuffer = new StringBuilder();

      xmlBuffer.append("\r\n");
      xmlBuffer.append(Xml.getBeginTag(SearchCrawlerSetupXml.XMLSETUPTAG));
      xmlBuffer.append("\r\n");
      this.writeCurrentSettings(xmlBuffer, currentSettings);
      xmlBuffer.append("\r\n");
      xmlBuffer.append(Xml.getEndTag(SearchCrawlerSetupXml.XMLSETUPTAG));
      xmlBuffer.append("\r\n");

      xmlBuffer.append(Xml.getBeginTag(SearchCrawlerSetupXml.XMLSTATETAG));
      xmlBuffer.append("\r\n");
      this.writeCurrentState(xmlBuffer, state);
      xmlBuffer.append("\r\n");
      xmlBuffer.append(Xml.getEndTag(SearchCrawlerSetupXml.XMLSTATETAG));
      xmlBuffer.append("\r\n");

      return xmlBuffer.toString();
   }

   /**
    * Each key is read as a String and written unchanged under its own tag, in the same order as
    * the reads, so adding a setting needs a key read, a tag constant and an append.
    */
   private void writeCurrentSettings(StringBuilder xmlBuffer, IndexCrawlConfig currentSettings) throws XmlException,
         InvalidParameterException
   {
      String searchEnabled = currentSettings.get("wc_indexcrawlsettings_enabled", String.class);
      String searchRebuildIndex = currentSettings.get("wc_indexcrawlsettings_rebuild", String.class);
      String indexRevisions = currentSettings.get("wc_indexcrawlsettings_revidx_enabled", String.class);
      String indexWorkflows = currentSettings.get("wc_indexcrawlsettings_index_workflow_tasks", String.class);
      String indexDeepDocRefs = currentSettings.get("wc_indexcrawlsettings_deepdocrefs_enabled", String.class);
      String indexNonLatestReferenced = currentSettings.get("wc_indexcrawlsettings_index_nonlatestreferenced_enabled", String.class);
      String indexDocumentContent = currentSettings.get("wc_indexcrawlsettings_index_doccontent_enabled", String.class);

      xmlBuffer.append(Xml.getFieldXml(SearchCrawlerSetupXml.XMLSEARCHENABLEDTAG, searchEnabled));
      xmlBuffer.append(Xml.getFieldXml(SearchCrawlerSetupXml.XMLSEARCHREBUILDINDEXTAG, searchRebuildIndex));

      xmlBuffer.append(Xml.getFieldXml(SearchCrawlerSetupXml.XMLINDEXREVISIONSTAG, indexRevisions));
      xmlBuffer.append(Xml.getFieldXml(SearchCrawlerSetupXml.XMLINDEXWORKFLOWSTAG, indexWorkflows));

      xmlBuffer.append(Xml.getFieldXml(SearchCrawlerSetupXml.XMLINDEXDEEPDOCREFSTAG, indexDeepDocRefs));
      xmlBuffer.append(Xml.getFieldXml(SearchCrawlerSetupXml.XMLINDEXNONLATESTREFERENCEDTAG, indexNonLatestReferenced));
      xmlBuffer.append(Xml.getFieldXml(SearchCrawlerSetupXml.XMLINDEXDOCUMENTCONTENTTAG, indexDocumentContent));
   }

   /**
    * getA and getC are dereferenced with toString, so both must be non-null; only getB may be
    * null.
    */
   private void writeCurrentState(StringBuilder xmlBuffer, Triplet<Boolean, Long, Long> state) throws XmlException,
         InvalidParameterException
   {
      xmlBuffer.append(Xml.getFieldXml(SearchCrawlerSetupXml.XMLSEARCHACTIVETAG, state.getA().toString()));

      // When there is no last-activity time, the search_last_activity element is left out entirely
      // instead of being written empty.
      if (state.getB() != null)
      {
         // The long is read as epoch milliseconds and formatted by Date.toString, which uses the
         // JVM's default time zone.
         xmlBuffer.append(Xml.getFieldXml(SearchCrawlerSetupXml.XMLSEARCHLASTACTIVITYTAG, new Date(state.getB()).toString()));
      }
      xmlBuffer.append(Xml.getFieldXml(SearchCrawlerSetupXml.XMLSEARCHWAITINGTASKS, state.getC().toString()));

   }
}
