/*
 * Holds a location, its company and a list of users that grows one at a time through addMember;
 * isLoaded reports whether both the location and the company are present and loaded.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;
import java.util.Vector;

/**
 * A location with its company and, where a list asks for them, its users.
 */
public class LocationView implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected Location location = new Location();
  protected Company company = new Company();
  protected Vector<User> members = new Vector<User>();

  /**
   * Clears the contained objects in place.
   */
  public void clear()
  {
    // The location and the company must be non-null here, because clear calls methods on each of
    // them.
    this.location.clear();
    this.company.clear();
    this.members.clear();
  }

  public Location getLocation()
  {
    return this.location;
  }

  public void setLocation(Location location)
  {
    this.location = location;
  }

  public Company getCompany()
  {
    return this.company;
  }

  public void setCompany(Company company)
  {
    this.company = company;
  }

  public void addMember(User user)
  {
    this.members.add(user);
  }

  /**
   * Loaded when both the location and its company are loaded.
   */
  public boolean isLoaded()
  {
    // The null checks come before the isLoaded calls, so a view whose location or company was set
    // to null returns false instead of failing.
    return this.location != null && this.location.isLoaded() && this.company != null && this.company.isLoaded();
  }
}
