/*
 * Serialises a list of projects into one project_list element, delegating each project's markup to
 * a single ProjectXml instance.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;

/**
 * Writes a list of projects as a "project_list" element.
 */
public class ProjectListXml extends BaseObjectXml
{
  public static final String XMLTAG = "project_list";

  private ProjectXml _projectXml = new ProjectXml();

  public String getInXml(List<Project> projects) throws XmlException, InvalidParameterException
  {
    StringBuffer buf = new StringBuffer();
    buf.append(Xml.getBeginTag(XMLTAG));
    buf.append("\r\n");
    // A null list is treated like an empty one and yields just the opening and closing tags.
    if (projects != null)
    {
      for (Project project : projects)
        buf.append(_projectXml.getInXml(project));
    }
    buf.append(Xml.getEndTag(XMLTAG));
    buf.append("\r\n");
    return buf.toString();
  }
}
