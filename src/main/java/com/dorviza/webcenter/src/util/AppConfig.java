/*
 * Holds the application-wide settings in one shared object: database identity, storage
 * directories, search-index tuning, email, viewer and cleanup values. Callers obtain it through
 * getInstance, write values through the setters and read them back through the getters. Most
 * accessors just store and return a field. A few derive or check values: thumbnail and perspective
 * roots fall back to the document directory, the per-id variants hand a root and an id to
 * IdGenerator, and several index getters and setters clamp, reject or validate values. No method
 * synchronizes, so concurrent setters and getters share the same unguarded fields.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.InvalidIndexParamException;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

public class AppConfig implements Serializable {

    /**
     * Created during class initialization, so every getInstance call returns this same object
     * without any locking.
     */
    private static final AppConfig INSTANCE = new AppConfig();
    /**
     * Changed only through setConfigured; nothing in this class sets it on its own when values are
     * stored.
     */
    private boolean _isConfigured = false;
    /**
     * String settings start as empty strings rather than null, so a getter returns "" until its
     * setter is called.
     */
    private String _db_type = "";
    private String _db_charset = "";
    /**
     * Stays -1 until setSiteId stores a value.
     */
    private int _site_id = -1;
    private String _db_name = "";
    private String _ds_name = "";
    private String _thumbnail_dir = "";
    private String _document_dir = "";
    private String _document_thumbnails_dir = "";
    private String _document_perspectives_dir = "";
    private String _temp_dir = "";
    private String _table_preview_dir = "";
    private String _doctype_dir = "";
    private String _migration_dir = "";
    private String _wcstatuses_dir = "";
    private String _avatar_dir = "";
    private String viewerDataLocation = "";
    private String _viewdir_on_backstage = "";
    private String _backstage_transport_URI = "";
    private boolean _backstage_archive_jdf = false;
    private String _index_dir = "";
    private String _index_lang = "";
    /**
     * Defaults here are used until a setter overrides them; getIndexOptimizeInt and
     * getNumIndexPoolSearchers repair out-of-range values on read.
     */
    private int _index_optimizeInt = 100;
    private int _index_numPoolSearchers = 2;
    /**
     * The three merge factors start at 10, and their setters never store anything below 2.
     */
    private int _index_merge_factor_rebuild = 10;
    private int _index_merge_factor_replace = 10;
    private int _index_merge_factor_update = 10;
    private int _index_ram_buffer_size_mb = 16;
    /**
     * Both project-priority values only ever hold positive numbers, because their setters ignore
     * zero or negative input.
     */
    private int _index_projPriority_connect_timeout = 10;
    private int _index_projPriority_updateThreshold = 30;
    private boolean _useEmailNotificationServer = false;
    private String _fromEmailAddress = "";
    private String _cleanupconfig_filename = "";
    private String _email_notifications_dir = "";
    private boolean _allow_duplicate_document_name = true;
    private boolean _validate_host_url = true;
    private boolean _store_files_in_blob = false;
    private boolean _allow_subversion = true;
    private String _cadxconfig_filename = "";
    /**
     * Starts at 1024; setLuceneMaxClauseCount keeps this value when given zero or less.
     */
    private int _lucene_max_clause_count = 1024;
    private int _contentCacheSize = 50;
    private int _contentCacheUserSize = 100;
    /**
     * Created with initial capacity 5, growing by 5; no setter exists, so callers change the list
     * through the object getCadxOverlays returns.
     */
    private Vector<OverlayNameValuePair> _cadxOverlays = new Vector<>(5, 5);
    private short _2DViewPrintSide = 0;
    /**
     * Initial capacity 10, growing by 5; filled through the Vector returned by getEmailLanguages.
     */
    private Vector<String> _email_languages = new Vector<>(10, 5);
    private short _copyMode = 0;
    /**
     * Public constant; no method in this class reads it.
     */
    public static final String TEMPUPLOADDOCS = "tempUploadDocs";
    /**
     * Default used until setNDLServerConnection replaces it; the setter accepts any value.
     */
    private String _ndlConnectionURL = "http://localhost:21500";
    private String _ndlFontDirUNC = "";

    /**
     * Returns the eagerly built instance; the JVM's class-initialization guarantee makes its
     * creation thread-safe.
     */
    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isConfigured() {
        return this._isConfigured;
    }

    public void setConfigured(boolean value) {
        this._isConfigured = value;
    }

    public Vector<OverlayNameValuePair> getCadxOverlays() {
        // Returns the live Vector itself, so callers' additions and removals change the shared
        // configuration.
        return this._cadxOverlays;
    }

    public Vector<String> getEmailLanguages() {
        return this._email_languages;
    }

    public short get2DViewPrintSide() {
        return this._2DViewPrintSide;
    }

    public void set2DViewPrintSide(short side) {
        this._2DViewPrintSide = side;
    }

    public String getTablePreviewDir() {
        return this._table_preview_dir;
    }

    public void setTablePreviewDir(String _table_preview_dir) {
        this._table_preview_dir = _table_preview_dir;
    }

    public short getCopyMode() {
        return this._copyMode;
    }

    public void setCopyMode(short value) {
        this._copyMode = value;
    }

    public String getDatabaseType() {
        return this._db_type;
    }

    public String getDatabaseCharset() {
        return this._db_charset;
    }

    public String getDoctypeDir() {
        return this._doctype_dir;
    }

    public String getDocumentDir() {
        return this._document_dir;
    }

    @Deprecated
    public String getDocumentDir(String docVersionID) {
        // Passes the document root and the version id to IdGenerator, which builds the
        // subdirectory path.
        return IdGenerator.constructFullPathToSubDir(this._document_dir, docVersionID);
    }

    public String getDocumentThumbnailsDir() {
        // Returns the dedicated thumbnails directory when StringUtils.checkForValue accepts it,
        // and the document directory otherwise.
        return StringUtils.checkForValue(this._document_thumbnails_dir) ? this._document_thumbnails_dir : this._document_dir;
    }

    protected String getDocumentThumbnailsDir(String documentID) {
        // Resolves the root through getDocumentThumbnailsDir first, so the fallback to the
        // document directory also applies to each per-document subpath.
        return IdGenerator.constructFullPathToSubDir(getDocumentThumbnailsDir(), documentID);
    }

    public String getDocumentPerspectivesDir() {
        // Same fallback rule as the thumbnails root: the dedicated directory if checkForValue
        // accepts it, else the document directory.
        return StringUtils.checkForValue(this._document_perspectives_dir) ? this._document_perspectives_dir : this._document_dir;
    }

    protected String getDocumentPerspectivesDir(String docVersionID) {
        // Builds on the resolved perspectives root, so it inherits that fallback.
        return IdGenerator.constructFullPathToSubDir(getDocumentPerspectivesDir(), docVersionID);
    }

    @SuppressWarnings("WeakerAccess")
    public String getViewerDataLocation() {
        return viewerDataLocation;
    }

    @SuppressWarnings("WeakerAccess")
    public String getViewerDataLocation(String docVersionID) {
        // Unlike the thumbnail and perspective variants, there is no fallback; the stored viewer
        // location is used as is.
        return IdGenerator.constructFullPathToSubDir(viewerDataLocation, docVersionID);
    }

    public String getViewerDirOnBackstage() {
        return this._viewdir_on_backstage;
    }

    public String getDatasourceName() {
        return this._ds_name;
    }

    public int getSiteId() {
        return this._site_id;
    }

    public String getTempDir() {
        return this._temp_dir;
    }

    public String getThumbnailDir() {
        return this._thumbnail_dir;
    }

    public void setDatabaseType(String _db_type) {
        this._db_type = _db_type;
    }

    public void setDatabaseCharset(String db_charset) {
        this._db_charset = db_charset;
    }

    public void setDoctypeDir(String _doctype_dir) {
        this._doctype_dir = _doctype_dir;
    }

    public void setDocumentDir(String _document_dir) {
        this._document_dir = _document_dir;
    }

    @SuppressWarnings("SameParameterValue")
    public void setDocumentThumbnailsDir(String dir) {
        this._document_thumbnails_dir = dir;
    }

    @SuppressWarnings("SameParameterValue")
    public void setDocumentPerspectivesDir(String dir) {
        this._document_perspectives_dir = dir;
    }

    public void setViewerDataLocation(String dir) {
        this.viewerDataLocation = dir;
    }

    public void setViewerDirOnBackstage(String dir) {
        this._viewdir_on_backstage = dir;
    }

    public void setDatasourceName(String _ds_name) {
        this._ds_name = _ds_name;
    }

    public void setSiteId(int _site_id) {
        this._site_id = _site_id;
    }

    public void setTempDir(String _temp_dir) {
        this._temp_dir = _temp_dir;
    }

    public void setThumbnailDir(String _thumbnail_dir) {
        this._thumbnail_dir = _thumbnail_dir;
    }

    public String getDatabaseName() {
        return this._db_name;
    }

    public void setDatabaseName(String _db_name) {
        this._db_name = _db_name;
    }

    /**
     * Creates the index directory tree on first access as a side effect of reading the setting.
     */
    public String getIndexDir() throws InvalidIndexParamException {
        try {
            // A null path stored through setIndexDir makes this constructor throw
            // NullPointerException, which the catch below does not handle.
            File indexDirectory = new File(this._index_dir);
            if (!indexDirectory.exists()) {
                // The boolean returned by mkdirs is not checked; the isDirectory test below
                // catches both a failed creation and a path that names an existing plain file.
                indexDirectory.mkdirs();
            }
            if (!indexDirectory.isDirectory()) {
                throw new InvalidIndexParamException("Invalid index root directory");
            }
        } catch (SecurityException ex) {
            // A SecurityException from the file checks is turned into the checked index exception,
            // so callers handle a single exception type.
            throw new InvalidIndexParamException("Error validating index root directory");
        }
        return this._index_dir;
    }

    public String getIndexLang() throws InvalidIndexParamException {
        // Rejects a language that was never set, since the field starts as an empty string; a null
        // stored through setIndexLang would throw NullPointerException here instead.
        if (this._index_lang.length() == 0) {
            throw new InvalidIndexParamException("Invalid index language");
        }
        return this._index_lang;
    }

    public int getIndexOptimizeInt() {
        // A negative interval set through the setter is replaced by 100 and stored back; zero
        // passes through unchanged.
        if (this._index_optimizeInt < 0) this._index_optimizeInt = 100;
        return this._index_optimizeInt;
    }

    public int getNumIndexPoolSearchers() {
        // Values outside 1 to 5 are reset to 2 and written back, so later reads agree; for
        // example, 7 or 0 both become 2, while 5 stays 5.
        if (this._index_numPoolSearchers < 1 || this._index_numPoolSearchers > 5) {
            this._index_numPoolSearchers = 2;
        }
        return this._index_numPoolSearchers;
    }

    public int getIndexMergeFactorRebuild() {
        // The setter has already clamped this value, so the getter does no checking.
        return this._index_merge_factor_rebuild;
    }

    public int getIndexMergeFactorReplace() {
        return this._index_merge_factor_replace;
    }

    public int getIndexMergeFactorUpdate() {
        return this._index_merge_factor_update;
    }

    public int getRamBufferSizeMb() {
        // No range check happens on read or write; whatever setIndexRamBufferSizeMb stored is
        // returned.
        return this._index_ram_buffer_size_mb;
    }

    public int getIndexProjPriorityUpdateThreshold() {
        return this._index_projPriority_updateThreshold;
    }

    public int getIndexProjPriorityUpdateConnectTimeout() {
        return this._index_projPriority_connect_timeout;
    }

    public void setIndexDir(String index_dir) {
        this._index_dir = index_dir;
    }

    public void setIndexLang(String index_lang) {
        this._index_lang = index_lang;
    }

    public void setIndexOptimizeInt(int index_optimizeInt) {
        // Stores any value, including negatives; getIndexOptimizeInt repairs a negative value the
        // next time it is read.
        this._index_optimizeInt = index_optimizeInt;
    }

    public void setNumIndexPoolSearchers(int index_numPoolSearchers) {
        // Accepts any count; getNumIndexPoolSearchers enforces the 1 to 5 range when the value is
        // read.
        this._index_numPoolSearchers = index_numPoolSearchers;
    }

    public void setIndexMergeFactorRebuild(int mergeFactor) {
        // Clamps to a floor of 2: input 1 or 0 stores 2, and input 25 stores 25.
        if (mergeFactor < 2)
            this._index_merge_factor_rebuild = 2;
        else
            this._index_merge_factor_rebuild = mergeFactor;
    }

    public void setIndexMergeFactorReplace(int mergeFactor) {
        // Same floor of 2 as the rebuild merge factor.
        if (mergeFactor < 2)
            this._index_merge_factor_replace = 2;
        else
            this._index_merge_factor_replace = mergeFactor;
    }

    public void setIndexMergeFactorUpdate(int mergeFactor) {
        // Same floor of 2 as the other two merge factors.
        if (mergeFactor < 2)
            this._index_merge_factor_update = 2;
        else
            this._index_merge_factor_update = mergeFactor;
    }

    public void setIndexRamBufferSizeMb(int bufferSize) {
        this._index_ram_buffer_size_mb = bufferSize;
    }

    public void setIndexProjPriorityUpdateThreshold(int index_projPriority_updateThreshold) {
        // Zero or negative input is ignored, so the previous value remains, initially 30.
        if (index_projPriority_updateThreshold <= 0)
            return;
        this._index_projPriority_updateThreshold = index_projPriority_updateThreshold;
    }

    public void setIndexProjPriorityUpdateConnectTimeout(int index_projPriority_connect_timeout) {
        // Non-positive timeouts are ignored and the previous value remains, initially 10.
        if (index_projPriority_connect_timeout <= 0)
            return;
        this._index_projPriority_connect_timeout = index_projPriority_connect_timeout;
    }

    public String getMigrationDir() {
        return this._migration_dir;
    }

    public void setMigrationDir(String string) {
        this._migration_dir = string;
    }

    public void setBackstageTransportURI(String uri) {
        this._backstage_transport_URI = uri;
    }

    public String getBackstageTransportURI() {
        return this._backstage_transport_URI;
    }

    public boolean isUseEmailNotificationServer() {
        return this._useEmailNotificationServer;
    }

    public void setUseEmailNotificationServer(boolean b) {
        this._useEmailNotificationServer = b;
    }


    public boolean isArchivingJDF() {
        return this._backstage_archive_jdf;
    }

    public void setArchivingJDF(boolean b) {
        this._backstage_archive_jdf = b;
    }

    public String getFromEmailAddress() {
        return this._fromEmailAddress;
    }

    public void setFromEmailAddress(String string) {
        this._fromEmailAddress = string;
    }

    public String getCleanupconfigFilename() {
        return this._cleanupconfig_filename;
    }

    public void setCleanupconfigFilename(String _cleanupconfig_filename) {
        this._cleanupconfig_filename = _cleanupconfig_filename;
    }

    public String getEmailnotificationsDir() {
        return this._email_notifications_dir;
    }

    public void setEmailnotificationsDir(String _email_notifications_dir) {
        this._email_notifications_dir = _email_notifications_dir;
    }

    public String getWcstatusesDir() {
        return this._wcstatuses_dir;
    }

    public void setWcstatusesDir(String _wcstatuses_dir) {
        this._wcstatuses_dir = _wcstatuses_dir;
    }

    public String getAvatarDir() {
        return this._avatar_dir;
    }

    public void setAvatarDir(String dir) {
        this._avatar_dir = dir;
    }

    public boolean isAllowDuplicateDocName() {
        return this._allow_duplicate_document_name;
    }

    public void setAllowDuplicateDocName(boolean b) {
        this._allow_duplicate_document_name = b;
    }

    public boolean isValidateHostUrl() {
        return this._validate_host_url;
    }

    public void setValidateHostUrl(boolean b) {
        this._validate_host_url = b;
    }

    public boolean isStoreFilesInBlob() {
        return this._store_files_in_blob;
    }

    public void setStoreFilesInBlob(boolean b) {
        this._store_files_in_blob = b;
    }

    public boolean isAllowSubversion() {
        return this._allow_subversion;
    }

    public void setAllowSubversion(boolean b) {
        this._allow_subversion = b;
    }

    @SuppressWarnings("WeakerAccess")
    public String getCadxconfigFilename() {
        return this._cadxconfig_filename;
    }

    @SuppressWarnings("WeakerAccess")
    public void setCadxconfigFilename(String _cadxconfig_filename) {
        this._cadxconfig_filename = _cadxconfig_filename;
    }

    @SuppressWarnings("WeakerAccess")
    public int getLuceneMaxClauseCount() {
        return this._lucene_max_clause_count;
    }

    public void setLuceneMaxClauseCount(int newValue) {
        // Only positive values replace the current count; 0 or -5 leave it unchanged.
        if (newValue > 0) this._lucene_max_clause_count = newValue;
    }

    @SuppressWarnings("unused")
    public int getContentCacheSize() {
        return this._contentCacheSize;
    }

    public void setContentCacheSize(int value) {
        // Stored without validation, so zero or negative sizes reach any code that reads this
        // value.
        this._contentCacheSize = value;
    }

    @SuppressWarnings("unused")
    public int getContentCacheUserSize() {
        return this._contentCacheUserSize;
    }

    public void setContentCacheUserSize(int value) {
        // Stored without validation, like setContentCacheSize.
        this._contentCacheUserSize = value;
    }

    public void setNDLServerConnection(String ndlServerConnectionURLVal) {
        // Overwrites the default connection URL; the value is not checked, so null or malformed
        // input is stored as given.
        this._ndlConnectionURL = ndlServerConnectionURLVal;
    }

    public String getNDLServerConnection() {
        return this._ndlConnectionURL;
    }

    public void setNDLFontDirUNCPath(String ndlFontsPathUNCVal) {
        // Stored as given; the getter returns it unchanged, as an empty string if it was never
        // set.
        this._ndlFontDirUNC = ndlFontsPathUNCVal;
    }

    public String getNDLFontDirUNCPath() {
        return this._ndlFontDirUNC;
    }
}
