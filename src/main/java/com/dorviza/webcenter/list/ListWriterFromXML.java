/*
 * Streams an XML document through SAX and writes one list row for each element whose qualified
 * name equals the list's data location. startElement opens a Properties for such an element and
 * characters gathers text. endElement stores the text of each child found in the list's column map
 * and writes the row when the data element closes. The context and column map are held in fields
 * because the callbacks receive neither. endDocument fails the parse when no data element was
 * seen, and closeListWriter runs in finally either way.
 */
package com.dorviza.webcenter.list;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.XMLParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ListWriterFromXML extends ListWriter implements ContentHandler
{
	private static final Logger log = LogMgr.getLogger(ListWriterFromXML.class);
	private boolean mainXMLNodeExists;
	private Properties props;
	/**
	 * Text gathered since the most recent start tag; every startElement resets it, so a child's
	 * value holds only the text after its own start tag.
	 */
	private String propValue;
	private AppContext ctx;
	private Map<String, String> columnsmap;

	public ListWriterFromXML(final WcList list)
	{
		super(list);
		mainXMLNodeExists = false;
		props = null;
		propValue = null;
		ctx = null;
		columnsmap = null;
	}

	@Override
	public void updateList(final AppContext ctx, final DocVersion docVersion) throws Exception
	{
		super.updateList(ctx, docVersion);
		this.ctx = ctx;
		columnsmap = wcList.getColumnsMap();

		FileInputStream fis = null;

		try
		{
			final XMLParser xmlParser = new XMLParser();

			fis = new FileInputStream(_inputDoc);
			// Giving the parser a UTF-8 reader means the bytes are decoded as UTF-8 regardless of
			// the document's declared encoding.
			final Reader reader = new InputStreamReader(fis, "UTF-8");
			final InputSource is = new InputSource(reader);
			is.setEncoding("UTF-8");

			xmlParser.parse(is, this, false);
		}
		catch (final Exception e)
		{
			setErrorMsg("Exception occured while reading the Excel file and putting data in the list!");
			setErrorMsg("Details: " + e.getMessage());
			throw e;
		}
		finally
		{
			if (fis != null)
			{
				fis.close();
			}
			closeListWriter(ctx);
		}
	}

	@Override
	public void setDocumentLocator(final Locator abLocator)
	{
		// NOOP
	}

	@Override
	public void startDocument() throws SAXException
	{
		// NOOP
	}

	@Override
	public void endDocument() throws SAXException
	{
		// Raised at the end of the parse, after every data element has already been written.
		if (!mainXMLNodeExists)
		{
			throw new SAXException("The XML Node " + wcList.getDataLocation()
					+ " does not exist in the uploaded XML file!");
		}
	}

	@Override
	public void startPrefixMapping(final String anPrefix, final String anURI) throws SAXException
	{
		// NOOP
	}

	@Override
	public void endPrefixMapping(final String anPrefix) throws SAXException
	{
		// NOOP
	}

	@Override
	public void startElement(final String anNamespaceURI, final String anLocalName, final String anQName, final Attributes anAtts)
			throws SAXException
	{
		propValue = "";

		// Matching uses the qualified name, so a prefixed element does not match an unprefixed
		// location. A new data element discards any unfinished props.
		if (anQName.equals(wcList.getDataLocation()))
		{
			mainXMLNodeExists = true;
			props = new Properties();
		}
	}

	@Override
	public void endElement(final String anNamespaceURI, final String anLocalName, final String anQName) throws SAXException
	{
		if (anQName.equals(wcList.getDataLocation()))
		{
			// SQL, parser-configuration and IO failures for one row are logged and recorded, and
			// parsing continues; a SAXException from writeListRow propagates and aborts the parse.
			try
			{
				writeListRow(ctx, props);
			}
			catch (final SQLException e)
			{
				log.log(Level.SEVERE, "SQLEXCEPTION " + e.getMessage());
				setErrorMsg("Details: " + e.getMessage());
			}
			catch (final ParserConfigurationException e)
			{
				log.log(Level.SEVERE, "PARSERCONFIGURATIONEXCEPTION " + e.getMessage());
				setErrorMsg("Details: " + e.getMessage());
			}
			catch (final IOException e)
			{
				log.log(Level.SEVERE, "IOEXCEPTION " + e.getMessage());
				setErrorMsg("Details: " + e.getMessage());
			}
			// Clearing props stops characters and endElement from collecting values outside a data
			// element.
			props = null;
		}
		else if (props != null)
		{
			// Elements missing from the column map are ignored. Example: with Code mapped to sku,
			// <Code> A1 </Code> stores sku=" A1 " untrimmed.
			final String columnName = columnsmap.get(anQName);
			if (columnName != null)
			{
				props.put(columnName, propValue);
			}
		}
	}

	@Override
	public void characters(final char ch[], final int anStart, final int anLength) throws SAXException
	{
		// SAX may deliver one text node in several chunks, so the pieces are joined.
		if (props != null)
		{
			final StringBuffer buf = new StringBuffer();
			buf.append(ch, anStart, anLength);
			propValue = propValue + buf.toString();
		}
	}

	@Override
	public void ignorableWhitespace(final char ch[], final int anStart, final int anLength) throws SAXException
	{
		// NOOP
	}

	@Override
	public void processingInstruction(final String anTarget, final String anData) throws SAXException
	{
		// NOOP
	}

	@Override
	public void skippedEntity(final String anName) throws SAXException
	{
		// NOOP
	}

	@Override
	protected void writeInList(final AppContext ctx) throws Exception
	{
	}
}
