package com.dorviza.webcenter.src.util;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.AttributeUnitDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.root.ConversionManagerDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Converts stored attribute values into the user's unit system and fills in placeholder values for
 * category attributes that have none. Unit types checked here are 3 for a unit and 4 for a date;
 * every other type passes through as text.
 */
public class AttributeUtil {
	private static final Logger log = LogMgr.getLogger(AttributeUtil.class);
	private AttributeUnitDB attributeUnitDB = new AttributeUnitDB();
	private HashMap<String, Conversion> conversionMap;

	/**
	 *
	 * @param _conversionMap Mapping between id's and conversions
	 */
	public AttributeUtil(HashMap<String, Conversion> _conversionMap) {
		// Keeps the caller's map itself rather than a copy, so later changes to it are visible
		// here.
		conversionMap = _conversionMap;
	}

	/**
	 * Loads all available conversions into the conversion map.
	 *
	 * @param ctx Application context, used to load the conversions
	 */
	public AttributeUtil(AppContext ctx) {
		conversionMap = new HashMap<String, Conversion>();
		try {
			// Get available conversions and store them in the conversion map
			ConversionManagerDB conversionManagerDB = new ConversionManagerDB();
			Vector<Conversion> conversionList = conversionManagerDB
					.loadConversions(ctx);
			for (Conversion conversion : conversionList) {
				// Keyed by conversion object id; if two conversions share an id, the later one
				// wins.
				conversionMap.put(conversion.getObjectID(), conversion);
			}
		} catch (Exception ex) {
			// A load failure leaves the map empty instead of failing construction. The imperial
			// lookup then falls back to the attribute unit's own conversion list.
			log.logp(Level.SEVERE, null, "AttributeUtil",
					"Could not load conversion list", ex);
		}
	}

	/**
	 * Converts an attribute value from the unit system to a user readable unit
	 * system.
	 *
	 * Loads the attribute unit for the given unit type id and then converts the
	 * value; 'rounded' tells whether unit values are formatted.
	 */
	public String convertAttributeValueToUserSettings(AppContext ctx,
													  String value, String unitTypeID, String userUnit,
													  int timezoneOffset, boolean rounded) {
		// Get previous value and convert it to user unit settings
		AttributeUnit attributeUnit = new AttributeUnit();
		try {
			// If the unit cannot be loaded, an empty string is returned rather than an exception.
			attributeUnitDB.load(ctx, unitTypeID, attributeUnit);
		} catch (Exception ex) {
			log.logp(Level.SEVERE, null,
					"convertAttributeValueToUserSettings",
					"Could not load attribute", ex);
			return ("");
		}
		return (convertAttributeValueToUserSettings(value, userUnit,
				timezoneOffset, attributeUnit, rounded));
	}

	/**
	 * Converts the value to the user unit preference and formats unit values.
	 *
	 * @param value
	 *            The string value to be converted, this value should be
	 *            expressed in the current Webcenter unit system
	 * @param userUnit
	 *            User preference for which unit system should be used, should
	 *            either be "imperial" or "metric"
	 * @return The value, now expressed in the users desired unit system
	 */
	public String convertAttributeValueToUserSettings(String value,
													  String userUnit, int timezoneOffset,
													  AttributeUnit attributeUnit) {
		return (convertAttributeValueToUserSettings(value, userUnit,
				timezoneOffset, attributeUnit, true));
	}

	/**
	 * Converts the value to the user unit preference.
	 *
	 * @param value
	 *            The string value to be converted, this value should be
	 *            expressed in the current Webcenter unit system
	 * @param userUnit
	 *            User preference for which unit system should be used, should
	 *            either be "imperial" or "metric"
	 * @param formatted
	 *            When true, unit values are rounded with autoFormatFloat
	 * @return The value, now expressed in the users desired unit system
	 */
	private String convertAttributeValueToUserSettings(String value,
													   String userUnit, int timezoneOffset,
													   AttributeUnit attributeUnit, boolean formatted) {
		// Convert the value from its original unit to the users own unit (by
		// conversion)
		String newValue = "";
		try {
			// A null or empty value always yields an empty string, whatever the unit type.
			if (value == null || value.length() == 0) {
				newValue = "";
				return (newValue);
			}
			// type 4: date
			if (attributeUnit.getType() == 4) {
				try {
					long longValue = Long.parseLong(value);
					SimpleTimeZone timezone = new SimpleTimeZone(timezoneOffset,
							"");
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(longValue);
					cal.setTimeZone(timezone);
					// The result is the same millisecond string that came in. A value that is not
					// a long is logged and yields an empty string.
					newValue = Long.toString(longValue);
				} catch (Exception ex) {
					newValue = "";
					log.logp(Level.SEVERE, null,
							"convertAttributeValueToUserSettings",
							"Date value invalid", ex);
				}
			// type 3: unit
			} else if (attributeUnit.getType() == 3) {
				// Only "imperial", in any case, triggers a conversion. Null, "metric" or any other
				// setting keeps the stored value, which is still formatted below.
				if (userUnit != null && userUnit.equalsIgnoreCase("imperial")) {
					String imperialConversionID = attributeUnit
							.getImperialConversionId();
					Conversion conversion = (Conversion) conversionMap
							.get(imperialConversionID);
					// Fallback when the shared map lacks the id: the first conversion in the
					// unit's own list whose id equals it exactly.
					if (conversion == null) {
						Vector<Conversion> conversionList = attributeUnit
								.getConversionList();
						for (int i = 0; i < conversionList.size(); i++) {
							Conversion tempConversion = (Conversion) conversionList
									.elementAt(i);
							if (tempConversion.getObjectID().equals(
									imperialConversionID)) {
								conversion = tempConversion;
								break;
							}
						}
					}
					try {
						double valueDouble = Double.parseDouble(value);
						newValue = Double.toString(conversion.getFactor()
								* valueDouble);
					} catch (NumberFormatException nfex) {
						newValue = "";
						log.logp(Level.SEVERE, null,
								"convertAttributeValueToUserSettings",
								"Unit value invalid", nfex);
					}
				} else {
					newValue = value;
				}
				if (formatted){
					// A non-numeric value makes autoFormatFloat throw. The outer catch turns that
					// into an empty string.
					newValue = autoFormatFloat(newValue, userUnit);
				}
			} else {
				// If neither a date or a unit match name then treat as string so no conversion necessary
				newValue = value;
			}
		} catch (Exception ex) {
			// Any failure not handled above yields an empty string instead of the raw value.
			log.logp(Level.SEVERE, null,
					"convertAttributeValueToUserSettings",
					"Could not load attribute", ex);
			newValue = "";
			return (newValue);
		}
		return (newValue);
	}

	/**
	 * Rounds a numeric string for display, using the default locale's number symbols. A
	 * non-numeric string throws NumberFormatException.
	 */
	public static String autoFormatFloat(String value, String userUnits) {
		String newValue = value;
		if (value != null && value.length() > 0) {
			Double doubleValue = new Double(value);
			// Exactly 1 or -1 is not greater than 1, so it takes the small-value branch.
			if (Math.abs(doubleValue.doubleValue()) > 1.0) {
				if ("metric".equalsIgnoreCase(userUnits)) {
					// Metric keeps 2 decimals and imperial keeps 3; for example 2.54321 becomes
					// 2.54 or 2.543.
					DecimalFormat dFrmt = new DecimalFormat("#.##");
					newValue = dFrmt.format(doubleValue.doubleValue());
				} else {
					DecimalFormat dFrmt = new DecimalFormat("#.###");
					newValue = dFrmt.format(doubleValue.doubleValue());
				}
			} else {
				// It is not greater than 1, so format to 4 decimal places, or
				// more if you have 0s
				int dpPos = value.indexOf('.');
				// A value without a '.' is returned unchanged in this branch.
				if (dpPos >= 0) {
					dpPos++;
					int num0s = 0;
					while (dpPos < value.length()
							&& value.charAt(dpPos) == '0') {
						dpPos++;
						num0s++;
					}
					// Format to 4 decimal places, or more if 0s exist,
					// but never more than 10 decimal places.
					int numDP = num0s + 4;
					if (numDP > 10) {
						numDP = 10;
					}
					String formatStr = "#.";
					for (int i = 0; i < numDP; i++) {
						formatStr = formatStr + "#";
					}

					DecimalFormat dFrmt = new DecimalFormat(formatStr);
					newValue = dFrmt.format(doubleValue.doubleValue());
				}
			}
		}
		return newValue;
	}

	/**
	 * Multiplies the value by the conversion factor and formats it with at most
	 * 10 decimal places.
	 *
	 * @param value
	 *            The value to be converted, this value should be expressed in
	 *            the current Webcenter unit system
	 * @param conversion
	 *            Conversion to convert this unittype into the users final
	 *            choosen units
	 * @return The value, now expressed in the users desired unit system
	 */
	public static String convertToUserUnits(String value, Conversion conversion) {
		String newValue = value;
		if (value != null && value.length() > 0) {
			// If parsing fails, the logged value stays 0.0, so the result is "0".
			double newDoubleValue = 0.0;
			try {
				Double doubleValue = new Double(value);
				newDoubleValue = doubleValue.doubleValue()
						* conversion.getFactor();
			} catch (NumberFormatException numEx) {
				String errorMsg = "Error: trying to conver the string " + value
						+ " to a Double.  Exception Details: "
						+ numEx.toString();
				LogMgr.getLogger(AttributeUtil.class).log(Level.SEVERE,
						errorMsg, numEx);
			}

			// Show at most 10 decimal places, with '.' as decimal separator
			DecimalFormat dFrmt = new DecimalFormat("#.##########");
			// An English locale forces '.' as the decimal separator, whatever the default locale.
			// For example "2" with a factor of 0.5 gives "1".
			DecimalFormatSymbols sym = new DecimalFormatSymbols(new Locale("en"));
			dFrmt.setDecimalFormatSymbols(sym);
			newValue = dFrmt.format(newDoubleValue);
		}
		return newValue;
	}

	public static String convertAttrToUserUnits(String value,
												AttributeUnit attributeUnit, String userUnits) {
		String newValue = value;
		// type 3: unit
		if (attributeUnit.getType() == 3) {
			// Imperial is the default; only a "metric" setting, in any case, switches to the
			// metric conversion id.
			String conversionID = attributeUnit.getImperialConversionId();

			if (userUnits.equalsIgnoreCase("metric")) {
				conversionID = attributeUnit.getMetricConversionId();
			}
			Conversion conversion = (Conversion) VectorUtils
					.findObjectInList(attributeUnit.getConversionList(),
							conversionID);
			// If no conversion is found, the value is returned as given.
			if (conversion != null) {
				newValue = convertToUserUnits(value, conversion);
			}
		}
		return newValue;
	}

	/**
	 * This method takes the input unit for an attribute, and returns the name
	 * of the output user unit name based on the type.  If the attribute is not
	 * of type unit, then it returns null.
	 *
	 * @param userUnits - either metric or imperial
	 * @param attributeUnit - the attribute unit (provides the conversion ids)
	 * @param conversionList - a list of all conversions to search through
	 * @return - The name of the ouput unit we want to return
     */
	public static String getAttributeUnitFromID(String userUnits,
			AttributeUnit attributeUnit, List<Conversion> conversionList) {
		String returnString = null;
		if (attributeUnit == null || conversionList == null
				|| conversionList.size() <= 0) {
			// Nothing to look at
			return returnString;
		}
		// type 3: unit
		if (attributeUnit.getType() == 3) {
			// Ids are compared case-insensitively and the first match wins. A setting other than
			// imperial or metric, or no matching id, returns null.
			if (userUnits.equalsIgnoreCase("imperial")) {
				String imperialConversionID = attributeUnit
						.getImperialConversionId();
				// Find the conversion string value and load into output
				for (int j = 0; j < conversionList.size(); j++) {
					Conversion conversion = conversionList.get(j);
					if (imperialConversionID.equalsIgnoreCase(conversion
							.getObjectID())) {
						returnString = conversion.getToName();
						return returnString;
					}
				}
			} else if (userUnits.equalsIgnoreCase("metric")) {
				String metricConversionID = attributeUnit
						.getMetricConversionId();
				// Find the conversion string value and load into output
				for (int j = 0; j < conversionList.size(); j++) {
					Conversion conversion = conversionList.get(j);
					if (metricConversionID.equalsIgnoreCase(conversion
							.getObjectID())) {
						returnString = conversion.getToName();
						return returnString;
					}
				}
			}
		}
		return returnString;
	}

	/**
	 * Returns a date value in number format (milliseconds).
	 *
	 * @param attrObj attribute to convert
	 * @param value value to convert
	 * @return formatted value
     */
	public static String convertAttrDateValueToNumberFormat(Attribute attrObj,
			String value) throws ParseException {
		// Only attributes with this unit type id and a non-empty value are rewritten; all others
		// come back unchanged.
		if (attrObj.getUnitTypeID().equalsIgnoreCase("00001_0000000020")
				&& value.length() > 0) {
			// Its a date
			long longValue = -1;
			try {
				longValue = Long.parseLong(value);
			} catch (NumberFormatException numEx) {
				// do nothing
				longValue = -1;
			}
			// A non-negative long is taken as milliseconds already. Negative numbers fall through
			// to date parsing.
			if (longValue >= 0) {
				value = "" + longValue;
			} else {
				// Parsing uses the default locale and time zone. The pattern with time must be
				// tried first: parse() accepts a leading match, so the date-only pattern would
				// succeed on a full value and silently drop the time.
				DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy HH:mm");
				Date dateValue = null;
				try {
					dateValue = formatter.parse(value);
					Timestamp ts = new Timestamp(dateValue.getTime());
					value = "" + ts.getTime();
				} catch (ParseException ex) {
					// Didnt format as above, try alternative format
					DateFormat formatterOldStyle = new SimpleDateFormat("MMM dd, yyyy");
					// A value matching neither pattern throws the ParseException to the caller.
					dateValue = formatterOldStyle.parse(value);
					Timestamp ts = new Timestamp(dateValue.getTime());
					value = "" + ts.getTime();
				}
			}
		}
		return value;
	}

	/**
	 * Links the given attributes to categories using the supplied catalogue of categories.
	 *
	 * This linking is done as follows:
	 * If the attribute is a doc reference type then the reference category id is looked up in the supplied category
	 * map. If the category id is found in the map then the name of the referenced category will be stored with the given
	 * attribute.
	 *
	 * @param attrList A list with the attributes to link with categories.
	 * @param categoryMap A map with categories from which to link. The map is keyed by category id.
	 */
	public static void linkRefCategoriesWithAtributes(Vector<Attribute> attrList, HashMap<String, Category> categoryMap) {
		// Null or empty inputs leave every attribute untouched.
		if(VectorUtils.isEmptyOrNull(attrList) || categoryMap == null || categoryMap.size() == 0) {
			return;
		}
		for(Attribute attr : attrList) {
			String refCatID = attr.getReferenceCategoryID();
			if(attr.isDocReferenceType() && StringUtils.checkForValue(refCatID)) {
				Category refCat = categoryMap.get(refCatID);
				// Attributes whose category id is not in the map keep their current reference
				// category name.
				if(refCat != null) {
					attr.setReferenceCategoryName(refCat.getName());
				}
			}
		}
	}

	/**
	 * Converts a hashtable of given values to a vector of {@link ProjectAttribute} objects with empty values for the
	 * attribute values that are not in the hashtable
	 *
	 * @param attributeValues A valuelist indexed by attribute id
	 * @param attrInCategory a list of attributes belonging to a certain category
	 */
	public static Vector<ProjectAttribute> convertValuesToProjectAttributes(String projectId, Hashtable<String, BaseAttrValue> attributeValues,
																			Vector<Attribute> attrInCategory) {
		// Values are added as the same objects, in hashtable order, followed by placeholders in
		// set order. Order therefore does not follow the category.
		Vector<ProjectAttribute> attributeValueList = new Vector<ProjectAttribute>();
		HashSet<String> categoryAtts = new HashSet<String>();
		for(Attribute attributeInCat : attrInCategory) {
			categoryAtts.add(attributeInCat.getObjectID());
		}
		for (BaseAttrValue attrValue:attributeValues.values()) {
			if(categoryAtts.contains(attrValue.getAttributeID())) {
				// Every matching value must be a ProjectAttribute, or the cast throws
				// ClassCastException.
				ProjectAttribute projectAttribute = (ProjectAttribute) attrValue;
				attributeValueList.add(projectAttribute);
				// Removing the id stops a second value for the same attribute from being added and
				// leaves only attributes without a value.
				categoryAtts.remove(projectAttribute.getAttributeID());
			}
        }
		if(!categoryAtts.isEmpty()) {
			Iterator<String> emptyAttID = categoryAtts.iterator();
			while(emptyAttID.hasNext()) {
				String attID = emptyAttID.next();
				ProjectAttribute attrValue = new ProjectAttribute();
				attrValue.setAttributeID(attID);
				attrValue.setProjectID(projectId);
				// Placeholders are marked unmodified and carry only the attribute id and the
				// project id.
				attrValue.setModified(false);
				attributeValueList.addElement(attrValue);
			}
		}
		return attributeValueList;
	}


	/**
	 * Converts a hashtable of given values to a vector of {@link DocVerAttrValue} objects with empty values for the
	 * attribute values that are not in the hashtable
	 *
	 * @param attributeValues A valuelist indexed by attribute id
	 * @param attrInCategory a list of attributes belonging to a certain category
	 */
	public static Vector<DocVerAttrValue> convertValuesToDocVersionAttributes(String docId, String docVersionId, Hashtable<String, BaseAttrValue> attributeValues,
																			  Vector<Attribute> attrInCategory) {
		Vector<DocVerAttrValue> attributeValueList = new Vector<DocVerAttrValue>();
		HashSet<String> categoryAtts = new HashSet<String>();
		for(Attribute attributeInCat : attrInCategory) {
			categoryAtts.add(attributeInCat.getObjectID());
		}
		for (BaseAttrValue attrValue:attributeValues.values()) {
			if(categoryAtts.contains(attrValue.getAttributeID())) {
				// Every matching value must be a DocVerAttrValue, or the cast throws
				// ClassCastException.
				DocVerAttrValue projectAttribute = (DocVerAttrValue) attrValue;
				attributeValueList.add(projectAttribute);
				// Removing the id stops a second value for the same attribute from being added and
				// leaves only attributes without a value.
				categoryAtts.remove(projectAttribute.getAttributeID());
			}
		}
		if(!categoryAtts.isEmpty()) {
			Iterator<String> emptyAttID = categoryAtts.iterator();
			while(emptyAttID.hasNext()) {
				String attID = emptyAttID.next();
				DocVerAttrValue attrValue = new DocVerAttrValue();
				attrValue.setAttributeID(attID);
				attrValue.setDocumentID(docId);
				attrValue.setDocumentVersionID(docVersionId);
				attrValue.setModified(false);
				attributeValueList.addElement(attrValue);
			}
		}
		return attributeValueList;
	}

	/**
	 * Converts a hashtable of given values to a vector of {@link AttributeValueView} objects with empty values for the
	 * attribute values that are not in the hashtable
	 *
	 * @param attributeValues A valuelist indexed by attribute id
	 * @param attrInCategory a list of attributes belonging to a certain category
	 */
	public static Vector<AttributeValueView> convertValuesToSpecifications(String taskId, String projectId, Hashtable<String, BaseAttrValue> attributeValues,
                                                                           Vector<WcTaskTypeSpecificationView> attrInCategory) {
		Vector<AttributeValueView> attributeValueList = new Vector<AttributeValueView>();
		Hashtable<String, WcTaskTypeSpecificationView> attsInTaskType = new Hashtable<String, WcTaskTypeSpecificationView>();
		for(WcTaskTypeSpecificationView attributeInCat : attrInCategory) {
			// Keyed by the specification's object id; a duplicate id keeps the later entry.
			attsInTaskType.put(attributeInCat.getSpecification().getObjectID(), attributeInCat);
		}
		for (BaseAttrValue attrValue:attributeValues.values()) {
			String attID = attrValue.getAttributeID();
			if(attsInTaskType.containsKey(attID)) {
				AttributeValueView attrValueView = new AttributeValueView();
				attrValueView.setAttribute(attrValue.getAttribute());
				// Existing values are wrapped in a new specification object rather than added as
				// they are.
				ProjectWcTaskSpecification specValue = ProjectWcTaskSpecification.createFromAttrValue(attrValue, projectId);
				attrValueView.setValue(specValue);
				// Without a task type specification, the required flag is left at its default.
				if (attsInTaskType.get(attID).getTaskTypeSpecification() != null) {
					attrValueView.setRequired(attsInTaskType.get(attID).getTaskTypeSpecification().isRequired());
				}
				attributeValueList.add(attrValueView);
			}
			// Removed for every value, matched or not; a later value for the same attribute is
			// then skipped.
			attsInTaskType.remove(attID);
		}
		if(!attsInTaskType.isEmpty()) {
			Enumeration<String> emptyAttID = attsInTaskType.keys();
			while(emptyAttID.hasMoreElements()) {
				String attID = emptyAttID.nextElement();
				Attribute attribute = attsInTaskType.get(attID).getSpecification();
				ProjectWcTaskSpecification specValue = new ProjectWcTaskSpecification();
				AttributeValueView attributeValueView = new AttributeValueView();
				attributeValueView.setAttribute(attribute);
				specValue.setAttributeID(attID);
				specValue.setTaskID(taskId);
				specValue.setProjectID(projectId);
				// Placeholders carry the task id and the project id and are marked unmodified.
				specValue.setModified(false);
				attributeValueView.setValue(specValue);
				if (attsInTaskType.get(attID).getTaskTypeSpecification() != null) {
					attributeValueView.setRequired(attsInTaskType.get(attID).getTaskTypeSpecification().isRequired());
				}
				attributeValueList.addElement(attributeValueView);
			}
		}
		return attributeValueList;
	}

}
