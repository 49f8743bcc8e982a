/*
 * Stores a per-company on/off flag for the simplified homepage, with the company ID kept as a
 * never-null string.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * Whether a company uses the simplified homepage.
 */
public class CompanySimplifiedGUIFlag extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _CompanyID = "";
  protected boolean _UseSimpleGUI = false;

  @Override
  public void clear()
  {
    super.clear();
    _CompanyID = "";
    _UseSimpleGUI = false;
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

  public boolean isUseSimpleGUI()
  {
    return _UseSimpleGUI;
  }

  public void setUseSimpleGUI(boolean value)
  {
    // The modified flag is raised only on a change, but the value is assigned either way. When the
    // value is equal, the assignment rewrites the same value.
    if (value != _UseSimpleGUI)
      _Modified = true;
    _UseSimpleGUI = value;
  }

}
