/*
 * Flattens a to-do entry and the document version, project and group it concerns into one object
 * for a to-do list. Apart from the entry itself and an optional Document, the details are held as
 * separate strings, counters and flags. Each is set on its own and stays empty, zero, false or
 * null until then. Only some fields have getters; the rest are only written here.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.UserToDo;
import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A to-do entry with the document version, project and group it is about.
 */
public class UserToDoView implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected UserToDo _Todo = new UserToDo();
  /**
   * Null by default and kept apart from the _Doc strings below; setting it does not fill them, nor
   * do they fill it.
   */
  protected Document _Document = null;
  protected String _DocName = "";
  protected String _DocDescription = "";
  protected String _DocID = "";
  protected String _DocThumbnail = "";
  protected String _DocVersionID = "";
  protected String _DocTypeID = "";
  protected String _Description = "";
  protected boolean _Has3DView = false;
  /**
   * Held as short, so counter values must fit between -32768 and 32767.
   */
  protected short _DocVersionCounter = 0;
  protected short _DocRevisionCounter = 0;
  protected String _AuthorID = "";
  protected String _ProjectID = "";
  protected String _ProjectName = "";
  protected String _ProjectStatusID = "";
  protected String _GroupID = "";
  protected String _GroupName = "";
  /**
   * A String, not a boolean, stored exactly as setIsGroupRole gives it.
   */
  protected String _IsGroupRole = "";
  /**
   * Null means no due date has been set; getApprovalDueDate passes that null on.
   */
  protected Timestamp _ApprovalDueDate = null;
  protected boolean _CondApprovalAllowed = false;
  /**
   * Empty until setStageApproverID is called; the getter then returns the empty string, not null.
   */
  protected String _StageApproverID = "";

  public UserToDo getTodo()
  {
    return _Todo;
  }

  /**
   * Replaces the default empty UserToDo; passing null makes getTodo return null.
   */
  public void setTodo(UserToDo value)
  {
    _Todo = value;
  }

  public void setDocument(Document value)
  {
    _Document = value;
  }

  public String getDocName()
  {
    return _DocName;
  }

  public void setDocName(String value)
  {
    _DocName = value;
  }

  public void setDocDescription(String value)
  {
    _DocDescription = value;
  }

  public String getDocID()
  {
    return _DocID;
  }

  public void setDocID(String value)
  {
    _DocID = value;
  }

  public void setDocThumbnail(String value)
  {
    _DocThumbnail = value;
  }

  public String getDocVersionID()
  {
    return _DocVersionID;
  }

  public void setDocVersionID(String value)
  {
    _DocVersionID = value;
  }

  public void setDocTypeID(String value)
  {
    _DocTypeID = value;
  }

  public void setDescription(String value)
  {
    _Description = value;
  }

  public void setHas3DView(boolean value)
  {
    _Has3DView = value;
  }

  public short getDocVersionCounter()
  {
    return _DocVersionCounter;
  }

  public void setDocVersionCounter(short value)
  {
    _DocVersionCounter = value;
  }

  public void setDocRevisionCounter(short value)
  {
    _DocRevisionCounter = value;
  }

  public void setAuthorID(String value)
  {
    _AuthorID = value;
  }

  /**
   * Reads _ProjectID, the field setProjectID writes.
   */
  public String getProjecID()
  {
    return _ProjectID;
  }

  public void setProjectID(String value)
  {
    _ProjectID = value;
  }

  public String getProjectName()
  {
    return _ProjectName;
  }

  public void setProjectName(String value)
  {
    _ProjectName = value;
  }

  public void setProjectStatusID(String value)
  {
    _ProjectStatusID = value;
  }

  public String getGroupID()
  {
    return _GroupID;
  }

  public void setGroupID(String value)
  {
    _GroupID = value;
  }

  public String getGroupName()
  {
    return _GroupName;
  }

  public void setGroupName(String value)
  {
    _GroupName = value;
  }

  public void setIsGroupRole(String value)
  {
    _IsGroupRole = value;
  }

  public Timestamp getApprovalDueDate()
  {
    return _ApprovalDueDate;
  }

  public void setApprovalDueDate(Timestamp value)
  {
    _ApprovalDueDate = value;
  }

  public void setCondApprovalAllowed(boolean value)
  {
    _CondApprovalAllowed = value;
  }

  public String getStageApproverID()
  {
    return _StageApproverID;
  }

  public void setStageApproverID(String value)
  {
    _StageApproverID = value;
  }

}
