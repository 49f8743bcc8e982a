/*
 * Constant holder for the task error tags, created by makeErrorTag at class load; the private
 * constructor blocks instances. By their texts, the first five refuse to complete a task, and
 * their {0} marker takes the task's name.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags of the task functions, each a lookup key with its default English text.
 */
public final class TaskErrorTags extends ErrorTag
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each completion precondition has its own tag: predecessors, the mandatory checklist,
	 * specifications, an attached document, and approvals of the attached documents.
	 */
	public static final ErrorTag PROJ_TASK_PENDING_PREDECESSORS = makeErrorTag("PROJ_TASK_PENDING_PREDECESSORS", "Task \"{0}\" cannot be completed: not all of its predecessors are completed.");
	public static final ErrorTag PROJ_TASK_PENDING_CHECKLIST = makeErrorTag("PROJ_TASK_PENDING_CHECKLIST", "Task \"{0}\" cannot be completed: its mandatory checklist is not completely filled out.");
	public static final ErrorTag PROJ_TASK_PENDING_SPECIFICATIONS = makeErrorTag("PROJ_TASK_PENDING_SPECIFICATIONS", "Task \"{0}\" cannot be completed: not all required specifications are filled out.");
	public static final ErrorTag PROJ_TASK_NO_DOC_ATTACHED = makeErrorTag("PROJ_TASK_NO_DOC_ATTACHED", "Task \"{0}\" cannot be completed: it needs at least one attached document.");
	public static final ErrorTag PROJ_TASK_PENDING_DOC_APPROVALS = makeErrorTag("PROJ_TASK_PENDING_DOC_APPROVALS", "Task \"{0}\" cannot be completed: not all required approvals of its attached documents are finished.");
	/**
	 * There are two master-task tags: a task pointing at itself is the direct case, and a longer
	 * loop through other tasks is the cyclic case.
	 */
	public static final ErrorTag PROJ_TASK_MASTER_SELF_REFERENCE = makeErrorTag("PROJ_TASK_MASTER_SELF_REFERENCE", "A task cannot be its own master task.");
	public static final ErrorTag PROJ_TASK_MASTER_CYCLIC_DEPENDENCY = makeErrorTag("PROJ_TASK_MASTER_CYCLIC_DEPENDENCY", "The master task would create a cyclic dependency.");
	/**
	 * The limits of 250 and 800 characters are literal text in these messages, so a change to the
	 * limits must also change these strings.
	 */
	public static final ErrorTag PROJ_TASK_NAME_TOO_LONG = makeErrorTag("PROJ_TASK_NAME_TOO_LONG", "The task name may be at most 250 characters long.");
	public static final ErrorTag PROJ_TASK_DESCRIPTION_TOO_LONG = makeErrorTag("PROJ_TASK_DESCRIPTION_TOO_LONG", "The task description may be at most 800 characters long.");
	public static final ErrorTag TASK_ASSIGNEE_CANNOT_BE_INACTIVE_USER = makeErrorTag("TASK_ASSIGNEE_CANNOT_BE_INACTIVE_USER", "An inactive user cannot be assigned to a task.");

	private TaskErrorTags()
	{
	}
}
