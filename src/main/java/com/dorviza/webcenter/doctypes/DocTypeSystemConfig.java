/*
 * Stores five boolean doctype settings in a typed property map, each under its own WC_ key. The
 * constructor seeds every key with its default. Each getter reads its key as a Boolean, with the
 * same default as the fallback, and each setter overwrites it. Audit comparison looks only at the
 * values these five getters return.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.audittrail.AuditableObject;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;

public class DocTypeSystemConfig extends TypeAwareProperties implements AuditableObject<DocTypeSystemConfig> {

    /**
     * Fixed serialization version for this property map subclass.
     */
    private static final long serialVersionUID = 1L;

    /*
     * Document autoname is by default disabled for docType 'Blank Project'.
     */
    private static final boolean defaultAutonameDocInBlankProject = false;

    /*
     * Attribute and category are not automatically applied to documents of docType
     * 'Blank Project'.
     */
    private static final boolean defaultAttCatDocInBlankProject = false;

    /*
     * Document Task are not automatically created for docType 'Blank Project'.
     */
    private static final boolean defaultTaskDocInBlankProject = false;

    /*
     * Document version Task are not automatically created for docType 'Blank
     * Project'.
     */
    private static final boolean defaultTaskDocVersionInBlankProject = false;

    /*
     * Document Autoname does not include the docType by default.
     */
    private static final boolean defaultDocAutonameTypeSpecific = false;

    /**
     * Every key is stored up front, so a fresh instance already holds all five entries, each
     * false, before any setter runs.
     */
    public DocTypeSystemConfig() {
        put("WC_DOCTYPE_AUTONAME_BLANK_PROJECT", defaultAutonameDocInBlankProject);
        put("WC_DOCTYPE_CATEGORY_BLANK_PROJECT", defaultAttCatDocInBlankProject);
        put("WC_DOCTYPE_STARTTASK_NEW_BLANK_PROJECT", defaultTaskDocInBlankProject);
        put("WC_DOCTYPE_STARTTASK_VERSION_BLANK_PROJECT", defaultTaskDocVersionInBlankProject);
        put("WC_AUTONAME_INCLUDE_DOCTYPE", defaultDocAutonameTypeSpecific);
    }

    public boolean isAutonameDocInBlankProject() {
        // The default is passed to get as the fallback for this key.
        return get("WC_DOCTYPE_AUTONAME_BLANK_PROJECT", Boolean.class, defaultAutonameDocInBlankProject).booleanValue();
    }
    
    /**
     * The setter and the getter must use the same key string, or a stored value would never be
     * read back.
     */
    public void setAutonameDocInBlankProject(boolean enabled) {
        put("WC_DOCTYPE_AUTONAME_BLANK_PROJECT", enabled);
    }

    /**
     * Reads the same key the constructor seeds with defaultAttCatDocInBlankProject.
     */
    public boolean applyAttCatToDocInBlankProject() {
        return get("WC_DOCTYPE_CATEGORY_BLANK_PROJECT", Boolean.class, defaultAttCatDocInBlankProject).booleanValue();
    }

    public void setAttCatToDocInBlankProject(boolean enabled) {
        put("WC_DOCTYPE_CATEGORY_BLANK_PROJECT", enabled);
    }

    /**
     * Reads the key for tasks on new documents, distinct from the version task key below.
     */
    public boolean applyTaskToDocInBlankProject() {
        return get("WC_DOCTYPE_STARTTASK_NEW_BLANK_PROJECT", Boolean.class,defaultTaskDocInBlankProject).booleanValue();
    }

    public void setTaskToDocInBlankProject(boolean enabled) {
        put("WC_DOCTYPE_STARTTASK_NEW_BLANK_PROJECT", enabled);
    }

    /**
     * Reads the key for tasks on new document versions.
     */
    public boolean applyTaskToDocVersionInBlankProject() {
        return get("WC_DOCTYPE_STARTTASK_VERSION_BLANK_PROJECT", Boolean.class,defaultTaskDocVersionInBlankProject).booleanValue();
    }

    public void setTaskToDocVersionInBlankProject(boolean enabled) {
        put("WC_DOCTYPE_STARTTASK_VERSION_BLANK_PROJECT", enabled);
    }

    /**
     * Reads the key that decides whether the autoname includes the doctype.
     */
    public boolean isDocAutonameTypeSpecific() {
        return get("WC_AUTONAME_INCLUDE_DOCTYPE", Boolean.class,defaultDocAutonameTypeSpecific).booleanValue();
    }

    public void setDocAutonameTypeSpecific(boolean isSpecific) {
        put("WC_AUTONAME_INCLUDE_DOCTYPE", isSpecific);
    }

    @Override
    public boolean auditTrailEquals(DocTypeSystemConfig other) {
        if (this.isAutonameDocInBlankProject() != other.isAutonameDocInBlankProject())
        {
            return false;
        }
        if (this.applyAttCatToDocInBlankProject() != other.applyAttCatToDocInBlankProject())
        {
            return false;
        }
        if (this.applyTaskToDocInBlankProject() != other.applyTaskToDocInBlankProject())
        {
            return false;
        }
        if (this.applyTaskToDocVersionInBlankProject() != other.applyTaskToDocVersionInBlankProject())
        {
            return false;
        }
        if (this.isDocAutonameTypeSpecific() != other.isDocAutonameTypeSpecific())
        {
            return false;
        }
        
        // Reached only when all five flags match.
        return true;
    }
}
