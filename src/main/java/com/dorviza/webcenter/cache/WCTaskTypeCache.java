/*
 * Caches fully loaded task-type views in a Guava cache keyed by task type id plus its
 * last-modified time. The public get reads the modification timestamp from the database, builds
 * the key, and on a miss the private get assembles the task type with its XML blobs,
 * specifications, checklist and status list. Because the timestamp is part of the key, an edited
 * task type gets a new key and is reloaded. The old entry is never looked up again and leaves
 * through expiry, weight eviction or soft-reference collection.
 */
package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;
import com.dorviza.webcenter.src.root.WcTaskTypeStatusMgrDB;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.Weigher;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCTaskTypeCache {

    private static final Logger log = LogMgr.getLogger(WCTaskTypeCache.class);

    private static final int NRDAYSTOKEEPINCACHE = 1;
    // simple cache size keeper (in bytes) -> 50MB
    private static final int CACHE_SIZE = 50 * 1024 * 1024;
    /**
     * Public, so other code can read or invalidate entries directly.
     */
    public static final Cache<WCTaskTypeCache.CacheKey, WcTaskTypeView> taskType;

    static {
        // Entries expire one day after their last access, values are held softly so the garbage
        // collector may drop them under memory pressure, and total weight is capped at CACHE_SIZE
        // bytes as measured by the weigher.
        taskType = CacheBuilder.newBuilder()
                .expireAfterAccess(NRDAYSTOKEEPINCACHE, TimeUnit.DAYS)
                .concurrencyLevel(10)
                .softValues()
                .maximumWeight(CACHE_SIZE)
                .weigher(new Weigher<CacheKey, WcTaskTypeView>() {
                    @Override
                    public int weigh(CacheKey key, WcTaskTypeView value) {
                        // Only the layout XML byte length counts; a view whose layout XML is null
                        // weighs zero, so such entries are bounded only by expiry and soft
                        // references.
                        if ((value != null) && (value.getTaskType().getLayoutXML() != null)) {
                            return value.getTaskType().getLayoutXML().length;
                        }
                        return 0;
                    }
                })
                .build();
    }

    /**
     * Both fields must be non-null, since hashCode and equals call methods on each of them without
     * checks.
     */
    public static class CacheKey {
        final String taskTypeID;
        final Long taskTypeModDate;

        public CacheKey(String taskTypeIDValue, Long timestamp) {
            this.taskTypeID = taskTypeIDValue;
            this.taskTypeModDate = timestamp;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal keys hash alike.
            return taskTypeID.hashCode() ^ taskTypeModDate.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof CacheKey) {
                CacheKey other = (CacheKey) obj;
                return (this.taskTypeID.compareTo(other.taskTypeID) == 0) && this.taskTypeModDate.equals(other.taskTypeModDate);
            } else {
                return false;
            }

        }
    }

    private static WcTaskTypeView get(final AppContext ctx, final String taskTypeID, final WCTaskTypeCache.CacheKey key) throws ExecutionException {
        // Guava runs this loader only on a miss and makes concurrent callers for the same key wait
        // on one load; a checked exception from the loader reaches the caller wrapped in
        // ExecutionException.
        return taskType.get(key, new Callable<WcTaskTypeView>() {
            @Override
            public WcTaskTypeView call() throws Exception {

                final WcTaskTypeView taskTypeView = new WcTaskTypeView();

                WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
                WcTaskType taskType = new WcTaskType();
                // The load's outcome is judged by isLoaded; when the task type is not found, a
                // view with no task type set is still returned and cached under this key.
                taskTypeDB.load(ctx, taskTypeID, taskType);
                if (taskType != null && taskType.isLoaded()) {
                    // Each XML blob is fetched with its own query, and a null result leaves the
                    // matching setter uncalled.
                    byte[] workflowXML = taskTypeDB.loadWorkflowXML(ctx, taskTypeID);
                    if (workflowXML != null) {
                        taskType.setWorkflowXML(workflowXML);
                    }
                    byte[] docCreationXML = taskTypeDB.loadDocCreationSetupXML(ctx, taskTypeID);
                    if (docCreationXML != null) {
                        taskType.setDocCreationConfigXML(docCreationXML);
                    }
                    byte[] docRenderingXML = taskTypeDB.loadDocRenderingSetupXML(ctx, taskTypeID);
                    if (docRenderingXML != null) {
                        taskType.setDocRenderingConfigXML(docRenderingXML);
                    }
                    byte[] specLayoutXML = taskTypeDB.loadLayoutXML(ctx, taskTypeID);
                    if (specLayoutXML != null) {
                        taskType.setLayoutXML(specLayoutXML);
                    }
                    // Specifications are loaded twice, as entities for the task type and as views
                    // for the view; an empty list skips the setter in both cases.
                    List<WcTaskTypeSpecification> specs = taskTypeDB.loadSpecifications(ctx, taskTypeID);
                    if (!specs.isEmpty()) {
                        taskType.setSpecifications(specs);
                    }
                    Vector<WcTaskTypeSpecificationView> specListView = new Vector<WcTaskTypeSpecificationView>();
                    taskTypeDB.loadSpecifications(ctx, taskTypeID, specListView, null);
                    if (!specListView.isEmpty()) {
                        taskTypeView.setSpecList(specListView);
                    }
                    // Unlike the specifications, the checklist is set even when empty.
                    Vector<WcTaskTypeChecklistItem> checkList = new Vector<WcTaskTypeChecklistItem>();
                    taskTypeDB.loadChecklist(ctx, taskTypeID, checkList);
                    taskType.setChecklist(checkList);
                    WcTaskTypeStatusMgrDB wcTaskTypeStatusMgrDB = new WcTaskTypeStatusMgrDB();
                    Vector<WcTaskTypeStatus> statusList = new Vector<WcTaskTypeStatus>();
                    wcTaskTypeStatusMgrDB.loadTaskTypeStatusList(ctx, taskTypeID, statusList);
                    if (statusList != null) {
                        taskType.setStatusList(statusList);
                    }

                    taskTypeView.setTaskType(taskType);
                }
                // Logged on every miss, including one where the task type was not found.
                log.log(Level.INFO, "Loading taskType " + taskTypeID + " in the cache");
                return taskTypeView;
            }
        });
    }

    /**
     * Every call queries the modification timestamp before touching the cache, so even a hit costs
     * one query; callers must handle the null returned when no timestamp exists.
     */
    public static WcTaskTypeView get(AppContext ctx, String taskTypeID) throws ExecutionException, SQLException {
        WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
        Timestamp lastMod = wcTaskTypeDB.getModifiedTimeStamp(ctx, taskTypeID, "WCTask_type");
        if (lastMod == null) {
            // no modification time known for this task type
            return null;
        }
        // The key pairs the id with the timestamp in milliseconds; if T1 is cached under 1000 and
        // then edited to 2000, the new key misses and T1 is reloaded.
        return get(ctx, taskTypeID, new CacheKey(taskTypeID, Long.valueOf(lastMod.getTime())));
    }
}
