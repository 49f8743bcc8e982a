/*
 * Links a user to a role definition by their ids. Both setters store null as "" and set _Modified
 * only on a real change. User's role checks match on the definition id and skip links marked
 * deleted.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A role given directly to a user (User_Roles).
 */
public class UserRole extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _UserID = "";
  protected String _RoleDefinitionID = "";

  @Override
  public void clear()
  {
    super.clear();
    _UserID = "";
    _RoleDefinitionID = "";
  }

  public String getUserID()
  {
    return _UserID;
  }

  public void setUserID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_UserID))
      _Modified = true;
    _UserID = value;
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

}
