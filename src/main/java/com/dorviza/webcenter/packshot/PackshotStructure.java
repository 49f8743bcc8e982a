/*
 * Carries a document version id and an optional GS1 state for an assembly's structure.
 * docVersionId is a plain nullable string, while the GS1 state stays empty until set.
 */
package com.dorviza.webcenter.packshot;

import java.util.Optional;

public class PackshotStructure {

    private String docVersionId;

    private Optional<String> gs1State = Optional.empty();

    public String getDocVersionId() {
        return docVersionId;
    }

    public void setDocVersionId(String docVersionId) {
        this.docVersionId = docVersionId;
    }

    public Optional<String> getGS1State() {
        return gs1State;
    }

    public void setGS1State(String gs1State) {
        this.gs1State = Optional.of(gs1State);
    }

}
