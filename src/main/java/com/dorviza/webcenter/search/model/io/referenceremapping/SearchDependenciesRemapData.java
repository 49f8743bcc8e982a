/*
 * Holds the lookup tables used to translate references in an imported saved search into this
 * system's ids, names and restricted sets.
 */
package com.dorviza.webcenter.search.model.io.referenceremapping;

import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.Map;

public class SearchDependenciesRemapData {
    /**
     * Per reference type, maps an id to its replacement id.
     */
    private Map<SearchFieldDatabaseReference, Map<String, String>> idMap;
    private Map<Pair<SearchFieldDatabaseReference, String>, String> nameMap;
    private Map<String, String> restrictedSetRemapping;

    /**
     * Stores the three maps as given; each must be non-null because the lookups dereference them.
     */
    public SearchDependenciesRemapData(Map<SearchFieldDatabaseReference, Map<String, String>> idMap, Map<Pair<SearchFieldDatabaseReference, String>, String> nameMap, Map<String,String> restrictedSetRemapping) {
        this.idMap = idMap;
        this.nameMap = nameMap;
        this.restrictedSetRemapping = restrictedSetRemapping;
    }

    /**
     * Returns null when either the type or the id under it is absent.
     */
    public String lookup(SearchFieldDatabaseReference type, String id) {
        if(idMap.containsKey(type) && idMap.get(type).containsKey(id)) {
            return idMap.get(type).get(id);
        }
        return null;
    }

    public String lookupName(SearchFieldDatabaseReference type, String id) {
        Pair<SearchFieldDatabaseReference, String> key = new Pair<SearchFieldDatabaseReference, String>(type, id);
        if(nameMap.containsKey(key)) {
            return nameMap.get(key);
        }
        return null;
    }

    /**
     * Scans every name entry: true only when an entry of the given type carries this name and its
     * id also has an id mapping. name must be non-null whenever an entry of that type exists,
     * since equals is called on it.
     */
    public boolean checkExistsByName(SearchFieldDatabaseReference type, String name) {
        for(Map.Entry<Pair<SearchFieldDatabaseReference, String>, String> item : nameMap.entrySet()) {
            if(item.getKey().getLeft().equals(type) && name.equals(item.getValue())) {
                if(lookup(item.getKey().getLeft(), item.getKey().getRight()) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public String lookupRestrictedSetIdByAttributeId(String attrId) {
        return restrictedSetRemapping.get(attrId);
    }
}
