/*
 * Parses a manifest by SAX, keeping the text of the dae_root and preview elements. Text is
 * gathered only between the start and end of one of those two elements, and each end stores the
 * trimmed value. A later element of the same name overwrites an earlier one.
 */
package com.dorviza.webcenter.src.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the manifest.xml of a zipped Collada file: the entry of the model (dae_root) and of its
 * preview image (preview).
 */
public class ColladaManifestXmlHandler extends DefaultHandler
{
	private static final String DAE_ROOT_TAG = "dae_root";
	private static final String PREVIEW_TAG = "preview";

	private String daeRoot = null;
	private String preview = null;
	private StringBuilder text = null;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts)
	{
		// Any other start tag stops collection, so dae_root and preview are read only when they
		// hold text alone, with no child elements.
		text = (DAE_ROOT_TAG.equalsIgnoreCase(qName) || PREVIEW_TAG.equalsIgnoreCase(qName)) ? new StringBuilder() : null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		if (null != text)
		{
			// SAX may deliver an element's text in several pieces, so the pieces are appended.
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if (null == text)
		{
			return;
		}
		String value = text.toString().trim();
		// entries are named relative to the root of the zip
		if (value.startsWith("./"))
		{
			// For example, " ./model.dae " becomes model.dae after trimming and removing the
			// prefix.
			value = value.substring(2);
		}
		if (DAE_ROOT_TAG.equalsIgnoreCase(qName))
		{
			daeRoot = value;
		}
		else
		{
			preview = value;
		}
		text = null;
	}

	/**
	 * @return the zip entry of the Collada model, or null
	 */
	public String getDaeRoot()
	{
		return daeRoot;
	}

	/**
	 * @return the zip entry of the preview image, or null
	 */
	public String getPreview()
	{
		return preview;
	}
}
