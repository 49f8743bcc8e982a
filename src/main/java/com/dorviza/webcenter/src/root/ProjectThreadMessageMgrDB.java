/*
 * Delegates the purge of old deleted thread messages to BaseMgr.cleanup, with this table's name, a
 * new ProjectThreadMessageDB and the running flag as given.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Housekeeping of the messages of project threads.
 */
public class ProjectThreadMessageMgrDB extends ProjectThreadMessageDB
{
	/**
	 * Removes the rows of Project_Thread_Messages that were marked as deleted more than age days
	 * ago.
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new ProjectThreadMessageDB());
	}
}
