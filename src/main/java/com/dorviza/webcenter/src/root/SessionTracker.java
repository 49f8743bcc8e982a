/*
 * Holds one user session: when and how it began and ended, the client IP address, and the ids of
 * the user, the user it was started from and an SSO instance. Times and methods may be null,
 * meaning not recorded, while the string ids are never null. The setters feed the change tracking
 * used when SessionTrackerDB saves the record.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Date;

/**
 * One session of a user (Session_Trackers): login and logout with their time and method.
 */
public class SessionTracker extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Null until set; clear returns both times and both methods to null.
   */
  protected Date _LoginTime = null;
  protected Date _LogoutTime = null;
  protected LoginMethod.LoginBy _LoginMethod = null;
  protected LoginMethod.LogoutBy _LogoutMethod = null;
  protected String _IpAddress = "";
  protected String _UserID = "";
  protected String _FromID = "";
  protected String _SsoiID = "";

  @Override
  public void clear()
  {
    super.clear();
    _LoginTime = null;
    _LogoutTime = null;
    _LoginMethod = null;
    _LogoutMethod = null;
    _IpAddress = "";
    _UserID = "";
    _FromID = "";
    _SsoiID = "";
  }

  public Date getLoginTime()
  {
    return _LoginTime;
  }

  public void setLoginTime(Date value)
  {
    // Unlike the string setters, the date and method setters mark the object modified on every
    // call, even with an unchanged value.
    _LoginTime = value;
    _Modified = true;
  }

  public Date getLogoutTime()
  {
    return _LogoutTime;
  }

  public void setLogoutTime(Date value)
  {
    _LogoutTime = value;
    _Modified = true;
  }

  public LoginMethod.LoginBy getLoginMethod()
  {
    return _LoginMethod;
  }

  public void setLoginMethod(LoginMethod.LoginBy value)
  {
    _LoginMethod = value;
    _Modified = true;
  }

  public LoginMethod.LogoutBy getLogoutMethod()
  {
    return _LogoutMethod;
  }

  public void setLogoutMethod(LoginMethod.LogoutBy value)
  {
    _LogoutMethod = value;
    _Modified = true;
  }

  public String getIpAddress()
  {
    return _IpAddress;
  }

  public void setIpAddress(String value)
  {
    // Null is stored as the empty string, and only a different value counts as a change.
    if (value == null)
      value = "";
    if (!value.equals(_IpAddress))
      _Modified = true;
    _IpAddress = value;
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

  public String getFromID()
  {
    return _FromID;
  }

  public void setFromID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_FromID))
      _Modified = true;
    _FromID = value;
  }

  public String getSsoiID()
  {
    return _SsoiID;
  }

  public void setSsoiID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_SsoiID))
      _Modified = true;
    _SsoiID = value;
  }

}
