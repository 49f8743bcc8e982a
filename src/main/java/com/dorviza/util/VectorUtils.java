package com.dorviza.util;

import com.dorviza.webcenter.src.root.BaseObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/*
 * VectorUtils is a utility class designed to provide a common set of routines for managing Vectors.
 * Vectors in this implentation will use objects derived from the BaseObject. This will allow dynamic casting to occur.
 */
public class VectorUtils {

	/**
	 * Method: removeCollection
	 * Description: 
	 * 	Given two vectors (a workList and a comparison to remove), remove all elements from the workList that are contained in the removeList.
	 * 	This method will:
	 * 		check parameters
	 * 		traverse through the removeList and find a match in the workList
	 * 		if matched, remove element from the workList
	 * @param workList - Vector (List) of BaseObjects
	 * @param removeList - Vector (List) of BaseObjects
	 * @throws IllegalArgumentException
	 */
	public static void removeCollection(Vector workList, Vector removeList) throws IllegalArgumentException {

		// Each entry in removeList removes at most one workList element, the last one whose ID
		// matches ignoring case. For work [A,B,A] and remove [a], the result is [A,B]. Elements
		// must be BaseObject, or the cast throws ClassCastException.
		if (null == workList) {
			throw new IllegalArgumentException("The workList parameter is invalid. It cannot be null."); // NOI18N
		}

		if (null == removeList) {
			throw new IllegalArgumentException("The removeList parameter is invalid. It cannot be null."); // NOI18N
		}

		boolean found = false;
		int j = 0;

		for (int i = 0; i < removeList.size(); i++) {
			String removeId = ((BaseObject) removeList.elementAt(i)).getObjectID();

			// try to locate the element in the workList

			found = false;

			// Searching backwards makes the last match the one removed. j keeps the matched index
			// after the break.
			for (j = workList.size() - 1; j >= 0; j--) {

				String workId = ((BaseObject) workList.elementAt(j)).getObjectID();
				if (0 == workId.compareToIgnoreCase(removeId)) {
					found = true;
					break;
				}
			} // end: for

			if (found) {
				workList.removeElementAt(j);
			}
		} // end: for

	} // end: removeCollection

	/**
	 * Create a Vector<String> from a String[].
	 *
	 * @param strings
	 * @throws IllegalArgumentException
	 * @return stringList - the vector of strings
	 */
	public static Vector<String> createStringVector(String[] strings) throws IllegalArgumentException {

		if (null == strings) {
			throw new IllegalArgumentException("The parameter is invalid. It cannot be null."); // NOI18N
		}

		// cast the String[] to a List<String>
		List<String> list = Arrays.asList(strings);

		// cast the List<String> to a Vector<String>
		Vector<String> stringList = new Vector<String>(list);

		return stringList;

	} // end: createStringVector

	/**
	 * findObjectInList
	 * Description:
	 * 	Given the object id, find a particular object in the list.
	 * 	<p>
	 * 	Post-condition:
	 * 		If successful, the BaseObject reference is returned;
	 * 		otherwise, null as a reference
	 * </p>
	 *
	 * @param workingList
	 * @param objectId - the object ID to find
	 * @throws IllegalArgumentException - null workingList or
	 *             null or empty objectId
	 * @return BaseObject - the BaseObject reference with the given object ID
	 */
	public static BaseObject findObjectInList(Vector workingList, String objectId)
			throws IllegalArgumentException {

		if (null == workingList) {
			throw new IllegalArgumentException("The workingList parameter is invalid. It cannot be null."); // NOI18N
		}

		// Only IDs of exactly 16 characters are accepted. Any other length, including empty,
		// throws.
		if (null == objectId || 16 != objectId.length()) {
			throw new IllegalArgumentException("The objectId parameter is invalid. It cannot be null or blank.");
		}

		BaseObject object = null;
		boolean found = false;

		// The first match in list order wins, compared ignoring case. object holds the last
		// element examined, so it is reset when nothing matched.
		for (int i = 0; i < workingList.size() && ! found; i++) {

			object = (BaseObject)workingList.elementAt(i);
			if (0 == objectId.compareToIgnoreCase(object.getObjectID())) {
				found = true;
			}
		} // end: for

		if (! found) {
			object = null;
		}

		return object;

	} // end: findObjectInList

/**
 * removeObjectFromList
 * Description:
 * 	Given the object id, remove a particular object in the list.
 * 	<p>
 * 	Post-condition:
 * 		If successful, the BaseObject reference is returned;
 * 		otherwise, null as a reference
 * </p>
 *
 * @param workingList
 * @param objectId - the object ID to find
 * @throws IllegalArgumentException - null workingList or
 *             null or empty objectId
 * @return BaseObject - the BaseObject reference with the given object ID
 */
public static BaseObject removeObjectFromList(Vector workingList, String objectId)
		throws IllegalArgumentException {

	if (null == workingList) {
		throw new IllegalArgumentException("The workingList parameter is invalid. It cannot be null."); // NOI18N
	}

	if (null == objectId || 16 != objectId.length()) {
		throw new IllegalArgumentException("The objectId parameter is invalid. It cannot be null or blank.");
	}

	BaseObject object = null;
	boolean found = false;

	// Only the first match is removed, and the loop stops straight after, so the index shift from
	// removal is never seen. The removed object is returned.
	for (int i = 0; i < workingList.size() && ! found; i++) {

		object = (BaseObject)workingList.elementAt(i);
		if (0 == objectId.compareToIgnoreCase(object.getObjectID())) {
			workingList.removeElementAt(i);
			found = true;
		}
	} // end: for

	if (! found) {
		object = null;
	}

	return object;

} // end: removeObjectFromList
	
/**
 * findStringInStringList
 * Description: 
 * 	Find a String that matches the parameter
 * 	<p>
 * 	Post-condition:
 * 		If successful, a copy of the String object with the given id; otherwise, null
 * </p>
 * 
 * @param workingList - the vector to search
 * @param id - the object id that is used to find the object in the workingList
 * @throws IllegalArgumentException - if workList is null or id is null
 * @return String - a reference of the object or null, if not found
 */
public static String findStringInStringList(Vector<String> workingList, String id) throws IllegalArgumentException {

	if (null == workingList) {
		throw new IllegalArgumentException("The workingList parameter is invalid. It cannot be null."); // NOI18N
	}

	if (null == id) {
		throw new IllegalArgumentException("The id parameter is invalid. It cannot be null or blank."); // NOI18N
	}

	String objectId = null;
	boolean found = false;
	for (int i = 0; i < workingList.size() && ! found; i++) {

		objectId = workingList.elementAt(i);

		// Matching ignores case. The element is returned in the list's own spelling, not the id
		// argument's. A null element throws NullPointerException.
		if (0 == objectId.compareToIgnoreCase(id)) {
			found = true;
			break;
		}
	} // end for: workingList 

	// at this point, if found, the objectId will be returned.
	// otherwise, a null will be returned.

	if (! found) {
		objectId = null;
	}

	return objectId;

} // end: findStringInStringList
	
	/*
	 * AddObjectVectorToList ensured unique
	 * Currently, the check is simplistic, does not cater for update case
	 */
	public static void addObjectVectorToList(Vector<BaseObject> workingList, Vector objectVector) throws IllegalArgumentException {
		
		// Objects added earlier in this loop are also checked, so duplicates inside objectVector
		// are added once. The same 16-character ID rule applies and throws otherwise. A null
		// objectVector does nothing.
		if (objectVector != null) {
			for(int i = 0; i < objectVector.size() ; i++) {
				
				BaseObject object = (BaseObject) objectVector.elementAt(i);
				if (null != VectorUtils.findObjectInList(workingList, object.getObjectID())) {	
					//Object already exists
					//Do nothing
					continue;
				}
				workingList.addElement(object);
			}		
		}
	}
	
	/**
	 * Add object to list except if already exists
	 * @param workingList
	 * @param object
	 * @throws IllegalArgumentException
	 */
	public static void addObjectToList(Vector<BaseObject> workingList, BaseObject object) throws IllegalArgumentException {
		// A null object throws NullPointerException. An ID that is not 16 characters throws
		// IllegalArgumentException.
		if (null == VectorUtils.findObjectInList(workingList, object.getObjectID())) {	
			workingList.addElement(object);
		}
	}

	/**
	 * Add String id to list except if already exists
	 * @param workingList
	 * @param id
	 * @throws IllegalArgumentException
	 */
	public static void addIDToList(Vector<String> workingList, String id) throws IllegalArgumentException {
		// The duplicate check ignores case. A null id throws IllegalArgumentException.
		if (null == VectorUtils.findStringInStringList(workingList, id)) {	
			workingList.addElement(id);
		}		
	}

	/**
	 * Create a Vector<String> from a delimited String.
	 * 
	 * @param strings
	 * @param delimiter
	 * @throws IllegalArgumentException
	 * @return stringList - the vector of strings
	 */
	public static Vector<String> extractStringVector(String strings, String delimiter) throws IllegalArgumentException {

		Vector<String> stringVector = new Vector<String>();

		// The delimiter is a regular expression, and trailing empty fields are dropped: "a,,b,"
		// split on "," gives [a, "", b]. Blank input gives an empty vector.
		if (StringUtils.checkForValue(strings)) {			
			// cast the String[] to a List<String>
			List<String> stringList = Arrays.asList(strings.split(delimiter));

			for (String string : stringList) {
				stringVector.add(string);
			}
		}

		return stringVector;

	} // end: extractStringVector

	
	/**
	 * Create a Vector<Integer> from a delimited String.
	 * 
	 * @param values
	 * @param delimiter
	 * @throws IllegalArgumentException
	 * @return intList - the vector of Integers
	 */
	public static Vector<Integer> extractIntegerVector(String values, String delimiter) throws IllegalArgumentException {

		Vector<Integer> intList = new Vector<Integer>();

		if (StringUtils.checkForValue(values)) {			
			// cast the String[] to a List<String>
			List<String> stringList = Arrays.asList(values.split(delimiter));

			for (String stringInt : stringList) {
				// Pieces are not trimmed, so "1, 2" throws NumberFormatException on " 2".
				intList.add(new Integer(stringInt));
			}

		}

		return intList;

	} // end: extractIntegerVector

	/**
	 * This method removes the extra elements in the vector to max length provided.
	 * 
	 * @param workingList
	 * @param maxListCnt
	 * @return number of extra entries removed
	 */
	public static int clipVector(Vector<?> workingList, int maxListCnt) {

		return CollectionUtils.clipCollection(workingList, maxListCnt);

	} //end: clipVector

	/**
	 * This method is a utility to check for empty or null lists. 
	 * 
	 * @param object entity to verify
	 * @return boolean to indicate if entity is null or empty list
	 */
	public static boolean isEmptyOrNull(List object) {
		boolean result = false;
		
		if (object == null || object.size() == 0) {
			result = true;
		}
		return result;
	}

	/**
	 * This method is a utility to prefix a list ensuring uniqueness. 
	 * 
	 * @param originalList original list to expand
	 * @param prefixValue string to prefix to original list
	 * @return Vector<String> prefixed list with uniqueness in place
	 */
	public static Vector<String> prefixIDsList(Vector<String> originalList, String prefixValue)  {
		
		Vector<String> resultList = new Vector<String>();
		// Duplicates are removed after prefixing, and first-occurrence order is kept. A null
		// prefix is concatenated as "null".
		if (isEmptyOrNull(originalList)) {
			return resultList;
		} else {
			for(String curGroupID : originalList) {
				String prefixedValue = prefixValue + curGroupID;
				if (!resultList.contains(prefixedValue)) {
					resultList.add(prefixedValue);
				}
			}
			return resultList;
		}
		
	}
	
	/**
	 * mergeStringListsNoDuplicates 
	 * 
	 * @param listA
	 * @param listB
	 * @return list A and list B with values that are unique
	 */
	public static Vector<String> mergeStringListsNoDuplicates(Vector<String> listA, Vector<String> listB) {
		// listA is replaced in place and returned, in HashSet order. listB is unchanged. Matching
		// is case-sensitive, unlike addIDToList.
		Set<String> setboth = new HashSet<String>(listA);
		setboth.addAll(listB);
		listA.clear();
		listA.addAll(setboth);
		return listA;
	}
	
	/**
	 * 
	 * splitVectorIntoSmallerChunks
	 * Generic function for breaking large list into smaller vector lists of given sub size limit
	 * @param originalList Vector<T>
	 * @param subListSize int
	 * @return Vector<Vector<T>>
	 */
	public static <T> Vector<Vector<T>> splitVectorIntoSmallerChunks(Vector<T> originalList, int subListSize) {
		
		// A null list or a chunk size of zero returns null.
		if (originalList == null || subListSize == 0) {
			return null;
		}
		Vector<Vector<T>> result = new Vector<Vector<T>>();
		// A list that fits is returned as the only chunk itself, not a copy. Larger lists are
		// split into copies.
		if (originalList.size() <= subListSize) {
			result.add(originalList);
			return result;
		}
		
		int fullSize = originalList.size();
		// For 10 elements and size 4: 10/4 = 2, remainder 2, so 3 chunks of 4, 4 and 2. The last
		// chunk always ends at fullSize.
		int subListCount = fullSize / subListSize;
		int remainder = fullSize % subListSize;
		if (remainder > 0) {
			subListCount = (subListCount + 1);
		}
		
		int startIndex = 0;
		for (int i = 1; i <= subListCount; i++) {
			int endIndex = startIndex + subListSize;
			if (i == subListCount) { //last one
				endIndex = fullSize;
			}
			Vector<T> newSubList = new Vector<T>(originalList.subList(startIndex, endIndex));
			result.add(newSubList);
			startIndex = endIndex;
		}
		return result;
	}
	
	/***
	 * removeDuplicates 
	 * Generic function for removing duplicates from list
	 * @param originalList Vector<T>
	 * @return Vector<T>
	 */
	public static <T> Vector<T> removeDuplicates(Vector<T> originalList) {
		// Equality follows equals/hashCode. The list is changed in place and its order follows the
		// HashSet.
		Set<T> hs = new HashSet<T>();
		hs.addAll(originalList);
		originalList.clear();
		originalList.addAll(hs);
		return originalList;
	}
	
		
} // end: class VectorUtils
