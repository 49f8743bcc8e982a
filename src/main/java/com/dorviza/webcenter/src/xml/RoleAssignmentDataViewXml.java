/*
 * Renders one role-assignment view as a role_assignment_data XML element. It writes, in order, the
 * project (full project XML or only its ID), the role group, the directly assigned users wrapped
 * in user_assignees, and the assigned groups, each in its own group_assignee element with an
 * optional representative user. It ends with a one-line text summary built by
 * getInlineRoleAssignmentStringValue. The four serializer fields are created per instance and
 * reused on every call, and each section is skipped when its source is null or empty, except the
 * summary, which is always written.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView.GroupRoleAssignmentView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Vector;

public class RoleAssignmentDataViewXml
{
   protected UserListXml _userListXml = new UserListXml();
   protected UserXml _userXml = new UserXml();
   protected GroupXml _groupXml = new GroupXml();
   protected ProjectXml _projXml = new ProjectXml();

   public static final String ROOT_TAG = "role_assignment_data";
   private static final String USER_ASSIGNEES_ROOT_TAG = "user_assignees";
   private static final String GROUP_ASSIGNEES_ROOT_TAG = "group_assignees";
   private static final String GROUP_ASSIGNEE_ROOT_TAG = "group_assignee";
   private static final String INLINE_ASSIGNMENT_STRING_TAG = "inline_assignment_info_string";
   private static final String PROJECT_ID_TAG = "project_id";

   /**
    * Defaults to full project data, so callers of this overload get the complete project XML
    * rather than only its ID.
    */
   public String getInXml(RoleAssignmentDataView radvObj) throws XmlException, InvalidParameterException
   {
      return this.getInXml(radvObj, true);
   }

   // if fullProjectData is false, only the project id will be added in XML not the full stats.
   public String getInXml(RoleAssignmentDataView radvObj, boolean fullProjectData) throws XmlException, InvalidParameterException
   {
      StringBuffer xmlBuffer = new StringBuffer();

      xmlBuffer.append(Xml.getBeginTag(RoleAssignmentDataViewXml.ROOT_TAG)).append("\r\n");

      Project parentProject = radvObj.getProject();
      if (parentProject != null)
      {
         // With fullProjectData false, only a project_id field is written, which keeps the output
         // small when the caller already has the project.
         if (fullProjectData)
         {
            xmlBuffer.append(this._projXml.getInXml(parentProject));
         }
         else
         {
            xmlBuffer.append(Xml.getFieldXml(PROJECT_ID_TAG, parentProject.getObjectID()));
         }
      }

      Group sourceRoleGroup = radvObj.getRole();
      if (sourceRoleGroup != null)
      {
         xmlBuffer.append(this._groupXml.getInXml(sourceRoleGroup));
      }

      Vector<User> userAssignees = radvObj.getAssignedUsers();
      // Empty and null vectors are treated alike, so no empty user_assignees wrapper is ever
      // written.
      if (!VectorUtils.isEmptyOrNull(userAssignees))
      {
         xmlBuffer.append(Xml.getBeginTag(RoleAssignmentDataViewXml.USER_ASSIGNEES_ROOT_TAG)).append("\r\n");
         xmlBuffer.append(this._userListXml.getInXml(userAssignees));
         xmlBuffer.append(Xml.getEndTag(RoleAssignmentDataViewXml.USER_ASSIGNEES_ROOT_TAG)).append("\r\n");
      }

      Vector<GroupRoleAssignmentView> groupAssignees = radvObj.getAssignedGroupRoleAssignmentViews();
      if (!VectorUtils.isEmptyOrNull(groupAssignees))
      {
         xmlBuffer.append(Xml.getBeginTag(RoleAssignmentDataViewXml.GROUP_ASSIGNEES_ROOT_TAG)).append("\r\n");
         // Each group assignee gets its own wrapper so that its optional representative user stays
         // paired with its group in the output.
         for (GroupRoleAssignmentView curGRAView : groupAssignees)
         {
            xmlBuffer.append(Xml.getBeginTag(RoleAssignmentDataViewXml.GROUP_ASSIGNEE_ROOT_TAG)).append("\r\n");
            Group groupAssignee = curGRAView.getGroup();
            xmlBuffer.append(this._groupXml.getInXml(groupAssignee));
            User userRep = curGRAView.getUserAssignee();
            if (userRep != null)
            {
               xmlBuffer.append(this._userXml.getInXml(userRep));
            }
            xmlBuffer.append(Xml.getEndTag(RoleAssignmentDataViewXml.GROUP_ASSIGNEE_ROOT_TAG)).append("\r\n");
         }
         xmlBuffer.append(Xml.getEndTag(RoleAssignmentDataViewXml.GROUP_ASSIGNEES_ROOT_TAG)).append("\r\n");
      }

      // Always written, even with no assignees, in which case the field holds an empty string.
      xmlBuffer.append(Xml.getFieldXml(RoleAssignmentDataViewXml.INLINE_ASSIGNMENT_STRING_TAG, RoleAssignmentDataViewXml.getInlineRoleAssignmentStringValue(radvObj))).append("\r\n");
      xmlBuffer.append(Xml.getEndTag(RoleAssignmentDataViewXml.ROOT_TAG)).append("\r\n");

      return xmlBuffer.toString();
   }

   /**
    * @param radvObj
    * @return the inline representation of a role object's assigned users.
    */
   public static String getInlineRoleAssignmentStringValue(RoleAssignmentDataView radvObj)
   {
      StringBuffer result = new StringBuffer();
      String curGroupAssigneeStringVal;
      Group groupAssignee;

      Vector<GroupRoleAssignmentView> groupAssignments = radvObj.getAssignedGroupRoleAssignmentViews();
      if (!VectorUtils.isEmptyOrNull(groupAssignments))
      {
         for (GroupRoleAssignmentView curGroupAssignmentView : groupAssignments)
         {
            groupAssignee = curGroupAssignmentView.getGroup();
            User userRep = curGroupAssignmentView.getUserAssignee();
            curGroupAssigneeStringVal = " ";
            if (userRep != null)
            {
               curGroupAssigneeStringVal += userRep.getDisplayNameAndUserId() + " @ ";
            }
            curGroupAssigneeStringVal += groupAssignee.getName().toUpperCase() + "<Group>;";
            result.append(curGroupAssigneeStringVal);
         }
      }

      String curUserAssigneeStringVal;
      User curUser;
      Vector<User> userAssignments = radvObj.getAssignedUsers();
      if (!VectorUtils.isEmptyOrNull(userAssignments))
      {
         for (int k = 0; k < userAssignments.size(); k++)
         {
            curUser = userAssignments.get(k);
            curUserAssigneeStringVal = " " + curUser.getDisplayNameAndUserId() + ";";
            result.append(curUserAssigneeStringVal);
         }
      }

      // Every appended entry ends in ';', so a non-empty buffer always ends in one; the guard
      // keeps an empty view returning "".
      if (result.length() > 0)
      {
         // removes last ';'
         result.setLength(result.length() - 1);
      }

      return result.toString();

   }
}
