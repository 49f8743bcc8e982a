/*
 * Checked exception raised when a page list document cannot be downloaded because source PDFs are
 * lacking. ERR_TAG holds the default English message and LANGUAGE_TAG its lookup key. The four
 * constructors only forward to Exception, and none of them applies either constant.
 */
package com.dorviza.webcenter.exceptions;

public class PageListMissingSourcePDFsException extends Exception
{
	public static final String ERR_TAG = "This Page List document cannot be downloaded because not all source PDFs documents are available. Ensure that the 'Make available for download' check box in AE is checked and that you upload with a 10.0 version of AE or higher";
	public static final String LANGUAGE_TAG = "PAGELIST_CANNOT_DOWNLOAD_MISSING_SOURCE_PDFS";

	public PageListMissingSourcePDFsException()
	{
		super();
	}

	public PageListMissingSourcePDFsException(String message)
	{
		super(message);
	}

	public PageListMissingSourcePDFsException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public PageListMissingSourcePDFsException(Throwable cause)
	{
		super(cause);
	}

}
