/*
 * Represents one group membership and embeds a User for the member's display data. The setUser*,
 * setOwnerID and setAvatarFilename methods write into that embedded user, which keeps its own
 * _Modified flag apart from this membership's. The membership's own id setters store null as ""
 * and set _Modified only on a change. copy clones the embedded user, so a copy never shares it
 * with its source.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import java.util.Vector;

/**
 * The membership of a user in a group (Users_In_Group), with the user's and the group's names as
 * the views carry them.
 */
public class UserInGroup extends BaseObject implements Serializable, Cloneable
{
  private static final long serialVersionUID = 1L;

  protected String _UserID = "";
  protected String _GroupID = "";
  protected String _GroupName = "";
  protected boolean _IsGroupManager = false;
  /** The member's own fields (name, e-mail, active until, owner, avatar). */
  protected User _User = new User();

  @Override
  public void clear()
  {
    super.clear();
    _UserID = "";
    _GroupID = "";
    _GroupName = "";
    _IsGroupManager = false;
    _User = new User();
  }

  @Override
  public UserInGroup clone()
  {
    UserInGroup cpy = new UserInGroup();
    cpy.copy(this);
    return cpy;
  }

  @Override
  public void copy(BaseObject base)
  {
    super.copy(base);
    if (base instanceof UserInGroup)
    {
      UserInGroup other = (UserInGroup) base;
      _UserID = other._UserID;
      _GroupID = other._GroupID;
      _GroupName = other._GroupName;
      _IsGroupManager = other._IsGroupManager;
      // A deep copy through User.clone, unlike User.copy, which only copies its membership vector
      // shallowly.
      _User = other._User.clone();
    }
  }

  /**
   * Same id and deleted flag, same user, group and manager flag.
   */
  public boolean compareTo(UserInGroup other)
  {
    // Names and the embedded user are ignored, so two memberships that differ only in display data
    // compare equal.
    return super.compareTo(other) && Objects.equals(_UserID, other._UserID)
        && Objects.equals(_GroupID, other._GroupID) && _IsGroupManager == other._IsGroupManager;
  }

  public String getUserID()
  {
    return _UserID;
  }

  public void setUserID(String id)
  {
    if (id == null)
      id = "";
    if (!id.equals(_UserID))
      _Modified = true;
    _UserID = id;
    // Keeps the embedded user's object id equal to _UserID; that user's getAvatarURL builds its
    // path from it.
    _User.setObjectID(id);
  }

  public String getGroupID()
  {
    return _GroupID;
  }

  public void setGroupID(String id)
  {
    if (id == null)
      id = "";
    if (!id.equals(_GroupID))
      _Modified = true;
    _GroupID = id;
  }

  public String getGroupName()
  {
    return _GroupName;
  }

  public void setGroupName(String name)
  {
    // Display data only: this setter never sets _Modified.
    _GroupName = name == null ? "" : name;
  }

  public boolean getIsGroupManager()
  {
    return _IsGroupManager;
  }

  public void setIsGroupManager(boolean manager)
  {
    if (manager != _IsGroupManager)
      _Modified = true;
    _IsGroupManager = manager;
  }

  public User getUser()
  {
    return _User;
  }

  public String getUserName()
  {
    return _User.getName();
  }

  public void setUserName(String name)
  {
    _User.setName(name);
  }

  public String getUserFirstName()
  {
    return _User.getFirstName();
  }

  public void setUserFirstName(String name)
  {
    _User.setFirstName(name);
  }

  public String getUserLastName()
  {
    return _User.getLastName();
  }

  public void setUserLastName(String name)
  {
    _User.setLastName(name);
  }

  public String getUserEmail()
  {
    return _User.getEmail();
  }

  public void setUserEmail(String email)
  {
    _User.setEmail(email);
  }

  public void setUserActiveUntilDate(Timestamp ts)
  {
    _User.setActiveUntilTimestamp(ts);
  }

  public boolean getUserIsActive()
  {
    return _User.isActiveUser();
  }

  public boolean getUserIsRegistered()
  {
    return _User.isRegisteredUser();
  }

  public void setOwnerID(String id)
  {
    _User.setOwnerID(id);
  }

  public void setAvatarFilename(String filename)
  {
    _User.setAvatarFilename(filename);
  }

  public static Vector<String> getUserIDsFromVector(Vector<UserInGroup> members)
  {
    Vector<String> ids = new Vector<String>();
    // Null input gives an empty vector; order and duplicates follow the input.
    if (members != null)
    {
      for (UserInGroup member : members)
        ids.add(member.getUserID());
    }
    return ids;
  }
}
