/*
 * Holds one project's and one document type's settings for naming new documents automatically:
 * prefix, suffix, counter length, mode and scope. It also holds a default category and default
 * start-task types for new documents and for new versions. Each setter changes its field only when
 * the value differs, and then raises the inherited _Modified flag, so callers can tell whether the
 * object needs saving. initialize runs all the setters in one call and then raises the flag in any
 * case. auditTrailEquals compares two instances on every setting except the project and document
 * type IDs.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.AuditableBaseObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * Passes itself as the type argument of AuditableBaseObject, so auditTrailEquals receives a
 * DocTypeAutonaming and can read the other object's fields directly.
 */
public class DocTypeAutonaming extends AuditableBaseObject<DocTypeAutonaming> implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public static final String DOCAUTONAME = "autoname";

	/**
	 * Values for _autoNameOption. The field starts at NO_AUTONAME_OPTION (0), but clear switches
	 * it to PROJECT_DOCTYPE_AUTONAME_OPTION (1).
	 */
	public static class DocTypeAutoNameOption
	{
		// docTypeAutoNameOption no default mode
		public static final int NO_AUTONAME_OPTION = 0;
		// docTypeAutoNameOption project doctype default mode
		public static final int PROJECT_DOCTYPE_AUTONAME_OPTION = 1;
		// docTypeAutoNameOption doctype default mode
		public static final int SYSTEM_DOCTYPE_AUTONAME_OPTION = 2;
	}
	
	/**
	 * Values for _autoNameScope. The field starts at PROJECT_CONTEXT (0), but clear sets
	 * SYSTEM_CONTEXT (1).
	 */
	public static class DocTypeAutoNameScope
	{
		// docTypeAutoNameScope project context
		public static final int PROJECT_CONTEXT = 0;
		// docTypeAutoNameScope system context		
		public static final int SYSTEM_CONTEXT = 1;
	}
	
	/**
	 * Values for _categoryOption. Both clear and the short initialize overload set
	 * SYSTEM_DEFAULT_CATEGORY (2), while the field itself starts at 0.
	 */
	public static class DocTypeCategoryOption
	{
		// docTypeCategoryOption no default mode
		public static final int NO_DEFAULT_CATEGORY = 0;
		// docTypeCategoryOption project category default mode
		public static final int PROJECT_DEFAULT_CATEGORY = 1;
		// docTypeCategoryOption doctype category default mode
		public static final int SYSTEM_DEFAULT_CATEGORY = 2;
	}
	
	/**
	 * Values for _startTaskNewOption. The short initialize overload passes NO_START_TASK together
	 * with an empty task type ID.
	 */
	public static class DocTypeStartTaskNewOption
	{
		// docTypeStartTaskNewOption no default start task
		public static final int NO_START_TASK = 0;
		// docTypeStartTaskNewOption project start task default mode
		public static final int PROJECT_START_TASK = 1;
		// docTypeStartTaskNewOption system start task default mode
		public static final int SYSTEM_START_TASK = 2;
	}
	
	/**
	 * Values for _startTaskVersionOption, with the same numbering as DocTypeStartTaskNewOption.
	 */
	public static class DocTypeStartTaskVersionOption
	{
		// docTypeStartTaskVersionOption no default start task
		public static final int NO_START_TASK = 0;
		// docTypeStartTaskVersionOption project start task default mode
		public static final int PROJECT_START_TASK = 1;
		// docTypeStartTaskVersionOption system start task default mode
		public static final int SYSTEM_START_TASK = 2;
	}
		
	protected String _projectID = "";				// project ID
	protected String _docTypeID = "";				// document type ID
	protected String _autoNamePrefix = "";			// prefix for auto naming
	protected String _autoNameSuffix = "";			// suffix for auto naming
	protected int _autoNameLength = 0;				// length of counting part for auto naming
	protected int _autoNameOption = 0;				// how to auto name
	protected int _autoNameScope = 0;				// context constraint of document number in auto naming		
	protected String _categoryID = "";				// document type category ID
	protected int _categoryOption = 0;				// document type default category flag
	protected String _startTaskNewTaskTypeID = "";	// task type of the start task for a new document
	protected int _startTaskNewOption = 0;			// start task option for a new document
	protected String _startTaskVersionTaskTypeID = "";	// task type of the start task for a new version
	protected int _startTaskVersionOption = 0;			// start task option for a new version
	
	public DocTypeAutonaming()
	{}
	
	/**
	 * Copies only the fields declared in this class; the inherited state, including _Modified, is
	 * not taken from otherObj. A null otherObj throws NullPointerException.
	 */
	public DocTypeAutonaming (DocTypeAutonaming  otherObj  )
	{
		
		_projectID = otherObj._projectID;
		_docTypeID = otherObj._docTypeID;
		_autoNamePrefix = otherObj._autoNamePrefix;
		_autoNameSuffix = otherObj._autoNameSuffix;
		_autoNameLength = otherObj._autoNameLength;
		_autoNameOption = otherObj._autoNameOption;
		_autoNameScope = otherObj._autoNameScope;	
		_categoryID = otherObj._categoryID;
		_categoryOption = otherObj._categoryOption;
		_startTaskNewTaskTypeID = otherObj._startTaskNewTaskTypeID;
		_startTaskNewOption = otherObj._startTaskNewOption;
		_startTaskVersionTaskTypeID = otherObj._startTaskVersionTaskTypeID;
		_startTaskVersionOption = otherObj._startTaskVersionOption;
	
	}

	/**
	 * Resets state through the base class, then puts back defaults that differ from the field
	 * initializers (option 1, scope 1, category option 2). The four start-task fields keep their
	 * current values, and this method does not itself raise _Modified.
	 */
	@Override
	public void clear()
	{
		super.clear();
		this._projectID = "";
		this._docTypeID = "";
		this._autoNamePrefix = "";
		this._autoNameSuffix = "";		
		this._autoNameLength = 0;
		this._autoNameOption = DocTypeAutoNameOption.PROJECT_DOCTYPE_AUTONAME_OPTION;
		this._autoNameScope = DocTypeAutoNameScope.SYSTEM_CONTEXT;	
		this._categoryID = "";		
		this._categoryOption = DocTypeCategoryOption.SYSTEM_DEFAULT_CATEGORY;
	}
	
	public String getProjectID() { return _projectID; }    
	public String getDocTypeID() { return _docTypeID; }
	public String getCategoryID() { return _categoryID; }
	public int getCategoryOption() { return _categoryOption; }
	public String getPrefix() { return _autoNamePrefix; }    
	public String getSuffix() { return _autoNameSuffix; }
	/**
	 * Drops the first and the last character when the prefix is longer than one character. For
	 * example, "[AB]" gives "AB", and "ab" gives "" because substring(1,1) is empty. A null, empty
	 * or one-character prefix is returned unchanged.
	 */
	public String getPrefixNormalized() { 
		if (_autoNamePrefix != null && _autoNamePrefix.length() > 1) {
			return (_autoNamePrefix.substring(1,_autoNamePrefix.length()-1));
		}
		else { 
			return _autoNamePrefix;
		}
	}
	/**
	 * Works the same way as getPrefixNormalized: "(X)" gives "X", while null, "" or a single
	 * character comes back as it is.
	 */
	public String getSuffixNormalized() { 
		if (_autoNameSuffix != null && _autoNameSuffix.length() > 1) {
			return (_autoNameSuffix.substring(1,_autoNameSuffix.length()-1));
		}
		else { 
			return _autoNameSuffix;
		}
	}
	public int getCounterLength() { return _autoNameLength; }
	public int getAutoNameOption() { return _autoNameOption; }
	public int getAutoNameScope() { return _autoNameScope; }

	public String getStartTaskNewTaskTypeID() { return _startTaskNewTaskTypeID; }    
	public int getStartTaskNewOption() { return _startTaskNewOption; }
	public String getStartTaskVersionTaskTypeID() { return _startTaskVersionTaskTypeID; }    
	public int getStartTaskVersionOption() { return _startTaskVersionOption; }

	/**
	 * Shorter form that leaves the category ID empty, sets the category option to
	 * SYSTEM_DEFAULT_CATEGORY, and sets no start task for new documents or new versions.
	 */
	public void initialize (String projectID, String docTypeID,
							String autoNamePrefix, String autoNameSuffix, 
							int counterLength, int option, int scope  )
	{
		initialize (projectID, docTypeID, autoNamePrefix, autoNameSuffix,
							counterLength, option, scope, DocTypeCategoryOption.SYSTEM_DEFAULT_CATEGORY, "", DocTypeStartTaskNewOption.NO_START_TASK, "", DocTypeStartTaskVersionOption.NO_START_TASK, "" );
	}
	
	/**
	 * In the parameter list each option comes before its ID. The setters run in field order, so
	 * each one compares against the current value and may raise _Modified on its own.
	 */
	public void initialize (String projectID, String docTypeID,
							String autoNamePrefix, String autoNameSuffix, 
							int counterLength, int option, int scope,
							int categoryOption, String categoryID, 
							int startTaskNewOption, String startTaskNewTaskTypeID,
							int startTaskVersionOption, String startTaskVersionTaskTypeID )
	{
		setProjectID( projectID );
		setDocTypeID( docTypeID );
		setPrefix( autoNamePrefix );
		setSuffix( autoNameSuffix );
		setCounterLength( counterLength );
		setAutoNameOption( option );
		setAutoNameScope( scope );
		setCategoryID( categoryID );
		setCategoryOption( categoryOption );

		setStartTaskNewOption( startTaskNewOption );
		setStartTaskNewTaskTypeID( startTaskNewTaskTypeID );
		setStartTaskVersionOption( startTaskVersionOption );
		setStartTaskVersionTaskTypeID( startTaskVersionTaskTypeID );
		
		// Raised even when every setter found its value unchanged, so an object always counts as
		// modified after initialize.
		_Modified = true;
	}
	
	/**
	 * A null argument becomes "" and marks the object modified even when the field is already "".
	 * A non-null value is stored only when compareTo reports a difference, so "P1" replaced by
	 * "P1" leaves _Modified untouched. The outer else replaces a null field with any non-null
	 * value, and ignores a null argument.
	 */
	public void setProjectID (String projectID)
	{
		if (_projectID != null)
		{
			if (projectID == null)
			{
				_projectID = "";
				_Modified = true;
			}
			else if ( 0 != _projectID.compareTo(projectID))
			{
				_projectID = projectID;
				_Modified = true;
			}
		}
		else
		{
			if (projectID != null)
			{
				_projectID = projectID;
				_Modified = true;
			}
		}
	}
	
	/**
	 * Unlike the other String setters, this one stores a null argument as null. After that,
	 * getDocTypeID returns null, and the next non-null value goes through the outer else branch.
	 */
	public void setDocTypeID (String docTypeID)
	{
		if (_docTypeID != null)
		{
			if (docTypeID == null)
			{
				_docTypeID = docTypeID;
				_Modified = true;
			}
			else if ( 0 != _docTypeID.compareTo(docTypeID))
			{
				_docTypeID = docTypeID;
				_Modified = true;
			}
		}
		else
		{
			if (docTypeID != null)
			{
				_docTypeID = docTypeID;
				_Modified = true;
			}
		}
	}

	/**
	 * Uses the same null-to-empty and compare-before-store rule as setProjectID. Setting "[AB]"
	 * over "" raises _Modified, while setting it a second time does nothing.
	 */
	public void setPrefix (String prefix)
	{
		if (_autoNamePrefix != null)
		{
			if (prefix == null)
			{
				_autoNamePrefix = "";
				_Modified = true;
			}
			else if ( 0 != _autoNamePrefix.compareTo(prefix))
			{
				_autoNamePrefix = prefix;
				_Modified = true;
			}
		}
		else
		{
			if (prefix != null)
			{
				_autoNamePrefix = prefix;
				_Modified = true;
			}
		}
	}

	public void setSuffix (String suffix)
	{
		if (_autoNameSuffix != null)
		{
			if (suffix == null)
			{
				_autoNameSuffix = "";
				_Modified = true;
			}
			else if ( 0 != _autoNameSuffix.compareTo(suffix))
			{
				_autoNameSuffix = suffix;
				_Modified = true;
			}
		}
		else
		{
			if (suffix != null)
			{
				_autoNameSuffix = suffix;
				_Modified = true;
			}
		}
	}
		
	public void setCategoryID (String categoryID)
	{
		if (_categoryID != null)
		{
			if (categoryID == null)
			{
				_categoryID = "";
				_Modified = true;
			}
			else if ( 0 != _categoryID.compareTo(categoryID))
			{
				_categoryID = categoryID;
				_Modified = true;
			}
		}
		else
		{
			if (categoryID != null)
			{
				_categoryID = categoryID;
				_Modified = true;
			}
		}
	}

	/**
	 * The int setters accept any value without a range check against the constant classes, and
	 * raise _Modified only when the number changes.
	 */
	public void setCategoryOption( int option ) {
		if (_categoryOption != option)
		{
			_categoryOption = option;
			_Modified = true;
		}
	}

	public void setAutoNameOption( int option ) {
		if (_autoNameOption != option)
		{
			_autoNameOption = option;
			_Modified = true;
		}
	}

	public void setAutoNameScope( int option ) {
		if (_autoNameScope != option)
		{
			_autoNameScope = option;
			_Modified = true;
		}
	}

	/**
	 * The counter length is stored as given, and negative or zero values are not rejected here.
	 */
	public void setCounterLength( int counterLength ) {
		if (_autoNameLength != counterLength)
		{
			_autoNameLength= counterLength ;
			_Modified = true;
		}
	}

	/**
	 * Maps null to "" and stores a new ID only when it differs, as setProjectID does.
	 */
	public void setStartTaskNewTaskTypeID (String startTaskNewTaskTypeID)
	{
		if (_startTaskNewTaskTypeID != null)
		{
			if (startTaskNewTaskTypeID == null)
			{
				_startTaskNewTaskTypeID = "";
				_Modified = true;
			}
			else if ( 0 != _startTaskNewTaskTypeID.compareTo(startTaskNewTaskTypeID))
			{
				_startTaskNewTaskTypeID = startTaskNewTaskTypeID;
				_Modified = true;
			}
		}
		else
		{
			if (startTaskNewTaskTypeID != null)
			{
				_startTaskNewTaskTypeID = startTaskNewTaskTypeID;
				_Modified = true;
			}
		}
	}

	public void setStartTaskNewOption( int option ) {
		if (_startTaskNewOption != option)
		{
			_startTaskNewOption = option;
			_Modified = true;
		}
	}

	/**
	 * Uses the same null-to-empty and compare-before-store rule as setStartTaskNewTaskTypeID.
	 */
	public void setStartTaskVersionTaskTypeID (String startTaskVersionTaskTypeID)
	{
		if (_startTaskVersionTaskTypeID != null)
		{
			if (startTaskVersionTaskTypeID == null)
			{
				_startTaskVersionTaskTypeID = "";
				_Modified = true;
			}
			else if ( 0 != _startTaskVersionTaskTypeID.compareTo(startTaskVersionTaskTypeID))
			{
				_startTaskVersionTaskTypeID = startTaskVersionTaskTypeID;
				_Modified = true;
			}
		}
		else
		{
			if (startTaskVersionTaskTypeID != null)
			{
				_startTaskVersionTaskTypeID = startTaskVersionTaskTypeID;
				_Modified = true;
			}
		}
	}

	public void setStartTaskVersionOption( int option ) {
		if (_startTaskVersionOption != option)
		{
			_startTaskVersionOption = option;
			_Modified = true;
		}
	}

	/**
	 * Returns false at the first field that differs, and reads other's fields directly, so a null
	 * other throws NullPointerException. Objects.equals treats two null Strings as equal and a
	 * null and a non-null String as different. _projectID and _docTypeID are never compared.
	 */
	@Override
	public boolean auditTrailEquals(DocTypeAutonaming other)
	{
		if (_autoNameOption != other._autoNameOption) {
			return false;
		}
		if (! Objects.equals(_autoNamePrefix, other._autoNamePrefix)) {
			return false;
		}
		if (_autoNameLength != other._autoNameLength) {  
			return false;
		}  
		if (! Objects.equals(_autoNameSuffix, other._autoNameSuffix)) {
			return false;
		}
		if (_autoNameScope != other._autoNameScope) {
			return false;
		}
		if (_categoryOption != other._categoryOption) {
			return false;
		}
		if (! Objects.equals(_categoryID, other._categoryID)) {
			return false;
		}
		if (_startTaskNewOption != other._startTaskNewOption) {
			return false;
		}
		if (! Objects.equals(_startTaskNewTaskTypeID, other._startTaskNewTaskTypeID)) {
			return false;
		}
		if (_startTaskVersionOption != other._startTaskVersionOption) {
			return false;
		}
		if (! Objects.equals(_startTaskVersionTaskTypeID, other._startTaskVersionTaskTypeID)) {
			return false;
		}
		
		return true;
	}
}
