/*
 * Builds, on first need, one date field per text-content language plus a "smartname" field, each
 * recording when text content in that language was last modified. load reads the languages from
 * the SearchConfigAPI, creates each field with getSearchFieldObject and stores it through the
 * parent's add, numbering Excel order upward from the constructor value. Lookups by field id,
 * local name or prefix go through load only for ids starting with "languagemodified_", and
 * iteration and filtering always load first. Public ids are computed from a fixed prefix and the
 * language code rather than stored, which is why makePublic is refused.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.DisplayExampleUtils;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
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

/**
 * Handles dynamic searchFields of type 'doc.content.textcontent.language.modified[FRA]'.
 */
public class TextStatementModifiedFieldGroup  extends StaticSearchFieldGroup{
    private static final long serialVersionUID = -7632571308437963481L;
    /**
     * load sets this flag before adding fields because it calls the overridden getFieldById, which
     * calls load again; with the flag already set, that inner call returns at once.
     */
    private boolean loaded;
    /**
     * Incremented before each field is built, so the first field gets nextROMDExcelOrder + 1.
     */
    private int excelOrder;
    private SearchConfigAPI api;
    /**
     * Splits into the five parts "doc", "content", "textcontent", "language" and "modified", which
     * lookupFieldIdByPublicFieldId compares against.
     */
    private String[] publicidprefix = "doc.content.textcontent.language.modified".split("\\.");

    public static final String LANGMODIFIEDGROUPID = "languagelastmodifiedgroup";
    private static final String ANY_LANG_DESC_STR = "LABEL_ANY_LANGUAGE";
    private static final String FIELDGROUP_TEXTCONTENT = "FIELDGROUP_TEXTCONTENT";

    public TextStatementModifiedFieldGroup(SearchConfigAPI api, int nextROMDExcelOrder,boolean visible) {
        super( LANGMODIFIEDGROUPID, FIELDGROUP_TEXTCONTENT, visible );

        this.excelOrder = nextROMDExcelOrder;
        this.api = api;
        this.loaded = false;
    }

    /**
     * Initialization of the group - executed on demand.
     */
    private void load(){
        if (this.loaded) { return; }
        this.loaded = true;

        Set<TextContentLanguage> allLanguageSet = this.api.getAllTextContentLanguages();
        // A language whose normalised code repeats an earlier one, such as "en-US" after "enus",
        // is skipped and the first field is kept. excelOrder still advances for the skipped
        // language.
        for ( TextContentLanguage language : allLanguageSet ) {
            final SearchField field = this.getSearchFieldObject( language, ++this.excelOrder );
            if( null == this.getFieldById( field.getFieldId() ) ){
                this.add( field );
            }
        }
        // The smartname pseudo-language is added after all real languages, so it takes the last
        // Excel order.
        final TextContentLanguage smartNameLanguage = new TextContentLanguage();
        smartNameLanguage.setLanguageCode( "smartname" );
        final SearchField field = this.getSearchFieldObject( smartNameLanguage, ++this.excelOrder );
        if( null == this.getFieldById( field.getFieldId() ) ){
            this.add( field );
        }

    }

    /**
     * @return a single dynamic field for the textcontent last modified date.
     */
    private SearchField getSearchFieldObject( final TextContentLanguage language, final int excelOrderInGroup ) {

        // The column label is a translated prefix, then ": ", then either the language descriptor
        // or the translated any-language label for smartname.
        final LabelEntry[] labelNames = new LabelEntry[3];
        labelNames[0] = LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels","SEARCHFIELD_DOCUMENT_TEXTCONTENT_MODIFIED" );
        labelNames[1] = LabelEntry.makeStaticStringLabelEntry(": ");

        // create label entry for the language
        if ( "smartname".equals( language.getLanguageCode() )) {
            labelNames[2] = LabelEntry.makeTranslatedStringLabelEntry( "JSP_Strings", ANY_LANG_DESC_STR );
        }
        else {
            labelNames[2] = LabelEntry.makeStaticStringLabelEntry( language.getDescriptor() );
        }

        // For example, "en-US" becomes "enus", giving field id "languagemodified_enus_updated";
        // the langcode display option below keeps the original "en-US".
        final String languageCode = language.getLanguageCode().replace( "-","").toLowerCase();


        final SearchField field = new SearchField( generateFieldId( languageCode ) );
        field.setColumnDisplayLabelEntries( labelNames );

        // The searching key is built from the section-specific id, while the sorting key uses the
        // full field id.
        field.setIndexSearchingKey( "db_romd_long_" + field.getSectionSpecificFieldId() );
        field.setIndexSortingKey( "db_romd_long_" + field.getFieldId() );
        field.setCellDisplayType( "default" );
        field.setCellDisplayTypeSDK( SearchFieldSDKRenderType.DEFAULT );
        field.setCellDisplayTypeExcel( SearchFieldExcelType.DEFAULT );
        field.setDataType( SearchFieldDataType.DATE );
        field.setRuleType( ConditionType.DATE, "value" );
        field.setParameterFieldType("date");
        field.setSearchCriterionType( SearchCriterionConfig.DATE );
        field.setExcelDisplayOrder( SearchFieldExcelSection.BASIC_ROMD, excelOrderInGroup );
        field.setDisplayOption( "date_render_type", "date_time" );
        field.setDisplayOption( "mode", "past" );
        field.setDisplayOption( "langcode", language.getLanguageCode() );
        field.setSection( SearchFieldSectionEnum.NORMAL );
        field.setFieldTag( SearchFieldGroupTag.ROMD );
        field.setMultiValueResult( false );
        field.setSupportsDesignPanel( true );
        field.setSupportsLabel( true );
        field.setSupportsSorting( true );
        field.setSupportsViewList( true );
        final SearchFieldDatabaseReference dbReference = SearchFieldDatabaseReference.PCM_LANGUAGE;
        // The dependency is recorded with the original, un-normalised language code.
        field.addExternalDependencyId( dbReference, language.getLanguageCode() );
        // The facet uses the same index key as searching.
        field.setFacetInfo( field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST,
                SearchFieldFacetConfig.FacetValueFormat.DATE, false );
        field.addConfiguratorType( "datetimeoption" );
        field.getDataDescription().describe("docversion",
                field.getSectionSpecificFieldId(),
                DisplayExampleUtils::buildDateExample);
        field.setSupportsBatchActions( false );
        field.setSupportsEditing( false );
        field.setFavoriteDashboardBlock( true );

        // For the smartname field, the settings above are narrowed: no sorting, no rule type and
        // no label, and it becomes a multi-instance field identified by the given pattern.
        if ( "smartname".equals( languageCode )) {
            field.setDisplayOption( "identityfieldpattern", "languagemodified_%_updated" );
            field.setInstancingType( SearchFieldInstancingType.MULTI_INFORMATION_MULTI_CONFIGURATION );
            field.setInstanceConfigDataType( SearchInstanceConfigDataTypeEnum.SMARTNAMEDFIELDIDENTITY );
            field.setSupportsSorting( false );
            field.setRuleType( null, null );
            field.setSupportsLabel( false );
        }
        field.freeze();

        return field;
    }

    /**
     * @param publicid the public field id as a list of strings: the prefix parts followed by the language code
     *        (optionally followed by ';' and further information)
     * @return the field id for the language, or null if the public id does not belong to this group
     */
    @Override
    public String lookupFieldIdByPublicFieldId( final List<String> publicid ) {
        // Example: ["doc","content","textcontent","language","modified","FRA;x"] has six parts;
        // the five prefix parts are compared case-sensitively, then "fra" yields
        // "languagemodified_fra_updated".
        if ( publicid.size() == publicidprefix.length + 1 ) {
            for ( int i = 0; i < publicidprefix.length; ++i ) {
                if ( !( publicid.get( i ).equals( publicidprefix[i] ) ) ) {
                    return null;
                }
            }
            // Fields are loaded before the id is computed, although the id itself is generated and
            // not checked against the loaded fields.
            this.load();

            final String dynamicinfo = publicid.get( publicidprefix.length).toLowerCase();
            final String[] split = dynamicinfo.split( ";" );

            String languageCode = "";
            // String.split drops trailing empty strings, so a last part of ";" gives an empty
            // array, an empty language code and the id "languagemodified__updated".
            if (split.length>0) {
                languageCode = split[0].replace( "-","" );
            }

            return generateFieldId( languageCode );
        }

        return null;
    }

    @Override
    public String lookupPublicFieldIdByFieldId( final String fieldid, final SearchPublicFieldIdReverseLookupTypeEnum lookupType ) {
        final SearchField field = this.getFieldById( fieldid );
        // The smartname field has no public id, so null is returned for every lookup type.
        if ( field != null
                && field.getSearchInstanceConfigDataType() == SearchInstanceConfigDataTypeEnum.SMARTNAMEDFIELDIDENTITY ) {
            return null;
        }

        // Only DOCS and NAME give a value, such as
        // "doc.content.textcontent.language.modified[en-US]" built from the stored langcode.
        // Unknown ids and other lookup types get null, not the parent's "".
        if ( field != null && ( lookupType == SearchPublicFieldIdReverseLookupTypeEnum.DOCS
                || lookupType == SearchPublicFieldIdReverseLookupTypeEnum.NAME )) {

            final String languageDoc = field.getDisplayOption( "langcode" );
            final String publicidprefixstr = StringUtils.join( publicidprefix, '.' );

            return publicidprefixstr + "[" + languageDoc + "]";
        }

        return null;
    }

    @Override
    public void makePublic( final String publicid, final String fieldid ) {
        throw new UnsupportedOperationException("Not supported...");
    }

    @Override
    public SearchField getFieldById( final String fieldId ) {

        // Ids without this prefix return null without triggering load, so lookups for other
        // groups' fields stay cheap.
        if ( fieldId.startsWith( "languagemodified_" ) ) {
            this.load();
            return super.getFieldById( fieldId );
        }

        return null;
    }

    @Override
    public SearchField lookupFieldBySectionAndLocalFieldName( final SearchFieldSectionEnum section,
                                                              final String localFieldName ) {

        if ( localFieldName.startsWith( "languagemodified_" ) ) {
            this.load();
            return super.lookupFieldBySectionAndLocalFieldName( section, localFieldName );
        }

        return null;
    }

    @Override
    public Pair<String, String> findFieldIdPrefixInString( final String prefixedString ) {
        // This prefix check is case-sensitive, while the parent's matching that follows ignores
        // case.
        if ( prefixedString.startsWith( "languagemodified_" ) ) {
            this.load();
            return super.findFieldIdPrefixInString( prefixedString );
        }

        return null;
    }

    @Override
    public Iterator<SearchField> iterator() {
        // Iteration and filtering always load first, since they cover every field.
        this.load();
        return super.iterator();
    }

    @Override
    public List<SearchField> getFieldsByFilter( final SearchFieldFilter filter) {
        this.load();
        return super.getFieldsByFilter( filter );
    }

    /**
     * Generates the ID of the field for a language, e.g. 'languagemodified_eng_updated'.
     * @param languageCode the language code
     * @return ID of the field
     */
    public static String generateFieldId( final String languageCode ) {
        // No normalisation happens here; callers strip hyphens and lowercase the code beforehand.
        return "languagemodified_" + languageCode +  "_updated";
    }

}
