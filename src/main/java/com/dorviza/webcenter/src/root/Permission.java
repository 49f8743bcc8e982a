/*
 * Holds eleven boolean rights on a project or folder, each with its own getter and setter; the
 * setters set the modified flag only when the right changes. Helper methods build common sets:
 * every right, the folder default of view and download, and the union of two permissions. copy
 * takes all rights from another Permission along with the base class data.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A set of rights on a project or folder: view, add, update, delete, check in/out, start and stop
 * approvals, download, change approvals, tasks and BOM, and project manager.
 */
public class Permission extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected boolean _View = false;
  protected boolean _Add = false;
  protected boolean _Update = false;
  protected boolean _Delete = false;
  protected boolean _Checkin = false;
  protected boolean _StartStopApproval = false;
  protected boolean _Download = false;
  protected boolean _ChangeApproval = false;
  protected boolean _ChangeTask = false;
  protected boolean _ChangeBOM = false;
  protected boolean _ProjectManager = false;

  @Override
  public void clear()
  {
    super.clear();
    _View = false;
    _Add = false;
    _Update = false;
    _Delete = false;
    _Checkin = false;
    _StartStopApproval = false;
    _Download = false;
    _ChangeApproval = false;
    _ChangeTask = false;
    _ChangeBOM = false;
    _ProjectManager = false;
  }

  public boolean isView()
  {
    return _View;
  }

  public void setView(boolean value)
  {
    // The right is always stored, but the flag is set only when it changes, as in every setter
    // below.
    if (value != _View)
      _Modified = true;
    _View = value;
  }

  public boolean isAdd()
  {
    return _Add;
  }

  public void setAdd(boolean value)
  {
    if (value != _Add)
      _Modified = true;
    _Add = value;
  }

  public boolean isUpdate()
  {
    return _Update;
  }

  public void setUpdate(boolean value)
  {
    if (value != _Update)
      _Modified = true;
    _Update = value;
  }

  public boolean isDelete()
  {
    return _Delete;
  }

  public void setDelete(boolean value)
  {
    if (value != _Delete)
      _Modified = true;
    _Delete = value;
  }

  public boolean isCheckin()
  {
    return _Checkin;
  }

  public void setCheckin(boolean value)
  {
    if (value != _Checkin)
      _Modified = true;
    _Checkin = value;
  }

  public boolean isStartStopApproval()
  {
    return _StartStopApproval;
  }

  public void setStartStopApproval(boolean value)
  {
    if (value != _StartStopApproval)
      _Modified = true;
    _StartStopApproval = value;
  }

  public boolean isDownload()
  {
    return _Download;
  }

  public void setDownload(boolean value)
  {
    if (value != _Download)
      _Modified = true;
    _Download = value;
  }

  public boolean isChangeApproval()
  {
    return _ChangeApproval;
  }

  public void setChangeApproval(boolean value)
  {
    if (value != _ChangeApproval)
      _Modified = true;
    _ChangeApproval = value;
  }

  public boolean isChangeTask()
  {
    return _ChangeTask;
  }

  public void setChangeTask(boolean value)
  {
    if (value != _ChangeTask)
      _Modified = true;
    _ChangeTask = value;
  }

  public boolean isChangeBOM()
  {
    return _ChangeBOM;
  }

  public void setChangeBOM(boolean value)
  {
    if (value != _ChangeBOM)
      _Modified = true;
    _ChangeBOM = value;
  }

  public boolean isProjectManager()
  {
    return _ProjectManager;
  }

  public void setProjectManager(boolean value)
  {
    if (value != _ProjectManager)
      _Modified = true;
    _ProjectManager = value;
  }

  /**
   * Gives every right.
   */
  public void setAdminPerm()
  {
    // Goes through the setters, so the modified flag is set only if at least one right was false
    // before.
    setView(true);
    setAdd(true);
    setUpdate(true);
    setDelete(true);
    setCheckin(true);
    setStartStopApproval(true);
    setDownload(true);
    setChangeApproval(true);
    setChangeTask(true);
    setChangeBOM(true);
    setProjectManager(true);
  }

  @Override
  public void copy(BaseObject base)
  {
    // The base part is copied first; the rights are taken only when base is a Permission, and
    // otherwise they keep their current values.
    super.copy(base);
    if (base instanceof Permission)
    {
      Permission p = (Permission) base;
      // The fields are assigned directly, bypassing the setters and their modified check.
      _View = p._View;
      _Add = p._Add;
      _Update = p._Update;
      _Delete = p._Delete;
      _Checkin = p._Checkin;
      _StartStopApproval = p._StartStopApproval;
      _Download = p._Download;
      _ChangeApproval = p._ChangeApproval;
      _ChangeTask = p._ChangeTask;
      _ChangeBOM = p._ChangeBOM;
      _ProjectManager = p._ProjectManager;
    }
  }

  /**
   * The rights a folder gives a member without a role of its own: view and download.
   */
  public static Permission getFolderDefault()
  {
    // A new object is made on every call, so a caller can change it without affecting other
    // callers.
    Permission perm = new Permission();
    perm.setView(true);
    perm.setDownload(true);
    return perm;
  }

  /**
   * A new permission with every right that either argument gives; a null argument gives none.
   */
  public static Permission ORPermissions(Permission a, Permission b)
  {
    Permission result = new Permission();
    // A null argument is replaced by result, which is still all false, and each right of result is
    // read before it is set, so that argument adds nothing. Example: a gives view only and b is
    // null, so the result has view only.
    if (a == null)
      a = result;
    if (b == null)
      b = result;
    // Each right is the OR of both inputs, so a right held by either side is kept.
    result.setView(a.isView() || b.isView());
    result.setAdd(a.isAdd() || b.isAdd());
    result.setUpdate(a.isUpdate() || b.isUpdate());
    result.setDelete(a.isDelete() || b.isDelete());
    result.setCheckin(a.isCheckin() || b.isCheckin());
    result.setStartStopApproval(a.isStartStopApproval() || b.isStartStopApproval());
    result.setDownload(a.isDownload() || b.isDownload());
    result.setChangeApproval(a.isChangeApproval() || b.isChangeApproval());
    result.setChangeTask(a.isChangeTask() || b.isChangeTask());
    result.setChangeBOM(a.isChangeBOM() || b.isChangeBOM());
    result.setProjectManager(a.isProjectManager() || b.isProjectManager());
    return result;
  }

}
