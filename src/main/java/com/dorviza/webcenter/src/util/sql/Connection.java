/*
 * Wraps a JDBC connection so that prepared and callable statements are reused per SQL text,
 * through two bounded, expiring caches whose entries are dynamic proxies around the driver
 * statements. It also tracks nested transactions on a stack of SubTransaction objects. The oldest
 * stack entry is the real transaction, begun with startRealTransaction, which turns auto-commit
 * off. Entries pushed above it are virtual ones marked by savepoints; they end innermost-first, or
 * are late-closed when an outer entry ends. The deprecated JDBC-style commit, rollback and
 * setAutoCommit go through that stack, and close unwinds it, empties both caches so their
 * statements get closed, then closes the driver connection.
 */
package com.dorviza.webcenter.src.util.sql;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.JavaRuntimeTools;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Connection
{
    /**
     * Time out for SQL queries in seconds
     */
    public static final int QUERY_TIMEOUT = (int) Math.round(188.49555921538757);

    /**
     * When set to true, a query timeout will be set to the statement before execute on update, insert, delete
     */
    public static final boolean USE_SQL_UPDTATE_TIMEOUT = Boolean.getBoolean("esko.wcr.sqlupdatetimeout");

    private static final Logger log = LogMgr.getLogger(Connection.class);
    /**
     * Constructor of a generated proxy class implementing PreparedStatement; the
     * prepared-statement cache loader calls it with a StmntInvHandler to wrap each driver
     * statement. It stays null if the reflection in the static initializer fails.
     */
    private static final Constructor<PreparedStatement> prepStmntProxy;
    /**
     * Counterpart of the prepared-statement constructor for proxies implementing
     * CallableStatement, used by the callable-statement cache loader.
     */
    private static final Constructor<CallableStatement> callblStmntProxy;
    /**
     * Driver connection to which every JDBC call in this class is delegated; only close closes it.
     */
    private final java.sql.Connection _conn;

    /**
     * Decides whether a statement fetched from the caches gets QUERY_TIMEOUT. The answer is false
     * in debug mode or when the update-timeout property is off; otherwise it is true for every
     * statement whose trimmed text does not begin with "select" in any letter case. The argument
     * must not be null.
     */
    public static boolean useTimeout(String stmnt)
    {
        if (JavaRuntimeTools.DEBUG)
        {
            return false;
        }
        if (USE_SQL_UPDTATE_TIMEOUT)
        {
            String trim = stmnt.trim();
            // Only the first six characters are compared, and shorter text is compared whole, so "
            // Select 1" gives false while "delete from t" or "sel" gives true.
            if (trim.substring(0, Math.min(6, trim.length())).equalsIgnoreCase("select"))
            {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Writes one INFO record carrying a duration bucket, the duration and the SQL text. The given
     * stack frame becomes the record's source method, so the log points at the code that ran the
     * query rather than at this helper.
     */
    public static void log(Logger log, final String sql, final long duration, StackTraceElement about)
    {
        final String category;

        // Buckets are half-open: 99 ms gives "[<100]", 100 through 499 ms give "[>100]", and 500
        // ms or more give "[>500]".
        if (duration < 100)
        {
            category = "[<100]";
        }
        else
        {
            if (duration < 500)
            {
                category = "[>100]";
            }
            else
            {
                category = "[>500]";
            }
        }
        // String concatenation turns a null frame into the text "null" instead of failing, and the
        // source class is passed as null.
        log.logp(Level.INFO, null, about + "", category + " duration[ms]: " + duration + "; query: " + sql);

    }

    /**
     * Generates the two proxy classes once per class load. A reflection failure is only logged, so
     * loading this class still succeeds, but the constructors then stay null and the cache loaders
     * cannot build proxies.
     */
    static
    {
        Constructor<PreparedStatement> prepStmntProxyHelper = null;
        Constructor<CallableStatement> callblStmntProxyHelper = null;
        try
        {
            // The cast is unchecked because getProxyClass returns a plain Class. The generated
            // class implements only the given interface and is defined in this class's loader.
            Class<PreparedStatement> prepStmntProxyClass =
                    (Class<PreparedStatement>) Proxy.getProxyClass(Connection.class.getClassLoader(), PreparedStatement.class);
            prepStmntProxyHelper = prepStmntProxyClass.getConstructor(InvocationHandler.class);
            Class<CallableStatement> callblStmntProxyClass =
                    (Class<CallableStatement>) Proxy.getProxyClass(Connection.class.getClassLoader(), CallableStatement.class);
            callblStmntProxyHelper = callblStmntProxyClass.getConstructor(InvocationHandler.class);
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, "problem with reflection", e);
        }
        // A static final field may be assigned only once, so the helper locals carry either the
        // constructors found or null out of the try block.
        prepStmntProxy = prepStmntProxyHelper;
        callblStmntProxy = callblStmntProxyHelper;

    }

    /**
     * Formatters handed to every Statement built by createStatement; the setters may swap them
     * later. getCurrentOpenCursors also checks the select formatter's type to skip the cursor
     * query.
     */
    private SqlSelectFormatter _selFormatter = null;
    private SqlUpdateFormatter _updFormatter = null;

    /**
     * Open transactions with the newest at the head: push and peek work on the innermost one,
     * while peekLast gives the oldest, which is the real transaction from startRealTransaction.
     * Entries above it are virtual transactions opened with savepoints.
     */
    private final Deque<SubTransaction> transactionStack = new ArrayDeque<SubTransaction>();

    /**
     * Keeps one proxied PreparedStatement per exact SQL text, at most 50 entries. An entry expires
     * five minutes after it was created, and a fifty-first distinct text evicts an older one. The
     * same instance is handed out for the same text, which is why prepareStatement resets it on
     * each fetch.
     */
    private final LoadingCache<String, PreparedStatement> prepStmntCache = CacheBuilder.newBuilder()
                                                                                       .concurrencyLevel(1)
                                                                                       .expireAfterWrite(5, TimeUnit.MINUTES)
                                                                                       .maximumSize(50)
                                                                                       .removalListener(new RemovalListener<String, PreparedStatement>()
                                                                                           {
                                                                                               @Override
                                                                                               public void onRemoval(RemovalNotification<String, PreparedStatement> notification)
                                                                                               {

                                                                                                   // Runs for every removal, whether by eviction,
                                                                                                   // expiry or the explicit clear in close, and closes
                                                                                                   // the driver statement behind the proxy. A failure
                                                                                                   // while closing is only logged, so the removal still
                                                                                                   // completes.
                                                                                                   try
                                                                                                   {
                                                                                                       PreparedStatement value = notification.getValue();
                                                                                                       final InvocationHandler ih = Proxy.getInvocationHandler(value);
                                                                                                       // Only proxies carrying a StmntInvHandler get closed
                                                                                                       // here; that handler's wrapped field holds the
                                                                                                       // driver statement.
                                                                                                       if (ih instanceof StmntInvHandler)
                                                                                                       {
                                                                                                           ((StmntInvHandler) ih).wrapped.close();
                                                                                                       }
                                                                                                   }
                                                                                                   catch (SQLException e)
                                                                                                   {
                                                                                                       log.log(Level.SEVERE, "Error when closing prepared statement", e);
                                                                                                   }
                                                                                               }
                                                                                           }
                                                                                       )
                                                                                       .build(new CacheLoader<String, PreparedStatement>()
                                                                                       {
                                                                                           // Called by the cache on a miss: the driver prepares
                                                                                           // the SQL text, and the proxy constructor wraps the
                                                                                           // result together with that text. An SQLException
                                                                                           // from the driver escapes unchanged and reaches
                                                                                           // prepareStatement wrapped in an ExecutionException.
                                                                                           // Reflection failures are logged and rethrown as
                                                                                           // RuntimeException, which Guava passes on in its own
                                                                                           // unchecked exception instead.
                                                                                           @Override
                                                                                           public PreparedStatement load(String key) throws SQLException
                                                                                           {
                                                                                               // Wrap the JDBC statement in a proxy
                                                                                               try
                                                                                               {
                                                                                                   return prepStmntProxy
                                                                                                           .newInstance(
                                                                                                                   new StmntInvHandler(
                                                                                                                           key, _conn.prepareStatement(key)
                                                                                                                   )
                                                                                                           );
                                                                                               }
                                                                                               catch (IllegalArgumentException e)
                                                                                               {
                                                                                                   log.log(Level.SEVERE, "provlem with reflection", e);
                                                                                                   throw new RuntimeException(e);
                                                                                               }
                                                                                               catch (InstantiationException e)
                                                                                               {
                                                                                                   log.log(Level.SEVERE, "provlem with reflection", e);
                                                                                                   throw new RuntimeException(e);
                                                                                               }
                                                                                               catch (IllegalAccessException e)
                                                                                               {
                                                                                                   log.log(Level.SEVERE, "provlem with reflection", e);
                                                                                                   throw new RuntimeException(e);
                                                                                               }
                                                                                               catch (InvocationTargetException e)
                                                                                               {
                                                                                                   log.log(Level.SEVERE, "provlem with reflection", e);
                                                                                                   throw new RuntimeException(e);
                                                                                               }
                                                                                           }
                                                                                       });

    /**
     * Same reuse rules as the prepared-statement cache, five minutes and 50 entries, but filled
     * through prepareCall. The two caches are separate, so the same SQL text can be held in both.
     */
    private final LoadingCache<String, CallableStatement> callblStmntCache = CacheBuilder.newBuilder()
                                                                                         .concurrencyLevel(1)
                                                                                         .expireAfterWrite(5, TimeUnit.MINUTES)
                                                                                         .maximumSize(50)
                                                                                         .removalListener(new RemovalListener<String, CallableStatement>()
                                                                                             {
                                                                                                 // Closes the driver statement the same way as for
                                                                                                 // prepared statements; a CallableStatement is also a
                                                                                                 // PreparedStatement, which lets the value be held in
                                                                                                 // that type.
                                                                                                 @Override
                                                                                                 public void onRemoval(RemovalNotification<String, CallableStatement> notification)
                                                                                                 {

                                                                                                     try
                                                                                                     {
                                                                                                         PreparedStatement value = notification.getValue();
                                                                                                         final InvocationHandler ih = Proxy.getInvocationHandler(value);
                                                                                                         if (ih instanceof StmntInvHandler)
                                                                                                         {
                                                                                                             ((StmntInvHandler) ih).wrapped.close();
                                                                                                         }
                                                                                                     }
                                                                                                     catch (SQLException e)
                                                                                                     {
                                                                                                         log.log(Level.SEVERE, "Error when closing callable statement", e);
                                                                                                     }
                                                                                                 }
                                                                                             }
                                                                                         )
                                                                                         .build(new CacheLoader<String, CallableStatement>()
                                                                                         {
                                                                                             // Loader for callable statements with the same
                                                                                             // exception handling as the prepared-statement
                                                                                             // loader: an SQLException from prepareCall surfaces
                                                                                             // through ExecutionException, and reflection
                                                                                             // failures surface as RuntimeException.
                                                                                             @Override
                                                                                             public CallableStatement load(String key) throws SQLException
                                                                                             {
                                                                                                 // Wrap the JDBC statement in a proxy
                                                                                                 try
                                                                                                 {
                                                                                                     return callblStmntProxy
                                                                                                             .newInstance(
                                                                                                                     new StmntInvHandler(
                                                                                                                             key, _conn.prepareCall(key)
                                                                                                                     )
                                                                                                             );
                                                                                                 }
                                                                                                 catch (IllegalArgumentException e)
                                                                                                 {
                                                                                                     log.log(Level.SEVERE, "provlem with reflection", e);
                                                                                                     throw new RuntimeException(e);
                                                                                                 }
                                                                                                 catch (InstantiationException e)
                                                                                                 {
                                                                                                     log.log(Level.SEVERE, "provlem with reflection", e);
                                                                                                     throw new RuntimeException(e);
                                                                                                 }
                                                                                                 catch (IllegalAccessException e)
                                                                                                 {
                                                                                                     log.log(Level.SEVERE, "provlem with reflection", e);
                                                                                                     throw new RuntimeException(e);
                                                                                                 }
                                                                                                 catch (InvocationTargetException e)
                                                                                                 {
                                                                                                     log.log(Level.SEVERE, "provlem with reflection", e);
                                                                                                     throw new RuntimeException(e);
                                                                                                 }
                                                                                             }
                                                                                         });

    public Connection(java.sql.Connection conn, SqlSelectFormatter selFormatter, SqlUpdateFormatter updFormatter) throws SQLException
    {
        _conn = conn;
        // Forcing auto-commit on makes the driver's mode match the empty transaction stack, so the
        // first startRealTransaction begins from a known state.
        _conn.setAutoCommit(true);
        _selFormatter = selFormatter;
        _updFormatter = updFormatter;
    }

    public void setSqlSelectFormatter(SqlSelectFormatter formatter)
    {
        _selFormatter = formatter;
    }

    public void setSqlUpdateFormatter(SqlUpdateFormatter formatter)
    {
        _updFormatter = formatter;
    }

    /**
     * Builds a fresh, uncached Statement on each call. The last argument tells it whether driver
     * auto-commit is off at the moment of creation.
     */
    public Statement createStatement() throws SQLException
    {
        java.sql.Statement jdbcStatement = _conn.createStatement();
        Statement statement = new Statement(jdbcStatement, _selFormatter, _updFormatter, !_conn.getAutoCommit());
        return statement;
    }

    /**
     * Returns the cached proxy for this exact SQL text, creating and caching it on a miss. Every
     * caller asking for the same text receives the same instance, so the clear calls below drop
     * any batch, parameters and warnings left from its previous use.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        PreparedStatement statement;
        try
        {
            statement = prepStmntCache.get(sql);
        }
        catch (ExecutionException e)
        {
            log.log(Level.SEVERE, "exception", e);
            final Throwable cause = e.getCause();
            // Only an SQLException from the driver is rethrown as it is; any other checked cause
            // is wrapped in a RuntimeException. Unchecked loader failures never arrive here,
            // because Guava reports them through its own unchecked exception.
            if (cause instanceof SQLException)
            {
                throw ((SQLException) cause);
            }
            throw new RuntimeException(e);
        }
        statement.clearBatch();
        statement.clearParameters();
        statement.clearWarnings();
        // The timeout is set only when useTimeout allows it; select statements and debug runs get
        // no timeout from this line.
        if (useTimeout(sql))
        {
            statement.setQueryTimeout(QUERY_TIMEOUT);
        }
        return statement;
    }

    /**
     * Callable counterpart of prepareStatement, backed by the callable-statement cache. It uses
     * the same lookup, the same error conversion, the same reset of batch, parameters and
     * warnings, and the same timeout rule.
     */
    public CallableStatement prepareCall(String sql) throws SQLException
    {
        CallableStatement statement;
        try
        {
            statement = callblStmntCache.get(sql);
        }
        catch (ExecutionException e)
        {
            log.log(Level.SEVERE, "exception", e);
            final Throwable cause = e.getCause();
            if (cause instanceof SQLException)
            {
                throw ((SQLException) cause);
            }
            throw new RuntimeException(e);
        }
        statement.clearBatch();
        statement.clearParameters();
        statement.clearWarnings();
        if (useTimeout(sql))
        {
            statement.setQueryTimeout(QUERY_TIMEOUT);
        }
        return statement;
    }

    /**
     * This method is emulating a normal JDBC connection with setAutoCommit supported
     *
     * @param autoCommit
     * @throws SQLException
     * @deprecated use {@link #setAutoCommitImpl(boolean)}
     */
    @Deprecated
    public void setAutoCommit(final boolean autoCommit) throws SQLException
    {
        // Never changes driver auto-commit directly. False asks SubTransaction for a
        // subtransaction bound to this connection and discards the returned object. True only logs
        // a warning, leaving any open transaction to be late-closed by close or by the end of an
        // outer transaction.
        log.warning("old transaction method used");
        if (!autoCommit)
        {
            log.info("Creating a subtransaction automatically");
            SubTransaction.getSubTransaction(this);
        }
        else
        {
            log.warning("Cannot asume it is safe to unstack a transaction, so lateclose warnings expected to follow");
        }
    }

    /**
     * This is an internal method for transactions
     *
     * @param autoCommit
     * @throws SQLException
     */
    void setAutoCommitImpl(final boolean autoCommit) throws SQLException
    {
        // Package-private path that does change driver auto-commit, without any transaction-stack
        // bookkeeping.
        _conn.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws SQLException
    {
        return _conn.getAutoCommit();
    }

    public void setCatalog(String catalog) throws SQLException
    {
        _conn.setCatalog(catalog);
    }

    /**
     * @deprecated use Transaction#rollback()
     */
    @Deprecated
    public void rollback() throws SQLException
    {
        // Acts on the oldest entry, the real transaction, not on the innermost one, and throws an
        // SQLException when no transaction is open.
        log.warning("Deprecated method used");
        if (transactionStack.isEmpty())
        {
            final SQLException exception = new SQLException("rollback used without ongoing transaction");
            log.log(Level.SEVERE, "", exception);
            throw exception;
        }
        transactionStack.peekLast().rollback();
    }

    /**
     * This is an internal method for Transaction#rollback()
     *
     * @throws SQLException
     */
    void rollbackImpl() throws SQLException
    {
        // Rolls back the whole driver transaction directly; the stack is not changed here.
        _conn.rollback();
    }

    /**
     * @deprecated  use Transaction#commit()
     */
    @Deprecated
    public void commit() throws SQLException
    {
        // Commits through the oldest stack entry, the real transaction, and throws an SQLException
        // when no transaction is open; nested virtual transactions are not addressed by this call.
        log.warning("Deprecated method used");

        if (transactionStack.isEmpty())
        {
            final SQLException exception = new SQLException("commit used without ongoing transaction");
            log.log(Level.SEVERE, "", exception);
            throw exception;
        }
        transactionStack.peekLast().commit();
    }

    /**
     * This is an internal method for Transaction#commit()
     *
     * @throws SQLException
     */
    void commitImpl() throws SQLException
    {
        // Commits the driver transaction directly; the stack is not changed here.
        _conn.commit();
    }

    /**
     * Unwinds every open transaction innermost-first, restores auto-commit, then closes the driver
     * connection. The finally block still empties the caches and closes the connection if
     * unwinding or restoring auto-commit throws.
     */
    public void close() throws SQLException
    {
        try
        {
            while (!transactionStack.isEmpty())
            {
                final SubTransaction transaction = transactionStack.peek();
                try
                {
                    // A late close that throws is logged and does not stop the unwinding of the
                    // remaining transactions.
                    transaction.lateClose("connection close");
                }
                catch (Exception e)
                {
                    log.log(Level.SEVERE, "late closing threw exception", e);
                }
                // If lateClose did not already take this entry off the stack, it is popped here,
                // so each pass shrinks the stack and the loop ends.
                if (transaction == transactionStack.peek())
                {
                    transactionStack.pop();
                }
            }
            // Restoring auto-commit leaves the driver connection in the same mode as a newly built
            // Connection.
            _conn.setAutoCommit(true);
        }
        finally
        {
            try
            {
                // Clearing through the map view fires the removal listeners, which close each
                // cached driver statement before the connection itself is closed. A runtime
                // failure here is logged, so the connection still gets closed.
                prepStmntCache.asMap().clear();
                callblStmntCache.asMap().clear();
            }
            catch (RuntimeException e)
            {
                log.log(Level.SEVERE, "Error when clearing statement cache", e);
            }
            _conn.close();
        }

    }

    public boolean isClosed() throws SQLException
    {
        return _conn.isClosed();
    }

    ////////////////////////////////////////////////////////////////////
    //
    //  NON-JDBC methods
    //
    //////////////////////////////////////////////////////////////////////
    public int getCurrentOpenCursors()
    {
        // Counts the cursors that the v$open_cursor view reports for the connection's user name,
        // upper-cased, using a one-off statement instead of the cache. The result stays -1 when
        // the select formatter is the SQL Server one or when the query throws an SQLException.
        int cursors = -1;
        java.sql.PreparedStatement psQuery = null;
        java.sql.ResultSet rs = null;
        String sqlQuery = null;
        String dbUserName = null;

        // the v$open_cursor view is not present for sql server!
        if (_selFormatter instanceof SqlServerSqlSelectFormatter)
        {
            return -1;
        }

        // Num open cursors will be retrieved based on the user name
        try
        {
            java.sql.DatabaseMetaData metaData = _conn.getMetaData();
            dbUserName = metaData.getUserName();

            // Prepare the statement
            sqlQuery = "select count(*) AS COUNT from v$open_cursor where user_name = ?";

            // Create a statement from the input connection
            psQuery = _conn.prepareStatement(sqlQuery);
            // Bind the value of the user name to be used in query
            psQuery.setString(1, dbUserName.toUpperCase());
            // Now fire the query
            rs = psQuery.executeQuery();
            // A count(*) query without grouping yields exactly one row, so this branch reads the
            // count whenever the query itself succeeds.
            if (rs.next())
            {
                cursors = rs.getInt("COUNT");
            }

        }
        catch (java.sql.SQLException e)
        {
            // SQL errors go to standard output instead of the class logger and leave the result at
            // -1.
            System.out.println("SQLException in getCurrentOpenCursors(Connection conn): " + e);
        }
        finally
        {
            // The result set is closed before its statement. A failure while closing is printed
            // with its stack trace and does not change the returned count.
            try
            {
                // Close the resultset and statement
                if (rs != null)
                {
                    rs.close();
                }
                if (psQuery != null)
                {
                    psQuery.close();
                }
            }
            catch (java.sql.SQLException e)
            {
                System.out.println("A SQLException error has occured in getCurrentOpenCursors(Connection conn): " + e.getMessage());
                e.printStackTrace();
            }
        }
        return cursors;
    }

    /**
     * Returns the driver's JDBC isolation-level constant unchanged.
     */
    public int getTransIsolationLevel() throws java.sql.SQLException
    {
        return _conn.getTransactionIsolation();
    }

    /**
     * Package-private savepoint helpers; startVirtualTransAction uses the unnamed form to mark
     * where a virtual transaction begins.
     */
    java.sql.Savepoint setSavepoint() throws SQLException
    {
        return _conn.setSavepoint();
    }

    java.sql.Savepoint setSavepoint(String name) throws SQLException
    {
        return _conn.setSavepoint(name);
    }

    /**
     * Rolls the driver back to the given savepoint only; the transaction stack is left as it is.
     */
    void rollback(java.sql.Savepoint savepoint) throws SQLException
    {
        _conn.rollback(savepoint);
    }

    /**
     * This method is for internal usage from a Transaction
     *
     * @param t
     * @throws SQLException
     */
    void startRealTransaction(SubTransaction t) throws SQLException
    {
        // Begins the outermost transaction and requires an empty stack. Otherwise it throws an
        // IllegalStateException whose cause is the init point of the oldest open transaction. On
        // success it turns driver auto-commit off and pushes t as the only entry.
        if (!transactionStack.isEmpty())
        {
            String msg = "Tried to initialize a real transaction with a non empty transaction stack";
            String msg2 = "; cause is transaction init point of old transaction";

            throw new IllegalStateException(msg + msg2, transactionStack.peekLast().initPoint);
        }
        _conn.setAutoCommit(false);
        transactionStack.push(t);
    }

    /**
     * This method is for internal usage from a Transaction
     *
     * @param t
     * @throws SQLException
     */
    void endRealTransaction(SubTransaction t) throws SQLException
    {
        // t must be the oldest entry, the real transaction. Otherwise an IllegalStateException is
        // thrown, carrying the oldest entry's init point as its cause when the stack is not empty.
        if (transactionStack.peekLast() != t)
        {
            String msg = "Tried to end a real transaction without a matching transaction";
            String msg2 = "; cause is transaction init point of old transaction";

            throw transactionStack.isEmpty() ? new IllegalStateException(msg + msg2) :
                    new IllegalStateException(msg + msg2, transactionStack.peekLast().initPoint);
        }
        // Any virtual transactions still open above t are late-closed innermost-first; the loop
        // ends only once each lateClose call takes its transaction off the stack.
        while (transactionStack.size() > 1)
        {
            transactionStack.peek().lateClose("other transaction");
        }
        transactionStack.pop();
        // By the JDBC rule, switching auto-commit back on while a transaction is pending commits
        // that work, and it leaves the connection in the same mode as before startRealTransaction.
        _conn.setAutoCommit(true);
    }

    /**
     * This method is for internal usage from a Transaction
     *
     * @param t
     * @throws SQLException
     */
    Pair<SubTransaction, Savepoint> startVirtualTransAction(final SubTransaction t) throws SQLException
    {
        // Nests t inside the current innermost transaction. t must not already be on the stack and
        // the stack must not be empty, otherwise an IllegalStateException is thrown. The method
        // sets an unnamed savepoint, pushes t, and returns the previous innermost entry paired
        // with that savepoint.
        if (transactionStack.contains(t))
        {
            String msg = "Tried put a virtual transaction on the stack a second time";
            String msg2 = "; cause is transaction init point of old transaction";

            throw new IllegalStateException(msg + msg2, transactionStack.peekLast().initPoint);
        }
        if (transactionStack.isEmpty())
        {
            String msg = "Tried start a virtual transaction with an empty transaction stack";
            String msg2 = "; cause is transaction init point of old transaction";

            throw new IllegalStateException(msg + msg2);
        }
        // The previous entry is read before the push. With a stack of real R and virtual V1,
        // starting V2 returns V1 with the new savepoint and leaves the stack as V2, V1, R.
        SubTransaction previous = transactionStack.peek();
        final Pair<SubTransaction, Savepoint> result = new Pair<SubTransaction, Savepoint>(previous, setSavepoint());
        transactionStack.push(t);
        return result;
    }

    /**
     * This method is for internal usage from a Transaction
     *
     * @param t
     * @throws SQLException
     */
    void endVirtualTransAction(SubTransaction t) throws SQLException
    {
        // t must be on the stack but must not be the oldest entry, because that is the real
        // transaction and ends through endRealTransaction.
        if (!transactionStack.contains(t))
        {
            String msg = "Tried close a virtual transaction that is not on the stack";
            String msg2 = "; cause is transaction init point of old transaction";

            throw transactionStack.isEmpty() ? new IllegalStateException(msg + msg2) :
                    new IllegalStateException(msg + msg2, transactionStack.peekLast().initPoint);
        }
        if (transactionStack.peekLast() == t)
        {

            String msg = "Tried to end a real transaction as a virtual transaction";
            String msg2 = "; cause is transaction init point of old transaction";

            throw transactionStack.isEmpty() ? new IllegalStateException(msg + msg2) :
                    new IllegalStateException(msg + msg2, transactionStack.peekLast().initPoint);
        }
        // Entries above t are late-closed innermost-first, and as in endRealTransaction the loop
        // advances only because each lateClose takes its transaction off the stack. With a stack
        // of V3, V2, V1, R, ending V1 late-closes V3 and V2, then pops V1, leaving R.
        while (transactionStack.peek() != t)
        {
            transactionStack.peek().lateClose("other transaction");
        }
        // Only t leaves the stack; no savepoint is released or rolled back by this method.
        transactionStack.pop();
    }

    /**
     * Executes an action after a transaction only.
     * <p/>
     * Without an ongoing transaction the action is executed immediately; otherwise it is executed when the
     * real transaction commits. The listener has no way of rolling back the action.
     *
     * @param listener the action to execute
     */
    public void afterTransaction(final EventActionListener listener) throws SQLException
    {
        // With no open transaction the action runs at once on the calling thread. Otherwise it is
        // attached to the innermost transaction, interested only in COMMIT events, and runs when a
        // commit event reports a real commit. Exceptions reported to the listener are ignored.
        if (transactionStack.isEmpty())
        {
            listener.executeAction();
        }
        else
        {
            transactionStack.peek().addListener(new TransactionEventListener()
            {
                @Override
                public void commitEvent(CommitInfo info)
                {
                    if (info.real())
                    {
                        listener.executeAction();
                    }
                }

                @Override
                public void exception(CommitInfo info, Exception e)
                {
                    // ignored
                }

                @Override
                public TransactionEventListener.Type[] interest()
                {
                    return new TransactionEventListener.Type[]{TransactionEventListener.Type.COMMIT};
                }
            });
        }
    }

    /**
     * Does nothing when no transaction is open, so the action is dropped. Otherwise it attaches a
     * listener to the innermost transaction that declares interest only in ROLLBACK events and
     * runs the action from commitEvent when the reported info is real.
     */
    public void onTransactionRollback(final EventActionListener listener) throws SQLException
    {
        if (!transactionStack.isEmpty())
        {
            transactionStack.peek().addListener(new TransactionEventListener()
            {
                @Override
                public void commitEvent(CommitInfo info)
                {
                    if (info.real())
                    {
                        listener.executeAction();
                    }
                }

                @Override
                public void exception(CommitInfo info, Exception e)
                {
                    // ignored
                }

                @Override
                public TransactionEventListener.Type[] interest()
                {
                    return new TransactionEventListener.Type[]{TransactionEventListener.Type.ROLLBACK};
                }
            });
        }
    }
}
