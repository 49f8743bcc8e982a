/*
 * Parses one fixed XML file with SAX, feeding the events to an XhtmlHandler, and prints the string
 * form of that handler's getBody() result.
 */
package com.dorviza.webcenter.pcm.rck.test;

import com.dorviza.webcenter.pcm.rck.parser.XhtmlHandler;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class Test {

	public static void main(String[] args) {

		try {
			File inputFile = new File("C:/users/someuser/Desktop/test.xml");
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			XhtmlHandler handler = new XhtmlHandler();
			saxParser.parse(inputFile, handler);
			System.out.println(handler.getBody().toString());

		} catch (Exception e) {
			// Any failure in feature setup, parser creation or parsing is printed here, and main
			// then returns normally.
			e.printStackTrace();
		}

	}
}
