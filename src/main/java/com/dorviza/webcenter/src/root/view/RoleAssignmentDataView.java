/*
 * Collects who is assigned to one role group in one project: plain users, and groups each paired
 * with a representative user. Callers fill it through the add methods and read the live lists
 * through the getters. They can clone it to get lists of their own, or empty the lists to refill
 * them under the same role and project.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;
import java.util.Vector;

/**
 * The assignees of one role (a role group) in one project: users, and groups each with an optional
 * representative user.
 */
public class RoleAssignmentDataView implements Serializable, Cloneable
{
  private static final long serialVersionUID = 1L;

  /**
   * A group assigned to the role, with the user that represents it (or null).
   */
  public static class GroupRoleAssignmentView implements Serializable
  {
    private static final long serialVersionUID = 1L;

    /**
     * Both fields are final and there are no setters, so a pair never changes once made.
     */
    private final Group group;
    private final User userAssignee;

    public GroupRoleAssignmentView(Group group, User userAssignee)
    {
      this.group = group;
      this.userAssignee = userAssignee;
    }

    public Group getGroup()
    {
      return group;
    }

    public User getUserAssignee()
    {
      return userAssignee;
    }
  }

  protected Group role;
  protected Project project;
  /**
   * The getters hand out this very Vector, so a caller that adds to it changes this view too.
   */
  protected Vector<User> assignedUsers = new Vector<User>();
  protected Vector<GroupRoleAssignmentView> assignedGroups = new Vector<GroupRoleAssignmentView>();

  public RoleAssignmentDataView(Group role, Project project)
  {
    this.role = role;
    this.project = project;
  }

  public Group getRole()
  {
    return role;
  }

  public Project getProject()
  {
    return project;
  }

  public Vector<User> getAssignedUsers()
  {
    return assignedUsers;
  }

  public Vector<GroupRoleAssignmentView> getAssignedGroupRoleAssignmentViews()
  {
    return assignedGroups;
  }

  public void addAssignedUser(User user)
  {
    // No duplicate check: adding the same user twice lists it twice.
    assignedUsers.add(user);
  }

  public void addAssignedGroup(Group group, User userRepresentative)
  {
    assignedGroups.add(new GroupRoleAssignmentView(group, userRepresentative));
  }

  /**
   * A copy with its own assignee lists; the role, project, users and groups are shared.
   */
  @Override
  public RoleAssignmentDataView clone()
  {
    RoleAssignmentDataView cpy = new RoleAssignmentDataView(role, project);
    cpy.assignedUsers.addAll(assignedUsers);
    // Only the lists are new; the GroupRoleAssignmentView pairs are shared, and those pairs cannot
    // be changed.
    cpy.assignedGroups.addAll(assignedGroups);
    return cpy;
  }

  /**
   * Empties the assignee lists; the role and project stay.
   */
  public void clearAssignmentsOnly()
  {
    assignedUsers.clear();
    assignedGroups.clear();
  }
}
