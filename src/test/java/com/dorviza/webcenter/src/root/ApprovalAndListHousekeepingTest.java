/*
 * Fills five tables with the same three rows and checks that each table's cleanup, given an age of
 * 30 days, destroys only the row that was deleted 40 days ago.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class ApprovalAndListHousekeepingTest
{
	private static final String[] TABLES = { "approval_status", "docVersion_approval_info", "Saved_Searches", "WC_Reports", "Wc_Lists" };

	private static int rows(AppContext ctx, String table) throws Exception
	{
		// COUNT(*) always returns one row, so a single next() moves the cursor onto it.
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement("SELECT COUNT(*) FROM " + table);
			 ResultSet rs = pstmt.executeQuery())
		{
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void cleanupDestroysTheRowsDeletedLongerAgoThanTheAgeOnly() throws Exception
	{
		AppContext ctx = TestContext.create();
		// The L suffix keeps the product in long arithmetic. 40 days is 3,456,000,000
		// milliseconds, which is above the int maximum of 2,147,483,647.
		Timestamp longAgo = new Timestamp(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
		Timestamp lastWeek = new Timestamp(System.currentTimeMillis() - 7L * 24 * 3600 * 1000);
		for (String table : TABLES)
		{
			try (PreparedStatement pstmt = ctx.getConnection().prepareStatement("INSERT INTO " + table + " (ID, Deleted, Last_Modified) VALUES (?, ?, ?)"))
			{
				// Deleted and old, deleted but recent, and live but old: only the first row is
				// both deleted and older than 30 days.
				Object[][] rows = { { "00001_0000000891", true, longAgo }, { "00001_0000000892", true, lastWeek }, { "00001_0000000893", false, longAgo } };
				for (Object[] row : rows)
				{
					pstmt.setString(1, (String) row[0]);
					pstmt.setBoolean(2, (Boolean) row[1]);
					pstmt.setTimestamp(3, (Timestamp) row[2]);
					pstmt.executeUpdate();
				}
			}
		}
		// A true flag lets each cleanup run to the end.
		AtomicBoolean running = new AtomicBoolean(true);

		ApprovalStatusListDB.cleanup(ctx, 30, running);
		DocVersionApprovalInfoMgr.cleanup(ctx, 30, running);
		SavedSearchListDB.cleanup(ctx, 30, running);
		WcReportMgrDB.cleanup(ctx, 30, running);
		WcListMgrDB.cleanup(ctx, 30, running);

		for (String table : TABLES)
		{
			// Two of the three rows remain in every table, and the table name labels any failing
			// assertion.
			assertEquals(2, rows(ctx, table), table);
		}
	}
}
