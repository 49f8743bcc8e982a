/*
 * Holds the data of one failed login attempt: where it came from, when, how the user tried to log
 * in, why it failed, and the user name and Ssoiid that were given. String setters turn null into
 * an empty string; the date and enum setters store what they get.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Date;

/**
 * A failed login (Failed_Login_Records).
 */
public class FailedLoginRecord extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _IpAddress = "";
  protected Date _LoginTime = null;
  protected LoginMethod.LoginBy _LoginMethod = null;
  protected LoginMethod.LoginFailBy _LoginFailCause = null;
  protected String _UserName = "";
  protected String _Ssoiid = "";

  @Override
  public void clear()
  {
    super.clear();
    _IpAddress = "";
    _LoginTime = null;
    _LoginMethod = null;
    _LoginFailCause = null;
    _UserName = "";
    _Ssoiid = "";
  }

  public String getIpAddress()
  {
    return _IpAddress;
  }

  public void setIpAddress(String value)
  {
    // Null becomes "", so the getter does not return null after this setter; the value is assigned
    // even when unchanged, while _Modified is raised only on a difference.
    if (value == null)
      value = "";
    if (!value.equals(_IpAddress))
      _Modified = true;
    _IpAddress = value;
  }

  public Date getLoginTime()
  {
    return _LoginTime;
  }

  public void setLoginTime(Date value)
  {
    // The date and enum setters mark the object modified on every call, even when the value is the
    // same.
    _LoginTime = value;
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

  public LoginMethod.LoginFailBy getLoginFailCause()
  {
    return _LoginFailCause;
  }

  public void setLoginFailedCause(LoginMethod.LoginFailBy value)
  {
    _LoginFailCause = value;
    _Modified = true;
  }

  public String getUserName()
  {
    return _UserName;
  }

  public void setUserName(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_UserName))
      _Modified = true;
    _UserName = value;
  }

  public String getSsoiid()
  {
    return _Ssoiid;
  }

  public void setSsoiid(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_Ssoiid))
      _Modified = true;
    _Ssoiid = value;
  }

}
