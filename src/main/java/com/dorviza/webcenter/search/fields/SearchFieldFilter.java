package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.src.util.FilterUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Used for determining which searchfields should or should not be returned by getSearchFields, using filters and the like
 */
public class SearchFieldFilter implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * RULE needs ruleTypes and SOURCES needs sourceType and sourceContext, which only the full
   * constructor can supply.
   */
  public static enum Type
  {
    DOCUMENTATION, FACETS, RULE, VIEW, SOURCES
  }

  public static interface FieldTranslator
  {
    String resolveCustomizableLabel(SearchField field);
  }

  private final Type filterType;
  private final String filter;

  // A function to translate a searchfield into a string to look for in filters.
  private final FieldTranslator fieldTranslator;

  // Needed when filter type is Rule. Every rule type contains a collection of rule fields. These fields don't show up
  // in other searchfieldfilter types.
  private final Collection<ConditionType> ruleTypes;

  // Needed when filtertype is Source, and when you want the update name fields.
  private final SearchFieldItemSourceContext sourceContext;

  // Needed when filtertype is source.
  private final SearchFieldItemSourceType sourceType;

  public SearchFieldFilter(Type filterType)
  {
    // Leaves the filter text empty and the translator, rule types, source context and source type
    // null, so this form only fits types that need none of them.
    this(filterType, "", null, null, null, null);
  }

  public SearchFieldFilter(Type filterType, String filter, FieldTranslator translator,
    Collection<ConditionType> ruleTypes, SearchFieldItemSourceContext sourceContext,
    SearchFieldItemSourceType sourceType)
  {
    this.filterType = filterType;
    this.filter = filter;
    fieldTranslator = translator;
    this.ruleTypes = ruleTypes;
    this.sourceContext = sourceContext;
    this.sourceType = sourceType;
  }

  public Type getFilterType()
  {
    return this.filterType;
  }

  public String getFilter()
  {
    return this.filter;
  }

  public Pattern getFilterAsRegex()
  {
    // The pattern is rebuilt on every call and always matches case-insensitively.
    String regex = FilterUtils.generateRegex(this.filter, true);
    return Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
  }

  public String translateField(SearchField field)
  {
    // With no translator, every field translates to the empty string.
    if (fieldTranslator != null)
    {
      return fieldTranslator.resolveCustomizableLabel(field);
    }
    else
    {
      return "";
    }
  }

  /**
   * Null when the filter was built with the single-argument constructor.
   */
  public Collection<ConditionType> getRuleType()
  {
    return this.ruleTypes;
  }

  public SearchFieldItemSourceContext getSourceContext()
  {
    return this.sourceContext;
  }

  public SearchFieldItemSourceType getSourceType()
  {
    return this.sourceType;
  }

}
