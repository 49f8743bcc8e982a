/*
 * Links a group to a role definition. Its setters turn null into the empty string and flag the
 * object modified only when the value changes, then assign it either way. compareTo returns an
 * equality test, not an ordering.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A role given to a group (Group_Roles).
 */
public class GroupRole extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _GroupID = "";
  protected String _RoleDefinitionID = "";

  @Override
  public void clear()
  {
    super.clear();
    _GroupID = "";
    _RoleDefinitionID = "";
  }

  public String getGroupID()
  {
    return _GroupID;
  }

  public void setGroupID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_GroupID))
      _Modified = true;
    _GroupID = value;
  }

  public String getRoleDefinitionID()
  {
    return _RoleDefinitionID;
  }

  public void setRoleDefinitionID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_RoleDefinitionID))
      _Modified = true;
    _RoleDefinitionID = value;
  }

  public boolean compareTo(GroupRole other)
  {
    // True only when the base fields and both ids match. Because the setters never store null, the
    // equals calls on this object's own ids do not throw.
    return super.compareTo(other) && _GroupID.equals(other.getGroupID())
        && _RoleDefinitionID.equals(other.getRoleDefinitionID());
  }

}
