package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.AuditableBaseObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * Class that represents an individual location for an organization.
 */
public class Location extends AuditableBaseObject<Location> implements Serializable {
	/**
	 * Keeping this value fixed keeps already serialized Location objects readable after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Name of the location
	 */
	protected String _Name = "";

	/**
	 * Another name for the location
	 */
	protected String _ShortName = "";
	/**
	 * Address line 1
	 */
	protected String _Address1 = "";
	/**
	 * Address line 2
	 */
	protected String _Address2 = "";
	/**
	 * City, town.
	 */
	protected String _City = "";
	/**
	 * State, province, region. Or other subdivision of the overall party
	 * address.
	 */
	protected String _State = "";
	/**
	 * ZIP code or postal code
	 */
	protected String _PostalCode = "";
	/**
	 * Country, e.g., US, Canada, UK, Australia
	 */
	protected String _Country = "";
	/**
	 * Primary phone number for the location
	 */
	protected String _Phone = "";
	/**
	 * Fax number for the location
	 */
	protected String _Fax = "";

	/**
	 * ID of the company the location belongs to.
	 */
	protected String _CompanyId = "";

	/**
	 * Constructor
	 */
	public Location() {
		super();
	}

	@Override
	public void clear() {

		// The base state is reset first. Every field goes back to "" rather than null, which the
		// length() and compareToIgnoreCase calls elsewhere depend on.
		super.clear();
		_Name = "";
		_ShortName = "";
		_Address1 = "";
		_Address2 = "";
		_City = "";
		_State = "";
		_PostalCode = "";
		_Country = "";
		_Phone = "";
		_Fax = "";
		_CompanyId = "";
	}

	/**
	 * Clone method
	 * 
	 * @param loc
	 *            Location object to be cloned
	 * @return clone of the given location
	 */
	public Location clone(Location loc) {

		// This copies from the argument and never reads this object. Fields are assigned directly
		// rather than through the setters, so none of these assignments marks the clone modified.
		Location cloned = new Location();
		/* Copy all relevant fields into the clone */
		cloned.setObjectID(loc.getObjectID());
		cloned.setLoaded(loc.isLoaded());
		cloned.setDeleted(loc.isDeleted());
		cloned.setModTimeStamp(loc.getModTimeStamp());
		cloned._Name = loc.getName();
		cloned._ShortName = loc.getShortName();
		cloned._Address1 = loc.getAddress1();
		cloned._Address2 = loc.getAddress2();
		cloned._City = loc.getCity();
		cloned._State = loc.getState();
		cloned._PostalCode = loc.getPostalCode();
		cloned._Country = loc.getCountry();
		cloned._Phone = loc.getPhone();
		cloned._Fax = loc.getFax();
		cloned._CompanyId = loc.getCompanyId();
		return cloned;
	}

	/**
	 * This method copies the relevant fields from the object passed in.
	 * 
	 * @param location
	 *            Location object to be copied
	 */
	public void copy(Location location) {

		// The base state is copied first. The location fields are then assigned directly, so
		// copying does not set _Modified the way the setters would.
		super.copy(location);
		_Name = location.getName();
		_ShortName = location.getShortName();
		_Address1 = location.getAddress1();
		_Address2 = location.getAddress2();
		_City = location.getCity();
		_State = location.getState();
		_PostalCode = location.getPostalCode();
		_Country = location.getCountry();
		_Phone = location.getPhone();
		_Fax = location.getFax();
		_CompanyId = location.getCompanyId();
	}

	/**
	 * This method will verify that there is at least 1 piece of information
	 * filled in for this object to be considered nonempty.
	 * 
	 * @param location
	 *            not used; the fields of this location are checked
	 * @return true if all fields of this location are empty, false if at least
	 *         one of them is filled in.
	 */
	public boolean isEmptyLocation(Location location) {

		// This reads only this object's fields, never the argument. Every field is reset to "" by
		// clear(), and the setters refuse null, so length() can be called on each field directly.
		if (_Name.length() == 0 && _ShortName.length() == 0 && _Address1.length() == 0 && _Address2.length() == 0
				&& _City.length() == 0 && _State.length() == 0 && _PostalCode.length() == 0 && _Country.length() == 0
				&& _Phone.length() == 0 && _Fax.length() == 0 && _CompanyId.length() == 0)
			return (true);
		else
			return (false);
	}

	/**
	 * This method compares two Location objects for equality.
	 * 
	 * @param location
	 *            The location object to compare with this one.
	 * 
	 * @return boolean <b>true</b> if the two locations are equal. False
	 *         otherwise.
	 */
	public boolean compareTo(Location location) {

		// The base-class comparison runs first, and every later check runs only while the result
		// is still true, so the first mismatch ends the work. All field comparisons ignore case.
		boolean retval = false;
		retval = super.compareTo(location);
		if (retval)
			retval = (0 == (_Name.compareToIgnoreCase(location.getName())));
		if (retval)
			retval = (0 == (_ShortName.compareToIgnoreCase(location.getShortName())));
		if (retval)
			retval = (0 == (_Address1.compareToIgnoreCase(location.getAddress1())));
		if (retval)
			retval = (0 == (_Address2.compareToIgnoreCase(location.getAddress2())));
		if (retval)
			retval = (0 == (_City.compareToIgnoreCase(location.getCity())));
		if (retval)
			retval = (0 == (_State.compareToIgnoreCase(location.getState())));
		if (retval)
			retval = (0 == (_PostalCode.compareToIgnoreCase(location.getPostalCode())));
		if (retval)
			retval = (0 == (_Country.compareToIgnoreCase(location.getCountry())));
		if (retval)
			retval = (0 == (_Phone.compareToIgnoreCase(location.getPhone())));
		if (retval)
			retval = (0 == (_Fax.compareToIgnoreCase(location.getFax())));
		if (retval)
			retval = (0 == (_CompanyId.compareToIgnoreCase(location.getCompanyId())));
		return (retval);
	}

	/**
	 * This method compares two locations field by field for equality.
	 * 
	 * @param location
	 *            The location object to compare with this one.
	 * 
	 * @return boolean <b>true</b> if the fields of the two locations are equal.
	 *         False otherwise.
	 */
	public boolean compareFields(Location location) {

		// Unlike compareTo, this skips the base-class comparison and looks only at the eleven
		// location fields, ignoring case.
		boolean retval = false;
		retval = (0 == (_Name.compareToIgnoreCase(location.getName())));
		if (retval)
			retval = (0 == (_ShortName.compareToIgnoreCase(location.getShortName())));
		if (retval)
			retval = (0 == (_Address1.compareToIgnoreCase(location.getAddress1())));
		if (retval)
			retval = (0 == (_Address2.compareToIgnoreCase(location.getAddress2())));
		if (retval)
			retval = (0 == (_City.compareToIgnoreCase(location.getCity())));
		if (retval)
			retval = (0 == (_State.compareToIgnoreCase(location.getState())));
		if (retval)
			retval = (0 == (_PostalCode.compareToIgnoreCase(location.getPostalCode())));
		if (retval)
			retval = (0 == (_Country.compareToIgnoreCase(location.getCountry())));
		if (retval)
			retval = (0 == (_Phone.compareToIgnoreCase(location.getPhone())));
		if (retval)
			retval = (0 == (_Fax.compareToIgnoreCase(location.getFax())));
		if (retval)
			retval = (0 == (_CompanyId.compareToIgnoreCase(location.getCompanyId())));
		return (retval);
	}

	/**
	 * 
	 * This method returns <b>Address1</b> of the <i>location</i>.
	 * 
	 * @return <b>String</b>
	 */
	public String getAddress1() {

		return _Address1;
	}

	/**
	 * 
	 * This method sets <b>Address1</b> of the <i>location</i>.
	 * 
	 * @param newAddress1
	 */
	public void setAddress1(
							String newAddress1) {

		// A null argument is ignored and the old value kept. The comparison is case-sensitive, so
		// changing only the letter case still replaces the value and marks the object modified,
		// although compareTo and compareFields treat the two values as equal.
		if ((null != newAddress1) && (0 != newAddress1.compareTo(_Address1))) {
			_Address1 = newAddress1;
			_Modified = true;
		}
		return;
	}

	/**
	 * 
	 * This method returns <b>Address2</b> of the <i>location</i>.
	 * 
	 * @return <b>String</b>
	 */
	public String getAddress2() {

		return _Address2;
	}

	/**
	 * 
	 * This method sets <b>Address2</b> of the <i>location</i>.
	 * 
	 * @param newAddress2
	 */
	public void setAddress2(
							String newAddress2) {

		if ((null != newAddress2) && (0 != newAddress2.compareTo(_Address2))) {
			_Address2 = newAddress2;
			_Modified = true;
		}
		return;
	}

	/**
	 * 
	 * This method returns <b>City</b> of the <i>location</i>.
	 * 
	 * @return <b>String</b>
	 */
	public String getCity() {

		return _City;
	}

	/**
	 * 
	 * This method sets <b>City</b> of the <i>location</i>.
	 * 
	 * @param newCity
	 */
	public void setCity(
						String newCity) {

		if ((null != newCity) && (0 != newCity.compareTo(_City))) {
			_City = newCity;
			_Modified = true;
		}
		return;
	}

	/**
	 * 
	 * This method returns <b>Country</b> of the <i>location</i>.
	 * 
	 * @return <b>String</b>
	 */
	public String getCountry() {

		return _Country;
	}

	/**
	 * 
	 * This method sets <b>Country</b> of the <i>location</i>.
	 * 
	 * @param newCountry
	 */
	public void setCountry(
							String newCountry) {

		if ((null != newCountry) && (0 != newCountry.compareTo(_Country))) {
			_Country = newCountry;
			_Modified = true;
		}
		return;
	}

	/**
	 * 
	 * This method returns <b>Fax</b> number of the <i>location</i>.
	 * 
	 * @return <b>String</b> - Faxnumber
	 */
	public String getFax() {

		return _Fax;
	}

	/**
	 * 
	 * This method sets <b>Fax</b> number of the <i>location</i>.
	 * 
	 * @param newFax
	 */
	public void setFax(
						String newFax) {

		if ((null != newFax) && (0 != newFax.compareTo(_Fax))) {
			_Fax = newFax;
			_Modified = true;
		}
		return;
	}

	/**
	 * 
	 * This method returns <b>Name</b> of the <i>location</i>.
	 * 
	 * @return <b>String</b>
	 */
	public String getName() {

		return _Name;
	}

	/**
	 * 
	 * This method sets <b>Name</b> of the <i>location</i>.
	 * 
	 * @param newLocationName
	 */
	public void setName(
						String newLocationName) {

		if ((null != newLocationName) && (0 != newLocationName.compareTo(_Name))) {
			_Name = newLocationName;
			_Modified = true;
		}
		return;
	}

	/**
	 * 
	 * This method sets <b>ShortName</b> of the <i>location</i>.
	 */
	public void setShortName(
							 String value) {

		if ((null != value) && (0 != value.compareTo(_ShortName))) {
			_ShortName = value;
			_Modified = true;
		}
		return;
	}

	/**
	 * This method returns <b>ShortName</b> of the <i>location</i>.
	 * 
	 * @return <b>String</b>
	 */
	public String getShortName() {

		return _ShortName;
	}

	/**
	 * 
	 * This method returns <b>phone number</b> of the <i>location</i>.
	 * 
	 * @return <b>String</b>phoneNumber
	 */
	public String getPhone() {

		return _Phone;
	}

	/**
	 * 
	 * This method sets <b>phone number</b> of the <i>location</i>.
	 * 
	 * @param newPhone
	 */
	public void setPhone(
							String newPhone) {

		if ((null != newPhone) && (0 != newPhone.compareTo(_Phone))) {
			_Phone = newPhone;
			_Modified = true;
		}
		return;
	}

	/**
	 * 
	 * This method returns <b>postal code</b> of the <i>location</i>.
	 * 
	 * @return <b>String</b>postalCode
	 */
	public String getPostalCode() {

		return _PostalCode;
	}

	/**
	 * This method sets <b>postal code</b> of the <i>location</i>.
	 * 
	 * @param newPostalCode
	 *            The _PostalCode to set.
	 */
	public void setPostalCode(
								String newPostalCode) {

		if ((null != newPostalCode) && (0 != newPostalCode.compareTo(_PostalCode))) {
			_PostalCode = newPostalCode;
			_Modified = true;
		}
		return;
	}

	/**
	 * This method returns <b>State </b> of the <i>location</i>.
	 * 
	 * @return <b>String</b>State
	 */
	public String getState() {

		return _State;
	}

	/**
	 * 
	 * This method sets <b>State </b> of the <i>location</i>.
	 * 
	 * @param newState
	 */
	public void setState(
							String newState) {

		if ((null != newState) && (0 != newState.compareTo(_State))) {
			_State = newState;
			_Modified = true;
		}
		return;
	}

	/**
	 * This method inserts a dash after the fifth character of the ZIP string
	 * when it is longer than five characters.
	 * 
	 * @param ZIPString
	 *            original ZIP string to reformat
	 * @return <b>String</b>formatted ZIP string
	 */
	public String reformatZIPCode(
									String ZIPString) {

		// A ZIP longer than five characters gets a dash after the fifth, so "123456789" becomes
		// "12345-6789", while "12345" and shorter values come back unchanged. A value already
		// holding a dash is not checked, so "12345-6789" becomes "12345--6789". A null argument
		// throws NullPointerException from the StringBuffer constructor.
		StringBuffer sTemp = new StringBuffer(ZIPString);
		if (ZIPString.length() > 5)
			sTemp.insert(5, "-");
		return sTemp.toString();
	}

	/**
	 * 
	 * This method returns <b>company Id</b> of the <i>location</i>.
	 * 
	 * @return <b>String</b>
	 */
	public String getCompanyId() {

		return _CompanyId;
	}

	/**
	 * 
	 * This method sets <b>CompanyID</b> of the <i>location</i>.
	 * 
	 * @param newCompanyId
	 */
	public void setCompanyId(
								String newCompanyId) {

		if ((null != newCompanyId) && (0 != newCompanyId.compareTo(_CompanyId))) {
			_CompanyId = newCompanyId;
			_Modified = true;
		}
		return;
	}

	@Override
	public boolean auditTrailEquals(Location other) {

		// Objects.equals is case-sensitive and treats two nulls as equal. The first differing
		// field returns false at once.
		if (!Objects.equals(_Name, other._Name))
			return false;
		if (!Objects.equals(_ShortName, other._ShortName))
			return false;
		if (!Objects.equals(_Address1, other._Address1))
			return false;
		if (!Objects.equals(_Address2, other._Address2))
			return false;
		if (!Objects.equals(_City, other._City))
			return false;
		if (!Objects.equals(_State, other._State))
			return false;
		if (!Objects.equals(_PostalCode, other._PostalCode))
			return false;
		if (!Objects.equals(_Country, other._Country))
			return false;
		if (!Objects.equals(_Phone, other._Phone))
			return false;
		if (!Objects.equals(_Fax, other._Fax))
			return false;
		return true;
	}

}
