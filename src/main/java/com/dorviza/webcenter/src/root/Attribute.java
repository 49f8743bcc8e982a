/*
 * Holds the definition of one attribute: name, description, unit type, restricted set,
 * applicability flags, default expression, reference settings and language values. Most setters
 * change a field only when the new value differs, and then set _Modified so the change can be
 * detected. The unit-type checks and the right-to-left flag depend on _Unit_Type_ID matching fixed
 * IDs. compareTo and auditTrailEquals give two equality tests over different sets of fields.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.AuditableObject;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.Objects;

public class Attribute extends BaseObject implements Serializable, AuditableObject<Attribute>
{
	private static final long serialVersionUID = -5288003889675818748L;

	/**
	 * Bit flags that are combined in _Type: DocsAndProjects is 4|8 = 12 and All is 4|8|16 = 28.
	 */
	public static class AttributeTypes
	{
		public final static int    Projects              = 4;
		public final static int    Docs                  = 8;
		public final static int    Tasks                 = 16;
		public final static int	   DocsAndProjects		 = 12;
		public final static int    All                   = 28;
	}
	
	/**
	 * Values stored in _docReferenceMode.
	 */
	public static class DocReferenceMode implements Serializable
	{
		private static final long serialVersionUID = -3115508807997004048L;
		public final static short LatestVersion                 = 0;
		public final static short SelectedVersion               = 1;
		public final static short SelectedRevision				= 2;
	}
	
    protected String _Name = "";
    protected String _Description = "";
    protected String _Unit_Type_ID = "";
    protected String _RSetID = "";
    protected String _RSetName = "";
    /**
     * With the default of 12, a new attribute counts as a doc and project attribute but not a task
     * attribute.
     */
    protected int    _Type = AttributeTypes.DocsAndProjects;
    protected String _DefaultExpression = "";

	protected short _docReferenceMode = DocReferenceMode.LatestVersion;
    
    protected String _referenceCategoryID = "";
    protected String _referenceCategoryName = "";
    
    protected String _languageTag = "";
    protected String _translatedTag = "";
	
    protected boolean _isRTL = false;
    
    /**
     * Clears the base class first, then returns the fields listed here to their declared defaults.
     */
    public void clear()
    {
    	super.clear();
    	_Name = "";
    	_Description = "";
    	_Unit_Type_ID = "";
    	_RSetID = "";
    	_Type = AttributeTypes.DocsAndProjects;
    	_DefaultExpression = "";
    	_docReferenceMode = DocReferenceMode.LatestVersion;
    	_referenceCategoryID = "";
    	_referenceCategoryName = "";
    	_languageTag = "";
    	_translatedTag = "";
    	_isRTL = false;
    }
    
    /**
     * new String throws NullPointerException on null, so copyObject must return non-null name,
     * description and unit type ID.
     */
    public void copy(Attribute copyObject)
    {
    	super.copy(copyObject);
        _Name = new String(copyObject.getName());
        _Description = new String(copyObject.getDescription());
        _Unit_Type_ID = new String(copyObject.getUnitTypeID());
        _RSetID = copyObject.getRestrictedSetID();
        _Type = copyObject.getType();
        _DefaultExpression = copyObject.getDefaultExpression();
		_docReferenceMode = copyObject.getDocReferenceMode();
		_referenceCategoryID = copyObject.getReferenceCategoryID();
		_referenceCategoryName = copyObject.getReferenceCategoryName();
        _languageTag = copyObject.getLanguageTag();
        _translatedTag = copyObject.getTranslatedTag();
        _isRTL = copyObject.isRightToLeft();
    }
    
    public String getName()
    {
        return _Name;
    }

    /**
     * A null argument is ignored. Setting the same text again leaves _Modified untouched, because
     * compareTo returns 0 for equal strings.
     */
    public void setName(String newName)
    {
        if (null == newName)
            return;
        if (0 != newName.compareTo(_Name))
        {
            _Name = newName;
            _Modified = true;
        }
    }
    
    public String getDescription()
    {
        return _Description;
    }

    public void setDescription(String newDescription)
    {
        if (null == newDescription)
            return;
        if (0 != newDescription.compareTo(_Description))
        {
            _Description = newDescription;
            _Modified = true;
        }
    }

	public String getRestrictedSetID() {
		return _RSetID;
	}
	
	public String getRestrictedSetName() {
		return _RSetName;
	}
	
	public String getUnitTypeID() {
		return _Unit_Type_ID;
	}
	
    public void setRestrictedSetID( String rsetID ) {
    	if (null == rsetID)
            return;
        if (0 != rsetID.compareTo(_RSetID))
        {
            _RSetID = rsetID;
            _Modified = true;
        }
    }
    
    public void setRestrictedSetName( String rsetName ) {
    	if (null == rsetName)
            return;
        if (0 != rsetName.compareTo(_RSetName))
        {
            _RSetName = rsetName;
            _Modified = true;
        }
    }
    
    public void setUnitTypeID( String type )
    {
        if (null == type)
            return;
        if (0 != type.compareTo(_Unit_Type_ID))
        {
            _Unit_Type_ID = type;
            _Modified = true;
        }
    }
    
    // Compare two Attribute objects.
    // returns TRUE if objects are EQUAL
    // FALSE otherwise
    public boolean compareTo(Attribute attr)
    {
        boolean retval = false;

        retval = super.compareTo(attr); // only if base class OK... otherwise they can't be the same
        if (retval)
        {
            // languageTag is compared with Objects.equals because setLanguageTag can store null.
            // docReferenceMode and the reference category are checked only in auditTrailEquals.
            retval =    (0 == _Name.compareTo(attr.getName())) &&
                        (0 == _Description.compareTo(attr.getDescription())) &&
                        (0 == _Unit_Type_ID.compareTo(attr.getUnitTypeID())) &&
                        (0 == _RSetID.compareTo(attr.getRestrictedSetID())) &&
                        _Type == attr.getType() &&
                        (0 == _DefaultExpression.compareTo(attr.getDefaultExpression())) &&
                        Objects.equals(_languageTag, attr.getLanguageTag()) &&
                        _isRTL == attr.isRightToLeft();
        }
        return retval;
    }

	public int getType() {
		return _Type;
	}
	
	public void setType(int type)
	{
		if (_Type != type)
		{
			_Type = type;
			_Modified = true;
		}
	}
	
	/**
	 * Tests a single bit: with _Type 12, 12 & 16 = 0 gives false; with 28, 28 & 16 = 16 gives
	 * true.
	 */
	public boolean isTaskAttribute() {
		return (_Type & AttributeTypes.Tasks) == AttributeTypes.Tasks;
	}
	
	public boolean isDocAttribute() {
		return (_Type & AttributeTypes.Docs) == AttributeTypes.Docs;
	}
	
	public boolean isProjectAttribute() {
		return (_Type & AttributeTypes.Projects) == AttributeTypes.Projects;
	}

	/**
	 * True when StringUtils.checkForValue accepts the restricted set ID.
	 */
	public boolean isRS() {
		return StringUtils.checkForValue(_RSetID);
	}
	
	/**
	 * @return Returns the _DefaultExpression.
	 */
	public String getDefaultExpression() {
		return _DefaultExpression;
	}
	
	/**
	 * @return Returns the languageTag
	 */
	public String getLanguageTag() {
        return _languageTag;
    }

	/**
	 * @param defaultExpression The _DefaultExpression to set.
	 */
	public void setDefaultExpression(String defaultExpression)
	{
		if (null != defaultExpression)
        {
            if (0 != defaultExpression.compareTo(_DefaultExpression))
            {
                _DefaultExpression = defaultExpression;
                _Modified = true;
            }
        }
	}
	
	/**
	 * Stores the value as given, null included, and does not set _Modified, so a change here is
	 * not recorded as a modification.
	 */
	public void setTranslatedTag( String value ) {
        _translatedTag = value;
    }

	public String getTranslatedTag() {
        return _translatedTag;
    }
	
	/**
	 * Unlike setName, null is accepted: it clears a non-null tag and marks the object modified,
	 * while null onto null changes nothing.
	 */
	public void setLanguageTag( String value ) {
		if( null != value )
		{
			if( _languageTag == null || 0 != value.compareTo( _languageTag ) )
			{
				_languageTag = value;
				_Modified = true;
			}
				
        }
		else if( value == null && _languageTag != null )
		{
			_languageTag = null;
			_Modified = true;
		}
    }
	
	/**
	 * Same null handling as setLanguageTag.
	 */
	public void setReferenceCategoryID( String refCatID )
	{
		if (null != refCatID)
        {
            if( _referenceCategoryID == null || 0 != refCatID.compareTo(_referenceCategoryID) )
            {
                _referenceCategoryID = refCatID;
                _Modified = true;
            }
        }
		else if( refCatID == null && _referenceCategoryID != null )
		{
			_referenceCategoryID = null;
			_Modified = true;
		}
	}
	
	public String getReferenceCategoryID()
	{
		return _referenceCategoryID;
	}
	
	public void setReferenceCategoryName( String refCatName )
	{
		if (null != refCatName)
        {
            if( _referenceCategoryName == null || 0 != refCatName.compareTo(_referenceCategoryName) )
            {
                _referenceCategoryName = refCatName;
                _Modified = true;
            }
        }
		else if( refCatName == null && _referenceCategoryName != null )
		{
			_referenceCategoryName = null;
			_Modified = true;
		}
	}
	
	public String getReferenceCategoryName()
	{
		return _referenceCategoryName;
	}

	public short getDocReferenceMode() {
		return _docReferenceMode;
	}

	/**
	 * Any short is accepted; no check against the DocReferenceMode values.
	 */
	public void setDocReferenceMode(short option)
	{
		if (_docReferenceMode != option)
		{
			_docReferenceMode = option;
			_Modified = true;
		}			
	}
	
	/**
	 * Exact, case-sensitive match against one fixed unit type ID; each of these four checks uses a
	 * different ID.
	 */
	public boolean isDocReferenceType()
	{
		return _Unit_Type_ID.equals("00001_0000000022");
	}
	
	public boolean isDateAttributeType()
	{
		return _Unit_Type_ID.equals("00001_0000000020");
	}
	
	public boolean isTextAttributeType() {
		return _Unit_Type_ID.equals("00001_0000000001");
	}
	
	public boolean isRichTextAttributeType() {
		return _Unit_Type_ID.equals("00001_0000000021");
	}
	
	/**
	 * The stored flag is reported only for the unit type that isTextAttributeType checks. For any
	 * other type this returns false whatever _isRTL holds.
	 */
	public boolean isRightToLeft() {
		if (_Unit_Type_ID.equals("00001_0000000001")) {
			return _isRTL;
		} else
			return false;
	}
	
	/**
	 * Ignored unless the unit type already matches, so setUnitTypeID must be called before this. A
	 * later change of unit type keeps _isRTL but hides it from isRightToLeft.
	 */
	public void setRightToLeft( boolean rtl ) {
		if ( _Unit_Type_ID.equals("00001_0000000001") && _isRTL != rtl) {
            _isRTL = rtl;
            _Modified = true;
        } 
    }

	/**
	 * Reads _isRTL directly, not through isRightToLeft, so the stored flag is compared even for
	 * non-text types. The reference category ID is compared through IdGenerator.equals. The
	 * reference category name, restricted set name and translated tag are not compared.
	 */
	@Override
	public boolean auditTrailEquals(Attribute other) {
		// Only the fields that define the attribute are compared.

		if (!Objects.equals(_Name, other._Name)) {
			return false;
		}
		
		if (!Objects.equals(_languageTag, other._languageTag)) {
			return false;
		}
		
		if (!Objects.equals(_Description, other._Description)) {
			return false;
		}
		
		if (!Objects.equals(_Unit_Type_ID, other._Unit_Type_ID)) {
			return false;
		}
		
		if (!Objects.equals(Boolean.valueOf(_isRTL), Boolean.valueOf(other._isRTL))) {
			return false;
		}
		
		if (!Objects.equals(_Type, other._Type)) {
			return false;
		}
		
		if (!Objects.equals(_RSetID, other._RSetID)) {
			return false;
		}
		  
		if (!Objects.equals(_DefaultExpression, other._DefaultExpression)) {
			return false;
		}
		
		if (!Objects.equals(_docReferenceMode, other._docReferenceMode)) {
			return false;
		}
		
		if (!IdGenerator.equals(_referenceCategoryID, other._referenceCategoryID)) {
			return false;
		}		
		
		return true;
	}
}
