/*
 * Gathers, describes, checks and rewrites the external items a saved search setup refers to, such
 * as attributes, lists, element types, languages and other ID-format references, so saved searches
 * can be exported from one system and imported into another. On the export side,
 * collectDependencies walks a setup and its child setups with SearchModelExternalReferencesVisitor
 * to get (type, id) pairs, and loadTypeCheckInfo attaches a readable name and, for attributes,
 * unit and restricted set IDs. On the import side, checkAndLoadRemapData matches that recorded
 * data against the current system, reports problems to a RemapErrorHandler and builds old-to-new
 * ID maps, which remapDependencies then applies to every setup. The last two methods group
 * dependency IDs by external reference type and merge such groupings.
 */
package com.dorviza.webcenter.search.model.utils;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.migration.ExternalReferenceTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchImportExportErrorTags;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchTypeCheckInfo;
import com.dorviza.webcenter.search.model.visitors.SearchModelExternalReferencesVisitor;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static helpers; the private constructor below prevents instances.
 */
public final class SearchExternalReferenceUtils {

	/**
	 * format version of saved searches
	 */
	public static final int SAVEDSEARCHFORMATVERSION = 18;

	private SearchExternalReferenceUtils() {
	}

	/**
	 * generate the set of dependencies used in the given search setup and all
	 * its child setups.
	 * 
	 * @param factory
	 *            provider factory used to look up the search information per
	 *            search type
	 * @param cluster
	 *            search setup and its child setups
	 */
	public static Set<Pair<SearchFieldDatabaseReference, String>> collectDependencies(SearchInformationProviderFactory factory, SetupInfoCluster cluster) {
		// determine dependencies on other items

		// for the first one, we must have a search type
		Set<Pair<SearchFieldDatabaseReference, String>> dependencies = collectDependencies(
				factory.getSearchInformationProvider(cluster.getSetup().getSearchType()), cluster.getSetup());

		// loop over all child setups
		for (Map.Entry<String, SearchSetupInformation> entry : cluster.getChildSetups().entrySet()) {

			// Each child setup is visited with the provider for its own search type, and its pairs
			// are merged into the set built for the root setup.
			dependencies.addAll(collectDependencies(factory.getSearchInformationProvider(entry.getValue().getSearchType()), entry.getValue()));
		}

		return dependencies;
	}

	public static Set<Pair<SearchFieldDatabaseReference, String>> collectDependencies(SearchInformationProvider info, SearchSetupInformation searchSetup) {

		Set<Pair<SearchFieldDatabaseReference, String>> allExternalReferences = new HashSet<Pair<SearchFieldDatabaseReference, String>>();

		// Gather resource ids based on the setups value fields
		SearchModelExternalReferencesVisitor externalReferencesValueVisitor = new SearchModelExternalReferencesVisitor(info, searchSetup, null);
		// No error handler is passed because this visitor only collects references here and does
		// not remap them.
		allExternalReferences.addAll(externalReferencesValueVisitor.collectDependencies());

		return allExternalReferences;
	}

	/**
	 * Builds the check data for every dependency except attribute or specification references that
	 * no longer exist, which are skipped entirely. An unresolvable strict ID-format reference in
	 * the default branch throws, which aborts the whole call.
	 */
	public static SearchTypeCheckInfo loadTypeCheckInfo(SearchConfigAPI api, Set<Pair<SearchFieldDatabaseReference, String>> dependencies) {

		SearchTypeCheckInfo typeCheckInfo = new SearchTypeCheckInfo();

		for (Pair<SearchFieldDatabaseReference, String> dependency : dependencies) {

			// The placeholder stays as the name when a language code matches no known language, or
			// when a default-branch type is not both in ID format and used for import and export.
			String name = "??";
			ValueData additionalData = new ValueData();

			SearchFieldDatabaseReference type = dependency.getLeft();
			String id = dependency.getRight();

			switch (type) {

			case ATTRIBUTE:
			case SPECIFICATION:
				Attribute attr = api.getAttribute(id);

				if (attr == null) {
					// ignore missing attribute references
					continue;
				}

				name = attr.getName();
				// These values are stored under the keys "unit" and "rset" and read back by
				// checkAndLoadRemapData to detect type mismatches on the target system.
				additionalData.setValue("unit", attr.getUnitTypeID());
				additionalData.setValue("rset", attr.getRestrictedSetID());

				break;

			case LIST:
				// Lists and ROMD fields are later checked by their old ID alone, so no name is
				// recorded.
				name = null;
				break;

			case ROMD:
				// no ROMD information needed except for the ID
				name = null;
				break;

			case PCM_ELEM_TYPE:
				name = api.getElementType(id);
				break;

			case PCM_LANGUAGE:

				Set<TextContentLanguage> allTextContentLanguages = api.getAllTextContentLanguages();

				if (allTextContentLanguages != null) {
					for (TextContentLanguage lang : allTextContentLanguages) {
						// The loop does not stop at a match, so if several languages share a code,
						// the last one's descriptor wins.
						if (lang.getLanguageCode().equals(id)) {
							name = lang.getDescriptor();
						}
					}
				}
				break;

			default:
				if (type.isInIdFormat() && type.isUsedForImportExport()) {
					String resolvedName = type.resolveIdToName(api, id);
					if (resolvedName != null) {
						name = resolvedName;
					} else {
						throw new WebCenterRemoteException(SearchImportExportErrorTags.SAVEDSEARCHEXPORT_MISSING_REFERENCE.parameterize(type.getReadableName(), id));
					}
				}
				break;
			}
			// Every dependency that reaches this point is recorded, even when its additional data
			// is empty.
			typeCheckInfo.add(dependency, name, additionalData);

		}

		return typeCheckInfo;
	}

	/**
	 * This method verifies for all dependencies whether there is a match on the
	 * current system. It creates old id -> new id mappings and returns them
	 * together with the names and restricted set remappings.
	 */
	public static SearchDependenciesRemapData checkAndLoadRemapData(SearchInformationProvider info, SearchTypeCheckInfo typeCheckData, RemapErrorHandler errorLogger) {

		// The config API of the given provider is used for every lookup, so all dependencies are
		// checked against this one search type's view of the system.
		SearchConfigAPI api = info.getConfigApi();

		// data to be populated and returned
		Map<SearchFieldDatabaseReference, Map<String, String>> idMap = new HashMap<SearchFieldDatabaseReference, Map<String, String>>();
		Map<Pair<SearchFieldDatabaseReference, String>, String> nameMap = new HashMap<Pair<SearchFieldDatabaseReference, String>, String>();
		Map<String, String> restrictedSetRemapping = new HashMap<String, String>();

		for (Pair<SearchFieldDatabaseReference, String> dependency : typeCheckData.getKeys()) {

			SearchTypeCheckInfo.Item item = typeCheckData.lookup(dependency);

			String name = item.getName();
			ValueData additionalData = item.getAdditionalInfo();

			SearchFieldDatabaseReference type = dependency.getLeft();
			String oldId = dependency.getRight();
			String newId = null;

			switch (type) {
			case ATTRIBUTE:
			case SPECIFICATION:

				// Attributes are matched by the name recorded at export rather than by the old ID;
				// the object ID found here becomes the new ID.
				Attribute attr = api.getAttributeByName(name);

				if (attr == null) {

					errorLogger.publishError(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ATTRIBUTE_MISSING.parameterize(name));
				}

				else {
					String oldUnit = additionalData.getValue("unit");
					String newUnit = attr.getUnitTypeID();
					String oldRset = additionalData.getValue("rset");
					String newRset = attr.getRestrictedSetID();

					// A match is rejected when the unit differs, when exactly one side has a
					// restricted set, or when a specification reference points to a non-task
					// attribute. Example: old unit u1 with a restricted set, new unit u1 without
					// one gives a mismatch error.
					if (!oldUnit.equals(newUnit) || StringUtils.checkForValue(oldRset) != StringUtils.checkForValue(newRset)
							|| !(type == SearchFieldDatabaseReference.ATTRIBUTE || attr.isTaskAttribute())) {

						errorLogger.publishError(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ATTRIBUTE_TYPE_MISMATCH.parameterize(name));
					}

					else {
						newId = attr.getObjectID();
						if (StringUtils.checkForValue(oldRset)) {
							// The key is the new attribute ID and the value is its restricted set
							// on this system, recorded only when the exported attribute had one.
							restrictedSetRemapping.put(newId, newRset);
						}
					}
				}
				break;

			case LIST:
				// Operates on ID's
				WcList wcList = api.getList(oldId);
				// A missing list is only a warning. In both branches newId stays null, so lists
				// never get an entry in the ID map.
				if (wcList == null) {
					errorLogger.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_LIST_MISSING.parameterize(oldId));
				} else {
					newId = null;
				}

				break;

			case ROMD:
				// Operates on ID's
				SearchFieldGroup group = info.getFields().getFieldGroup("ROMDFIELDS");
				// ROMD references must exist in the provider's "ROMDFIELDS" group; a missing one
				// is an error, and no ID mapping is created either way.
				SearchField field = group.getFieldById(oldId);
				if (field == null) {

					errorLogger.publishError(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ROMD_MISSING.parameterize(oldId));
				}
				break;

			case PCM_ELEM_TYPE:
				// Operates on ID's
				if (api.getElementType(oldId) == null) {
					errorLogger.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_PCM_ELEMENTTYPE_MISSING.parameterize(name, oldId));
				}

				break;

			case PCM_LANGUAGE:

				boolean foundLanguage = false;
				Set<TextContentLanguage> allTextContentLanguages = api.getAllTextContentLanguages();

				// The labeled block lets the break leave the language search at the first matching
				// code.
				loop: {
					if (allTextContentLanguages != null) {
						for (TextContentLanguage lang : allTextContentLanguages) {
							if (lang.getLanguageCode().equals(oldId)) {
								foundLanguage = true;
								break loop;
							}
						}
					}
				}

				if (!foundLanguage) {
					errorLogger.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_PCM_LANGUAGE_MISSING.parameterize(name, oldId));
				}
				break;

			default:
				if (type.isInIdFormat() && type.isUsedForImportExport()) {
					String resolvedId = type.resolveNameToId(api, name);

					if (resolvedId == null) {
						// Only strict types report a missing item; for others the dependency
						// simply gets no mapping.
						if (type.isStrictDepdendency()) {
							errorLogger.publishError(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING.parameterize(type.getReadableName(), name));
						} // otherwise, do nothing (silent ignore)
					} else {
						newId = resolvedId;
					}
				}
				break;
			}

			// The name is kept even for dependencies that failed to resolve. Every type that is
			// seen gets an ID map, possibly empty: for example, one missing list still yields an
			// empty map under LIST.
			nameMap.put(dependency, name);
			if (!idMap.containsKey(type)) {
				idMap.put(type, new HashMap<String, String>());
			}

			// if we have a old->new id mapping created, populate it...
			if (newId != null) {
				idMap.get(type).put(oldId, newId);
			}
		}

		// Errors and warnings reach the caller only through errorLogger; the returned data holds
		// whatever mappings were found.
		return new SearchDependenciesRemapData(idMap, nameMap, restrictedSetRemapping);
	}

	/**
	 * Rewrite any dependencies in the given setup and its child setups based on
	 * the given mapping data.
	 */
	public static void remapDependencies(SearchInformationProviderFactory factory, SetupInfoCluster cluster, SearchDependenciesRemapData remapData,
			RemapErrorHandler errorLogger) {

		// The root setup is remapped with the provider for its own search type before its
		// children.
		SearchInformationProvider info = factory.getSearchInformationProvider(cluster.getSetup().getSearchType());

		SearchModelExternalReferencesVisitor externalReferencesValueVisitor = new SearchModelExternalReferencesVisitor(info, cluster.getSetup(), errorLogger);
		externalReferencesValueVisitor.remapDependenciesInValues(remapData);

		// recursively walk through all subtypes

		for (Map.Entry<String, SearchSetupInformation> entry : cluster.getChildSetups().entrySet()) {

			// Each child setup is wrapped in a new cluster and remapped through a recursive call
			// with the same remap data and error handler.
			remapDependencies(factory, new SetupInfoCluster(entry.getValue()), remapData, errorLogger);
		}
	}

	public static Map<ExternalReferenceTypeEnum, Set<String>> extractExportableDependencies(SearchTypeCheckInfo typeCheckData) {
		// Uses the dependency keys recorded in the check data, including their old IDs.
		return extractExportableDependencies(typeCheckData.getKeys());
	}

	public static Map<ExternalReferenceTypeEnum, Set<String>> extractExportableDependencies(Set<Pair<SearchFieldDatabaseReference, String>> dependencies) {

		Map<ExternalReferenceTypeEnum, Set<String>> exportableDependencies = new HashMap<ExternalReferenceTypeEnum, Set<String>>();

		for (Pair<SearchFieldDatabaseReference, String> entry : dependencies) {
			SearchFieldDatabaseReference searchType = entry.getLeft();
			String id = entry.getRight();

			// Only reference types that have a matching external reference type are exported; all
			// others are dropped. Example: two attribute IDs and one ROMD ID give one set with the
			// two IDs, if only attributes have such a type.
			if (searchType.hasMatchingExternalReferenceType()) {

				if (!exportableDependencies.containsKey(searchType.getExternalReferenceType())) {
					exportableDependencies.put(searchType.getExternalReferenceType(), new HashSet<String>());
				}

				exportableDependencies.get(searchType.getExternalReferenceType()).add(id);
			}
		}

		return exportableDependencies;

	}

	/**
	 * Merges the first map into the second map in place, creating a HashSet for any type the
	 * target map lacks. Source collections may be any collection of strings, and repeated IDs end
	 * up once per type.
	 */
	public static <T extends Collection<String>> void addAllExternalReferences(Map<ExternalReferenceTypeEnum, T> from, Map<ExternalReferenceTypeEnum, Set<String>> addTo) {

		Set<ExternalReferenceTypeEnum> dependencyObjTypes = from.keySet();
		for (ExternalReferenceTypeEnum curObjType : dependencyObjTypes) {
			Set<String> curObjectTargetList = addTo.get(curObjType);
			if (curObjectTargetList == null) {
				curObjectTargetList = new HashSet<String>();
				addTo.put(curObjType, curObjectTargetList);
			}
			curObjectTargetList.addAll(from.get(curObjType));
		}

	}

}
