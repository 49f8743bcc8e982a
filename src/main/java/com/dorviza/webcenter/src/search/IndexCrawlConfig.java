/*
 * Holds search index crawl settings as seven boolean entries in a TypeAwareProperties map keyed by
 * wc_indexcrawlsettings_ strings. The constructors seed defaults, each typed getter reads its key
 * with a fallback equal to the seeded default, and each setter overwrites its entry.
 * auditTrailEquals compares the settings flag by flag.
 */
package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.audittrail.AuditableObject;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;

import java.util.Map;

public class IndexCrawlConfig extends TypeAwareProperties implements AuditableObject<IndexCrawlConfig> {

  private static final long serialVersionUID = 5264469741431423853L;

  /**
   * Turns enabled, rebuild, workflow tasks and deep document references on, and revisions,
   * document content and non-latest referenced off; each getter's fallback matches these values.
   */
  public IndexCrawlConfig() {
    // defaults in key-based approach
    this.put("wc_indexcrawlsettings_enabled", true);
    this.put("wc_indexcrawlsettings_rebuild", true);
    this.put("wc_indexcrawlsettings_revidx_enabled", false);
    this.put("wc_indexcrawlsettings_index_workflow_tasks", true);
    this.put("wc_indexcrawlsettings_deepdocrefs_enabled", true);
    this.put("wc_indexcrawlsettings_index_doccontent_enabled", false);
    this.put("wc_indexcrawlsettings_index_nonlatestreferenced_enabled", false);
  }

  public IndexCrawlConfig(Map<? extends String, ? extends Object> map) {
    // Defaults are put first so putAll only overrides keys present in the map; for example a map
    // holding only wc_indexcrawlsettings_enabled=false gives isEnabled false while isRebuildIndex
    // stays true.
    this();
    this.putAll(map);
  }

  public boolean isRebuildIndex() {
    // The third argument is the fallback for this key, true here like the constructor default.
    return this.get("wc_indexcrawlsettings_rebuild", Boolean.class, true);
  }

  public void setRebuildIndex(boolean rebuild) {
    this.put("wc_indexcrawlsettings_rebuild", rebuild);
  }

  public boolean isEnabled() {
    return this.get("wc_indexcrawlsettings_enabled", Boolean.class, true);
  }

  public void setEnabled(boolean enabled) {
    this.put("wc_indexcrawlsettings_enabled", enabled);
  }

  public boolean isIndexRevisions() {
    return this.get("wc_indexcrawlsettings_revidx_enabled", Boolean.class, false);
  }

  public void setIndexRevisions(boolean enabled) {
    this.put("wc_indexcrawlsettings_revidx_enabled", enabled);
  }

  public boolean isIndexWorkflowTasks() {
    return this.get("wc_indexcrawlsettings_index_workflow_tasks", Boolean.class, true);
  }

  public void setIndexWorkflowTasks(boolean enabled) {
    this.put("wc_indexcrawlsettings_index_workflow_tasks", enabled);
  }

  public boolean isIndexDeepDocumentReferences() {
    return this.get("wc_indexcrawlsettings_deepdocrefs_enabled", Boolean.class, true);
  }

  public void setIndexDeepDocumentReferences(boolean enabled) {
    this.put("wc_indexcrawlsettings_deepdocrefs_enabled", enabled);
  }

  public boolean isIndexDocumentContent() {
    return this.get("wc_indexcrawlsettings_index_doccontent_enabled", Boolean.class, false);
  }

  public void setIndexDocumentContent(boolean enabled) {
    this.put("wc_indexcrawlsettings_index_doccontent_enabled", enabled);
  }

  public boolean isIndexNonLatestReferenced() {
    return this.get("wc_indexcrawlsettings_index_nonlatestreferenced_enabled", Boolean.class, false);
  }

  public void setIndexNonLatestReferenced(boolean enabled) {
    this.put("wc_indexcrawlsettings_index_nonlatestreferenced_enabled", enabled);
  }

  @Override
  public boolean auditTrailEquals(IndexCrawlConfig other) {
    if (this.isEnabled() != other.isEnabled())
      return false;
    if (this.isRebuildIndex() != other.isRebuildIndex())
      return false;
    if (this.isIndexRevisions() != other.isIndexRevisions())
      return false;
    if (this.isIndexWorkflowTasks() != other.isIndexWorkflowTasks())
      return false;
    if (this.isIndexDeepDocumentReferences() != other.isIndexDeepDocumentReferences())
      return false;
    if (this.isIndexNonLatestReferenced() != other.isIndexNonLatestReferenced())
      return false;
    if (this.isIndexDocumentContent() != other.isIndexDocumentContent())
      return false;
    return true;
  }
}
