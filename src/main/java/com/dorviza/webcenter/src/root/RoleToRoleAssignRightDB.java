/*
 * Persists rules that let one role assign another, stored as assigner and assignee role-id pairs
 * in Role_To_Role_Assign_Right. Lookups go through a FetchHandler: the FetchHandler overload of
 * getAssignRightsFor queues a pair together with a getAssignRightsForFetcher, whose load runs one
 * select for all queued pairs and sorts the rows back under their pair; the plain overloads make
 * their own FetchHandler and call loadAllAndGet. insert uses that lookup to reuse an existing row
 * for the same pair, reactivating it when soft-deleted, instead of adding a duplicate. The
 * remaining persistence methods add the table name and hand off to BaseObjectDB helpers.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RoleToRoleAssignRightDB extends BaseObjectDB<BaseObject> implements IDestroy
{
    public static final String TABLENAME= "Role_To_Role_Assign_Right";
    public class Columns
    {
        public static final String ASSIGNER_ROLE_ID= "Assigner_RoleId";
        public static final String ASSIGNEE_ROLE_ID= "Assignee_RoleId";
    }
    
    /**
     * The logger is obtained for BaseObjectDB, not for this class.
     */
    private static final Logger _logger= LogMgr.getLogger(BaseObjectDB.class);
    
    /**
     * Requests the assign rights for the given assigner/assignee combination from the given FetchHandler.
     */
    public FetchResult<List<RoleToRoleAssignRight>> getAssignRightsFor(FetchHandler fh, 
                                                                       AppContext ctx, 
                                                                       String assignerRoleId,
                                                                       String assigneeRoleId,
                                                                       boolean includeDeleted)
		throws SQLException
	{
		// Which side is null is fixed in the fetcher, so a null id acts as a wildcard; e.g.
		// assigner "A" with assignee null queues the key (A, null) and selects every right whose
		// assigner is A.
		return fh.requestItem(ctx, new Pair<String,String>(assignerRoleId, assigneeRoleId), new getAssignRightsForFetcher(includeDeleted, assignerRoleId == null, assigneeRoleId == null));	
	}

    /**
     * Each instance holds one filter shape (deleted included or not, and which id sides are
     * wildcards); every pair it loads is read under that same shape.
     */
    public class getAssignRightsForFetcher implements Fetcher<AppContext, Pair<String,String>, List<RoleToRoleAssignRight>>
    {
        private boolean includeDeleted;
        private boolean assignerIdIsNull;
        private boolean assigneeIdIsNull;
        
        public getAssignRightsForFetcher(boolean includeDeleted, boolean assignerIdIsNull, boolean assigneeIdIsNull)
        {
            this.includeDeleted= includeDeleted;
            this.assignerIdIsNull= assignerIdIsNull;
            this.assigneeIdIsNull= assigneeIdIsNull;
        }
        
        @Override
        public String getBulkIdentifier()
        {
            // The identifier differs for each of the eight flag combinations, e.g. the class name
            // followed by "falsefalsetrue" for no deleted rows and a wildcard assignee.
            return getClass().getName() + includeDeleted + assignerIdIsNull + assigneeIdIsNull;
        }

        @Override
        public Map<Pair<String, String>, List<RoleToRoleAssignRight>> load(AppContext ctx, List<Pair<String, String>> idPairs) throws Exception
        {
            // Every requested pair starts with an empty list, so pairs without matching rows still
            // get an entry and the lookup further down always finds a list to add to.
            Map<Pair<String, String>, List<RoleToRoleAssignRight>> result= new HashMap<Pair<String,String>, List<RoleToRoleAssignRight>>();
            for (Pair<String, String> pair : idPairs)
            {
                result.put(pair, new ArrayList<RoleToRoleAssignRight>());
            }

            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(RoleToRoleAssignRightDB.TABLENAME);
            // With both ids known the filter matches exact (assigner, assignee) tuples; otherwise
            // only the known side is filtered by the set of its ids, and with both null no id
            // filter is added, so all rows match.
            if(!assignerIdIsNull && !assigneeIdIsNull)
                formatter.addIdTupleSetWhereField(idPairs, RoleToRoleAssignRightDB.Columns.ASSIGNER_ROLE_ID,RoleToRoleAssignRightDB.Columns.ASSIGNEE_ROLE_ID);
            else if (!assignerIdIsNull)
            {
                List<String> ids = new ArrayList<String>();
                for (Pair<String, String> pair : idPairs)
                {
                    ids.add(pair.getLeft());
                }
                formatter.addIdSetWhereField(ids, RoleToRoleAssignRightDB.Columns.ASSIGNER_ROLE_ID);
            }
            else if (!assigneeIdIsNull)
            {
                List<String> ids= new ArrayList<String>();
                for (Pair<String, String> pair : idPairs)
                {
                    ids.add(pair.getRight());
                }
                formatter.addIdSetWhereField(ids, RoleToRoleAssignRightDB.Columns.ASSIGNEE_ROLE_ID);
            }
            // Soft-deleted rows are kept out unless the caller asked for them, which insert does.
            if (!includeDeleted)
                formatter.addBooleanWhereField(false, "Deleted");
            
            String statementString= formatter.getStatement();
            
            // Try-with-resources closes the statement and result set even when loading a row
            // throws.
            try (Statement s= ctx.getConnection().createStatement();
                 ResultSet rs= s.executeQuery(statementString))
            {
                while (rs.next())
                {
                	RoleToRoleAssignRight element= new RoleToRoleAssignRight();
                    if (loadData(rs, element)) 
                    {
                        // The key is rebuilt in the same shape the request was queued with: with
                        // only the assigner known, a row (A, B) is filed under (A, null); with
                        // both ids unknown every row falls under (null, null).
                        Pair<String,String> idPair= new Pair<String,String>(null, null);
                    	if (!assignerIdIsNull && !assigneeIdIsNull)
                        	idPair= new Pair<String,String>(element.getAssignerRoleId(), element.getAssigneeRoleId());
                        else if (!assignerIdIsNull)
                        	idPair= new Pair<String,String>(element.getAssignerRoleId(), null);
                        else if (!assigneeIdIsNull)
                        	idPair= new Pair<String,String>(null, element.getAssigneeRoleId());
                        // Rows that loadData rejects are skipped and appear in no list.
                        result.get(idPair).add(element);
                    }
                    
                }        
            }
            catch (SQLException ex)
            {
                // Logged with the statement text, then rethrown unchanged.
                _logger.logp(Level.SEVERE, null, "getAssignRightsFor", statementString, ex);
                throw ex;
            }
            catch (RuntimeException ex)
            {
                _logger.logp(Level.SEVERE, null, "getAssignRightsFor", statementString, ex);
                throw ex;
            }
            
            return result;
        }
        
    }
    
	/**
	 * Returns all given assign rights for the corresponding assignerRoleId, assigneeRoleId combination.
	 * If either assignerRoleId or assigneeRoleId is null, all combinations of that kind are returned.
	 *
     * @param ctx
     * @param assignerRoleId
     * @param assigneeRoleId
     * @param includeDeleted Boolean if deleted rules should be included 
     * @return 
     * @throws SQLException
     */
    public List<RoleToRoleAssignRight> getAssignRightsFor(AppContext ctx, String assignerRoleId, String assigneeRoleId, boolean includeDeleted) throws SQLException
    {
    	FetchHandler fh= new FetchHandler();
    	try
    	{
        	// loadAllAndGet runs the single queued request at once and returns its list.
        	return fh.loadAllAndGet(getAssignRightsFor(fh, ctx, assignerRoleId, assigneeRoleId, includeDeleted));
    	}
    	catch(SQLException e)
    	{
    		// SQLExceptions keep their type; any other checked or runtime exception is wrapped in
    		// an SQLException to fit the signature.
    		throw e;
    	}
    	catch(Exception e)
    	{
    		throw new SQLException(e);
    	}    	
    }
    	
    /**
     * Returns all given existing (non-deleted) assign rights for the corresponding assignerRoleId, assigneeRoleId combination.
     * If either assignerRoleId or assigneeRoleId is null, all combinations of that kind are returned.
     *
     * @param ctx
     * @param assignerRoleId
     * @param assigneeRoleId
     * @return List of RoleToRoleAssignRight
     * @throws SQLException
     */
    public List<RoleToRoleAssignRight> getAssignRightsFor(AppContext ctx, String assignerRoleId, String assigneeRoleId) throws SQLException
    {
    	// Passes false, so only rights not marked as deleted are returned.
    	return getAssignRightsFor(ctx, assignerRoleId, assigneeRoleId, false);
    }

    @Override
    protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
    {
        boolean retval= false;
        // The two role ids are read only after the base fields have loaded successfully; a false
        // result leaves them unset.
        retval= super.loadData(rs, object);
        if (retval)
        {
            try
            {
                ((RoleToRoleAssignRight) object).setAssignerRoleId(JdbcUtility.getString(rs, RoleToRoleAssignRightDB.Columns.ASSIGNER_ROLE_ID));
                ((RoleToRoleAssignRight) object).setAssigneeRoleId(JdbcUtility.getString(rs, RoleToRoleAssignRightDB.Columns.ASSIGNEE_ROLE_ID));
                object.successfulUpdate();
                retval= true;
            }
            catch (SQLException ex)
            {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }
            catch (RuntimeException ex)
            {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }
        }
        return retval;
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) 
    {
        try
        {
            RoleToRoleAssignRight setupObj= (RoleToRoleAssignRight) object;
            // Written on every save, so a reactivated or deleted state reaches the table.
            formatter.addBooleanField("Deleted", object.isDeleted());
            formatter.addStringField(RoleToRoleAssignRightDB.Columns.ASSIGNEE_ROLE_ID, setupObj.getAssigneeRoleId(), false);
            formatter.addStringField(RoleToRoleAssignRightDB.Columns.ASSIGNER_ROLE_ID, setupObj.getAssignerRoleId(), false);
        }
        catch (Exception ex)
        {
            _logger.log(Level.SEVERE, "setupData", ex);
            // Every failure, runtime ones included, is wrapped in a new RuntimeException because
            // the signature declares none.
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
    {
    	// Do nothing
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter)
    {
    	// Do nothing
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException 
    {
        try
        {
            // Logged and rethrown, so the caller still receives the SQLException.
            BaseObjectDB.destroy(ctx, Id, RoleToRoleAssignRightDB.TABLENAME);
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "destroy", ex);
            throw ex;
        }
    }
    

    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException 
    {
        return super.load(ctx, RoleToRoleAssignRightDB.TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
    {
        super.update(ctx, RoleToRoleAssignRightDB.TABLENAME, base);
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject object) throws SQLException, Exception, NameConflictException
    {
    	// reuse an existing record for the same assigner/assignee combination instead of inserting a duplicate
    	RoleToRoleAssignRight right= (RoleToRoleAssignRight)object;
    	// Deleted rows are included so a soft-deleted right for the same pair can be revived; a
    	// null id on either side widens this lookup to a wildcard for that side.
    	List<RoleToRoleAssignRight> assignRights = getAssignRightsFor(ctx, right.getAssignerRoleId(), right.getAssigneeRoleId(), true);
    	// When any row exists nothing is inserted; if the first one is still active the method
    	// returns without changing the object, and the passed Id is not used.
    	if (assignRights.size() > 0) 
    	{
    		// reactivate record
    		if ( assignRights.get(0).isDeleted() ) 
    		{
    			// Example: a deleted row R1 exists for (A, B); it is undeleted, Id becomes R1, and
    			// the object is cleared and reloaded so it reflects the stored row rather than the
    			// caller's values.
    			unmarkAsDeleted(ctx, assignRights.get(0).getObjectID(), TABLENAME);
  				Id = assignRights.get(0).getObjectID();
  				// re-read this record
  				right.clear();
  				load(ctx, Id, right);
    		}
    	} 
    	else
    	{
    		// no other record exists for this assigner/assignee combo
    		super.insert(ctx, RoleToRoleAssignRightDB.TABLENAME, Id, object);
    	}
    }
    
    /**
     * mark this record as deleted
     *
     * @param ctx
     * @param Id
     * @throws SQLException
     * @throws SQLForeignKeyException
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException
    {
        // Soft-deletes through the base helper with only this table's name.
        markAsDeleted(ctx, Id, RoleToRoleAssignRightDB.TABLENAME);
    }

}
