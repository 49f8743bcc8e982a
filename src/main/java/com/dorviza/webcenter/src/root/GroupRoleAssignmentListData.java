/*
 * A plain holder for a project's role assignments. Its three public fields start as null until a
 * caller fills them.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.ProjectRoleAssigneeViewMap;

import java.util.HashMap;
import java.util.Vector;

/**
 * The role assignments of a project's members: one assignee map per role, and the role names per
 * user member id and per group member id.
 */
public class GroupRoleAssignmentListData
{
  public Vector<ProjectRoleAssigneeViewMap> roleAssignmentMapList;
  public HashMap<String, Vector<String>> userMembersRoleAssignmentList;
  public HashMap<String, Vector<String>> groupMembersRoleAssignmentList;
}
