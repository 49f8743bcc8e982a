/*
 * Holds one user's stored preferences and expansion state for one homepage section. String setters
 * turn null into the empty string, so the getters return no null after a set. They flag the object
 * modified only when the value changes, and assign it either way.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A user's preferences for one homepage section.
 */
public class HomePageUserPrefs extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _UserID = "";
  protected String _HomePageID = "";
  protected String _Preferences = "";
  protected boolean _Expansion = false;

  @Override
  public void clear()
  {
    super.clear();
    _UserID = "";
    _HomePageID = "";
    _Preferences = "";
    _Expansion = false;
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

  public String getHomePageID()
  {
    return _HomePageID;
  }

  public void setHomePageID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_HomePageID))
      _Modified = true;
    _HomePageID = value;
  }

  public String getPreferences()
  {
    return _Preferences;
  }

  public void setPreferences(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_Preferences))
      _Modified = true;
    _Preferences = value;
  }

  public boolean getExpansion()
  {
    return _Expansion;
  }

  /**
   * The setter for the value getExpansion returns. It flags a change only when the boolean flips.
   */
  public void setExpand(boolean value)
  {
    if (value != _Expansion)
      _Modified = true;
    _Expansion = value;
  }

}
