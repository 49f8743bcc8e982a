package com.dorviza.webcenter.search.fields;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.Nullable;

/**
 * Groups are keyed by id in a HashMap, and groupOrder records insertion order. Lookups that loop
 * over the map return the first hit in HashMap order, so if several groups match, which one wins
 * is not defined.
 */
public class SearchFields implements Serializable, Iterable<SearchField>
{
  private static final long serialVersionUID = -1807665157043220667L;

  private Map<String, SearchFieldGroup> fields;
  private FixedOrder groupOrder;

  public SearchFields()
  {
    this.fields = new HashMap<String, SearchFieldGroup>();
    this.groupOrder = new FixedOrder();
  }

  public void addGroup(SearchFieldGroup groupFields)
  {
    String id = groupFields.getGroupId();
    // Rejecting duplicates keeps exactly one groupOrder entry per map key.
    if (this.fields.containsKey(id))
    {
      throw new IllegalArgumentException("Cannot add a group with the same id twice!");
    }
    else
    {
      this.fields.put(id, groupFields);
      this.groupOrder.append(id);
    }
  }

  /**
   * Finds a searchfield by its id, searching all groups in the configuration.
   */
  public SearchField findFieldInformationByFieldId(String fieldId)
  {
    if (fieldId == null)
    {
      throw new IllegalArgumentException("Cannot lookup null.");
    }
    // A "~n" suffix selects an instance, e.g. "Amount~3" looks up "Amount" and derives instance 3.
    Pair<String, Integer> fieldInstanceInfo = splitFieldInstanceIdString(fieldId);
    for (Entry<String, SearchFieldGroup> fieldgroupentry : this.fields.entrySet())
    {
      SearchField field = fieldgroupentry.getValue().getFieldById(fieldInstanceInfo.getLeft());
      if (field != null)
      {
        if (fieldInstanceInfo.getRight() != null)
        {
          field = field.deriveInstanceSearchField(fieldInstanceInfo.getRight());
        }
        return field;
      }
    }
    return null;
  }

  /**
   * Finds a searchfield by the local name used for fields in filters, extradata and more.
   */
  public SearchField findFieldBySectionAndLocalName(SearchFieldSectionEnum section, String localFieldName)
  {
    Pair<String, Integer> fieldInstanceInfo = splitFieldInstanceIdString(localFieldName);
    for (Entry<String, SearchFieldGroup> fieldgroupentry : this.fields.entrySet())
    {
      SearchField field =
        fieldgroupentry.getValue().lookupFieldBySectionAndLocalFieldName(section, fieldInstanceInfo.getLeft());
      if (field != null)
      {
        if (fieldInstanceInfo.getRight() != null)
        {
          field = field.deriveInstanceSearchField(fieldInstanceInfo.getRight());
        }
        return field;
      }
    }
    return null;
  }

  // Look up the base fieldid to start from
  public String lookupFieldIdByPublicFieldId(PublicFieldIdEncoding.ParsedPublicSearchId publicid)
  {
    for (Entry<String, SearchFieldGroup> fieldgroupentry : this.fields.entrySet())
    {
      String internalid = fieldgroupentry.getValue().lookupFieldIdByPublicFieldId(publicid.parts);
      if (internalid != null)
      {
        return internalid;
      }
    }
    return null;
  }

  public String lookupPublicFieldIdByFieldId(String fieldid, SearchPublicFieldIdReverseLookupTypeEnum lookupType)
  {
    for (Entry<String, SearchFieldGroup> fieldgroupentry : this.fields.entrySet())
    {
      String publiciddoc = fieldgroupentry.getValue().lookupPublicFieldIdByFieldId(fieldid, lookupType);
      if (publiciddoc != null)
      {
        return publiciddoc;
      }
    }
    return null;
  }

  /**
   * @TODO: One improvement for performance would be to sort all keys by length.
   */
  public Pair<String, String> findFieldIdPrefixInString(String prefixedString)
  {
    // Stays null when no group finds a prefix. On equal lengths the first match found is kept.
    Pair<String, String> longestPrefix = null;
    for (Entry<String, SearchFieldGroup> fieldgroupentry : this.fields.entrySet())
    {
      Pair<String, String> splitstring = fieldgroupentry.getValue().findFieldIdPrefixInString(prefixedString);
      if ((splitstring != null) && ((longestPrefix == null) || (splitstring.getLeft().length() > longestPrefix.getLeft().length()))) // The longestmatch is less likely to match not the correct field, i.e. when ProjectDocument_ is searched for but ProjectDocument_FormNumber wants to be matched.
      {
        longestPrefix = splitstring;
      }
    }
    return longestPrefix;
  }

  /**
   * Splits a facet id into 3 segments: the base field id, the subfacet suffix, and the variation suffix (after ':').
   * 
   * @param facetId
   * @return A FacetIdData with:
   *         - The field if a field prefix is found, else null
   *         - The subfacet name, if non-empty, or null
   *         - The variation, if present, or null
   */
  public FacetIdData splitFacetIdString(String facetId)
  {
    String fieldid = null;
    String subfacetid = null;
    String variation = null;
    // Let's start from the back, i.e split off : first if it exists.
    int variationIndex = facetId.indexOf(':');
    if (variationIndex >= 0)
    {
      variation = facetId.substring(variationIndex + 1);
      facetId = facetId.substring(0, variationIndex);
    }
    Pair<String, String> facetFieldSplit = findFieldIdPrefixInString(facetId);
    if (facetFieldSplit != null)
    {
      fieldid = facetFieldSplit.getLeft();
      subfacetid = facetFieldSplit.getRight();
      // An empty remainder is stored as null, so joinFacetIdString adds no "_" suffix for it.
      if (subfacetid.length() == 0)
      {
        subfacetid = null;
      }
    }
    return new FacetIdData(fieldid, subfacetid, variation);
  }

  /**
   * Returns the searchfieldid and instance part (after '~') from a string.
   */
  public Pair<String, Integer> splitFieldInstanceIdString(String fieldInstanceId)
  {
    // Index 0 is excluded, so a leading '~' is not a separator. Text after '~' must parse as an
    // int or a NumberFormatException is thrown.
    int instanceSplit = fieldInstanceId.indexOf('~');
    if (instanceSplit > 0)
    {
      return new Pair<String, Integer>(fieldInstanceId.substring(0, instanceSplit),
        Integer.parseInt(fieldInstanceId.substring(instanceSplit + 1)));
    }
    else
    {
      return new Pair<String, Integer>(fieldInstanceId, null);
    }
  }

  /**
   * Creates a full facet string based on the given data
   */
  public String joinFacetIdString(FacetIdData facetIdData)
  {
    String fieldid = facetIdData.getActualFieldId();
    String subfacetid = facetIdData.getOptSubFacetSuffix();
    String variation = facetIdData.getOptVariation();
    // Without a field id the result is null, even if a subfacet or variation is set.
    if (fieldid == null)
    {
      return null;
    }
    // For example, field "Date", subfacet "year" and variation "desc" join to "Date_year:desc".
    String result = fieldid;
    if (subfacetid != null)
    {
      result += "_" + subfacetid;
    }
    if (variation != null)
    {
      result += ":" + variation;
    }
    return result;
  }

  /**
   * Replaces the base field id part of the field id with a new remapped base, or returns the original field id if not
   * resolved.
   */
  public String remapInFieldId(@Nullable SearchFieldSectionEnum section, String oldFieldId, SearchDependenciesRemapData remapData,
    RemapErrorHandler errorLogger)
  {
    Pair<String, Integer> fieldInstanceInfo = splitFieldInstanceIdString(oldFieldId);
    // Despite the name, this holds the base id without "~n". The instance suffix is re-appended
    // after remapping, so "Old~2" mapped to "New" becomes "New~2".
    String oldInstanceId = fieldInstanceInfo.getLeft();
    for (Entry<String, SearchFieldGroup> fieldgroupentry : this.fields.entrySet())
    {
      String remapped = fieldgroupentry.getValue().remapInFieldId(section, oldInstanceId, remapData, errorLogger);
      if (remapped != null)
      {
        return remapped + (fieldInstanceInfo.getRight() == null
          ? ""
          : "~" + fieldInstanceInfo.getRight());
      }
    }
    // NO match, returns original
    return oldFieldId;
  }

  public SearchFieldGroup getFieldGroup(String groupId)
  {
    return this.fields.get(groupId);
  }

  /**
   * Ids never added are handled however FixedOrder handles them.
   */
  public int getOrderOfGroup(String groupId)
  {
    return this.groupOrder.getOrderOfId(groupId);
  }

  public List<SearchFieldGroup> getGroupsInOrder()
  {
    List<SearchFieldGroup> fieldGroupsInOrder = new ArrayList<>();
    for (String groupId : this.groupOrder)
    {
      // Every id in groupOrder has a map entry, because addGroup always adds to both.
      fieldGroupsInOrder.add(getFieldGroup(groupId));
    }
    return fieldGroupsInOrder;
  }

  public String[] getGroupIdsInOrder()
  {
    String[] groupIds = new String[this.groupOrder.getSize()];
    int i = 0;
    for (String id : this.groupOrder)
    {
      groupIds[i] = id;
      i++;
    }
    return groupIds;
  }

  public boolean doesGroupContainField(SearchFieldGroup group, String fieldid)
  {
    Pair<String, String> prefixSplit = group.findFieldIdPrefixInString(fieldid);
    if (prefixSplit == null)
    {
      return false;
    }
    else if (StringUtils.checkForValue(prefixSplit.getRight())) // could be a partial field name
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  public SearchFieldGroup findGroupByFieldId(String fieldid)
  {
    for (Entry<String, SearchFieldGroup> fieldgroupentry : this.fields.entrySet())
    {
      if (doesGroupContainField(fieldgroupentry.getValue(), fieldid))
      {
        return fieldgroupentry.getValue();
      }
    }
    return null;
  }

  /**
   * Provides an iterator for all searchfields in the searchfields object, in order of their fieldgroups, then
   * in the order of the searchfields inside the group
   */
  @Override
  public Iterator<SearchField> iterator()
  {
    return new SearchFieldIterator();
  }

  /**
   * Helper class to iterate over all searchfields in proper order.
   *
   */
  private class SearchFieldIterator implements Iterator<SearchField>
  {
    private Map<String, SearchFieldGroup> fieldsCopy;
    private Iterator<String> groupIdIterator;

    private SearchFieldGroup currentGroup;
    private Iterator<SearchField> groupFieldIterator;

    public SearchFieldIterator()
    {
      // Groups are resolved from a shallow snapshot of the map taken here, while ids come from
      // groupOrder's own iterator.
      this.fieldsCopy = new HashMap<String, SearchFieldGroup>(SearchFields.this.fields);
      this.groupIdIterator = SearchFields.this.groupOrder.iterator();

    }

    @Override
    public boolean hasNext()
    {
      // Skips groups with no fields until one has a field left or no groups remain.
      while ((this.groupFieldIterator == null || !this.groupFieldIterator.hasNext()) && this.groupIdIterator.hasNext())
      {
        this.currentGroup = this.fieldsCopy.get(this.groupIdIterator.next());
        this.groupFieldIterator = this.currentGroup.iterator();
      }
      return this.groupFieldIterator != null && this.groupFieldIterator.hasNext();
    }

    @Override
    public SearchField next()
    {
      // hasNext() must be called first. It is what moves to the next group, and on a fresh
      // iterator groupFieldIterator is still null.
      return this.groupFieldIterator.next();
    }

    @Override
    public void remove()
    {
      throw new UnsupportedOperationException("Removing a SearchField is not supported this way.");
    }
  }

  /**
   * Implementation of compareNaturalOrder for entire data
   */
  public int compareNaturalOrder(String fieldId, String fieldId2)
  {
    // A field in an earlier group sorts first. Ids found in no group sort after all known ids, and
    // two unknown ids compare as 0.
    for (String groupId : this.groupOrder)
    {
      SearchFieldGroup fieldGroup = getFieldGroup(groupId);
      boolean field1 = doesGroupContainField(fieldGroup, fieldId);
      boolean field2 = doesGroupContainField(fieldGroup, fieldId2);
      if (field1 && field2)
      {
        return fieldGroup.compareNaturalOrder(fieldId, fieldId2);
      }
      else if (field1)
      {
        return -1;
      }
      else if (field2)
      {
        return 1;
      }
    }
    return 0;
  }
}
