/*
 * Pairs an assigner role id with an assignee role id; both default to the empty string and never
 * hold null.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The right of one role to assign another role.
 */
public class RoleToRoleAssignRight extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _AssignerRoleId = "";
  protected String _AssigneeRoleId = "";

  @Override
  public void clear()
  {
    super.clear();
    _AssignerRoleId = "";
    _AssigneeRoleId = "";
  }

  public String getAssignerRoleId()
  {
    return _AssignerRoleId;
  }

  public void setAssignerRoleId(String value)
  {
    // Null becomes the empty string, and only a different value marks the object modified.
    if (value == null)
      value = "";
    if (!value.equals(_AssignerRoleId))
      _Modified = true;
    _AssignerRoleId = value;
  }

  public String getAssigneeRoleId()
  {
    return _AssigneeRoleId;
  }

  public void setAssigneeRoleId(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_AssigneeRoleId))
      _Modified = true;
    _AssigneeRoleId = value;
  }

}
