/*
 * Serializes a SearchSetupInformation model into an XML DOM document and then into a string. The
 * static write builds a writer, whose constructor rejects a model whose search type differs from
 * the provider's type ID. The private write then creates the "search_criteria" root and its two
 * fixed groups, records which children map to field sections, and runs each section writer in a
 * fixed order, appending under rootNode. Field-based entries find their group element through
 * getSectionXmlNode, which shares the sections map filled by collectSections. A model with a
 * resolving source is written by a second writer instance and grafted in as "snsource".
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldItemSourceContext;
import com.dorviza.webcenter.search.fields.SearchFieldItemSourceType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRules;
import com.dorviza.webcenter.search.model.SearchDashboardConfiguration;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDesignPanelItemVisibility;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchItemSource;
import com.dorviza.webcenter.search.model.SearchLabelItem;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.SmartNameResolvingSourceSetup;
import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.CustomStyle;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.search.model.io.migration.SearchLegacyXMLFormatConversions;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.XMLDomParser;
import com.dorviza.webcenter.src.util.XmlDomWriter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpression;

import org.json.JSONException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes a SearchSetupInformation object model to its XML representation.
 */
public class SearchModelXmlWriter {

	private SearchSetupInformation model;
	private SearchFields fieldsInformation;
	private SearchInformationProvider info;
	private XmlDomWriter writer;
	
	/**
	 * The constructor runs outside the try block, so its IllegalStateException reaches the caller
	 * unwrapped. A WebCenterRemoteException is rethrown as is, and any other RuntimeException is
	 * wrapped with UNKNOWN_EXCEPTION.
	 */
	public static String write(SearchInformationProvider info, SearchSetupInformation model) {
		SearchModelXmlWriter writer = new SearchModelXmlWriter(info, model);

		try {
			return writer.writer.writeToString(writer.write());
		}
		catch(WebCenterRemoteException wcre) { throw wcre; }
		catch(RuntimeException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					"An unknown exception occured while trying to write the search from the object model.", e);
		}
		
	}
	
	private SearchModelXmlWriter(SearchInformationProvider info, SearchSetupInformation model) {
		// The nested writer for a smart name resolving source also passes through this check, so
		// that source's setup must have the same search type as the outer model.
		if(!info.getTypeID().equals(model.getSearchType())) throw new IllegalStateException("The model has a different type than the search information provider");
		this.model = model;
		this.fieldsInformation = info.getFields();
		this.writer = new XmlDomWriter();
		this.info = info;
	}
	
	/**
	 * Evaluated against the whole document by writeLayoutOptions, so that method can detect a
	 * display preferences section that already exists.
	 */
	private XPathExpression displayPreferencesNode = XMLDomParser.getXPathExpr("search_criteria/displayPreferences");
	
	/**
	 * Set only by write(), and every section writer appends under it, so no writer method may run
	 * before write() has created the root.
	 */
	Element rootNode;
	/**
	 * Maps each field section to at most one group element; collectSections fills it initially and
	 * getSectionXmlNode adds missing sections lazily.
	 */
	private Map<SearchFieldSectionEnum,Element> sections;

	private Document write() {
		rootNode = writer.makeNewRootElement("search_criteria");
		// Both groups are created before collectSections runs, so whichever of them
		// lookupByXmlName recognizes is reused rather than duplicated by getSectionXmlNode.
		writer.appendNewElement(rootNode, "main_search_criteria");
		writer.appendNewElement(rootNode, "saved_search_criteria");
		Document doc = rootNode.getOwnerDocument();
		sections = collectSections();
		
		// The call order fixes the order of the root's children, because lazily created section
		// groups and all later blocks are appended at the end of the root.
		writeSearchFeatures(doc);
		writeDisplayColumns(doc);
		writeItemSources(doc);
		writeDesignPanelItems(doc);
		writeLabelItems(doc);
		writeSortingCriteria(doc);
		writeCriteria(doc);
		
		// Runs after every field-based writer and appends displayPreferences at the end of the
		// document element; it throws if that section already exists.
		writeLayoutOptions(doc);
		
		writeDashboardConfiguration(doc);
		writeInstancedFieldConfiguration(doc);
		writeConditionalFormatting(doc);
		writeSource(doc);
		
		// Only the provider and the model's features are passed here; the legacy converter appends
		// the merge criteria section to the finished document.
		SearchLegacyXMLFormatConversions searchXMLReadWriteUtil = new SearchLegacyXMLFormatConversions(info, model.getFeatures(), null, null); 
		searchXMLReadWriteUtil.writeMergeCriteriaSection(doc);
		
		if (model.getResolvingSource() != null) {
			SmartNameResolvingSourceSetup sourceSetup = model.getResolvingSource();
			// The nested writer calls write() on its own instance, so a resolving source that has
			// its own resolving source is nested again in the same way.
			SearchModelXmlWriter smartNameSourceWriter = new SearchModelXmlWriter(info, sourceSetup.getSetup());
			Document smartnameSourceDoc = smartNameSourceWriter.write();
			// Nodes from another Document cannot be appended directly, so the nested root is
			// deep-imported and then renamed from "search_criteria" to "snsource".
			Element importNode = (Element) doc.importNode(smartnameSourceDoc.getDocumentElement(), true);
			importNode = (Element) doc.renameNode(importNode, null, "snsource");
			rootNode.appendChild(importNode);
			Element snvalues = writer.appendNewElement(importNode, "snvalues");
			// Each map entry becomes one sn element with a key attribute and one value child per
			// string; for example, key "k" with ["a","b"] gives <sn
			// key="k"><value>a</value><value>b</value></sn>.
			for (Map.Entry<String,List<String>> entry  : model.getResolvingSource().getResolvedSmartNames().entrySet()) {
				Element snelem = writer.appendNewElement(snvalues, "sn");
				writer.addAttribute(snelem, "key", entry.getKey());
				for (String snvalue : entry.getValue())
					writer.appendNewElement(snelem, "value", snvalue);
			}
		}
		
		return doc;
	}

	/**
	 * Each enabled feature becomes an element with value="1" in the NORMAL section; a disabled
	 * feature is left out entirely rather than written as "0".
	 */
	private void writeSearchFeatures(Document doc) {
		Element mainSearchXmlSection = getSectionXmlNode(SearchFieldSectionEnum.NORMAL);
		if (model.getFeatures().getUseSpecialSearchCharacters()) {
			Element featurenode = writer.appendNewElement(mainSearchXmlSection, "use_adv_search_chars");
			writer.addAttribute(featurenode, "value", "1");
		}
		if (model.getFeatures().getUseSmartNames()) {
			Element featurenode = writer.appendNewElement(mainSearchXmlSection, "smart_name_context");
			writer.addAttribute(featurenode, "value", "1");
		}
		if(model.getFeatures().getUseScoring()) {
			Element featurenode = writer.appendNewElement(mainSearchXmlSection, "use_scoring");
			writer.addAttribute(featurenode, "value", "1");
		}
	}
	
	private void writeLayoutOptions(Document doc) {
				
        if(XMLDomParser.getNodes(doc, displayPreferencesNode).getLength() > 0) {
        	throw new IllegalStateException("The display preferences section should not be already in the xml when writing!");
        }
        
        Element displayPreferencesRoot = doc.createElement("displayPreferences");
        doc.getDocumentElement().appendChild(displayPreferencesRoot);
        
        
        // Every Setting is visited. Booleans are written as "1" or "0" and strings are always
        // written. A VALUEDATA option is written only when it is non-null, and a STRINGARRAY
        // option only when it has items, each as an <item id>.
        for(SearchLayoutOptions.Setting setting : SearchLayoutOptions.Setting.values()) {
        	            
            if(setting.getDataType() == SearchLayoutOptions.Setting.DataType.BOOLEAN) {
            	writer.appendNewElement(displayPreferencesRoot, setting.getXmlId(), model.getLayoutOptions().getBooleanOption(setting) ? "1" : "0");
            } else if(setting.getDataType() == SearchLayoutOptions.Setting.DataType.STRING) {
            	writer.appendNewElement(displayPreferencesRoot, setting.getXmlId(), model.getLayoutOptions().getStringOption(setting));
            } else if(setting.getDataType() == SearchLayoutOptions.Setting.DataType.VALUEDATA) {
           		ValueData complexOption = model.getLayoutOptions().getComplexOption(setting);
           		if(complexOption != null) ValueDataUtils.toXML(complexOption, setting.getXmlId(), displayPreferencesRoot);
            } else if(setting.getDataType() == SearchLayoutOptions.Setting.DataType.STRINGARRAY) {
           		List<String> items = model.getLayoutOptions().getSequenceOption(setting);
           		if(items.size() > 0) {
	           		Element sequenceroot = writer.appendNewElement(displayPreferencesRoot, setting.getXmlId());
	           		for(String itemid : items) {
	           			Element itemnode = writer.appendNewElement(sequenceroot, "item");
	           			writer.addAttribute(itemnode, "id", itemid);
	           		}
           		}
            }
        }        
	}
	
	/**
	 * Each column goes into the group of its field's section and is keyed by the section-specific
	 * ID; the sequence attribute is omitted when the sequence is -1.
	 */
	private void writeDisplayColumns(Document doc) {
		List<SearchDisplayColumn> criteria = model.getDisplayColumns().getList();
		
		for(SearchDisplayColumn criterion : criteria) {
			SearchField field = fieldsInformation.findFieldInformationByFieldId(criterion.getFieldId());
			SearchFieldSectionEnum section = field.getSection();
			Element xmlSection = getSectionXmlNode(section);
			Node columndisplaynode = writer.appendNewElement(xmlSection, "column_display_criterion");
			writer.addAttribute(columndisplaynode, "key", field.getSectionSpecificFieldId());
			writer.addAttribute(columndisplaynode, "editable", criterion.isEditable()?"1":"0" );
			writer.addAttribute(columndisplaynode, "mode", criterion.getVisibilityMode());
			writer.addAttribute(columndisplaynode, "value", criterion.isEnabled()?"1":"0" );
			if(criterion.getSequence() != -1) {
				writer.addAttribute(columndisplaynode, "sequence", "" + criterion.getSequence());
			}
		}
	}
	
	/**
	 * Scans the root's direct children for an existing item_sources element, keeping the last one
	 * found, and appends a new one only if none exists.
	 */
	private void writeItemSources(Document doc) {
		Element itemSourcesGroup = null;
		NodeList childNodes = rootNode.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			Node childNode = childNodes.item(j);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				String key = childNode.getNodeName();
				if (key.equals("item_sources")) {
					itemSourcesGroup = (Element) childNode;
				}
			}
		}
		if (itemSourcesGroup == null) {
			itemSourcesGroup = writer.appendNewElement(rootNode, "item_sources");
		}
		// Every context and type pair is queried, and each source records both as strings so that
		// context and type can be told apart when the document is read.
		for(SearchFieldItemSourceContext context : SearchFieldItemSourceContext.values()) {
			for(SearchFieldItemSourceType type : SearchFieldItemSourceType.values()) { 
				List<SearchItemSource> criteria = model.getItemSources(context, type).getList();
				for(SearchItemSource criterion : criteria) {
					SearchField field = fieldsInformation.findFieldInformationByFieldId(criterion.getFieldId());
					Node itemsourcenode = writer.appendNewElement(itemSourcesGroup, "item_source");
					writer.addAttribute(itemsourcenode, "key", field.getSectionSpecificFieldId());
					writer.addAttribute(itemsourcenode, "sequence", "" + criterion.getSequence());
					writer.addAttribute(itemsourcenode, "sourceContext", context.toString());
					writer.addAttribute(itemsourcenode, "sourceType", type.toString());
				}
			}
		}
	}
	
    /**
     * Reuses the saved_search_criteria group that write() created, appending a new one only if it
     * is absent.
     */
    private void writeDesignPanelItems(Document doc) {
        // Save the saved search parameters entry
		Element savedSearchGroup = null;
		NodeList childNodes = rootNode.getChildNodes();
		for(int j = 0; j < childNodes.getLength(); j++) {
			Node childNode = childNodes.item(j);
			if(childNode.getNodeType() == Node.ELEMENT_NODE) {
				String key = childNode.getNodeName();
				if(key.equals("saved_search_criteria")) {
					savedSearchGroup = (Element) childNode;
				}
			}
		}
		if(savedSearchGroup == null) {
			savedSearchGroup = writer.appendNewElement(rootNode, "saved_search_criteria");
		}
		// Sorts the model's own list in place before grouping, so after this call the caller sees
		// the design panel items in sorted order.
		model.getDesignPanelItems().sort();
		List<SearchDesignPanelItem> criteria = model.getDesignPanelItems().getList();
		if (criteria.size()>0) {
			int tempRow = criteria.get(0).getRow();
			SearchDesignPanelItemVisibility tempVisibility = criteria.get(0).getOriginalVisibility();
			Element currentRow = writer.appendNewElement(savedSearchGroup, "row");
			for(SearchDesignPanelItem savedSearchParm : criteria) {
				// A new row element starts whenever the row number or the original visibility
				// changes, and for every AVAILABLE item. For example, (row 1, VISIBLE), (row 1,
				// VISIBLE), (row 2, VISIBLE) give two rows, the first holding two criteria. If the
				// first item is AVAILABLE, the row created above stays empty.
				if( (savedSearchParm.getRow() != tempRow) || (savedSearchParm.getOriginalVisibility() != tempVisibility) || (savedSearchParm.getOriginalVisibility() == SearchDesignPanelItemVisibility.AVAILABLE) ) {
					currentRow = writer.appendNewElement(savedSearchGroup, "row");
					tempRow = savedSearchParm.getRow();
					tempVisibility = savedSearchParm.getOriginalVisibility();
				}
				Node savedSearchCriterion = writer.appendNewElement(currentRow, "saved_search_criterion");
				writer.addAttribute(savedSearchCriterion, "key", savedSearchParm.getFieldId());
				writer.addAttribute(savedSearchCriterion, "visibility", savedSearchParm.getVisibility().getXmlValue());
				if(savedSearchParm.getRow() != -1) {  //exclude row display setting for fields without a row
					writer.appendNewElement(savedSearchCriterion, "row", "" + savedSearchParm.getRow() );
				}
				if(savedSearchParm.getColumn() != -1 ) {  //exclude column display setting for fields without a column
					writer.appendNewElement(savedSearchCriterion, "column", "" + savedSearchParm.getColumn() );
				}
				// The visibility attribute comes from the current visibility, and this child
				// element records the original one.
				writer.appendNewElement(savedSearchCriterion, "original_visibility", savedSearchParm.getOriginalVisibility().getXmlValue());
			}
		}  
    }


    /**
     * To be executed after writeDesignPanelItems() 
     * label items are saved on their own under a separate subnode below root 
     * (just like item sources), to keep everything tidy
     * @param doc
     */
    private void writeLabelItems(Document doc) {
		List<SearchLabelItem> labelItems = model.getLabelItems().getList();
    	// Returning early keeps an empty labels element out of the document when the model has no
    	// labels.
    	if(labelItems.size()==0) {
    		return;
    	}
    	Element labelsSection = null;
		NodeList childNodes = rootNode.getChildNodes();
		for(int j = 0; j < childNodes.getLength(); j++) {
			Node childNode = childNodes.item(j);
			if(childNode.getNodeType() == Node.ELEMENT_NODE) {
				String key = childNode.getNodeName();
				if(key.equals("labels")) {
					labelsSection = (Element) childNode;
				}
			}
		}
		if(labelsSection == null) {
			labelsSection = writer.appendNewElement(rootNode, "labels");
		}
		for(SearchLabelItem labelItem : labelItems) {
			// Labels that StringUtils.checkForValue rejects are skipped, so their field gets no
			// label element at all.
			if(StringUtils.checkForValue(labelItem.getLabel())) {
				Node labelNode = writer.appendNewElement(labelsSection, "label");
				writer.addAttribute(labelNode, "key", labelItem.getFieldId());
				labelNode.appendChild(doc.createTextNode(labelItem.getLabel()));
			}
		}
	}
	
	/**
	 * Unlike the other writers, this one builds the key from the plain field ID with "_sort"
	 * appended (for example "name" becomes "name_sort"), not from the section-specific ID.
	 */
	private void writeSortingCriteria(Document doc) {
		List<SearchSortingCriterion> criteria = model.getSortingCriteria().getList();
		for(SearchSortingCriterion criterion : criteria) {
			SearchField field = fieldsInformation.findFieldInformationByFieldId(criterion.getFieldId());
			Element xmlSection = getSectionXmlNode(SearchFieldSectionEnum.NORMAL);  //sorting criteria are always written to the standard section
			Node sortingnode = writer.appendNewElement(xmlSection, "sorting_criterion");
			writer.addAttribute(sortingnode, "key", field.getFieldId() + "_sort");
			writer.addAttribute(sortingnode, "order", criterion.getOrder() + "");
			writer.addAttribute(sortingnode, "number", criterion.getNumber() + "");
		}
	}
	
	
	/**
	 * Each criterion is converted to ValueData with STORAGE origin and then written under the XML
	 * tag from its field's criterion configuration, inside that field's section group.
	 */
	private void writeCriteria(Document doc) {
		List<SearchCriterion> criteria = model.getCriteriaList().getList();
		
		for(SearchCriterion criterion : criteria) { 
			String fieldId = criterion.getFieldId();
			SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
			SearchFieldSectionEnum section = field.getSection();
			Element xmlSection = getSectionXmlNode(section);
			ValueData criterionData = new ValueData();
			criterion.toValueData(criterionData, model.getFeatures(), SearchDataEntryOriginEnum.STORAGE);
			// Set after toValueData, so any key the criterion wrote is replaced by the
			// section-specific field ID; int and float criteria also get the same ID as "name".
			criterionData.setValue("key",field.getSectionSpecificFieldId());
			if (field.getSearchCriterionConfig().getType().getXmlTagName().equals("int_search_criterion") || field.getSearchCriterionConfig().getType().getXmlTagName().equals("float_search_criterion")) {
				criterionData.setValue("name", field.getSectionSpecificFieldId() );
			}

			String xmltag = field.getSearchCriterionConfig().getXmlTagName();
			ValueDataUtils.toXML(criterionData, xmltag, xmlSection);
		}
	}
	
	/**
	 * Written only when a dashboard exists; its JSON is stored as the element's text, and JSON or
	 * DOM failures are wrapped with UNKNOWN_EXCEPTION.
	 */
	private void writeDashboardConfiguration(Document doc) {
		SearchDashboardConfiguration dashboardConfiguration = model.getDashboardConfiguration();
		if (dashboardConfiguration.hasDashboard()) {
			Node dashboardConfigurationNode = doc.createElement("dashboard_configuration");
			DashboardConfiguration dashboard = dashboardConfiguration.getDashboard();
			try {
				dashboardConfigurationNode.setTextContent(dashboard.getJSONConfiguration().toString());
				rootNode.appendChild(dashboardConfigurationNode);
			} catch (DOMException | JSONException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}
		}
	}
	
	/**
	 * The element is always written, even with no instances. It is attached to the root only after
	 * every instance has been converted, so a DOMException leaves no partial section.
	 */
	private void writeInstancedFieldConfiguration(Document doc) {
		SearchInstancedFieldConfiguration instancedFieldConfiguration = model.getInstancedFieldConfiguration();
		Node instancedFieldConfigurationNode = doc.createElement("instanced_field_configuration");
		try {
			for (String instanceId : instancedFieldConfiguration.getInstancedFieldIDs()) {
				ValueData instanceConfig = new ValueData();
				instancedFieldConfiguration.getFieldInstanceConfiguration(instanceId).toValueData(instanceConfig, model.getFeatures(), SearchDataEntryOriginEnum.STORAGE);
				Element instanceElement = ValueDataUtils.toXML(instanceConfig, "ifc_instance", instancedFieldConfigurationNode);
				// Set after toXML returns the new element, so the instance ID is an attribute
				// rather than part of the converted data.
				instanceElement.setAttribute("instanceId", instanceId);
			}
			rootNode.appendChild(instancedFieldConfigurationNode);
		} catch (DOMException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}
	
	/**
	 * 
	 * <conditional_formatting_configuration>
	 * 	<rows>
	 * 		<rules>
	 * 			<rule>
	 * 				<condition></condition>
	 * 				<formatting></formatting>
	 * 			</rule>
	 * 			...
	 * 			...
	 * 		</rules>
	 * 		<styles>
	 * 			<style>
	 * 				<name>abc</name>
	 * 				<data></data>
	 * 			</style>
	 * 			...
	 * 			...
	 * 		</styles>
	 * 	</rows>
	 * 	<cells>
	 * 		<rules>
	 * 			...
	 * 			...
	 * 		</rules>
	 * 		<styles>
	 * 			...
	 * 			...
	 * 		</styles>
	 * 	</cells>
	 * </conditional_formatting_configuration>
	 * 
	 */
	// writes all elements coming under root element <conditional_formatting_configuration>
	private void writeConditionalFormatting(Document doc) {
		// Both the rows and the cells groups are always written, each with its rules and styles
		// lists, even when those lists are empty.
		Node conditionalFormattingConfigurationNode = doc.createElement("conditional_formatting_configuration");
		Node rowRulesNode = doc.createElement("rows");
		writeConditionalFormattingList(model.getConditionalFormattingConfiguration().getRowRules(), rowRulesNode);
		conditionalFormattingConfigurationNode.appendChild(rowRulesNode);
		
		Node cellRulesNode = doc.createElement("cells");
		writeConditionalFormattingList(model.getConditionalFormattingConfiguration().getCellRules(), cellRulesNode);
		conditionalFormattingConfigurationNode.appendChild(cellRulesNode);
		
		rootNode.appendChild(conditionalFormattingConfigurationNode);
	}
	
	// writes <rules></rules> and <styles></styles> elements inside <rows> or <cells> elements.
	private void writeConditionalFormattingList(SearchConditionalFormattingRules searchConditionalFormattingRules, Node node) {
		// Elements are created from the target node's own document so that they can be appended to
		// it.
		Document doc = node.getOwnerDocument();
		
		// write conditional formatting rules to <rules> node
		Node conditionalFormattingRulesNode =  doc.createElement("rules");
		for (SearchConditionalFormattingRule conditionalFormattingRule : searchConditionalFormattingRules.getRules()) {
			Node conditionalFormattingRuleNode = doc.createElement("rule");
			
			Condition cond = conditionalFormattingRule.getCondition();
			// A rule with a null condition or formatting gets a rule element without that child.
			if (cond != null) {
				ValueData condData = new ValueData();
				cond.toValueData(condData, model.getFeatures(), SearchDataEntryOriginEnum.STORAGE);
				// The field ID and overrule key are added after toValueData and so take precedence
				// over any values the condition wrote under these keys.
				condData.setValue("fieldid", cond.getFieldId());
				condData.setValue("overruleKey", cond.getOverruleKey());
				ValueDataUtils.toXML(condData, "condition", conditionalFormattingRuleNode);
			}
			
			Formatting formatting = conditionalFormattingRule.getFormatting();
			if (formatting != null) ValueDataUtils.toXML(formatting.toValueData(), "formatting", conditionalFormattingRuleNode);

			conditionalFormattingRulesNode.appendChild(conditionalFormattingRuleNode);
		}
		node.appendChild(conditionalFormattingRulesNode);
		
		// write conditional formatting custom styles to <styles> node
		Node stylesNode =  doc.createElement("styles");
		// Each style entry becomes a style element holding a name text node and a data child;
		// their order follows the map's iteration order.
		for (Map.Entry<String, CustomStyle> styleEntry : searchConditionalFormattingRules.getStyles().entrySet()) {
			String key = styleEntry.getKey();	// style key
			ValueData data = styleEntry.getValue().getData();	// style data
			
			Node styleNode = doc.createElement("style");
			stylesNode.appendChild(styleNode);
			
			Node nameNode = doc.createElement("name");
			nameNode.setTextContent(key);
			styleNode.appendChild(nameNode);
			
			ValueDataUtils.toXML(data, "data", styleNode);
		}
		node.appendChild(stylesNode);
	}
	
    /**
     * To be executed after <code>writeDesignPanelItems()</code>
     * <source> is saved on its own under a separate subnode below root
     * @param doc
     */
	private void writeSource(Document doc) {
		// A is written as the id, B (a Short) as the scope, and C as the name; nothing is written
		// when the model has no source saved search.
		Triplet<String, Short, String> sourceSavedSearch = model.getSourceSavedSearch();
		if(sourceSavedSearch != null) {
			Element source = doc.createElement("source");
			doc.getDocumentElement().appendChild(source);
			source.setAttribute("id", sourceSavedSearch.getA());
			source.setAttribute("scope", ""+sourceSavedSearch.getB());
			source.setAttribute("name", sourceSavedSearch.getC());
		}	
	} 
    
    /**
     * Returns the cached group for a section, or appends a new group named by getXmlGroupName to
     * the root and caches it, so every section gets exactly one group element.
     */
    private Element getSectionXmlNode(SearchFieldSectionEnum section) {
    	Element xmlSection = null;
		if(!sections.containsKey(section)) {
    		xmlSection = writer.appendNewElement(rootNode, section.getXmlGroupName());
    		sections.put(section, xmlSection);
    	} else {
    		xmlSection = sections.get(section);
    	}
		return xmlSection;
    }
    
	/**
	 * Looks only at the root's direct element children at call time and keeps those that
	 * lookupByXmlName maps to a section; if two children map to the same section, the later one is
	 * kept.
	 */
	private Map<SearchFieldSectionEnum, Element> collectSections() {
		Map<SearchFieldSectionEnum,Element> sections = new HashMap<SearchFieldSectionEnum,Element>();
    	NodeList sectionNodes = rootNode.getChildNodes();
		for(int i = 0; i < sectionNodes.getLength(); i++) {
    		if(sectionNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
    			Element sectionNode = (Element) sectionNodes.item(i);
    			String sectionXmlId = sectionNode.getTagName();
    			SearchFieldSectionEnum section = SearchFieldSectionEnum.lookupByXmlName(sectionXmlId);
    			if(section != null) {
    				sections.put(section, sectionNode);
    			}
    		}
    	}
		return sections;
	}

}
