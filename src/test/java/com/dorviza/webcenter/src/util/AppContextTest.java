/*
 * Checks the AppContext that TestContext builds: its configuration, SQL Server formatters, temp
 * and document folders, and the id generator. It also checks the record helpers behind ctx.sql():
 * insert, update, fetch, store and fetchChildren. Connections are released after every test.
 */
package com.dorviza.webcenter.src.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfig;
import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOUserConfig;
import com.dorviza.wcr.sso.mgmt.SSOUserConfigRecord;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;
import com.dorviza.webcenter.testutil.TestContext;

import java.io.File;
import java.sql.SQLException;

import org.jooq.Result;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The AppContext of the start: its connection, formatters, site and ids, and the records of
 * AppContext.sql().
 */
class AppContextTest
{
	private AppContext ctx;

	@BeforeEach
	void create() throws Exception
	{
		ctx = TestContext.create();
	}

	@AfterEach
	void release()
	{
		// Returns the context's connections so they do not outlive the test.
		ctx.releaseConnections();
	}

	@Test
	void contextFromConfiguration() throws Exception
	{
		assertTrue(ctx.isInitialized());
		assertEquals(1, ctx.getSiteID());
		assertTrue(ctx.getSqlSelectFormatter() instanceof SqlServerSqlSelectFormatter);
		assertEquals(0, ctx.getSqlUpdateFormatter().getDBType());
		assertEquals(AppContext.DBType.SQLSERVER, ctx.getDbtype());
		// The configured temp folder must already exist as a directory.
		assertTrue(new File(ctx.getTempDir()).isDirectory());
		assertNotNull(ctx.sql().create());
		// the file-store folder of an object is named after the leading digits of its index
		assertEquals(new File(new File(AppConfig.getInstance().getDocumentDir()), "000001").getPath(),
			ctx.getDocumentDir("00001_0000012345"));
	}

	@Test
	void idsCountUpPerCounter() throws Exception
	{
		IdGenerator ids = ctx.getIdGenerator();
		// Ids are a five-digit site number, an underscore and a ten-digit counter. Counters start
		// at 1000 here, and each counter advances on its own.
		String first = ids.getNextUserID(ctx.getSiteID());
		String second = ids.getNextUserID(ctx.getSiteID());
		String group = ids.getNextGroupID(ctx.getSiteID());
		assertTrue(IdGenerator.isIDFormat(first));
		assertEquals("00001_0000001000", first);
		assertEquals("00001_0000001001", second);
		// The group counter is separate from the user counter, so it also starts at 1000.
		assertEquals("00001_0000001000", group);
		assertEquals(1, IdGenerator.getSiteID(second));
		// Another site has its own counter: site 2 also begins at 1000.
		assertEquals("00002_0000001000", ids.getNextUserID(2));
	}

	@Test
	void recordsThroughSql() throws Exception
	{
		SSOInstanceConfig instances = SSOInstanceConfig.SSO_INSTANCE_CONFIG;
		SSOUserConfig users = SSOUserConfig.SSO_USER_CONFIG;
		SSOInstanceConfigRecord instance = new SSOInstanceConfigRecord();
		instance.setValue(instances.NAME, "ldap");
		// insert assigns the record an id in the program's id format.
		ctx.sql().insert(instance);
		assertTrue(IdGenerator.isIDFormat(instance.getId()));

		instance.setValue(instances.NAME, "ldap 2");
		ctx.sql().update(instance);
		SSOInstanceConfigRecord fetched = ctx.sql().fetch(instances, instance.getId());
		assertEquals("ldap 2", fetched.getValue(instances.NAME));

		// Stores two child rows of the instance, the second flagged deleted.
		for (boolean deleted : new boolean[] { false, true })
		{
			SSOUserConfigRecord user = new SSOUserConfigRecord();
			user.setValue(users.INSTANCE_ID, instance.getId());
			if (deleted)
			{
				user.setValue(users.DELETED, true);
			}
			ctx.sql().store(user);
		}
		// Passing false leaves out rows flagged deleted (1 row); passing true includes them (2
		// rows).
		Result<SSOUserConfigRecord> live = ctx.sql().fetchChildren(SSOUserConfig.INSTANCE_FK, fetched, false);
		Result<SSOUserConfigRecord> all = ctx.sql().fetchChildren(SSOUserConfig.INSTANCE_FK, fetched, true);
		assertEquals(1, live.size());
		assertEquals(2, all.size());

		// a write that changes no row is refused
		SSOInstanceConfigRecord missing = new SSOInstanceConfigRecord();
		missing.setId("00001_0000099999");
		missing.setValue(instances.NAME, "none");
		// Updating an id with no row throws SQLException. Afterwards no row exists for that id,
		// and the connection stays open.
		assertThrows(SQLException.class, () -> ctx.sql().update(missing));
		assertNull(ctx.sql().fetch(instances, "00001_0000099999"));
		assertFalse(ctx.getConnection().isClosed());
	}
}
