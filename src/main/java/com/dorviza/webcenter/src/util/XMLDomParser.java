/*
 * Parses XML from a string, a file path or a stream into a DOM Document, then reads trimmed text,
 * numbers and booleans from elements, picks child elements by name, serializes nodes back to text
 * and compiles and evaluates XPath expressions. The typed getters all read through getTextElement,
 * so they see the first descendant with the tag, at any depth. XPath compilation reuses one static
 * XPath object, which is built on the first getXPathExpr call and kept for later calls.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/* Note that in java, the default value of a static is zero (null) */
public class XMLDomParser {
	
	protected static final String UTF8_ENCODING = "UTF-8";
	private static final String SINGLE_QUOTE = "'";
	private static final String SINGLE_QUOTE_ENCODED = "&#39;";
	private static final Logger _logger = LogMgr.getLogger(XMLDomParser.class);
	/**
	 * Both XPath fields stay null until the first getXPathExpr call fills them.
	 */
	private static XPathFactory xPathfactory;
	private static XPath xpathObj;

	public Document getDocument(String xmlString, boolean from_file) throws ParserConfigurationException, SAXException, IOException 
	{
		// Logs the whole input, which is either the XML content or the file path, at info level.
		return getDocument(xmlString, from_file, true);

	}
	
	/**
	 * With from_file true, xmlString is a file path; otherwise it is the XML content itself.
	 */
	public Document getDocument(String xmlString, boolean from_file, boolean log) throws ParserConfigurationException, SAXException, IOException
	{
		if (log)
			_logger.info("ImportXml : " + xmlString);

		InputStream inStream = null;
		try 
		{
			// Content is turned into UTF-8 bytes so that it matches the encoding set on the
			// InputSource below.
			if (!from_file)
				inStream = new ByteArrayInputStream(xmlString.getBytes(UTF8_ENCODING));
			else
				inStream = new FileInputStream(xmlString);

			DocumentBuilderFactory factory = DocumentBuilderFactoryHelper.getFactory();
			DocumentBuilder parser = factory.newDocumentBuilder();

			InputSource inSource = new InputSource(inStream);
			// Tells the parser to read the byte stream as UTF-8, in line with the getBytes call
			// above.
			inSource.setEncoding(UTF8_ENCODING);
			return parser.parse(inSource);
		} 
		finally { 
			// Closing in finally releases a file handle even when parsing throws; a failed close
			// is only logged, so it does not replace the parse result or the parse exception.
			if (inStream != null) {
				try {
					inStream.close();
				}catch (Exception e) {
					_logger.log(Level.WARNING, "Error closing inputstream", e);
				}
			}
		}
	}
	
	/**
	 * Closes the given stream after parsing, whether parsing succeeds or throws, so the caller
	 * cannot read from it afterwards.
	 */
	public Document getDocument(InputStream is) throws ParserConfigurationException, SAXException, IOException
	{
		try 
		{
			DocumentBuilderFactory factory = DocumentBuilderFactoryHelper.getFactory();
			DocumentBuilder parser = factory.newDocumentBuilder();

			InputSource inSource = new InputSource(is);
			inSource.setEncoding(UTF8_ENCODING);
			return parser.parse(inSource);
		} 
		finally {
			if (is != null) {
				try {
					is.close();
				}catch (Exception e) {
					_logger.log(Level.WARNING, "Error closing inputstream", e);
				}
			}
		}
	}
	
	public String getTextElement(Element element, String tag) 
	{
		return getTextElement(element, tag, null);
    }

    /**
     * Scans every descendant named tag in document order; with parentNodeName set, only those
     * whose direct parent has that name (ignoring case) qualify. It returns the trimmed
     * first-child value of the first match, "" when that match has no children, and null when
     * nothing matches or an exception occurs. Example: in <a><b><c> x </c></b><c>y</c></a>, tag
     * "c" with parent "A" gives "y".
     */
    public String getTextElement(Element element, String tag, String parentNodeName) 
    {
		try {
			NodeList firstNameList = element.getElementsByTagName(tag);
			if (firstNameList == null) return "";
			
			for (int i = 0; i < firstNameList.getLength(); i++) {
				boolean matchFound = true;
				
				Element elementTagName = (Element) firstNameList.item(i);
				if (parentNodeName != null) {
					String nodeName = elementTagName.getParentNode().getNodeName();
					matchFound = nodeName.equalsIgnoreCase(parentNodeName);
				}

				if (matchFound) {
					// Only the first child is read, so for <c>x<d/>z</c> the result is "x".
					Node textFN = elementTagName.getFirstChild();
					if (textFN != null)  {
						return textFN.getNodeValue().trim();
					} else {
						return "";
					}
				}
			}
			return null;
	    }
	    catch (Exception e) {
			_logger.info("getTextElement : " + e.toString());
			return null;
		}
    }

    public int getIntElement(Element element, String tag) throws NumberFormatException 
    {
    	return getIntElement(element, tag, 0);
    }

    /**
     * A missing tag or text that StringUtils.checkForValue rejects gives defaultValue; text that
     * is not an integer, such as "1.5", throws NumberFormatException.
     */
    public int getIntElement(Element element, String tag, int defaultValue) throws NumberFormatException 
    {
        String value = getTextElement(element, tag);
        if (StringUtils.checkForValue(value)) {
            return Integer.parseInt(value);
        }
        else
            return defaultValue;
    }

    public double getDoubleElement(Element element, String tag) throws NumberFormatException 
    {
    	return getDoubleElement(element, tag, 0);
    }   
    
    public double getDoubleElement(Element element, String tag, double defaultValue) throws NumberFormatException 
    {
        String value = getTextElement(element, tag);
        if (StringUtils.checkForValue(value)) {
            return Double.parseDouble(value);
        }
        else 
            return defaultValue;
    }

    
    public long getLongElement(Element element, String tag) throws NumberFormatException 
    {
    	return getLongElement(element, tag, 0);
    }   
    
    public long getLongElement(Element element, String tag, long defaultValue) throws NumberFormatException 
    {
        String value = getTextElement(element, tag);
        if (StringUtils.checkForValue(value))
        	return Long.parseLong(value);
        else 
            return defaultValue;
    }
    
    public boolean getBooleanElement(Element element, String tag) 
    {
    	String value = getTextElement(element, tag);
    	// Only the text "1" counts as true, so "true", "yes" or a missing tag all give false.
    	return ((value != null) && (value.equalsIgnoreCase("1")));
    }
    
    /**
     * Adds the trimmed first-child value of each descendant named tag and skips elements that have
     * no children; if an exception occurs, the values gathered up to that point are returned.
     */
    public ArrayList<String> getTextElements(Element element, String tag) 
    {
        ArrayList<String> values = new ArrayList<String>();
		try {	
			NodeList list = element.getElementsByTagName(tag);
            for (int i = 0; i < list.getLength(); i++) {
            	Element firstNameElement = (Element) list.item(i);
				if (firstNameElement != null) {
					NodeList textFNList = firstNameElement.getChildNodes();
					Node node = textFNList.item(0);
					if (node != null) {
						values.add(node.getNodeValue().trim());
					}	
				}	
            }
		} catch (Exception e) {
			_logger.info("getTextElements : " + e.toString());
		}
		return values;
	}
 
    /**
     * Looks only at direct element children and compares names exactly, including case, unlike the
     * descendant search in getTextElement.
     */
    public ArrayList<Node> getNodesByName(Node node, String name)
    {
        ArrayList<Node> nodes = new ArrayList<Node>();
        NodeList childNodes = node.getChildNodes();
        if (childNodes == null)
        	return null;
        
        for (int j = 0; j < childNodes.getLength(); j++) {
            Node childNode = childNodes.item(j);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                String key = childNode.getNodeName();
                if (key.equals(name)) {
                    nodes.add(childNode);
                } 
            }
        }
        return nodes;
    }

    public Element getSingletonElementByName(Node node, String name)
    {
    	Element returnNode = null;
    	ArrayList<Node> nodesListByName = getNodesByName(node, name);
    	// Gives null when there are zero matching direct children or more than one, so a duplicate
    	// is never picked silently.
    	if (nodesListByName != null && nodesListByName.size() == 1)
    		returnNode = (Element)nodesListByName.get(0);
    	return returnNode;
    }
    
    /**
     * Serializes the node without an XML declaration through the surrogate workaround, which
     * writes into the StringWriter held by xmlOutput.
     */
    protected String node2String(Node node) throws TransformerFactoryConfigurationError, TransformerException 
    {
		StreamResult xmlOutput = new StreamResult(new StringWriter());
		Transformer transformer = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance()
				.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		// Because omit-xml-declaration is "yes", the workaround writes no declaration of its own.
		XMLUtils.transformWithSurrogateCharactersWorkaround(transformer, new DOMSource(node), xmlOutput);
		// Every apostrophe in the serialized output, markup and text alike, becomes &#39;; for
		// example, "it's" is returned as "it&#39;s".
		return xmlOutput.getWriter().toString().replaceAll(SINGLE_QUOTE, SINGLE_QUOTE_ENCODED);
    }

	/**
	 * A malformed expression becomes an unchecked WebCenterRemoteException tagged as an illegal
	 * argument.
	 */
	public static XPathExpression getXPathExpr(String xpath_expression)
	{
		// The factory and XPath object are created once, on the first call, and reused by every
		// later call.
		if (xpathObj == null) {
			xPathfactory = XPathFactory.newInstance();
			xpathObj = xPathfactory.newXPath();
		}
		try {
			return xpathObj.compile(xpath_expression);
		} catch (XPathExpressionException e) {
			// For this exception it's not possible to recover, so a runtime
			// rethrow is OK.
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
		}
	}
	
	/**
	 * Keeps only direct element children in document order; for <a> <b/>x<c/></a> the result is
	 * [b, c], with the whitespace and text dropped.
	 */
	public static List<Element> getElementNodes(Element elem) {
		NodeList elemNodes = elem.getChildNodes();
		List<Element> validElements = new ArrayList<Element>();
		for (int i = 0; i < elemNodes.getLength(); i++) {
			if (elemNodes.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			validElements.add((Element) elemNodes.item(i));
		}
		return validElements;
	}

	/**
	 * The context may be a Document or any Node; an evaluation error is rethrown as an unchecked
	 * WebCenterRemoteException.
	 */
	public static NodeList getNodes(Object context, XPathExpression expr)
	{
		try {
			return (NodeList) expr.evaluate(context,
					XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	public static Node getNode(Object context, XPathExpression expr)
			throws WebCenterRemoteException {
		try {
			// With XPathConstants.NODE the result is the first matching node in document order, or
			// null when nothing matches.
			return (Node) expr.evaluate(context, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			// For this exception it's not possible to recover, so a runtime
			// rethrow is OK.
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	public static Optional<NodeList> getNodeListFromRootNode(Node parentElement, String listRootTagName, String itemTagName) {
		// Finds the first element named listRootTagName below parentElement and returns
		// all elements named itemTagName below that list root.
		Optional<Node> listRoot = getNodeByName(parentElement, listRootTagName);
		// Empty when no list root is found; items are looked up among all descendants of the root,
		// not only its direct children.
		return listRoot.isPresent() ? Optional.of(((Element) listRoot.get()).getElementsByTagName(itemTagName)) : Optional.empty();
	}

	public static Optional<Node> getNodeByName(Node parentElement, String nodeTagName) {
		Node result = null;
		// A null parent or a parent that is not an element, such as a Document node, gives an
		// empty Optional; otherwise the first descendant with the name, in document order, is
		// chosen.
		if (parentElement != null && parentElement.getNodeType() == Node.ELEMENT_NODE) {
			NodeList rootNL = ((Element) parentElement).getElementsByTagName(nodeTagName);
			if (rootNL.getLength() > 0 && rootNL.item(0).getNodeType() == Node.ELEMENT_NODE)
				result = rootNL.item(0);
		}
		return Optional.ofNullable(result);
	}

}
