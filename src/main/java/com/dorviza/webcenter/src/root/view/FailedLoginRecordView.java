/*
 * Carries a failed login record together with details of the user it names: the id, first and last
 * name, email, a deleted flag and an active-until time. Only the user id has a getter here; the
 * other details are written through setters.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.FailedLoginRecord;
import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A failed login with the user it names, when that user exists.
 */
public class FailedLoginRecordView implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected FailedLoginRecord _FailedLoginRecord = new FailedLoginRecord();
  /**
   * The user fields stay at "", false and null when no setter is called, so these defaults remain
   * on a record whose user details are never filled in.
   */
  protected String _UserId = "";
  protected String _UserFirstName = "";
  protected String _UserLastName = "";
  protected String _UserEmail = "";
  protected boolean _UserDeleted = false;
  protected Timestamp _UserActiveUntil = null;

  public void setFailedLoginRecord(FailedLoginRecord value)
  {
    _FailedLoginRecord = value;
  }

  public String getUserId()
  {
    return _UserId;
  }

  public void setUserId(String value)
  {
    _UserId = value;
  }

  public void setUserFirstName(String value)
  {
    _UserFirstName = value;
  }

  public void setUserLastName(String value)
  {
    _UserLastName = value;
  }

  public void setUserEmail(String value)
  {
    _UserEmail = value;
  }

  public void setUserDeleted(boolean value)
  {
    _UserDeleted = value;
  }

  public void setUserActiveUntil(Timestamp value)
  {
    _UserActiveUntil = value;
  }

}
