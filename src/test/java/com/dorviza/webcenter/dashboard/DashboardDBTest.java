/*
 * Exercises DashboardDB and DashboardMgrDB against the database of a fresh TestContext for each
 * test. A dashboard with a stored legacy configuration is inserted, loaded, renamed, updated and
 * marked deleted. Deletion by type is checked to touch only the given user's dashboards. Deletion
 * is soft: the Deleted column is read back directly with SQL.
 */
package com.dorviza.webcenter.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DashboardDBTest
{
	private AppContext ctx;

	@BeforeEach
	void setUp() throws Exception
	{
		ctx = TestContext.create();
	}

	@AfterEach
	void tearDown()
	{
		// Runs after every test, so connections the context opened are released even when a test
		// fails.
		ctx.releaseConnections();
	}

	/**
	 * Reads the Deleted flag of one row; the row must exist, since the result of next is not
	 * checked.
	 */
	private static boolean deleted(AppContext ctx, String table, String id) throws Exception
	{
		try (PreparedStatement s = ctx.getConnection().prepareStatement("SELECT Deleted FROM " + table + " WHERE ID = ?"))
		{
			s.setString(1, id);
			try (ResultSet rs = s.executeQuery())
			{
				rs.next();
				return rs.getBoolean(1);
			}
		}
	}

	private static String insert(AppContext ctx, String userId, String companyId, String configuration) throws Exception
	{
		Dashboard dashboard = new Dashboard();
		dashboard.setUserID(userId);
		dashboard.setCompanyID(companyId);
		dashboard.setConfiguration(configuration);
		// IDs come from the context's generator for its site, so each insert gets a fresh key.
		String id = ctx.getIdGenerator().getNextDashboardID(ctx.getSiteID());
		new DashboardDB().insert(ctx, id, dashboard);
		return id;
	}

	@Test
	void dashboardIsStoredLoadedMigratedUpdatedAndDeleted() throws Exception
	{
		String legacy = "{\"id\":\"d1\",\"rootBlockId\":\"root\",\"blocks\":{\"root\":{\"type\":\"dashboard/layout/ListLayout\"}},\"settings\":{}}";
		String id = insert(ctx, null, null, legacy);

		Dashboard loaded = new Dashboard();
		// Loading migrates the stored legacy JSON: the configuration read back has dashboardId and
		// version 2, although the row holds the old layout.
		assertTrue(new DashboardDB().load(ctx, id, loaded));
		JSONObject configuration = new JSONObject(loaded.getConfiguration());
		assertEquals("d1", configuration.getString("dashboardId"));
		assertEquals(2, configuration.getInt("version"));
		// With no user, company or name the type is DEFAULT; once a name is set and saved, the
		// reloaded type is GLOBAL.
		assertEquals(Dashboard.Type.DEFAULT, loaded.getType());

		loaded.setName("Project overview");
		new DashboardDB().update(ctx, loaded);
		Dashboard reloaded = new Dashboard();
		new DashboardDB().load(ctx, id, reloaded);
		assertEquals(Dashboard.Type.GLOBAL, reloaded.getType());

		String settingsId = ctx.getIdGenerator().getNextDashboardUserSettingsID(ctx.getSiteID());
		try (PreparedStatement s = ctx.getConnection().prepareStatement("INSERT INTO Dashboard_User_Settings (ID, Dashboard_ID, User_ID) VALUES (?, ?, ?)"))
		{
			s.setString(1, settingsId);
			s.setString(2, id);
			s.setString(3, "00001_0000000001");
			s.executeUpdate();
		}
		// Marking the dashboard deleted also flags its user-settings row, which is why one is
		// inserted by hand first.
		new DashboardDB().markAsDeleted(ctx, id);
		assertTrue(deleted(ctx, DashboardDB.TABLENAME, id));
		assertTrue(deleted(ctx, "Dashboard_User_Settings", settingsId));
	}

	@Test
	void dashboardsOfAUserAreDeletedByType() throws Exception
	{
		String empty = Dashboard.getEmptyDashboardConfiguration().toString();
		String mine = insert(ctx, "00002_0000009001", null, empty);
		String other = insert(ctx, "00002_0000009002", null, empty);
		String company = insert(ctx, null, "00002_0000009001", empty);

		// The company dashboard's company ID equals the user ID given here, so its survival shows
		// that USER deletion matches the user column only.
		new DashboardMgrDB().delete(ctx, Dashboard.Type.USER, "00002_0000009001");

		assertTrue(deleted(ctx, DashboardDB.TABLENAME, mine));
		assertFalse(deleted(ctx, DashboardDB.TABLENAME, other));
		assertFalse(deleted(ctx, DashboardDB.TABLENAME, company));
	}
}
