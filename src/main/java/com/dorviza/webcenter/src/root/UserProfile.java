/*
 * Keeps one user's profile settings as a key-to-value table. A key is absent rather than mapped to
 * null, because Hashtable rejects null values and setValue removes the key instead. copy builds
 * its own table, so edits to a copy leave the source alone.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * A user's own profile settings (WC_UNIT, WC_LANGUAGE, ...), key by key, as stored in
 * User_Profile. A key that is not set has no value (null); the profile default applies then.
 */
public class UserProfile extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _UserID = "";
  protected Hashtable<String, String> _Values = new Hashtable<String, String>();

  @Override
  public void clear()
  {
    super.clear();
    _UserID = "";
    _Values = new Hashtable<String, String>();
  }

  @Override
  public void copy(BaseObject base)
  {
    super.copy(base);
    if (base instanceof UserProfile)
    {
      _UserID = ((UserProfile) base)._UserID;
      _Values = new Hashtable<String, String>(((UserProfile) base)._Values);
    }
  }

  public String getUserID()
  {
    return _UserID;
  }

  public void setUserID(String id)
  {
    _UserID = id == null ? "" : id;
  }

  /**
   * The value of the key, or null when the key is not set.
   */
  public String getValue(String key)
  {
    return _Values.get(key);
  }

  /**
   * Sets a key; a null value removes it.
   */
  public void setValue(String key, String value)
  {
    // Every call marks the profile modified, even when it removes an absent key or sets an equal
    // value.
    if (value == null)
      _Values.remove(key);
    else
      _Values.put(key, value);
    _Modified = true;
  }

  public Map<String, String> getValues()
  {
    // The live table is returned; changes made through it do not set _Modified.
    return _Values;
  }

  /**
   * True when the profile is null or holds no key.
   */
  public boolean isEmpty(UserProfile profile)
  {
    // Only the argument is examined; the object it is called on does not matter.
    return profile == null || profile._Values.isEmpty();
  }
}
