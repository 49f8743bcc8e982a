/*
 * Checks that the scraper reports at least one execution and accepts only .pdf and .ai files,
 * matching the extension in any case and with or without a leading path.
 */
package com.dorviza.webcenter.ndl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TextScraperUtilTest
{
	@Test
	void scrapesPdfAndIllustratorFilesOnly()
	{
		assertTrue(TextScraperUtil.getExecCount() >= 1);
		assertTrue(TextScraperUtil.supportedFileType("/store/art.PDF"));
		assertTrue(TextScraperUtil.supportedFileType("art.ai"));
		assertFalse(TextScraperUtil.supportedFileType("art.tif"));
	}
}
