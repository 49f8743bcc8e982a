/*
 * Holds a named, described role that may belong to a company, with change tracking for saving.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A role (Role_Definitions): the built-in roles and the roles a company defines.
 */
public class RoleDefinition extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _Name = "";
  protected String _Description = "";
  protected String _CompanyID = "";

  @Override
  public void clear()
  {
    // The base class clears its part first, then these fields return to empty strings.
    super.clear();
    _Name = "";
    _Description = "";
    _CompanyID = "";
  }

  public String getName()
  {
    return _Name;
  }

  public void setName(String value)
  {
    // Null is stored as the empty string, so these getters never return null. _Modified is set
    // only when the value differs, though the field is always assigned.
    if (value == null)
      value = "";
    if (!value.equals(_Name))
      _Modified = true;
    _Name = value;
  }

  public String getDescription()
  {
    return _Description;
  }

  public void setDescription(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_Description))
      _Modified = true;
    _Description = value;
  }

  public String getCompanyID()
  {
    return _CompanyID;
  }

  public void setCompanyID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_CompanyID))
      _Modified = true;
    _CompanyID = value;
  }

}
