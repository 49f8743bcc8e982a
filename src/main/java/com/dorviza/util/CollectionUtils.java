package com.dorviza.util;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import org.w3c.dom.NodeList;

public class CollectionUtils {

	/**
	 * Returns the items from the newSet array that are not included in the oldSet array and which are not empty values.
	 * Invalid entries (null, empty) are ignored.
	 * 
	 * @param newSet
	 * @param oldSet
	 * @return pair/tuple with 2 arrays : the first array contains all elements on the newSet that need adding ; the second one contains all the elements from the oldSet that need to be removed. If both arrays are empty, nothing should be done.
	 */
	public static Pair<String[], String[]> getAddedAndRemovedElements(String[] newSet, String[] oldSet) {

		ArrayList<String> addedItemsList = new ArrayList<String>();
		ArrayList<String> removedItemsList = new ArrayList<String>();
		// Hash sets drop duplicates and order, so the returned arrays come out in hash order.
		// Example: new {"a","b",""} and old {"b","c"} give added ["a"] and removed ["c"]. A null
		// array counts as empty.
		HashSet<String> newList = new HashSet<String>();
		HashSet<String> oldSetList = new HashSet<String>();

		if (newSet != null) {
			for (String s : newSet) {
				if (StringUtils.checkForValue(s)) {
					newList.add(s);
				}
			}
		}
		if (oldSet != null) {
			for (String s : oldSet) {
				if (StringUtils.checkForValue(s)) {
					oldSetList.add(s);
				}
			}
		}

		for (String s : newList) {
			if (!oldSetList.contains(s)) {
				addedItemsList.add(s);
			}
		}

		for (String s : oldSetList) {
			if (!newList.contains(s)) {
				removedItemsList.add(s);
			}
		}

		String[] addedItems = new String[addedItemsList.size()];
		addedItems = addedItemsList.toArray(addedItems);
		String[] removedItems = new String[removedItemsList.size()];
		removedItems = removedItemsList.toArray(removedItems);

		return new Pair<String[], String[]>(addedItems, removedItems);
	}

	/**
	 * Keeps input order and duplicate IDs. A null collection throws NullPointerException.
	 */
	public static Vector<String> extractIDs(Collection<? extends BaseObject> baseObjectArray) {

		Vector<String> ids = new Vector<>();
		for (BaseObject obj : baseObjectArray) {
			ids.add(obj.getObjectID());
		}
		return ids;
	}

	/**
	 * Creates a Hashtable with the given Objects. The key of the hashtable will be the Id of the BaseObject in its original case.
	 * 
	 * @param objects list of BaseObjects
	 * @return Hashtable objects used as values and ID as keys.
	 */
	public static <T extends BaseObject> Hashtable<String, T> getObjectsInHashtable(List<T> objects) {
		Hashtable<String, T> ret = new Hashtable<>();
		if (!VectorUtils.isEmptyOrNull(objects)) {
			for (T object : objects) {
				// When two objects share an ID, the later one replaces the earlier. A null ID
				// makes Hashtable.put throw NullPointerException.
				ret.put(object.getObjectID(), object);
			}
		}
		return ret;
	}

	/**
	 * Removes entries from table1 and table2 that have the same object id from both tables
	 * 
	 * @param table1
	 * @param table2
	 */
	public static void removeDuplicates(Hashtable<String, ? extends BaseObject> table1, Hashtable<String, ? extends BaseObject> table2) {
		// Both tables are changed in place. Only keys are compared; the objects stored under them
		// are not.
		Enumeration<String> keys = table1.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (table2.containsKey(key)) {
				table1.remove(key);
				table2.remove(key);
			}
		}
	}

	/**
	 * Returns a new list with the requested elemenents ids removed. Note a warning: the order of elements is preserved but not the list type (will return a list
	 * instead of whatever collection was passed
	 * 
	 * @param removeIds
	 * @param objects
	 * @return
	 */
	public static List<String> getRemainingObjectsIds(List<String> removeIds, List<? extends BaseObject> objects) {
		final List<String> remainingObjectIds = new ArrayList<>();
		for (BaseObject obj : objects) {
			remainingObjectIds.add(obj.getObjectID());
		}
		// removeAll drops every occurrence, so duplicate IDs in objects are all removed while the
		// rest keep their order. A null removeIds throws NullPointerException.
		remainingObjectIds.removeAll(removeIds);
		return remainingObjectIds;
	}

	public static <T extends BaseObject> Set<T> getObjectsByIDs(Collection<T> objects, Collection<String> objectIDs) {
		final Set<T> result = new HashSet<>();
		// Null or empty objects give an empty set. Otherwise objectIDs must not be null. Objects
		// equal to each other collapse into one entry in the set.
		if (!checkForValue(objects)) {
			return result;
		}
		result.addAll(objects.stream().filter(obj -> objectIDs.contains(obj.getObjectID())).collect(Collectors.toSet()));
		return result;
	}

	/**
	 * Fetches the BaseObject identified by the given <code>objectID</code>, from the supplied collection
	 * 
	 * @param objects - the collection to search into
	 * @param objectID - the ID of the object to return
	 * @return an Optional containing the desired object, if found, or empty if the object was not found
	 */
	public static <T extends BaseObject> Optional<T> getObjectByID(Collection<T> objects, String objectID) {

		if (objects == null) {
			throw new IllegalArgumentException("Cannot look inside a null collection");
		}
		// A badly formed ID throws instead of returning an empty Optional. When several objects
		// share the ID, the first in iteration order wins.
		if (!IdGenerator.isIDFormat(objectID)) {
			throw new IllegalArgumentException("Invalid target object ID supplied");
		}
		return objects.stream().filter(o -> Objects.equals(objectID, o.getObjectID())).findFirst();
	}

	/**
	 * Removes, in place, the elements whose ID is contained in the given IDs.
	 * 
	 * @param sourceList the list to remove the elements from. May be null (in which case null is returned).
	 * @param ids the IDs of the elements to remove. If null, then the sourcelist is returned unchanged.
	 * @return the sourceList.  The entries in the sourceList that have id contained in the ids param will be removed.
	 */
	public static <T extends BaseObject, C extends Collection<T>> C removeElementsFromListByIDs(C sourceList, Collection<String> ids) {

		// Elements are removed through the iterator, so sourceList must support Iterator.remove.
		// The same instance is returned, not a copy.
		if (sourceList == null || ids == null) {
			return sourceList;
		}
		C returnList = sourceList;
		final Iterator<T> sourceListIter = returnList.iterator();
		while(sourceListIter.hasNext()) {
			final T curObj = sourceListIter.next();
			final String curObjID = curObj.getObjectID();
			if (ids.contains(curObjID)) {
				sourceListIter.remove();
			}
		}

		return returnList;
	}

	/**
	 * searches the 'list' for the first triplet whose member at position 0 (A) equals 't'
	 * 
	 * @param list
	 * @param t
	 * @return null or the first triplet whose 0 member equals 't'
	 */
	@SuppressWarnings("boxing")
	public static <T,S,V> Triplet<T,S,V> selectFirstOnA(List<Triplet<T,S,V>> list, T t) 
	{
		for (Triplet<T,S,V> entry : list) 
		{
			// An entry whose A is null never matches, even when t is null. A null list throws
			// NullPointerException.
			if (entry.getA()!=null && entry.getA().equals(t)) 
			{
				return entry;
			}
		}
		
		return null;
	}
	
	/**
	 * searches the 'list' for the first tuple whose first member equals 't'
	 * 
	 * @param list
	 * @param t
	 * @return null or the first tuple whose first member equals 't'
	 */
	@SuppressWarnings("boxing")
	public static <A,B,C,D,E> Tuple5<A,B,C,D,E> selectFirstOn1(List<Tuple5<A,B,C,D,E>> list, A t) 
	{
		for (Tuple5<A,B,C,D,E> entry : list) 
		{
			// An entry whose first member is null never matches, even when t is null. A null list
			// throws NullPointerException.
			if (entry._1()!=null && entry._1().equals(t)) 
			{
				return entry;
			}
		}
		
		return null;
	}
	
	/**
	 * Partition a collection into a list of Lists, each with a length <=
	 * size. The returned collections are read-only, internally constructed
	 * and fully materialized. Not hugely memory friendly, but should be
	 * safe for small sets.
	 * 
	 * @param <T>
	 * @param toBatch
	 *            the Collection to be partitionned into batches
	 * @param size
	 *            the maximum size of the returned collections
	 * @return a list of internally materialized Lists
	 * 
	 *
	 */
	public static <T> List<List<T>> batch(final Collection<T> toBatch, 
			final int size) {
		return batch(toBatch, size, true);
	}

	/**
	 * Partition a collection into a list of Lists, each with a length <=
	 * size. The returned collections may be read-only, internally constructed
	 * and fully materialized. Not hugely memory friendly, but should be
	 * safe for small sets.
	 * 
	 * @param <T>
	 * @param toBatch
	 *            the Collection to be partitionned into batches
	 * @param size
	 *            the maximum size of the returned collections
	 * @param dontModify
	 *            flag to indicate if the returned collections
	 *            are read-only.
	 * @return a list of internally materialized Lists
	 * 
	 *
	 */
	public static <T> List<List<T>> batch(final Collection<T> toBatch, 
			final int size, final boolean dontModify) {
		
		// Without this check, a size of 0 would make cpt % size divide by zero.
		if (size < 1) {
			throw new IllegalArgumentException(
					"size must be stricktly positive");
		}
		if (toBatch.isEmpty()) {
			return dontModify ? 
					Collections.unmodifiableList(new ArrayList<List<T>>(0))
				  : new ArrayList<>(0);
		}
		
		// Example: 5 elements with size 2 give [[a,b],[c,d],[e]], so the capacity 5 / 2 + 1 = 3
		// fits exactly.
		final List<List<T>> out = new ArrayList<>(
				toBatch.size() / size + 1);
		final Iterator<T> iter = toBatch.iterator();
		int cpt = 0;
		List<T> batch = null;
		// The do-while body always runs once, which is fine only because an empty input has
		// already returned above.
		do {
			if (cpt % size == 0) {
				cpt = 0;
				batch = new ArrayList<>();
				// The read-only view wraps the batch before it is filled; the later adds go to the
				// backing list and show through the view.
				out.add(dontModify
						? Collections.unmodifiableList(batch)
						: batch);
			}
			final T t = iter.next();
			batch.add(t);
			cpt++;
		} while (iter.hasNext());

		return dontModify ? Collections.unmodifiableList(out) : out;
	}
	
	public static Object getKeyOf(java.util.Hashtable<String, String> paramHashtable, String val) {
		if (paramHashtable == null) {
			return null;
		}
		// A null val makes Hashtable.containsValue throw NullPointerException. When several keys
		// map to val, the first key in enumeration order is returned.
		if (paramHashtable.containsValue(val)) {
			java.util.Enumeration<String> e = paramHashtable.keys();
			while (e.hasMoreElements()) {
				String key = e.nextElement();
				if (paramHashtable.get(key).equals(val)) {
					return key;
				}
			}
		}
		return null;
	}
	
	/**
	 * Check that a supplied array is not null and not empty
	 */
	public static boolean checkForValue(Object[] array) {
		return (array != null) && (array.length > 0);
	}

	/**
	 * Check that a supplied collection is not null and not empty
	 */
	public static boolean checkForValue(Collection<?> collection) {
		return (collection != null) && !collection.isEmpty();
	}

	/**
	 * Check that a supplied map is not null and not empty.
	 */
	public static boolean checkForValue(Map<?, ?> map) {
		return (map != null) && !map.isEmpty();
	}
	
	/**
	 * Check that a NodeList is not null and not empty.
	 */
	public static boolean checkForValue(NodeList nodeList) {
		return (nodeList != null) && (nodeList.getLength() > 0);
	}

	/**
	 * Keeps the first maxSize elements in iteration order and returns the size before clipping.
	 * Example: 5 elements with maxSize 3 removes 2 and returns 5. A negative maxSize removes
	 * everything. The collection must support Iterator.remove.
	 */
	public static int clipCollection(Collection<?> collection, int maxSize){
		int originalSize = collection.size();
		if (originalSize > maxSize){
			int index = 0;
			Iterator<?> iterator = collection.iterator();
			while (iterator.hasNext()){
				iterator.next();
				if (index >= maxSize){
					iterator.remove();
				}
				index++;
			}
		}
		return originalSize;
	}
	
	public static <T extends Comparable<T>> boolean equalListsNoOrder(List<T> one, List<T> two) {
	    if (one == null && two == null) {
	        return true;
	    }

	    if (one == null || two == null || one.size() != two.size()) {
	        return false;
	    }

	    // Sorting copies leaves the callers' lists untouched. Duplicates count, so [a,a,b] and
	    // [a,b,b] differ. Null elements make the sort throw.
	    one = new ArrayList<T>(one);
	    two = new ArrayList<T>(two);
	    Collections.sort(one);
	    Collections.sort(two);
	    return one.equals(two);
	}
	
	
}
