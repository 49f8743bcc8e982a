/*
 * Adds the owning user's id to a homepage section setup; clear resets it together with the
 * inherited fields.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The place of a homepage section for one user.
 */
public class UserHomepageSectionSetup extends HomepageSectionSetup implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _UserID = "";

  @Override
  public void clear()
  {
    super.clear();
    _UserID = "";
  }

  public String getUserID()
  {
    return _UserID;
  }

  public void setUserID(String value)
  {
    // null is stored as "", and only a real change sets _Modified.
    if (value == null)
      value = "";
    if (!value.equals(_UserID))
      _Modified = true;
    _UserID = value;
  }

}
