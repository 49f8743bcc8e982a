package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.PublicFieldIdEncoding;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldFilter;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ProjectStatus implementation of the AbstractSearchFieldGroup.
 */
public abstract class AbstractProjectStatusSearchFieldGroup extends AbstractSearchFieldGroup
{
  private static final long serialVersionUID = 1L;

  /**
   * prefix and localfieldprefix get the same value, so full and local field ids share one prefix.
   */
  protected final String prefix;
  protected final String localfieldprefix;
  protected final String publicFieldGroup;

  protected final SearchFieldSectionEnum section;
  protected final SearchFieldExcelSection excelSection;
  protected final String dataDescriptionSection;
  
  /**
   * A field id is the prefix followed by a 16-character status id. With a 5-character prefix, the
   * id occupies characters 5 to 21, exclusive.
   */
  protected final int indexStartId;
  protected final int indexEndId;

  protected boolean extended = false;

  /**
   * Abstract search field group for custom project statuses.
   * 
   * @param projectStatusId
   *          The ID of this project status field group.
   * @param prefix
   *          A field id prefix, which is prepended for each generated search field.
   * @param subIdPrefix
   *          Third part of the public field id as seen by the user.
   * @param extended
   *          A flag to mark extended project statuses (sections: basic/extended).
   * @param api
   *          Search configuration API.
   * @param visible
   *          Whether this group is visible.
   */
  public AbstractProjectStatusSearchFieldGroup(String projectStatusId, String prefix, String subIdPrefix, boolean extended, SearchConfigAPI api, boolean visible)
  {
    super(projectStatusId, api, visible);

    this.prefix = prefix;
    this.localfieldprefix = prefix;
    this.publicFieldGroup = subIdPrefix;
    this.extended = extended;
    // Extended groups go in the EXTENDED section and EXTENDED_DURATIONS in Excel; the rest go in
    // NORMAL and BASIC_DURATIONS.
    this.section = extended ? SearchFieldSectionEnum.EXTENDED : SearchFieldSectionEnum.NORMAL;
    this.dataDescriptionSection = "project";
    this.excelSection = extended ? SearchFieldExcelSection.EXTENDED_DURATIONS : SearchFieldExcelSection.BASIC_DURATIONS;

    this.indexStartId = prefix.length();
    this.indexEndId = prefix.length() + 16;
    
    visibleInDashboardGallery = false;
    dashboardGalleryPriority = 9;
    fallbackCategory = "PROJINFO";
    fallbackCategoryLabel = "FIELDGROUP_PROJINFO";
  }

  /**
   * Extracts the project status id part from the given custom project status variable (field) id.
   * 
   * @return The status id, or null if the field id does not belong to this group.
   */
  protected String extractStatusId(String byId)
  {
    // The prefix match ignores case. The length check keeps the substring in range, and any
    // characters after the 16-character id are ignored. Null, short or non-ID input returns null.
    if (null != byId && byId.toLowerCase().startsWith(prefix.toLowerCase()) && byId.length() >= indexEndId)
    {
      String id = byId.substring(indexStartId, indexEndId);

      if (IdGenerator.isIDFormat(id))
        return id;
    }

    return null;
  }

  /**
   * Returns the translation key of the label, which is displayed for this group.
   */
  @Override
  public abstract String getGroupTranslationKey();

  /**
   * Generates a project status search field by a given project status id.
   *  
   * @param statusId
   * ProjectStatus id to be used as basis for field generation.
   */
  protected abstract SearchField makeSearchField(String statusId);

  /**
   * Returns an empty iterator. Fields are created on demand, iterating a field for _each_ project status would be problematic for large numbers.
   */
  @Override
  public Iterator<SearchField> iterator()
  {
    // Fields exist only on demand, so iteration yields nothing. Use getFieldsByFilter or
    // getFieldById instead.
    Iterator<SearchField> iter = Collections.<SearchField> emptyList().iterator();
    return iter;
  }

  /**
   * Returns list of all fields, that match the criteria defined in the given filter. A field is created for each project status.
   * 
   * @param filter
   * Search field filter, for instance translating field ids to public field ids.
   * 
   * @return List of all search fields from this group, that match the given filter.
   */
  @Override
  public List<SearchField> getFieldsByFilter(SearchFieldFilter filter)
  {
    // A null status map gives an empty list. Every call builds a new field for each status.
    Map<String, CustomProjectStatus> projectStatuses = api.getProjectStatuses();
    List<SearchField> searchFields = new ArrayList<>();

    if (projectStatuses != null)
      for (String statusId : projectStatuses.keySet())
      {
        SearchField field = getFieldById(prefix + statusId);
        boolean add = false;

        // Only RULE and FACETS test the field. VIEW and DOCUMENTATION accept every status, and any
        // other filter type returns no fields.
        switch (filter.getFilterType())
        {
          case RULE:
            add = field.hasRuleType(filter.getRuleType());
            break;
          case FACETS:
            add = field.hasFacetInfo();
            break;
          case VIEW:
          case DOCUMENTATION:
            add = true;
            break;
          default:
            break;
        }

        // find() accepts a match anywhere in the translated id, not just a full match.
        if (add && filter.getFilterAsRegex().matcher(filter.translateField(field)).find())
          searchFields.add(field);
      }

    return searchFields;
  }

  /**
   * Returns field for a given ID. It will initialize each time it's being called (no internal caching).
   * 
   * @param byId
   * Search field ID.
   * @return Field element for the project status, or null if the ID does not belong to this group.
   */
  @Override
  public SearchField getFieldById(String byId)
  {
    String id = extractStatusId(byId);
    
    if (id != null)
      return makeSearchField(id);
    else
      return null;
  }

  /**
   * (Re)creates a search field for the given custom project status id and returns it.
   * 
   * @param section
   * Section, in which field is filed (normal/extended section).
   * @param byIdNonsection
   * Local search field name.
   * @return Field element for the project status, or null if not found.
   */
  @Override
  public SearchField lookupFieldBySectionAndLocalFieldName(SearchFieldSectionEnum section, String byIdNonsection)
  {
    // The section must match exactly, and the local prefix check is case-sensitive. Since the two
    // prefixes are equal, the id handed to getFieldById is byIdNonsection unchanged.
    if (section == this.section && byIdNonsection.startsWith(localfieldprefix))
      return getFieldById(prefix + byIdNonsection.substring(localfieldprefix.length()));
    else
      return null;
  }

  /**
   * Returns a field ID for a given public field with an ID of this search group.
   * 
   * @param publicid
   * List of split public field ID, each part of the public field is one entry in the list.
   * @return Field ID describing a field from this search field group, or null.
   */
  @Override
  public String lookupFieldIdByPublicFieldId(List<String> publicid)
  {
    // public id: proj.status.<group>[<status>]
    if (publicid.size() == 4 && "proj".equals(publicid.get(0)) && "status".equals(publicid.get(1)) && publicFieldGroup.equals(publicid.get(2)))
    {
      // Anything in ID format is treated as an id, so a status whose name looks like an id is
      // never looked up by name. An unknown name returns null.
      String statusNameOrId = publicid.get(3);

      // try to look up for id first
      if (IdGenerator.isIDFormat(statusNameOrId))
        return prefix + statusNameOrId;

      // not an id, so lookup by status name
      else
      {
        CustomProjectStatus item = api.getProjectStatusByName(statusNameOrId);

        if (item != null)
          return prefix + item.getObjectID();
      }
    } // if prefix matches
    
    return null;
  }

  /**
   * Returns the public field ID for a given internal field ID from this search group.
   * 
   * @param fieldid
   * Internal field ID, which is to be translated into public ID.
   * @param lookupType
   * Public ID translation type (name, document, etc.)
   * @return Public field ID describing the given field from this search field group.
   */
  @Override
  public String lookupPublicFieldIdByFieldId(String fieldid, SearchPublicFieldIdReverseLookupTypeEnum lookupType)
  {
    SearchField field = getFieldById(fieldid);
    if (field != null)
    {
      // The status is found again through the field's PROJECT_STATUS reference. DOCS returns the
      // name form and the id form joined by " OR ", for example "proj.status.g[Ready] OR
      // proj.status.g[<id>]". Only NAME escapes the name. Any other lookup type returns null.
      CustomProjectStatus item = api.getProjectStatus(field.getExternalReferenceId(SearchFieldDatabaseReference.PROJECT_STATUS));
      if (item == null)
        return null;

      if (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.DOCS)
        return "proj" + ".status." + publicFieldGroup + "[" + item.getStatusName() + "]"
            + " OR " + "proj" + ".status." + publicFieldGroup + "[" + item.getObjectID() + "]"; // allow project status variables by id OR name
      else if (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.NAME)
        return "proj" + ".status." + publicFieldGroup + "[" + PublicFieldIdEncoding.escapeStringBetweenBraces(item.getStatusName()) + "]";
      else if (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.ID)
        return "proj" + ".status." + publicFieldGroup + "[" + item.getObjectID() + "]";
    }

    return null;
  }

  /**
   * Internal helper to find out whether a given string matches an id of a project status.
   */
  @Override
  public Pair<String, String> findFieldIdPrefixInString(String matching)
  {
    String id = extractStatusId(matching);
    if (id != null)
    {
      // The string is split right after the 16-character id, and one leading underscore is dropped
      // from the rest. For example, prefix+id+"_start" gives (prefix+id, "start").
      String part1 = matching.substring(0, indexEndId);
      String part2 = matching.substring(indexEndId);
      if (part2.startsWith("_"))
        part2 = part2.substring(1);
      return new Pair<String, String>(part1, part2);
    }
    else
      return null;
  }

  /**
   * Replaces internal search field IDs during import/remapping of objects. Ensures, that project status IDs of the old system 
   * will continue to be recognized with the corresponding project status variable in the new system.
   * 
   * @param section
   * Section, in which field is filed (normal/extended section).
   * @param fieldid
   * Search field ID.
   * @param remapData
   * Mapping of old to new references.
   * @param errorLogger
   * Handler for remapping errors.
   * @return Resulting (translated) field ID.
   */
  @Override
  public String remapInFieldId(SearchFieldSectionEnum section, String fieldid, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger)
  {
    String id;

    // A null section means a full field id, whose prefix match ignores case. Otherwise the id is a
    // local name with a case-sensitive prefix. In both cases the id must end exactly after the
    // status id, or null is returned.
    if (section == null)
    {
      id = extractStatusId(fieldid);
      if (id != null && fieldid.length() == indexEndId)
      {
        // remap status id
        return prefix + remapData.lookup(SearchFieldDatabaseReference.PROJECT_STATUS, id);
      }
    }
    else if (fieldid.startsWith(localfieldprefix) && fieldid.length() == localfieldprefix.length() + 16)
    {
      id = fieldid.substring(localfieldprefix.length(), localfieldprefix.length() + 16);
      if (IdGenerator.isIDFormat(id) && fieldid.length() == localfieldprefix.length() + 16)
      {
        // remap status id
        return localfieldprefix + remapData.lookup(SearchFieldDatabaseReference.PROJECT_STATUS, id);
      }
    }

    return null;
  }

  /**
   * A search field group's internal sorting logic, e.g. to order its fields in a particular manner in GUI dialogs and such.<br>
   * This group does not order its fields and treats all of them as equal.
   * 
   * @param fieldId1
   * @param fieldId2
   * @return always 0
   */
  @Override
  public int compareNaturalOrder(String fieldId1, String fieldId2)
  {
    // Always 0, so every field ranks equal and the caller's order is left as it is.
    return 0;
  }
}
