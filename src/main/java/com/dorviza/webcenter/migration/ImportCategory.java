/*
 * Holds one imported category: a Category filled key by key through set, the list of
 * ImportAttribute entries that belong to it, and layout XML handed straight to the Category.
 * Equality and hashing use only the category name, ignoring case, so imports named "Colors" and
 * "COLORS" count as the same.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to contain category information after import
 */

public class ImportCategory extends ImportObject {
    private static final long serialVersionUID = 7526472295622776148L;

    private Category category;
    private List<ImportAttribute> attributesList;

    public ImportCategory() {
        category = new Category();
        attributesList = new ArrayList<>();
    }

    /**
     * Instances match by category name, ignoring case; a null argument matches only when this
     * object's category is also null.
     */
    @Override
    public boolean equals(Object impCat) {
        if (impCat instanceof ImportCategory && category != null) {
            String curCatName = category.getName();
            return (curCatName.equalsIgnoreCase(((ImportCategory) impCat).category().getName()));
        } else if (impCat == null && category == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hashes the lower-cased name so that names equal ignoring case also hash alike, as equals
     * needs; 42 is returned for a null category.
     */
    @Override
    public int hashCode() {
        if (category != null) {
            return category.getName().toLowerCase().hashCode();
        }
        return 42;
    }

    /**
     * Only the keys "name" and "description" change the category; any other key, or a null key or
     * value, is ignored.
     */
    public void set(String key, String value) {
        if (key != null && value != null) {
            if (key.equals("name")) {
                category.setName(value);
            }
            
            if (key.equals("description")) {
                category.setDescription(value);
            }
        }
    }

    /**
     * Sets the attributes
     *
     * @param attributes List of attributes to be set
     */
    public void setAttributes(List<ImportAttribute> attributes) {
        // Keeps the given list itself, replacing the empty one made by the constructor.
        attributesList = attributes;
    }

    public List<ImportAttribute> getAttributes() {
        return attributesList;
    }

    public Category category() {
        return category;
    }

    /**
     * Sets the layout information
     *
     * @param catXML XML byte[] with the layout information
     */
    public void setLayoutXml(byte[] catXML) {
        category.setCategoryXML(catXML);
    }
}
