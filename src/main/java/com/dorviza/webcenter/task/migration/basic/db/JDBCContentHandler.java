package com.dorviza.webcenter.task.migration.basic.db;

import com.dorviza.webcenter.src.util.XMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the configuration of the migration tools: the database to import into and the folder
 * holding the export files. Element names are matched ignoring case:
 *
 * <pre>
 * &lt;MigrationConfig&gt;
 *   &lt;Jdbc&gt;
 *     &lt;WebCenterDbType&gt;SQLSERVER&lt;/WebCenterDbType&gt;   SQLSERVER, MSDE or ORACLE
 *     &lt;WebCenterDbName&gt;WEBCENTER&lt;/WebCenterDbName&gt;
 *     &lt;DriverName&gt;org.h2.Driver&lt;/DriverName&gt;
 *     &lt;DriverProvider&gt;MS&lt;/DriverProvider&gt;
 *     &lt;DriverType&gt;jdbc&lt;/DriverType&gt;
 *     &lt;DriverConnector&gt;jdbc:h2:&lt;/DriverConnector&gt;
 *     &lt;ServerName&gt;mem&lt;/ServerName&gt;
 *     &lt;ServerPort&gt;import&lt;/ServerPort&gt;
 *     &lt;DriverSetCatalog&gt;false&lt;/DriverSetCatalog&gt;
 *     &lt;DbUser&gt;sa&lt;/DbUser&gt;
 *     &lt;DbPassword&gt;&lt;/DbPassword&gt;
 *     &lt;SiteID&gt;1&lt;/SiteID&gt;
 *   &lt;/Jdbc&gt;
 *   &lt;ImportDir&gt;export&lt;/ImportDir&gt;
 * &lt;/MigrationConfig&gt;
 * </pre>
 */
public class JDBCContentHandler extends DefaultHandler
{
	/**
	 * The database settings of the configuration.
	 */
	public static class JdbcConfig
	{
		private String webCenterDbType = "";
		private String webCenterDbName = "";
		private String driverName = "";
		private String driverProvider = "";
		private String driverType = "";
		private String driverConnector = "";
		private String serverName = "";
		private String serverPort = "";
		private boolean driverSetCatalog = false;
		private String dbUser = "";
		private String dbPassword = "";
		private String siteID = "1";

		public String getWebCenterDbType()
		{
			return webCenterDbType;
		}

		public String getWebCenterDbName()
		{
			return webCenterDbName;
		}

		public String getDriverName()
		{
			return driverName;
		}

		public String getDriverProvider()
		{
			return driverProvider;
		}

		public String getDriverType()
		{
			return driverType;
		}

		public String getDriverConnector()
		{
			return driverConnector;
		}

		public String getServerName()
		{
			return serverName;
		}

		public String getServerPort()
		{
			return serverPort;
		}

		public boolean getDriverSetCatalog()
		{
			return driverSetCatalog;
		}

		public String getDbUser()
		{
			return dbUser;
		}

		public String getDbPassword()
		{
			return dbPassword;
		}

		public String getSiteID()
		{
			return siteID;
		}
	}

	private final JdbcConfig jdbcConfig = new JdbcConfig();

	private String importDir = null;

	private final StringBuilder text = new StringBuilder();

	public void readConfigurationFile(String configPathName) throws Exception
	{
		try (InputStream in = new FileInputStream(new File(configPathName)))
		{
			new XMLParser().parse(in, this, false);
		}
	}

	public JdbcConfig getJdbcConfig()
	{
		return jdbcConfig;
	}

	/**
	 * The folder of the export files, or null when the configuration names none.
	 */
	public String getImportDir()
	{
		return importDir;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts)
	{
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String value = text.toString().trim();
		text.setLength(0);
		switch (qName.toLowerCase())
		{
			case "webcenterdbtype":
				jdbcConfig.webCenterDbType = value;
				break;
			case "webcenterdbname":
				jdbcConfig.webCenterDbName = value;
				break;
			case "drivername":
				jdbcConfig.driverName = value;
				break;
			case "driverprovider":
				jdbcConfig.driverProvider = value;
				break;
			case "drivertype":
				jdbcConfig.driverType = value;
				break;
			case "driverconnector":
				jdbcConfig.driverConnector = value;
				break;
			case "servername":
				jdbcConfig.serverName = value;
				break;
			case "serverport":
				jdbcConfig.serverPort = value;
				break;
			case "driversetcatalog":
				jdbcConfig.driverSetCatalog = Boolean.parseBoolean(value) || "1".equals(value);
				break;
			case "dbuser":
				jdbcConfig.dbUser = value;
				break;
			case "dbpassword":
				jdbcConfig.dbPassword = value;
				break;
			case "siteid":
				jdbcConfig.siteID = value;
				break;
			case "importdir":
				importDir = value;
				break;
			default:
				break;
		}
	}
}
