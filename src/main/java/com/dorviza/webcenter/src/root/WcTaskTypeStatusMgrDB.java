/*
 * Reads the links between a task type and its statuses from the view. Each row yields the link,
 * the status and the task type together, and rows are sorted by the status's display order.
 * loadTaskTypeStatusList calls the view query with no extra filters and keeps only the link object
 * from each result.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Loads the statuses of a task type, in the display order of the statuses.
 */
public class WcTaskTypeStatusMgrDB extends WcTaskTypeStatusDB
{
	/**
	 * Loads the links (not deleted) of a task type to its statuses.
	 */
	public boolean loadTaskTypeStatusList(AppContext ctx, String taskTypeID, Vector<WcTaskTypeStatus> statusList) throws Exception
	{
		// Collected in a temporary list and reduced to the link part, so the caller's list
		// receives only WcTaskTypeStatus objects.
		Vector<WcTaskTypeStatusView> views = new Vector<>();
		// No extra filter criteria are passed; the result flag comes straight from the view query.
		boolean retval = loadTaskTypeStatusViewList(ctx, taskTypeID, views, null);
		for (WcTaskTypeStatusView view : views)
		{
			statusList.add(view.getTypeStatus());
		}
		return retval;
	}

	/**
	 * Loads the statuses (not deleted) of a task type with the status and the task type, ordered
	 * by the display order of the status. Returns whether any was found.
	 */
	public boolean loadTaskTypeStatusViewList(AppContext ctx, String taskTypeID, Vector<WcTaskTypeStatusView> statusList,
			Vector<Criteria> filterList) throws Exception
	{
		String statementString = "";
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// The formatter is shared through the context, so it is cleared before a new statement is
		// built.
		formatter.clear();
		formatter.setView(VIEWNAME);
		formatter.addIdWhereField(taskTypeID, ViewColumns.TASK_TYPE_ID, (short) 1);
		formatter.addBooleanWhereField(false, ViewColumns.DELETED);
		// Extra criteria are added only for a non-null, non-empty list; the task type and
		// not-deleted conditions always apply.
		if (filterList != null && filterList.size() > 0)
		{
			new Filter().buildWhereClause(formatter, filterList);
		}
		// Sorts on the status's display order, not on anything in the link itself.
		formatter.addOrderByField(WcStatusDB.ViewColumns.DISPLAY_ORDER);
		statementString = formatter.getStatement();
		// Created once and reused for every row.
		WcStatusDB statusDB = new WcStatusDB();
		WcTaskTypeDB typeDB = new WcTaskTypeDB();
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString))
		{
			while (rs.next())
			{
				WcTaskTypeStatus typeStatus = new WcTaskTypeStatus();
				// Each row is read three times: as the link, as the status and as the task type. A
				// row whose link fails to load is skipped entirely.
				if (loadDataFromView(rs, typeStatus))
				{
					WcStatus status = new WcStatus();
					WcTaskType taskType = new WcTaskType();
					statusDB.loadDataFromView(rs, status);
					typeDB.loadDataFromView(rs, taskType);
					WcTaskTypeStatusView view = new WcTaskTypeStatusView();
					view.setTypeStatus(typeStatus);
					view.setStatus(status);
					view.setType(taskType);
					statusList.add(view);
				}
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "WcTaskTypeStatusMgrDB", "loadTaskTypeStatusViewList", statementString, ex);
			throw ex;
		}
		// Tests the caller's list, so it returns true if that list already held entries before the
		// call, even when no row matched.
		return !statusList.isEmpty();
	}
}
