/*
 * Holds the settings of a cascading list: the list it belongs to, a name and description, three
 * behaviour flags and the column-to-attribute links. Each setter stores a value only when it
 * passes its check, and most also require it to differ from the current value, then set the
 * inherited _Modified flag. getJSON serialises this state and auditTrailEquals compares it for the
 * audit trail.
 */
package com.dorviza.webcenter.list.cascadingconfig;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.AuditableBaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Objects to store the configuration of a cascading list
 */
public class CascadingListConfig extends AuditableBaseObject<CascadingListConfig> {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	private String _wcListID;

	private String _name;

	private String _description;

	private boolean _correctWhenInvalid = true;

	private boolean _allowOtherVals = false;

	private boolean _autoselectMatchingVals = false;

	private List<ColumnToAttributeLink> _columnToAttrLinks;
	
	public String getListID() {
		return _wcListID;
	}

	/**
	 * Ignores a value that IdGenerator.isIDFormat rejects or that equals the current ID, so
	 * _Modified is raised only by a real change to a well-formed ID.
	 */
	public void setWcListID(String newValue) {
		if (IdGenerator.isIDFormat(newValue) && !Objects.equals(newValue, _wcListID)) {
			this._wcListID = newValue;
			_Modified = true;
		}
	}

	public String getName() {
		return _name;
	}

	/**
	 * Rejects values StringUtils.checkForValue does not accept, so the name cannot be cleared
	 * through this setter.
	 */
	public void setName(String newValue) {
		if (StringUtils.checkForValue(newValue) && !Objects.equals(newValue, _name)) {
			this._name = newValue;
			_Modified = true;
		}
	}

	public boolean doCorrectWhenInvalid() {
		return _correctWhenInvalid;
	}

	public void setCorrectWhenInvalid(boolean newValue) {
		if (_correctWhenInvalid != newValue) {
			this._correctWhenInvalid = newValue;
			_Modified = true;
		}
	}

	public boolean doAllowOtherVals() {
		return _allowOtherVals;
	}

	public void setAllowOtherVals(boolean newValue) {
		if (_allowOtherVals != newValue) {
			this._allowOtherVals = newValue;
			_Modified = true;
		}
	}

	public boolean doAutoselectMatchingVals() {
		return _autoselectMatchingVals;
	}

	public void setAutoselectMatchingVals(boolean newValue) {
		if(_autoselectMatchingVals != newValue) {
			this._autoselectMatchingVals = newValue;
			_Modified = true;
		}
	}

	public Optional<List<ColumnToAttributeLink>> getColumnToAttrLinks() {
		return Optional.ofNullable(_columnToAttrLinks);
	}

	/**
	 * Null is ignored and the previous list stays in place. Any non-null list, even the one
	 * already held, is stored by reference and marks the object modified.
	 */
	public void setColumnToAttrLinks(List<ColumnToAttributeLink> newList) {
		if (newList != null) {
			this._columnToAttrLinks = newList;
			_Modified = true;
		}
	}
	
	public String getDescription() {
		return _description;
	}
	
	/**
	 * Unlike the name setter, this accepts null or empty values and so can clear the description.
	 */
	public void setDescription(String newVal) {
		if(!Objects.equals(newVal, _description)) {
			_description = newVal;
			_Modified = true;
		}
	}

	/**
	 * The correct_vals key carries the correct-when-invalid flag. Each link becomes an object with
	 * id, attr_id, column_name and multi_vals.
	 */
	public JSONObject getJSON() {
		JSONObject objJSON = new JSONObject();
		objJSON.put("id", _ObjectId);
		objJSON.put("name", _name);
		objJSON.put("description", _description);
		objJSON.put("list_id", _wcListID);
		objJSON.put("correct_vals", _correctWhenInvalid);
		objJSON.put("allow_other_vals", _allowOtherVals);
		objJSON.put("autoselect_matching_vals", _autoselectMatchingVals);
		// The mappings key is left out entirely when CollectionUtils.checkForValue rejects the
		// link list, so readers must treat a missing key as no mappings.
		if(CollectionUtils.checkForValue(_columnToAttrLinks)) {
			JSONArray colMappingsListJSON = new JSONArray();
			_columnToAttrLinks.forEach((mapObj) -> {
				JSONObject mapObjJSON = new JSONObject();
				mapObjJSON.put("id", mapObj.getObjectID());
				mapObjJSON.put("attr_id", mapObj.getAttributeID());
				mapObjJSON.put("column_name", mapObj.getColumnName());
				mapObjJSON.put("multi_vals", mapObj.isMultipleValuesEnabled());
				colMappingsListJSON.put(mapObjJSON);
			});
			objJSON.put("mappings", colMappingsListJSON);
		}
		return objJSON;
	}

	/**
	 * Compares every stored setting except the object ID, so configs with different IDs but the
	 * same content count as equal. The link lists must hold equal elements in the same order.
	 */
	@Override
	public boolean auditTrailEquals(CascadingListConfig other) {
		// Name
		if (!Objects.equals(this._name, other._name)) {
			return false;
		}
		if (!Objects.equals(this._description, other._description)) {
			return false;
		}
		// List ID
		if (!Objects.equals(this._wcListID, other._wcListID)) {
			return false;
		}
		// Allow other values
		if (this._allowOtherVals != other._allowOtherVals) {
			return false;
		}
		// Autoselect matching values
		if (this._autoselectMatchingVals != other._autoselectMatchingVals) {
			return false;
		}
		// Correct when invalid
		if (this._correctWhenInvalid != other._correctWhenInvalid) {
			return false;
		}
		// Column to attribute links
		if (!Objects.equals(this._columnToAttrLinks, other._columnToAttrLinks)) {
			return false;
		}
		return true;
	}
	
}
