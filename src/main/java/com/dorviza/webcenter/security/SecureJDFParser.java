/*
 * Changes XML parser features right after the inherited parser initialization.
 */
package com.dorviza.webcenter.security;

import org.cip4.jdflib.core.JDFParser;
import org.cip4.jdflib.core.XMLErrorHandler;
import org.xml.sax.SAXException;

/**
 * A JDF parser that refuses DOCTYPE declarations and does not load external entities or DTDs,
 * as SecureXmlProcessingFactoryProvider does for the JAXP factories.
 */
public class SecureJDFParser extends JDFParser
{
	@Override
	protected void initParser(String schemaLocation, XMLErrorHandler errorHandler)
	{
		// The base setup runs first, so the features below are applied after it and take effect.
		super.initParser(schemaLocation, errorHandler);
		try
		{
			setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			setFeature("http://xml.org/sax/features/external-general-entities", false);
			setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException e)
		{
			// If any feature can't be set, initialization fails with an unchecked exception and
			// the parser is not used at all.
			throw new IllegalStateException("Could not configure the JDF parser for secure processing", e);
		}
	}
}
