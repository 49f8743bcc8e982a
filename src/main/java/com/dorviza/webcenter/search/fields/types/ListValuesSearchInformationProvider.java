/*
 * Builds a search over the rows of one list, with the list chosen by the page name. init must run
 * first: it takes the list name from the page name, loads the list and its columns, and fills the
 * searcher settings map. It then adds an internal field group and a static group with one text
 * field per list column, each given a public id. The other methods read what init stored:
 * getDefaultSearch shows every column, and getExtraInfoFieldId returns the key column name.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.PublicFieldIdEncoding;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenu;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

@SuppressWarnings("boxing")
public class ListValuesSearchInformationProvider extends FixedPageSearchInformationProvider
{

	private final static Logger log = LogMgr.getLogger(ListValuesSearchInformationProvider.class);

	/**
	 * Primary key column name worked out from the list columns in init; it is both the searcher's
	 * column id and the extra info field id, and stays null until init has run.
	 */
	private String columnId;

	/**
	 * List found in init; it supplies the database table and the object id put on every field.
	 */
	private WcList wcList;

	/**
	 * Column names of the list, read in init; they give both the field set and the default display
	 * columns.
	 */
	Vector<String> listcolumns;

	public ListValuesSearchInformationProvider(String typeID, String basePageName, String pageTitle)
	{
		super(typeID, basePageName, pageTitle);
	}

	@Override
	public void init(SearchConfigAPI configAPI)
	{
		this.configAPI = configAPI;
		boolean facetingShortcut = false;
		// A page name with no underscore holds no list name, so init stops with an
		// illegal-argument error.
		if(basePageName.contains("_"))
		{

			// Drops everything up to and including the first underscore, e.g.
			// "lists_colors~unique" gives "colors~unique", and "a_b_c" gives "b_c".
			String wcListName = basePageName.replaceFirst("^[^_]*_", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// A trailing ~unique is cut off before the lookup and turns on the faceting shortcut
			// setting instead, so "colors~unique" looks up "colors".
			if(wcListName.endsWith("~unique")) //$NON-NLS-1$
			{
				facetingShortcut = true;
				wcListName = wcListName.substring(0, wcListName.length() - "~unique".length()); //$NON-NLS-1$
			}
			wcList = configAPI.getList(wcListName);
			// An unknown list name ends init here with an illegal-argument error.
			if(wcList == null)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "No such list"); //$NON-NLS-1$
				// should
				// add
				// an
				// id??
			}
			else
			{
				try
				{
					listcolumns = wcList.getListColumns();
				}
				catch (ParserConfigurationException | SAXException | IOException e1)
				{
					// A parse or I/O failure while reading the columns is only logged, not
					// rethrown.
					log.log(Level.SEVERE, "Could not load wcList with name " + wcListName); //$NON-NLS-1$
				}
			}

		}
		else
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Please pass a list name");
		}

		columnId = WcList.generatePrimaryKeyName(listcolumns);

		// Settings read by the searcher: the list's table, its key column and the identifying
		// chars of list-value objects; the faceting flag is added only when set, with value "1".
		searcherConfigMap = new HashMap<String, String>();
		searcherConfigMap.put("searcherprop_tablename", wcList.getWcrDatabaseTable()); //$NON-NLS-1$
		searcherConfigMap.put("searcherprop_columnid", columnId); //$NON-NLS-1$
		searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.LISTVALUE.getIdentifyingChars()); //$NON-NLS-1$
		if(facetingShortcut)
		{
			searcherConfigMap.put("searcherprop_listsearchfacetingshortcut", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		fields = new SearchFields();
		// The internal group goes in first; both callbacks are empty because this type offers no
		// inline actions and no focus on a single field.
		fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup(inlineActions -> {
			// No inline actions are currently supported in this info type
		}, (focusLayout) -> {
			// No context focus on a single field is supported for now
		}));

		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
		fields.addGroup(fieldsgroup);

		// Every column gets the same text settings and the same translated label, so columns
		// differ only by their ids and index keys.
		for (String columnName : listcolumns)
		{
			// The id comes from getFieldIdForColumn and is also used as the section-specific id.
			SearchField field = new SearchField(getFieldIdForColumn(columnName));
			field.setSectionSpecificFieldId(getFieldIdForColumn(columnName)); // db_column_xxx_yyy_zzz
			field.setSection(SearchFieldSectionEnum.NORMAL);

			// The index keys are the raw column name, not the lowercased field id.
			field.setIndexSortingKey(columnName);
			field.setIndexSearchingKey(columnName);

			field.setCellDisplayType("default"); //$NON-NLS-1$

			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

			field.setSearchCriterionType(
					SearchCriterionConfig.QUERYDROPDOWN(false,
							SearchQueryInterpretationModeEnum.DEFAULT,
							false, true)
					);

			field.setParameterFieldType("text");

			field.setRuleType(ConditionType.TEXT, "value");

			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", //$NON-NLS-1$
					"SEARCHFIELD_LISTVALUESNAME")); //$NON-NLS-1$

			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT); // this could be
			// updated with searchcolumn info

			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.LISTVALUE);
			// Links each field to its list through the list's object id.
			field.setDisplayOption("list_id", wcList.getObjectID()); //$NON-NLS-1$

			// Frozen after every setter call and before it joins the group.
			field.freeze();

			fieldsgroup.add(field);

			// Maps the public id, e.g. listentry.column[...] with the escaped name, onto the
			// internal field id.
			fieldsgroup.makePublic(getPublicIdForColumn(columnName), field.getFieldId());

		}

	}

	/**
	 * @param columnName the list column name
	 * @return the public field id for the given list column
	 */
	public static String getPublicIdForColumn(String columnName)
	{
		// Wraps the escaped column name in brackets after the listentry.column prefix.
		return "listentry.column[" + PublicFieldIdEncoding.escapeStringBetweenBraces(columnName) + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * @param columnName the list column name
	 * @return the internal field id for the given list column
	 */
	public static String getFieldIdForColumn(String columnName)
	{
		// Example: "Col~Name" gives "db_column_col_name"; names that differ only in case, or in ~
		// against _, give the same id.
		return "db_column_" + columnName.replace("~", "_").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public SearchInformationTypeEnum getInformationType()
	{
		return SearchInformationTypeEnum.LISTVALUE;
	}

	@Override
	public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch)
	{
		SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
		// Shows every list column in list order; this reads the columns loaded by init.
		for (String column : listcolumns)
		{
			setup.addDisplayColumn(column);
		}

		return setup;

	}

	@Override
	public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup)
	{
		// No action menus for list values; the caller gets an empty list, not null.
		return Collections.emptyList();
	}

	@Override
	public String getExtraInfoFieldId()
	{
		return columnId;
	}

}
