/*
 * Holds an auditable menu with a name, a description and an XML body stored as UTF-8 bytes. String
 * accessors encode and decode those bytes. clone copies the id and state flags together with these
 * fields into a new Menu. auditTrailEquals compares name, description and decoded XML.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.AuditableBaseObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Objects;

public class Menu extends AuditableBaseObject<Menu>
        implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String _MenuName = "";
    protected String _MenuDescription = "";
    /**
     * Null in a newly constructed Menu until setMenuXML or clear assigns it.
     */
    protected byte[] _MenuXML;

    public Menu() {
    }

    @Override
    public void clear() {

        super.clear();

        _MenuName = "";
        _MenuDescription = "";
        // clear leaves an empty array, but a newly constructed Menu holds null until setMenuXML or
        // clear runs. getMenuXMLString returns null for a null array.
        _MenuXML = new byte[0];

    }

    /**
     * The byte array is shared rather than copied, so changing its contents through one Menu shows
     * in the other. Calling setMenuXML on either Menu replaces that Menu's array and leaves the
     * other alone.
     */
    public static Menu clone(Menu menu) {
        Menu clonedMenu = new Menu();
        clonedMenu.setObjectID(menu.getObjectID());
        clonedMenu.setLoaded(menu.isLoaded());
        clonedMenu.setDeleted(menu.isDeleted());
        clonedMenu.setModTimeStamp(menu.getModTimeStamp());

        clonedMenu._MenuName = menu._MenuName;
        clonedMenu._MenuDescription = menu._MenuDescription;
        clonedMenu._MenuXML = menu._MenuXML;

        return clonedMenu;
    }

    public byte[] getMenuXML() {
        return _MenuXML;
    }

    /**
     * Returns null for a null array and "" for an empty one. UTF-8 is always available in Java, so
     * the catch block is not reached.
     */
    public String getMenuXMLString() {
        String s = null;
        try
        {
            s = _MenuXML == null ? null : new String(_MenuXML,"UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {} 
        
        return s;
    }

    public void setMenuXML(byte[] menuXML) {
        _MenuXML = menuXML;
    }

    /**
     * A null argument throws NullPointerException at getBytes; to store null, use the byte[]
     * overload.
     */
    public void setMenuXML(String menuXML) {
        try
        {
            _MenuXML = menuXML.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {} 
    }   

    public String getMenuName() {
        return _MenuName;
    }

    public void setMenuName(String menuName) {
        _MenuName = menuName;
    }

    public String getMenuDescription() {
        return _MenuDescription;
    }

    public void setMenuDescription(String menuDescription) {
        _MenuDescription = menuDescription;
    }

    /**
     * Compares the decoded XML strings, so two distinct arrays with equal bytes count as equal. A
     * new Menu (null XML) and a cleared one (empty array) differ, since null is not equal to "".
     */
    @Override
    public boolean auditTrailEquals(Menu other)
    {
        if(!Objects.equals(_MenuName, other._MenuName)) return false;
        if(!Objects.equals(_MenuDescription, other._MenuDescription)) return false;
        if(!Objects.equals(getMenuXMLString(), other.getMenuXMLString())) return false;        
        return true;
    }
}
