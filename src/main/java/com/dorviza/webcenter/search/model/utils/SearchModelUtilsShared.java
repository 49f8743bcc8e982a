package com.dorviza.webcenter.search.model.utils;

import com.dorviza.webcenter.renderfw.smartnames.SearchModelUsedSmartNamesVisitor;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldItemSourceContext;
import com.dorviza.webcenter.search.fields.SearchFieldItemSourceType;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRules;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchItemSource;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.conditionalformatting.CellFormatting;
import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionalFormattingFieldIdCollector;
import com.dorviza.webcenter.search.model.conditionalformatting.EvalContext;
import com.dorviza.webcenter.search.model.conditionalformatting.ExternalCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.instanceconfig.types.BlockSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.FacetSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This class contains several utility methods to obtain information from the extended model that is used by the search.
 */
public abstract class SearchModelUtilsShared
{
	/**
	 * This method will collect all the fields that are actually used inside the search setup information.
	 * The method inspects all fields used in display columns, design panel items, search criteria, instanced
	 * field configurations, conditional formatting and item sources. The fields are returned as a List.
	 * All fields in this List are unique.
	 *
	 * @param info        - Search information provider that allows to look up field information.
	 * @param searchSetup - Search setup information.
	 *
	 * @return a list of SearchField objects.
	 */
	public static List<SearchField> collectUsedSearchFields ( SearchInformationProvider info, SearchSetupInformation searchSetup )
	{
		// Fields are returned in the order they are first met: display columns, design panel
		// items, criteria, instanced configurations, conditional formatting, then item sources.
		List<SearchField> fields = new ArrayList<SearchField>();
		Set<String> fieldIdsFound = new HashSet<String>();

		// From SearchDisplayColumns
		for ( SearchDisplayColumn displayColumn : searchSetup.getDisplayColumns().getList() )
		{
			String fieldId = displayColumn.getFieldId();
			SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
			// Duplicates are detected on the id of the resolved field rather than the id stored in
			// the setup; ids that do not resolve to a field are skipped.
			if ( field != null && ! fieldIdsFound.contains( field.getFieldId() ) )
			{
				fieldIdsFound.add( field.getFieldId() );
				fields.add( field );
			}
		}

		// From SearchDesignPanelItems
		for ( SearchDesignPanelItem designPanelItem : searchSetup.getDesignPanelItems().getList() )
		{
			String fieldId = designPanelItem.getFieldId();
			SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
			if ( field != null && ! fieldIdsFound.contains( field.getFieldId() ) )
			{
				fieldIdsFound.add( field.getFieldId() );
				fields.add( field );
			}
		}

		// From SearchCriteria
		for ( SearchCriterion criterion : searchSetup.getCriteriaList().getList() )
		{
			String fieldId = criterion.getFieldId();
			SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
			if ( field != null && ! fieldIdsFound.contains( field.getFieldId() ) )
			{
				fieldIdsFound.add( field.getFieldId() );
				fields.add( field );
			}
		}

		// From instanced field configurations
		if ( searchSetup.getInstancedFieldConfiguration() != null )
		{
			SearchInstancedFieldConfiguration ifc = searchSetup.getInstancedFieldConfiguration();
			for ( String instanceId : ifc.getInstancedFieldIDs() )
			{
				SearchInstanceConfig instanceConfig = ifc.getFieldInstanceConfiguration( instanceId );

				// Get the instanced field config from the instance configuration. These can be:
				//   - facet configuration
				//   - block layout configuration

				if ( instanceConfig != null && instanceConfig instanceof FacetSearchInstanceConfig )
				{
					for ( String facetId : ((FacetSearchInstanceConfig)instanceConfig).getFacetsIds() )
					{
						// Facet ids are split first because only the actual field id part can be
						// looked up.
						FacetIdData facetIdData = info.getFields().splitFacetIdString(facetId);
						String fieldId = facetIdData.getActualFieldId();
						SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
						if ( field != null && ! fieldIdsFound.contains( field.getFieldId() ) )
						{
							fieldIdsFound.add( field.getFieldId() );
							fields.add( field );
						}
					}
				}
				// A configuration that is neither a facet nor a block configuration contributes no
				// fields.
				if ( instanceConfig != null && instanceConfig instanceof BlockSearchInstanceConfig )
				{
					String fieldId = ((BlockSearchInstanceConfig)instanceConfig).getBlockFieldId();
					// A block configuration may have no block field; that case is skipped.
					if ( fieldId != null )
					{
						SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
						if ( field != null && ! fieldIdsFound.contains( field.getFieldId() ) )
						{
							fieldIdsFound.add( field.getFieldId() );
							fields.add( field );
						}
					}
				}
			}
		}

		// From conditional formatting

		Collection<String> fieldIds = collectAllFieldIdsInConditionalFormatting( searchSetup.getConditionalFormattingConfiguration() );
		for ( String fieldId : fieldIds )
		{
			SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
			if ( field != null && ! fieldIdsFound.contains( field.getFieldId() ) )
			{
				fieldIdsFound.add( field.getFieldId() );
				fields.add( field );
			}
		}

		// From itemsources

		for ( SearchFieldItemSourceContext context : SearchFieldItemSourceContext.values() )
		{
			// Item sources are kept per context and type, so every combination of the two enums
			// has to be visited.
			for(SearchFieldItemSourceType type : SearchFieldItemSourceType.values())
			{
				for ( SearchItemSource itemSource : searchSetup.getItemSources( context, type ).getList() )
				{
					String fieldId = itemSource.getFieldId();
					SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
					if ( field != null && ! fieldIdsFound.contains( field.getFieldId() ) )
					{
						fieldIdsFound.add( field.getFieldId() );
						fields.add( field );
					}
				}
			}
		}
		return fields;
	}


	/**
	 * This method will collect all smart name identifiers that occur in the Search.
	 *
	 * @param  searchSetup - Search setup information.
	 *
	 * @return a set of strings with the used smart names.
	 */
	public static Set<String> collectAllSmartNamesInSearch ( SearchSetupInformation searchSetup )
	{
		SearchModelUsedSmartNamesVisitor collector = new SearchModelUsedSmartNamesVisitor();
		return collector.getAllSmartnamesInSearch( searchSetup );
	}

    /**
     * Collect all field ids used in conditional formatting
     * @param conditionalFormattingConfiguration - The conditional formatting configuration to inspect
     * @return A collection of field IDs that are used in conditional formatting
     */
    public static Collection<String> collectAllFieldIdsInConditionalFormatting ( SearchConditionalFormattingConfiguration conditionalFormattingConfiguration )
    {
        ConditionalFormattingFieldIdCollector collector = new ConditionalFormattingFieldIdCollector();
        return collector.getAllFieldIdsInConditionalFormatting( conditionalFormattingConfiguration );
    }

    /**
     * Rounds a number that is for display. This will cut off decimals at a certain precision, so that mm in floating points e.g. does not
     * get ridiculous amounts of digits.
     *
     * @param field - the field the number belongs to
     * @param number - the number to format
     * @param userUnits - the unit location used to pick the precision of small numbers with units
     * @return the formatted number
     */
	public static String roundNumberForDisplay ( SearchField field, double number, SearchFieldUnit.UseLocation userUnits )
	{
        boolean hasUnits = (field.getUnits() != null);
        // The no_roundoff display option is honoured only for fields without units; unit fields
        // are always rounded by the branch below.
        boolean floatNoRoundoff = ("no_roundoff".equals( field.getDisplayOption( "float_decimals_mode" ) ) && ! hasUnits);

		// Starting value is Double.toString, which is returned unchanged for unitless fields that
		// are neither FLOAT nor INT, or are no_roundoff, and for NaN or infinite values, whose
		// string has no decimal point.
		String numberStr = "" + number;
		if ( hasUnits )
        {
			// Locale.ENGLISH in every format call keeps '.' as the decimal separator regardless of
			// the default locale.
			if ( number % 1.0 == 0 )
			{
				// It's a whole number - zero decimals
				numberStr = String.format( Locale.ENGLISH, "%.0f", number );
			}
			else if ( number > -1.0 && number < 1.0 )
			{
				// Fractions below 1 in magnitude get 3 decimals for metric user units and 2
				// otherwise, e.g. 0.12345 becomes "0.123" or "0.12".
				if ( userUnits == SearchFieldUnit.UseLocation.UNIT_USER_METRIC )
					numberStr = String.format( Locale.ENGLISH, "%.3f", number );
				else
					numberStr = String.format( Locale.ENGLISH, "%.2f", number );
			}
			else
			{
				// Keep four decimals after the leading zeros of the fraction, at most ten in total
				int dpPos = numberStr.indexOf( '.' );
				// Zeros right after the point are counted so that small fractional parts are not
				// rounded away, e.g. 12.0034 has 2 such zeros, giving 6 decimals and "12.003400";
				// 5.25 gives 4 decimals and "5.2500".
				if ( dpPos >= 0 )
				{
					int numDP = 0;
					dpPos += 1;
					while ( dpPos < numberStr.length() && numberStr.charAt( dpPos ) == '0' )
					{
						numDP++;
						dpPos++;
					}
					numDP += 4;
					if ( numDP > 10 )
						numDP = 10;
					numberStr = String.format( Locale.ENGLISH, "%." + numDP + "f", number );
				}
			}
        }
        else if (!floatNoRoundoff)
        {
            if (field.getDataType() == SearchFieldDataType.FLOAT)
            {
                numberStr = String.format( Locale.ENGLISH, "%.3f", number );
            }
            else if (field.getDataType() == SearchFieldDataType.INT) {
                numberStr = String.format( Locale.ENGLISH, "%.0f", number );
            }
        }
        return numberStr;
	}


	/**
	 * This method produces a deep copy of a search criterion. The search field is the actual field to create the
	 * deep copy for.
	 *
	 * @param info - search information
	 * @param features - field features used when converting the criterion value.
	 * @param oldCriterion - The original instance of the criterion to make a deep copy from.
	 * @param newFieldId - the new field ID to be used in the new search criterion. This can be the same as the field ID in the oldCriterion
	 *
	 * @return - a deep copy of the search criterion
	 */
	public static SearchCriterion deepCopyCriterion(SearchInformationProvider info, SearchFieldFeaturesInfo features, SearchCriterion oldCriterion, String newFieldId)
	{
		SearchField field = info.getFields().findFieldInformationByFieldId(newFieldId);

		// The copy is made by writing the old criterion to ValueData in STORAGE form and reading
		// it back into an empty criterion of the new field, so the value is converted to that
		// field's criterion type. newFieldId must resolve to a known field, because field is used
		// without a null check.
		SearchCriterion newCriterion = field.makeEmptySearchCriterion();
		ValueData data = new ValueData();
		oldCriterion.toValueData(data, features, SearchDataEntryOriginEnum.STORAGE);
		newCriterion.fromValueData(data, features, SearchDataEntryOriginEnum.STORAGE, null, info.getFields());
		return newCriterion;
	}

	/**
	 * This method will replace a search setup with resolved smart names by the setup it was resolved from.
	 *
	 * @param setup the search setup object to be updated
	 *
	 * @return The setup of the resolving source if there is one, otherwise the given setup
	 */
	public static SearchSetupInformation cleanupResolvedSmartNames ( SearchSetupInformation setup )
	{
		// Only one level is undone: the resolving source's setup is returned as it is, and when
		// there is no source the argument itself is returned.
		return ( setup.getResolvingSource() != null ? setup.getResolvingSource().getSetup() : setup );
	}

	/**
	 * This method will remove all runtime information from the search setup object. This means that all
	 * smart names are reverted to their originator and the setup is no longer linked to a source search.
	 *
	 * @param undo the search setup object to be cleared
	 *
	 * @return The search setup object without runtime information
	 */
	public static SearchSetupInformation cleanupRuntimeInformation ( SearchSetupInformation undo )
	{
		// The object cleared below is the one returned here, which can be the resolving source's
		// setup rather than the argument.
		undo = cleanupResolvedSmartNames( undo );

		undo.setSourceSavedSearch( null );

		return undo;
	}


	/**
	 * This method will replace the setup and all child setups of a cluster by the setups they were resolved from.
	 *
	 * @param cluster the search setup cluster object to be cleaned.
	 *
	 * @return     A new search setup cluster without resolved smart name sources
	 */
	public static SetupInfoCluster cleanupResolvedSmartNames ( SetupInfoCluster cluster )
	{
		// Child setups keep their keys; each is replaced on its own by its resolving source's
		// setup when it has one. A setup without a source is the same object in both clusters.
		SetupInfoCluster updatedSetupInfoCluster = new SetupInfoCluster( cleanupResolvedSmartNames( cluster.getSetup() ) );

		for ( Map.Entry<String,SearchSetupInformation> childSetup : cluster.getChildSetups().entrySet() )
			updatedSetupInfoCluster.getChildSetups().put( childSetup.getKey(), cleanupResolvedSmartNames( childSetup.getValue() ) );

		return updatedSetupInfoCluster;
	}

	/**
	 * This method will remove all runtime information from the search setup cluster object.
	 * For more information see the documentation of the cleanupRuntimeInformation method on a search
	 * setup object
	 *
	 * @param cluster the search setup cluster object to be cleaned.
	 *
	 * @return     The search setup cluster without runtime information
	 */
	public static SetupInfoCluster cleanupRuntimeInformation ( SetupInfoCluster cluster )
	{
		// From here on only the new cluster is used, but setups without a resolving source are
		// shared with the argument, so clearing the source saved search also affects them.
		cluster = cleanupResolvedSmartNames( cluster );

		cluster.getSetup().setSourceSavedSearch( null );

		for ( Map.Entry<String,SearchSetupInformation> childSetup : cluster.getChildSetups().entrySet() )
		{
			cluster.getChildSetups().get( childSetup.getKey() ).setSourceSavedSearch( null );
		}

		return cluster;
	}

    /**
     * This method calculates the condition results for conditional formatting and adds those data to the row. A cell named
     * "conditionalformatting" is added to the row, holding one value with these entries:
     *
     *    - row - a string with one result character per row rule
     *    - fieldId - for each field referenced by a cell rule, a string with one result character per cell rule applying to that field
     *
     * @param info - search information used to evaluate the conditions
     * @param conditionalFormattingConfiguration - the conditional formatting configuration
     * @param row - the row to add the results to
     */

    public static void addConditionalFormattingData ( SearchInformationProvider info, SearchConditionalFormattingConfiguration conditionalFormattingConfiguration, RFDataRow row )
    {
        SearchConditionalFormattingRules cellRules = conditionalFormattingConfiguration.getCellRules();
        SearchConditionalFormattingRules rowRules  = conditionalFormattingConfiguration.getRowRules();

        // Each result string grows by one character per evaluated rule, so the n-th character of
        // "row" belongs to the n-th row rule.
        ValueData conditionalFormatting = row.addCell( "conditionalformatting" ).addValue();

        for ( SearchConditionalFormattingRule conditionalFormattingRule : rowRules.getRules() )
        {
            Condition condition = conditionalFormattingRule.getCondition();

            // Each result is "1" (true), "0" (false or no condition) or "e" (evaluated externally)
            String resultOfRule = "0";

            // External conditions are tested before evaluation, so they are always reported as "e"
            // and never evaluated here.
            if ( condition != null && condition instanceof ExternalCondition )
            {
                resultOfRule = "e";
            }
            else if (condition != null && condition.eval(new EvalContext(row, info)))
            {
                resultOfRule = "1";
            }

            // When there are no row rules, no "row" entry is written at all.
            conditionalFormatting.setValue( "row", conditionalFormatting.getValue( "row","") + resultOfRule );
        }

        for ( SearchConditionalFormattingRule conditionalFormattingRule : cellRules.getRules() )
        {
            Condition condition = conditionalFormattingRule.getCondition();

            String resultOfRule = "0";

            if (condition != null && condition instanceof ExternalCondition) {
                resultOfRule = "e";
            }
            else if (condition != null && condition.eval(new EvalContext(row, info))) {
                resultOfRule = "1";
            }

            // The result is computed even for rules without cell formatting, but it is only stored
            // for CellFormatting.
            Formatting formatting = conditionalFormattingRule.getFormatting();

            if ( formatting != null && formatting instanceof CellFormatting )
            {
                CellFormatting cellFormatting = (CellFormatting)formatting;
                List<String> fieldIds = cellFormatting.getFieldIds();

                // A field's string gets one character for every cell rule that lists it, so its
                // positions follow the order of those rules only and not the index among all cell
                // rules. A field listed twice in one rule gets two characters.
                for ( String fieldId : fieldIds )
                    conditionalFormatting.setValue( fieldId, conditionalFormatting.getValue( fieldId,"") + resultOfRule );
            }
        }
    }
}
