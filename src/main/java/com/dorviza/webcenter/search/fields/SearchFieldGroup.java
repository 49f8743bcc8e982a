/*
 * Defines a group of search fields: identification and display flags, dashboard gallery settings,
 * and lookups that translate between field ids, public ids, section-local names and prefixed
 * strings. Implementations also remap field ids when a search's dependencies change, reporting
 * problems through the given error handler, and select fields by filter or compare them by the
 * group's order.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.List;

/**
 * A group of search fields of a search information provider. Iterating gives the fields in the
 * order of the group.
 */
public interface SearchFieldGroup extends Serializable, Iterable<SearchField>
{
	String getGroupId();

	/**
	 * Translation key of the label shown for this group.
	 */
	String getGroupTranslationKey();

	boolean isVisible();

	boolean isVisibleInDashboardGallery();

	int getDashboardGalleryPriority();

	String getDashboardBlockLabel();

	String getFallbackDashboardCategory();

	String getFallbackDashboardCategoryLabel();

	boolean isFavoriteDashboardBlock();

	/**
	 * @return the field with this (base) field id, or null when this group has none
	 */
	SearchField getFieldById(String fieldId);

	/**
	 * Finds a field from its section and its name inside that section, the counterpart of the
	 * id-based lookups.
	 */
	SearchField lookupFieldBySectionAndLocalFieldName(SearchFieldSectionEnum section, String localFieldName);

	/**
	 * @return the field id for the segments of a public field id, or null
	 */
	String lookupFieldIdByPublicFieldId(List<String> publicid);

	/**
	 * Reverse of lookupFieldIdByPublicFieldId: lookupType picks the form of public id returned.
	 */
	String lookupPublicFieldIdByFieldId(String fieldid, SearchPublicFieldIdReverseLookupTypeEnum lookupType);

	/**
	 * @return the field id this string starts with and the rest of the string, or null
	 */
	Pair<String, String> findFieldIdPrefixInString(String prefixedString);

	/**
	 * @return the remapped field id, or null when the field id is not one of this group
	 */
	String remapInFieldId(SearchFieldSectionEnum section, String oldFieldId, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger);

	List<SearchField> getFieldsByFilter(SearchFieldFilter filter);

	/**
	 * Compares two field ids by the group's own field order, returning a negative, zero or
	 * positive int in the manner of a Comparator.
	 */
	int compareNaturalOrder(String fieldId1, String fieldId2);
}
