/*
 * Writes the child fields of one project status for a caller that supplies the surrounding
 * element, so the id is written as an ordinary field instead of a tag attribute.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes the fields of a project status; the enclosing tag is the caller's.
 */
public class CustomProjectStatusXml extends BaseObjectXml
{
  /**
   * icon is the status icon as the export carries it (null leaves the tag out).
   */
  public String dumpFieldsInXml(CustomProjectStatus status, String icon) throws XmlException, InvalidParameterException
  {
    StringBuffer buf = new StringBuffer();
    // ID_ATTRTAG is the base writer's id tag name. Here it becomes a child element because this
    // method writes no start tag of its own.
    buf.append(Xml.getFieldXml(ID_ATTRTAG, status.getObjectID()));
    buf.append(super.getFieldsInXml(status));
    buf.append(Xml.getFieldXml("status_name", status.getStatusName()));
    // icon_url is always written, while the icon tag depends on the icon argument.
    buf.append(Xml.getFieldXml("icon_url", status.getIconURL()));
    if (icon != null)
      buf.append(Xml.getFieldXml("icon", icon));
    buf.append(Xml.getFieldXml("display_order", status.getDisplayOrder()));
    buf.append(Xml.getFieldXml("is_active", status.isIsActive()));
    buf.append(Xml.getFieldXml("is_completed", status.isCompleted()));
    buf.append(Xml.getFieldXml("is_archived", status.isArchived()));
    buf.append(Xml.getFieldXml("status_type", status.getProjectStatusType()));
    buf.append(Xml.getFieldXml("translation_tag", status.getTranslationTag()));
    buf.append(Xml.getFieldXml("color_rgb", status.getColorRGB()));
    // No line break is added; the caller places these fields and closes the element.
    return buf.toString();
  }
}
