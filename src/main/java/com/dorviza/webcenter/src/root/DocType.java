/*
 * Holds the configuration of one document type: its name, label tag, the XSL and JSP resource
 * names and details menu it uses, upload hints, display order, an enabled flag and optional
 * autoname rules. Most string setters ignore null and unchanged values and set the inherited
 * _Modified flag only on a real change. setSearchGenXSL and the boolean and int setters differ:
 * some always mark the object modified and some never do. clear, copy and clone reset or duplicate
 * all fields, copying the autoname rules through their clone method. compareTo and
 * auditTrailEquals judge equality over different sets of fields.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.AuditableBaseObject;

import java.io.Serializable;

public class DocType extends AuditableBaseObject<DocType> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both the initial value of _DisplayOrder and the value clear restores.
	 */
	public static final int DefaultDisplayOrder = 99;

	protected String _Name = "";
	protected String _LabelTag = "";
	protected String _CheckIn_XSL = "";
	protected String _AdvSearch_JSP = "";
	protected String _SearchData_XSL = "";
	protected String _Details_Menu = "";
	protected String _ViewJSP = "";
	protected boolean _isOpenNewViewWindow =false;
	protected String _UploadNameTag = "";
	protected String _UploadHint = "";
	protected boolean _isRecreateThumbnail = false;
	protected String _SearchGen_XSL = "";
	protected int _DisplayOrder = DefaultDisplayOrder;
	protected boolean _isEnabled = false;


	protected String _UploadJSP = "";

	/**
	 * Null means the type has no rules. copy and clone duplicate them through AutonameObject.clone
	 * only when present.
	 */
	protected AutonameObject _autonameRules = null;
	
	/**
	 * Resets each field to the same value its declaration starts with, after the inherited fields
	 * are cleared.
	 */
	@Override
	public void clear() {
		super.clear();
		_Name = "";
		_LabelTag = "";
		_CheckIn_XSL = "";
		_AdvSearch_JSP = "";
		_SearchData_XSL = "";
		_Details_Menu = "";
		_ViewJSP = "";
		_isOpenNewViewWindow= false;
		_UploadNameTag = "";
		_UploadHint = "";
		_isRecreateThumbnail = false;
		_SearchGen_XSL = "";
		_DisplayOrder = DefaultDisplayOrder;
		_isEnabled = false;
		_UploadJSP = "";
		_autonameRules = null;
	}

	/**
	 * Assigns fields directly rather than through setters, so among these steps only
	 * setAutonameRules touches _Modified. If obj has no rules, the current _autonameRules are
	 * kept, not cleared.
	 */
	public void copy(DocType obj) {
		super.copy(obj);

		_Name = obj.getName();
		_LabelTag = obj.getLabelTag();
		_CheckIn_XSL = obj.getCheckInXSL();
		_AdvSearch_JSP = obj.getAdvSearchJSP();
		_SearchData_XSL = obj.getSearchDataXSL();
		_Details_Menu = obj.getDetailsMenu();
		_ViewJSP = obj.getViewJSP();
		_isOpenNewViewWindow = obj.isOpenNewViewWindow();
		_UploadNameTag = obj.getUploadNameTag();
		_UploadHint = obj.getUploadHint();
		_isRecreateThumbnail = obj.isRecreateThumbnail();
		_SearchGen_XSL = obj.getSearchGenXSL();
		_DisplayOrder  = obj.getDisplayOrder();
		_isEnabled  = obj.isEnabled();
		_UploadJSP = obj.getUploadJSP();

		AutonameObject autonameData = obj.getAutonameRules();
		if (autonameData != null) {
			this.setAutonameRules(autonameData.clone(autonameData));
		}
	}

	/**
	 * Builds the copy from the argument, not from this, and goes through the setters. Null strings
	 * in obj are therefore skipped and stay "". Because setIsEnabled and setOpenNewViewWindow
	 * always set _Modified, the result is marked modified even when obj matches a freshly cleared
	 * DocType.
	 */
	public DocType clone(DocType obj) {
		DocType retval = new DocType();

		retval.setObjectID(obj.getObjectID());
		retval.setLoaded(obj.isLoaded());
		retval.setDeleted(obj.isDeleted());
		retval.setModTimeStamp(obj.getModTimeStamp());
		retval.setCheckInXSL(obj.getCheckInXSL());
		retval.setName(obj.getName());
		retval.setLabelTag(obj.getLabelTag());
		retval.setAdvSearchJSP(obj.getAdvSearchJSP());
		retval.setSearchDataXSL(obj.getSearchDataXSL());
		retval.setDetailsMenu(obj.getDetailsMenu());
		retval.setViewJSP(obj.getViewJSP());
		retval.setOpenNewViewWindow(obj.isOpenNewViewWindow());
		retval.setUploadNameTag(obj.getUploadNameTag());
		retval.setUploadHint(obj.getUploadHint());
		retval.setRecreateThumbnail(obj.isRecreateThumbnail());
		retval.setSearchGenXSL(obj.getSearchGenXSL());
		retval.setDisplayOrder(obj.getDisplayOrder());
		retval.setIsEnabled(obj.isEnabled());
		retval.setUploadJSP(obj.getUploadJSP());
		AutonameObject autonameData = obj.getAutonameRules();
		if (autonameData != null) {
			retval.setAutonameRules(autonameData.clone(obj.getAutonameRules()));
		}

		return retval;
	}

	public String getAdvSearchJSP() {
		return _AdvSearch_JSP;
	}

	public String getCheckInXSL() {
		return _CheckIn_XSL;
	}

	public String getDetailsMenu() {
		return _Details_Menu;
	}
	
	public String getViewJSP(){		
		return _ViewJSP;
	}	

	public String getLabelTag() {
		return _LabelTag;
	}

	public String getName() {
		return _Name;
	}

	public String getSearchDataXSL() {
		return _SearchData_XSL;
	}

	public String getUploadJSP() {
		return _UploadJSP;
	}

	/**
	 * Rule shared by these string setters: null is ignored, and _Modified changes only on a
	 * different value. For example, setName("A") when _Name is "A" does nothing, while
	 * setName("B") stores it and marks the object modified.
	 */
	public void setAdvSearchJSP(String newVal) {
		if (null != newVal && 0 != newVal.compareTo(_AdvSearch_JSP)) {
			_AdvSearch_JSP = newVal;
			_Modified = true;
		}
	}

	public void setCheckInXSL(String newVal) {
		if (null != newVal && 0 != newVal.compareTo(_CheckIn_XSL)) {
			_CheckIn_XSL = newVal;
			_Modified = true;
		}
	}

	public void setDetailsMenu(String newVal) {
		if (null != newVal && 0 != newVal.compareTo(_Details_Menu)) {
			_Details_Menu = newVal;
			_Modified = true;
		}
	}
	
	public void setViewJSP(String newVal) {
		if (null != newVal && 0 != newVal.compareTo(_ViewJSP)) {
			_ViewJSP = newVal;
			_Modified = true;
		}
	}	

	public void setLabelTag(String newVal) {
		if (null != newVal && 0 != newVal.compareTo(_LabelTag)) {
			_LabelTag = newVal;
			_Modified = true;
		}
	}

	public void setName(String newVal) {
		if (null != newVal && 0 != newVal.compareTo(_Name)) {
			_Name = newVal;
			_Modified = true;
		}
	}

	public void setSearchDataXSL(String newVal) {
		if (null != newVal && 0 != newVal.compareTo(_SearchData_XSL)) {
			_SearchData_XSL = newVal;
			_Modified = true;
		}
	}

	public void setUploadJSP(String newVal) {
		if (null != newVal && 0 != newVal.compareTo(_UploadJSP)) {
			_UploadJSP = newVal;
			_Modified = true;
		}
	}

	/**
	 * Returns a boolean instead of an ordering and stops at the first mismatch after the inherited
	 * check. _SearchGen_XSL, _UploadJSP and _autonameRules are not compared.
	 */
	public boolean compareTo(DocType compare) {
		boolean retval = false;

		retval = super.compareTo(compare);
		if (retval)
			retval = (0 == _Name.compareTo(compare.getName()));
		if (retval)
			retval = (0 == _LabelTag.compareTo(compare.getLabelTag()));
		if (retval)
			retval = (0 == _CheckIn_XSL.compareTo(compare.getCheckInXSL()));
		if (retval)
			retval = (0 == _AdvSearch_JSP.compareTo(compare.getAdvSearchJSP()));
		if (retval)
			retval = (0 == _SearchData_XSL.compareTo(compare.getSearchDataXSL()));
		if (retval)
			retval = (0 == _Details_Menu.compareTo(compare.getDetailsMenu()));
		if (retval)
			retval = ((0 == _ViewJSP.compareTo(compare.getViewJSP())));
		if (retval)
			retval = _isOpenNewViewWindow == compare.isOpenNewViewWindow();
		if (retval)
			retval = (0 == _UploadHint.compareTo(compare.getUploadHint()));
		if (retval)
			retval = (0 == _UploadNameTag.compareTo(compare.getUploadNameTag()));
		if (retval)
			retval = (_isRecreateThumbnail == compare.isRecreateThumbnail());
		if (retval)
			retval = (_DisplayOrder == compare.getDisplayOrder());
		if (retval)
			retval = (_isEnabled == compare.isEnabled());
		return retval;
	}

	public String getUploadHint() 
	{
		return _UploadHint;
	}

	public String getUploadNameTag() {
		return _UploadNameTag;
	}
	
	public void setUploadHint(String newVal) 
	{
		if (null != newVal && 0 != newVal.compareTo(_UploadHint))
		{
			_UploadHint = newVal;
			_Modified = true;
		}
	}
	
	public void setUploadNameTag(String newVal) 
	{
		if (null != newVal && 0 != newVal.compareTo(_UploadNameTag))
		{
			_UploadNameTag = newVal;
			_Modified = true;
		}
	}

	public boolean isRecreateThumbnail() {
	
		return _isRecreateThumbnail;
	}

	/**
	 * Unlike the string setters, this stores the value without touching _Modified.
	 */
	public void setRecreateThumbnail(boolean isRecreateThumbnail) {
	
		this._isRecreateThumbnail = isRecreateThumbnail;
	}

	public String getSearchGenXSL() {
		return _SearchGen_XSL;
	}

	/**
	 * Accepts null and does not mark the object modified.
	 */
	public void setSearchGenXSL(String xsl) {
		this._SearchGen_XSL = xsl;
	}

	public int getDisplayOrder() {
		return _DisplayOrder;
	}

	/**
	 * Any int is stored as given, and _Modified is left alone.
	 */
	public void setDisplayOrder(int displayOrder) {
		this._DisplayOrder = displayOrder;

	}

	public boolean isEnabled() {
		return _isEnabled;
	}

	/**
	 * Sets _Modified even when the new value equals the old one.
	 */
	public void setIsEnabled(boolean isEnabled) {
		this._isEnabled = isEnabled;
		this._Modified = true;
	}

	public boolean isOpenNewViewWindow()
	{
		return _isOpenNewViewWindow;
	}
	
	public void setOpenNewViewWindow(boolean isOpenNewViewWindow)
	{
		this._isOpenNewViewWindow = isOpenNewViewWindow;
		this._Modified = true;
	}
	
	public AutonameObject getAutonameRules() {
		return _autonameRules;
	}
	
	/**
	 * Stores the reference as given, without cloning, and always marks the object modified.
	 */
	public void setAutonameRules(AutonameObject _autonameData) 
	{		
		this._autonameRules = _autonameData;
		this._Modified = true;
	}

	/**
	 * Only the enabled flag is compared here, so two types that differ in any other field count as
	 * equal for the audit trail.
	 */
	@Override
	public boolean auditTrailEquals(final DocType compare)
	{
		if (this._isEnabled != compare.isEnabled())
			return false;

		return true;
	}
}
