/*
 * Decides whether a document goes to the text scraper: it qualifies only when the exec count is
 * positive and its lowercased extension starts with "pdf" or equals "ai".
 */
package com.dorviza.webcenter.ndl;

import org.apache.commons.io.FilenameUtils;

public class TextScraperUtil {
	
	public static String TSfileExtension = ".tsvg";
	
	protected static final String LOCKFILE = "textscraper1.lock";
	
	public static String getLockFileName() {
		return LOCKFILE;
	}
	
	private static int EXEC_COUNT=-1;

	/**
	 * The count is read once and cached. A set system property wins; otherwise it is half the
	 * processors, kept within 1 to 4. For example, 6 cores give 3 and 16 cores give 4.
	 */
	public static int getExecCount() {
		if (EXEC_COUNT==-1) {
			// not set so calculate and set
			EXEC_COUNT = Integer.getInteger("esko.webcenter.ndl.textscraper.exec.count", Math.max(1,Math.min(4, Runtime.getRuntime().availableProcessors()/2)));
		}
		return EXEC_COUNT;
	}

	public static boolean supportedFileType(String docFilePath) {
		// if text scraper exec count is 0, always return false
		if (getExecCount()<=0) return false;
        final String extension = FilenameUtils.getExtension(docFilePath).toLowerCase();
        return (extension.startsWith("pdf") || extension.equals("ai"));
	}
        
}
