/*
 * Lists template projects. It takes rows from the Projects view that are not deleted and have
 * IsTemplate set, optionally narrowed by criteria, sorted by ProjectName and cut to one page. Each
 * row is read into a Template through a fresh TemplateDB's loadData. The paged view listing is
 * handed to ProjectMgrDB with its template flag set to true.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

public class TemplateMgrDB extends TemplateDB {

	/**
	 * Convenience overload that returns the first page of up to 10000 templates.
	 */
	public boolean loadList(AppContext ctx, Vector<Template> objectList, Vector<Criteria> filterList)
			throws java.sql.SQLException, Exception {
		return loadList(ctx, objectList, filterList, 1, 10000);
	}

	public boolean loadList(AppContext ctx, Vector<Template> objectList, Vector<Criteria> filterList, int page, int maxCount)
			throws java.sql.SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		// Page numbers below 1 are treated as page 1, so the row window never starts before the
		// first record.
		if (page < 1)
			page = 1;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Projects");
			this.setupResultFields(formatter);
			if (filterList != null && filterList.size() > 0) {
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			formatter.addBooleanWhereField(false, "Deleted");

			formatter.addBooleanWhereField(true, "IsTemplate");

			StringBuilder fields = new StringBuilder();
			TemplateDB objectDB = new TemplateDB();
			objectDB.setupResultFields(fields);

			// Calculate the rownum starting point and ending point.
			int startrecordNumber = ((page - 1) * maxCount) + 1;
			// Bounds are 1-based and inclusive. For example, page 3 with maxCount 20 gives start
			// (2*20)+1 = 41 and end 41+20-1 = 60.
			int endrecordNumber = startrecordNumber + maxCount - 1;
			statementString = formatter.getWithColsStatement(fields.toString(), "ORDER BY ProjectName",
					formatter.getSubClauseStatement(), startrecordNumber, endrecordNumber);

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			Template object = null;
			// The caller's vector is emptied only after the query succeeds and is then refilled.
			// Rows whose loadData returns false are skipped.
			objectList.removeAllElements();
			while (rs.next()) {
				object = new Template();

				retval = objectDB.loadData(rs, object);
				if (retval) {
					object.successfulUpdate();
					objectList.addElement(object);
				}
			}
			// Set to true once the loop ends, even if no rows matched or some were skipped;
			// failures surface as exceptions instead.
			retval = true;
		} catch (java.sql.SQLException ex) {
			LogMgr.getLogger(TemplateMgrDB.class).logp(Level.SEVERE, null, "loadList", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger(TemplateMgrDB.class).logp(Level.SEVERE, null, "loadList", statementString, ex);
			throw ex;
		} finally {
			// Errors while closing are swallowed so they cannot replace the result or the
			// exception already in flight.
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException slqEx) {
			}
		}
		return retval;
	}
	
		public Pair<Integer, Vector<ProjectView>> loadTemplateListViewByPage(AppContext ctx, Vector<Criteria> filterList, int pageNumber, int pageSize, int pageSorting)throws SQLException, Exception {
			return ProjectMgrDB.loadListViewByPage(ctx, filterList, pageNumber, pageSize, true, pageSorting);
		}
}
