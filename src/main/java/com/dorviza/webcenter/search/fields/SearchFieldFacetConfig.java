package com.dorviza.webcenter.search.fields;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Class to hold all the facet/indexing-related configurations that certain
 * search fields may have.
 *
 */
public class SearchFieldFacetConfig implements Serializable {
    
    private static final long serialVersionUID = -853856138302026350L;
    
    /**
     * Sub class that holds the information for a facet of a search field so
     * that multiple facets of one search field can be mapped to their
     * respective index ids. It is best visualized as follows:
     * - [index_facetId][facetSuffix] -> [X]
     * - [index_searchId][searchSuffix] => [Y]
     *
     */
    public static class SubFacet implements Serializable {
        
        private static final long serialVersionUID = -3921024981965307344L;
        
        /**
         * Suffix (if applicable) of the subfacetId.
         */
        private String subFacetSuffix;
        
        /**
         * Suffix (if applicable) of the indexFacetId (i.e. [index_facetId]_local ).
         */
        private String subFacetIndexSuffix;
        
        /**
         * Suffix (if applicable) of the indexSearchId (i.e. [index_searchId]_id ).
         */
        private String subSearchIndexSuffix;
        
        /**
         * List of facet suffixes whose selections should be ignored when a
         * selection for this facet suffix exists.
         */
        private String[] ignoreSelectionOfFacetSuffixes;
        
        /**
         * Constructor
         * @param subFacetSuffix suffix identifying this subfacet (null for the default subfacet).
         * @param ignoreSelectionOfFacetSuffixes facet suffixes whose selections are ignored
         * when this subfacet is selected
         * @param subFacetIndexSuffix If facetId is not [index_facetId] but contains
         * a suffix for the index table,
         * then set this as the suffix here, otherwise leave it empty.
         * @param subSearchIndexSuffix Same as subFacetIndexSuffix but for
         * searchId.
         */
        public SubFacet(String subFacetSuffix, String[] ignoreSelectionOfFacetSuffixes, String subFacetIndexSuffix, String subSearchIndexSuffix) {
            this.subFacetSuffix = subFacetSuffix;
            this.subFacetIndexSuffix = subFacetIndexSuffix;
            this.subSearchIndexSuffix = subSearchIndexSuffix;
            this.ignoreSelectionOfFacetSuffixes = ignoreSelectionOfFacetSuffixes;
        }
        
        public String getSubFacetSuffix() {
            return subFacetSuffix;
        }
        
        public String getFacetIndexSuffix() {
            return subFacetIndexSuffix;
        }
        
        public String getSearchIndexSuffix() {
            return subSearchIndexSuffix;
        }
        
        public String[] getIgnoreSelectionOfFacetSuffixes() {
            return ignoreSelectionOfFacetSuffixes;
        }
        
    	// Default subfacet:
    	public static final SubFacet DEFAULT = new SubFacet(null, new String[0], "", "");

    	// Date subfacets (weeks ignore day selections, months ignore week and day selections):
        public static final SubFacet DATE_DAYS = new SubFacet("days", new String[0], "", "");
    	public static final SubFacet DATE_WEEKS = new SubFacet("weeks", new String[]{"days"}, "", "");
    	public static final SubFacet DATE_MONTHS = new SubFacet("months", new String[]{"weeks","days"}, "", "");
    	
    	// Company-Location subfacets (company ignores company-and-location selections):
        public static final SubFacet COMPANYLOCATION_COMPANYONLY = new SubFacet("company", new String[]{"company-and-location"}, "_facet_company", "_facetids");
    	/**
    	 * Both company-location subfacets share the "_facetids" search suffix and differ only in
    	 * facet index suffix. For example, facet ID "loc" with "company" gives
    	 * "loc_facet_company".
    	 */
    	public static final SubFacet COMPANYLOCATION_BOTH = new SubFacet("company-and-location", new String[0], "_facet_companylocation", "_facetids");
    	
    	// Reason For Rejection subfacets:

		public static final SubFacet REASONSFORREJECTION_BOTH = new SubFacet(null, new String[0], "", "_combination");
    	/**
    	 * REASONSFORREJECTION_BOTH has a null suffix, so it is the one matched when no suffix is
    	 * requested for this data type. Its facet ID stays unsuffixed, while its search ID gets
    	 * "_combination".
    	 */
    	public static final SubFacet REASONSFORREJECTION_CATEGORY = new SubFacet("category", new String[0], "_category", "_category");
    	public static final SubFacet REASONSFORREJECTION_REASON = new SubFacet("reason", new String[0], "_reason", "_reason");
    	
    	// Folder-Or-Root subfacets:
		public static String FOLDERORROOT_GLOBAL_SUBFACETKEY = "global";
		/**
		 * These keys are not final. The subfacets below capture their values at class
		 * initialisation, so reassigning a key later does not change FOLDERORROOT_GLOBAL or
		 * FOLDERORROOT_LOCAL.
		 */
		public static String FOLDERORROOT_LOCAL_SUBFACETKEY = "local";
		
    	public static final SubFacet FOLDERORROOT_GLOBAL = new SubFacet(FOLDERORROOT_GLOBAL_SUBFACETKEY, new String[0], "_global", "_global");
    	/**
    	 * The local subfacet facets on "_local" but searches on "_id". For example, search key
    	 * "folder" becomes "folder_id".
    	 */
    	public static final SubFacet FOLDERORROOT_LOCAL = new SubFacet(FOLDERORROOT_LOCAL_SUBFACETKEY, new String[0], "_local", "_id");
        
    }
    
    /**
     * Variations of how a facet filters its results (e.g. past days, or past + future weeks).
     * Each variation links to one subfacet.
     *
     */
    public static class FacetVariation implements Serializable {
        
        private static final long serialVersionUID = 6312167718328185926L;
        
        private SubFacet subFacetInfo;
        private String variationId;
        
        /**
         * Constructor
         * @param subFacetInfo link to SubFacet that holds info about how the facets work
         * @param variationId Identifier for this variation of the facet (can be null if variation is default, i.e. no identifier)
         * @param labelKey the label to use for this facet variation
         */
        private FacetVariation(SubFacet subFacetInfo, String variationId, String labelKey) {
            // The constructor is private, so the constants in this class are the only variations
            // that can exist.
            this.subFacetInfo = subFacetInfo;
            this.variationId = variationId;
            this.labelKey = labelKey;
        }
        
        public SubFacet getSubFacet() {
        	// A variation never reports a null subfacet; a missing one falls back to DEFAULT.
        	if(this.subFacetInfo == null) {
        		return SubFacet.DEFAULT;
        	}
            return subFacetInfo;
        }
        
        public String getVariationId() {
            return variationId;
        }
        
        /**
         * @return The label key to use.
         */
        public String getLabelKey() {
            return labelKey;
        }
        private String labelKey;
        
        public static final String VARIATION_DATE_PAST = "past";
        public static final String VARIATION_DATE_FUTURE = "future";
        public static final String VARIATION_DATE_FUTUREANDPAST = "future-and-past";

		public static final String VARIATION_FOLDER_PROJECT = "project";
		
		// Date facet variations
        public static final FacetVariation DATE_DAYS_PAST = new FacetVariation(SubFacet.DATE_DAYS, VARIATION_DATE_PAST, "SEARCH_FACETVARIATION_DATE_DAYS_PAST");
        public static final FacetVariation DATE_DAYS_FUTURE = new FacetVariation(SubFacet.DATE_DAYS, VARIATION_DATE_FUTURE, "SEARCH_FACETVARIATION_DATE_DAYS_FUTURE");
        public static final FacetVariation DATE_DAYS_FUTURE_AND_PAST = new FacetVariation(SubFacet.DATE_DAYS, VARIATION_DATE_FUTUREANDPAST, "SEARCH_FACETVARIATION_DATE_DAYS_FUTURE_AND_PAST");
        public static final FacetVariation DATE_WEEKS_PAST = new FacetVariation(SubFacet.DATE_WEEKS, VARIATION_DATE_PAST, "SEARCH_FACETVARIATION_DATE_WEEKS_PAST");
        public static final FacetVariation DATE_WEEKS_FUTURE = new FacetVariation(SubFacet.DATE_WEEKS, VARIATION_DATE_FUTURE, "SEARCH_FACETVARIATION_DATE_WEEKS_FUTURE");
        public static final FacetVariation DATE_WEEKS_FUTURE_AND_PAST = new FacetVariation(SubFacet.DATE_WEEKS, VARIATION_DATE_FUTUREANDPAST, "SEARCH_FACETVARIATION_DATE_WEEKS_FUTURE_AND_PAST");
        public static final FacetVariation DATE_MONTHS_PAST = new FacetVariation(SubFacet.DATE_MONTHS, VARIATION_DATE_PAST, "SEARCH_FACETVARIATION_DATE_MONTHS_PAST");
        public static final FacetVariation DATE_MONTHS_FUTURE = new FacetVariation(SubFacet.DATE_MONTHS, VARIATION_DATE_FUTURE, "SEARCH_FACETVARIATION_DATE_MONTHS_FUTURE");
        public static final FacetVariation DATE_MONTHS_FUTURE_AND_PAST = new FacetVariation(SubFacet.DATE_MONTHS, VARIATION_DATE_FUTUREANDPAST, "SEARCH_FACETVARIATION_DATE_MONTHS_FUTURE_AND_PAST");
        
        // Company Location facet variations
        public static final FacetVariation COMPANYLOCATION_COMPANYONLY = new FacetVariation(SubFacet.COMPANYLOCATION_COMPANYONLY, null, "SEARCH_FACETVARIATION_COMPANY_LOCATION_COMPANY");
        public static final FacetVariation COMPANYLOCATION_COMPANYANDLOCATION = new FacetVariation(SubFacet.COMPANYLOCATION_BOTH, null, "SEARCH_FACETVARIATION_COMPANY_LOCATION_COMPANY_AND_LOCATION");
        
        // Reason For Rejection facet variations
        public static final FacetVariation REASONSFORREJECTION_BOTH = new FacetVariation(SubFacet.REASONSFORREJECTION_BOTH, null, "SEARCH_FACETVARIATION_REASONFORREJECTION_COMBINATION");
        public static final FacetVariation REASONSFORREJECTION_CATEGORY = new FacetVariation(SubFacet.REASONSFORREJECTION_CATEGORY, null, "SEARCH_FACETVARIATION_REASONFORREJECTION_CATEGORY");
        public static final FacetVariation REASONSFORREJECTION_REASON = new FacetVariation(SubFacet.REASONSFORREJECTION_REASON, null, "SEARCH_FACETVARIATION_REASONFORREJECTION_REASONS");
        
        // Folder-Or-Root facet variations
        public static final FacetVariation FOLDERORROOT_GLOBAL = new FacetVariation(SubFacet.FOLDERORROOT_GLOBAL, null, "SEARCH_FACETVARIATION_FOLDERORROOT_GLOBAL");
        public static final FacetVariation FOLDERORROOT_LOCAL = new FacetVariation(SubFacet.FOLDERORROOT_LOCAL, null, "SEARCH_FACETVARIATION_FOLDERORROOT_LOCAL");
        /**
         * PROJECT reuses the LOCAL subfacet and differs only by variation ID. As a result,
         * FOLDERORROOT has three variations but only two subfacets.
         */
        public static final FacetVariation FOLDERORROOT_PROJECT = new FacetVariation(SubFacet.FOLDERORROOT_LOCAL, VARIATION_FOLDER_PROJECT, "SEARCH_FACETVARIATION_FOLDERORROOT_PROJECT");

        
    }
    
    /**
     * Definition of all possible formats of the actual facet values.
     *
     */
    public static enum FacetValueFormat {
		/**
		 * A null reference means the values are used as they are. Entries mapped to OTHERDBITEM
		 * get null from both resolve methods, because that constant does not override them.
		 */
		USER(SearchFieldDatabaseReference.OTHERDBITEM),
		USER_OR_GROUP(SearchFieldDatabaseReference.OTHERDBITEM),
		TASK_STATUS(SearchFieldDatabaseReference.TASK_STATUS),
		TASK_TYPE(SearchFieldDatabaseReference.TASK_TYPE),
		PROJECT_STATUS(SearchFieldDatabaseReference.PROJECT_STATUS),
		COMPANY_OR_LOCATION(SearchFieldDatabaseReference.OTHERDBITEM),
		APPROVALSTATUS(null),
		ATTRIBUTECAT(SearchFieldDatabaseReference.ATTRIBUTE_CATEGORY),
		CASE_SENSITIVE_PLAIN_VALUE(null),
		CASE_INSENSITIVE_PLAIN_VALUE(null),
		DATE(null),
		LONGRANGE(null),
		DOUBLERANGE(null),
		TEXTCONTENTDOCUMENTSTATUS(null),
		TEXTCONTENTELEMENTTYPE(null),
		FOLDERORROOT(SearchFieldDatabaseReference.OTHERDBITEM),
		VERSIONUSEDTYPE(null);
        
		/**
		 * The database reference to use for resolving this value type (or null if not linked to values of a
		 * db source).
		 */
		public final SearchFieldDatabaseReference databaseReference;
		
		private FacetValueFormat(SearchFieldDatabaseReference databaseReference) {
			this.databaseReference = databaseReference;
		}
    }
    
    /**
     * Configuration object constructor.
     * @param indexFacetId [index_facetId] (this will be suffixed with the subfacet's facet index suffix).
     * @param isMultiValued true if this search field may have multiple values
     * @param dataType the data type of this search field, which defines its subfacets and variations
     * @param facetValueType Defines the format/type that the actual facet values have
     */
    public SearchFieldFacetConfig(String indexFacetId, boolean isMultiValued, FacetDataType dataType, FacetValueFormat facetValueType) {
        this.indexFacetId = indexFacetId;
        this.isMultiValued = isMultiValued;
        this.dataType = dataType;
        this.facetValueType = facetValueType;
    }
    
    /**
     * Configuration object constructor.
     * @param indexFacetId [index_facetId] (this will be suffixed with the subfacet's facet index suffix).
     * @param indexSearchId [index_searchId] (this will be suffixed with the subfacet's search index suffix).
     * @param isMultiValued true if this search field may have multiple values
     * @param dataType the data type of this search field, which defines its subfacets and variations
     * @param facetValueType Defines the format/type that the actual facet values have
     */
    public SearchFieldFacetConfig(String indexFacetId, String indexSearchId, boolean isMultiValued, FacetDataType dataType, FacetValueFormat facetValueType) {
        // The four-argument constructor leaves indexSearchId null, which makes getIndexSearchId
        // fall back to the search field's own key.
        this(indexFacetId, isMultiValued, dataType, facetValueType);
        this.indexSearchId = indexSearchId;
    }

    /**
     * Facet id (this will be suffixed with the subfacet's facet index suffix).
     */
    private String indexFacetId;

    /**
     * Search id (this will be suffixed with the subfacet's search index suffix).
     */
    private String indexSearchId;
    
    /**
     * Flag to identify if this field may have multiple values.
     */
    private boolean isMultiValued = false;
    
    /**
     * Data type of this field, if different facet values exist for this type
     */
    private FacetDataType dataType;
    
    /**
     * Format type of this facet search value.
     */
    private FacetValueFormat facetValueType;
    
    /**
     * Return the id key to be used for facetting search.
     * @param subKeySuffix A sub-facet suffix from the FacetDataType object linked to this facet config.
     * @return The id key; if the subKeySuffix is unknown, the id without suffix.
     */
    public String getIndexFacetId(String subKeySuffix) {
    	// A null suffix matches only a subfacet with a null suffix; otherwise suffixes must be
    	// equal. For DATETIME, "due" with "weeks" gives "due", because date subfacets add no
    	// suffix. For COMPANYLOCATION, "loc" with "company" gives "loc_facet_company". An unknown
    	// suffix returns "loc". A null dataType throws NullPointerException.
    	for(SubFacet subFacet : dataType.getSubFacets()) {
    		if(subFacet.getSubFacetSuffix() == null && subKeySuffix == null || subFacet.getSubFacetSuffix() != null && subFacet.getSubFacetSuffix().equals(subKeySuffix)) {
    			return indexFacetId + subFacet.getFacetIndexSuffix();
    		}
    	}
    	return indexFacetId;
    }
    
    /**
     * Return the search id for the given subfacet suffix.
     * @return The searchId, or null if the subKeySuffix is unknown and no own search id is configured
     */
    public String getIndexSearchId(String searchFieldIndexSearchKey, String subKeySuffix) {
        // For example, with FOLDERORROOT and no own search ID, key "folder" with "local" gives
        // "folder_id", and with "other" gives null. With own search ID "f2", "other" gives "f2".
        String baseKey = searchFieldIndexSearchKey;
        if(this.indexSearchId != null) {
            /* If this field has its own search id, use it instead of the search field's key */
            baseKey = this.indexSearchId;
        }
    	for(SubFacet subFacet : dataType.getSubFacets()) {
    		if(subFacet.getSubFacetSuffix() == null && subKeySuffix == null || subFacet.getSubFacetSuffix() != null && subFacet.getSubFacetSuffix().equals(subKeySuffix)) {
    			return baseKey + subFacet.getSearchIndexSuffix();
    		}
    	}
        if(this.indexSearchId != null) {
            /* If this field has its own search id, always return it, even for unknown suffixes */
            return baseKey;
        }
    	return null;
    }
    
    /**
     * Return true if this field may have multiple values.
     */
    public boolean isMultiValued() {
        return this.isMultiValued;
    }
    
    /**
     * Return the facet data type to be used for this search field.
     */
    public FacetDataType getDataType() {
    	return dataType;
    }
    
    /**
     * Return the value type of this search facet.
     */
    public FacetValueFormat getFacetValueType() {
    	return facetValueType;
    }
    
    public static enum FacetDataType {
    	STRING, NUMBER,
    	DATETIME(FacetVariation.DATE_DAYS_PAST, FacetVariation.DATE_DAYS_FUTURE, FacetVariation.DATE_DAYS_FUTURE_AND_PAST,
    			 FacetVariation.DATE_WEEKS_PAST, FacetVariation.DATE_WEEKS_FUTURE, FacetVariation.DATE_WEEKS_FUTURE_AND_PAST,
    			 FacetVariation.DATE_MONTHS_PAST, FacetVariation.DATE_MONTHS_FUTURE, FacetVariation.DATE_MONTHS_FUTURE_AND_PAST),
    	DATETIME_PAST(FacetVariation.DATE_DAYS_PAST, FacetVariation.DATE_WEEKS_PAST, FacetVariation.DATE_MONTHS_PAST),
    	COMPANYLOCATION(FacetVariation.COMPANYLOCATION_COMPANYONLY, FacetVariation.COMPANYLOCATION_COMPANYANDLOCATION),
    	REASONSFORREJECTION(FacetVariation.REASONSFORREJECTION_BOTH, FacetVariation.REASONSFORREJECTION_CATEGORY, FacetVariation.REASONSFORREJECTION_REASON),
		FOLDERORROOT(FacetVariation.FOLDERORROOT_GLOBAL, FacetVariation.FOLDERORROOT_LOCAL, FacetVariation.FOLDERORROOT_PROJECT);

    	/**
    	 * These initialisers are always overwritten by the constructor. STRING and NUMBER pass no
    	 * variations, so they end up with an empty variations array and DEFAULT as their only
    	 * subfacet.
    	 */
    	private FacetVariation[] variations = new FacetVariation[0];
    	private SubFacet[] subfacets = new SubFacet[0];
    	
    	private FacetDataType(FacetVariation... variations) {
    		this.variations = variations;

			// The set collapses variations that share a subfacet. SubFacet does not override
			// equals, so duplicates are detected by identity. The order of the resulting array is
			// unspecified, so lookups must not depend on it.
			Set<SubFacet> subFacets = new HashSet<SubFacet>();
    		for(FacetVariation facetVariation : variations) {
    			subFacets.add(facetVariation.getSubFacet());
    		}
			// DEFAULT is added only when there are no variations. Date types therefore have no
			// null-suffix subfacet, and a null suffix on a date field falls through to the
			// unsuffixed facet ID and to the fallback in getIndexSearchId.
			if(variations.length == 0) {
				subFacets.add(SubFacet.DEFAULT);
			}
			this.subfacets = subFacets.toArray(new SubFacet[subFacets.size()]);
    	}
    	
    	public FacetVariation[] getVariations() {
    		return this.variations;
    	}
    	
    	public SubFacet[] getSubFacets() {
    		return this.subfacets;
    	}
    }
}
