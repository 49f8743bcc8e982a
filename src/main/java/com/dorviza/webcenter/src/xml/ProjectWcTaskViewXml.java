/*
 * Turns a task view into one complete XML element string: the opening tag carries the object id,
 * the base-object fields come next, then the task's own fields, and a CRLF follows the closing
 * tag.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes a task as a "task" element with its own fields and its type's and status's ids.
 */
public class ProjectWcTaskViewXml extends BaseObjectXml
{
  public static final String XMLTAG = "task";

  public String dumpFieldsInXml(ProjectWcTaskView task) throws XmlException, InvalidParameterException
  {
    StringBuffer buf = new StringBuffer();
    buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG, task.getObjectID()));
    buf.append(super.getFieldsInXml(task));
    buf.append(Xml.getFieldXml("name", task.getName()));
    buf.append(Xml.getFieldXml("description", task.getDescription()));
    buf.append(Xml.getFieldXml("project_id", task.getProjectID()));
    buf.append(Xml.getFieldXml("task_type_id", task.getTaskTypeID()));
    buf.append(Xml.getFieldXml("status_id", task.getStatusID()));
    buf.append(Xml.getFieldXml("owner_id", task.getOwnerID()));
    buf.append(Xml.getFieldXml("owner_is_group", task.isOwnerGroup()));
    // A null due date leaves the due_date field out entirely rather than writing an empty one.
    if (task.getDueDate() != null)
      buf.append(Xml.getFieldXml("due_date", task.getDueDate()));
    // project_name is read from the loaded parent project; without one, only project_id identifies
    // the project.
    if (task.getParentProject() != null)
      buf.append(Xml.getFieldXml("project_name", task.getParentProject().getName()));
    buf.append(Xml.getEndTag(XMLTAG));
    buf.append("\r\n");
    return buf.toString();
  }
}
