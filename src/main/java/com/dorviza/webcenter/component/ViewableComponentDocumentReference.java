/*
 * Named, serializable collection of document versions that can tell whether any of them is
 * viewable. Each check is passed to DocTypeIdUtils.isViewableDocType with the version's doc type
 * id and name.
 */
package com.dorviza.webcenter.component;

import com.dorviza.webcenter.jsp.DocTypeIdUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewableComponentDocumentReference implements Serializable {
    private static final long serialVersionUID = 631277531887351208L;

    /**
     * Starts empty; getDocVersions returns this same live list, not a copy.
     */
    private List<ViewableComponentDocVersion> docVersions = new ArrayList<>();
    private String name;

    public void addDocVersion(ViewableComponentDocVersion docVersion) {
        docVersions.add(docVersion);
    }

    public List<ViewableComponentDocVersion> getDocVersions() {
        return docVersions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Stops at the first viewable version and returns false for an empty list.
     */
    public boolean hasViewableDocuments() {
        for (final ViewableComponentDocVersion docVersion : docVersions) {
            if (DocTypeIdUtils.isViewableDocType(docVersion.getDocTypeId(), docVersion.getName())) {
                return true;
            }
        }
        return false;
    }
}
