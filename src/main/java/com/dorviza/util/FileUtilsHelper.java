/*
 * Polls the file system until a file shows up or a time limit passes. The File overload turns the
 * file into a Path and hands it on to the Path overload.
 */
package com.dorviza.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Waiting for files that another program writes.
 */
final class FileUtilsHelper
{
	private static final long POLL_MILLIS = 100;

	private FileUtilsHelper()
	{
	}

	static boolean waitForFileToAppear(File file, TimeUnit unit, long wait)
	{
		return waitForFileToAppear(file.toPath(), unit, wait);
	}

	/**
	 * Looks for file every 100 ms until it exists or the time is up.
	 * @return whether the file exists
	 */
	static boolean waitForFileToAppear(Path file, TimeUnit unit, long wait)
	{
		// The deadline is measured with nanoTime, so it does not move when the wall clock changes.
		long end = System.nanoTime() + unit.toNanos(wait);
		while (!Files.exists(file))
		{
			// Comparing the difference, not the two values, keeps working when nanoTime wraps past
			// Long.MAX_VALUE.
			if (System.nanoTime() - end >= 0)
			{
				// One last check, so a file that appeared during the final sleep still counts.
				return Files.exists(file);
			}
			try
			{
				Thread.sleep(POLL_MILLIS);
			}
			catch (InterruptedException e)
			{
				// The interrupt flag is set again so the caller can see it, and the wait stops
				// early.
				Thread.currentThread().interrupt();
				return Files.exists(file);
			}
		}
		return true;
	}
}
