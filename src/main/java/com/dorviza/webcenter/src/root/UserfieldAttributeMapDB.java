/*
 * Reads and writes rows of the Userfield_Attribute_Map table, each of which links a userfield
 * number, a document type and a location to an attribute ID. Writes and deletes hand TABLENAME to
 * the BaseObjectDB helpers, and the table-specific part is setupData, which supplies the column
 * values. Each read clears the context's SqlSelectFormatter, adds where fields, runs the resulting
 * SQL and passes each row to loadData. loadData lets the base class fill the common fields before
 * it copies the four mapping columns. findAttributeId is built on the single-row load, and the two
 * loadList methods append to a caller's Vector.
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
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

public class UserfieldAttributeMapDB extends BaseObjectDB<BaseObject> implements IDestroy
{
  public static final String TABLENAME = "Userfield_Attribute_Map";

  /**
   * Column names used in three places: as values in setupData, as reads in loadData and as where
   * fields in the queries, so a rename here changes all three at once.
   */
  public class Columns
  {
    public static final String USERFIELD_ID = "Userfield_Id";
    public static final String DOC_TYPE_ID = "Doc_Type_Id";
    public static final String LOCATION_ID = "Location_Id";
    public static final String ATTRIBUTE_ID = "Attribute_Id";
  }
 
  public UserfieldAttributeMapDB()
  {
    super();
  }
 
  public void insert(AppContext ctx, String Id, BaseObject object) throws SQLException, Exception
  {
    super.insert(ctx, TABLENAME, Id, object);
  }
  
  public void update(AppContext ctx, BaseObject object) throws SQLException, Exception
  {
    super.update(ctx, TABLENAME, object);
  }
  
  /**
   * Lets the caller name the table or view to write to instead of TABLENAME.
   */
  public void update(AppContext ctx, String view, BaseObject object) throws SQLException, Exception
  {
    super.update(ctx, view, object);
  }
  
  protected void setupResultFields(SqlSelectFormatter formatter)
  {
  }
  
  /**
   * The Deleted column is written from the object's own flag, so an ordinary update can also set
   * or clear the soft-delete mark.
   */
  protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
  {
    formatter.addIntField   ( Columns.USERFIELD_ID, ((UserfieldAttributeMap)object).getUserfieldId() );
    formatter.addStringField   ( Columns.DOC_TYPE_ID, ((UserfieldAttributeMap)object).getDocTypeId(), false );
    formatter.addStringField   ( Columns.LOCATION_ID, ((UserfieldAttributeMap)object).getLocationId(), false );
    formatter.addStringField   ( Columns.ATTRIBUTE_ID, ((UserfieldAttributeMap)object).getAttributeId(), false );

    formatter.addBooleanField   ( "Deleted", object.isDeleted() );    
  }
    
  protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
  {
    
          
  }
  /**
    * Physically removes the specified  object from the database.
    * @param ctx the connection
    * @param Id The object id
    */
  public void destroy(AppContext ctx, String Id) throws SQLException, Exception
  {
    super.destroy(ctx, Id, TABLENAME);
  }
  
  /**
    * Loads in data from the current record in the specified ResultSet.
    * @param rs the ResultSet with the data, assumed to be positioned
    *           at the correct record
    * @return true if the data has been loaded OK, false if not
    */
  protected boolean loadData(ResultSet rs, BaseObject object)
                             throws SQLException
  {
    // When the base class reports failure, none of the mapping columns are read and false is
    // returned, which makes both loadList loops stop.
    if(!super.loadData(rs, object))    
      return false;
 
    boolean retval = false;
    try
    {
      ((UserfieldAttributeMap)object).setUserfieldId(JdbcUtility.getInt(rs, Columns.USERFIELD_ID));
      ((UserfieldAttributeMap)object).setDocTypeId(JdbcUtility.getString(rs, Columns.DOC_TYPE_ID));
      ((UserfieldAttributeMap)object).setLocationId(JdbcUtility.getString(rs, Columns.LOCATION_ID));
      ((UserfieldAttributeMap)object).setAttributeId(JdbcUtility.getString(rs, Columns.ATTRIBUTE_ID));
      retval = true;
    }
    catch(SQLException ex)
    {
      // Only SQLException is logged here; a RuntimeException, such as a ClassCastException when
      // object is not a UserfieldAttributeMap, passes up without this log entry.
      LogMgr.getLogger( UserfieldAttributeMapDB.class ).logp( Level.SEVERE, "UserfieldAttributeMapDB", "loadData", ex.getMessage() );
      throw ex;
    }
    return(retval);
  }
  
  
  /**
   * Marks as deleted in the database the userfield_attribute_map objects with the specified location id. 
   * @param ctx The connection object.
   * @param locationId The location id
   */
  public void markAsDeletedByLocationId( AppContext ctx, String locationId) throws SQLException, Exception
  {
    try
    {
      // Hashtable rejects null values, so a null locationId throws NullPointerException at put,
      // before any SQL runs; the catch below logs it and rethrows it.
      Hashtable<String, String> foreignKeyTable = new Hashtable<String, String>();
  
      foreignKeyTable.put(Columns.LOCATION_ID, locationId);
      // Soft-deletes every row whose Location_Id equals locationId, not just one row.
      markAsDeletedByForeignKey( ctx, foreignKeyTable, TABLENAME, null, false );
    }
    catch(SQLException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserfieldAttributeMapDB", "loadData", ex.getMessage());
      throw ex;
    }
    catch(Exception ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserfieldAttributeMapDB", "loadData", ex.getMessage());
      throw ex;
    }

  }
  
  
  public String findAttributeId( AppContext ctx, int userfieldId, String docTypeId, String locationId) throws SQLException, Exception 
  {
    UserfieldAttributeMap object = new UserfieldAttributeMap();
    // When no undeleted row matches, the result stays "" rather than null, so callers must test
    // for the empty string.
    String attributeId = "";
    if (load(ctx, userfieldId, docTypeId, locationId, object) ) 
      attributeId = object.getAttributeId();

    return attributeId;

  }
  
  /**
   * Looks up the undeleted row matching all three keys; for example, userfieldId 3, docTypeId "D"
   * and locationId "L" give a select with Deleted false, Userfield_Id 3, Doc_Type_Id "D" and
   * Location_Id "L".
   */
  public boolean load( AppContext ctx, int userfieldId, String docTypeId, String locationId, UserfieldAttributeMap object ) throws SQLException, Exception
  {
    String statementString = "";
    Statement       s = null;
    ResultSet         rs = null;
  
    boolean retval = false;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();    
      formatter.clear();
      formatter.setView(TABLENAME);
      
      // Note how the first statement is always a "WHERE", _then_ the ANDs and ORs.
      formatter.addBooleanWhereField(false, "Deleted");
  
      formatter.addIntWhereField(userfieldId, Columns.USERFIELD_ID, (short) 1, (short) -1);
      formatter.addStringWhereField(docTypeId, Columns.DOC_TYPE_ID, (short) 1, (short) -1);
      formatter.addStringWhereField(locationId, Columns.LOCATION_ID, (short) 1, (short) -1);
        
      statementString = formatter.getStatement();
  
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery( statementString );
    
      // Only the first row is read; if several match, which one is returned depends on the
      // database's row order. With no match, retval stays false and object is left untouched.
      if ( rs.next() )
      {
        retval = loadData(rs, object);
        if (retval)
        {
          object.setLoaded(true);
          object.setModified(false);
        }
      }
    } 
    catch(SQLException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserfieldAttributeMapDB", "load", statementString, ex);
      throw ex;
    }
    catch(RuntimeException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserfieldAttributeMapDB", "load", statementString, ex);
      throw ex;
    }
    finally
    {
      try 
      {
        if (rs != null) rs.close();
        if (s != null) s.close();
      } 
      catch (SQLException e) 
      {
      }
    }
    return(retval);
  }
  
  /**
   * Two modes: getAll ignores locationId and includes deleted rows, optionally limited to rows
   * modified at or after modifiedSince, while otherwise only undeleted rows for locationId are
   * returned.
   */
  public boolean loadList(AppContext ctx, String locationId, boolean getAll, long modifiedSince, Vector list) throws SQLException, Exception
  {
    String statementString = "";

    Statement       s = null;
    ResultSet         rs = null;
    PreparedStatement pstmt = null;
  
    boolean retval = false;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);
      
      if (getAll)
      {
        statementString = formatter.getStatement();
        if (modifiedSince > 0)
        {
          // Appending a raw WHERE works only because this branch adds no where fields to the
          // cleared formatter; adding one above would produce two WHERE clauses. With
          // modifiedSince 0 the statement has no placeholder at all.
          statementString += " WHERE last_modified >= ? ";
        }
        pstmt = ctx.getConnection().prepareStatement(statementString);
        BaseObjectDB.setTimestampAsParameter(pstmt, modifiedSince, "UserfieldAttributeMgrDB");
        rs = pstmt.executeQuery();
      }
      else  // use the locationId
      {
        // Note how the first statement is always a "WHERE", _then_ the ANDs and ORs.
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addStringWhereField(locationId, Columns.LOCATION_ID, (short) 1, (short) -1);
        statementString = formatter.getStatement();
        s = ctx.getConnection().createStatement();
        rs = s.executeQuery( statementString );
      }
      
      // Rows are appended without clearing list, so earlier contents remain. retval holds the
      // result of the last loadData, so an empty result set returns false even though the query
      // succeeded.
      while ( rs.next() )
      {
        UserfieldAttributeMap object = new UserfieldAttributeMap();
        
        retval = loadData(rs, object);
        if (retval)
        {
          object.setLoaded(true);
          object.setModified(false);
          list.addElement(object);
        }
        else
        {
          // Rows already added before a rejected row stay in list, and the rows after it are
          // skipped.
          break;
        }
      }
    } 
    catch(SQLException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserfieldAttributeMapDB", "load", statementString, ex);
      throw ex;
    }
    catch(RuntimeException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserfieldAttributeMapDB", "load", statementString, ex);
      throw ex;
    }
    finally
    {
      try 
      {
        if (rs != null) rs.close();
        if (s != null) s.close();
        // Only one of s and pstmt is set in a given call, depending on which branch ran; the null
        // checks close whichever was used.
        if (pstmt != null) pstmt.close();
      } 
      catch (SQLException e) 
      {
      }
    }
    return(retval);
  }  

  /**
   * Loads every undeleted mapping for any location, appending to list; as above, the return is
   * false when no rows exist.
   */
  public boolean loadList(AppContext ctx, Vector<UserfieldAttributeMap> list) throws SQLException, Exception
  {
    String statementString = "";
    Statement     s = null;
    ResultSet       rs = null;
  
    boolean retval = false;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      
      formatter.clear();
      formatter.setView(TABLENAME);
      
      formatter.addBooleanWhereField(false, "Deleted");
  
      statementString = formatter.getStatement();
  
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery( statementString );
      
      while ( rs.next() )
      {
        UserfieldAttributeMap object = new UserfieldAttributeMap();
        
        retval = loadData(rs, object);
        if (retval)
        {
          object.setLoaded(true);
          object.setModified(false);
          list.addElement(object);
        }
        else
        {
          break;
        }
      }
    } 
    catch(SQLException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserfieldAttributeMapDB", "load", statementString, ex);
      throw ex;
    }
    catch(RuntimeException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserfieldAttributeMapDB", "load", statementString, ex);
      throw ex;
    }
    finally
    {
      try 
      {
        if (rs != null) rs.close();
        if (s != null) s.close();
      } 
      catch (SQLException e) 
      {
      }
    }
    return(retval);
  }  
}
