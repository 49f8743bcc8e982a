/*
 * Holds a serializable snapshot of one logged-in user: identity, role flags, company and location,
 * menu XML, SSO setting, active-until date and delegation details. The second constructor copies
 * all of these from an AccessControlObject in one step. Afterwards, setters can change only the
 * identity fields, the role flags, the location and company ids and the menu XML. The profile, the
 * company and location names, the SSO flag, the active-until date and the delegation fields can
 * only come from that constructor.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;

public class Login implements Serializable {

    /**
     * Fixed explicitly, so serialized Login instances keep deserializing while this value stays
     * the same; changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = -4486469188703676536L;

    private String _encryptedId = "";

    private String _userName = "";

    private String _firstName = "";

    private String _lastName = "";

    private boolean _isAdmin = false;

    private boolean _isMgr = false;

    private boolean _isProjectCreator = false;
    private boolean _isUserCreator = false;
    private boolean _isTaskTypeCreator = false;
    /**
     * This is the only role flag that defaults to true, so a Login built with no argument or with
     * a null AccessControlObject counts as a registered user.
     */
    private boolean _isRegisteredUser = true;

    /**
     * Never null in a default Login, but the copying constructor replaces it with whatever
     * getUserProfile returns, so getProfile can return whatever that call gave.
     */
    private UserProfile _profile = new UserProfile();

    private String _locationId = "";

    private String _companyId = "";

    private String _menuXML = "";

    private String _companyName = "";

    private String _locationName = "";

    private boolean _ssoAllowsUserInfoChange = false;

    /**
     * Stays null unless the copying constructor sets it; isActiveUser passes it unchanged to
     * User.isActiveUserTimestamp, which decides how null is treated.
     */
    private Timestamp _activeUntilDate = null;

    private boolean _hasActiveDelegations = false;

    /**
     * Unlike the string fields above, the delegate fields default to null rather than empty, so on
     * a default Login the delegate getters return null.
     */
    private String _delegateID = null;

    private String _delegateUsername = null;

    private String _delegateFirstname = null;

    private String _delegateLastname = null;

    public Login() {

    }

    /**
     * Copies each field from aco. A null aco returns at once and leaves every default in place,
     * giving the same state as the no-argument constructor.
     */
    public Login(AccessControlObject aco) {
        if (aco == null) {
            return;
        }

        _encryptedId = aco.getEncryptedValue();
        _userName = aco.getUserName();
        _firstName = aco.getUserFirstName();
        _lastName = aco.getUserLastName();
        _isAdmin = aco.isAdmin();
        _isMgr = aco.isMgr();
        _isProjectCreator = aco.isProjectCreator();
        _isUserCreator = aco.isUserCreator();
        _isTaskTypeCreator = aco.isTaskTypeCreator();
        _isRegisteredUser = aco.isRegisteredUser();
        _menuXML = aco.getMenuXML();
        _profile = aco.getUserProfile();
        _locationId = aco.getLocationId();
        _companyId = aco.getCompanyId();
        _companyName = aco.getCompanyName();
        _locationName = aco.getLocationName();
        _ssoAllowsUserInfoChange = aco.isSsoAllowsUserInfoChange();

        _activeUntilDate = aco.getActiveUntilDate();
        // Delegation fields
        _hasActiveDelegations = aco.hasActiveDelegations();
        _delegateID = aco.getDelegateID();
        _delegateUsername = aco.getDelegateUsername();
        _delegateFirstname = aco.getDelegateFirstname();
        _delegateLastname = aco.getDelegateLastname();
    }

    public String getEncryptedId() {
        return _encryptedId;
    }

    public String getFirstName() {
        return _firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    public String getUserName() {
        return _userName;
    }

    public String getCompanyName() {
        return _companyName;
    }

    public String getLocationName() {
        return _locationName;
    }

    public void  setMenuXML(String menuXML) {
        _menuXML = menuXML;
    }

    public String  getMenuXML() {
        return _menuXML;
    }

    public void setEncryptedId(String encryptedId) {

        _encryptedId = encryptedId;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    public void setLastName(String lastName) {
        _lastName = lastName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public boolean isAdmin() {
        return _isAdmin;
    }

    public boolean isMgr() {
        return _isMgr;
    }

    public boolean isProjectCreator() {
        return _isProjectCreator;
    }

    public boolean isUserCreator() {
        return _isUserCreator;
    }

    public boolean isTaskTypeCreator() {
        return _isTaskTypeCreator;
    }

    public boolean isRegisteredUser() {
        return _isRegisteredUser;
    }

    /**
     * The setter names differ from their getters: setAdministrator pairs with isAdmin and
     * setProjectMgr with isMgr.
     */
    public void setAdministrator(boolean isAdmin) {
        _isAdmin = isAdmin;
    }

    public void setProjectMgr(boolean isMgr) {
        _isMgr = isMgr;
    }

    public void setProjectCreator(boolean isProjectCreator) {
        _isProjectCreator = isProjectCreator;
    }

    public void setUserCreator(boolean isUserCreator) {
        _isUserCreator = isUserCreator;
    }

    public void setTaskTypeCreator(boolean isTaskTypeCreator) {
        _isTaskTypeCreator = isTaskTypeCreator;
    }

    public void setRegisteredUser(boolean isRegisteredUser) {
        _isRegisteredUser = isRegisteredUser;
    }

    public UserProfile getProfile() {
        return _profile;
    }

    public String getLocationId()
    {
        return _locationId;
    }

    public void setLocationId(String id) {
        _locationId = id;
    }

    public String getCompanyId()
    {
        return _companyId;
    }

    public void setCompanyId(String id) {
        _companyId = id;
    }

    public boolean isSsoAllowsUserInfoChange() {
        return _ssoAllowsUserInfoChange;
    }

    /**
     * Computed on each call from the stored timestamp rather than kept as a flag, so the result
     * follows whatever User.isActiveUserTimestamp decides for that value.
     */
    public boolean isActiveUser() {
        return User.isActiveUserTimestamp(_activeUntilDate);
    }

    public String getDelegateID() {
        return _delegateID;
    }

    public String getDelegateUsername() {
        return _delegateUsername;
    }

    public String getDelegateFirstname() {
        return _delegateFirstname;
    }

    public String getDelegateLastname() {
        return _delegateLastname;
    }

    public boolean hasActiveDelegations() {
        return _hasActiveDelegations;
    }

}
