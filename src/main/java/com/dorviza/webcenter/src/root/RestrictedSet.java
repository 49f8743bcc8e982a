package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.AuditableBaseObject;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * @description The RestrictedSet class represents a name to values set
 *              combination that allows to limit an attributes value to one of
 *              the allowed entries in the set. It consists of its own fields,
 *              as well as those fields that are part of all persistent objects
 *              (name, version number, etc.)
 */
public class RestrictedSet
        extends AuditableBaseObject<RestrictedSet>
        implements Serializable {
    private static final long serialVersionUID = 1L;
    protected String _Name = "";
    protected boolean _AllowManual = false;
    protected String _Attrib_Type_ID = "";
    protected boolean _isRTL = false;
    /**
     * Starts with room for 5 values and grows by 5 at a time.
     */
    protected Vector<RestrictedSetValue> _ValuesList = new Vector<RestrictedSetValue>(5, 5);

    @Override
    public void clear() {
        super.clear();
        _Name = "";
        _AllowManual = false;
        _Attrib_Type_ID = "";
        _ValuesList.removeAllElements();
        _isRTL = false;
    }

    /**
     * Copies a RestrictedSet and its values. The destination object
     * must exist, i.e. this object does not create a RestrictedSet object.
     *
     * @param copyRestrictedSet
     */
    public void copy(RestrictedSet copyRestrictedSet) {
        _Name = new String(copyRestrictedSet.getName());
        _AllowManual = copyRestrictedSet.isAllowManual();
        _Attrib_Type_ID = new String(copyRestrictedSet.getAttributeTypeID());
        _isRTL = copyRestrictedSet.isRightToLeft();
        //
        // copy values (the value objects themselves are shared)
        //
        _ValuesList.removeAllElements();
        for (int i = 0; i < copyRestrictedSet.getValuesList().size(); i++) {
            _ValuesList.add(i, copyRestrictedSet.getValuesList().elementAt(i));
        }
        super.copy(copyRestrictedSet);
    }

    /**
     * Leaves this set's own value list untouched.
     */
    public void copyWithoutValues(RestrictedSet copyRestrictedSet) {
        _Name = new String(copyRestrictedSet.getName());
        _AllowManual = copyRestrictedSet.isAllowManual();
        _Attrib_Type_ID = new String(copyRestrictedSet.getAttributeTypeID());
        _isRTL = copyRestrictedSet.isRightToLeft();
        super.copy(copyRestrictedSet);
    }

    public String getName() {
        return _Name;
    }

    public boolean isAllowManual() {
        return _AllowManual;
    }

    public String getAttributeTypeID() {
        return _Attrib_Type_ID;
    }

    public void setName(String name) {
        // Null is ignored. The test is case-sensitive, so changing only case marks the set
        // modified, although compareTo ignores case in names.
        if (null == name)
            return;
        if (0 != name.compareTo(_Name)) {
            _Name = name;
            _Modified = true;
        }
    }

    public void setAllowManual(boolean allow) {
        if (allow != _AllowManual) {
            _AllowManual = allow;
            _Modified = true;
        }
    }

    public void setAttributeTypeID(String type) {
        if (null != type && 0 != type.compareTo(_Attrib_Type_ID)) {
            _Attrib_Type_ID = type;
            _Modified = true;
        }
    }

    /**
     * Returns equality, not an ordering. Names compare without case; values are not compared.
     */
    public boolean compareTo(RestrictedSet rset) {
        boolean retval = false;
        // compare base properties
        retval = super.compareTo(rset);
        if (retval == true) {
            // base props. equal, compare the derived props
            retval = (0 == _Name.compareToIgnoreCase(rset.getName()))
                    && (_AllowManual == rset.isAllowManual())
                    && (_Attrib_Type_ID.equals(rset.getAttributeTypeID()))
                    && (_isRTL == rset.isRightToLeft());

            // note: values are not compared
        }
        return retval;
    }

    public Vector<RestrictedSetValue> getValuesList() {
        return _ValuesList;
    }

    public void setValuesFromString(String valueString, String delimiter) {
        if (StringUtils.checkForValue(valueString)) {
            // String.split takes a regular expression, so delimiters like "|" or "." need
            // escaping. Only the whole string is trimmed, so "a, b" split on "," gives "a" and "
            // b".
            String[] values = valueString.trim().split(delimiter);
            setValuesFromStrings(values);
        }
    }

    /**
     * Old values are marked deleted but stay in the list, and the new ones are appended after
     * them. The modified flag is not set here.
     */
    public void setValuesFromStrings(String[] values) {
        for (RestrictedSetValue oldValue : _ValuesList) {
            oldValue.setDeleted(true);
        }
        for (String value : values) {
            RestrictedSetValue rsv = new RestrictedSetValue();
            rsv.setStringValue(value);
            _ValuesList.add(rsv);
        }
    }

    /**
     * A null list empties the set. The set is always marked modified, even when the values are
     * unchanged.
     */
    public void setValuesList(List<RestrictedSetValue> valuesList) {
        _ValuesList.clear();
        if (valuesList != null) {
            _ValuesList.addAll(valuesList);
        }
        _Modified = true;
    }

    public boolean isRightToLeft() {
        // The stored flag applies only to this one attribute type; any other type reports false
        // whatever was stored.
        if (_Attrib_Type_ID.equals("00001_0000000001")) {
            return _isRTL;
        } else {
            return false;
        }
    }

    public void setRightToLeft(boolean rtl) {
        // Ignored for other attribute types, so set the type ID before this flag.
        if (_Attrib_Type_ID.equals("00001_0000000001")) {
            if (_isRTL != rtl) {
                _isRTL = rtl;
                _Modified = true;
            }
        }
    }

    /**
     * Checks if the values of this restricted set equal the values of the other restricted set.
     *
     * @return true if values are equal, false otherwise.
     */
    public boolean areValuesEqual(RestrictedSet other) {
        if (_ValuesList.size() != other._ValuesList.size()) {
            return false;
        }
        for (int i = 0; i < _ValuesList.size(); i++) {
            RestrictedSetValue rsv1 = _ValuesList.get(i);
            RestrictedSetValue rsv2 = other._ValuesList.get(i);
            if (!Objects.equals(rsv1.getValueAsString(), rsv2.getValueAsString())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean auditTrailEquals(RestrictedSet other) {
        if (!Objects.equals(_Name, other._Name)) {
            return false;
        }
        if (!areValuesEqual(other)) {
            return false;
        }
        return true;
    }
}
