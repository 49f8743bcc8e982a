/*
 * Exposes each attribute known to the SearchConfigAPI as a search field, building every field when
 * it is requested instead of storing any. A global field id is the group prefix followed by a
 * 16-character attribute id. extractAttributeId parses that shape, and getFieldById and
 * getFieldsByFilter turn it into a frozen SearchField through makeSearchField. The lookup and
 * remap methods convert between the global id, the section-local id and the dotted public id. The
 * constructor flags refprop and extended choose the prefixes and sections, and typeOfAttributes is
 * a bit mask that picks which attributes getFieldsByFilter lists.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.DisplayExampleUtils;
import com.dorviza.webcenter.search.fields.PublicFieldIdEncoding;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldFilter;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

public class AttributesSearchFieldGroup extends AbstractSearchFieldGroup
{
	private static final long serialVersionUID = 1L;
	/**
	 * Used by remapInFieldId as the new attribute id when remapData has no mapping for the old
	 * one, so the remapped field id keeps its prefix-plus-16-characters shape.
	 */
	private static String DELETED_ATTR_ID="01234_0123456789";

	/**
	 * prefix starts global field ids and differs between normal and extended groups, while
	 * localfieldprefix starts section-specific ids and is the same for both; the section enum is
	 * what tells those two groups apart.
	 */
	private final String prefix, localfieldprefix;
	private final SearchFieldSectionEnum section;
	private final SearchFieldExcelSection excelSection;
	private final String dataDescriptionSection;

	/**
	 * Bounds of the 16-character attribute id inside a global field id. With prefix "db_attr_" (8
	 * chars) the id spans 8 to 24, and with "db_attr_ext_" (12 chars) it spans 12 to 28.
	 */
	private final int indexStartId, indexEndId;
	/**
	 * Bit mask compared against Attribute.getType() in getFieldsByFilter; the values 4, 8 and 16
	 * also pick a fallback category in the constructor and a translation key.
	 */
	private int typeOfAttributes;
	private boolean extended;
	private boolean refprop;
	/**
	 * Dotted public id prefix split into segments, for example "a.b" becomes ["a","b"], so public
	 * ids can be matched segment by segment.
	 */
	private String[] publicidprefix;

	public AttributesSearchFieldGroup(boolean extended, int typeOfAttributes, SearchConfigAPI api, String publicidprefix,boolean visible)
	{
		// Convenience form that always builds a non-refprop group.
		this(extended, typeOfAttributes, api, publicidprefix, false,visible);
	}
	public AttributesSearchFieldGroup(boolean extended, int typeOfAttributes, SearchConfigAPI api, String publicidprefix, boolean refprop,boolean visible)
	{
		// The group key passed to the superclass is REFPROPS when refprop is set, whatever
		// extended is; otherwise ATTR_EXTENDED or ATTR.
		super(refprop?"REFPROPS":(extended ? "ATTR_EXTENDED" : "ATTR"),api,visible);
		this.extended=extended;
		this.refprop=refprop;
		this.typeOfAttributes=typeOfAttributes;
		// split takes a regex, so the dot is escaped to split on literal dots.
		this.publicidprefix=publicidprefix.split("\\.");

		if (!refprop)
		{
			// refprop overrides extended for the prefixes only; section and excelSection below
			// still follow extended.
			this.prefix = (extended ? "db_attr_ext_" : "db_attr_");
			this.localfieldprefix="db_attr_";
		} else
		{
			this.prefix = "db_refprop_";
			this.localfieldprefix="db_refprop_";
		}

		this.section=(extended ? SearchFieldSectionEnum.EXTENDED : SearchFieldSectionEnum.NORMAL);
		this.excelSection=(extended ? SearchFieldExcelSection.EXTENDED_ATTRIBUTES : SearchFieldExcelSection.BASIC_ATTRIBUTES);

		indexStartId = prefix.length();
		// Attribute ids are assumed to be exactly 16 characters; every parse in this class relies
		// on this fixed width.
		indexEndId = prefix.length() + 16;

		this.visibleInDashboardGallery = false;
		this.dashboardGalleryPriority = 9;
		this.isFavorite = true;

		// Only 4, 8 and 16 set the fallback category and labels; any other mask leaves the
		// inherited values unchanged and gives no data-description section.
		if (typeOfAttributes == 4)
		{
			this.fallbackCategory = "PROJINFO";
			this.fallbackCategoryLabel = "FIELDGROUP_PROJINFO";
			this.dashboardBlockLabel = "ATTRIBUTE";
			this.dataDescriptionSection="project";
		}else if (typeOfAttributes == 8)
		{
			this.fallbackCategory = "DOCINFO";
			this.fallbackCategoryLabel = "FIELDGROUP_DOCINFO";
			this.dashboardBlockLabel = "ATTRIBUTE";
			this.dataDescriptionSection="docversion";
		}else if (typeOfAttributes == 16)
		{
			this.fallbackCategory = "TASKINFO";
			this.fallbackCategoryLabel = "FIELDGROUP_TASKINFO";
			this.dashboardBlockLabel = "PROJ_IS_TASK_SPECS";
			this.dataDescriptionSection="task";
		}else
		{
			this.dataDescriptionSection=null;
		}

		
	}

	/**
	 * Returns the 16 characters after the prefix when the id starts with the prefix (compared
	 * case-insensitively), is long enough, and that slice passes IdGenerator.isIDFormat; otherwise
	 * returns null. Longer ids are accepted here, so callers that need an exact field id must also
	 * check the length.
	 */
	private String extractAttributeId(String fieldId)
	{
		if (null!=fieldId && fieldId.toLowerCase().startsWith(prefix.toLowerCase()) && fieldId.length()>=indexEndId)
		{
			String id=fieldId.substring(indexStartId, indexEndId);
			if (IdGenerator.isIDFormat(id)) return id; 
		}
		return null;
	}

	/**
	 * Builds the full field definition for one attribute, or returns null when the API does not
	 * know the attribute id. Most settings come from if-else chains over isRS, isDocReferenceType,
	 * the unit type id and the unit's decimal support, so the order of the tests decides which
	 * settings win.
	 */
	private SearchField makeSearchField(String attrId)
	{
		Attribute attr = this.api.getAttribute(attrId);

		if (attr == null) return null;

		AttributeUnit unitInfo = api.getAttributeUnitById(attr.getUnitTypeID());

		// The global id uses prefix and the section-specific id uses localfieldprefix. For an
		// extended group these are "db_attr_ext_<id>" and "db_attr_<id>".
		SearchField field = new SearchField(prefix + attrId);
		field.setSectionSpecificFieldId(localfieldprefix + attrId);
		field.setSection(section);
		field.setIndexSortingKey(field.getFieldId());
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());

		//  Facet linking ---------------------
		if (!extended && !refprop)
		{
			// Facets are set only for normal, non-refprop groups, and only for these three unit
			// ids or units with decimal support; any other attribute gets no facet info, which
			// leaves it out of FACETS filtering.
			if ("00001_0000000001".equalsIgnoreCase(attr.getUnitTypeID()))
				field.setFacetInfo("facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE, true);

			else if ("00001_0000000020".equalsIgnoreCase(attr.getUnitTypeID()))
				field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME, SearchFieldFacetConfig.FacetValueFormat.DATE, false);

			else if ("00001_0000000002".equalsIgnoreCase(attr.getUnitTypeID()))
				field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.LONGRANGE, false);

			else if (unitInfo != null && unitInfo.supportDecimalPoint())
				field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE, false);

		}

		//  Fields matching for search criterion set ---------------------
		if (attr.isRS())
			field.setSearchCriterionType(SearchCriterionConfig.RESTRICTEDSET(false, true));
		else if (attr.isDocReferenceType())
		{
			// The restricted-set test comes before this one, so an attribute that is both
			// restricted-set and document-reference gets the restricted-set criterion.
			field.setSearchCriterionType(SearchCriterionConfig.DOCUMENTREFERENCE);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.DOCVERSIONS);
			field.addConfiguratorType("displaymode", "dashboard_only");
			field.setDisplayOption("listtype", "alldoc");
		} else if ("00001_0000000021".equalsIgnoreCase(attr.getUnitTypeID()))
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true));
		else if (StringUtils.checkForValue(attr.getRestrictedSetID()))
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, false));
		else if ("00001_0000000020".equalsIgnoreCase(attr.getUnitTypeID()))
			field.setSearchCriterionType(SearchCriterionConfig.DATE);
		else if ("00001_0000000001".equalsIgnoreCase(attr.getUnitTypeID()) || "00001_0000000021".equalsIgnoreCase(attr.getUnitTypeID()))
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true));
		else if ("00001_0000000002".equalsIgnoreCase(attr.getUnitTypeID()))
			field.setSearchCriterionType(SearchCriterionConfig.INT);
		else
			field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
		
		//  Cell display ---------------------
		field.setCellDisplayType("default");
		// The default set just above stays in place for any attribute that none of these branches
		// match.
		if (attr.isDocReferenceType())
			field.setCellDisplayType("documents");
		else if ("00001_0000000021".equalsIgnoreCase(attr.getUnitTypeID()))
			field.setCellDisplayType("richtext");
		else if ("00001_0000000020".equalsIgnoreCase(attr.getUnitTypeID()))
		{
			field.setDisplayOption("date_render_type", "attribute_preference");
			field.setDisplayOption("mode", "past_and_future");
		} else if ("00001_0000000003".equalsIgnoreCase(attr.getUnitTypeID()))
			field.setDisplayOption("float_decimals_mode", "no_roundoff");

		// The document-reference test comes after the date, rich-text, integer and decimal tests,
		// so those unit checks take precedence for the Excel and SDK render types.
		if ("00001_0000000020".equalsIgnoreCase(attr.getUnitTypeID()))
		{
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		} else if ("00001_0000000021".equalsIgnoreCase(attr.getUnitTypeID()))
		{
			field.setCellDisplayTypeExcel(SearchFieldExcelType.HTMLASPLAINTEXT);
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.RICHTEXT);
		} else if ("00001_0000000002".equalsIgnoreCase(attr.getUnitTypeID()))
		{
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		} else if (unitInfo != null && unitInfo.supportDecimalPoint())
		{
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		} else if (attr.isDocReferenceType())
		{
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DOCREF);
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DOCUMENTS);
		} else
		{
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		}

		
		// Places the field in the basic or extended Excel section chosen in the constructor, with
		// display order 0.
		field.setExcelDisplayOrder(excelSection,0);

		//  Parameter field ---------------------
		if (!refprop)
			field.setFieldTag(SearchFieldGroupTag.ATTRIBUTE);
		else
			field.setFieldTag(SearchFieldGroupTag.REFERENCEPROP);

			
		// Restricted-set attributes get a queryable dropdown whose values come from the list
		// "restrsetentry_" plus the restricted-set id.
		if (attr.isRS())
		{
			field.setParameterFieldType("xdropdown");
			field.getDropdownConfig().setSupportsQuery(true);
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.NAME);
			field.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.RESTRICTED_SET);
			field.getDropdownConfig().addValuesGroup().setDropdownDynamicEntriesValuesListId("restrsetentry_" + attr.getRestrictedSetID(), "db_value", "db_value", null);

			// Filtering is turned off in the dropdown when the unit is a measurement type or the
			// date unit id.
			if (AttributeUnit.isMeasurementType(attr.getUnitTypeID()) || "00001_0000000020".equals(attr.getUnitTypeID()))
				field.setDisplayOption("disable_filtering", "1");

			// Values are joined with " | " and split again with the matching regex, a whitespace,
			// a pipe and a whitespace, so both options must change together.
			field.setDisplayOption("valueSeparator", " | ");
			field.setDisplayOption("valueSeparatorRegex", "\\s\\|\\s");
		} else if (attr.isDocReferenceType())
			field.setParameterFieldType("docref");
		else if ("00001_0000000020".equalsIgnoreCase(attr.getUnitTypeID()))
			field.setParameterFieldType("date");
		else if ("00001_0000000002".equalsIgnoreCase(attr.getUnitTypeID()))
			field.setParameterFieldType("integer");
		else if (unitInfo != null && unitInfo.supportDecimalPoint())
			field.setParameterFieldType("float");
		else
		{
			field.setParameterFieldType("text");
			field.setDisplayOption("valueSeparator", " | ");
			field.setDisplayOption("valueSeparatorRegex", "\\s\\|\\s");
		}

		// Document-reference and date attributes that are not integer, decimal or restricted-set
		// fall into the empty branch and get no facet-picking editor.
		if ("00001_0000000002".equalsIgnoreCase(attr.getUnitTypeID()))
			field.setEditorForFacetPicking("range_integer");
		else if (unitInfo != null && unitInfo.supportDecimalPoint())
			field.setEditorForFacetPicking("range_float");
		else if (attr.isRS())
			field.setEditorForFacetPicking("xdropdown");
		else if (attr.isDocReferenceType()  || "00001_0000000020".equalsIgnoreCase(attr.getUnitTypeID()))		
			;
		else
			field.setEditorForFacetPicking("text");
		

		//  Rules ---------------------
		if ("00001_0000000002".equalsIgnoreCase(attr.getUnitTypeID()))
			field.setRuleType(ConditionType.INTEGER, "value");
		else if (unitInfo != null && unitInfo.supportDecimalPoint())
			field.setRuleType(ConditionType.fromTypes("float", unitInfo.getName()), "value");
		else if (attr.isRS())
		{
			// A restricted-set attribute with unit id 00001_0000000001 gets the pipe-splitting
			// enum rule; any other restricted-set unit gets the plain enum rule.
			if ("00001_0000000001".equalsIgnoreCase(attr.getUnitTypeID()))
				field.setRuleType(ConditionType.ENUM_SPLITBYPIPE, "value");
			else
				field.setRuleType(ConditionType.ENUM, "value");
		} else if (attr.isDocReferenceType())
			field.setRuleType(ConditionType.TEXT, "value");
		else if ("00001_0000000020".equalsIgnoreCase(attr.getUnitTypeID()))
			field.setRuleType(ConditionType.DATE, "value");
		else if ("00001_0000000021".equalsIgnoreCase(attr.getUnitTypeID()))
			field.setRuleType(ConditionType.HTML, "value");
		else
			field.setRuleType(ConditionType.TEXT_SPLITBYPIPE, "value");
		
		field.addConfiguratorType("attributes");

		if (attr.isDocReferenceType())
		{
			// Document-reference fields get a document-list example and document previewers but
			// never call setSupportsEditing, unlike every other branch below.
			field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(),DisplayExampleUtils::buildDocumentListExample);

			field.addPreviewer("documents");
			field.addPreviewer("docnames");
		} else if (attr.isRS())
		{
			// Restricted-set attributes still choose their data-description example by unit: date,
			// number (integer or decimal), or text.
			if (attr.getUnitTypeID().equals("00001_0000000020"))
			{
				field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(),DisplayExampleUtils::buildDateExample);
			}else if (attr.getUnitTypeID().equals("00001_0000000002") ||
					(unitInfo != null && unitInfo.supportDecimalPoint()))
			{
				field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(),DisplayExampleUtils::buildNumberExample);
			}
			else
			{
				field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(),DisplayExampleUtils::buildTextExample);
			}
			
			field.setEditorForInlineEditing("xdropdown");
			field.setHandlerForInlineEditing("default");
			field.addPreviewer("simplevalue");
			field.addPreviewer("metaforcascadingfiltering");
			field.setSupportsEditing(true);
		} else if (attr.getUnitTypeID().equals("00001_0000000020"))
		{
			field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(),DisplayExampleUtils::buildDateExample);
			field.setEditorForInlineEditing("date");
			field.setHandlerForInlineEditing("date");
			field.addPreviewer("date");
			field.addPreviewer("metaforcascadingfiltering");
			field.setSupportsEditing(true);
		} else if (attr.getUnitTypeID().equals("00001_0000000001"))
		{
			field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(),DisplayExampleUtils::buildTextExample);
			field.setEditorForInlineEditing("text");
			field.setHandlerForInlineEditing("default");
			field.addPreviewer("simplevalue");
			field.addPreviewer("metaforcascadingfiltering");
			field.setSupportsEditing(true);
		} else if (attr.getUnitTypeID().equals("00001_0000000021"))
		{
			field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(),DisplayExampleUtils::buildRichTextExample);
			field.setEditorForInlineEditing("richtext");
			field.setHandlerForInlineEditing("default");
			field.addPreviewer("simplevalue");
			field.addPreviewer("metaforcascadingfiltering");
			field.setSupportsEditing(true);
		} else if (attr.getUnitTypeID().equals("00001_0000000002") ||
				(unitInfo != null && unitInfo.supportDecimalPoint()))
		{
			field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(),DisplayExampleUtils::buildNumberExample);
			field.setEditorForInlineEditing("numeric");
			field.setHandlerForInlineEditing("default");
			field.addPreviewer("simplevalue");
			field.addPreviewer("metaforcascadingfiltering");
			field.setSupportsEditing(true);
		}else
		{
			field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(),DisplayExampleUtils::buildTextExample);
			field.setEditorForInlineEditing("text");
			field.setHandlerForInlineEditing("default");
			field.addPreviewer("simplevalue");
			field.addPreviewer("metaforcascadingfiltering");
			field.setSupportsEditing(true);
		}

		// Applies to every branch above, so editing stays limited to admins whatever the unit
		// type.
		field.setOnlySupportsEditingByAdmin(true);
		
		
		// With a language tag, the column label is the tag's entries alone and the custom label is
		// name, " (", tag entries, ")". For name "Weight" and tag entries E this gives "Weight ("
		// E ")".
		if (StringUtils.checkForValue(attr.getLanguageTag()))
		{
			field.setColumnDisplayLabelEntries(LabelEntryEncodingUtil.convertStringToLabelEntries(attr.getLanguageTag()));

			field.setCustomLabelEntries(
					(LabelEntry[]) ArrayUtils.addAll(
							ArrayUtils.addAll(
									new LabelEntry[]{LabelEntry.makeStaticStringLabelEntry(attr.getName()),LabelEntry.makeStaticStringLabelEntry(" (")},
									LabelEntryEncodingUtil.convertStringToLabelEntries(attr.getLanguageTag())
									),
							new LabelEntry[]{LabelEntry.makeStaticStringLabelEntry(")")})
							);
		} else
		{
			field.setColumnDisplayLabelEntry(LabelEntry.makeStaticStringLabelEntry(attr.getName()));
			field.setCustomLabelEntries(new LabelEntry[] {LabelEntry.makeStaticStringLabelEntry(attr.getName())} );
		}

		
		//  Units ---------------------
		String metricUnitId = unitInfo != null ? unitInfo.getMetricConversionId() : null;
		// Units are set only when both conversion ids are present and differ; either missing or
		// both equal leaves the field without units.
		String imperialUnitId = unitInfo != null ? unitInfo.getImperialConversionId() : null;

		if (StringUtils.checkForValue(metricUnitId) && StringUtils.checkForValue(imperialUnitId) && !metricUnitId.equals(imperialUnitId))
		{
			String metricUnitKey = "", imperialUnitKey = "";

			// Takes the target name of the conversions whose ids match. If the list has several
			// matches, the last one wins, and if either is not found the field gets no units.
			Vector<Conversion> conversionList = unitInfo.getConversionList();
			for (Conversion conv : conversionList)
			{
				if (conv.getObjectID().equals(metricUnitId))
					metricUnitKey = conv.getToName();
				if (conv.getObjectID().equals(imperialUnitId))
					imperialUnitKey = conv.getToName();
			}

			if (StringUtils.checkForValue(metricUnitKey) && StringUtils.checkForValue(imperialUnitKey))
				field.setUnits(new SearchFieldUnit(metricUnitKey, metricUnitKey, imperialUnitKey));
		}

		//  Functionality ---------------------
		field.setMultiValueResult(false);

		// Document references are typed as text and checked first, ahead of any unit test.
		if (attr.isDocReferenceType())
			field.setDataType(SearchFieldDataType.TEXT);
		else if (attr.getUnitTypeID().equals("00001_0000000020"))
			field.setDataType(SearchFieldDataType.DATE);
		else if (attr.getUnitTypeID().equals("00001_0000000001") || attr.getUnitTypeID().equals("00001_0000000021"))
			field.setDataType(SearchFieldDataType.TEXT);
		else if (attr.getUnitTypeID().equals("00001_0000000002"))
			field.setDataType(SearchFieldDataType.INT);
		else if (unitInfo != null && unitInfo.supportDecimalPoint())
			field.setDataType(SearchFieldDataType.FLOAT);
		else
			field.setDataType(SearchFieldDataType.TEXT);

		if (attr.isRightToLeft())
			field.setDisplayOption("righttoleft", "1");

		field.setSupportsViewList(true);

		//  Actions ---------------------
		if (!attr.isDocReferenceType())
		{
			// Each non-document-reference branch above sets supportsEditing to true, so batch
			// actions end up on for all of them.
			field.setSupportsBatchActions(field.getSupportsEditing());
			field.setBatchActionConfigOption("fieldId", field.getFieldId());

			String unitTypeName="";
			if (unitInfo == null)
				unitTypeName = "TEXT";
			else if (unitInfo.getType() == 2)
				unitTypeName = "FLOAT";
			else if (unitInfo.getType() == 1)
				unitTypeName = "NUMBER";
			else if (unitInfo.getType() == 3)
				unitTypeName = "UNITS";
			else if (unitInfo.getType() == 4)
				unitTypeName = "DATETIME";
			else if (unitInfo.getType() == 5)
				unitTypeName = "RICHTEXT";
			else if (unitInfo.getType() == 6)
				unitTypeName = "DOCREF";
			else
				unitTypeName = "TEXT";

			// The chain maps unit types 1 to 6 to names, and null or any other type gives TEXT.
			unitTypeName = unitTypeName.toLowerCase();
		}

		field.setSupportsDesignPanel(true);
		field.setSupportsLabel(true);
		// Extended attribute fields do not support sorting.
		field.setSupportsSorting(!extended);

		// The attribute dependency is what lookupPublicFieldIdByFieldId reads back through
		// getExternalReferenceId; the restricted-set dependency is added only when an id is
		// present.
		field.addExternalDependencyId(SearchFieldDatabaseReference.ATTRIBUTE, attrId);
		if (StringUtils.checkForValue(attr.getRestrictedSetID()))
			field.addExternalDependencyId(SearchFieldDatabaseReference.RESTRICTED_SET, attr.getRestrictedSetID());

		// Runs after every earlier setter so that refprop fields lose the design panel, the label
		// and the search criterion even though earlier branches set them.
		if (this.refprop)
		{
			field.setSupportsDesignPanel(false);
			field.setSupportsLabel(false);
			field.setSearchCriterionType(null);
		}

		// Kept as the final step so all settings above are in place when the field is frozen.
		field.freeze();

		return field;
	}

	@Override
	public SearchField getFieldById(String fieldId)
	{
		String id = extractAttributeId(fieldId);
		// Requires the exact length prefix plus 16, so ids with a suffix after the attribute id
		// are rejected here even though extractAttributeId accepts them.
		if (id != null && fieldId.length() == this.indexEndId) return makeSearchField(id);
		return null;
	}

	@Override
	public SearchField lookupFieldBySectionAndLocalFieldName(SearchFieldSectionEnum section,String localFieldName)
	{
		// Matches only this group's section and a case-sensitive local prefix, then rebuilds the
		// global id. For an extended group, "db_attr_<id>" becomes "db_attr_ext_<id>".
		if (section==this.section && localFieldName.startsWith(this.localfieldprefix))
		{
			return getFieldById(this.prefix+localFieldName.substring(this.localfieldprefix.length()));
		}

		return null;
	}

	@Override
	public String lookupFieldIdByPublicFieldId(List<String> publicid)
	{
		// The public id must have exactly one segment more than the prefix. With prefix ["a","b"],
		// ["a","b","X"] is checked and ["a","X"] returns null.
		if (publicid.size()==this.publicidprefix.length+1)
		{
			for (int i=0;i<this.publicidprefix.length;i++)
				if (!publicid.get(i).equals(this.publicidprefix[i])) return null;

			String nameOrId=publicid.get(this.publicidprefix.length);
			// A token in id format becomes the field id directly, with no attribute lookup. Any
			// other token is treated as an attribute name and resolved through the API; an unknown
			// name gives null.
			if (IdGenerator.isIDFormat(nameOrId))
			{
				return this.prefix+nameOrId;
			}else
			{
				Attribute roleByName=this.api.getAttributeByName(nameOrId);
				if (roleByName!=null)
				  return this.prefix+roleByName.getObjectID();
			}
		}

		return null;
	}

	@Override
	public String lookupPublicFieldIdByFieldId(String fieldid, SearchPublicFieldIdReverseLookupTypeEnum lookupType)
	{
		// Only exact field ids of this group resolve, since getFieldById checks the length;
		// anything else, or any lookup type not listed below, returns null.
		SearchField field=getFieldById(fieldid);
		if (field!=null)
		{
			Attribute attr=this.api.getAttribute(field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE));
			String publicidprefixstr=org.apache.commons.lang3.StringUtils.join(this.publicidprefix, '.');

			// DOCS gives both the name form and the id form joined by " OR ". NAME escapes the
			// name for the brackets, and ID uses the raw object id.
			if (lookupType==SearchPublicFieldIdReverseLookupTypeEnum.DOCS)
				return publicidprefixstr+"["+attr.getName()+"] OR "+publicidprefixstr+"["+attr.getObjectID()+"]";
			else if (lookupType==SearchPublicFieldIdReverseLookupTypeEnum.NAME)
				return publicidprefixstr+"["+PublicFieldIdEncoding.escapeStringBetweenBraces(attr.getName())+"]";
			else if (lookupType==SearchPublicFieldIdReverseLookupTypeEnum.ID)
				return publicidprefixstr+"["+attr.getObjectID()+"]";

		}
		return null;
	}

	@Override
	public Pair<String, String> findFieldIdPrefixInString(String prefixedString)
	{
		// Splits a string into the field id and what follows it, dropping one leading underscore.
		// For "db_attr_" plus a 16-character id plus "_sum", this returns the first 24 characters
		// and "sum".
		String id=extractAttributeId(prefixedString);
		if (id!=null)
		{
			String part1=prefixedString.substring(0,this.indexEndId);
			String part2=prefixedString.substring(this.indexEndId);
			if (part2.startsWith("_")) part2=part2.substring(1);

			return new Pair<String,String>(part1,part2);
		}
		return null;
	}

	@Override
	public String remapInFieldId(SearchFieldSectionEnum section,String oldFieldId, SearchDependenciesRemapData remapData,RemapErrorHandler errorLogger)
	{
		// A null section means oldFieldId is a global id with the group prefix; otherwise it is a
		// section-local id with localfieldprefix, and the result keeps the same form.
		if (section==null)
		{
			String oldId=extractAttributeId(oldFieldId);
			if (null!=oldId && oldFieldId.length()==this.indexEndId)
			{
				String newId=remapData.lookup(SearchFieldDatabaseReference.ATTRIBUTE, oldId);
				// An id with no mapping is replaced rather than dropped, so a field id is still
				// returned.
				if (newId==null) newId=DELETED_ATTR_ID;
				return this.prefix+newId;
			}
		}else
		{
			// This local check is case-sensitive and needs the exact length localfieldprefix plus
			// 16, unlike extractAttributeId's case-insensitive prefix test.
			if (oldFieldId.startsWith(this.localfieldprefix) && oldFieldId.length()==this.localfieldprefix.length()+16)
			{
				String oldId=oldFieldId.substring(this.localfieldprefix.length(),this.localfieldprefix.length()+16);
				if (IdGenerator.isIDFormat(oldId))
				{
					String newId=remapData.lookup(SearchFieldDatabaseReference.ATTRIBUTE, oldId);
					if (newId==null) newId=DELETED_ATTR_ID;
					return this.localfieldprefix+newId;
				}
			}
		}

		return null;
	}

	@Override
	public Iterator<SearchField> iterator()
	{
		// The iterator yields no fields; getFieldsByFilter is where this group lists its fields.
		Iterator<SearchField> iter = Collections.EMPTY_LIST.iterator();
		return iter;
	}

	@Override
	public List<SearchField> getFieldsByFilter(SearchFieldFilter filter)
	{
		// Scans every attribute from the API. A null table gives an empty list.
		Hashtable<String, Attribute> attributes = api.getAllAttributes();
		List<SearchField> searchFields = new ArrayList<>();

		if (null != attributes)
		{
			for (String attrId : attributes.keySet())
			{
				Attribute attr = attributes.get(attrId);

				// All bits of typeOfAttributes must be set in the attribute's type. With mask 4, a
				// type of 12 (8 plus 4) matches and a type of 8 does not.
				if ((attr.getType() & this.typeOfAttributes) == this.typeOfAttributes)
				{
					SearchField field = getFieldById(prefix + attrId);
					boolean add = false;

					// DOCUMENTATION and VIEW take every matching attribute, FACETS only fields
					// with facet info, RULE only fields with the requested rule type, and any
					// other filter type takes none.
					switch (filter.getFilterType())
					{
					case DOCUMENTATION:
					case VIEW:
						add = true;
						break;
					case FACETS:
						add = field.hasFacetInfo();
						break;
					case RULE:
						add = field.hasRuleType(filter.getRuleType());
						break;
					default:
						break;
					}

					if (add)
					{
						// The filter regex is run with find against the filter's translation of
						// the field, so a partial match is enough.
						if (filter.getFilterAsRegex().matcher(filter.translateField(field)).find())
						{
							searchFields.add(field);
						}
					}
				}
			}

		}

		return searchFields;
	}
	
	@Override
	public String getGroupTranslationKey()
	{
		// refprop groups always use FIELDGROUP_REFPROPS. Otherwise 16, 8 and 4 are tested as exact
		// values, so a combined mask such as 12 falls through to FIELDGROUP_ATTR.
		if (!this.refprop)
		{
			if (this.typeOfAttributes==16) return "FIELDGROUP_SPECIFICATION";
			if (this.typeOfAttributes==8) return "FIELDGROUP_DOCATTR";
			if (this.typeOfAttributes==4) return "FIELDGROUP_PROJATTR";
			return "FIELDGROUP_ATTR";
		} else
		{
			return "FIELDGROUP_REFPROPS";
		}
		
	}

	@Override
	public int compareNaturalOrder(String fieldId1, String fieldId2)
	{
		// Reports every pair of field ids as equal.
		return 0;
	}
}
