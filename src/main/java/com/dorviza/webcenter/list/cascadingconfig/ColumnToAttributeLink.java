/*
 * Immutable value for one cascading-list column. All five fields are final and take part in equals
 * and hashCode, so two links compare by their content.
 */
package com.dorviza.webcenter.list.cascadingconfig;

import java.io.Serializable;
import java.util.Objects;

/**
 * Links a column of a cascading list to the attribute it fills: its id, the attribute, the
 * column, whether several values may be chosen, and its place in the cascade.
 */
public class ColumnToAttributeLink implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String objectID;

	private final String attributeID;

	private final String columnName;

	private final boolean multipleValuesEnabled;

	/**
	 * The position in the cascade, as given; the class checks neither its range nor that it is
	 * unique.
	 */
	private final int order;

	public ColumnToAttributeLink(String objectID, String attributeID, String columnName, boolean multipleValuesEnabled, int order) {
		this.objectID = objectID;
		this.attributeID = attributeID;
		this.columnName = columnName;
		this.multipleValuesEnabled = multipleValuesEnabled;
		this.order = order;
	}

	public String getObjectID() {
		return objectID;
	}

	public String getAttributeID() {
		return attributeID;
	}

	public String getColumnName() {
		return columnName;
	}

	public boolean isMultipleValuesEnabled() {
		return multipleValuesEnabled;
	}

	public int getOrder() {
		return order;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof also accepts subclasses and is false for null.
		if (!(obj instanceof ColumnToAttributeLink)) {
			return false;
		}
		ColumnToAttributeLink other = (ColumnToAttributeLink) obj;
		// Every field must match, order included; two links that are alike except for order 1 and
		// order 2 are different.
		return Objects.equals(objectID, other.objectID) && Objects.equals(attributeID, other.attributeID)
				&& Objects.equals(columnName, other.columnName) && multipleValuesEnabled == other.multipleValuesEnabled && order == other.order;
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields that equals compares, so equal links always get equal hash
		// codes.
		return Objects.hash(objectID, attributeID, columnName, multipleValuesEnabled, order);
	}
}
