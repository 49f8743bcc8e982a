/*
 * Turns a Menu into an XML element and provides static helpers that rewrite a user's menu XML
 * string. getInXml writes the base fields, name and description and, when asked, embeds the menu's
 * stored XML after removing its leading declaration. setModifiedMenu parses the whole document
 * into a DOM and adds a marker child to top-level items, while checkNameTagInMenuXml streams the
 * document through a SAX filter that edits name text as it passes. Both helpers take their
 * factories from SecureXmlProcessingFactoryProvider and serialize through XMLUtils back into a
 * UTF-8 string.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

public class MenuXml extends BaseObjectXml {

	public static final String XMLTAG = "menu";
	private static final String XMLNAMETAG = "name";
	private static final String XMLLABELTAG = "description";
	private static final String XMLMENUTAG = "menu_xml";

	Xml xmlUtility = new Xml();

	public MenuXml() {
	}
	
	
	/**
	 * With includeMenuXml false, the menu_xml field is left out, and the stored menu string is
	 * never read.
	 */
	public String getInXml(Menu menu, boolean includeMenuXml) throws com.dorviza.webcenter.src.util.XmlException, com.dorviza.webcenter.src.util.InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, (menu.getObjectID())));
		xmlBuffer.append(super.getFieldsInXml(menu));
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, menu.getMenuName()));
		xmlBuffer.append(Xml.getFieldXml(XMLLABELTAG,menu.getMenuDescription()));
		if (includeMenuXml) {
			String menuXML = menu.getMenuXMLString();
			// Strip a leading XML declaration so the menu XML can be embedded as a field.
			if (menuXML.indexOf("<?xml") == 0) {
				int endXMLHead = menuXML.indexOf("?>");
				if (endXMLHead > 0) {
					endXMLHead += "?>".length();
					if (endXMLHead < menuXML.length()) {
						menuXML = menuXML.substring(endXMLHead);
					}		
				}
			}
			xmlBuffer.append(Xml.getXMLFieldXml(XMLMENUTAG, menuXML));
		}
		
		
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}
	
	/**
	 * Returns a fixed menu_order block with seven order entries in this sequence; it reads no
	 * state and has no inputs.
	 */
	public static final String writeMenuOrderInXML() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("<menu_order>\r\n");
		sb.append("<order>NON_ADMIN</order>\r\n");
		sb.append("<order>PROJDETAILS</order>\r\n");
		sb.append("<order>DOCDETAILS</order>\r\n");
		sb.append("<order>TEMPLATEDETAILS</order>\r\n");
		sb.append("<order>TASKTYPEDETAILS</order>\r\n");
		sb.append("<order>TASKTYPEDETAILSRO</order>\r\n");
		sb.append("<order>MYUSERS</order>\r\n");
		sb.append("</menu_order>\r\n");
		
		
		return sb.toString();
	}
	
	/**
	 * Adds a tag <modified>custom</modified> to each menu item that does not have a
	 * modified tag yet.
	 * @param userMenuXMLString
	 * @return
	 * @throws Exception 
	 */
	public static String setModifiedMenu(String userMenuXMLString) throws Exception {
		
		// The string is encoded to UTF-8 bytes for the parser, and the result is decoded with the
		// same charset at the end.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(userMenuXMLString.getBytes("UTF-8"));

		DocumentBuilderFactory dbf = SecureXmlProcessingFactoryProvider.getDocumentBuilderFactoryInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();

		Document doc = db.parse(inputStream);
		Element rootElement = doc.getDocumentElement();
		// Only direct children of the root are visited; the element-type check skips text and
		// comment nodes between items.
		NodeList menuItems = rootElement.getChildNodes();
		for (int i = 0; i < menuItems.getLength(); i++) {
			Node nodeMenuItem = menuItems.item(i);
			if (nodeMenuItem.getNodeType() == Node.ELEMENT_NODE) {
				Element menuItemElement = (Element) nodeMenuItem;
				// getElementsByTagName searches all descendants, so a modified element anywhere
				// inside the item, not just as a direct child, counts as present and stops a new
				// one from being added.
				NodeList modifiednodelist = menuItemElement
						.getElementsByTagName("modified");
				Element modifiedEle = (Element) modifiednodelist.item(0);
				if (modifiedEle == null) {
					// The new modified element is appended as the last child of the item and holds
					// the text custom.
					Element modified = doc.createElement("modified");
					menuItemElement.appendChild(modified);
					Text text = doc.createTextNode("custom");
					modified.appendChild(text);
				}
			}
		}
		
		DOMSource domSource = new DOMSource(doc);
		TransformerFactory tf = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance();
		Transformer transformer = tf.newTransformer();
		// The output encoding is set to UTF-8 to match the toString("UTF-8") decoding on return.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		StreamResult streamResult = new StreamResult(outputStream);
		
		XMLUtils.transformWithSurrogateCharactersWorkaround(transformer, domSource, streamResult);
		
		return outputStream.toString("UTF-8");
	}
	/**
	 * Replaces spaces and the character 0 in the text of name tags of the menu XML
	 * with the character _.
	 * @param userMenuXMLString
	 * @return
	 * @throws Exception 
	 */
	public static String checkNameTagInMenuXml(String userMenuXMLString) throws Exception {
		
		ByteArrayInputStream inputStream = null;
        // The anonymous filter records the qName of the most recent start tag. endElement resets
        // it to "", so text that follows a closing tag, such as a parent's text after </name>, is
        // left alone.
        XMLReader xr = new XMLFilterImpl(XMLReaderFactory.createXMLReader()) {

                private String tagName = "";

                @Override
                public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                        tagName = qName;
                        super.startElement(uri, localName, qName, atts);
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                        tagName = "";
                        super.endElement(uri, localName, qName);
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                	// Only text whose most recently opened element is "name" is rewritten; for
                	// example, "Menu 10" becomes "Menu_1_". Each chunk delivered by the parser is
                	// handled on its own, and every replacement swaps one character for one, so
                	// the length is unchanged.
                	if (tagName.equals("name")) {

	                	String nameVal = new String (ch, start, length);
	                	nameVal = nameVal.replaceAll(" ", "_");
	                	nameVal = nameVal.replaceAll("0", "_");

	    				// The new array, with start 0, sends only the rewritten text downstream;
	    				// all other text is forwarded unchanged.
	    				ch = nameVal.toCharArray();
	    				start = 0;
	    				length = nameVal.length();
                	}
                	super.characters(ch, start, length);
                }

        };
        // Security settings are applied to the wrapped reader before parsing, which begins only
        // when the transformer pulls from the SAXSource.
        SecureXmlProcessingFactoryProvider.configureParserSecurity(xr);
        
		inputStream= new ByteArrayInputStream(userMenuXMLString.getBytes("UTF-8"));
		SAXSource  saxSource = new SAXSource(xr, new InputSource(inputStream));
        		
        TransformerFactory tf = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance();
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		StreamResult streamResult = new StreamResult(outputStream);
		
		// Parsing and serialization happen together in this call, because the transformer drives
		// the filter, so the output already contains the rewritten names.
		XMLUtils.transformWithSurrogateCharactersWorkaround(transformer, saxSource, streamResult);
        
		return outputStream.toString("UTF-8");
	}
}
