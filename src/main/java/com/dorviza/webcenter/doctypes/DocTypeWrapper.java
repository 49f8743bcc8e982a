/*
 * Pairs a DocType with autoname settings that may be null and exposes them as an Optional. Audit
 * equality first requires equal doctypes, then equal presence of settings, then equal settings.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.audittrail.AuditableObject;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;

import java.io.Serializable;
import java.util.Optional;

/**
 * Holds a doctype together with its optional autoname settings.
 */
public class DocTypeWrapper implements Serializable, AuditableObject<DocTypeWrapper> {
    private static final long serialVersionUID = 1L;
    private final DocType docType;
    private final DocTypeAutonaming autonameSettings;

    /**
     * Copies the given doctype into a new one and flips its enabled flag, e.g. enabled true gives
     * a copy with false. The new wrapper drops the autoname settings.
     */
    public static DocTypeWrapper getInverseDocTypeWrapper(DocTypeWrapper dtWrapper) {
        final DocType dt = dtWrapper.getDocType();
        DocType newDocType = new DocType();
        newDocType.copy(dt);
        newDocType.setIsEnabled(!dt.isEnabled());

        return new DocTypeWrapper(newDocType, null);
    }

    public DocTypeWrapper(DocType value, DocTypeAutonaming autoname) {
        this.docType = value;
        this.autonameSettings = autoname;
    }

    public DocType getDocType() {
        return docType;
    }

    /**
     * A null field comes back as an empty Optional.
     */
    public Optional<DocTypeAutonaming> getAutonameSettings() {
        return Optional.ofNullable(this.autonameSettings);
    }

    @Override
    public boolean auditTrailEquals(DocTypeWrapper other) {
        if (!(this.docType.auditTrailEquals(other.docType)))
        {
            return false;
        }
        if (this.getAutonameSettings().isPresent() != other.getAutonameSettings().isPresent())
        {
            return false;
        }
        
        // After the presence check above, settings present here means present in other too, so
        // other's field is not null.
        if (this.getAutonameSettings().isPresent() && !this.autonameSettings.auditTrailEquals(other.autonameSettings))
        {
            return false;
        }
        
        return true;
    }
}
