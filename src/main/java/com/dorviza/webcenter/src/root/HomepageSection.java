/*
 * Holds one homepage section: its name, label tag, URL, visibility scope, license type, default
 * flag and default order, plus the role groups attached to it. Most setters raise the inherited
 * modified flag only when the value actually changes, and the string setters compare ignoring
 * case, so a change of letter case alone is dropped. Helpers decide which sections a user may see
 * and which sections are still unused. equals, hashCode and auditTrailEquals each compare a
 * different subset of the fields.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.audittrail.AuditableBaseObject;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

public class HomepageSection extends AuditableBaseObject<HomepageSection> implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Visibility levels checked by isSectionInUserScope; MAX_VALUE equals the highest level, PM.
	 */
	public static class Scope {
		public static final short MAX_VALUE = 2;

		public static final short ALL = 0;
		public static final short ADMIN = 1;
		public static final short PM = 2;
	};

	/**
	 * MAX_VALUE equals the highest license type, TASK_MANAGEMENT.
	 */
	public static class LicenseType {
		public static final short BASIC = 0;
		public static final short TASK_MANAGEMENT = 1;

		public static final short MAX_VALUE = 1;
	};

	protected String _Name = "";
	protected String _LabelTag = "";
	protected String _URL = "";
	protected short _Scope = 0;
	protected short _LicenseType = 0;
	protected boolean _isDefault = false;
	/**
	 * 999 is the order a new or cleared section starts with.
	 */
	protected short _DefaultOrder = 999;
	protected String _localizableEncodedLabel = "";
	/**
	 * Becomes true once role groups are set or added; until then doesSectionHaveRoleGroups reports
	 * false even if the list has entries.
	 */
	protected boolean roleGroupInitialized = false;
	protected Vector<HomepageSectionRole> _RoleGroups = new Vector<>();

	@Override
	public void clear() {

		super.clear();
		_Name = "";
		_LabelTag = "";
		_URL = "";
		_Scope = 0;
		_LicenseType = 0;
		_isDefault = false;
		_DefaultOrder = 999;
		_RoleGroups.clear();
		_localizableEncodedLabel = "";
	}

	public HomepageSection() {
		super();
	}

	/**
	 * Copies from the argument, not from this object: base flags, timestamp and all scalar fields.
	 * Role groups are not copied, so the copy starts with an empty list and the initialized flag
	 * false.
	 */
	public HomepageSection clone(HomepageSection sourceObject){
		HomepageSection result = new HomepageSection();

		result.setObjectID(sourceObject.getObjectID());
		result.setLoaded(sourceObject.isLoaded());
		result.setDeleted(sourceObject.isDeleted());
		result.setModified(sourceObject.isModified());
		result.setModTimeStamp(sourceObject.getModTimeStamp());

		result.setName(sourceObject.getName());
		result.setLabelTag(sourceObject.getLabelTag());
		result.setLocalizableEncodedLabel(sourceObject.getLocalizableEncodedLabel());
		result.setURL(sourceObject.getURL());
		result.setScope(sourceObject.getScope());
		result.setLicenseType(sourceObject.getLicenseType());
		result.setIsDefault(sourceObject.isDefault());
		result.setDefaultOrder(sourceObject.getDefaultOrder());

		return result;
	}

	public boolean isDefault() {

		return this._isDefault;
	}

	public void setIsDefault(boolean flag) {

		if (_isDefault != flag) {
			_isDefault = flag;
			this._Modified = true;
		}

	}

	public String getLabelTag() {

		return this._LabelTag;
	}

	public void setLabelTag(String labelTag) {

		if (!_LabelTag.equalsIgnoreCase(labelTag)) {
			_LabelTag = labelTag;
			this._Modified = true;
		}
	}

	public short getLicenseType() {

		return this._LicenseType;
	}

	public void setLicenseType(short licenseType) {

		if (_LicenseType != licenseType) {
			_LicenseType = licenseType;
			this._Modified = true;
		}
	}

	public String getLocalizableEncodedLabel() {
		return _localizableEncodedLabel;
	}

	/**
	 * Unlike the other setters, a change here does not mark the section modified.
	 */
	public void setLocalizableEncodedLabel(String val) {
		if (!_localizableEncodedLabel.equalsIgnoreCase(val)) {
			_localizableEncodedLabel = val;
		}
	}

	public String getName() {

		return _Name;
	}

	public void setName(String name) {

		if (!_Name.equalsIgnoreCase(name)) {
			_Name = name;
			this._Modified = true;
		}
	}

	public short getScope() {

		return this._Scope;
	}

	public void setScope(short scope) {

		if (this._Scope != scope) {
			this._Scope = scope;
			this._Modified = true;
		}
	}

	public String getURL() {

		return this._URL;
	}

	public void setURL(String _url) {

		if (!this._URL.equalsIgnoreCase(_url)) {
			this._URL = _url;
			this._Modified = true;
		}
	}

	public short getDefaultOrder() {

		return this._DefaultOrder;
	}

	public void setDefaultOrder(short defaultOrder) {

		if (this._DefaultOrder != defaultOrder) {
			this._DefaultOrder = defaultOrder;
			this._Modified = true;
		}
	}

	public Vector<HomepageSectionRole> getRoleGroups() {

		return this._RoleGroups;
	}

	/**
	 * Keeps the passed Vector itself, not a copy, and marks the section modified even when the
	 * same list is passed again.
	 */
	public void setRoleGroups(Vector<HomepageSectionRole> roleGroups) {

		roleGroupInitialized = true;
		this._RoleGroups = roleGroups;
		this._Modified = true;
	}
	
	/**
	 * A null group is ignored. When the list is null or empty a fresh Vector is created holding
	 * the group; otherwise the group is appended only if contains does not already find it.
	 */
	public void addRoleGroup(HomepageSectionRole roleGroup){
		if(roleGroup != null){
			if(!VectorUtils.isEmptyOrNull(_RoleGroups)){
				if(!_RoleGroups.contains(roleGroup)){
					_RoleGroups.add(roleGroup);
					roleGroupInitialized = true;
					this._Modified = true;
				}
			}else{
				_RoleGroups = new Vector<HomepageSectionRole>();
				_RoleGroups.add(roleGroup);
				roleGroupInitialized = true;
				this._Modified = true;
			}
		}
	}

	
	public boolean areHPSectionRoleGroupsInitialized() {
		return roleGroupInitialized;
	}

	public boolean doesSectionHaveRoleGroups() {//do not confuse roleGroups and user roles or system roles!
		return (roleGroupInitialized) && (_RoleGroups != null) && (_RoleGroups.size() > 0);
	}
	
	
	/**
	 * Keeps the sections whose object IDs are not among the used setups' section IDs. When nothing
	 * is used, the result is a shallow clone sharing the same section objects; otherwise each kept
	 * section is a new copy made by clone, without role groups. The ID test uses Vector.contains,
	 * so it is case-sensitive.
	 */
	public static Vector<HomepageSection> filterOutUsedHPSections(Vector<HomepageSection> sourceList,
			Vector<HomepageSectionSetup> usedHPSections) {
		Vector<HomepageSection> result = new Vector<HomepageSection>();
		Vector<String> usedHPSectionIDs = HomepageSectionSetup.getHPSectionIDsList(usedHPSections);

		//if list of used hp sections is empty then we simply clone all the possible source hp sections
		if (VectorUtils.isEmptyOrNull(usedHPSectionIDs)) {
			result = (Vector<HomepageSection>) sourceList.clone();
		} else {

			for (HomepageSection curHPSection : sourceList) {
				String curHPSectionID = curHPSection.getObjectID();
				if (!usedHPSectionIDs.contains(curHPSectionID)) {
					HomepageSection newHPSection = curHPSection.clone(curHPSection);
					
					result.add(newHPSection);
				}
			}

		}

		return result;
	}
	
	/**
	 * Admins see every scope, PMs see every scope except ADMIN, and other users see only ALL; for
	 * example a PM-scoped section is visible to a PM but not to a plain user.
	 */
	public boolean isSectionInUserScope(boolean isUserAdmin, boolean isUserPM) {
		if (isUserAdmin) {
			return true;
		} else if (isUserPM) {
			if (this.getScope() == HomepageSection.Scope.ADMIN) {
				return false;
			}
			return true;
		} else {
			if (this.getScope() == HomepageSection.Scope.ALL) {
				return true;
			}
			return false;
		}
	}


	@Override
	public boolean equals(Object o) {		
		if (this == o)
            return true;
        if (o == null || o.getClass() != this.getClass())
            return false;
        HomepageSection obj = (HomepageSection)o;
		// Object ID, name, URL and label tag match ignoring case, while scope, license type,
		// default flag and default order must match exactly; role groups are not compared.
		return (this.getObjectID().equalsIgnoreCase(obj.getObjectID()) &&
				this.getScope() == obj.getScope() &&
				this.getName().equalsIgnoreCase(obj.getName()) &&
				this.getURL().equalsIgnoreCase(obj.getURL()) &&
				this.getLabelTag().equalsIgnoreCase(obj.getLabelTag()) &&
				this.getLicenseType() == obj.getLicenseType() &&
				this.isDefault() == obj.isDefault() &&
				this.getDefaultOrder() == obj.getDefaultOrder());
	}

	/**
	 * Sums scope, license type and the hash codes of name, URL and label tag, each plus a small
	 * constant; for example scope 1 and license type 0 give 13 + (1+5) + (0+3) = 22 before the
	 * string hashes are added.
	 */
	@Override
	public int hashCode() {
		int prime1 = 5;
		int prime2 = 2;
		int prime3 = 3;
		int hash = 13;
		hash += this.getScope() + prime1;
		hash += this.getLicenseType() + prime3;
		hash += this.getName().hashCode() + prime2;
		hash += this.getURL().hashCode() + prime3;
		hash += this.getLabelTag().hashCode() + prime2;		
		return hash;
	}


	/**
	 * Only name, URL and scope count here, and name and URL use Objects.equals, so unlike equals a
	 * difference in letter case counts.
	 */
	@Override
	public boolean auditTrailEquals(HomepageSection other) {
		if(!Objects.equals(_Name,other._Name)) 							return false;
		if(!Objects.equals(_URL, other._URL))							return false;
		if(_Scope != other._Scope)										return false;
		return true;
	}
}
