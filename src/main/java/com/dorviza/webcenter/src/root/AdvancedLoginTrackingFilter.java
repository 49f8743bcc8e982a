package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Date;

/**
 * The filter of the session and failed-login lists: period, methods, SSO instance, user, company,
 * location, page and ordering.
 */
public class AdvancedLoginTrackingFilter implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected Date _StartDate = null;
  protected Date _EndDate = null;
  protected LoginMethod.LoginBy _LoginMethod = null;
  protected LoginMethod.LogoutBy _LogoutMethod = null;
  protected LoginMethod.LoginFailBy _LoginFailCause = null;
  protected String _SsoiId = null;
  protected String _UserQuery = null;
  protected String _CompanyId = null;
  protected String _LocationId = null;
  protected boolean _IgnoreSystemUsers = false;
  protected boolean _IgnoreAnonymousRecords = false;
  protected int _PageSize = 50;
  protected int _PageNumber = 1;
  protected STOrdering _STOrdering = STOrdering.LOGIN_TIME_DESC;
  protected FLOrdering _FLOrdering = FLOrdering.LOGIN_TIME_DESC;

  public Date getStartDate()
  {
    return _StartDate;
  }

  public void setStartDate(Date value)
  {
    _StartDate = value;
  }

  public Date getEndDate()
  {
    return _EndDate;
  }

  public void setEndDate(Date value)
  {
    _EndDate = value;
  }

  public LoginMethod.LoginBy getLoginMethod()
  {
    return _LoginMethod;
  }

  public void setLoginMethod(LoginMethod.LoginBy value)
  {
    _LoginMethod = value;
  }

  public LoginMethod.LogoutBy getLogoutMethod()
  {
    return _LogoutMethod;
  }

  public void setLogoutMethod(LoginMethod.LogoutBy value)
  {
    _LogoutMethod = value;
  }

  public LoginMethod.LoginFailBy getLoginFailCause()
  {
    return _LoginFailCause;
  }

  public void setLoginFailCause(LoginMethod.LoginFailBy value)
  {
    _LoginFailCause = value;
  }

  public String getSsoiId()
  {
    return _SsoiId;
  }

  public void setSsoiId(String value)
  {
    _SsoiId = value;
  }

  public String getUserQuery()
  {
    return _UserQuery;
  }

  public void setUserQuery(String value)
  {
    _UserQuery = value;
  }

  public String getCompanyId()
  {
    return _CompanyId;
  }

  public void setCompanyId(String value)
  {
    _CompanyId = value;
  }

  public String getLocationId()
  {
    return _LocationId;
  }

  public void setLocationId(String value)
  {
    _LocationId = value;
  }

  public boolean ignoreSystemUsers()
  {
    return _IgnoreSystemUsers;
  }

  public void setIgnoreSystemUsers(boolean value)
  {
    _IgnoreSystemUsers = value;
  }

  public boolean ignoreAnonymousRecords()
  {
    return _IgnoreAnonymousRecords;
  }

  public void setIgnoreAnonymousRecords(boolean value)
  {
    _IgnoreAnonymousRecords = value;
  }

  public int getPageSize()
  {
    return _PageSize;
  }

  public void setPageSize(int value)
  {
    _PageSize = value;
  }

  public int getPageNumber()
  {
    return _PageNumber;
  }

  public void setPageNumber(int value)
  {
    _PageNumber = value;
  }

  public STOrdering getSTOrdering()
  {
    return _STOrdering;
  }

  public void setSTOrdering(STOrdering value)
  {
    _STOrdering = value;
  }

  public FLOrdering getFLOrdering()
  {
    return _FLOrdering;
  }

  public void setFLOrdering(FLOrdering value)
  {
    _FLOrdering = value;
  }

  /** Orderings of the session list. */
  public static enum STOrdering
  {
    IP_ADDRESS_ASC, IP_ADDRESS_DESC, LOGIN_METHOD_ASC, LOGIN_METHOD_DESC, LOGIN_TIME_ASC, LOGIN_TIME_DESC,
    LOGOUT_METHOD_ASC, LOGOUT_METHOD_DESC, LOGOUT_TIME_ASC, LOGOUT_TIME_DESC, SSOI_ASC, SSOI_DESC, USER_ASC, USER_DESC
  }

  /** Orderings of the failed-login list. */
  public static enum FLOrdering
  {
    LOGIN_METHOD_ASC, LOGIN_METHOD_DESC, LOGIN_TIME_ASC, LOGIN_TIME_DESC, LOGIN_FAIL_CAUSE_ASC, LOGIN_FAIL_CAUSE_DESC,
    SSOI_ASC, SSOI_DESC, USER_ASC, USER_DESC
  }

}
