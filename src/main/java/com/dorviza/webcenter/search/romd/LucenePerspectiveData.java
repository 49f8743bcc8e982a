/*
 * Flattens a DOM tree into field values. importLucenePerspectiveXml finds the root element, and
 * collect walks it depth first, adding the text of every element without child elements to the
 * list under its name.
 */
package com.dorviza.webcenter.search.romd;

import com.dorviza.webcenter.src.util.XMLDomParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The read-only metadata of a document version as written to its Lucene perspective file: the
 * values of each field, in document order. A field is an element without child elements, named by
 * its "name" attribute or else by its tag.
 */
public class LucenePerspectiveData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Insertion order keeps the order in which names first appear, and a repeated name gathers all
	 * its values in document order.
	 */
	private final Map<String, List<String>> fields = new LinkedHashMap<>();

	/**
	 * The live map, not a copy.
	 */
	public Map<String, List<String>> getFields()
	{
		return fields;
	}

	/**
	 * @param node the parsed perspective file (a document or its root element)
	 */
	public static LucenePerspectiveData importLucenePerspectiveXml(XMLDomParser parser, Node node)
	{
		LucenePerspectiveData data = new LucenePerspectiveData();
		// A document without a root element gives an empty result.
		Node root = node.getNodeType() == Node.DOCUMENT_NODE ? ((org.w3c.dom.Document) node).getDocumentElement() : node;
		if (root != null)
		{
			data.collect(root);
		}
		return data;
	}

	private void collect(Node node)
	{
		// Only leaves count: an element with child elements adds nothing itself, while a root
		// without child elements is itself a field.
		NodeList children = node.getChildNodes();
		boolean hasElementChild = false;
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				hasElementChild = true;
				collect(children.item(i));
			}
		}
		if (!hasElementChild && node.getNodeType() == Node.ELEMENT_NODE)
		{
			Element element = (Element) node;
			// getTextContent gives the element's whole text, e.g. <f name="a">x</f><b>y</b> gives
			// a=[x] and b=[y].
			String name = element.hasAttribute("name") ? element.getAttribute("name") : element.getTagName();
			fields.computeIfAbsent(name, k -> new ArrayList<>()).add(element.getTextContent());
		}
	}
}
