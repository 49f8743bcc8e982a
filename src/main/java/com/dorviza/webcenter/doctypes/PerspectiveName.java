package com.dorviza.webcenter.doctypes;

import java.io.Serializable;

/**
 * This class is used as a container for a perspective name plus its description.
 * 
 * It's used in the {@link DocTypePlugin#getPerspectiveList(java.util.Vector)} plugin method.
 *  
 * @see DocTypePlugin
 *
 */
public class PerspectiveName  implements Serializable{

	/**
	 * Both names stay null until their setters are called. The setters accept any value, null
	 * included.
	 */
	private String      _shortName          = null;
	private String      _fullName           = null;
	public static final String NATIVE_TAG = "Native";

	/**
	 * Get the perspective full name.
	 *
	 * @return the full name
	 */
	public String getFullName(){
		return _fullName;
	}

	/**
	 * Get the perspective short name.
	 *
	 * @return the short name
	 */
	public String getShortName(){
		return _shortName;
	}

	/**
	 * Set the perspective full name.
	 *
	 * @param fullName		the full name
	 */
	public void setFullName(String fullName){
		_fullName = fullName;
	}

	/**
	 * Set the perspective short name.
	 *
	 * @param shortName		the short name
	 */
	public void setShortName(String shortName){
		_shortName = shortName;
	}

}
