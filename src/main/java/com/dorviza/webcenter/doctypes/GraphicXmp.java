/*
 * Reads an XMP-style XML file and extracts three facts from it: the master file that a proxy
 * refers to, an image resolution and a notes count. The constructor parses the file into a DOM and
 * hands it to parse, which fills the fields. isImage, isProxy, getNotes and the getters only read
 * those fields. The static getText and getTextNode helpers supply element and attribute text to
 * the field parsers.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.util.DocumentBuilderFactoryHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * GraphicXmp
 *
 */
public class GraphicXmp {

	public static final String RDF_DESCRIPTION = "rdf:Description";
	/**
	 * Null until a DerivedFrom reference or a FILEUNC element supplies a URL; isProxy tests
	 * exactly this.
	 */
	private URL 					masterFileUrl 					= null;
	/**
	 * -1.0 is the not-an-image marker that isImage checks; any parsed resolution replaces it.
	 */
	private double                  imageResolution                 = -1.0;
	/**
	 * Notes count from a wcNotes:amount element, left at 0 when no such element is found.
	 */
	private int                     hasNotes                        = 0;
	private Document                domObject;
	/**
	 * getLayoutRegistrations hands out this live map rather than a copy.
	 */
	private       Map<String,Map<String,Object>>              regMap                          = new HashMap<String,Map<String,Object>>();

	public GraphicXmp(String inputFile) throws Exception {
		InputStream in = null;

		in = new FileInputStream(inputFile);
		// The factory comes from the shared helper, so parser settings are decided there.
		DocumentBuilderFactory factory = DocumentBuilderFactoryHelper.getFactory();
		InputSource source = new InputSource(in);
		DocumentBuilder parser = factory.newDocumentBuilder();
		Document doc = parser.parse(source);
		if (doc == null)
			throw new IllegalArgumentException("Null " + Document.class.getName() + " instance");
		parse(doc);

	}

	/**
	 * Indicates if this document represents an image (i.e. it has a resolution).
	 */
	public boolean isImage() {
		return (this.imageResolution != -1);
	}

	/**
	 * Indicates if this document represents a proxy (i.e. a reference to another file).
	 */
	public boolean isProxy() {
		return (this.masterFileUrl != null);
	}
	
	public int getNotes(){
		return  this.hasNotes;
	}

	protected void parse(Document dom) throws Exception {

		NodeList rdfDesciptions;
		Element root = dom.getDocumentElement();
		rdfDesciptions = root.getElementsByTagName(RDF_DESCRIPTION);
		// Every rdf:Description anywhere under the root is visited, but the inner loop stops at
		// the first child whose tag it recognises. A description holding egGr:vresolution followed
		// by wcNotes:amount therefore sets only the resolution.
		for (int i = 0; i < rdfDesciptions.getLength(); i++) {
			Node rdfDescription = rdfDesciptions.item(i);
			NodeList childNodes = rdfDescription.getChildNodes();
			for (int j = 0; j < childNodes.getLength(); j++) {
				Node childNode = childNodes.item(j);
				if (childNode.getNodeType() != Node.ELEMENT_NODE)
					continue;
				Element element = (Element) childNode;
				String tagName = element.getTagName();
				// Tag names must match exactly, prefix included, except wcNotes:amount, which
				// ignores case. A tag starting with egCadReg: ends the scan of its description
				// without storing anything.
				if ("egPrF:DerivedFrom".equals(tagName)) {
					parseMasterFileURL(element);
					break;
				} else if ("egGr:vresolution".equals(tagName)) {
					parseImageResolution(element);
					break;
				} else if (tagName.startsWith("egCadReg:")) {
					break;
				}else if (tagName.equalsIgnoreCase("wcNotes:amount")) {

					parseNotes(element);
					break;
				}
			}
		}
		// Assigned only after the descriptions loop, so a NumberFormatException from a resolution
		// or notes value leaves domObject null.
		domObject = dom;
		
		// Now we have to check if  the XMP represents a proxy
		if (this.masterFileUrl == null){
			//	 we try to parse the XMP data
			rdfDesciptions = root.getChildNodes();
			// This fallback runs only when no DerivedFrom reference gave a URL. It scans the
			// root's direct children for an element named FILEUNC, in any case, and uses the value
			// of that element's first child.
			for (int i = 0; i < rdfDesciptions.getLength(); i++) {
				Node node = rdfDesciptions.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE)
					continue;
				String nodeName = node.getNodeName();
				if ("FILEUNC".equalsIgnoreCase(nodeName)) {
					String url = node.getFirstChild() == null ? null : node.getFirstChild().getNodeValue();
					if (url != null && url.length() > 0){
						try{
							// A string that is not a valid URL is treated as a file path, so
							// /data/a.pdf becomes a file: URL. The first non-empty FILEUNC wins.
							this.masterFileUrl = new URL(url);
						}
						catch (MalformedURLException e) {
							// we have a path so let's make a URL
	                        this.masterFileUrl = new File(url).toURL();
						}
						return;
					}
				}
			}
			
		
		}
	}

	/**
	 * Looks inside the DerivedFrom element for a stRef:instanceID child, ignoring case, and turns
	 * its text into masterFileUrl, falling back to a file-path URL as in the FILEUNC branch. It
	 * stops at the first non-empty value and leaves the field null when there is none.
	 */
	private void parseMasterFileURL(Element element) throws MalformedURLException {
		NodeList childNodes = element.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String nodeName = node.getNodeName();
			if ("stRef:instanceID".equalsIgnoreCase(nodeName)) {
				String url = getText(node);
				if (url != null && url.length() > 0) {
					try {
						this.masterFileUrl = new URL(url);
					} catch (MalformedURLException ex) {
						// we have a path so let's make a URL
                        this.masterFileUrl = new File(url).toURL();
					}
					return;
				}
			}
		}
	}

	private void parseImageResolution(Element element) throws NumberFormatException {
		String value = getText(element);
		// An element without a text child yields "", which parseDouble rejects with a
		// NumberFormatException that propagates out of the constructor.
		this.imageResolution = Double.parseDouble(value);
	}
	
	private void parseNotes(Element element) throws NumberFormatException {
		String value = getText(element);
		// Same rule as for the resolution: the text must be a plain integer such as "3", otherwise
		// a NumberFormatException ends parsing.
		this.hasNotes = Integer.parseInt(value);
	}

	/**
	 * Gets the text child (if any) of the specified element. If the specified node is an attribute node just return its value.
	 */
	public static String getText(Node node) {
		if (node.getNodeType() == Node.ATTRIBUTE_NODE)
			return node.getNodeValue();
		else if (node.getNodeType() == Node.ELEMENT_NODE) {
			// Only the first TEXT_NODE child is read; CDATA section children are a different node
			// type and are not picked up.
			Node textNode = getTextNode(node);
			if (textNode == null)
				return "";
			return textNode.getNodeValue();
		} else {
			// should not happen
			return null;
		}
	}

	/**
	 * Gets node of type TEXT_NODE that is a child of the specified node. Returns null if no such child has been found.
	 */
	public static Node getTextNode(Node node) {
		if (node == null)
			throw new IllegalArgumentException("null node argument");
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node n = nodeList.item(i);
			if (n.getNodeType() == Node.TEXT_NODE)
				return n;
		}
		return null;
	}

	public URL getMasterFile() {
		return masterFileUrl;
	}

	public Document getDocument() {
		return domObject;
	}
	public double getImageResolution() {
		return imageResolution;
	}

	public Map<String,Map<String,Object>> getLayoutRegistrations() {
		return regMap;
	}

	/**
	 * Parses one fixed sample file and prints its notes count; every exception is printed rather
	 * than rethrown.
	 */
	public static void main(String[] args) throws FileNotFoundException, TransformerException, IOException{
        String xmlFile = "D:\\share\\samples\\WithNotes_p1.xml";

		try {
			GraphicXmp gxmp = new GraphicXmp(xmlFile);
			int nrNotes = gxmp.getNotes();
			System.out.println("nr of notes : "+nrNotes);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			 e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
