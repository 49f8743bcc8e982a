package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.Locale;

/**
 * This class define the properties about language which contains the property getters and setters.
 * 
 */
 
public class TextContentLanguage implements Serializable, Cloneable {

   
    private static final long serialVersionUID = 3592280466236986769L;
    /**
     * Every field starts as an empty string rather than null, but the setters store null if given
     * it.
     */
    protected String languageCode = "";
    protected String descriptor = "";
    protected String flagName = "";
    protected String localeId = "";
    protected String direction = "";
    protected String fontFamily = "";
    protected String followLanguage = "";
    
    /**
     * Gets the value of the languagecode property.
     *      
     */
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Sets the value of the languagecode property.
     * @param      
     *     allowed object is
     *     {@link String }
     *  
     */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * Gets the value of the descriptor property.
     *      
     */
    public String getDescriptor() {
        return descriptor;
    }

    /**
     * Sets the value of the descriptor property.
     * @param      
     *     allowed object is
     *     {@link String }
     *  
     */
    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Gets the value of the flagname property.
     *      
     */
    public String getFlagName() {
        return flagName;
    }

    /**
     * Sets the value of the flagname property.
     * @param      
     *     allowed object is
     *     {@link String }
     *  
     */
    public void setFlagName(String flagName) {
        this.flagName = flagName;
    }

    /**
     * Gets the value of the languageindex property.
     *      
     */
    public String getLanguagIndex() {
        // The language index accessors read and write localeId;
        // TextContentLanguageSet.getLanguageByIndex matches against this value.
        return localeId;
    }

	/**
     * Sets the value of the languageindex property.
     * @param      
     *     allowed object is
     *     {@link String }
     *  
     */
    public void setLanguageIndex(String localeId) {
        this.localeId = localeId;
    }


    public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public String getFollowLanguage() {
		return followLanguage;
	}

	public void setFollowLanguage(String followLanguage) {
		this.followLanguage = followLanguage;
	} 
	
	
    public String toString() {
    	return ("LanguageCode-" + languageCode +
    			", Descriptor-" + descriptor +
    			", FlagName-" + flagName +
    			", localeId-" + localeId+ 
    			", Direction-" + direction+
    			", FontFamily-" + fontFamily+
    			", followLanguage-" + followLanguage);
    }
    
	/**
	 * Only languageCode feeds the hash, and equals compares only languageCode, so two entries with
	 * the same code but a different descriptor, locale or font count as equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((languageCode == null) ? 0 : languageCode.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj){
		 if (this == obj){
	         return true;
	     }
		 
		 if (obj == null) {
			 return false;
		 }
		 
		 if (getClass() != obj.getClass()) {
			 return false;
		 }
		 	
		 TextContentLanguage other = (TextContentLanguage) obj;
		 
		 // A null code is equal only to another null code.
		 if (languageCode == null) {
			 if (other.languageCode != null) {
				 return false;
			 }
		 } else if (!languageCode.equalsIgnoreCase(other.languageCode)) {
	         return false;
		 }
		 
		return true;
	} //equals
	
	/**
	 * A shallow copy is enough because every field is an immutable String.
	 */
	public TextContentLanguage clone()throws CloneNotSupportedException {
	        return (TextContentLanguage) super.clone();
	}
	
} // TextContentLanguage
