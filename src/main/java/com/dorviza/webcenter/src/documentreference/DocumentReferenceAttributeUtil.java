/*
 * Compares, describes, sorts and merges lists of document reference attribute values. equals
 * checks emptiness and size, then matches entries by object ID or by order and compares each pair
 * with compareTo. getChangedValueString builds a history text per reference and adds property
 * changes taken from DocRefPropertyUtil. The string helpers and getChangedValueString sort the
 * caller's list in place by order, and mergeDocRefAttributeValues changes the existing value's
 * references instead of building a new list.
 */
package com.dorviza.webcenter.src.documentreference;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.DocumentReferenceAttribute;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DocumentReferenceAttributeUtil {

	public static boolean equals(Vector<DocumentReferenceAttributeView> docRefs1,
			Vector<DocumentReferenceAttributeView> docRefs2, boolean matchById) {
		// A null and an empty vector count as equal, so [] against null gives true; a size
		// mismatch returns false before any entry is matched.
		if (VectorUtils.isEmptyOrNull(docRefs1)) {
			return VectorUtils.isEmptyOrNull(docRefs2);
		} else if (VectorUtils.isEmptyOrNull(docRefs2)) {
			return false;
		}

		if (docRefs2.size() != docRefs1.size()) {
			return false;
		}
		if (matchById) {
			return equalsMatchById(docRefs1, docRefs2);
		} else {
			return equalsMatchByOrder(docRefs1, docRefs2);
		}
	}

	private static boolean equalsMatchById(Vector<DocumentReferenceAttributeView> docRefs1,
			Vector<DocumentReferenceAttributeView> docRefs2) {

		// Entries of docRefs1 without an ID never enter the table, so any docRefs2 entry without
		// an ID makes the result false; with duplicate IDs the later entry replaces the earlier
		// one.
		Hashtable<String, DocumentReferenceAttributeView> docRefValues1 = new Hashtable<String, DocumentReferenceAttributeView>();
		for (DocumentReferenceAttributeView docRefValue1 : docRefs1) {
			if (StringUtils.checkForValue(docRefValue1.getObjectID())) {
				docRefValues1.put(docRefValue1.getObjectID(), docRefValue1);
			}
		}

		for (DocumentReferenceAttributeView docRefValue2 : docRefs2) {
			DocumentReferenceAttributeView docRefValue1 = StringUtils.checkForValue(docRefValue2.getObjectID()) ? docRefValues1
					.get(docRefValue2.getObjectID()) : null;
			if (docRefValue1 == null || !docRefValue2.compareTo(docRefValue1)) {
				return false;
			}
		}

		return true;
	}

	private static boolean equalsMatchByOrder(Vector<DocumentReferenceAttributeView> docRefs1,
			Vector<DocumentReferenceAttributeView> docRefs2) {

		// Keyed by order, so if two entries of docRefs1 share an order only the later one stays,
		// and a docRefs2 entry that only equals the dropped one gives false.
		Hashtable<Integer, DocumentReferenceAttributeView> docRefValues1 = new Hashtable<Integer, DocumentReferenceAttributeView>();
		for (DocumentReferenceAttributeView docRefValue1 : docRefs1) {
			docRefValues1.put(docRefValue1.getOrder(), docRefValue1);
		}

		for (DocumentReferenceAttributeView docRefValue2 : docRefs2) {
			DocumentReferenceAttributeView docRefValue1 = docRefValues1.get(docRefValue2.getOrder());
			if (docRefValue1 == null || !docRefValue2.compareTo(docRefValue1)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the change string for the update from orgDocRefs -> newDocRefs, or the
	 * full contents if orgDocRefs is <code>null</code>
	 * @param newDocRefs Processing by this function will sort the contents of this list !
	 * @param orgDocRefs
	 * @return
	 */
	public static String getChangedValueString(Vector<DocumentReferenceAttributeView> newDocRefs,
			Vector<DocumentReferenceAttributeView> orgDocRefs) {
		String msg = "";
		// Only originals whose ID passes IdGenerator.isIDFormat can be matched; a new value
		// without such an ID gets a null oldValue and is reported as new.
		Hashtable<String, DocumentReferenceAttributeView> origValues = new Hashtable<String, DocumentReferenceAttributeView>();
		if (orgDocRefs != null) {
			for (DocumentReferenceAttributeView origValue : orgDocRefs) {
				if (IdGenerator.isIDFormat(origValue.getObjectID())) {
					origValues.put(origValue.getObjectID(), origValue);
				}
			}
		}
		// Sorting the caller's newDocRefs in place makes the message list references in ascending
		// order.
		sortByOrder(newDocRefs);

		// Without an original list, changedOnly is false, so each reference describes its full
		// contents rather than only differences.
		boolean changedOnly = (orgDocRefs != null);
		DocumentReferenceAttributeView oldValue;
		for (DocumentReferenceAttributeView newValue : newDocRefs) {
			boolean docInfoAdded = false;
			oldValue = IdGenerator.isIDFormat(newValue.getObjectID()) ? origValues.get(newValue.getObjectID()) : null;
			String nextMsg = newValue.getChangedValueString(oldValue, changedOnly);
			if (StringUtils.checkForValue(nextMsg)) {
				docInfoAdded = true;
				if (StringUtils.checkForValue(msg)) {
					msg += ", ";
				}
				msg += nextMsg;
			}
			// also report differences in properties, if any
			Vector<DocumentRefAttrProperty> oldProperties = oldValue == null ? null : oldValue.getDocRefProperties();
			Vector<DocumentRefAttrProperty> newProperties = newValue.getDocRefProperties();
			// Properties are checked even when the reference itself is unchanged; in that case the
			// reference's history string is written first, giving text such as "<doc>: Property
			// 'X' modified, value: '5'".
			if (!DocumentRefAttrProperty.compareDocRefProperties(oldProperties, newProperties)) {
				String docRefPropsChangesMsg = DocRefPropertyUtil.getChangedValueString(newProperties, oldProperties);
				if (StringUtils.checkForValue(docRefPropsChangesMsg)) {
					if (StringUtils.checkForValue(msg)) {
						msg += ", ";
					}
					if (!docInfoAdded) {
						msg += newValue.getHistoryDocString("") + ": ";
					}
					msg += docRefPropsChangesMsg;
				}
			}
		}

		return msg;
	}

	public static boolean isEmptyOrDeleted(Vector<DocumentReferenceAttributeView> docRefs, boolean isDeleted) {
		// With isDeleted false, any non-empty list gives false whatever its entries' flags; with
		// isDeleted true, it gives true only when every entry is flagged deleted.
		boolean ret = false;
		if (VectorUtils.isEmptyOrNull(docRefs)) {
			ret = true;
		} else if (isDeleted) {
			ret = true;
			for (DocumentReferenceAttributeView docRef : docRefs) {
				if (!docRef.isDeleted()) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	public static void sortByOrder(List<DocumentReferenceAttributeView> docRefs) {
		if (CollectionUtils.checkForValue(docRefs)) {
			// Sorts ascending by order, so orders 3, 1, 2 become 1, 2, 3; Collections.sort is
			// stable, so equal orders keep their relative position.
			Collections.sort(docRefs, new Comparator<DocumentReferenceAttributeView>() {
				@Override
				public int compare(DocumentReferenceAttributeView dr1, DocumentReferenceAttributeView dr2) {
					return dr1.getOrder() - dr2.getOrder();
				}

			});
		}
	}

	public static String getDocRefValueAsString(List<DocumentReferenceAttributeView> docRefs, String separator) {
		String ret = "";
		// A null separator falls back to " | ". Entries without a document name are skipped
		// without leaving a separator, so names "A", "", "B" give "A | B".
		if (separator == null) {
			separator = " | ";
		}
		boolean first = true;
		if (docRefs != null) {
			sortByOrder(docRefs);
			for (DocumentReferenceAttributeView docRefValue : docRefs) {
				if (StringUtils.checkForValue(docRefValue.getDocumentName())) {
					if (!first) {
						ret += separator;
					}
					ret += docRefValue.getDocumentName();
					first = false;
				}
			}
		}
		return ret;
	}

	public static String getDocRefVersionIDsAsString(Vector<DocumentReferenceAttributeView> docRefs, String separator) {
		String ret = "";
		if (separator == null) {
			separator = " | ";
		}
		boolean first = true;
		// Like getDocRefValueAsString, but only version IDs in ID format are joined, and the
		// caller's list is sorted in place.
		if (docRefs != null) {
			sortByOrder(docRefs);
			for (DocumentReferenceAttributeView docRefValue : docRefs) {
				if (IdGenerator.isIDFormat(docRefValue.getDocVersionID())) {
					if (!first) {
						ret += separator;
					}
					ret += docRefValue.getDocVersionID();
					first = false;
				}
			}
		}
		return ret;
	}

	public static Vector<DocumentReferenceAttributeView> mergeDocRefAttributeValues(BaseAttrValue existingValue, BaseAttrValue newValue) {
		// A null existing value gives null, and a new value that is not a document reference
		// leaves the existing references untouched.
		if (existingValue == null) {
			return null;
		}
		if (newValue != null && !newValue.isDocRefValueType()) {
			return existingValue.getDocReferences();
		}
		// Every existing reference is first flagged deleted; the loop below revives only those
		// also present in the new value, so references absent from it stay flagged deleted, and
		// all of them stay flagged when newValue is null or empty.
		if (existingValue.isDocRefValueType() && !existingValue.isEmptyValue(true)) {
			for (DocumentReferenceAttributeView docRefVal : existingValue.getDocReferences()) {
				docRefVal.setDeleted(true);
			}
		}
		if (newValue != null && !newValue.isEmptyValue(true)) {
			for (DocumentReferenceAttributeView docRefVal : newValue.getDocReferences()) {
				if (!docRefVal.isDeleted()) {
					// A matching existing reference is kept with deleted and modified cleared,
					// while an unmatched new one is appended to the existing value; deleted new
					// entries are ignored.
					DocumentReferenceAttribute existingDocRefValue = getDocRefAttr(existingValue.getDocReferences(), docRefVal);
					if (existingDocRefValue != null) {
						existingDocRefValue.setDeleted(false);
						existingDocRefValue.setModified(false);
					} else {
						existingValue.addDocReference(docRefVal);
					}
				}
			}
		}
		return existingValue.getDocReferences();
	}

	private static DocumentReferenceAttribute getDocRefAttr(Vector<DocumentReferenceAttributeView> docRefValues, DocumentReferenceAttribute inputDocRefValue) {
		// Returns the first entry for which compareTo reports a match, or null if the list is null
		// or nothing matches.
		if (docRefValues != null) {
			for (DocumentReferenceAttributeView docRefValue : docRefValues) {
				if (docRefValue.compareTo(inputDocRefValue)) {
					return docRefValue;
				}
			}
		}
		return null;
	}
}
