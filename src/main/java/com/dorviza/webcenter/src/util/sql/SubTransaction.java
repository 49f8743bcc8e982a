package com.dorviza.webcenter.src.util.sql;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.vm.StackTools;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents a sql savepoint embedded in backing sql transaction,
 * or represents actual sql transaction. Do not call Connection.commit/rollback/
 * start a new transaction until all <C>SubTransaction</C> objects,
 * that were created before are fully closed.
 * <P>If autocommit is enabled on the connection when the SubTransaction is created,
 * a real transaction is started; otherwise a virtual transaction backed by
 * a savepoint is started under the parent SubTransaction returned by the connection.
 * </P>
 */
public class SubTransaction {
    private final static Logger log = LogMgr.getLogger(SubTransaction.class);
    public final static String SOURCE = SubTransaction.class.getCanonicalName();
    
    /**
     * Shared by all connections, so ids are unique across the whole JVM and not just within one
     * connection.
     */
    private static final AtomicLong counter = new AtomicLong(0);
    
    /**
     * Implementation of the CommitInfo interface that reports
     * the state of the enclosing SubTransaction.
     */
    private class CommitInfoImpl implements TransactionEventListener.CommitInfo{
        final TransactionEventListener.Type type;
        CommitInfoImpl(TransactionEventListener.Type type){
            this.type = type;
        }
        @Override
        public TransactionEventListener.Type type() {
            return this.type;
        }

        @Override
        public boolean real() {
            // True only for the outermost transaction, where a commit reaches the database.
            return oldAutoCommitVal;
        }

        @Override
        public int level() {
            return level;
        }
        
        @Override
        public String toString(){
            return "Commit Info; type: "+type+
                    "; real: "+real()+
                    "; level: "+level();
        }
    }
    
    /**
     * Flag that indicates whether we
     * already performed end of our life.
     */
    private boolean closed = false;
    private final Connection connection;
    /**
     * If not the outermost SubTransaction,
     * saves the sql Savepoint created against
     * backing sql connection.
     */
    private Savepoint savepoint;
    /**
     * Place where the sub-transaction was started.
     */
    protected final Throwable initPoint;
    
    /**
     * Unique id taken from a global counter.
     */
    private final long id;
    
    /**
     * Ids of the chain of parents, e.g. 0->3->7.
     * Only the own id for the outermost transaction.
     */
    private final String idStack;
    
    
    /**
     * Savepoint level, equals to number of ids in idStack minus 1.
     */
    private final int level;
    
    /**
     * Autocommit state at creation; true means this is the
     * outermost, real transaction.
     */
    private final boolean oldAutoCommitVal;
    
    /**
     * Enclosing SubTransaction, null for the outermost one.
     */
    private final SubTransaction parent;
    
    //--- listeners ---
    private final ArrayList<TransactionEventListener>
            rollbackListeners = new ArrayList<>(),
            commitListeners = new ArrayList<>();
    //--- end listners ---
    //--- constructor ---
    /**
     * Starts a real transaction if autocommit is enabled,
     * otherwise a virtual transaction under the parent given by the connection.
     * @param connection sql connection to use backing sql transaction
     * @throws SQLException on failure to get current autocommit value,
     * or failure to start the transaction on the connection.
     */
    protected SubTransaction(Connection connection) throws SQLException{
        // The id is taken first so that every log line, including those from a failed start, can
        // name this object.
        this.id = counter.getAndIncrement();
        this.connection = connection;
        // Records where this object was created; lateClose() logs it so a transaction left open
        // can be traced back to the code that opened it.
        this.initPoint = new Throwable("Transaction was inited here");
        StackTools.trimStack(initPoint);
        // Read once at creation, this value fixes for the whole life of the object whether it is a
        // real transaction or a savepoint-backed one.
        this.oldAutoCommitVal = connection.getAutoCommit();
        try {
            if (oldAutoCommitVal){
                connection.startRealTransaction(this);
                this.parent = null;
                this.idStack = ""+id;
                this.level = 0;
                log.log(Level.INFO, "transaction start"
                        +"; id: "+this.id
                        +"; type: change autocommit"
                        +"; idStack: "+this.idStack);
            }else{
                Pair<SubTransaction, Savepoint> pair = connection.startVirtualTransAction(this);
                this.savepoint = pair.getRight();
                this.parent = pair.getLeft();
                // Example: a parent with idStack "0->3" and a new id 7 gives "0->3->7" and level
                // 2.
                this.idStack = this.parent.idStack+"->"+this.id;
                this.level = this.parent.level+1;
                log.log(Level.INFO, "transaction start"
                        +"; id: "+this.id
                        +"; type: set savepoint"
                        +"; idStack: "+this.idStack);
            }
        } catch (SQLException e1) {
            // Marking the half-built object closed stops finalize() and lateClose() from trying to
            // commit or end it later.
            closed = true;
            log.log(Level.SEVERE, "failed to create subtransaction"
                    +"; id: "+id
                    , e1);
            try {
                // Only a real start changes autocommit, so it is put back to true only when it was
                // true at entry; a failure here is chained onto the original exception.
                if (oldAutoCommitVal){
                    connection.setAutoCommitImpl(true);
                }
            } catch (SQLException e2) {
                e1.setNextException(e2);
                log.log(Level.SEVERE, "failed to revert autocommit state"
                        +"; id: "+id
                        , e2);
            }
            throw e1;
        } catch (RuntimeException e1){
            closed = true;
            log.log(Level.SEVERE, "failed to create subtransaction, runtime exception"
                    +"; id: "+id
                    , e1);
            throw e1;
        }
    }
    //--- end constructor ---

    /**
     * Does a real commit if this is the outermost transaction,
     * otherwise sets a new savepoint; then informs the listeners.
     * @throws SQLException if the commit or the new savepoint failed,
     * or if the SubTransaction is already closed.
     */
    public void commit() throws SQLException{
        checkClosed();
        //inform all listeners, decide later whether is real.
        TransactionEventListener.CommitInfo info = new CommitInfoImpl(TransactionEventListener.Type.COMMIT);
        try{
            if (oldAutoCommitVal){
                try{
                    connection.commitImpl();
                    log.log(Level.INFO, "transaction commit"
                        +"; id: "+id
                        +"; type: sql commit");
                }
                catch (SQLException e) {
                    log.log(Level.SEVERE, "failed to do real commit"
                        +"; id: "+id
                        , e); 
                    throw e;
                }
            }else{
                try{
                    // For a nested transaction, commit means moving the savepoint forward, so a
                    // later rollback() undoes only the work done after this point.
                    savepoint = connection.setSavepoint();
                    log.log(Level.INFO, "transaction commit"
                        +"; id: "+id
                        +"; type: new savepoint");
                }catch (SQLException e){
                    log.log(Level.SEVERE, "failed to create new savepoint"
                        +"; id: "+id
                        , e);
                    throw e;
                }
            }
            informListeners(info);
        }catch (SQLException e){
            // Listeners hear about the failure through the exception variant, and the original
            // SQLException still reaches the caller.
            informListeners(info, e);
            throw e;
        }
    }
    
    /**
     * Does a real rollback if this is the outermost transaction,
     * otherwise rolls back to the savepoint and sets a new one; then informs the listeners.
     * @throws SQLException if the rollback failed,
     * or if the SubTransaction is already closed.
     */
    public void rollback() throws SQLException{
        checkClosed();
        
        //inform all listeners/decide later whether is real.
        TransactionEventListener.CommitInfo info = new CommitInfoImpl(TransactionEventListener.Type.ROLLBACK);
        
            try{
                if (oldAutoCommitVal){
                    try{
                        connection.rollbackImpl();
                        log.log(Level.INFO, "transaction rollback"
                            +"; id: "+id
                            +"; type: sql rollback");
                    }
                    catch (SQLException e) {
                        log.log(Level.SEVERE, "failed to do real rollback"
                            +"; id: "+id
                            , e); 
                        throw e;
                    }
                }else{
                    try{
                        connection.rollback(savepoint);
                        log.log(Level.INFO, "transaction rollback"
                            +"; id: "+id
                            +"; type: savepoint rollback");
                        // A new savepoint is set after the rollback, so a later rollback() undoes
                        // only the work done after this point.
                        savepoint = connection.setSavepoint();
                    }catch (SQLException e){
                        log.log(Level.SEVERE, "failed to release savepoint"
                            +"; id: "+id
                            , e);
                        throw e;
                    }
                }
                informListeners(info);
            }catch (SQLException e){
                informListeners(info, e);
                throw e;
            }
    }
    
    
    /**
     * Commits and ends the transaction on the backing connection.
     * Does nothing if already closed.
     * @throws SQLException on failure to commit or to report close to backing Connection object.
     */
    public void close()throws SQLException{
        if (closed)
            return;
        SQLException firstException = null;
        // commit() runs before closed is set, so checkClosed() lets it through.
        try{
            commit();
        }catch (SQLException e){
            log.log(Level.SEVERE, "failed to commit"
                +"; id: "+id
                , e);
            firstException = e;
        }finally{
            // Ending the transaction on the connection happens even when the commit failed; later
            // SQLExceptions are chained onto the first one.
            try {
                if (this.oldAutoCommitVal){
                    connection.endRealTransaction(this);
                    log.log(Level.INFO, "transaction close"
                        +"; id: "+id
                        +"; type: change autocommit");
                }else{
                    connection.endVirtualTransAction(this);
                    log.log(Level.INFO, "transaction close"
                        +"; id: "+id
                        +"; type: virtual");
                }
            }catch (SQLException e){
                log.log(Level.SEVERE, "failed to set autocommit to true"
                    +"; id: "+id
                    , e);
                if (firstException==null){
                    firstException = e;
                }else{
                    firstException.setNextException(e);
                }
            }catch (RuntimeException e1){
                log.log(Level.SEVERE, "failed to close subtransaction, runtime exception"
                    +"; id: "+id
                    , e1);
                throw e1;
            }finally{
                // Set in every case, including a RuntimeException, so a second close() or
                // lateClose() does nothing.
                closed = true;
            }
        }
        if (firstException != null) throw firstException;
    }
    
    /**
     * Closes the transaction if it was left open, reporting it to the logs.
     */
    @Override
    protected void finalize() throws Throwable{
        lateClose("finallize");
        super.finalize();
    }
    
    /**
     * To clean up the transaction if it was not closed.
     * Called by finalize().
     * @param cause Name for the logs, describing the reason of the operation.
     */
    protected void lateClose(String cause){
        if (!closed){
            log.log(Level.WARNING, "transaction closed by "+cause
                +"; id: "+id
                , initPoint);
            try {
                close();
            } catch (Exception e) {
                // initCause works only once per Throwable; this branch runs at most once because
                // close() always marks the object closed.
                initPoint.initCause(e);
                log.log(Level.SEVERE, "close threw exception"
                    +"; id: "+id
                    , initPoint);
            }
        }
    }
    
    private void checkClosed() throws SQLException{
        if (closed)
            throw new SQLException("SubTransaction already closed");
    }
    
    @Override
    public String toString(){
        return "transaction start; id: "+id
            +"; type: "+(oldAutoCommitVal?"real":"virtual")
            +"; idStack: "+idStack;
    }
    
    //--- Implementation of listeners ---
    /**
     * Adds a listener to the sub transaction
     * and to all its parents.
     * The same instance of the listener cannot be registered twice.
     * @param l
     * @throws SQLException if the SubTransaction was already closed
     * (already did the commit/rollback stuff).
     */
    public void addListener(TransactionEventListener l) throws SQLException{
        checkClosed();
        // A listener is stored only under the types it reports in interest(); the contains checks
        // keep an instance from being stored twice.
        for (TransactionEventListener.Type t : l.interest()){
            switch (t){
            case COMMIT : {
                if (!commitListeners.contains(l))
                    commitListeners.add(l);
            }break;
            case ROLLBACK : {
                if (!rollbackListeners.contains(l))
                    rollbackListeners.add(l); 
            }break;
            }
        }
        // Registration climbs the parent chain, so a listener added to a nested transaction is
        // also held by every enclosing one up to the outermost.
        if (parent!=null)
            parent.addListener(l);
    }
    
    /**
     * Used to unregister a listener.
     * Fails silently if the listener was never registered.
     * The listener can be afterwards registered again.
     * @param l
     * @throws SQLException  if the SubTransaction was already closed
     * (already did the commit/rollback stuff).
     */
    public void removeListener(TransactionEventListener l) throws SQLException{
        // The call reaches the parent only when something was removed here, so an unknown listener
        // never touches the parents.
        checkClosed();
        // non-short-circuit operators: the listener is removed from both lists even without a parent
        if (parent!=null & (commitListeners.remove(l)|rollbackListeners.remove(l)))
            parent.removeListener(l);
    }
    
    /**
     * Informs the registered listeners that commit/rollback command
     * has been received, delivering them the exact information
     * about what type of command and whether it really will commit changes to database.
     */
    private void informListeners(final TransactionEventListener.CommitInfo info)
            throws SQLException{
        Exception r = null;
        // The lists are copied to arrays before anything is removed, because removeListener and
        // clear change them during the loops.
        final TransactionEventListener[] toInform;
        // On rollback, removeListener also removes each listener from every parent, so no
        // enclosing transaction reports it later.
        if (info.type()==TransactionEventListener.Type.ROLLBACK){
            final TransactionEventListener[] toRemove = commitListeners
                .toArray(new TransactionEventListener[commitListeners.size()]);
            toInform = rollbackListeners
                .toArray(new TransactionEventListener[rollbackListeners.size()]);
            try{
                for (TransactionEventListener tel : toRemove){
                    removeListener(tel);
                }
                for (TransactionEventListener tel : toInform){
                    removeListener(tel);
                }
            }catch (SQLException e){
                log.log(Level.SEVERE, "id: "+id+"; tried to to inform listeners on a closed transaction", e);
                throw new IllegalStateException("tried to to inform listeners on a closed transaction", e);
            }
        }else{
            // On commit, only this object's lists are cleared; the parents keep the listeners and
            // inform them again when they commit.
            rollbackListeners.clear();
            toInform = commitListeners
                .toArray(new TransactionEventListener[commitListeners.size()]);
            commitListeners.clear();
        }
        for (TransactionEventListener tel : toInform){
            // Each callback runs inside its own new SubTransaction: a RuntimeException from the
            // listener rolls that work back, and close() commits it otherwise.
            final SubTransaction subtransaction = getSubTransaction(connection);
            try{
                tel.commitEvent(info);
            }catch (RuntimeException e){
                if (r==null){
                    log.log(Level.SEVERE, "id: "+id+"; runtime exeption when reporting to event listener, will rethrow when done", e);
                    r = e;
                }else {
                    log.log(Level.SEVERE, "id: "+id+"; another runtime exeption when reporting to event listener, only first will be rethrown", e);
                }
                subtransaction.rollback();
            }finally{
                subtransaction.close();
                // For the outermost transaction, a real commit follows each callback so that the
                // listener's work is saved to the database.
                if (info.real()){
                    try{
                        connection.commitImpl();
                        log.log(Level.INFO, "transaction real commit after reporting to event listener"
                            +"; id: "+id
                            +"; type: sql commit");
                    }
                    catch (SQLException e) {
                        log.log(Level.SEVERE, "failed to do real commit after reporting to event listener"
                            +"; id: "+id
                            , e);
                        if (r==null){
                            log.log(Level.SEVERE, "id: "+id+"; exeption on real commit after reporting to event listener", e);
                            r = e;
                        }else {
                            log.log(Level.SEVERE, "id: "+id+"; another exeption on real commit after reporting to event listener, only first will be rethrown", e);
                        }
                    }
                }
            }
        }
        // The lists were emptied before the callbacks, so any entry here was added by a listener
        // during them; another commit() informs those, and this repeats until none are added.
        if (!rollbackListeners.isEmpty()||!commitListeners.isEmpty()){
            try{
                commit();
            }catch(SQLException e){
                if (r==null){
                    log.log(Level.SEVERE, "id: "+id+"; exeption on recursive commit", e);
                    r = e;
                }else {
                    log.log(Level.SEVERE, "id: "+id+"; another exeption on recursive commit, only first will be rethrown", e);
                }
            }catch(RuntimeException re){
                if (r==null){
                    log.log(Level.SEVERE, "id: "+id+"; exeption on recursive commit", re);
                    r = re;
                }else {
                    log.log(Level.SEVERE, "id: "+id+"; another exeption on recursive commit, only first will be rethrown", re);
                }
            }
        }
        // Only the first failure is rethrown; the others were logged above.
        if (r!=null){
            if (r instanceof SQLException) throw (SQLException)r;
            if (r instanceof RuntimeException) throw (RuntimeException)r;
            throw new IllegalStateException("Illegal exception detected",r);
        }
    }
    
    /**
     * Informs listeners about the exception that came to commit/rollback command.
     * Used by commit() and rollback().
     * @param info Description of the command.
     * @param e SQL Exception
     */
    private void informListeners(final TransactionEventListener.CommitInfo info, final SQLException e){
        // Unlike the other overload, this one never throws: errors from removing listeners and
        // from the listeners themselves are only logged, so the caller's SQLException stays the
        // one reported.
        final TransactionEventListener[] toInform;
        if (info.type()==TransactionEventListener.Type.ROLLBACK){
            final TransactionEventListener[] toRemove = commitListeners
                .toArray(new TransactionEventListener[commitListeners.size()]);
            toInform = rollbackListeners
                .toArray(new TransactionEventListener[rollbackListeners.size()]);
            try{
                for (TransactionEventListener tel : toRemove){
                    removeListener(tel);
                }
                for (TransactionEventListener tel : toInform){
                    removeListener(tel);
                }
            }catch (SQLException e1){
                // the order of throwing exceptions dictates
                // that the orignal exception is MUCH more important
                log.log(Level.SEVERE, "id: "+id+"; tried to to inform listeners on a closed transaction", e);
            }
        }else{
            // Only the commit listeners are dropped here; the rollback listeners stay registered
            // after a failed commit.
            toInform = commitListeners
                .toArray(new TransactionEventListener[commitListeners.size()]);
            commitListeners.clear();
        }
        for (TransactionEventListener tel : toInform){
            try{
                tel.exception(info, e);
            }catch (RuntimeException r){
                // the order of throwing exceptions dictates
                // that the orignal exception is MUCH more important
                log.log(Level.SEVERE, "id: "+id
                        +"; runtime exeption when reporing exception to event listener, will swallow since sql exception is more important", r);
            }
        }
    }
    //--- end Implementation of listeners ---

    /**
     * Returns a new instance of subtransaction from a given connection.
     * @param connection
     * @return the new SubTransaction
     * @throws SQLException if the transaction could not be started.
     */
    public static SubTransaction getSubTransaction(Connection connection)
            throws SQLException{
        return new SubTransaction(connection);
    }
}
