/*
 * Copies one user's identity and roles when a session is created, and does not follow later
 * changes to the User. Role flags are copied only when rolesValid is true; otherwise they stay
 * false. Fields the constructor does not fill keep their initial values. getEncryptedValueFragment
 * turns the session key into a folder name.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The rights and identity of one logged-in session, as the login puts them together. The session
 * is known by its encrypted value; a fragment of it names the session's upload folder.
 */
public class AccessControlObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String _EncryptedValue = "";
  protected String _UserId = "";
  protected String _UserName = "";
  protected String _UserFirstName = "";
  protected String _UserLastName = "";
  protected boolean _Admin = false;
  protected boolean _Mgr = false;
  protected boolean _ProjectCreator = false;
  protected boolean _UserCreator = false;
  protected boolean _TaskTypeCreator = false;
  /**
   * Starts true, but the constructor always overwrites it from the user.
   */
  protected boolean _RegisteredUser = true;
  protected String _MenuXML = "";
  protected UserProfile _UserProfile = new UserProfile();
  protected String _LocationId = "";
  protected String _LocationName = "";
  protected String _CompanyId = "";
  protected String _CompanyName = "";
  protected boolean _SsoAllowsUserInfoChange = false;
  protected Timestamp _ActiveUntilDate = null;
  protected boolean _ActiveDelegations = false;
  /**
   * The delegation fields start as null, not "" like the other strings, so callers must check for
   * null.
   */
  protected String _DelegateID = null;
  protected String _DelegateUsername = null;
  protected String _DelegateFirstname = null;
  protected String _DelegateLastname = null;

  /**
   * Fills the identity and role flags from a loaded user (roles and profile loaded with it).
   */
  public AccessControlObject(String encryptedValue, User user)
  {
    _EncryptedValue = encryptedValue;
    _UserId = user.getObjectID();
    _UserName = user.getName();
    _UserFirstName = user.getFirstName();
    _UserLastName = user.getLastName();
    _RegisteredUser = user.isRegisteredUser();
    _ActiveUntilDate = user.getActiveUntilTimestamp();
    _TaskTypeCreator = user.getCanCreateTaskType();
    _UserCreator = user.getCanCreateUser();
    _LocationId = user.getLocationID();
    _UserProfile = user.getUserProfile();
    // Without valid roles, admin, manager and project creator all stay false, so the session gets
    // none of those rights.
    if (user.rolesValid())
    {
      _Admin = user.hasAdminRole();
      _Mgr = user.isProjectManager();
      _ProjectCreator = user.isProjectCreator();
    }
  }

  public String getEncryptedValue()
  {
    return _EncryptedValue;
  }

  /**
   * The first 16 characters of the encrypted value (all of it when shorter), safe as a folder name.
   */
  public String getEncryptedValueFragment()
  {
    if (_EncryptedValue == null)
      return null;
    // Drops every character other than ASCII letters and digits first, then cuts to 16:
    // "ab+/cd=ef" becomes "abcdef", and a 20-character value with four '+' signs becomes 16
    // characters.
    String fragment = _EncryptedValue.replaceAll("[^A-Za-z0-9]", "");
    return fragment.length() > 16 ? fragment.substring(0, 16) : fragment;
  }

  public String getUserId()
  {
    return _UserId;
  }

  public String getUserName()
  {
    return _UserName;
  }

  public String getUserFirstName()
  {
    return _UserFirstName;
  }

  public String getUserLastName()
  {
    return _UserLastName;
  }

  public boolean isAdmin()
  {
    return _Admin;
  }

  public boolean isMgr()
  {
    return _Mgr;
  }

  public boolean isProjectCreator()
  {
    return _ProjectCreator;
  }

  public boolean isUserCreator()
  {
    return _UserCreator;
  }

  public boolean isTaskTypeCreator()
  {
    return _TaskTypeCreator;
  }

  public boolean isRegisteredUser()
  {
    return _RegisteredUser;
  }

  public String getMenuXML()
  {
    return _MenuXML;
  }

  public UserProfile getUserProfile()
  {
    return _UserProfile;
  }

  public String getLocationId()
  {
    return _LocationId;
  }

  public String getLocationName()
  {
    return _LocationName;
  }

  public String getCompanyId()
  {
    return _CompanyId;
  }

  public String getCompanyName()
  {
    return _CompanyName;
  }

  public boolean isSsoAllowsUserInfoChange()
  {
    return _SsoAllowsUserInfoChange;
  }

  public Timestamp getActiveUntilDate()
  {
    return _ActiveUntilDate;
  }

  public boolean hasActiveDelegations()
  {
    return _ActiveDelegations;
  }

  public String getDelegateID()
  {
    return _DelegateID;
  }

  public String getDelegateUsername()
  {
    return _DelegateUsername;
  }

  public String getDelegateFirstname()
  {
    return _DelegateFirstname;
  }

  public String getDelegateLastname()
  {
    return _DelegateLastname;
  }
}
