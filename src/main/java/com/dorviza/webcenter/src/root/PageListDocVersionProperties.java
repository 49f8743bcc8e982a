package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Per-version page data of a PageList document, with change tracking via the Modified flag of the
 * base object.
 */
public class PageListDocVersionProperties extends BaseObject implements Serializable {

	protected String _DocVersionID = "";
	protected int _VersionNrPages = 0; 				/* Nr of pages in this version */
	protected int _Index = 0;						/* Index of version in PageList document versions */
	
	/** Clear all properties. */
	public void clear() {
		super.clear();
		_DocVersionID = "";
		_VersionNrPages = 0;
		_Index = 0;
	}
	
	public boolean compareTo(PageListDocVersionProperties object) {
	    boolean retval = false;
	    retval = super.compareTo(object);
	    if (retval) {
	    	// The version ID is compared case-insensitively. This needs a non-null _DocVersionID,
	    	// which the setter and clear guarantee.
	    	retval = 0 == _DocVersionID.compareToIgnoreCase(object.getDocVersionID()) &&
	        		 object._Index == getIndex() &&
	        		 object._VersionNrPages == getVersionNrPages();
	    }
	    return retval;
	}

	/** Copy all properties of given object to this object. */
	public void copy(PageListDocVersionProperties object) {
		super.copy(object);
		_DocVersionID = object.getDocVersionID();
		_Index = object.getIndex();
		_VersionNrPages = object.getVersionNrPages();
	}

	/** Clone a object. 
	 * 	@param object object to be cloned.
	 * 	@return PageListDocVersionProperties new cloned object.
	 */
	public PageListDocVersionProperties clone(PageListDocVersionProperties object) {
		// Copies from the argument, not from this. The timestamp is cloned, so later changes to it
		// do not reach the source.
		PageListDocVersionProperties cloneObject = new PageListDocVersionProperties();
		
		/* copy base object state */
		cloneObject.setObjectID(new String(object._ObjectId));
		cloneObject.setModified(object._Modified);
		cloneObject.setDeleted(object._Deleted);
		cloneObject.setLoaded(object._Loaded);
		/* clone Timestamp object */
    	if (null != object._modTimeStamp) {
    		cloneObject.setModTimeStamp( (Timestamp)object._modTimeStamp.clone());
    	}

		/* Clone properties */
    	cloneObject._DocVersionID = object.getDocVersionID();
    	cloneObject._Index = object.getIndex();
    	cloneObject._VersionNrPages = object.getVersionNrPages();

		return cloneObject;
	}

	/** Get the document id of the doc version. 
	 * @return Document Id.
	 */
	public String getDocVersionID() {
		return _DocVersionID;
	}
	
	/** Set the document id of the doc version. 
	 * @param value Document Id.
	 */
	public void setDocVersionID(String value) {
		
		// null is ignored, so _DocVersionID never becomes null.
		if(null == value) { return; }
		// Only a case-insensitive change counts; setting "abc" over "ABC" keeps "ABC" and leaves
		// Modified unchanged.
		if( 0 != _DocVersionID.compareToIgnoreCase(value))
		{
			_DocVersionID = value;
			_Modified = true;
		}
	}
	
	/** Get index of version in PageList. 
	 * @return Index of version.
	 */
	public int getIndex() {
		return _Index;
	}
	
	public void setIndex(int value) {
		// Modified is set only when the value actually changes.
		if( _Index != value)
		{
			_Index = value;
			_Modified = true;
		}
	}
	
	/** Get nr of pages with a certain version.
	 * @return nr of pages with a certain version.
	 */
	public int getVersionNrPages() {
		return _VersionNrPages;
	}
	
	public void setVersionNrPages(int value) {
		if( _VersionNrPages != value)
		{
			_VersionNrPages = value;
			_Modified = true;
		}
	}
}
