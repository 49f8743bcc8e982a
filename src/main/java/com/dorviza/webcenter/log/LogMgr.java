/*
 * Looks up loggers by name, and initialize attaches one file handler to the root logger while
 * holding the class lock.
 */
package com.dorviza.webcenter.log;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The program's loggers (java.util.logging). initialize sends every logger's records from the
 * given level on to a log file; until then they go where the VM's logging setup sends them.
 */
public final class LogMgr
{
	/** Name of the logger that getLogger() returns. */
	public static final String LOGGER_NAME = "com.dorviza.webcenter";

	/**
	 * The file handler attached by the last successful initialize; it is null before any call and
	 * after a call that failed.
	 */
	private static Handler _fileHandler = null;

	private LogMgr()
	{
	}

	/**
	 * @return the program's general logger
	 */
	public static Logger getLogger()
	{
		return Logger.getLogger(LOGGER_NAME);
	}

	/**
	 * @return the logger named after c
	 */
	public static Logger getLogger(Class<?> c)
	{
		return Logger.getLogger(c.getName());
	}

	/**
	 * Writes the records of every logger from level on to the file name + ".log" (name may hold a
	 * folder; a relative name lies under the working directory), appending to what is there. A
	 * second call replaces the file of the first.
	 * @return the log file, or null when it can't be opened (the reason is logged)
	 */
	public static synchronized File initialize(String name, Level level)
	{
		// .log is added only when it is missing, so "logs/app" and "logs/app.log" both give
		// logs/app.log, resolved against the working directory.
		File file = new File(name.endsWith(".log") ? name : name + ".log").getAbsoluteFile();
		Logger root = Logger.getLogger("");
		// The old handler is closed first, so if the new file then fails to open, no file handler
		// is left at all.
		if (_fileHandler != null)
		{
			root.removeHandler(_fileHandler);
			_fileHandler.close();
			_fileHandler = null;
		}
		try
		{
			if (file.getParentFile() != null)
			{
				// The result of mkdirs is ignored; a folder it could not create makes the
				// FileHandler open fail.
				file.getParentFile().mkdirs();
			}
			FileHandler handler = new FileHandler(file.getPath(), true);
			handler.setFormatter(new SimpleFormatter());
			handler.setLevel(level);
			handler.setEncoding("UTF-8");
			root.addHandler(handler);
			_fileHandler = handler;
		}
		catch (IOException | SecurityException e)
		{
			getLogger().log(Level.SEVERE, "cannot open log file " + file, e);
			return null;
		}
		// Only on success do the root logger and the program's logger switch to this level.
		root.setLevel(level);
		getLogger().setLevel(level);
		return file;
	}
}
