package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * BaseObject declares the properties used in the classes
 *
 */
public abstract class BaseObject implements Serializable {

  private static final long serialVersionUID = 1610233171225600163L;

  public static final short VALID_ID_SIZE = 16;

  protected boolean _Modified = false;
  protected String _ObjectId = "";
  protected boolean _Deleted = false;
  // Flag that is set when an attribute matching this object has been loaded from the database
  protected boolean _Loaded = false;
  /** internal id to detect changes */
  protected Timestamp _modTimeStamp = new Timestamp(System.currentTimeMillis());

  @Override
  public int hashCode() {
    // Objects with equal ids share a hash code; all objects with a null id share one fixed value.
    if (_ObjectId != null) {
      return _ObjectId.hashCode();
    }
    return 63099; // fixed hash for objects without an id
  }

  /**
   * Clears all the properties of the object
   */
  public void clear() {
    _ObjectId = "";
    _Modified = false;
    _Deleted = false;
    _Loaded = false;
    _modTimeStamp = new Timestamp(System.currentTimeMillis());
  }

  /**
   * Copies the contents of one BaseObject to another
   * @param base
   */
  public void copy(BaseObject base) {
    // setObjectID may raise _Modified, so setModified must follow it to copy the source's flag.
    // setDeleted runs afterwards and raises the flag again if the deleted state differs.
    setObjectID(base._ObjectId);
    setModified(base._Modified);
    setDeleted(base._Deleted);
    setLoaded(base._Loaded);
    if (null != base._modTimeStamp) {
      // Cloned so the two objects do not share one mutable Timestamp; a null source timestamp
      // leaves this one unchanged.
      setModTimeStamp((Timestamp) base._modTimeStamp.clone());
    }
  }

  /**
   * Compares the Identities of the BaseObjects
   * The properties to be compared are the _ObjectId and the deleted flag
   * @param newBase
   * @return true if "this" BaseObject shares the same id and deleted flag as newBase and false if they do not
   */
  public boolean compareTo(BaseObject newBase) {
    // Returns a match flag, not an ordering. newBase's id must not be null.
    return newBase.getObjectID().equals(_ObjectId) && newBase.isDeleted() == _Deleted;
  }

  /**
   * Sets the ObjectID of the BaseObject
   * @param Id
   */
  public void setObjectID(String Id) {
    // The modified flag is raised only when the id actually changes.
    if (!StringUtils.compare(_ObjectId, Id)) {
      _Modified = true;
    }
    _ObjectId = Id;
  }

  /**
   * Returns the ObjectID stored in this BaseObject
   * @return If the value is string.empty then the is no id set for this object
   */
  public String getObjectID() {
    return _ObjectId;
  }

  /**
   * Returns true Flag is set when an attribute matching this object has been loaded from the database.
   * @return
   */
  public boolean isLoaded() {
    return _Loaded;
  }

  /**
   * Sets whether the object has been loaded from the database
   * @param loaded
   */
  public void setLoaded(boolean loaded) {
    _Loaded = loaded;
  }

  /**
   * Sets whether the BaseObject is deleted or not
   * @param newDeleted
   */
  public void setDeleted(boolean newDeleted) {
    if (newDeleted != _Deleted) {
      _Deleted = newDeleted;
      _Modified = true;
    }
  }

  /**
   * Returns whether the BaseObject has been deleted
   * @return true if deleted it false if not
   */
  public boolean isDeleted() {
    return _Deleted;
  }

  /**
   * Sets the modified flag
   * @param val
   */
  public void setModified(boolean val) {
    _Modified = val;
  }

  /**
   * We need a method to tell whether the object has been modified since load
   * @return
   */
  public boolean isModified() {
    return _Modified;
  }

  /**
   * Returns the modified flag of this object itself
   * @return
   */
  protected boolean isLocalModified() {
    return _Modified;
  }
  
  public Timestamp getModTimeStamp() {
    return _modTimeStamp;
  }

  public void setModTimeStamp(Timestamp _modTimeStamp) {
    this._modTimeStamp = _modTimeStamp;
  }
  
  /**
   * After an object has successfully been written to the database, then this method will be called
   */
  public void successfulUpdate() {
    // Also called after loading, so a freshly read object counts as unmodified.
    _Loaded = true;
    _Modified = false;
  }

  /**
   * Sets (updates) a value of the bits in the set (int) int_container.
   *  
   * @param bitset_container   the set of bits held by an integer
   * @param property_bit       bit mask (0x01, 0x02, 0x04, 0x08, ...)
   * @param enable             enable bit (value = 1) or clear bit (value = 0)
   * @return                   new value of bitset_container
   */
  protected int setBitValue(int bitset_container, int property_bit, boolean enable) {
    // First calculate the current value of a certain bit
    boolean curPropertyFlagValue = (bitset_container & property_bit) != 0;
    // If that (calculated) bit value differs from the new value, update the bitset container accordingly
    if (curPropertyFlagValue != enable) {
      // Example: container 0b0101, bit 0x02, enable true gives 0b0111 and sets _Modified. Enabling
      // a bit already set returns the container unchanged and leaves _Modified as it was.
      if (enable)
        bitset_container |= property_bit;
      else
        bitset_container &= ~property_bit;
      _Modified = true;
    }
    return bitset_container;
  }

  /**
   * Gets a value of a bit in a bitset
   *  
   * @param bitset_container   the set of bits held by an integer
   * @param property_bit       bit mask (0x01, 0x02, 0x04, 0x08, ...), bit to extract
   * @return                   value of the selected mask
   */
  protected boolean getBitValue(int bitset_container, int property_bit) {
    return (bitset_container & property_bit) != 0;
  }

   public static <T extends BaseObject> T getObjectByID(Collection<T> objects, String objectID) {
     T result = null;
     if (objects != null) {
       Iterator<T> iterator = objects.iterator();
       while (iterator.hasNext()) {
         T obj = iterator.next();
         // The first object with the id wins; a null collection or no match returns null.
         if (obj.getObjectID().equals(objectID)) {
           result = obj;
           break;
         }
       }
     }
     return result;
  }
   
   public static <T extends BaseObject> Set<String> getIDsSet(Collection<T> objects) {
     Set<String> result = new HashSet<String>();
     // When checkForValue rejects the collection, an empty mutable set is returned. Duplicate ids
     // collapse into one entry.
     if (!CollectionUtils.checkForValue(objects)) {
       return result;
     }
     result = objects.stream().map( o -> o.getObjectID()).collect(Collectors.toSet());
     return result;

   }
 }
