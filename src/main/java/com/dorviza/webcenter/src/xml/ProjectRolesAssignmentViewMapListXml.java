/*
 * Builds the XML of a project's role assignments in three sections inside one
 * project_roles_assignment element. role_list holds, for each role map, the role's group written
 * by GroupXml, followed by the ids of its user and group assignees. user_member_roles and
 * group_member_roles then list, per member id, the roles that member holds. The two member
 * sections share appendMemberRoles, and a null input leaves its section empty.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectRoleAssigneeViewMap;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Map;
import java.util.Vector;

/**
 * Writes a project's role assignments: per role its user and group assignees, then the roles of
 * each user member and of each group member.
 */
public class ProjectRolesAssignmentViewMapListXml extends BaseObjectXml
{
  public static final String XMLTAG = "project_roles_assignment";

  private GroupXml _groupXml = new GroupXml();

  public String getListInXml(Vector<ProjectRoleAssigneeViewMap> roleMaps, Map<String, Vector<String>> userMemberRoles,
      Map<String, Vector<String>> groupMemberRoles) throws XmlException, InvalidParameterException
  {
    StringBuffer buf = new StringBuffer();
    buf.append(Xml.getBeginTag(XMLTAG));
    buf.append("\r\n");
    buf.append(Xml.getBeginTag("role_list"));
    if (roleMaps != null)
    {
      for (ProjectRoleAssigneeViewMap roleMap : roleMaps)
      {
        buf.append(Xml.getBeginTag("role_assignment"));
        // The role itself is written as a full group element through the shared GroupXml instance,
        // before the assignee ids.
        buf.append(_groupXml.getInXml(roleMap.getRoleGroup()));
        // Users are identified by the id of the user inside their member view. Both assignee
        // collections must be non-null for these loops.
        for (ProjectUserMemberView user : roleMap.getUserAssignees())
          buf.append(Xml.getFieldXml("user_assignee_id", user.getUserView().getUser().getObjectID()));
        for (ProjectGroupMemberView group : roleMap.getGroupAssignees())
        {
          Group assignee = group.getGroup();
          buf.append(Xml.getFieldXml("group_assignee_id", assignee.getObjectID()));
        }
        buf.append(Xml.getEndTag("role_assignment"));
        buf.append("\r\n");
      }
    }
    buf.append(Xml.getEndTag("role_list"));
    // Both member sections are always present, even when empty: a null map gives just the opening
    // and closing tags.
    appendMemberRoles(buf, "user_member_roles", userMemberRoles);
    appendMemberRoles(buf, "group_member_roles", groupMemberRoles);
    buf.append(Xml.getEndTag(XMLTAG));
    buf.append("\r\n");
    return buf.toString();
  }

  /**
   * Each map entry becomes a member element whose id attribute is the key, with one role child per
   * value: {"u1": ["r1", "r2"]} gives one member with two role children. Members come in the map's
   * iteration order, and a null value vector throws NullPointerException.
   */
  private static void appendMemberRoles(StringBuffer buf, String tag, Map<String, Vector<String>> memberRoles)
      throws InvalidParameterException
  {
    buf.append(Xml.getBeginTag(tag));
    if (memberRoles != null)
    {
      for (Map.Entry<String, Vector<String>> entry : memberRoles.entrySet())
      {
        buf.append(Xml.getBeginTagWithIdAttribute("member", entry.getKey()));
        for (String role : entry.getValue())
          buf.append(Xml.getFieldXml("role", role));
        buf.append(Xml.getEndTag("member"));
      }
    }
    buf.append(Xml.getEndTag(tag));
  }
}
