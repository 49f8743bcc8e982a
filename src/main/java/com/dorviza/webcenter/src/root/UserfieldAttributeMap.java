/*
 * Holds one mapping from a numeric user field of a document type at a location to an attribute id;
 * each setter sets _Modified only when the value changes.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * Maps a user field of a document type at a location onto an attribute.
 */
public class UserfieldAttributeMap extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Numeric, unlike the string ids; 0 is the cleared value.
   */
  protected int _UserfieldId = 0;
  protected String _DocTypeId = "";
  protected String _LocationId = "";
  protected String _AttributeId = "";

  @Override
  public void clear()
  {
    super.clear();
    _UserfieldId = 0;
    _DocTypeId = "";
    _LocationId = "";
    _AttributeId = "";
  }

  public int getUserfieldId()
  {
    return _UserfieldId;
  }

  public void setUserfieldId(int value)
  {
    if (value != _UserfieldId)
      _Modified = true;
    _UserfieldId = value;
  }

  public String getDocTypeId()
  {
    return _DocTypeId;
  }

  public void setDocTypeId(String value)
  {
    // Null is stored as "", so the string ids never hold null.
    if (value == null)
      value = "";
    if (!value.equals(_DocTypeId))
      _Modified = true;
    _DocTypeId = value;
  }

  public String getLocationId()
  {
    return _LocationId;
  }

  public void setLocationId(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_LocationId))
      _Modified = true;
    _LocationId = value;
  }

  public String getAttributeId()
  {
    return _AttributeId;
  }

  public void setAttributeId(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_AttributeId))
      _Modified = true;
    _AttributeId = value;
  }

}
