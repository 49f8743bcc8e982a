/*
 * Holds one Users row in memory and tracks whether it needs saving. Each setter compares the new
 * value with the old one and sets the inherited _Modified flag only on a real change, storing null
 * strings as "". A password change also raises _pwrdModified, which successfulUpdate clears after
 * a save. The role checks read _RoleList and throw RolesNotInitialzed until setRoleList has been
 * given a non-null list, so roles must be loaded before asking them. Group memberships, visible
 * companies and the profile travel with the user, and clone and copy duplicate the lists while
 * sharing their elements.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.RolesNotInitialzed;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * A user of the Users table, with its roles, group memberships, company visibility and profile.
 */
public class User extends BaseObject implements Serializable, Cloneable
{
  private static final long serialVersionUID = 1L;

  /** Role definition ids of the built-in roles. */
  public static final String ADMIN_ROLE_ID = "00001_0000000001";
  public static final String PM_ROLE_ID = "00001_0000000002";
  public static final String PC_ROLE_ID = "00001_0000000003";

  /** Ids of the built-in users ADMIN, CADX, CLEANUP and WORKFLOW (seed rows of the Users table). */
  private static final List<String> BUILTIN_IDS = Arrays.asList("00001_0000000001", "00001_0000000002",
      "00001_0000000003", "00001_0000000004");

  protected String _Name = "";
  protected String _Password = "";
  /**
   * Marks that _Password holds a value not yet saved; only setPassword raises it, and clear and
   * successfulUpdate lower it.
   */
  boolean _pwrdModified = false;
  protected String _LocationID = "";
  protected String _FirstName = "";
  protected String _LastName = "";
  protected String _Email = "";
  protected String _PhoneNumber = "";
  protected String _MobileNumber = "";
  protected String _Function = "";
  /**
   * null means no end date, and isActiveUserTimestamp then treats the user as active.
   */
  protected Timestamp _ActiveUntil = null;
  /**
   * A new or cleared user counts as registered.
   */
  protected boolean _RegisteredUser = true;
  protected boolean _PasswordForcedExpired = false;
  protected Timestamp _PasswordLastModified = null;
  protected boolean _GuaranteedAccess = false;
  /**
   * -1 means no own session maximum; any other value makes isSDKUser true.
   */
  protected int _MaxSessions = -1;
  protected boolean _LDAPUser = false;
  protected boolean _CanCreateTaskType = false;
  protected boolean _CanCreateUser = false;
  protected String _OwnerID = "";
  protected int _NumConsecutiveFailedLogins = 0;
  protected Timestamp _ConsFailedLoginsBlockedDate = null;
  protected int _AutoDeacAfterActivation = 0;
  protected String _AvatarFilename = "";
  protected String _UserKey = "";
  protected boolean _MigratingPassword = false;
  /**
   * Stays false until setRoleList receives a non-null list; checkRoles throws while it is false.
   */
  protected boolean _RolesValid = false;
  protected Vector<UserRole> _RoleList = new Vector<UserRole>();
  Vector<UserInGroup> _GroupList = new Vector<UserInGroup>();
  protected Vector<MgrCompanyVis> _VisCompsList = new Vector<MgrCompanyVis>();
  protected UserProfile _UserProfile = new UserProfile();

  @Override
  public void clear()
  {
    super.clear();
    _Name = "";
    _Password = "";
    _pwrdModified = false;
    _LocationID = "";
    _FirstName = "";
    _LastName = "";
    _Email = "";
    _PhoneNumber = "";
    _MobileNumber = "";
    _Function = "";
    _ActiveUntil = null;
    _RegisteredUser = true;
    _PasswordForcedExpired = false;
    _PasswordLastModified = null;
    _GuaranteedAccess = false;
    _MaxSessions = -1;
    _LDAPUser = false;
    _CanCreateTaskType = false;
    _CanCreateUser = false;
    _OwnerID = "";
    _NumConsecutiveFailedLogins = 0;
    _ConsFailedLoginsBlockedDate = null;
    _AutoDeacAfterActivation = 0;
    _AvatarFilename = "";
    _UserKey = "";
    _MigratingPassword = false;
    _RolesValid = false;
    // Fresh collections are created instead of clearing the old ones, so a list that a clone or
    // caller still holds keeps its contents.
    _RoleList = new Vector<UserRole>();
    _GroupList = new Vector<UserInGroup>();
    _VisCompsList = new Vector<MgrCompanyVis>();
    _UserProfile = new UserProfile();
  }

  /**
   * A copy of the user's own fields; the role, group and visibility lists are copied shallowly.
   */
  @Override
  public User clone()
  {
    User cpy = new User();
    cpy.copy(this);
    return cpy;
  }

  @Override
  public void copy(BaseObject base)
  {
    // super.copy runs for any BaseObject, but the user fields below are only taken when base is a
    // User; otherwise they keep their current values.
    super.copy(base);
    if (base instanceof User)
    {
      User u = (User) base;
      _Name = u._Name;
      _Password = u._Password;
      _pwrdModified = u._pwrdModified;
      _LocationID = u._LocationID;
      _FirstName = u._FirstName;
      _LastName = u._LastName;
      _Email = u._Email;
      _PhoneNumber = u._PhoneNumber;
      _MobileNumber = u._MobileNumber;
      _Function = u._Function;
      _ActiveUntil = u._ActiveUntil;
      _RegisteredUser = u._RegisteredUser;
      _PasswordForcedExpired = u._PasswordForcedExpired;
      _PasswordLastModified = u._PasswordLastModified;
      _GuaranteedAccess = u._GuaranteedAccess;
      _MaxSessions = u._MaxSessions;
      _LDAPUser = u._LDAPUser;
      _CanCreateTaskType = u._CanCreateTaskType;
      _CanCreateUser = u._CanCreateUser;
      _OwnerID = u._OwnerID;
      _NumConsecutiveFailedLogins = u._NumConsecutiveFailedLogins;
      _ConsFailedLoginsBlockedDate = u._ConsFailedLoginsBlockedDate;
      _AutoDeacAfterActivation = u._AutoDeacAfterActivation;
      _AvatarFilename = u._AvatarFilename;
      _UserKey = u._UserKey;
      _MigratingPassword = u._MigratingPassword;
      _RolesValid = u._RolesValid;
      // New vectors with the same elements: adding to or removing from one user's list leaves the
      // other's alone, but a UserRole changed in place shows in both.
      _RoleList = new Vector<UserRole>(u._RoleList);
      _GroupList = new Vector<UserInGroup>(u._GroupList);
      _VisCompsList = new Vector<MgrCompanyVis>(u._VisCompsList);
      // The profile object itself is shared between the two users, not copied.
      _UserProfile = u._UserProfile;
    }
  }

  @Override
  public void successfulUpdate()
  {
    super.successfulUpdate();
    // After a save the password is no longer new, so a later save sees no password change unless
    // setPassword changes it again.
    _pwrdModified = false;
  }

  private static String nn(String s)
  {
    return s == null ? "" : s;
  }

  private boolean changed(String oldVal, String newVal)
  {
    // Compares through nn, so going from null to "" is not a change. For old "Ann" and new null,
    // "Ann" is compared with "" and the result is true. A difference sets _Modified, but this
    // method never clears it.
    boolean retval = !nn(oldVal).equals(nn(newVal));
    if (retval)
      _Modified = true;
    return retval;
  }

  public String getName()
  {
    return _Name;
  }

  public void setName(String name)
  {
    changed(_Name, name);
    _Name = nn(name);
  }

  public String getPassword()
  {
    return _Password;
  }

  /**
   * A changed password is hashed and stored with the next save.
   */
  public void setPassword(String password)
  {
    // changed already sets _Modified; _pwrdModified is set in addition so that the password change
    // can be told apart from other edits.
    if (changed(_Password, password))
      _pwrdModified = true;
    _Password = nn(password);
  }

  public String getLocationID()
  {
    return _LocationID;
  }

  public void setLocationID(String id)
  {
    changed(_LocationID, id);
    _LocationID = nn(id);
  }

  public String getFirstName()
  {
    return _FirstName;
  }

  public void setFirstName(String name)
  {
    changed(_FirstName, name);
    _FirstName = nn(name);
  }

  public String getLastName()
  {
    return _LastName;
  }

  public void setLastName(String name)
  {
    changed(_LastName, name);
    _LastName = nn(name);
  }

  public String getEmail()
  {
    return _Email;
  }

  public void setEmail(String email)
  {
    changed(_Email, email);
    _Email = nn(email);
  }

  public String getPhoneNumber()
  {
    return _PhoneNumber;
  }

  public void setPhoneNumber(String number)
  {
    changed(_PhoneNumber, number);
    _PhoneNumber = nn(number);
  }

  public String getMobileNumber()
  {
    return _MobileNumber;
  }

  public void setMobileNumber(String number)
  {
    changed(_MobileNumber, number);
    _MobileNumber = nn(number);
  }

  public String getFunction()
  {
    return _Function;
  }

  public void setFunction(String function)
  {
    changed(_Function, function);
    _Function = nn(function);
  }

  /**
   * "First Last", or the user name when both are empty.
   */
  public String getDisplayName()
  {
    // With first name "" and last name "Lee", " Lee" trims to "Lee". With both empty the trimmed
    // result is "", and _Name is returned instead.
    String name = (nn(_FirstName) + " " + nn(_LastName)).trim();
    return name.length() > 0 ? name : _Name;
  }

  public String getDisplayNameAndUserId()
  {
    // For first name "Ann", last name "Lee" and name "alee" this gives "Ann Lee (alee)"; without
    // first and last names it gives "alee (alee)".
    return getDisplayName() + " (" + _Name + ")";
  }

  public Timestamp getActiveUntilTimestamp()
  {
    return _ActiveUntil;
  }

  public void setActiveUntilTimestamp(Timestamp ts)
  {
    // Marks the user modified on every call, even when the timestamp is unchanged.
    _ActiveUntil = ts;
    _Modified = true;
  }

  /**
   * Active when there is no end date or the end date lies in the future.
   */
  public static boolean isActiveUserTimestamp(Timestamp activeUntil)
  {
    // Compares with the clock on every call, so the same object can turn inactive over time. An
    // end date equal to the current millisecond already counts as inactive.
    return activeUntil == null || activeUntil.getTime() > System.currentTimeMillis();
  }

  public boolean isActiveUser()
  {
    return isActiveUserTimestamp(_ActiveUntil);
  }

  public boolean isRegisteredUser()
  {
    return _RegisteredUser;
  }

  public void setIsRegisteredUser(boolean registered)
  {
    if (_RegisteredUser != registered)
      _Modified = true;
    _RegisteredUser = registered;
  }

  public boolean getPasswordForcedExpired()
  {
    return _PasswordForcedExpired;
  }

  public void setPasswordForcedExpired(boolean expired)
  {
    if (_PasswordForcedExpired != expired)
      _Modified = true;
    _PasswordForcedExpired = expired;
  }

  public Timestamp getPasswordLastModifiedDate()
  {
    return _PasswordLastModified;
  }

  public void setPasswordLastModifiedDate(Timestamp ts)
  {
    // Unlike the other setters this one never sets _Modified, so changing only this date does not
    // make the user need saving.
    _PasswordLastModified = ts;
  }

  public boolean getGuaranteedAccess()
  {
    return _GuaranteedAccess;
  }

  public void setGuaranteedAccessValue(boolean value)
  {
    if (_GuaranteedAccess != value)
      _Modified = true;
    _GuaranteedAccess = value;
  }

  public int getMaxSessions()
  {
    return _MaxSessions;
  }

  public void setMaxSessions(int max)
  {
    // Setting -1 again removes the user's SDK status, since isSDKUser only tests for -1.
    if (_MaxSessions != max)
      _Modified = true;
    _MaxSessions = max;
  }

  /**
   * An SDK user has its own session maximum; -1 means none.
   */
  public boolean isSDKUser()
  {
    return _MaxSessions != -1;
  }

  public boolean getLDAPUser()
  {
    return _LDAPUser;
  }

  public void setLDAPUser(boolean ldap)
  {
    if (_LDAPUser != ldap)
      _Modified = true;
    _LDAPUser = ldap;
  }

  public boolean getCanCreateTaskType()
  {
    return _CanCreateTaskType;
  }

  public void setCanCreateTaskType(boolean value)
  {
    if (_CanCreateTaskType != value)
      _Modified = true;
    _CanCreateTaskType = value;
  }

  public boolean getCanCreateUser()
  {
    return _CanCreateUser;
  }

  public void setCanCreateUser(boolean value)
  {
    if (_CanCreateUser != value)
      _Modified = true;
    _CanCreateUser = value;
  }

  public String getOwnerID()
  {
    return _OwnerID;
  }

  public void setOwnerID(String id)
  {
    changed(_OwnerID, id);
    _OwnerID = nn(id);
  }

  public int getNumConsecutiveFailedLogins()
  {
    return _NumConsecutiveFailedLogins;
  }

  public void setNumConsecutiveFailedLogins(int n)
  {
    if (_NumConsecutiveFailedLogins != n)
      _Modified = true;
    _NumConsecutiveFailedLogins = n;
  }

  public Timestamp getConsecutiveFailedLoginsUserBlockedDate()
  {
    return _ConsFailedLoginsBlockedDate;
  }

  public void setConsecutiveFailedLoginsUserBlockedDate(Timestamp ts)
  {
    _ConsFailedLoginsBlockedDate = ts;
    // Like setActiveUntilTimestamp, this marks the user modified even when the date is the same.
    _Modified = true;
  }

  public int getAutomaticallyDeactivateAfterReactivation()
  {
    return _AutoDeacAfterActivation;
  }

  public void setAutomaticallyDeactivateAfterReactivation(int days)
  {
    if (_AutoDeacAfterActivation != days)
      _Modified = true;
    _AutoDeacAfterActivation = days;
  }

  public String getAvatarFilename()
  {
    return _AvatarFilename;
  }

  public void setAvatarFilename(String filename)
  {
    changed(_AvatarFilename, filename);
    _AvatarFilename = nn(filename);
  }

  /**
   * The avatar's path below the avatar folder ("users/ID/file"), or "" without an avatar.
   */
  public String getAvatarURL()
  {
    if (!StringUtils.checkForValue(_AvatarFilename))
      return "";
    // StringUtils.checkForValue decides whether an avatar is set; the folder is named by the
    // object id, not by the user name.
    return "users/" + getObjectID() + "/" + _AvatarFilename;
  }

  public String getUserKey()
  {
    return _UserKey;
  }

  public void setUserKey(String key)
  {
    // Neither the user key nor the migrating flag below touches _Modified.
    _UserKey = nn(key);
  }

  public boolean isMigratingPassword()
  {
    return _MigratingPassword;
  }

  public void setMigratingPassword(boolean migrating)
  {
    _MigratingPassword = migrating;
  }

  public Vector<UserRole> getRoleList()
  {
    return _RoleList;
  }

  public void setRoleList(Vector<UserRole> roles)
  {
    // A null list is replaced by an empty vector but leaves _RolesValid false, so the role checks
    // still throw afterwards.
    _RoleList = roles == null ? new Vector<UserRole>() : roles;
    _RolesValid = roles != null;
  }

  /**
   * True once a role list has been set on this user.
   */
  public boolean rolesValid()
  {
    return _RolesValid;
  }

  private boolean hasRole(String roleID)
  {
    for (UserRole role : _RoleList)
    {
      // Entries marked deleted are skipped, so a role already marked deleted in memory no longer
      // counts before the list is saved.
      if (!role.isDeleted() && roleID.equals(role.getRoleDefinitionID()))
        return true;
    }
    return false;
  }

  private void checkRoles()
  {
    if (!_RolesValid)
      throw new RolesNotInitialzed();
  }

  public boolean hasAdminRole()
  {
    checkRoles();
    return hasRole(ADMIN_ROLE_ID);
  }

  /**
   * Admins count as project managers.
   */
  public boolean isProjectManager()
  {
    checkRoles();
    return hasRole(ADMIN_ROLE_ID) || hasRole(PM_ROLE_ID);
  }

  public boolean isProjectCreator()
  {
    checkRoles();
    return hasRole(PC_ROLE_ID);
  }

  /**
   * Neither SDK user nor admin, project manager or project creator.
   */
  public boolean isRegularUser()
  {
    // isSDKUser is tested first, so for an SDK user the role checks never run and no
    // RolesNotInitialzed is thrown; for any other user the roles must already be set.
    return !isSDKUser() && !isProjectManager() && !isProjectCreator();
  }

  public Vector<UserInGroup> getGroupList()
  {
    return _GroupList;
  }

  public Vector<MgrCompanyVis> getVisCompsList()
  {
    return _VisCompsList;
  }

  public UserProfile getUserProfile()
  {
    return _UserProfile;
  }

  public void setUserProfile(UserProfile profile)
  {
    // Stored as given, null included; only clear and the field initializer put in a new empty
    // profile.
    _UserProfile = profile;
  }

  public boolean isBuiltIn()
  {
    return isSysUserID(getObjectID());
  }

  public static Collection<String> builtinIds()
  {
    // The list comes from Arrays.asList and has a fixed size, so add and remove on it throw
    // UnsupportedOperationException.
    return BUILTIN_IDS;
  }

  public static boolean isSysUserID(String id)
  {
    // null is never a built-in id.
    return id != null && BUILTIN_IDS.contains(id);
  }

  public static Vector<String> getUserIDsFromVector(Vector<User> users)
  {
    // Null input gives an empty vector; otherwise the ids follow the input order, duplicates
    // included.
    Vector<String> ids = new Vector<String>();
    if (users != null)
    {
      for (User u : users)
        ids.add(u.getObjectID());
    }
    return ids;
  }
}
