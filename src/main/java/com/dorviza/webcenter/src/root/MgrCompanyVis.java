/*
 * Carries one visibility row for a manager user: the user id and name parts, a location with its
 * name, and the company id. Every setter turns null into an empty string and always stores the
 * value. Each sets the modified flag only when the new value differs, and clear resets every field
 * to empty.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A location (and its company) that a manager user may see (Mgr_Company_Vis).
 */
public class MgrCompanyVis extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _UserID = "";
  protected String _UserName = "";
  protected String _UserFirstName = "";
  protected String _UserLastName = "";
  protected String _LocationID = "";
  protected String _LocationName = "";
  protected String _CompanyID = "";

  @Override
  public void clear()
  {
    super.clear();
    _UserID = "";
    _UserName = "";
    _UserFirstName = "";
    _UserLastName = "";
    _LocationID = "";
    _LocationName = "";
    _CompanyID = "";
  }

  public String getUserID()
  {
    return _UserID;
  }

  /**
   * Example: setting the same id again leaves the flag as it was, and passing null while the id is
   * already empty stores empty and changes nothing.
   */
  public void setUserID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_UserID))
      _Modified = true;
    _UserID = value;
  }

  public void setUserName(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_UserName))
      _Modified = true;
    _UserName = value;
  }

  public void setUserFirstName(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_UserFirstName))
      _Modified = true;
    _UserFirstName = value;
  }

  public void setUserLastName(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_UserLastName))
      _Modified = true;
    _UserLastName = value;
  }

  public String getLocationID()
  {
    return _LocationID;
  }

  /**
   * The location id and its name are set separately; changing one leaves the other and its flag
   * check untouched.
   */
  public void setLocationID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_LocationID))
      _Modified = true;
    _LocationID = value;
  }

  public void setLocationName(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_LocationName))
      _Modified = true;
    _LocationName = value;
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
