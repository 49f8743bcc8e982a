package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "permission")
public class TextContentPermission implements Serializable, Cloneable {

    private static final long serialVersionUID = 3694732484074173494L;

	/**
	 * On unmarshal, CollapsedStringAdapter trims lang and reduces inner whitespace runs to one
	 * space, so " en  US " becomes "en US".
	 */
	@XmlAttribute(name = "lang")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "string")
    protected String lang;
    /**
     * role and tcp are required in the schema; lang is not.
     */
    @XmlAttribute(name = "role", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String role;
    @XmlAttribute(name = "tcp", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String tcp;

    /**
     * Gets the value of the lang property.
     * 
     * possible object is
     * {@link String }
     *     
     */
    public String getLang() {
        return lang; 
    }

    /**
     * Sets the value of the lang property.
     * 
     * allowed object is
     * {@link String }
     *     
     */
    public void setLang(String value) {
        this.lang = value;
    }

    /**
     * Gets the value of the role property.
     * 
     * possible object is
     * {@link String }
     *     
     */
    public String getRole() {
        return role;
    }

    /**
     * Sets the value of the role property.
     * 
     * allowed object is
     * {@link String }
     *     
     */
    public void setRole(String value) {
        this.role = value;
    }

    /**
     * Gets the value of the tcp property.
     * 
     * possible object is
     * {@link String }
     *     
     */
    public String getTcp() {
        return tcp;
    }

    /**
     * Sets the value of the tcp property.
     * 
     * allowed object is
     * {@link String }
     *     
     */
    public void setTcp(String value) {
        this.tcp = value;
    }
    
    public String toString() {
    	return ("\nLanguage:" +lang+
        	"; Role:" +role+	
        	"; TCP:" +tcp);
    }

	/**
	 * Equal only when lang, role and tcp all match; Objects.equals treats two nulls as equal.
	 */
	public boolean equals(Object obj){
		if(this == obj)
			return true;

		if(obj == null)
			return false;

		if(getClass() != obj.getClass())
			return false;

		TextContentPermission permissionObj = (TextContentPermission)obj;

		// lang is an optional attribute and may be null
		if(Objects.equals(lang, permissionObj.getLang()) &&
				Objects.equals(role, permissionObj.getRole()) &&
				Objects.equals(tcp, permissionObj.getTcp())){
			return true;
		}
		return false;
	}
	
	

	@Override
	public int hashCode() {
		// The hash is the sum of the three field hashes, so it agrees with equals. Swapping values
		// between fields gives the same hash (role "a", tcp "b" versus role "b", tcp "a"), which
		// only causes a collision.
		int result = 0;
		result += Objects.hashCode(lang) +
				Objects.hashCode(role) +
				Objects.hashCode(tcp);
		return result;
	}
	
	/**
	 * Shallow copy; all fields are immutable Strings.
	 */
	public TextContentPermission clone()throws CloneNotSupportedException {
        return (TextContentPermission) super.clone();
	}
}
