/*
 * Builds the XML of one to-do as a single string: the opening tag takes the id of the to-do held
 * by the view, and the user id comes from that to-do. The group, project, document and version
 * fields come from the view itself, and no base-object fields are written.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes a to-do entry with its document version and project as a "todo" element.
 */
public class UserToDoViewXml extends BaseObjectXml
{
  public static final String XMLTAG = "todo";

  public String getInXml(UserToDoView view) throws XmlException, InvalidParameterException
  {
    StringBuffer buf = new StringBuffer();
    buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG, view.getTodo().getObjectID()));
    buf.append(Xml.getFieldXml("user_id", view.getTodo().getUserID()));
    buf.append(Xml.getFieldXml("group_id", view.getGroupID()));
    buf.append(Xml.getFieldXml("group_name", view.getGroupName()));
    buf.append(Xml.getFieldXml("project_id", view.getProjecID()));
    buf.append(Xml.getFieldXml("project_name", view.getProjectName()));
    buf.append(Xml.getFieldXml("doc_id", view.getDocID()));
    buf.append(Xml.getFieldXml("doc_name", view.getDocName()));
    buf.append(Xml.getFieldXml("doc_version_id", view.getDocVersionID()));
    buf.append(Xml.getFieldXml("version_counter", view.getDocVersionCounter()));
    // approval_due_date is left out when the view has no due date; the element then ends with a
    // CRLF.
    if (view.getApprovalDueDate() != null)
      buf.append(Xml.getFieldXml("approval_due_date", view.getApprovalDueDate()));
    buf.append(Xml.getEndTag(XMLTAG));
    buf.append("\r\n");
    return buf.toString();
  }
}
