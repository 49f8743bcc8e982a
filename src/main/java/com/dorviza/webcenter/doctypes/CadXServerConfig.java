/*
 * Supplies the CAD server's host, port and RMI object name from a properties file that AppConfig
 * names. It is read once and cached for the whole process.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Where the CAD server is: host, port and RMI object name, read from the properties file that the
 * configuration names (cadxconfig_filename) with the keys host, port and object. What the file
 * does not give is localhost, 1099 and CadXServer.
 */
public class CadXServerConfig
{
	private static final Logger logger = LogMgr.getLogger(CadXServerConfig.class);

	private static CadXServerConfig instance;

	private final String host;
	private final String port;
	private final String objectName;

	private CadXServerConfig(Properties p)
	{
		host = p.getProperty("host", "localhost");
		port = p.getProperty("port", "1099");
		objectName = p.getProperty("object", "CadXServer");
	}

	/**
	 * The first call builds the instance, and synchronized makes concurrent first calls read the
	 * file only once. Later calls return the cached object, so file changes are not picked up by
	 * it. With no file name, all three defaults apply.
	 */
	public static synchronized CadXServerConfig getInstance()
	{
		if (instance == null)
		{
			Properties p = new Properties();
			String fileName = AppConfig.getInstance().getCadxconfigFilename();
			if (fileName != null && !fileName.isEmpty())
			{
				try (InputStream in = new FileInputStream(fileName))
				{
					p.load(in);
				}
				catch (IOException e)
				{
					// The failure is only logged; the instance is still built from whatever was
					// loaded. A file holding only host=cad1 gives cad1, 1099 and CadXServer.
					logger.log(Level.WARNING, "Could not read the CAD server configuration " + fileName, e);
				}
			}
			instance = new CadXServerConfig(p);
		}
		return instance;
	}

	public String getHost()
	{
		return host;
	}

	public String getPort()
	{
		return port;
	}

	public String getObjectName()
	{
		return objectName;
	}
}
