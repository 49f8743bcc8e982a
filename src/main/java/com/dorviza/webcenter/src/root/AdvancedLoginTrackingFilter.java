/*
 * Holds the criteria for paging through the session and failed-login lists: a date range, optional
 * login, logout and failure methods, identifier filters, two exclusion flags, paging values and
 * one ordering for each list. Callers read every value through the getters. Only the two dates
 * have setters, so every other field changes only through direct access from this package or a
 * subclass.
 */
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

  /**
   * The range bounds start out null. The setters store whatever Date they are given, null
   * included, and do not check that the start comes before the end.
   */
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
  /**
   * Paging starts at 50 rows per page and page number 1, and nothing here rejects a zero or
   * negative value.
   */
  protected int _PageSize = 50;
  protected int _PageNumber = 1;
  /**
   * Each list keeps its own ordering, and both start with newest login first, so changing one
   * leaves the other as it was.
   */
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

  public LoginMethod.LogoutBy getLogoutMethod()
  {
    return _LogoutMethod;
  }

  public LoginMethod.LoginFailBy getLoginFailCause()
  {
    return _LoginFailCause;
  }

  public String getSsoiId()
  {
    return _SsoiId;
  }

  public String getUserQuery()
  {
    return _UserQuery;
  }

  public String getCompanyId()
  {
    return _CompanyId;
  }

  public String getLocationId()
  {
    return _LocationId;
  }

  public boolean ignoreSystemUsers()
  {
    return _IgnoreSystemUsers;
  }

  public boolean ignoreAnonymousRecords()
  {
    return _IgnoreAnonymousRecords;
  }

  public int getPageSize()
  {
    return _PageSize;
  }

  public int getPageNumber()
  {
    return _PageNumber;
  }

  public STOrdering getSTOrdering()
  {
    return _STOrdering;
  }

  public FLOrdering getFLOrdering()
  {
    return _FLOrdering;
  }

  /** Orderings of the session list. */
  public static enum STOrdering
  {
    /**
     * Values come in ASC and DESC pairs per sortable column, and only the session list can sort by
     * IP address or by logout method and time.
     */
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
