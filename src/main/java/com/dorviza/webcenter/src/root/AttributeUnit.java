/*
 * Describes one kind of attribute unit: a name, a short type code, imperial and metric conversion
 * IDs and a list of Conversion objects, plus fixed unit ID constants. The setters for name and
 * conversion IDs skip null and case-insensitive-equal values; otherwise they store the value and
 * set the inherited _Modified flag. compareTo checks the base fields first, then these fields. The
 * static helpers sort a unit ID string into text, number, measurement or integer groups by
 * matching it against the constants.
 */
package com.dorviza.webcenter.src.root;

import java.util.Vector;

public class AttributeUnit extends BaseObject {

    public static final String TEXT_UNIT_ID = "00001_0000000001";
    public static final String INTEGER_UNIT_ID = "00001_0000000002";
    public static final String FLOAT_UNIT_ID = "00001_0000000003";
    public static final String DISTANCE_UNIT_ID = "00001_0000000004";
    public static final String AREA_UNIT_ID = "00001_0000000005";
    public static final String VOLUME_UNIT_ID = "00001_0000000006";
    public static final String WEIGHT_UNIT_ID = "00001_0000000007";

    public static final String DISTANCE1_UNIT_ID = "00001_0000000008";
    public static final String AREA1_UNIT_ID = "00001_0000000009";
    public static final String AREA2_UNIT_ID = "00001_0000000010";
    public static final String VOLUME1_UNIT_ID = "00001_0000000011";
    public static final String VOLUME2_UNIT_ID = "00001_0000000012";
    public static final String WEIGHT1_UNIT_ID = "00001_0000000013";
    public static final String DATE_UNIT_ID = "00001_0000000020";
    public static final String RICHTEXT_UNIT_ID = "00001_0000000021";
    public static final String DOCREF_UNIT_ID = "00001_0000000022";

    /**
     * Codes kept in _type; supportDecimalPoint treats FLOAT and UNITS as the decimal-capable
     * codes.
     */
    public class Type {
        public static final short TEXT = 0;
        public static final short NUMBER = 1;
        public static final short FLOAT = 2;
        public static final short UNITS = 3;
        public static final short DATETIME = 4;
        public static final short RICHTEXT = 5;
        public static final short DOCREF = 6;
    }

	protected String _Name = "";
	protected String _Imperial_Conv_Id = "";	
	protected String _Metric_Conv_Id = "";
	/**
	 * Starts with capacity 2 and grows by 2; getConversionList hands out this same vector, so a
	 * caller's changes show up here and clear() empties it.
	 */
	protected Vector<Conversion> _Conv_List = new Vector<Conversion>(2,2);
    /**
     * TEXT is the default, and clear() restores it.
     */
    protected short _type = Type.TEXT;

	/**
	 * Constructor for AttributeUnit
	 */
	public AttributeUnit() {
		super();
		
	}

	/**
	 * @see com.dorviza.webcenter.src.root.BaseObject#clear()
	 */
	public void clear() {

		super.clear();
		_Name = "";
		_Imperial_Conv_Id = "";
		_Metric_Conv_Id = "";
		_Conv_List.removeAllElements();
        _type = Type.TEXT;
	}

	/**
	 * Compare two objects
	 * @param unit 	The attribute unit object to be compared to
	 * @return 	true - compare successful<BR>false - not successful
	 */
	public boolean compareTo(AttributeUnit unit) {

		boolean retval = false;

		// The field checks below are case-sensitive, while the setters ignore case. For example,
		// setName("abc") on a unit named "ABC" keeps "ABC" and leaves _Modified unset, yet
		// compareTo against a unit named "abc" returns false.
		retval = super.compareTo(unit);

		if (retval) {
			retval =	(0 == _Name.compareTo(unit.getName())) &&
                            (0 == _Imperial_Conv_Id.compareTo(unit.getImperialConversionId())) &&
                            (0 == _Metric_Conv_Id.compareTo(unit.getMetricConversionId())) &&
                            _type == unit.getType();
		}

		if (retval) {

			// Conversion lists count as equal when their sizes match; their elements are not
			// compared.
			if (_Conv_List.size() != unit.getConversionList().size()) {
				retval = false;
			}
		}	

		return retval;
	}

	public String getImperialConversionId() { return _Imperial_Conv_Id; }

	public String getMetricConversionId() { return _Metric_Conv_Id; }

	public String getName() { return _Name; }

	/***
	 * Used to set the imperialConvId.
	 * @param imperial_Conv_Id The attribute imperialConvId to set.
	 */
	public void setImperialConversionId(String imperial_Conv_Id) {
	
		// A null argument or a change in letter case only keeps the current value and leaves
		// _Modified unchanged; the same rule holds in the other two string setters.
		if ((null != imperial_Conv_Id) && 
			(0 != imperial_Conv_Id.compareToIgnoreCase(_Imperial_Conv_Id))) {
				
			_Imperial_Conv_Id = imperial_Conv_Id;
			_Modified = true;
		}
		
	}

	/***
	 * Used to set the metricConvId.
	 * @param metric_Conv_Id The attribute metricConvId to set.
	 */
	public void setMetricConversionId(String metric_Conv_Id) {
	
		if ((null != metric_Conv_Id) && 
			(0 != metric_Conv_Id.compareToIgnoreCase(_Metric_Conv_Id))) {
				
			_Metric_Conv_Id = metric_Conv_Id;
			_Modified = true;
		}	
	}

	/***
	 * Used to set the name.
	 * @param name The attribute name to set.
	 */
	public void setName(String name) {
		
		if ((null != name) && 
			(0 != name.compareToIgnoreCase(_Name))) {
				
			_Name = name;
			_Modified = true;
		}
		
	}

	public Vector<Conversion> getConversionList() {
		return _Conv_List;
	}

    public short getType() {
        return _type;
    }

    public void setType(short type) {
        // Unlike the string setters, this stores the value unconditionally and does not set
        // _Modified.
        _type = type;
    }

    public boolean supportDecimalPoint() {
        return _type == Type.FLOAT || _type == Type.UNITS;
    }

    /**
     * The argument must be non-null, because equals is called on it. Matching is exact and
     * case-sensitive.
     */
    public static boolean isMeasurementType(String attribUnitId) {
        return attribUnitId.equals(AREA_UNIT_ID) || attribUnitId.equals(AREA1_UNIT_ID)
            || attribUnitId.equals(AREA2_UNIT_ID) || attribUnitId.equals(DISTANCE_UNIT_ID)
            || attribUnitId.equals(DISTANCE1_UNIT_ID) || attribUnitId.equals(VOLUME_UNIT_ID)
            || attribUnitId.equals(VOLUME1_UNIT_ID) || attribUnitId.equals(VOLUME2_UNIT_ID)
            || attribUnitId.equals(WEIGHT_UNIT_ID) || attribUnitId.equals(WEIGHT1_UNIT_ID);
    }

    public static boolean isTextType(String attribUnitId) {
        return attribUnitId.equals(TEXT_UNIT_ID) || attribUnitId.equals(RICHTEXT_UNIT_ID);
    }

    public static boolean isNumberType(String attribUnitId) {
        // Measurement units also count as numbers. For example, WEIGHT1_UNIT_ID passes
        // isMeasurementType and so isNumberType, but fails isIntegerType, which accepts only
        // INTEGER_UNIT_ID.
        return attribUnitId.equals(INTEGER_UNIT_ID) || attribUnitId.equals(FLOAT_UNIT_ID) || isMeasurementType(attribUnitId);
    }

    public static boolean isIntegerType(String attribUnitId) {
        return attribUnitId.equals(INTEGER_UNIT_ID);
    }
}
