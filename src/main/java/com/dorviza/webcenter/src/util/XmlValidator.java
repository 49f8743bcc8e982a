package com.dorviza.webcenter.src.util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * XmlValidator, class which handles the process of validating a given XML file (submitted as File object) against its corresponding 
 * schema. The schema is also submitted as a File object.
 */
public class XmlValidator
{
	/**
	 * The W3C XML Schema namespace, so schema files are read as XSD.
	 */
	public static final String schemaLanguage = XMLConstants.W3C_XML_SCHEMA_NS_URI;

	// Create the XMLDomParser which will be used by all the instances
	private static final XMLDomParser xmlParser = new XMLDomParser();

	/**
	 * Validates a XML file against a schema (both passed as java.io.File objects).
	 * If the validation succeeds, the method will just end, without returning anything.
	 * If the validation fails, it will throw an XmlValidatorException object.
	 * 
	 * @param xmlFile (File) The File object containing the XML file to be validated
	 * @param schemaFile (File) The File object containing the XML schema used for the validation
	 * @throws SAXException
	 * @throws IOException
	 * @throws XmlValidatorException
	 */
	public static void validateXMLAgainstSchema(File xmlFile, File schemaFile)
			throws SAXException, IOException, XmlValidatorException
	{
		// Step 1: Check that the source XML file is valid. If not, exit
		try
		{
			// The parsed document is discarded, so this step only makes parse errors surface
			// before schema validation. SAXException and IOException from the parser propagate
			// unchanged.
			xmlParser.getDocument(xmlFile.getAbsolutePath(), true);
		} catch (ParserConfigurationException e)
		{
			throw new XmlValidatorException(
					"Could not process the XML Source. Details: " + e.getMessage());
		}
		// Step 2: Check the source XML file against the schema
		validateXMLAgainstSchema(new StreamSource(xmlFile), schemaFile);
	}

	public static void validateXMLAgainstSchema(String xmlString, File schemaFile)
			throws SAXException, IOException, XmlValidatorException
	{
		// Step 1: Check that the source XML is valid. If not, exit
		try
		{
			// The string is parsed here and then read again through the StringReader below.
			xmlParser.getDocument(xmlString, false);
		} catch (ParserConfigurationException e)
		{
			throw new XmlValidatorException(
					"Could not process the XML Source. Details: " + e.getMessage());
		}
		// Step 2: Check the source XML against the schema
		validateXMLAgainstSchema(new StreamSource(new StringReader(xmlString)), schemaFile);
	}

	/**
	 * A new factory and a newly compiled schema are created on every call, and nothing is cached
	 * between validations.
	 */
	private static void validateXMLAgainstSchema(Source source, File schemaFile)
			throws SAXException, IOException, XmlValidatorException
	{
		try
		{
			// 1. Lookup a factory for the W3C XML Schema language, the platform's own: the xerces
			// factory on the class path rejects the ACCESS_EXTERNAL_* properties set below.
			SchemaFactory factory = SchemaFactory.newDefaultInstance();
	

			// 2. Compile the schema.
			// Here the schema is loaded from a java.io.File, but you could use
			// a java.net.URL or a javax.xml.transform.Source instead.
			Schema schema = factory.newSchema(schemaFile);

			// 3. Get a validator from the schema.
			Validator validator = schema.newValidator();
			// These properties restrict access to external DTDs and schemas referenced while the
			// document is validated. They are set on the validator only.
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");

			// 4. Check the document
			validator.validate(source);
		} catch (SAXException ex)
		{
			// Schema compile errors and unsupported validator properties are SAXExceptions too, so
			// they arrive here with the same message. Only the message is kept, and the original
			// exception is not attached as the cause.
			throw new XmlValidatorException(
					"Error during validation of the source XML file. Please make sure to submit a valid XML file. Details: "
							+ ex.getMessage());
		}
	}
}
