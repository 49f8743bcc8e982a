/*
 * Holds how one role behaves when a project is created from a template: whether it is shown,
 * required, allows several assignees, and its default assignee, keyed by project and role id.
 * Unlike the other records here the setters turn a null string into "", so the getters never
 * return null. Each setter raises the inherited _Modified flag when the value differs and then
 * stores it, and clear() resets everything to empty or false.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * How a role shows when a project is created from a template.
 */
public class ProjectCreationRolesSetup extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _ProjectID = "";
  protected String _RoleID = "";
  protected boolean _Show = false;
  protected boolean _Required = false;
  protected boolean _AllowMultiple = false;
  protected String _DefaultAssignee = "";

  @Override
  public void clear()
  {
    // The base state is reset first; the fields then return to empty strings and false, the same
    // as a new object.
    super.clear();
    _ProjectID = "";
    _RoleID = "";
    _Show = false;
    _Required = false;
    _AllowMultiple = false;
    _DefaultAssignee = "";
  }

  public String getProjectID()
  {
    return _ProjectID;
  }

  public void setProjectID(String value)
  {
    // Null is stored as "", so clearing a role id with null and with "" behave the same.
    if (value == null)
      value = "";
    // The flag is only ever raised here, never lowered; storing the same value again leaves
    // _Modified as it was.
    if (!value.equals(_ProjectID))
      _Modified = true;
    _ProjectID = value;
  }

  public String getRoleID()
  {
    return _RoleID;
  }

  public void setRoleID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_RoleID))
      _Modified = true;
    _RoleID = value;
  }

  public boolean getShow()
  {
    return _Show;
  }

  public void setShow(boolean value)
  {
    // Boolean setters follow the same rule: a real change raises the flag, and the value is stored
    // in either case.
    if (value != _Show)
      _Modified = true;
    _Show = value;
  }

  public boolean getRequired()
  {
    return _Required;
  }

  public void setRequired(boolean value)
  {
    if (value != _Required)
      _Modified = true;
    _Required = value;
  }

  public boolean getAllowMultiple()
  {
    return _AllowMultiple;
  }

  public void setAllowMultiple(boolean value)
  {
    if (value != _AllowMultiple)
      _Modified = true;
    _AllowMultiple = value;
  }

  public String getDefaultAssignee()
  {
    return _DefaultAssignee;
  }

  public void setDefaultAssignee(String value)
  {
    // A null assignee is kept as "", the value the field starts with.
    if (value == null)
      value = "";
    if (!value.equals(_DefaultAssignee))
      _Modified = true;
    _DefaultAssignee = value;
  }

}
