package com.dorviza.webcenter.src.documentreference;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.util.TimestampUtility;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds readable history text for changes to the properties attached to a document reference.
 */
public class DocRefPropertyUtil {


	private static final Logger _logger = LogMgr.getLogger(DocRefPropertyUtil.class);

	private static final String PROP_NEW_STR = "added";
	private static final String PROP_MOD_STR = "modified";
	private static final String PROP_NEWVALUE_STR = "value";
	private static final String PROP_BLANK_STR = "<blank>";

	/**
	 * @param newPropList
	 * @param oldPropList
	 * @return a history string describing the properties in newPropList that were added
	 * or whose value differs from the property with the same attribute in oldPropList,
	 * or an empty string if there is nothing to report
	 */
	public static String getChangedValueString(Vector<DocumentRefAttrProperty> newPropList,
			Vector<DocumentRefAttrProperty> oldPropList) {
		// A null or empty new list gives "". Properties present only in oldPropList are never
		// reported, because only the new list is walked.
		String msg = "";
		if (VectorUtils.isEmptyOrNull(newPropList)) {
			return msg;
		}
		DocumentRefAttrProperty oldProperty;
		HashSet<String> newProps = new HashSet<String>(); // will contain ID of new properties (in the newPropList)
		for (DocumentRefAttrProperty newProperty : newPropList) {
			oldProperty = getProperty(oldPropList, newProperty);
			// A new property with an empty value is not reported. A modified property is reported
			// even when its new value is blank, and is shown as <blank>.
			if (oldProperty == null) {
				// no old property with same identifier, we have a new propery
				// but only report if there is a value, do not report empty values
				if (!newProperty.isEmptyValue(true)) {
					// Passing the message built so far lets generateHistoryString add the "; "
					// separator. Example: "Property 'Size' added, value: '12'; Property 'Color'
					// modified, value: '<blank>'".
					msg += generateHistoryString(newProperty.getAttribute(), newProperty.getValueAsString(),
							PROP_NEW_STR, msg);
				}
			} else if (!newProperty.compareOnlyValue(oldProperty)) {
				// property values differ, we have a new value...
				Attribute attr = oldProperty.getAttribute();
				// The old property's attribute supplies the name, with the new property's
				// attribute as a fallback.
				if (attr != null) {
					msg += generateHistoryString(attr, newProperty.getValueAsString(), PROP_MOD_STR, msg);
				} else {
					msg += generateHistoryString(newProperty.getAttribute(), newProperty.getValueAsString(), PROP_MOD_STR, msg);
				}
			}
			newProps.add(newProperty.getAttributeID());
		}

		return msg;
	}

	private static String generateHistoryString(Attribute attribute, String newValue, String actionName,
			String currentMsg) {

		String propName = "";
		if (attribute != null) {
			propName = attribute.getName();
		} else {
			_logger.log(Level.SEVERE, "Attribute is null");
		}

		String prefix = "";
		if (currentMsg.length() > 0) {
			prefix = "; ";
		}

		if (!StringUtils.checkForValue(newValue)) {
			newValue = PROP_BLANK_STR;
		}

		// date values are stored as milliseconds and shown formatted
		if (!newValue.equals(PROP_BLANK_STR) && attribute != null && "00001_0000000020".equalsIgnoreCase(attribute.getUnitTypeID())) {
			try {
				// The value is read as milliseconds. If parsing fails, the raw text is kept and
				// the error is logged.
				newValue = TimestampUtility.getFormattedDateTimeWithTimeZone(new Timestamp(Long.parseLong(newValue)), "MMM dd, yyyy 'at' K:mm a");
			} catch (NumberFormatException nfx) {
				_logger.log(Level.SEVERE, "generateHistoryString", nfx);
			}
		}

		return prefix +
			"Property '"+propName+"' "+
			actionName+", "+
			PROP_NEWVALUE_STR+": '"+newValue+"'";
	}

	private static DocumentRefAttrProperty getProperty(Vector<DocumentRefAttrProperty> propList,
			DocumentRefAttrProperty property) {
		if (propList == null) {
			return null;
		}
		for (DocumentRefAttrProperty propInList : propList) {
			// Matches on attribute ID ignoring case, and the first match wins.
			if (propInList.getAttributeID().equalsIgnoreCase(property.getAttributeID())) {
				return propInList;
			}
		}
		return null;
	}


}
