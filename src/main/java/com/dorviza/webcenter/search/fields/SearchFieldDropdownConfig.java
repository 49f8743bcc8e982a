/*
 * Builds and queries the dropdown values of one field. Callers create groups through
 * addValuesGroup, then chain addDropdownStaticEntry and setDropdownDynamicEntriesValuesListId on
 * the returned group. Each group keeps its own scope set, and each static entry keeps a scope set
 * cut down to its group's. getValuesGroups filters groups by scope, and
 * getAllDropdownStaticEntries then filters each chosen group's static entries by the same scope,
 * so an entry appears only where both it and its group are offered. The filter mode, query flag
 * and database reference are plain settings kept beside the groups.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The values a field offers in its dropdowns, in groups. A group holds static entries and/or a
 * list of dynamic entries read from another search type, and is offered in the scopes it was
 * made for (all scopes when none are given).
 */
public class SearchFieldDropdownConfig implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Whether a filter value picked from the dropdown is the id or the name of the item.
	 */
	public enum FilterDropdownMode
	{
		ID,
		NAME;
	}

	/**
	 * One group of dropdown values, with an optional label.
	 */
	public static class DropdownValuesGroup implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final LabelEntry label;
		private final Set<SearchFieldDropdownEntryScope> scopes;
		/**
		 * staticEntries and staticEntryScopes are parallel lists: index i of one belongs to index
		 * i of the other, so both must always grow together.
		 */
		private final List<SearchFieldDropdownEntry> staticEntries = new ArrayList<>();
		private final List<Set<SearchFieldDropdownEntryScope>> staticEntryScopes = new ArrayList<>();
		/**
		 * The four dynamic settings stay null until setDropdownDynamicEntriesValuesListId is
		 * called; a second call replaces all four.
		 */
		private String dynamicEntriesValuesListId;
		private String dynamicEntriesIdFieldId;
		private String dynamicEntriesLabelFieldId;
		private Map<String, String> dynamicEntriesOptions;

		private DropdownValuesGroup(LabelEntry label, SearchFieldDropdownEntryScope[] scopes)
		{
			this.label = label;
			this.scopes = toSet(scopes);
		}

		/**
		 * Adds a static entry, offered in the given scopes of this group (all of them when none are
		 * given).
		 */
		public DropdownValuesGroup addDropdownStaticEntry(SearchFieldDropdownEntry entry, SearchFieldDropdownEntryScope... entryScopes)
		{
			staticEntries.add(entry);
			Set<SearchFieldDropdownEntryScope> entryScopeSet = toSet(entryScopes);
			// Limits the entry to scopes its group offers; e.g. group {FILTER, FACET} and entry
			// scopes {FACET, EDIT} leave {FACET}. An entry given no scopes first gets all four,
			// then is trimmed to the group's set. The set may end up empty.
			entryScopeSet.retainAll(scopes);
			staticEntryScopes.add(entryScopeSet);
			return this;
		}

		/**
		 * The entries come from the search of the given type (for example "group" or
		 * "listentry_..."), with ids and labels read from the given fields, and the options (such as
		 * "additionalFilters") passed to that search.
		 */
		public DropdownValuesGroup setDropdownDynamicEntriesValuesListId(String valuesListId, String idFieldId, String labelFieldId, Map<String, String> options)
		{
			this.dynamicEntriesValuesListId = valuesListId;
			this.dynamicEntriesIdFieldId = idFieldId;
			this.dynamicEntriesLabelFieldId = labelFieldId;
			this.dynamicEntriesOptions = options;
			return this;
		}

		private List<SearchFieldDropdownEntry> getStaticEntries(SearchFieldDropdownEntryScope scope)
		{
			List<SearchFieldDropdownEntry> result = new ArrayList<>();
			for (int i = 0; i < staticEntries.size(); i++)
			{
				// A null scope returns every static entry, even one whose scope set became empty
				// when it was added.
				if (scope == null || staticEntryScopes.get(i).contains(scope))
				{
					result.add(staticEntries.get(i));
				}
			}
			return result;
		}
	}

	/**
	 * ID unless setFilterDropdownMode changes it.
	 */
	private FilterDropdownMode filterDropdownMode = FilterDropdownMode.ID;
	private boolean supportsQuery = true;
	private SearchFieldDatabaseReference dropdownValuesDatabaseReference = null;
	private final List<DropdownValuesGroup> valuesGroups = new ArrayList<>();

	private static Set<SearchFieldDropdownEntryScope> toSet(SearchFieldDropdownEntryScope[] scopes)
	{
		// No scopes, or a null array, mean every scope. EnumSet.copyOf on a collection rejects an
		// empty one, which this check rules out; a null element in the array would throw.
		if (scopes == null || scopes.length == 0)
		{
			return EnumSet.allOf(SearchFieldDropdownEntryScope.class);
		}
		// The copy is a new mutable set, so the later retainAll changes it without touching the
		// caller's array.
		return EnumSet.copyOf(Arrays.asList(scopes));
	}

	public FilterDropdownMode getFilterDropdownMode()
	{
		return filterDropdownMode;
	}

	public void setFilterDropdownMode(FilterDropdownMode filterDropdownMode)
	{
		this.filterDropdownMode = filterDropdownMode;
	}

	public void setSupportsQuery(boolean supportsQuery)
	{
		this.supportsQuery = supportsQuery;
	}

	/**
	 * The kind of configuration object the values of the dropdown stand for, so that they can be
	 * remapped when a search moves to another database. Null when the values are not such objects.
	 */
	public SearchFieldDatabaseReference getDropdownValuesDatabaseReference()
	{
		return dropdownValuesDatabaseReference;
	}

	public void setDropdownValuesDatabaseReference(SearchFieldDatabaseReference dropdownValuesDatabaseReference)
	{
		this.dropdownValuesDatabaseReference = dropdownValuesDatabaseReference;
	}

	/**
	 * Adds a new group without label, offered in the given scopes (all when none are given).
	 */
	public DropdownValuesGroup addValuesGroup(SearchFieldDropdownEntryScope... scopes)
	{
		return addValuesGroup(null, scopes);
	}

	public DropdownValuesGroup addValuesGroup(LabelEntry label, SearchFieldDropdownEntryScope... scopes)
	{
		DropdownValuesGroup group = new DropdownValuesGroup(label, scopes);
		valuesGroups.add(group);
		return group;
	}

	/**
	 * @return the groups offered in the given scope, in the order they were added; all groups for
	 *         a null scope
	 */
	public List<DropdownValuesGroup> getValuesGroups(SearchFieldDropdownEntryScope scope)
	{
		List<DropdownValuesGroup> result = new ArrayList<>();
		for (DropdownValuesGroup group : valuesGroups)
		{
			// Group scopes are fixed at creation; a group made without scopes matches every scope.
			if (scope == null || group.scopes.contains(scope))
			{
				result.add(group);
			}
		}
		return result;
	}

	/**
	 * @return the static entries of all groups offered in the given scope
	 */
	public List<SearchFieldDropdownEntry> getAllDropdownStaticEntries(SearchFieldDropdownEntryScope scope)
	{
		List<SearchFieldDropdownEntry> result = new ArrayList<>();
		for (DropdownValuesGroup group : getValuesGroups(scope))
		{
			// Passes the same scope down so each entry's own scope set is checked too; with a null
			// scope every group and every entry is included, in the order they were added.
			result.addAll(group.getStaticEntries(scope));
		}
		return result;
	}
}
