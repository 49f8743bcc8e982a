/*
 * Parses XML with a freshly configured, namespace-aware SAX reader per call, feeding its events to
 * the given ContentHandler. The two parse methods differ only in their input and in who closes it.
 * Any SAX, configuration or I/O failure comes back as XMLParserException, with the cause kept.
 */
package com.dorviza.webcenter.src.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads an XML document with SAX, passing its content to a handler.
 */
public class XMLParser
{
	public XMLParser()
	{
	}

	/**
	 * Parses the document in is (and closes is) into handler; the handler also gets the errors
	 * when it is an ErrorHandler.
	 *
	 * @param validate whether the document is checked against its DTD or schema
	 */
	public void parse(InputStream is, ContentHandler handler, boolean validate) throws XMLParserException
	{
		// try-with-resources closes the caller's stream whether parsing succeeds or fails.
		try (InputStream in = is)
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(validate);
			// External general and parameter entities are turned off, so entities the document
			// declares are not loaded from files or URLs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			// Without an ErrorHandler, SAX's default handling ignores non-fatal errors. With
			// validate true, invalid content then fails the parse only when the handler's error
			// method throws.
			if (handler instanceof ErrorHandler)
			{
				reader.setErrorHandler((ErrorHandler) handler);
			}
			reader.parse(new InputSource(in));
		}
		catch (SAXException | ParserConfigurationException | IOException e)
		{
			throw new XMLParserException("cannot parse the XML document: " + e.getMessage(), e);
		}
	}

	/**
	 * Parses the document of source, read through its own reader or stream (which the caller
	 * closes), into handler.
	 */
	public void parse(InputSource source, ContentHandler handler, boolean validate) throws XMLParserException
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(validate);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			if (handler instanceof ErrorHandler)
			{
				reader.setErrorHandler((ErrorHandler) handler);
			}
			reader.parse(source);
		}
		catch (SAXException | ParserConfigurationException | IOException e)
		{
			throw new XMLParserException("cannot parse the XML document: " + e.getMessage(), e);
		}
	}
}
