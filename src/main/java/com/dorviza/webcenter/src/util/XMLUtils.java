package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.translate.NumericEntityEscaper;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class XMLUtils {
	/**
	 * Stores the 8-bit masks for any valid XML 1.0 character.
	 * Note that there is only support for the character up to 65535.<br>
	 * <strong>Not thread safe: maybe write protect them if you use them...</strong>
	 */
	public static final byte CHARS[] = new byte[65536];
	/**
	 * When using the CHARS[] array, use this mask to check whether a character
	 * is valid.
	 */
	public static final int MASK_VALID = 0x01;

	private static final Logger log = LogMgr.getLogger(XMLUtils.class);

	/**
	 * This method converts a string which contains non-displayable or 
	 * ASCII-incompatible characters into an XML-able string.
	 * This is used for storage in an ASCII type xml message.
	 *
	 * @param value
	 * @return String without xml illegal escape characters
	 */
	public static String encodeXml(String value) 
	{
	    if (value == null) {
		    return new String("");
		}

	    String newValue = new String(value);
      
	    // & and " and ' and < and > are XML special chars
	    newValue = adjustXMLEntitiesInString(newValue);

	    newValue = adjustCarriageReturnInString(newValue);
	    newValue = adjustNewlineInString(newValue);
	   
	    return newValue;
	}

	/**
	 * Works similar to encodeXml; returns an empty string for null.
	 * @param value
	 * @return xml encoded string
	 */
	public static String safeEncodeXml(String value)
	{
	    if (value == null) {
  		    return new String("");
		}
		return encodeXml(value);
	}

	/**
	 * Remove any character that is not valid XML using a regular expression. Valid XML characters
	 * according to the XML 1.0 standard:
	 * #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
	 * @param workString string which will be parsed
	 * @return String without invalid characters
	 */
	public static String removeInvalidXMLChars(String workString) {
		String regex = "[^\t\r\n -\uD7FF\uE000-\uFFFD\uD800\uDC00-\uDBFF\uDFFF]"; 
		return workString.replaceAll(regex, "");
	}

	/**
	 * This method removes invalid XML characters and escapes &, ", ', < and >
	 * characters in a string so that they are compatible with XML (this is used
	 * for storage in an xml message). Characters above 126 are written as numeric
	 * entities. This method may not be used to encode an adjusted xml type value
	 * again. This action may cause the value to deteriorate!
	 *
	 * @param workString
	 * @return String without xml illegal escape characters
	 */
  	public static String adjustXMLEntitiesInString(String workString)
  	{
      	String newString = null;
      
      	// Remove invalid XML characters
      	newString = removeInvalidXMLChars(workString);
      
      	// & and " and ' and < and > are XML special chars, high chars become numeric entities
      	newString = StringEscapeUtils.ESCAPE_XML
		.with( NumericEntityEscaper.between( 127, Integer.MAX_VALUE) )
		.translate(newString);

      	return newString;
  	}

  	/**
	 * This method adjusts the carriage return controle characters of a 
	 * string so that they are compatible with XML (this is used for storage in 
	 * an xml message)
	 *
	 * @param workString
	 * @return String without xml illegal escape characters
	 */
	public static String adjustCarriageReturnInString(String workString)
	{
		StringBuffer buf = new StringBuffer();
		int pos = workString.indexOf("\r");
		if (pos >= 0) {
			for (int i=0; i<workString.length(); i++) {
				if (('\r' == workString.charAt(i)) || 
				    ('\u000B' == workString.charAt(i))) {
					buf.append('\r');
					if ((i + 1) < workString.length()) {
						if ('\n' != workString.charAt(i+1)) {
							buf.append('\n');
						}
					} else { 
						buf.append('\n');
					}
				} else {
					buf.append(workString.charAt(i));
				}
			}
		} else {
			buf.append(workString);
		}
      
		return buf.toString();
	}

	/**
	 * This method adjusts the newline controle character of a 
	 * string so that they are compatible with XML (this is used for storage in 
	 * an xml message)
	 *
	 * @param workString
	 * @return String without xml illegal escape characters
	 */
	public static String adjustNewlineInString(String workString)
	{
		StringBuffer buf = new StringBuffer();
		int pos = workString.indexOf("\n");
		if (pos >= 0) {
			for (int i=0; i<workString.length(); i++) {
				if ('\n' == workString.charAt(i) ) {
					if (i>0) {
						if ('\r' != workString.charAt(i-1)) {
							buf.append('\r');
							buf.append(workString.charAt(i));    
						} else {
							buf.append(workString.charAt(i));    
						}
					} else {
						buf.append('\r');
						buf.append(workString.charAt(i));    
					}
				} else {
					buf.append(workString.charAt(i));    
				}
			}
		} else {
			buf.append(workString);
		}
		return buf.toString();
	}
	
	public static String getValueOfXMLKey(String key, String XMLString) {
		String beginELem = "<"+key+">";
	    String endELem = "</"+key+">";
	    int startIndex = XMLString.indexOf(beginELem);
	    if ( startIndex == -1 ) {
	    	return null;
	    }
	    int endIndex = XMLString.indexOf(endELem);
	    if ( endIndex == -1 ) {
	    	return null;
	    }

	    if (endIndex < startIndex) {
	    	return null;
	    }
	    
	    return XMLString.substring(startIndex+beginELem.length(), endIndex);
	}
	
	public static boolean validateXML(Reader xml) {
		// create ErrorHandler to deal with exceptions
		ErrorHandler handler = new ErrorHandler() {
			@Override
			public void warning(SAXParseException exception)
					throws SAXException {
				log.log(Level.WARNING, "XML parser exception (warning)", exception.getMessage());
				throw exception;
			}

			@Override
			public void error(SAXParseException exception) throws SAXException {
				log.log(Level.SEVERE, "XML parser exception (error)", exception.getMessage());
				throw exception;
			}

			@Override
			public void fatalError(SAXParseException exception)
					throws SAXException {
				log.log(Level.SEVERE, "XML parser exception (fatal)", exception.getMessage());
				throw exception;
			}
		};

		InputSource input = new InputSource(xml);
		long start = System.currentTimeMillis();
		boolean valid = validateXMLSax(input, handler);
		long elapsed = System.currentTimeMillis() - start;
		log.info("XML validator completed in " + elapsed + " ms; result: " + valid);
		return valid;
	}	
	
	private static boolean validateXMLSax(InputSource input, ErrorHandler handler) {
		boolean valid = false;

		// get SAX parser factory
		SAXParserFactory factory = SecureXmlProcessingFactoryProvider.getSAXParserFactoryInstance();
		
		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();			
			SecureXmlProcessingFactoryProvider.configureParserSecurity(reader);
			reader.setErrorHandler(handler);

			// parse the document
			reader.parse(input);

			valid = true;
		} catch (ParserConfigurationException e) {
			log.log(Level.SEVERE, "XML parser configuration exception", e.getMessage());
		} catch (SAXException e) {
			log.log(Level.SEVERE, "XML SAX exception", e.getMessage());
		} catch (IOException e) {
			log.log(Level.SEVERE, "XML IO exception", e.getMessage());
		}

		return valid;
	}
	
	// This workaround is an attempt to work around wrong output of UTF-16 characters
	// which have a value larger than 0xFFFF (surrogate pairs).
	// The transformer always runs with encoding UTF-16 and without xml declaration;
	// the declaration with the requested encoding is written here, and the output
	// properties set by the caller are restored when the processing is complete.
	public static void transformWithSurrogateCharactersWorkaround(Transformer transformer, Source xmlSource,
			Result outputTarget) throws TransformerException {
		
		// do just a normal transform if the outputTarget is not a stream
		if (!(outputTarget instanceof StreamResult)) {
			transformer.transform(xmlSource, outputTarget);
			return;
		}
		
		StreamResult streamOutputTarget = (StreamResult)outputTarget;
		
		Properties propertiesSetByUser = transformer.getOutputProperties();

		String encoding = propertiesSetByUser.getProperty("encoding");
		if (encoding == null) encoding = "UTF-8";
		boolean requireXmlDeclaration = !"yes".equals(propertiesSetByUser.getProperty("omit-xml-declaration")); 
		boolean isXml = "xml".equals(propertiesSetByUser.getProperty("method")) ||
		   		   		"xhtml".equals(propertiesSetByUser.getProperty("method"));
		boolean isHtml = "html".equals(propertiesSetByUser.getProperty("method"));
		
		transformer.setOutputProperty("encoding", "UTF-16");
		transformer.setOutputProperty("omit-xml-declaration", "yes");	

		Writer outputWriter = null;
		OutputStream outputStream = null;
		boolean ownsStream = false;
		
		// determine Writer or Stream to write to and create FileOutputStream first when StreamResult 
		// has a filename
		if (null != streamOutputTarget.getWriter()) {
			outputWriter = streamOutputTarget.getWriter();
		} else if (null != streamOutputTarget.getOutputStream()) {
			outputStream = streamOutputTarget.getOutputStream();
		} else if (null != streamOutputTarget.getSystemId()) {
			String fileURL = streamOutputTarget.getSystemId();
			// remove file:// or file:/ schemes, ...
			// determine if the second occurrence is a Windows path
			if (fileURL.startsWith("file:///")) {
				if (fileURL.substring(8).indexOf(":") > 0)
					fileURL = fileURL.substring(8); // windows: /C:/foo/bar.xml
				else
					fileURL = fileURL.substring(7); // linux: /home/foo/bar.xml
			} else if (fileURL.startsWith("file:/")) {
				if (fileURL.substring(6).indexOf(":") > 0)
					fileURL = fileURL.substring(6);
				else
					fileURL = fileURL.substring(5);
			}
			
			try {
				outputStream = new FileOutputStream(fileURL);
				ownsStream = true;
			} catch (FileNotFoundException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}
		} else {
			throw new IllegalStateException("Invalid StreamResult passed. No output defined.");
		}
		
		try {
			if (outputStream != null) {
				try {
					outputWriter = new OutputStreamWriter(outputStream, encoding);
				} catch (UnsupportedEncodingException e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
				}
			}
			
			if (requireXmlDeclaration && isXml) {
				try {
					outputWriter.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
				} catch (IOException e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
				}
			}
			
			// when html the same encoding needs to be set in some 'meta tags'
			if (isHtml) {
				String fromString = "<META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-16\">";
				String toString = "<META http-equiv=\"Content-Type\" content=\"text/html; charset=" + encoding + "\">";
				outputWriter = new StringReplacementFilterWriter(outputWriter, fromString, toString);
			}
			
			transformer.transform(xmlSource, new StreamResult(outputWriter));
			transformer.setOutputProperties(propertiesSetByUser);
			
			if (ownsStream) {
				try {
					outputWriter.close();
				} catch (IOException e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
				}
			}
		} finally {
			if (ownsStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					log.log(Level.WARNING, "Could not close output stream", e);
				}
			}
		}
	}
}
