/*
 * The configuration is read once and cached in a static field, so every context made later shares
 * the same folders. Each call to create only adds a new database and a new factory. makeFolders
 * runs on the adjusted paths, which ReadConfigurationTest relies on when it checks that the
 * temporary folder exists.
 */
package com.dorviza.webcenter.testutil;

import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.start.AppContextFactory;
import com.dorviza.webcenter.start.WebCenterStartListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * AppContexts for tests, made as the start makes them: the sample configuration of the web app
 * is read through AppConfigHandler (its file-store folders moved under one temporary folder), and
 * each context comes from AppContextFactory on a fresh in-memory H2 database (SQL Server mode)
 * that holds the whole schema.
 */
public final class TestContext
{
	private static final String SAMPLE_CONFIG = "src/main/webapp/WEB-INF/WebCenter4_0-Config.xml";
	/**
	 * Numbers the databases so each create() gets its own name. DB_CLOSE_DELAY=-1 keeps each one
	 * alive after its connections close.
	 */
	private static final AtomicInteger databases = new AtomicInteger();
	private static AppConfig config = null;

	private TestContext()
	{
	}

	/**
	 * @return a context on a new, empty database; release it with releaseConnections()
	 */
	public static synchronized AppContext create() throws Exception
	{
		// create is synchronized, so tests starting together still read the configuration only
		// once.
		if (config == null)
		{
			config = readConfiguration();
		}
		// a pool, as the web app's data source: the schema script runs once per new connection
		JdbcConnectionPool ds = JdbcConnectionPool.create("jdbc:h2:mem:webcenter" + databases.incrementAndGet()
			+ ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'", "sa", "");
		return new AppContextFactory(config, ds).create();
	}

	private static AppConfig readConfiguration() throws Exception
	{
		AppConfig cfg;
		try (InputStream in = new FileInputStream(SAMPLE_CONFIG))
		{
			cfg = WebCenterStartListener.readConfiguration(in);
		}
		// One new temporary folder per test run. Every configured folder is placed under it before
		// makeFolders runs.
		String root = Files.createTempDirectory("webcenter-test").toString();
		cfg.setThumbnailDir(under(root, cfg.getThumbnailDir()));
		cfg.setDocumentDir(under(root, cfg.getDocumentDir()));
		cfg.setDocumentThumbnailsDir(under(root, cfg.getDocumentThumbnailsDir()));
		cfg.setDocumentPerspectivesDir(under(root, cfg.getDocumentPerspectivesDir()));
		cfg.setViewerDataLocation(under(root, cfg.getViewerDataLocation()));
		cfg.setTempDir(under(root, cfg.getTempDir()));
		cfg.setTablePreviewDir(under(root, cfg.getTablePreviewDir()));
		cfg.setDoctypeDir(under(root, cfg.getDoctypeDir()));
		cfg.setMigrationDir(under(root, cfg.getMigrationDir()));
		cfg.setWcstatusesDir(under(root, cfg.getWcstatusesDir()));
		cfg.setAvatarDir(under(root, cfg.getAvatarDir()));
		cfg.setEmailnotificationsDir(under(root, cfg.getEmailnotificationsDir()));
		WebCenterStartListener.makeFolders(cfg);
		return cfg;
	}

	private static String under(String root, String dir)
	{
		// Null or empty folders are left as they are. Any other path is resolved under root, so
		// filestore/documents becomes root/filestore/documents.
		return dir == null || dir.isEmpty() ? dir : new File(root, dir).getPath();
	}
}
