/*
 * Keeps a fixed set of search fields keyed by field id, with several supporting indexes: the order
 * in which fields were added, a per-section index from section-specific id to field id, and a
 * two-way map between lowercased public ids and field ids. Fields enter through add, which freezes
 * each one and feeds the order and section index. makePublic must come after add for the same
 * field, since it rejects unknown ids. Lookups, iteration, filtering and natural-order comparison
 * only read these structures, and iteration and filtering follow insertion order. clear resets the
 * content but keeps the group id, translation key, visibility and gallery settings.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.FixedOrder;
import com.dorviza.webcenter.search.fields.PublicFieldIdEncoding;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldFilter;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Search field group holding a fixed set of fields, kept in the order in which they were added.
 */
public class StaticSearchFieldGroup implements SearchFieldGroup {

    private static final long serialVersionUID = 7848913432753088216L;

    /**
     * Joins public id parts into one lookup key; makePublic and lookupFieldIdByPublicFieldId must
     * build keys the same way or lookups miss.
     */
    private static final String LOOKUPSEPARATOR = "###";

    private String groupId;
    private Map<String,SearchField> fields;
    /**
     * Key is the lowercased public id parts joined by LOOKUPSEPARATOR, for example "doc###title";
     * value is the field id.
     */
    private Map<String,String> publicfieldidmap;
    /**
     * Field id to the first public id registered for it, kept in its original case.
     */
    private Map<String,String> publicfieldidinversemap;
    private FixedOrder fieldOrderInGroup;
    /**
     * Section to a map from section-specific field id to field id, filled by add and read by
     * lookupFieldBySectionAndLocalFieldName.
     */
    private Map<SearchFieldSectionEnum, Map<String, String>> fieldsByLocalNamesInSection;
    private String groupTranslationKey;
    private boolean visible;

    private boolean visibleInDashboardGallery;
    private int dashboardGalleryPriority;

    public StaticSearchFieldGroup( String groupId, String groupTranslationKey, boolean visible ) {
        this.groupId = groupId;
        this.groupTranslationKey = groupTranslationKey;
        this.visible = visible;
        // The maps are only created here, so without this call every lookup and add would fail on
        // a null map.
        this.clear();
    }

    @Override
    public String getGroupId() {
        return groupId;
    }


    @Override
    public SearchField getFieldById( String fieldId) {
        return this.fields.get( fieldId );
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public boolean isVisibleInDashboardGallery() {
        return visibleInDashboardGallery;
    }

    public void setVisibleInDashboardGallery( final boolean isVisibleInDashboardGallery ){
        this.visibleInDashboardGallery = isVisibleInDashboardGallery;
    }

    @Override
    public int getDashboardGalleryPriority() {
        return dashboardGalleryPriority;
    }

    public void setDashboardGalleryPriority (final int priority ) {
        this.dashboardGalleryPriority = priority;
    }

    @Override
    public String getDashboardBlockLabel(){
        // This group supplies no dashboard block label or fallback category, and it is not a
        // favourite block, whatever fields it holds.
        return "";
    }

    @Override
    public String getFallbackDashboardCategory() {
        return "";
    }

    @Override
    public String getFallbackDashboardCategoryLabel() {
        return "";
    }

    @Override
    public boolean isFavoriteDashboardBlock() {
        return false;
    }

    @Override
    public SearchField lookupFieldBySectionAndLocalFieldName( final SearchFieldSectionEnum section,
                                                              final String localFieldName ) {

        SearchField result = null;

        // The section may have no inner map at all, so both checks are needed; if either misses,
        // the result stays null.
        if ( this.fieldsByLocalNamesInSection.containsKey( section ) &&
             this.fieldsByLocalNamesInSection.get( section ).containsKey( localFieldName )) {

            final String fieldId = this.fieldsByLocalNamesInSection.get( section ).get( localFieldName );
            result = this.getFieldById( fieldId );
        }

        return result;
    }

    @Override
    public String lookupFieldIdByPublicFieldId( final List<String> publicid ) {
        // The whole joined key is lowercased, so matching ignores case; for example
        // ["Doc","Title"] becomes "doc###title".
        final String publicidstr = StringUtils.join( publicid, LOOKUPSEPARATOR ).toLowerCase();
        return publicfieldidmap.get( publicidstr );
    }

    @Override
    public String lookupPublicFieldIdByFieldId( final String fieldid,
                                                final SearchPublicFieldIdReverseLookupTypeEnum lookupType ) {

        // There are three outcomes: null if the field is not in this group, "" if it is present
        // but was never made public, and otherwise the first public id given to it. lookupType is
        // not used here.
        final SearchField field = getFieldById( fieldid );
        if ( field != null ) {
            if ( publicfieldidinversemap.containsKey( fieldid )) {
                return publicfieldidinversemap.get( fieldid );
            }
            else {
                return "";
            }
        }

        return null;
    }

    @Override
    public Pair<String, String> findFieldIdPrefixInString( final String prefixedString ) {
        Pair<String,String> longestPrefix = null;
        for ( SearchField field : this ) {
            // The test is case-insensitive, but the suffix is cut by id length from the original
            // string; for example "Title_en" against field "title" yields ("title", "en").
            if ( prefixedString.toLowerCase().startsWith( field.getFieldId().toLowerCase() ) ) {
                //got the fieldId - get the remaining string
                String suffix = prefixedString.substring( field.getFieldId().length() );
                // Only one leading underscore is dropped, so "title__en" yields suffix "_en".
                if ( suffix.startsWith( "_" ) ) {
                    suffix = suffix.substring( 1 );
                }
                final Pair<String, String> splitstring = new Pair<> ( field.getFieldId(), suffix );

                //take it if this is the longest prefix so far
                if ( longestPrefix == null || splitstring.getLeft().length() > longestPrefix.getLeft().length() ) {
                    longestPrefix = splitstring;
                }
            }
        }

        return longestPrefix;
    }

    private void addFieldToLocalFieldNameLookup(final SearchField field ) {
        if ( !this.fieldsByLocalNamesInSection.containsKey( field.getSection() ) ) {
            this.fieldsByLocalNamesInSection.put( field.getSection(), new HashMap<>() );
        }

        // If a second field in the same section has the same section-specific id, it replaces the
        // earlier mapping.
        this.fieldsByLocalNamesInSection.get( field.getSection() )
                .put( field.getSectionSpecificFieldId(), field.getFieldId() );
    }

    @Override
    public String remapInFieldId(final @Nullable SearchFieldSectionEnum section,
                                 final String oldFieldId,
                                 final SearchDependenciesRemapData remapData,
                                 final RemapErrorHandler errorLogger) {
        return null;
    }

    /**
     * Only the field content is reset; groupId, translation key, visibility and dashboard gallery
     * settings are left as they are.
     */
    public void clear() {
        this.fields = new HashMap<>();
        this.publicfieldidmap = new HashMap<>();
        this.publicfieldidinversemap = new HashMap<>();
        this.fieldOrderInGroup = new FixedOrder();
        this.fieldsByLocalNamesInSection = new HashMap<>();
    }

    public void add( final SearchField field ) {
        // The field is frozen before it becomes reachable through any lookup or iteration of this
        // group.
        field.freeze();
        this.fields.put( field.getFieldId(), field );
        this.fieldOrderInGroup.append( field.getFieldId() );

        this.addFieldToLocalFieldNameLookup( field );
    }

    public void makePublic( final String publicid, final String fieldid) {
        if (!fields.containsKey(fieldid)) {
            throw new IllegalArgumentException( "No such field. Cannot make it public." );
        }
        // The public id is lowercased, split into parts by PublicFieldIdEncoding and joined with
        // LOOKUPSEPARATOR, which matches the key format used by lookupFieldIdByPublicFieldId.
        // Several public ids can point to one field.
        publicfieldidmap.put( PublicFieldIdEncoding.splitSinglePublicFieldIdOnly( publicid.toLowerCase()).parts.stream().collect(Collectors.joining(LOOKUPSEPARATOR)), fieldid );
        // Only the first public id of a field is stored for the reverse lookup; later ones still
        // work for the forward lookup.
        if(!( publicfieldidinversemap.containsKey( fieldid ))) {
            publicfieldidinversemap.put( fieldid, publicid );
        }
    }



    @Override
    public Iterator<SearchField> iterator() {
        return new StaticSearchFieldGroupIterator();
    }

    /**
     * Holds its own copy of the id-to-field map, taken at creation, and walks ids from the group's
     * insertion order to resolve against that copy.
     */
    private class StaticSearchFieldGroupIterator implements Iterator <SearchField> {
        private Map<String,SearchField> fieldsCopy;
        private Iterator<String> idIterator;

        public StaticSearchFieldGroupIterator() {
            this.fieldsCopy = new HashMap<>( fields );
            this.idIterator = fieldOrderInGroup.iterator();
        }

        @Override
        public boolean hasNext() {
            return idIterator.hasNext();
        }

        @Override
        public SearchField next() {
            String id = idIterator.next();
            return fieldsCopy.get( id );
        }

        @Override
        public void remove() {
            // Fields cannot be removed through iteration; only clear empties the group.
            throw new UnsupportedOperationException( "Removing a SearchField is not supported this way." );
        }
    }


    @Override
    public List<SearchField> getFieldsByFilter( SearchFieldFilter filter ) {
        List<SearchField> searchFields = new ArrayList<>();

        // Walks fields in insertion order, applying the type filter first and then the regex, so
        // the result keeps the group order.
        for ( String fieldId : fieldOrderInGroup ) {
            SearchField field = fields.get( fieldId );
            boolean add = false;

            // first, filter by filter type
            switch ( filter.getFilterType() ) {
                case DOCUMENTATION:
                    add = true;
                    break;
                case VIEW:
                    add = field.getSupportsViewList();
                    break;
                case FACETS:
                    add = field.hasFacetInfo();
                    break;
                case RULE:
                    add = field.hasRuleType( filter.getRuleType() );
                    break;
                // A source match needs an item source implementation plus both the requested
                // source context and the requested source type.
                case SOURCES:
                    add = ( field.getItemSourceImpl() != null &&
                            field.getItemSourceContexts().contains( filter.getSourceContext() ) &&
                            field.getItemSourceTypes().contains( filter.getSourceType() ) );
                    break;
                // Filter types not listed leave add false, so their fields are excluded.
                default:
            }

            // then, match the regexp
            if ( add && filter.getFilterAsRegex().matcher( filter.translateField( field ) ).find() ) {
                searchFields.add( field );
            }
        }

        return searchFields;
    }

    @Override
    public String getGroupTranslationKey() {
        return this.groupTranslationKey;
    }

    @Override
    public int compareNaturalOrder(final String fieldId1, final String fieldId2) {
        // Never returns 0: equal or unknown orders give 1, so comparing an id with itself also
        // gives 1.
        return ( this.fieldOrderInGroup.getOrderOfId( fieldId1 ) < this.fieldOrderInGroup.getOrderOfId( fieldId2 ) )
                ? -1
                : 1;
    }
}
