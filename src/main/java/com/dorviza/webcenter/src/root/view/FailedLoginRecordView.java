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
  protected String _UserId = "";
  protected String _UserFirstName = "";
  protected String _UserLastName = "";
  protected String _UserEmail = "";
  protected boolean _UserDeleted = false;
  protected Timestamp _UserActiveUntil = null;

  public FailedLoginRecord getFailedLoginRecord()
  {
    return _FailedLoginRecord;
  }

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

  public String getUserFirstName()
  {
    return _UserFirstName;
  }

  public void setUserFirstName(String value)
  {
    _UserFirstName = value;
  }

  public String getUserLastName()
  {
    return _UserLastName;
  }

  public void setUserLastName(String value)
  {
    _UserLastName = value;
  }

  public String getUserEmail()
  {
    return _UserEmail;
  }

  public void setUserEmail(String value)
  {
    _UserEmail = value;
  }

  public boolean isUserDeleted()
  {
    return _UserDeleted;
  }

  public void setUserDeleted(boolean value)
  {
    _UserDeleted = value;
  }

  public Timestamp getUserActiveUntil()
  {
    return _UserActiveUntil;
  }

  public void setUserActiveUntil(Timestamp value)
  {
    _UserActiveUntil = value;
  }

}
