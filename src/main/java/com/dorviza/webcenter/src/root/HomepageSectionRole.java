/*
 * Links a homepage section to a role group and keeps the group's name alongside. Every setter
 * turns null into the empty string and flags the object modified only when the stored value
 * changes. Through the setters and clear, all three fields stay non-null.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * Links a homepage section to a role group.
 */
public class HomepageSectionRole extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _HPSectionID = "";
  protected String _RoleGroupID = "";
  protected String _RoleGroupName = "";

  @Override
  public void clear()
  {
    super.clear();
    _HPSectionID = "";
    _RoleGroupID = "";
    _RoleGroupName = "";
  }

  public String getHPSectionID()
  {
    return _HPSectionID;
  }

  public void setHPSectionID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_HPSectionID))
      _Modified = true;
    _HPSectionID = value;
  }

  public String getRoleGroupID()
  {
    return _RoleGroupID;
  }

  public void setRoleGroupID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_RoleGroupID))
      _Modified = true;
    _RoleGroupID = value;
  }

  public void setRoleGroupName(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_RoleGroupName))
      _Modified = true;
    _RoleGroupName = value;
  }

}
