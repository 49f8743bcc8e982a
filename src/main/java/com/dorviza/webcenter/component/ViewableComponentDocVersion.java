/*
 * Carries the version id, document type id and file name of one component document version,
 * immutable and serializable; only the type and the name have getters.
 */
package com.dorviza.webcenter.component;

import java.io.Serializable;

/**
 * A document version of a component reference, with what decides whether it can be viewed: its
 * document type and file name.
 */
public class ViewableComponentDocVersion implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String docVersionId;

    private final String docTypeId;

    private final String name;

    /**
     * Values are stored as given, nulls included.
     */
    public ViewableComponentDocVersion(String docVersionId, String docTypeId, String name) {
        this.docVersionId = docVersionId;
        this.docTypeId = docTypeId;
        this.name = name;
    }

    public String getDocTypeId() {
        return docTypeId;
    }

    public String getName() {
        return name;
    }
}
