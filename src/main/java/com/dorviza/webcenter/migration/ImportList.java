/*
 * Bundles one list to import: the WcList, the ImportDocument holding its source, the one holding
 * its log, and optional cascading configurations. The constructor sets all four, storing the
 * references as given, and there are no setters.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.WcList;

import java.util.List;
import java.util.Optional;

/**
 * Class to group the info of a list to be imported
 */

public class ImportList extends ImportObject {
    private static final long serialVersionUID = 1L;

    private WcList list;
    private ImportDocument sourceDocument;
    private ImportDocument logDocument;
    private List<ImportListCascadingConfig> cascadingConfigs;


    public ImportList(WcList list, ImportDocument sourceDocument, ImportDocument logDocument, List<ImportListCascadingConfig> cascadingConfigs) {
        this.list = list;
        this.sourceDocument = sourceDocument;
        this.logDocument = logDocument;
        this.cascadingConfigs = cascadingConfigs;
    }

    public WcList getList() {
        return list;
    }

    public ImportDocument getSourceDocument() {
        return sourceDocument;
    }

    public ImportDocument getLogDocument() {
        return logDocument;
    }

    /**
     * A null configuration list comes back as an empty Optional rather than null.
     */
    public Optional<List<ImportListCascadingConfig>> getCascadingConfigs() {
        return Optional.ofNullable(cascadingConfigs);
    }

}
