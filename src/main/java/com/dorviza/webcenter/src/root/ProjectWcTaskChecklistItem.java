/*
 * Keeps the state of one checklist entry for a project task: string IDs for project, task,
 * checklist, checking user and delegate, plus a checked flag and a check timestamp. Most setters
 * raise the inherited _Modified flag only when the value really changes, and ignore null strings.
 * A cleared check date is stored as BaseAttrValue.zeroTime and read back as null. clone builds a
 * copy through these same setters.
 */
package com.dorviza.webcenter.src.root;

import com.google.common.base.Objects;

import java.io.Serializable;
import java.sql.Timestamp;

public class ProjectWcTaskChecklistItem extends BaseObject implements
		Serializable, Cloneable {
	protected String _Check_User_ID = "";
	/**
	 * Starts as null, unlike the other IDs, which start as empty strings, so its setter compares
	 * with Objects.equal rather than compareTo.
	 */
	protected String _Check_Delegate_ID = null;
	protected String _Checklist_ID = "";
	protected boolean _IsChecked = false;
	protected String _Project_ID = "";
	protected String _Task_ID = "";
	protected Timestamp _Check_Date = null;

	@Override
	public ProjectWcTaskChecklistItem clone() {
		ProjectWcTaskChecklistItem clonedItem = new ProjectWcTaskChecklistItem();

		clonedItem.setObjectID(getObjectID());
		clonedItem.setLoaded(isLoaded());
		clonedItem.setDeleted(isDeleted());
		clonedItem.setModTimeStamp(getModTimeStamp());

		// getCheckDate turns a zero-time date into null, so the clone gets null there, not
		// zeroTime.
		clonedItem.setCheckDate(getCheckDate());
		clonedItem.setChecklistID(getChecklistID());
		clonedItem.setCheckUserID(getCheckUserID());
		clonedItem.setCheckDelegateID(getCheckDelegateID());
		// setIsChecked always raises _Modified, so every clone comes out flagged as modified.
		clonedItem.setIsChecked(isIsChecked());
		clonedItem.setObjectID(getObjectID());
		clonedItem.setProjectID(getProjectID());
		clonedItem.setTaskID(getTaskID());

		return clonedItem;
	}

	public String getCheckDelegateID() {
		return _Check_Delegate_ID;
	}

	public void setCheckDelegateID(String checkDelegateID) {
		// Null is ignored, so a delegate ID, once set, cannot go back to null through this setter.
		if (null == checkDelegateID)
			return;
		if (!Objects.equal(_Check_Delegate_ID, checkDelegateID)) {
			_Check_Delegate_ID = checkDelegateID;
			_Modified = true;
		}
	}

	public String getCheckUserID() {
		return _Check_User_ID;
	}

	public void setCheckUserID(String check_User_ID) {
		if (null == check_User_ID)
			return;
		// compareTo needs a non-null current value; the field starts as "" and null input is
		// rejected above.
		if (0 != check_User_ID.compareTo(_Check_User_ID)) {
			_Check_User_ID = check_User_ID;
			_Modified = true;
		}
	}

	public String getChecklistID() {
		return _Checklist_ID;
	}

	public void setChecklistID(String checklist_ID) {
		if (null == checklist_ID)
			return;
		if (0 != checklist_ID.compareTo(_Checklist_ID)) {
			_Checklist_ID = checklist_ID;
			_Modified = true;
		}
	}

	public boolean isIsChecked() {
		return _IsChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this._IsChecked = isChecked;
		// Raised even when the value is unchanged.
		_Modified = true;
	}

	public String getProjectID() {
		return _Project_ID;
	}

	public void setProjectID(String project_ID) {
		if (null == project_ID)
			return;
		if (0 != project_ID.compareTo(_Project_ID)) {
			_Project_ID = project_ID;
			_Modified = true;
		}
	}

	public String getTaskID() {
		return _Task_ID;
	}

	public void setTaskID(String task_ID) {
		if (null == task_ID)
			return;
		if (0 != task_ID.compareTo(_Task_ID)) {
			_Task_ID = task_ID;
			_Modified = true;
		}
	}

	public Timestamp getCheckDate() {
		if (_Check_Date == null)
			return null;

		// zeroTime marks a cleared date, and callers see it as null.
		if (_Check_Date.equals(BaseAttrValue.zeroTime))
			return null;
		else
			return _Check_Date;
	}

	/**
	 * A null argument stores zeroTime instead of null, and only if a date was already set. For
	 * example, a date set then cleared with null leaves zeroTime and _Modified true, while null on
	 * a fresh item changes nothing.
	 */
	public void setCheckDate(Timestamp check_Date) {
		if (null != check_Date) {
			if (_Check_Date != null) {
				if (0 != check_Date.compareTo(_Check_Date)) {
					_Check_Date = check_Date;
					_Modified = true;
				}
			} else {
				_Check_Date = check_Date;
				_Modified = true;
			}
		} else if (_Check_Date != null) {
			_Check_Date = BaseAttrValue.zeroTime;
			_Modified = true;
		}
	}
}
