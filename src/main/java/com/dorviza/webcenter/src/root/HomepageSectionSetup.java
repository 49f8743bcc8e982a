/*
 * Holds where a homepage section sits on the page: its section id, its column and its order within
 * that column, plus an optional attached HomepageSection object. The id setter keeps the id
 * non-null. The scalar setters set the modified flag only on a real change; setHomepageSection
 * sets it on every call.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Vector;

/**
 * The default place (column and order) of a homepage section.
 */
public class HomepageSectionSetup extends BaseObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _HomepageSectionID = "";
  protected short _Order = 0;
  protected short _Column = 0;
  protected HomepageSection _HomepageSection = null;

  @Override
  public void clear()
  {
    super.clear();
    _HomepageSectionID = "";
    _Order = 0;
    _Column = 0;
    _HomepageSection = null;
  }

  public String getHomepageSectionID()
  {
    return _HomepageSectionID;
  }

  /**
   * Null becomes an empty string; the value is stored either way, and the flag is set only when it
   * differs from the current id.
   */
  public void setHomepageSectionID(String value)
  {
    if (value == null)
      value = "";
    if (!value.equals(_HomepageSectionID))
      _Modified = true;
    _HomepageSectionID = value;
  }

  public short getOrder()
  {
    return _Order;
  }

  public void setOrder(short value)
  {
    if (value != _Order)
      _Modified = true;
    _Order = value;
  }

  public short getColumn()
  {
    return _Column;
  }

  public void setColumn(short value)
  {
    if (value != _Column)
      _Modified = true;
    _Column = value;
  }

  public void setHomepageSection(HomepageSection value)
  {
    // Marks the object modified on every call, even when the same section object is set again.
    _HomepageSection = value;
    _Modified = true;
  }

  /**
   * The section ids of the setups, in their order.
   */
  public static Vector<String> getHPSectionIDsList(Vector<? extends HomepageSectionSetup> setups)
  {
    // A null vector gives an empty list; ids keep the vector's order and repeats are kept, so
    // setups for sections A, B, A give A, B, A.
    Vector<String> ids = new Vector<String>();
    if (setups != null)
    {
      for (HomepageSectionSetup setup : setups)
        ids.add(setup.getHomepageSectionID());
    }
    return ids;
  }

}
