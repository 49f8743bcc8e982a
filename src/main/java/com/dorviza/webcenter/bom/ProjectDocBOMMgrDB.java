/*
 * Fetches all rows of one project from Project_Doc_Bom with a single query built by the context's
 * select formatter, and turns each row into a ProjectDocBOM through ProjectDocBOMDB.loadData.
 */
package com.dorviza.webcenter.bom;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the bill of materials of a project.
 */
public class ProjectDocBOMMgrDB
{
	private static final Logger _logger = LogMgr.getLogger(ProjectDocBOMMgrDB.class);

	/**
	 * Replaces the contents of list with the non-deleted BOM lines of the project, in their order.
	 */
	public void loadByProjectId(AppContext ctx, String projectID, Vector<ProjectDocBOM> list) throws SQLException
	{
		// The list is emptied before the query runs; if the query fails midway, the list keeps the
		// rows already added.
		list.clear();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// The formatter is taken from the context and can still hold an earlier statement, so it
		// is cleared before use.
		formatter.clear();
		formatter.setView(ProjectDocBOMDB.TABLENAME);
		formatter.addIdWhereField(projectID, ProjectDocBOMDB.Columns.PROJECT_ID, (short) 1);
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addOrderByField(ProjectDocBOMDB.Columns.DOC_ORDER);
		String statementString = formatter.getStatement();
		ProjectDocBOMDB projectDocBOMDB = new ProjectDocBOMDB();
		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery(statementString))
		{
			while (rs.next())
			{
				ProjectDocBOM bom = new ProjectDocBOM();
				if (projectDocBOMDB.loadData(rs, bom))
				{
					// loadData filled the fields through setters that raise _Modified;
					// successfulUpdate is called before the line joins the list.
					bom.successfulUpdate();
					list.add(bom);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "ProjectDocBOMMgrDB", "loadByProjectId", statementString, ex);
			throw ex;
		}
	}
}
