package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A project attribute value whose owner ID holds the project ID; it is copyable via clone and
 * serializable.
 */
public class ProjectAttribute extends BaseAttrValue implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;		


    /**
     * Builds a new instance and fills it through copy(this) instead of Object.clone.
     */
    public ProjectAttribute clone() {
        ProjectAttribute newObject = new ProjectAttribute();
        newObject.copy(this);
        return newObject;
    }

    public ProjectAttribute() {
    }

    public String getProjectID() {
        return _OwnerID;
    }

    public void setProjectID(String newID){
        // A null ID is ignored, and _Modified is set only when the new ID differs from the current
        // one.
        if (null == newID) return;
        if (0 != newID.compareTo(_OwnerID)) {
            _OwnerID = newID;
            _Modified = true;
        }
    }

    public int getAttrValueType() {
        // Always reports type code 0.
        return 0;
    }
}
