/*
 * Checks that LogMgr.initialize returns a file named after the last segment of the given base path
 * plus .log, and that the default logger and class loggers fetched afterwards both write to it,
 * filtering by the level passed in.
 */
package com.dorviza.webcenter.log;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogMgrTest
{
	@TempDir
	Path dir;

	@Test
	void initializeWritesTheLogFileThatLaterLoggersUse() throws Exception
	{
		File file = LogMgr.initialize(dir.resolve("logs/Import").toString(), Level.INFO);
		LogMgr.getLogger().log(Level.INFO, "Import started.");
		LogMgr.getLogger(LogMgrTest.class).warning("board missing");
		// FINE is below the INFO level given to initialize, so this message must not reach the
		// file.
		LogMgr.getLogger(LogMgrTest.class).fine("below the level");

		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(file.getName().equals("Import.log"));
		assertTrue(text.contains("Import started."));
		assertTrue(text.contains("board missing"));
		assertFalse(text.contains("below the level"));
	}
}
