/*
 * Checks three parts of start-up: the configuration values read from the sample file, relative
 * folders made absolute, and the attribute cache filled from a database that already holds data.
 * It also checks how pathCheck rewrites Windows and UNC paths, including what
 * AppConfigHandler.main prints.
 */
package com.dorviza.webcenter.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppConfigHandler;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.util.Arrays;

import org.h2.jdbcx.JdbcConnectionPool;
import org.junit.jupiter.api.Test;

class ReadConfigurationTest
{
	@Test
	void theStartReadsTheSampleConfiguration() throws Exception
	{
		// TestContext reads the sample through WebCenterStartListener.readConfiguration, as the
		// start does, and moves its folders under a temporary folder
		AppContext ctx = TestContext.create();
		// Only the configuration is needed here, so the database connections are released at once.
		ctx.releaseConnections();
		AppConfig config = AppConfig.getInstance();

		assertTrue(config.isConfigured());
		assertEquals("SQLSERVER", config.getDatabaseType());
		assertEquals(1, config.getSiteId());
		assertEquals("jdbc/webcenter", config.getDatasourceName());
		assertTrue(config.getDocumentDir().replace('\\', '/').endsWith("filestore/documents"), config.getDocumentDir());
		assertTrue(new File(config.getTempDir()).isDirectory(), config.getTempDir());
		assertTrue(config.getCadxOverlays().stream().anyMatch(o -> o._name == 1 && o._value == 1));
		assertTrue(config.getCadxOverlays().stream().anyMatch(o -> o._name == 2 && o._value == 0));
		assertTrue(config.getEmailLanguages().containsAll(Arrays.asList("en", "de")));

		// the start makes a relative folder of the sample absolute against the working directory
		String temp = config.getTempDir();
		// AppConfig is a single shared instance, so the temporary folder is put back in finally
		// for the tests that follow.
		try
		{
			config.setTempDir("filestore/temp");
			WebCenterStartListener.makeFolders(config);
			assertEquals(new File("filestore/temp").getAbsolutePath(), config.getTempDir());
		}
		finally
		{
			config.setTempDir(temp);
		}
	}

	@Test
	void theStartLoadsTheAttributesStoredBeforeIt() throws Exception
	{
		TestContext.create().releaseConnections();
		// A separate database named restart, built with the same schema, on which the factory
		// makes contexts as at start-up.
		AppContextFactory factory = new AppContextFactory(AppConfig.getInstance(), JdbcConnectionPool.create(
			"jdbc:h2:mem:restart;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'", "sa", ""));
		AppContext ctx = factory.create();
		try (PreparedStatement s = ctx.getConnection().prepareStatement("INSERT INTO Attributes (ID, AttributeName) VALUES (?, ?)"))
		{
			s.setString(1, "00001_0000099901");
			s.setString(2, "Stored before");
			s.executeUpdate();
		}
		ctx.releaseConnections();
		// The row exists only in the database, not yet in the static attribute cache, so the
		// lookup gives null until fillCaches reads it.
		assertNull(AttributeDB.getAttribute("00001_0000099901"));

		WebCenterStartListener.fillCaches(factory);
		assertEquals("Stored before", AttributeDB.getAttribute("00001_0000099901").getName());
	}

	@Test
	void pathCheckNormalisesWindowsAndUncPaths()
	{
		// Java escapes halve the backslashes. C:\\x\\y becomes C:\x\y, so doubled separators
		// collapse. A leading run of four becomes the two of a UNC path, and a single leading
		// backslash is widened to two. Forward slashes are left alone.
		assertEquals("C:\\x\\y", AppConfigHandler.pathCheck("C:\\\\x\\\\y"));
		assertEquals("C:\\x\\y\\", AppConfigHandler.pathCheck("C:\\x\\\\y\\\\"));
		assertEquals("\\\\srv\\share\\", AppConfigHandler.pathCheck("\\\\\\\\srv\\\\share\\"));
		assertEquals("\\\\srv\\share", AppConfigHandler.pathCheck("\\srv\\share"));
		assertEquals("filestore/documents", AppConfigHandler.pathCheck("filestore/documents"));

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// main writes to standard output, so that stream is swapped for a buffer and restored in
		// finally even if main throws.
		System.setOut(new PrintStream(buf, true));
		try
		{
			AppConfigHandler.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("to: \\\\fileserver.example\\share\\SQL2008R2FileStore\\documents\\"), buf.toString());
	}
}
