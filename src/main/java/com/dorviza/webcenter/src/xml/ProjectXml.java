/*
 * Serializes a project in two layers: dumpFieldsInXml builds only the list of fields (the
 * base-object fields, then the project's own) with no enclosing tag, and getInXml wraps that list
 * in a "project" element whose opening tag carries the object id, followed by a CRLF. Because
 * dumpFieldsInXml is public and untagged, it can also put the project's fields inside an element
 * the caller opens itself.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes a project as a "project" element with its own fields.
 */
public class ProjectXml extends BaseObjectXml
{
  public static final String XMLTAG = "project";

  public String getInXml(Project project) throws XmlException, InvalidParameterException
  {
    StringBuffer buf = new StringBuffer();
    buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG, project.getObjectID()));
    // The field list comes back without tags, so this method alone opens and closes the project
    // element.
    buf.append(dumpFieldsInXml(project));
    buf.append(Xml.getEndTag(XMLTAG));
    buf.append("\r\n");
    return buf.toString();
  }

  public String dumpFieldsInXml(Project project) throws XmlException, InvalidParameterException
  {
    StringBuffer buf = new StringBuffer();
    buf.append(super.getFieldsInXml(project));
    buf.append(Xml.getFieldXml("name", project.getName()));
    buf.append(Xml.getFieldXml("description", project.getDescription()));
    buf.append(Xml.getFieldXml("manager_id", project.getManagerID()));
    buf.append(Xml.getFieldXml("is_group_pm", project.isGroupPM()));
    buf.append(Xml.getFieldXml("customer_id", project.getCustomerID()));
    buf.append(Xml.getFieldXml("salesperson_id", project.getSalespersonID()));
    buf.append(Xml.getFieldXml("location_id", project.getLocationID()));
    buf.append(Xml.getFieldXml("creator_id", project.getCreatorID()));
    buf.append(Xml.getFieldXml("status_id", project.getStatusID()));
    buf.append(Xml.getFieldXml("is_template", project.isTemplate()));
    // Each of the three dates is written only when set, so a project without a due date has no
    // due_date field at all rather than an empty one.
    if (project.getCreatedDate() != null)
      buf.append(Xml.getFieldXml("created_date", project.getCreatedDate()));
    if (project.getModifiedDate() != null)
      buf.append(Xml.getFieldXml("modified_date", project.getModifiedDate()));
    if (project.getDueDate() != null)
      buf.append(Xml.getFieldXml("due_date", project.getDueDate()));
    buf.append(Xml.getFieldXml("thumbnail_url", project.getEncodedThumbnailUrl()));
    return buf.toString();
  }
}
