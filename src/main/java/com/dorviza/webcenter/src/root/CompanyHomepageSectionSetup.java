/*
 * Adds a company ID to the inherited homepage section placement. The setter turns null into an
 * empty string and marks the object modified when the value changes.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The place of a homepage section for one company.
 */
public class CompanyHomepageSectionSetup extends HomepageSectionSetup implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _CompanyID = "";

  @Override
  public void clear()
  {
    super.clear();
    _CompanyID = "";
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
