/*
 * Holds one to-do entry in memory: the user or group, project, document version and stage approver
 * it links, whether the approval was made, and any forwarding. Every setter except
 * setForwardApprovalID sets _Modified, but only when the stored value actually changes. clear()
 * resets all fields to their defaults.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.forwardaction.ForwardAction;
import java.io.Serializable;

/**
 * One entry of a user's or group's to-do list (User_ToDo_List): a document version waiting for
 * the approval of a stage approver in a project.
 */
public class UserToDo extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * String fields start as "" and never hold null, because the setters turn null into "" before
   * they store it.
   */
  protected String _UserID = "";
  protected String _GroupID = "";
  protected String _ProjectID = "";
  protected String _DocVersionID = "";
  protected String _StageApprovalID = "";
  protected boolean _IsApprovalMade = false;
  protected String _ForwardApprovalID = "";
  protected ForwardAction _ForwardAction = null;

  @Override
  public void clear()
  {
    // Resets the base state first, then this class's own fields.
    super.clear();
    _UserID = "";
    _GroupID = "";
    _ProjectID = "";
    _DocVersionID = "";
    _StageApprovalID = "";
    _IsApprovalMade = false;
    _ForwardApprovalID = "";
    _ForwardAction = null;
  }

  public String getUserID()
  {
    return _UserID;
  }

  public void setUserID(String value)
  {
    // Turning null into "" lets the equals check below run on a non-null value, so setting null on
    // an empty field does not count as a change.
    if (value == null)
      value = "";
    // _Modified is set only when the value differs, so setting the same id again keeps the entry
    // unchanged.
    if (!value.equals(_UserID))
      _Modified = true;
    _UserID = value;
  }

  public String getGroupID()
  {
    return _GroupID;
  }

  public void setGroupID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_GroupID))
      _Modified = true;
    _GroupID = value;
  }

  public String getProjectID()
  {
    return _ProjectID;
  }

  public void setProjectID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_ProjectID))
      _Modified = true;
    _ProjectID = value;
  }

  public String getDocVersionID()
  {
    return _DocVersionID;
  }

  public void setDocVersionID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_DocVersionID))
      _Modified = true;
    _DocVersionID = value;
  }

  /**
   * Reads _StageApprovalID; the two names refer to the same field.
   */
  public String getStageApproverID()
  {
    return _StageApprovalID;
  }

  public void setStageApproverID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_StageApprovalID))
      _Modified = true;
    _StageApprovalID = value;
  }

  public boolean isApprovalMade()
  {
    return _IsApprovalMade;
  }

  public void setIsApprovalMade(boolean value)
  {
    // Marks a change only when the flag flips, for example from false to true.
    if (value != _IsApprovalMade)
      _Modified = true;
    _IsApprovalMade = value;
  }

  public String getForwardApprovalID()
  {
    return _ForwardApprovalID;
  }

  /**
   * Only forwards to setStageApproverID, so it gets the same null handling and change tracking.
   */
  public void setStageApprovalID(String id)
  {
    setStageApproverID(id);
  }

  /**
   * The approval was forwarded: the id of the forward action, and the action itself when loaded.
   */
  public void setForwardApprovalID(String id, ForwardAction forwardAction)
  {
    // Unlike the other setters, this one never touches _Modified; a null id is stored as "", and
    // the action object is stored as given.
    _ForwardApprovalID = id == null ? "" : id;
    _ForwardAction = forwardAction;
  }

}
