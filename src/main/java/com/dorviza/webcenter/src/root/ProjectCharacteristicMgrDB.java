/*
 * Adds two static helpers to ProjectCharacteristicDB for the project characteristic table. cleanup
 * hands the table and a fresh ProjectCharacteristicDB to the shared BaseMgr cleanup, passing on
 * the age and the running flag. getProjectIDsByCharIDStatement builds, with the context's shared
 * select formatter, a statement returning the ids of projects that have one characteristic on a
 * row not marked deleted.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Housekeeping and queries of the characteristics of projects.
 */
public class ProjectCharacteristicMgrDB extends ProjectCharacteristicDB
{
	/**
	 * Removes the rows of Project_Characteristics that were marked as deleted more than age days
	 * ago.
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		// The work is delegated unchanged, with a new ProjectCharacteristicDB instance for the row
		// handling and the caller's running flag.
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new ProjectCharacteristicDB());
	}

	/**
	 * A statement selecting the ids of the projects that have the given characteristic, for use
	 * as a sub-statement of a project query. It is built with the context's select formatter.
	 */
	public static String getProjectIDsByCharIDStatement(AppContext ctx, String characteristicID)
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// The formatter belongs to the context and may still hold an earlier query, so it is
		// cleared before this statement is built.
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addResultField(Columns.PROJECT_ID);
		formatter.addIdWhereField(characteristicID, Columns.CHARACTERISTIC_ID, (short) 1);
		// Only rows whose Deleted column is false are selected, so removed links do not count.
		formatter.addBooleanWhereField(false, "Deleted");
		// The text is returned, not run, so the caller can embed it in a larger project query.
		return formatter.getStatement();
	}
}
