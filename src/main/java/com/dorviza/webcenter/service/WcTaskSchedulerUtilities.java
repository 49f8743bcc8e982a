/*
 * Holds a start option constant and a check that reads a task's start option together with its
 * state.
 */
package com.dorviza.webcenter.service;

import com.dorviza.webcenter.src.root.ProjectWcTask;

/**
 * Helpers of the task scheduler: how a project task is started (its start task option).
 */
public class WcTaskSchedulerUtilities
{
	/**
	 * The task starts when all its predecessors are completed.
	 */
	public static final short START_WHEN_PREDECESSORS_COMPLETED = 1;

	/**
	 * True for a task that was not started yet and starts only when its predecessors are
	 * completed.
	 */
	public static boolean isTaskWaitingJustForPredecessors(ProjectWcTask task)
	{
		// Both must hold: the short option equals START_WHEN_PREDECESSORS_COMPLETED and the task
		// has not started; the task must not be null.
		return task.getStartTaskOption() == START_WHEN_PREDECESSORS_COMPLETED && task.isNotStartedTask();
	}
}
