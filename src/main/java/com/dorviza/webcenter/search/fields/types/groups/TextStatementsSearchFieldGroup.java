/*
 * Builds, on first use, the search fields for document text statements and maps them to and from
 * public ids of the form doc.content.textcontent.statements[<language>;<content type>]. load()
 * adds three language-independent fields ("lang"), three smart-named fields ("smartName"), then
 * one field per content type (Any, Master, Translated) for each language the API reports. Every
 * field id is "textcontent_" + normalized language code + "_" + content type, and
 * getTextContentSearchFieldObject sets each field's keys, display options and capabilities from
 * those parts. The lookup, iteration and filter overrides call load() first, and the
 * prefix-checked lookups return null for foreign ids without loading.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFilter;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.fields.SearchFieldInstancingType;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.textcontent.TextContentLanguage;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TextStatementsSearchFieldGroup extends StaticSearchFieldGroup
{
	public final static String TEXTCONTENTGROUPID = "textcontentgroup";

	private static final long serialVersionUID = -824970281553027929L;
	/**
	 * Key in the JSP_Strings bundle used as the language label for the six language-independent
	 * and smart-named fields.
	 */
	private final String ANY_LANG_DESC_STR = "LABEL_ANY_LANGUAGE";

	/**
	 * Guards load() so the fields are added at most once per instance.
	 */
	private boolean loaded;
	/**
	 * Running Excel order for the BASIC_ROMD section; each created field pre-increments it, so the
	 * first field gets the constructor value plus one.
	 */
	private int excelOrder;
	private SearchConfigAPI api;
	/**
	 * Splits into four segments; a public id must match these exactly and add one dynamic segment.
	 */
	private String publicidprefix[] = "doc.content.textcontent.statements".split("\\.");
	/**
	 * Shared start of every field id; the lookup overrides test it before loading anything.
	 */
	private String prefix = "textcontent_";

	public TextStatementsSearchFieldGroup(SearchConfigAPI api, int nextROMDExcelOrder, boolean visible)
	{
		super(TEXTCONTENTGROUPID, "FIELDGROUP_TEXTCONTENT", visible);
		this.excelOrder = nextROMDExcelOrder;
		this.api = api;
		this.loaded = false;
	}

	private void load()
	{
		if (this.loaded) return;

		// Set before any field is added because getFieldById, called further down in this method,
		// itself calls load(); without this the call would recurse.
		this.loaded = true;

		Set<TextContentLanguage> allLanguageSet = api.getAllTextContentLanguages();

		// Fields for text statements in any language, followed by the smart-named variants.
		this.add(getTextContentSearchFieldObject("any", "lang", LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings",
			ANY_LANG_DESC_STR), "Any", null, ++excelOrder, false, null));

		this.add(getTextContentSearchFieldObject("any", "lang", LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings",
			ANY_LANG_DESC_STR), "Master", null, ++excelOrder, false, null));

		this.add(getTextContentSearchFieldObject("any", "lang", LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings",
			ANY_LANG_DESC_STR), "Translated", null, ++excelOrder, false, null));

		this.add(getTextContentSearchFieldObject("any", "smartName", LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings",
			ANY_LANG_DESC_STR), "Any", null, ++excelOrder, false, null));

		this.add(getTextContentSearchFieldObject("any", "smartName", LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings",
			ANY_LANG_DESC_STR), "Master", null, ++excelOrder, false, null));

		this.add(getTextContentSearchFieldObject("any", "smartName", LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings",
			ANY_LANG_DESC_STR), "Translated", null, ++excelOrder, false, null));

		for ( TextContentLanguage languageObject : allLanguageSet )
		{
			// Normalized code for the field id, e.g. "en-US" becomes "enus"; the raw code is still
			// passed for the langcode option and the language dependency.
			String languageCode = languageObject.getLanguageCode().replace("-", "").toLowerCase();
			String languageDesc = languageObject.getDescriptor();
			// Any direction other than "rtl" (case-insensitive), including null, is treated as
			// left-to-right.
			boolean isrightToLeft = "rtl".equalsIgnoreCase(languageObject.getDirection());
			String fontFamily = languageObject.getFontFamily();
			SearchField field = getTextContentSearchFieldObject(languageObject.getLanguageCode(), languageCode, LabelEntry
					.makeStaticStringLabelEntry(languageDesc), "Any",
					languageObject.getLanguageCode(), ++excelOrder, isrightToLeft, fontFamily);

			// Different language codes can map to the same field id once dashes are removed and case is lowered;
			// skip codes whose fields already exist
			if(this.getFieldById(field.getFieldId()) == null)
			{
				this.add(field);
				this.add(getTextContentSearchFieldObject(languageObject.getLanguageCode(), languageCode, LabelEntry.makeStaticStringLabelEntry(languageDesc),
					"Master", languageObject.getLanguageCode(), ++excelOrder, isrightToLeft, fontFamily));
				this.add(getTextContentSearchFieldObject(languageObject.getLanguageCode(), languageCode, LabelEntry.makeStaticStringLabelEntry(languageDesc),
					"Translated", languageObject.getLanguageCode(), ++excelOrder, isrightToLeft, fontFamily));
			}
		}
	}

	/**
	 * Creates one field from a normalized language code ("lang", "smartName" or a real code) and a
	 * content type; the raw code feeds the langcode display option and the PCM_LANGUAGE
	 * dependency.
	 */
	private SearchField getTextContentSearchFieldObject(String realLanguageCode, String languageCode, LabelEntry languageDescLableEntry,
														String contentType, String originalLanguageCode, int excelOrderInGroup, boolean rightToLeft, String fontFamily)
	{
		// Column label parts: content-type label, separator, then the language description; for
		// Any both leading parts are empty static entries.
		LabelEntry[] labelNames = new LabelEntry[]{null, null, null};
		if ("Master".equals(contentType))
		{
			labelNames[0] = LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_TEXTCONTENT_MASTER");
			labelNames[1] = LabelEntry.makeStaticStringLabelEntry(": ");
		} else if ("Translated".equals(contentType))
		{
			labelNames[0] = LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_TEXTCONTENT_TRANSLATED");
			labelNames[1] = LabelEntry.makeStaticStringLabelEntry(": ");
		} else
		{
			labelNames[0] = LabelEntry.makeStaticStringLabelEntry("");
			labelNames[1] = LabelEntry.makeStaticStringLabelEntry("");
		}
		labelNames[2] = languageDescLableEntry;

		// Example: code "enus" with "Master" gives id "textcontent_enus_Master".
		SearchField searchField = new SearchField(prefix + languageCode + "_" + contentType);
		searchField.setIndexSearchingKey("db_romd_text_" + searchField.getSectionSpecificFieldId());
		searchField.setIndexSortingKey("db_romd_text_" + searchField.getFieldId());
		searchField.setColumnDisplayLabelEntries(labelNames);
		searchField.setCellDisplayType("textcontent");
		searchField.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_ROMD, excelOrderInGroup);
		searchField.setDataType(SearchFieldDataType.TEXT);
		searchField.setRuleType(ConditionType.HTML, "value");
		searchField.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TEXTCONTENT_STATEMENT);
		searchField.setCellDisplayTypeExcel(SearchFieldExcelType.HTMLASRICHTEXT);
		searchField.setSearchCriterionType(SearchCriterionConfig.TEXTCONTENT);
		searchField.setParameterFieldType("textcontent");
		searchField.setDisplayOption("langcode", realLanguageCode);
		searchField.setDisplayOption("righttoleft", (rightToLeft ? "1" : "0"));
		searchField.setDisplayOption("fontFamily", (fontFamily));

		// The language-independent Any field is flagged noSupportForAny, its Master and Translated
		// siblings get neither option, and every other code links to the modified-date field
		// generated from the same normalized code.
		if ("lang".equals(languageCode) && "Any".equals(contentType))
		{
			searchField.setDisplayOption("noSupportForAny", "1");
		} else if (! "lang".equals(languageCode))
		{
			searchField.setDisplayOption("lastupdatedfieldid",
					TextStatementModifiedFieldGroup.generateFieldId(languageCode));
		}

		searchField.setSection(SearchFieldSectionEnum.NORMAL);
		searchField.setFieldTag(SearchFieldGroupTag.ROMD);
		searchField.setMultiValueResult(true);
		searchField.setSupportsDesignPanel(true);
		searchField.setSupportsLabel(true);
		// Language-independent fields cannot be sorted or listed; all others can and depend on the
		// language record identified by the raw code.
		if ("lang".equals(languageCode))
		{
			searchField.setSupportsSorting(false);
			searchField.setSupportsViewList(false);
		} else
		{
			searchField.setSupportsSorting(true);
			searchField.setSupportsViewList(true);
			searchField.addExternalDependencyId(SearchFieldDatabaseReference.PCM_LANGUAGE, originalLanguageCode);
		}

		// Runs after the general settings so it overrides them: the lastupdatedfieldid set above
		// is replaced, sorting and labels are switched off and the rule type is cleared. The
		// identity pattern for Master is "textcontent_%_Master".
		if ("smartName".equals(languageCode))
		{
			searchField.setDisplayOption("identityfieldpattern", prefix + "%_" + contentType);
			searchField.setDisplayOption("lastupdatedfieldid",
					TextStatementModifiedFieldGroup.generateFieldId("smartname"));
			searchField.setInstancingType(SearchFieldInstancingType.MULTI_INFORMATION_MULTI_CONFIGURATION);
			searchField.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.SMARTNAMEDFIELDIDENTITY);
			searchField.setSupportsSorting(false);
			searchField.setRuleType(null, null);
			searchField.setSupportsLabel(false);
		}

		return searchField;
	}

	@Override
	public String lookupFieldIdByPublicFieldId(List<String> publicid)
	{
		// Accepts only five segments whose first four equal the fixed prefix. Example: [doc,
		// content, textcontent, statements, "en-US;Master"] is lowercased to "en-us;master" and
		// returns "textcontent_enus_Master". The id is built from the string alone, not checked
		// against the loaded fields.
		if (publicid.size() == publicidprefix.length + 1)
		{
			for (int i = 0; i < publicidprefix.length; i++)
			{
				if (!publicid.get(i).equals(publicidprefix[i])) return null;
			}

			load();

			// dynamic part has the form "<language>;<content type>"
			String dynamicinfo = publicid.get(publicidprefix.length).toLowerCase();
			// An empty dynamic segment splits to one empty element, so the language code is empty
			// and the result is "textcontent__Any".
			String[] split = dynamicinfo.split(";");

			String languageCode = "any";
			String contentType = "any";

			if (split.length > 0) languageCode = split[0];
			if (split.length > 1) contentType = split[1];

			// "any" becomes "lang", the code load() uses for the language-independent fields.
			if ("any".equals(languageCode))
				languageCode = "lang";
			else
				languageCode = languageCode.replace("-", "");

			// Any content type other than master or translated, including a missing one, falls
			// back to Any.
			if ("master".equals(contentType))
				contentType = "Master";
			else if ("translated".equals(contentType))
				contentType = "Translated";
			else
				contentType = "Any";

			return prefix + languageCode + "_" + contentType;
		}
		return null;
	}

	@Override
	public String lookupPublicFieldIdByFieldId(String fieldid, SearchPublicFieldIdReverseLookupTypeEnum lookupType)
	{
		SearchField field = this.getFieldById(fieldid);
		// Smart-named fields have no public id.
		if (field != null && field.getSearchInstanceConfigDataType() == SearchInstanceConfigDataTypeEnum.SMARTNAMEDFIELDIDENTITY) return null;
		if (field != null && (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.DOCS || lookupType == SearchPublicFieldIdReverseLookupTypeEnum.NAME))
		{
			// Rebuilds the public id from the langcode option and the third id segment:
			// "textcontent_enus_Master" with langcode "en-US" gives
			// "doc.content.textcontent.statements[en-US;master]". Language-independent fields
			// carry langcode "any", so their ids map back to "lang" in
			// lookupFieldIdByPublicFieldId.
			String[] sectionIdParts = fieldid.split("_");
			String languageDoc = field.getDisplayOption("langcode");
			String contentType = sectionIdParts[2].toLowerCase();

			String publicidprefixstr = StringUtils.join(publicidprefix, '.');

			return publicidprefixstr + "[" + languageDoc + ";" + contentType + "]";
		}
		return null;
	}

	@Override
	public void makePublic(String publicid, String fieldid)
	{
		// Public aliases cannot be registered for this group; every call throws.
		throw new UnsupportedOperationException("Not supported...");
	}

	@Override
	public SearchField getFieldById(String fieldId)
	{
		// Ids outside the prefix return null at once, so they never trigger load().
		if (fieldId.startsWith(prefix))
		{
			load();
			return super.getFieldById(fieldId);
		} else
			return null;
	}

	@Override
	public SearchField lookupFieldBySectionAndLocalFieldName(SearchFieldSectionEnum section, String localFieldName)
	{
		if (localFieldName.startsWith(prefix))
		{
			load();
			return super.lookupFieldBySectionAndLocalFieldName(section, localFieldName);
		} else
			return null;
	}

	@Override
	public Pair<String, String> findFieldIdPrefixInString(String prefixedString)
	{
		if (prefixedString.startsWith(prefix))
		{
			load();
			return super.findFieldIdPrefixInString(prefixedString);
		}

		return null;
	}

	@Override
	public Iterator<SearchField> iterator()
	{
		// Loads first so iteration sees the full field set.
		load();
		return super.iterator();
	}

	@Override
	public List<SearchField> getFieldsByFilter(SearchFieldFilter filter)
	{
		// Loads first so the filter runs over all language fields.
		load();
		return super.getFieldsByFilter(filter);
	}

}
