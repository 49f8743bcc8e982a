/*
 * Builds DOM trees and turns them into strings. makeNewRootElement starts a new Document with a
 * root element, appendNewElement and addAttribute grow the tree through each node's owner
 * document, and writeToString renders any node without an XML declaration. The DocumentBuilder and
 * Transformer are created on first use and kept per instance. JAXP builders and transformers are
 * not thread-safe, so an instance should stay on one thread. Text and attribute values are
 * stripped of invalid XML characters before insertion, and escaping is left to the serializer.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is used as a XML DOM generator to insert valid xml-data into an existing DOM tree.
 */
public class XmlDomWriter
{
	/**
	 * Set by getBuilder on first use; null until then.
	 */
	private DocumentBuilder docbuilderCache;
	private Transformer transformerCache;

	private DocumentBuilder getBuilder()
	{
		if (docbuilderCache == null)
			try
			{
				DocumentBuilderFactory factory = DocumentBuilderFactoryHelper.getFactory();
				docbuilderCache = factory.newDocumentBuilder();
			} catch (ParserConfigurationException pce)
			{
				throw new RuntimeException("XmlDomWriter: Could not create xml document builder.", pce);
			}

		return docbuilderCache;
	}

	private Transformer getTransformer()
	{
		if (transformerCache == null)
			try
			{
				transformerCache = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance().newTransformer();
				// Without this setting the output of writeToString would start with an <?xml ...?>
				// declaration.
				transformerCache.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			} catch (TransformerConfigurationException tfce)
			{
				throw new RuntimeException("XmlDomWriter: Could not create xml transformer.", tfce);
			}

		return transformerCache;
	}

	/**
	 * Uses a new builder rather than the cached one, and reports a configuration failure as
	 * WebCenterRemoteException instead of RuntimeException.
	 */
	public Document makeEmptyDocument()
	{
		DocumentBuilderFactory factory = DocumentBuilderFactoryHelper.getFactory();
		DocumentBuilder docBuilder;
		try
		{
			docBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}

		new XmlDomWriter();
		Document doc = docBuilder.newDocument();
		return doc;
	}

	public Element makeNewRootElement(String rootTagName)
	{
		Document doc = getBuilder().newDocument();
		Element e = doc.createElement(rootTagName);
		doc.appendChild(e);
		return e;
	}

	/**
	 * n must belong to a document. For a Document node, getOwnerDocument returns null and
	 * createElement would throw a NullPointerException. The new element becomes the last child.
	 */
	public Element appendNewElement(Node n, String tagName)
	{
		Document doc = n.getOwnerDocument();
		Element e = doc.createElement(tagName);
		n.appendChild(e);
		return e;
	}

	public Element appendNewElement(Node n, String tagName, String textContent)
	{
		Document doc = n.getOwnerDocument();
		Element e = doc.createElement(tagName);
		n.appendChild(e);
		Node text = doc.createTextNode(XMLUtils.removeInvalidXMLChars(textContent));
		e.appendChild(text);
		return e;
	}

	/**
	 * Example: (null, null, "item") makes <item> the root of a new document, while (parent, "row",
	 * "item") appends <row> under parent.
	 */
	public Element appendNewElementOrMakeRoot(Node n, String tagName, String defaultTagName)
	{
		if (tagName == null)
			tagName = defaultTagName;

		if (n == null)
			return makeNewRootElement(tagName);
		else
			return appendNewElement(n, tagName);
	}

	/**
	 * getAttributes returns null for non-element nodes, so n must be an Element. An existing
	 * attribute with the same name is replaced.
	 */
	public void addAttribute(Node n, String attrName, String attrValue)
	{
		Document doc = n.getOwnerDocument();
		Attr attr = doc.createAttribute(attrName);
		attr.setValue(XMLUtils.removeInvalidXMLChars(attrValue));
		n.getAttributes().setNamedItem(attr);
	}

	public String writeToString(Node n)
	{
		try
		{
			StringWriter string = new StringWriter();
			// Transformer errors are rethrown as an unchecked RuntimeException that keeps the
			// cause.
			XMLUtils.transformWithSurrogateCharactersWorkaround(getTransformer(), new DOMSource(n), new StreamResult(string));
			return string.toString();
		} catch (TransformerException te)
		{
			throw new RuntimeException("XmlDomWriter: Could not generate xml string.", te);
		}
	}
}
