/*
 * Rewrites a search's XML document in place into the layout that older readers expect. The
 * constructor keeps the provider, the features, the remap data and an error handler.
 * writeMergeCriteriaSection walks the root's direct children once and moves the children of each
 * repeated criteria section into the first section of that name.
 */
package com.dorviza.webcenter.search.model.io.migration;

import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the stored XML of a search in the layout that older readers expect.
 */
public class SearchLegacyXMLFormatConversions
{
	private SearchInformationProvider info;
	private SearchFieldFeaturesInfo features;
	private SearchDependenciesRemapData remapData;
	private RemapErrorHandler errorLogger;

	public SearchLegacyXMLFormatConversions(SearchInformationProvider info, SearchFieldFeaturesInfo features,
		SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger)
	{
		this.info = info;
		this.features = features;
		this.remapData = remapData;
		this.errorLogger = errorLogger;
	}

	/**
	 * Older readers read each criteria section once: section elements of the root that occur more
	 * than once are merged into the first of their name, keeping the order of their children.
	 */
	public void writeMergeCriteriaSection(Document doc)
	{
		Element root = doc.getDocumentElement();
		Map<String, Element> firstSections = new HashMap<>();
		NodeList sections = root.getChildNodes();
		for (int i = 0; i < sections.getLength(); i++)
		{
			Node section = sections.item(i);
			// Only element children of the root whose name ends in "_criteria" count; text,
			// comments and other elements are left where they are.
			if (section.getNodeType() != Node.ELEMENT_NODE || !section.getNodeName().endsWith("_criteria"))
			{
				continue;
			}
			Element first = firstSections.get(section.getNodeName());
			if (first == null)
			{
				firstSections.put(section.getNodeName(), (Element) section);
			}
			else
			{
				// appendChild moves a node out of its old parent, so getFirstChild returns the
				// next child on each pass until the duplicate section is empty.
				while (section.getFirstChild() != null)
				{
					first.appendChild(section.getFirstChild());
				}
				root.removeChild(section);
				// The NodeList from getChildNodes is live, so removing a node shifts the later
				// ones down by one. Example: with the children a, b (a duplicate) and c, removing
				// b moves c to b's index, and stepping back keeps c from being skipped.
				i--;
			}
		}
	}
}
