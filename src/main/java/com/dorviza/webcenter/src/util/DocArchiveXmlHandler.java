/*
 * Handles SAX start tags only, passing the attributes of each datadoc and perspective element
 * straight to the archive. Every other element, the docarchive root included, is ignored.
 */
package com.dorviza.webcenter.src.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the meta.xml of a document archive (a zip) into a DocArchive:
 * <pre>
 * &lt;docarchive&gt;
 *   &lt;datadoc name="document name" file="entry of the data document" diskname="original file name"/&gt;
 *   &lt;perspective name="romd" file="entry of the perspective"/&gt;
 * &lt;/docarchive&gt;
 * </pre>
 * The perspective names "thumbnail", "romd", "esvg", "ticket" and "preview" are the ones
 * DocArchive knows; any other name is kept as a perspective of its own.
 */
public class DocArchiveXmlHandler extends DefaultHandler
{
	public static final String DATADOC_TAG = "datadoc";
	public static final String PERSPECTIVE_TAG = "perspective";
	public static final String NAME_ATTR = "name";
	public static final String FILE_ATTR = "file";
	public static final String DISKNAME_ATTR = "diskname";

	/**
	 * setArchive must run before parsing; a datadoc or perspective tag met while this is null
	 * throws NullPointerException.
	 */
	private DocArchive archive = null;

	public void setArchive(DocArchive archive)
	{
		this.archive = archive;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts)
	{
		if (DATADOC_TAG.equalsIgnoreCase(qName))
		{
			String file = atts.getValue(FILE_ATTR);
			String name = atts.getValue(NAME_ATTR);
			// A missing name falls back to the file entry, so file="a.pdf" alone gives a data
			// document named a.pdf.
			archive.setDataDoc(file, null == name ? file : name);
			if (null != atts.getValue(DISKNAME_ATTR))
			{
				archive.setOriginalDiskName(atts.getValue(DISKNAME_ATTR));
			}
		}
		else if (PERSPECTIVE_TAG.equalsIgnoreCase(qName))
		{
			// Attributes go on as found, so a missing name or file reaches addPerspective as null.
			archive.addPerspective(atts.getValue(NAME_ATTR), atts.getValue(FILE_ATTR));
		}
	}
}
