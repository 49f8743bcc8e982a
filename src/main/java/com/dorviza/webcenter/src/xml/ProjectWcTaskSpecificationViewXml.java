package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.documentreference.DocRefHierarchyDataHelper;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Set;
import java.util.Vector;

/**
 * Renders one project task specification value view as a specification_value_view element. The two
 * helper renderers are static, so every instance shares them.
 */
public class ProjectWcTaskSpecificationViewXml extends BaseObjectXml
{
   /* @ web service xml tags */
   public static final String XMLTAG = "specification_value_view";
   public static final String XMLLISTTAG = "specification_value_view_list";

   /* @ web service only xml tags */
   private static final String XMLTASKIDTAG = "task_id";
   private static final String XMLPROJECTIDTAG = "project_id";
   private static final String XMLISREQUIREDTAG = "is_required";

   private static final String XMLINHERITEDTAG = "inherited";

   private static final String XMLDISPLAYORDERTAG = "display_order";

   private static AttributeXml _attributeXml = new AttributeXml();
   private static BaseAttrValueXml _baseAttrValueXml = new BaseAttrValueXml();

   /**
    * Levels are matched by exact equality below, not by range. A level of ArtiosCAD (10) or any
    * unlisted value renders the same as Minimal.
    */
   public class InfoLevel
   {
      public static final int Minimal = 1;
      /**
       * include basic information only + additional knowledge to decorate the view.
       * */
      public static final int Moderate = 5;
      /**
       * include properly assigned ArtiosCAD info in addition to the baseline.
       */
      public static final int ArtiosCAD = 10;
      /**
       * include everything.
       */
      public static final int All = 20;
   };

   /**
    * Renders at Minimal with no inherited set and no document references, so no inherited tag and
    * no attribute block are written.
    */
   public String getInXml(ProjectWcTaskSpecificationView specValueView) throws XmlException, InvalidParameterException
   {
      return getInXml(specValueView, null, ProjectWcTaskSpecificationViewXml.InfoLevel.Minimal, null);
   }

   /**
    * @param specValueView the project specification value view object to render.
    * @param inheritedSpecs a set of local specification object IDs that are inherited.
    * @param infoLevel the amount of information to include
    * @param referencedDocuments a data helper class that contains mapping objects with document and related references.
    * @return a {@link #XMLTAG}-delimited xml string.
    * @throws XmlException
    * @throws InvalidParameterException
    */
   public String getInXml(ProjectWcTaskSpecificationView specValueView, Set<String> inheritedSpecs, int infoLevel, DocRefHierarchyDataHelper referencedDocuments)
         throws XmlException, InvalidParameterException
   {
      StringBuffer xmlBuffer = new StringBuffer();

      xmlBuffer.append(Xml.getBeginTag(ProjectWcTaskSpecificationViewXml.XMLTAG));

      // Only Moderate and All write the full attribute definition before the value.
      if (infoLevel == ProjectWcTaskSpecificationViewXml.InfoLevel.All
            || infoLevel == ProjectWcTaskSpecificationViewXml.InfoLevel.Moderate)
      {
         xmlBuffer.append(_attributeXml.getInXml(specValueView.getAttribute()));
      }

      xmlBuffer.append(_baseAttrValueXml.getInXml(specValueView, referencedDocuments));
      xmlBuffer.append(Xml.getFieldXml(ProjectWcTaskSpecificationViewXml.XMLISREQUIREDTAG, specValueView.isRequired()));

      // The lookup is keyed by the attribute's object ID. A null set marks nothing as inherited.
      // The tag is written only for inherited specifications and is never written with a zero
      // value.
      if (inheritedSpecs != null && inheritedSpecs.contains(specValueView.getAttribute().getObjectID()))
      {
         // this specification is inherited, indicate that.
         xmlBuffer.append(Xml.getFieldXml(ProjectWcTaskSpecificationViewXml.XMLINHERITEDTAG, 1));
      }
      // Task ID, project ID and display order are written only at All.
      if (infoLevel == ProjectWcTaskSpecificationViewXml.InfoLevel.All)
      {
         xmlBuffer.append(Xml.getFieldXml(ProjectWcTaskSpecificationViewXml.XMLTASKIDTAG, specValueView.getTaskID()));
         xmlBuffer.append(Xml.getFieldXml(ProjectWcTaskSpecificationViewXml.XMLPROJECTIDTAG, specValueView.getProjectID()));
         xmlBuffer.append(Xml.getFieldXml(ProjectWcTaskSpecificationViewXml.XMLDISPLAYORDERTAG, specValueView.getDisplayOrder()));
      }
      xmlBuffer.append(Xml.getEndTag(ProjectWcTaskSpecificationViewXml.XMLTAG));
      // Each element ends with CRLF, so a list holds one element per line.
      xmlBuffer.append("\r\n");

      return xmlBuffer.toString();
   }

   /**
    * @param specValueViewList a list of specifications for a given task
    * @param inheritedSpecs a set of local specification object IDs that are inherited.
    * @param infoLevel the amount of information to include
    * @param referencedDocuments a data helper class that contains mapping objects with document and related references.
    * @return an xml string representation of the given specValueViewList
    * @throws XmlException
    * @throws InvalidParameterException
    */
   public String getListInXml(Vector<ProjectWcTaskSpecificationView> specValueViewList, Set<String> inheritedSpecs, int infoLevel, DocRefHierarchyDataHelper referencedDocuments)
         throws XmlException, InvalidParameterException
   {
      StringBuffer xmlBuffer = new StringBuffer();

      // An empty vector yields only the list begin and end tags. A null vector throws a
      // NullPointerException in the loop.
      xmlBuffer.append(Xml.getBeginTag(ProjectWcTaskSpecificationViewXml.XMLLISTTAG)).append("\r\n");
      for (ProjectWcTaskSpecificationView specValueView : specValueViewList)
      {

         xmlBuffer.append(this.getInXml(specValueView, inheritedSpecs, infoLevel, referencedDocuments));
      }
      xmlBuffer.append(Xml.getEndTag(ProjectWcTaskSpecificationViewXml.XMLLISTTAG)).append("\r\n");

      return xmlBuffer.toString();
   }
}
