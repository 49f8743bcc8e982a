/*
 * Loads the non-deleted statuses, optionally narrowed by caller-supplied filter criteria and
 * sorted by Display_Order, into a list the caller owns. Row mapping is delegated to
 * WcStatusDB.loadData, and cleanup passes the status table and a WcStatusDB to the base-class
 * cleanup.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WcStatusMgrDB extends BaseMgr {
	private static final Logger logger = LogMgr.getLogger(WcStatusMgrDB.class);

	public static void cleanup(AppContext ctx, int age,
							   AtomicBoolean running) throws SQLException, Exception {
		cleanup(ctx, age, running, WcStatusDB.TABLENAME, new WcStatusDB());
	}

	public boolean loadStatusList(AppContext ctx, List<WcStatus> list, List<Criteria> filterList) throws SQLException, Exception {
		String statementString = "";
		Statement statement = null;
		ResultSet rs = null;
		boolean retval = false;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(WcStatusDB.TABLENAME);
			
			// Filter criteria go into the same formatter before the Deleted condition, so both
			// restrict the result together.
			if (filterList != null && filterList.size() > 0){
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			
			formatter.addBooleanWhereField(false, "Deleted");			
			formatter.addOrderByField("Display_Order");
			
			statementString = formatter.getStatement();
			statement = ctx.getConnection().createStatement();
			rs = statement.executeQuery(statementString);

			WcStatusDB statusDB = new WcStatusDB();
			
			// The caller's list is cleared only after the query ran, so a failed query leaves its
			// previous contents in place.
			list.clear();
			
			while(rs.next()) {
				WcStatus status = new WcStatus();
				// Rows the loader rejects are skipped; the method returns true only if at least
				// one status was added.
				if (statusDB.loadData(rs, status)) {
					status.successfulUpdate();
					list.add(status);
					retval = true;
				}
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "WcStatusMgrDB::loadStatusList", ex);
			throw(ex);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "WcStatusMgrDB::loadStatusList", ex);
			throw(ex);
		} finally {
			try {
				if(null != rs)
					rs.close();
				if(null != statement)
					statement.close();
			} catch (SQLException ex) {	}
		}
		
		return retval;		
	}
	
}
