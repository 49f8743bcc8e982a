/*
 * Serializes one task-type specification as an attribute element keyed by the specification ID.
 * Placement data from WcTaskTypeSpecification (ID, task type ID, display order, required flag) is
 * written first. The attribute's own definition follows, rendered by AttributeXml with the
 * supplied category table.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Hashtable;

public class SpecificationLayoutXml extends BaseObjectXml
{
   public static final String XMLTAG = "attribute";
   public static final String XMLATTRIDTAG = "attr_id";
   public static final String XMLLAYOUTIDTAG = "category_id";
   public static final String XMLDISPLAYTAG = "display_order";
   public static final String XMLISREQUIREDTAG = "is_required";
   public static final String XMLNAMETAG = "name";
   public static final String XMLDESCRIPTIONTTAG = "description";
   public static final String XMLUNITTYPETTAG = "attribute_unit_id";
   public static final String XMLRESTRICTEDIDTAG = "restricted_set_id";
   public static final String XMLDEFEXPRESSIONTAG = "default_expression";
   private static final String XMLTYPETAG = "type";
   private static final String XMLISTASKTAG = "istask";
   private static final String XMLISDOCTAG = "isdoc";
   private static final String XMLISPROJECTTAG = "isproject";

   public SpecificationLayoutXml()
   {
   }

   /**
    * The view must supply both the task-type specification and its attribute, since both are
    * dereferenced without checks.
    */
   public String getInXml(WcTaskTypeSpecificationView specificationView, Hashtable<String, Category> categories)
         throws XmlException, InvalidParameterException
   {
      WcTaskTypeSpecification specification = specificationView.getTaskTypeSpecification();
      Attribute attribute = specificationView.getSpecification();

      StringBuffer xmlBuffer = new StringBuffer();

      // The specification ID appears twice, as the element's id attribute and as the attr_id
      // field.
      xmlBuffer.append(Xml.getBeginTagWithIdAttribute(SpecificationLayoutXml.XMLTAG, specification.getSpecificationID()));
      xmlBuffer.append(Xml.getFieldXml(SpecificationLayoutXml.XMLATTRIDTAG, specification.getSpecificationID()));
      // The category_id tag carries the task type ID from the specification.
      xmlBuffer.append(Xml.getFieldXml(SpecificationLayoutXml.XMLLAYOUTIDTAG, specification.getTaskTypeID()));
      xmlBuffer.append(Xml.getFieldXml(SpecificationLayoutXml.XMLDISPLAYTAG, specification.getDisplayOrder()));
      xmlBuffer.append(Xml.getFieldXml(SpecificationLayoutXml.XMLISREQUIREDTAG, specification.isRequired()));

      // A new AttributeXml is created on each call; the flags and the categories table are passed
      // straight to it.
      AttributeXml attributeXml = new AttributeXml();
      xmlBuffer.append(attributeXml.getInXml(attribute, true, categories, false));

      xmlBuffer.append(Xml.getEndTag(SpecificationLayoutXml.XMLTAG));
      xmlBuffer.append("\r\n");

      return xmlBuffer.toString();
   }

}
