/*
 * Wraps a task type for import together with the parts needed to rebuild it: its specification
 * attributes and their display order, statuses, main assignee name and whether that name is a
 * role, due-date attribute name, dashboard name, and Base64-encoded icons for the type and its
 * statuses. Two instances are equal when their task type names match ignoring case, and hashCode
 * lower-cases the name so that it agrees with that. The static getErrorMesage turns a prefixed key
 * for a missing item into a readable workflow message.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;

import java.util.Map;
import java.util.Vector;

public class ImportTaskType extends ImportObject {

	private static final long serialVersionUID = 7526472295622776148L;

	/**
	 * Begins as a new WcTaskType, so it is null only after setTaskType(null).
	 */
	private WcTaskType taskType = new WcTaskType();

	private Vector<WcTaskTypeSpecification> taskTypeSpecDisplayOrder;

	private Vector<ImportAttribute> taskTypeSpecifications;

	private Vector<WcStatus> statuses;

	private String mainAssigneeName;

	private boolean mainAssigneeIsRole;

	private String dueDateAttributeName;

	private String dashboardName;

	private String base64EncodedIcon;

	private Map<String, String> base64EncodedStatusIcons;

	/**
	 * Only the task type name decides equality, compared ignoring case. Two instances whose task
	 * types are both null are equal, and a null on just one side makes them unequal.
	 */
	@Override
	public boolean equals(Object importTaskType) {
		WcTaskType otherTaskType = importTaskType == null ? null : ((ImportTaskType) importTaskType).getTaskType();
		if (taskType == null || otherTaskType == null) {
			// No comparison possible - if both are empty, return true; otherwise false
			if (taskType == null && otherTaskType == null) {
				return true;
			} else {
				return false;
			}
		}
		String curTaskTypeName = taskType.getTaskTypeName();
		return curTaskTypeName.equalsIgnoreCase(otherTaskType.getTaskTypeName());
	}

	/**
	 * Returns the fixed value 42 when there is no task type, which fits with equals treating two
	 * null task types as equal. Otherwise it hashes the lower-cased name, so "Review" and "REVIEW"
	 * hash alike.
	 */
	@Override
	public int hashCode() {
		if (taskType == null) {
			return 42;
		}
		return taskType.getTaskTypeName().toLowerCase().hashCode();
	}

	public void setTaskType(WcTaskType value) {
		taskType = value;
	}

	public WcTaskType getTaskType() {
		return taskType;
	}

	public void setSpecDisplayOrder(Vector<WcTaskTypeSpecification> values) {
		taskTypeSpecDisplayOrder = values;
	}

	public Vector<WcTaskTypeSpecification> getSpecDisplayOrder() {
		return taskTypeSpecDisplayOrder;
	}

	public void setSpecifications(Vector<ImportAttribute> values) {
		taskTypeSpecifications = values;
	}

	public Vector<ImportAttribute> getSpecifications() {
		return taskTypeSpecifications;
	}

	public void setStatuses(Vector<WcStatus> values) {
		statuses = values;
	}

	public Vector<WcStatus> getStatuses() {
		return statuses;
	}

	/**
	 * Name and flag are always set together, so the flag always refers to the current name.
	 */
	public void setMainAssigneeSettings(String name, boolean isRole) {
		mainAssigneeName = name;
		mainAssigneeIsRole = isRole;
	}

	public String getMainAssigneeName() {
		return mainAssigneeName;
	}

	public boolean getMainAssigneeIsRole() {
		return mainAssigneeIsRole;
	}

	public void setDueDateAttributeName(String name) {
		dueDateAttributeName = name;
	}

	public String getDueDateAttributeName() {
		return dueDateAttributeName;
	}

	public void setBase64EncodedIcon(String base64EncodedIcon) {
		this.base64EncodedIcon = base64EncodedIcon;
	}

	public String getBase64EncodedIcon() {
		return base64EncodedIcon;
	}

	public Map<String, String> getBase64EncodedStatusIcons() {
		return base64EncodedStatusIcons;
	}

	public void setBase64EncodedStatusIcons(Map<String, String> base64EncodedStatusIcons) {
		this.base64EncodedStatusIcons = base64EncodedStatusIcons;
	}

	public String getDashboardName() {
		return dashboardName;
	}

	public void setDashboardName(String dashboardName) {
		this.dashboardName = dashboardName;
	}

	/**
	 * Checks the key against twelve prefixes in turn. On the first match it drops the prefix and
	 * puts the rest after "Workflow incomplete, missing" and a word naming the kind of item. For
	 * example, "grp.Reviewers" gives "Workflow incomplete, missing group Reviewers".
	 */
	public static String getErrorMesage(String missingItem) {
		String TASKTYPE = "tasktype.";
		String USER = "usr.";
		String GROUP = "grp.";
		String ROLE = "role.";
		String ATTIBUTE = "att.";
		String SPEC = "spec.";
		String DOCREFATTR = "docrefatt.";
		String TASKSTATUS = "taskstatus.";
		String PROJSTATUS = "projectstatus.";
		String WFCONN = "workflowconnection.";
		String PROJECT = "proj.";
		String TASK = "task.";
		String MISSINGITEMSTR = "Workflow incomplete, missing";

		if (missingItem != null) {
			if (missingItem.startsWith(TASKTYPE)) {
				return MISSINGITEMSTR + " task type " + missingItem.substring(TASKTYPE.length());
			} else if (missingItem.startsWith(USER)) {
				return MISSINGITEMSTR + " user " + missingItem.substring(USER.length());
			} else if (missingItem.startsWith(GROUP)) {
				return MISSINGITEMSTR + " group " + missingItem.substring(GROUP.length());
			} else if (missingItem.startsWith(ROLE)) {
				return MISSINGITEMSTR + " role " + missingItem.substring(ROLE.length());
			} else if (missingItem.startsWith(ATTIBUTE)) {
				return MISSINGITEMSTR + " attribute " + missingItem.substring(ATTIBUTE.length());
			} else if (missingItem.startsWith(SPEC)) {
				return MISSINGITEMSTR + " specification " + missingItem.substring(SPEC.length());
			} else if (missingItem.startsWith(DOCREFATTR)) {
				return MISSINGITEMSTR + " document ref attribute " + missingItem.substring(DOCREFATTR.length());
			} else if (missingItem.startsWith(TASKSTATUS)) {
				return MISSINGITEMSTR + " status " + missingItem.substring(TASKSTATUS.length());
			} else if (missingItem.startsWith(PROJSTATUS)) {
				return MISSINGITEMSTR + " project status " + missingItem.substring(PROJSTATUS.length());
			} else if (missingItem.startsWith(WFCONN)) {
				return MISSINGITEMSTR + " workflow connection " + missingItem.substring(WFCONN.length());
			} else if (missingItem.startsWith(PROJECT)) {
				return MISSINGITEMSTR + " project " + missingItem.substring(PROJECT.length());
			} else if (missingItem.startsWith(TASK)) {
				return MISSINGITEMSTR + " task " + missingItem.substring(TASK.length());
			}
		}
		// A null key, or one with none of the known prefixes, is returned unchanged.
		return missingItem;
	}

}
