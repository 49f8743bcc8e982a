/*
 * Holds one row of the user management history as a plain data object. Its text fields start as
 * empty strings, and the operator and date start as null until they are set. generateID asks the
 * context's id generator for the next id of this site, so a database connection is needed only for
 * that call. The setters store what they get, null included.
 */
package com.dorviza.webcenter.audittrail.user;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.HistoryRecord;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * One event of the user management history (User_Management_History): who (operator) did what
 * (event) to which user, when, with the new and old value as text.
 */
public class UserManagementHistory extends HistoryRecord implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Empty until set, so a record that is never filled in still returns "" instead of null for its
   * text fields.
   */
  protected String _EventUserID = "";
  protected String _EventID = "";
  /**
   * Null until set, as is the event date below; callers must allow for both.
   */
  protected Operator _Operator = null;
  protected Timestamp _EventDate = null;
  protected String _OldValue = "";
  protected String _NewValue = "";

  public String generateID(AppContext ctx) throws SQLException
  {
    // Each call uses up a new id from the site's id sequence, so calling it twice gives two
    // different ids.
    return ctx.getIdGenerator().getNextUserManagementHistoryID(ctx.getSiteID());
  }

  public String getEventUserID()
  {
    return _EventUserID;
  }

  public void setEventUserID(String id)
  {
    _EventUserID = id;
  }

  public String getEventID()
  {
    return _EventID;
  }

  public void setEventID(String id)
  {
    _EventID = id;
  }

  public Operator getOperator()
  {
    return _Operator;
  }

  public void setOperator(Operator operator)
  {
    _Operator = operator;
  }

  public Timestamp getEventDate()
  {
    return _EventDate;
  }

  public void setEventDate(Timestamp date)
  {
    _EventDate = date;
  }

  public String getOldValue()
  {
    return _OldValue;
  }

  public void setOldValue(String value)
  {
    _OldValue = value;
  }

  public String getNewValue()
  {
    return _NewValue;
  }

  public void setNewValue(String value)
  {
    _NewValue = value;
  }
}
