/*
 * Reads and writes rows of the Characteristics_Map table, each linking a code, a full path and a
 * location to a characteristic ID. The lookups build a SELECT through the context's shared select
 * formatter, clearing it first, and run it on the context's connection. Each row is filled by
 * loadData and flagged loaded and unmodified before it is returned. findCharacteristicId and
 * findCharacteristicIdList reduce those rows to characteristic IDs. Writes go through setupData
 * and the inherited insert, update, soft-delete and destroy helpers, all bound to the same table
 * name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CharacteristicsMapDB extends BaseObjectDB<BaseObject> implements IDestroy
{
    private static final Logger _logger = LogMgr.getLogger(CharacteristicsMapDB.class);
    public static final String TABLENAME = "Characteristics_Map";

    /**
     * Column names shared by the where clauses, by loadData and by setupData, so a renamed column
     * only needs changing here.
     */
    public class Columns {
    	public static final String CODE = "Code";
		public static final String LOCATION_ID = "Location_Id";		
		public static final String CHARACTERISTIC_ID = "Characteristic_Id";
		public static final String FULLPATH = "FullPath";		
    }


    public CharacteristicsMapDB()
    {
    }

    /**
     * Find the characteristic id of the entity matching the given value and location.
     * 
     * @param ctx
     * @param code
     * @param locationId
     * @return
     * @throws SQLException
     * @throws Exception
     */
    public String findCharacteristicId(AppContext ctx, String code, String locationId) throws SQLException, Exception {
    	// Stays empty when no row matches, so callers get "" rather than null.
    	String result = "";
    	CharacteristicsMap mapObject = new CharacteristicsMap();
    	// The code is handed to load, which matches it against the FullPath column, not the Code
    	// column.
    	if (load(ctx, code, locationId, mapObject)) {
    		result = mapObject.getCharacteristicId();
    	}
    	
    	return result;
    }
    
    /**
     * get all Characteristic id list by code and location Id
     * 
     * @param ctx
     * @param code
     * @param locationId
     * @return
     * @throws SQLException
     * @throws Exception
     */
    public List<String> findCharacteristicIdList(AppContext ctx, String code, String locationId) throws SQLException, Exception {
    	// Returns an empty list, never null, when nothing matches.
    	List<String> idList = new ArrayList<String>();
    	List<CharacteristicsMap> mapEntitylist = new ArrayList<CharacteristicsMap>();
    	// IDs are copied only when loadList returns true, which reflects the last row read; with
    	// no rows, or a last row that failed to load, the list stays empty.
    	if (loadList(ctx, code, locationId, mapEntitylist)) {
    		for (int i = 0; i < mapEntitylist.size(); i++)
            {
                CharacteristicsMap mapObject = (CharacteristicsMap) mapEntitylist.get(i);
                idList.add(mapObject.getCharacteristicId());
            }
    	}
    	
    	return idList;
    }
    
    /**
     * Load the entity based on the full path and location ID.
     * 
     * @param ctx
     * @param path
     * @param locationId
     * @param object
     * @return
     * @throws SQLException
     */
    public boolean load(AppContext ctx, String path, String locationId, CharacteristicsMap object)
            throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from the context and may still hold fields from an earlier query, so
        // it has to be cleared before the view and filters are set.
        formatter.clear();
        // collect the field types for building the select statement
        formatter.setView(TABLENAME);
        formatter.addStringWhereField(path, Columns.FULLPATH, (short) 1, (short) 4);
        formatter.addStringWhereField(locationId, Columns.LOCATION_ID, (short) 1, (short) -1);        
        // Soft-deleted rows are excluded from the lookup.
        formatter.addBooleanWhereField(false, "Deleted");
        
        String statementString = formatter.getStatement(); // build statement

        boolean retval = false;
        try (Statement s = ctx.getConnection().createStatement();) {

            try (ResultSet rs = s.executeQuery(statementString)) {
                // Only the first row is read; any further matches are ignored.
                if (rs.next()) // if query yields a result, there should only be
                                // one
                {
                    retval = loadData(rs, object);
                    if (retval) {
                        object.setLoaded(true);
                        object.setModified(false);
                    }
                }

            }

        } catch (SQLException ex) {
            // The failure is logged and then rethrown, so callers still see the SQLException.
            _logger.log(Level.SEVERE, "CharacteristicMapDB::load", ex);
            throw ex;
 
        }

        return retval;
    }
    
    /**
     * Load the entities based on the code and Location ID.
     * 
     * @param ctx
     * @param code
     * @param locationId
     * @param list
     * @return
     * @throws SQLException
     */
    public boolean loadList(AppContext ctx, String code, String locationId, List<CharacteristicsMap> list)
            throws SQLException, Exception {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        // collect the field types for building the select statement
        formatter.setView(TABLENAME);
        formatter.addStringWhereField(code, Columns.CODE, (short) 1, (short) 4);
        formatter.addStringWhereField(locationId, Columns.LOCATION_ID, (short) 1, (short) -1);        
        formatter.addBooleanWhereField(false, "Deleted");
        
        String statementString = formatter.getStatement(); // build statement

        boolean retval = false;
        try (Statement s = ctx.getConnection().createStatement();) {

            try (ResultSet rs = s.executeQuery(statementString)) {
                // Rows whose loadData returns false are skipped rather than added to the list.
                while (rs.next())
                {
                    CharacteristicsMap object = new CharacteristicsMap();
                    retval = loadData(rs, object);
                    if (retval) {
                        object.setLoaded(true);
                        object.setModified(false);
                        list.add(object);
                    }
                }

            }

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "CharacteristicsMapDB::loadList", ex);
            throw ex;

        }

        // Holds the outcome of the last row only. For example, with three rows where the third
        // fails, two objects are in the list but the method returns false; with no rows it also
        // returns false.
        return retval;
    }

    /**
     * loadList the CharacteristicsMap based on the locationId or get all entity.
     * 
     * @param ctx
     * @param locationId
     * @param list
     * @param getAll
     * @param modifiedSince
     * @return
     * @throws SQLException
     * @throws Exception
     */
    public boolean loadList(AppContext ctx, String locationId,
            List<CharacteristicsMap> list, boolean getAll, long modifiedSince)
            throws SQLException, Exception {
        String statementString = "";
        ResultSet rs = null;
        Statement s = null;
        PreparedStatement pstmt = null;
        boolean retval = false;
        
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            // collect the field types for building the select statement
            formatter.setView(TABLENAME);
            
            // With getAll, no Deleted or location filter is added, so deleted rows and every
            // location are included.
            if (getAll) {
                statementString = formatter.getStatement(); // build
                                                            // statement
                
                if (modifiedSince > 0) {
                    // The clause is appended to the built text, so it works only while getAll adds
                    // no other where fields. A modifiedSince of 0 or less selects every row.
                    statementString +=" WHERE last_modified >= ? ";
                }
                pstmt = ctx.getConnection().prepareStatement(statementString);
                
                setTimestampAsParameter(pstmt, modifiedSince, "CharacteristicsMgrDB");
                rs = pstmt.executeQuery();
            } else {
            
	            formatter.addBooleanWhereField(false, "Deleted");   	            
	            // A null locationId drops the location filter and returns non-deleted rows of all
	            // locations.
	            if (locationId != null) {
	            	formatter.addStringWhereField(locationId, Columns.LOCATION_ID, (short) 1, (short) -1);
	            }
		          
		        statementString = formatter.getStatement(); // build statement
		        s = ctx.getConnection().createStatement();
		        rs = s.executeQuery(statementString);
            }
            
            while (rs.next())
            {
                CharacteristicsMap object = new CharacteristicsMap();
                retval = loadData(rs, object);
                // Stops at the first row that fails to load and returns false; rows added before
                // it remain in the caller's list.
                if (!retval) {
                    return retval;
                }
                object.setLoaded(true);
                object.setModified(false);
                list.add(object);
            }

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "UserfieldAttributeMap::loadList", ex);
            throw ex;
        }finally{
        	// Whichever statement was used is closed here along with the result set, and close
        	// errors are swallowed so they cannot hide the original outcome.
        	try {
        		if(rs!=null) rs.close();
        		if(s!=null) s.close();
        		if(pstmt!=null) pstmt.close();
        	}catch (SQLException ignore) { }
        }

        return retval;
    }

    /**
     * Mark as deleted the entity based on the entity id
     * 
     * @param ctx
     * @param id
     * @throws SQLException
     * @throws Exception
     */
    public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception {
        // Marks a single row by its ID, fixing the table to this class's table.
        super.markAsDeleted(ctx, id, TABLENAME);
    }

    /**
     * markAsDeleted the entity based on the locationid
     * 
     * @param ctx
     * @param locationId
     * @throws SQLException
     * @throws Exception
     */
    public void markAsDeletedByLocationId(AppContext ctx, String locationId) throws SQLException, Exception {
        // Hashtable rejects null values, so a null locationId throws NullPointerException before
        // any SQL runs.
        Hashtable<String, String> foreignKeyTable = new Hashtable<String, String>();
        foreignKeyTable.put(Columns.LOCATION_ID, locationId);
        // Marks every row whose Location_Id equals the given value, whatever its code or
        // characteristic.
        markAsDeletedByForeignKey(ctx, foreignKeyTable, TABLENAME, null, false);
    }

    @Override
    protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
        // The inherited columns are read first; if that fails, the map-specific columns are not
        // touched.
        boolean retval = super.loadData(rs, object);
        if (!retval) {
            return retval;
        }
        try {
            // load the element fields
        	((CharacteristicsMap) object).setCode(JdbcUtility.getString(rs, Columns.CODE));
            // load the attribute fields
        	((CharacteristicsMap) object).setFullPath(JdbcUtility.getString(rs, Columns.FULLPATH));
        	((CharacteristicsMap) object).setLocationId(JdbcUtility.getString(rs, Columns.LOCATION_ID));
            ((CharacteristicsMap) object).setCharacteristicId(JdbcUtility.getString(rs, Columns.CHARACTERISTIC_ID));
            retval = true;

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "CharacteristicsMapDB::loadData", ex);
            throw ex;
 
        }

        return retval;
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject value) {
    	// The cast assumes a CharacteristicsMap; another BaseObject type throws
    	// ClassCastException.
    	CharacteristicsMap mapEntity = (CharacteristicsMap) value;
        formatter.addStringField(Columns.CODE, mapEntity.getCode(),false);
        formatter.addStringField(Columns.FULLPATH, mapEntity.getFullPath(),false);
        formatter.addStringField(Columns.LOCATION_ID, mapEntity.getLocationId(),false);
        formatter.addStringField(Columns.CHARACTERISTIC_ID, mapEntity.getCharacteristicId(),false);
        // Writes the Deleted flag along with the four columns so that an update can also change
        // it.
        formatter.addBooleanField("Deleted", mapEntity.isDeleted());

    }

    @Override
    protected void setupResultFields(com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter formatter) {

    }

	@Override
	protected void saveSubitems(com.dorviza.webcenter.src.util.AppContext ctx, BaseObject object)
			throws SQLException, Exception {
	}
	
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		// Routes to the inherited insert with this class's table name.
		super.insert(ctx, TABLENAME, Id, base);
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		// Routes to the inherited update with this class's table name.
		super.update(ctx, TABLENAME, base);		
	}
    
	@Override
	public void destroy(AppContext context, String Id) throws SQLException, Exception {		
		// Removes the row by ID from this class's table through the inherited destroy.
		destroy(context, Id, TABLENAME);
		
	}  
}
