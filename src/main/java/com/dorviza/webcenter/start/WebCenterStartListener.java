package com.dorviza.webcenter.start;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppConfigHandler;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The web app's start: reads the WebCenter4_0-Config file into AppConfig, initialises LogMgr,
 * takes the data source named by ds_name from the container and keeps an AppContextFactory in
 * the servlet context under APP_CONTEXT_FACTORY.
 */
public class WebCenterStartListener implements ServletContextListener
{
	/** Context parameter: the configuration file, a path in the web app or a file path. */
	public static final String CONFIG_PARAM = "webcenter.config";
	/** Context parameter: the log file name for LogMgr.initialize. */
	public static final String LOG_PARAM = "webcenter.log";
	/** Servlet context attribute holding the AppContextFactory. */
	public static final String APP_CONTEXT_FACTORY = AppContextFactory.class.getName();

	@Override
	public void contextInitialized(ServletContextEvent event)
	{
		ServletContext sc = event.getServletContext();
		String logName = sc.getInitParameter(LOG_PARAM);
		LogMgr.initialize(logName == null ? "logs/server" : logName, Level.INFO);
		String configName = sc.getInitParameter(CONFIG_PARAM);
		try (InputStream in = openConfig(sc, configName))
		{
			AppConfig config = readConfiguration(in);
			makeFolders(config);
			DataSource ds = lookupDataSource(config.getDatasourceName());
			AppContextFactory factory = new AppContextFactory(config, ds);
			sc.setAttribute(APP_CONTEXT_FACTORY, factory);
			fillCaches(factory);
			LogMgr.getLogger().info("Started with configuration " + configName + ", data source "
				+ config.getDatasourceName() + ", site " + config.getSiteId());
		}
		catch (Exception e)
		{
			LogMgr.getLogger().log(Level.SEVERE, "Start failed", e);
			throw new IllegalStateException("Start failed: " + e.getMessage(), e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event)
	{
		event.getServletContext().removeAttribute(APP_CONTEXT_FACTORY);
	}

	/**
	 * Reads a WebCenter4_0-Config document into the process-wide AppConfig and marks it configured.
	 * @return AppConfig.getInstance()
	 */
	public static AppConfig readConfiguration(InputStream in) throws IOException, SAXException
	{
		try
		{
			XMLReader reader = SecureXmlProcessingFactoryProvider.getSAXParserFactoryInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(new AppConfigHandler());
			reader.parse(new InputSource(in));
		}
		catch (javax.xml.parsers.ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
		AppConfig.getInstance().setConfigured(true);
		return AppConfig.getInstance();
	}

	/**
	 * Fills the attribute cache that AttributeDB.getAttribute reads: nothing else loads the
	 * attributes stored before this start.
	 */
	public static void fillCaches(AppContextFactory factory) throws Exception
	{
		AppContext ctx = factory.create();
		try
		{
			AttributeDB.populateAttributesCache(ctx);
		}
		finally
		{
			ctx.releaseConnections();
		}
	}

	/**
	 * Makes the relative file-store folders of config absolute against the working directory and
	 * makes the folders that don't exist yet.
	 */
	public static void makeFolders(AppConfig config)
	{
		config.setThumbnailDir(absolute(config.getThumbnailDir()));
		config.setDocumentDir(absolute(config.getDocumentDir()));
		config.setDocumentThumbnailsDir(absolute(config.getDocumentThumbnailsDir()));
		config.setDocumentPerspectivesDir(absolute(config.getDocumentPerspectivesDir()));
		config.setViewerDataLocation(absolute(config.getViewerDataLocation()));
		config.setTempDir(absolute(config.getTempDir()));
		config.setTablePreviewDir(absolute(config.getTablePreviewDir()));
		config.setDoctypeDir(absolute(config.getDoctypeDir()));
		config.setMigrationDir(absolute(config.getMigrationDir()));
		config.setWcstatusesDir(absolute(config.getWcstatusesDir()));
		config.setAvatarDir(absolute(config.getAvatarDir()));
		config.setEmailnotificationsDir(absolute(config.getEmailnotificationsDir()));
		for (String dir : new String[] { config.getThumbnailDir(), config.getDocumentDir(), config.getDocumentThumbnailsDir(),
			config.getDocumentPerspectivesDir(), config.getViewerDataLocation(), config.getTempDir(), config.getTablePreviewDir(),
			config.getDoctypeDir(), config.getMigrationDir(), config.getWcstatusesDir(), config.getAvatarDir(),
			config.getEmailnotificationsDir() })
		{
			if (dir != null && dir.length() > 0)
			{
				new File(dir).mkdirs();
			}
		}
	}

	private static String absolute(String dir)
	{
		return dir == null || dir.length() == 0 || new File(dir).isAbsolute() ? dir : new File(dir).getAbsolutePath();
	}

	private static InputStream openConfig(ServletContext sc, String name) throws IOException
	{
		InputStream in = name == null ? null : sc.getResourceAsStream(name);
		if (in == null)
		{
			if (name == null || !new File(name).isFile())
			{
				throw new IOException("configuration file not found: " + name);
			}
			in = new FileInputStream(name);
		}
		return in;
	}

	private static DataSource lookupDataSource(String name) throws NamingException
	{
		InitialContext ic = new InitialContext();
		try
		{
			return (DataSource) ic.lookup("java:comp/env/" + name);
		}
		catch (NamingException e)
		{
			return (DataSource) ic.lookup(name);
		}
	}
}
