package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.WcTaskTypeMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cache that keeps track of whether or not there are any signed workflows.  The workflows would
 * either be task types with a signature, or tasks with a signature in the project tasks.
 * <p>
 * This check touches the DB, so the result is cached for 5 minutes.
 */
public class SignedWorkflowCache {

    /**
     * 300000 ms = 5 × 60 × 1000, i.e. five minutes.
     */
    private static final long _5_MINS = 300000;

    private static Date _lastTimeChecked = null;

    private static boolean _hasSignedWorkflows = false;

    private static final Logger _logger = LogMgr.getLogger(SignedWorkflowCache.class);

    /**
     * The next hasSignedWorkflows call will query the database again whatever the age of the
     * cached value.
     */
    public static void clearCache() {
        _lastTimeChecked = null;
    }

    public static boolean hasSignedWorkflows(AppContext ctx) {

        // An age of exactly five minutes still counts as cached.
        if ((_lastTimeChecked != null) && (timeSinceLastChecked() <= _5_MINS)) {

            // still in cache

        } else {
            // cache has expired, we should refresh
            try {

                boolean hasTaskTypesWithSignature = (new WcTaskTypeMgrDB()).hasTaskTypesWithSignature(ctx);
                boolean hasProjectWcTasksWithSignature = (new ProjectWcTaskMgrDB()).hasTasksWithSignature(ctx);

                _hasSignedWorkflows = hasTaskTypesWithSignature || hasProjectWcTasksWithSignature;
                // The timestamp is set only after both queries succeed. On SQLException the
                // previous value is kept and the next call retries.
                _lastTimeChecked = new Date();  // i.e.  now

            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
        }

        return _hasSignedWorkflows;
    }

    /**
     * Only valid while _lastTimeChecked is non-null; the caller checks that first.
     */
    private static long timeSinceLastChecked() {
        Date now = new Date();
        return now.getTime() - _lastTimeChecked.getTime();
    }

}
