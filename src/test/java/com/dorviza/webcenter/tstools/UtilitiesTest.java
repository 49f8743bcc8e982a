/*
 * Checks the storage test result for free space above or below a gigabyte threshold and for a path
 * that cannot be read. It also checks that Strings fills placeholders and returns an empty string
 * for a key with no text.
 */
package com.dorviza.webcenter.tstools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilitiesTest
{
	@Test
	void storageCheckReportsOkBadAndSkipped(@TempDir Path dir)
	{
		File folder = dir.toFile();
		// A threshold of 0 GB is met by any existing folder.
		Result ok = Utilities.testStorage(folder, "file store drive", 0);
		assertEquals(ResultValue.OK, ok.getValue());
		assertTrue(ok.getMessage().startsWith("More than 0 GB free on the file store drive: "), ok.getMessage());

		// A billion GB cannot be free, so the result is BAD.
		Result bad = Utilities.testStorage(folder, "file store drive", 1_000_000_000L);
		assertEquals(ResultValue.BAD, bad.getValue());
		assertTrue(bad.getMessage().startsWith("Less than 1000000000 GB free on the file store drive"), bad.getMessage());

		// A missing path given to the two-argument overload yields SKIPPED with the no-data
		// message.
		Result skipped = Utilities.testStorage(new File(folder, "no/such/partition"), "drive");
		assertEquals(ResultValue.SKIPPED, skipped.getValue());
		assertEquals(Strings.get(Strings.Key.UTIL_nodata), skipped.getMessage());
	}

	@Test
	void stringsFillPlaceholdersAndGiveEmptyForMissingKeys()
	{
		assertEquals("1.5 GB free of 20 GB", Strings.get(Strings.Key.UTIL_remain, 1.5, 20));
		// A key with no text gives an empty string, not an exception.
		assertEquals("", Strings.get(Strings.Key.WCR14_WFEngineTS_500_bad));
	}
}
