package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;

/**
 * Helper class to hold imported project status information
 */
public class ImportProjectStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private CustomProjectStatus status;
    private String dueDateAttributeName;
    private String dueDateOffset;
    private String iconImageBase64Encoded;

    /**
     * Create the ImportProjectStatus object
     *
     * @param status                 The status object to import
     * @param attributeName          The name of the due date attribute
     * @param offset                 The due date offset
     * @param iconImageBase64Encoded The Base64 encoded icon image
     */
    public ImportProjectStatus(CustomProjectStatus status, String attributeName, String offset, String iconImageBase64Encoded) {
        this.status = status;
        this.dueDateAttributeName = attributeName;
        this.dueDateOffset = offset;
        this.iconImageBase64Encoded = iconImageBase64Encoded;
    }

    /**
     * Uses empty strings for due date attribute and offset, and no icon.
     */
    public ImportProjectStatus(CustomProjectStatus status) {
        this(status, "", "", null);
    }

    public CustomProjectStatus getStatus() {
        return status;
    }

    public String getDueDateAttributeName() {
        return dueDateAttributeName;
    }

    public String getDueDateOffset() {
        return dueDateOffset;
    }

    public String getIconImageBase64Encoded() {
        return this.iconImageBase64Encoded;
    }

    /**
     * An object ID not in IdGenerator's ID format marks the status as coming from legacy XML.
     * status must be non-null.
     */
    public boolean isLegacyXML() {
        return !IdGenerator.isIDFormat(status.getObjectID());
    }
}
