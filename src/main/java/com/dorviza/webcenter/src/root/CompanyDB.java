/*
 * Maps company rows between the Companies table, or a view with C_-prefixed columns, and Company
 * objects. Each query method takes the select or update formatter from the context, clears it,
 * adds fields and conditions, then runs the built SQL on the context's connection and closes the
 * result set and statement in finally. Insert and update check that the name is not already in use
 * before writing, and saveSubitems then writes the company's modified locations. Deletion is soft
 * and ordered: markAsDeleted refuses when users sit at the company's locations, clears project
 * links, then marks visibility rows, locations, saved-search visibility, dashboards and finally
 * the company as deleted.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgrDB;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CompanyDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	private final static Logger log = LogMgr.getLogger( CompanyDB.class );
	
	final static public String	TABLENAME	= "Companies";
	final static public String	VIEWNAME	= "company_list_with_locationsQ";

	/**
	 * Column names in the Companies table; loadData reads them and setupData writes them.
	 */
	public class Columns
	{
		final static public String	NAME		= "CompanyName";
		final static public String	LEGAL_NAME	= "LegalName";
		final static public String	VALIDATED	= "Validated";
		final static public String	MENU_ID		= "Menu_ID";
	}
	
	@Override
	protected void setupResultFields( SqlSelectFormatter formatter )
	{
	}
	
	/**
	 * Column names as they appear in the view, each carrying a C_ prefix; loadDataFromView reads
	 * these, optionally behind a further caller-supplied prefix.
	 */
	public class ViewColumns
	{
		final static public String	ID			= "C_Id";
		final static public String	Deleted		= "C_Deleted";
		final static public String	LastMod		= "C_Last_Modified";
		final static public String	Name		= "C_CompanyName";
		final static public String	LegalName	= "C_LegalName";
		final static public String	MenuID		= "C_Menu_ID";
	}

	/**
	 * Adds the six C_ view columns as result fields, in the order ID, Deleted, LastMod, Name,
	 * LegalName, MenuID.
	 */
	public static void setupViewResultFields( SqlSelectFormatter formatter, boolean setDistinct )
	{
		formatter.addResultField( ViewColumns.ID );
		formatter.addResultField( ViewColumns.Deleted );
		formatter.addResultField( ViewColumns.LastMod );
		formatter.addResultField( ViewColumns.Name );
		formatter.addResultField( ViewColumns.LegalName );
		formatter.addResultField( ViewColumns.MenuID );
	}
	
	/**
	 * Pairs each underlying table column with the name prefix + view column, which are the names
	 * loadDataFromView reads when given the same prefix. For example, view "c" and prefix "x_"
	 * pair c.CompanyName with x_C_CompanyName.
	 */
	public static void setupViewResultFields( SqlSelectFormatter formatter, String prefix, String view  )
	{
		// A null or empty view leaves the column names unqualified instead of producing a bare
		// leading dot.
		String viewprefix = ( view != null && view.length() > 0 ) ? view + "." : "";
		formatter.addResultField( viewprefix + "ID", prefix + ViewColumns.ID );
		formatter.addResultField( viewprefix + "last_modified", prefix + ViewColumns.LastMod );
		formatter.addResultField( viewprefix + "Deleted", prefix + ViewColumns.Deleted );
		formatter.addResultField( viewprefix + Columns.NAME, prefix + ViewColumns.Name );
		formatter.addResultField( viewprefix + Columns.LEGAL_NAME, prefix + ViewColumns.LegalName );
		formatter.addResultField( viewprefix + Columns.MENU_ID, prefix + ViewColumns.MenuID );
	}

	/**
	 * The base class loads the shared fields first; the company fields are read only when that
	 * step succeeds. The casts assume a Company, so any other object raises a ClassCastException,
	 * which is logged and rethrown like the SQL failures.
	 */
	@Override
	protected boolean loadData( ResultSet rs, BaseObject company )
		throws SQLException
	{
		boolean retval = false;
		
		retval = super.loadData(rs, company);
		if( retval )
		{
			try
			{
				((Company)company).setName( JdbcUtility.getString( rs, Columns.NAME ) );
				((Company)company).setLegalName( JdbcUtility.getString( rs, Columns.LEGAL_NAME ) );
				((Company) company).setMenuId( JdbcUtility.getString( rs, Columns.MENU_ID ) );
				retval = true;
			}
			catch( SQLException ex )
			{
				log.logp( Level.SEVERE, "CompanyDB", "loadData", ex.getMessage() );
				throw ex;
			}
			catch( RuntimeException ex )
			{
				log.logp( Level.SEVERE, "CompanyDB", "loadData", ex.getMessage() );
				throw ex;
			}
		}
		
		return retval;
	}
	
	/**
	 * An empty prefix means the plain C_ column names are read.
	 */
	public boolean loadDataFromView( ResultSet rs, Company company )
		throws SQLException
	{
		return loadDataFromView( rs, company, "" );
	}
	
	/**
	 * Fills the company from prefixed view columns and returns true. Failures surface as
	 * exceptions rather than a false result; only runtime failures are logged here, while a
	 * SQLException from the reads passes straight through.
	 */
	public boolean loadDataFromView( ResultSet rs, Company company, String prefix )
	    throws SQLException
    {
	    boolean retval = false;
	   
		try
		{
			company.setObjectID( JdbcUtility.getID( rs, prefix + ViewColumns.ID ) );
			company.setDeleted( JdbcUtility.getBoolean( rs, prefix + ViewColumns.Deleted ) );
			company.setModTimeStamp( rs.getTimestamp( prefix + ViewColumns.LastMod ) );
			company.setName( JdbcUtility.getString( rs, prefix + ViewColumns.Name ) );
			company.setLegalName( JdbcUtility.getString( rs, prefix + ViewColumns.LegalName ) );
			company.setMenuId( JdbcUtility.getString( rs, prefix + ViewColumns.MenuID ) );
			company.successfulUpdate();
			retval = true;
		}
		catch( RuntimeException ex )
		{
			log.logp( Level.SEVERE, "CompanyDB", "loadDataFromView", ex.getMessage() );
			throw ex;
		}
	    
	    return retval;
    }

	/**
	 * Same as the filtered form with no extra criteria, so only company and deletion conditions
	 * apply.
	 */
	public boolean loadLocations(AppContext ctx, String companyId, List<Location> locationList)
		throws SQLException
	{
		return loadLocations(ctx, companyId, locationList, null, false);
	}
	
	/**
	 * Appends the company's non-deleted locations, ordered by LocationName, to the caller's list
	 * without clearing it first. The return value is the load result of the last row, so it is
	 * false when no location matches.
	 */
	public boolean loadLocations(AppContext ctx, String companyId, List<Location> locationList, List<Criteria> filterList, boolean useOrFilter) 
		throws SQLException
	{
		boolean retval = false;
		
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView( "Locations" );

			formatter.addIdWhereField(companyId, "Company_ID", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			// we only want to add the filters if present
			if (filterList != null &&filterList.size() > 0)
			{
				// only use OR filters if we want to
				Filter filter = null;
				// The useOrFilter flag picks the Filter(2) constructor; otherwise the default
				// Filter builds the where clause from the criteria.
				if (useOrFilter)
				{
					filter = new Filter(2);
				}
				else
				{
					filter = new Filter();
				}
				filter.buildWhereClause(formatter, filterList);
			} 
			formatter.addOrderByField( "LocationName" );
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );
			while( rs.next() )
			{
				Location location = new Location();
				// A fresh LocationDB is created for each row to load it.
				LocationDB locDB = new LocationDB();
				retval = locDB.loadData( rs, location );
				if( retval )
				{
					// Marking the location loaded and unmodified keeps saveSubitems from writing
					// it back unless it changes later.
					location.setLoaded( true );
					location.setModified( false );
					locationList.add( location );
				}
			}
		}
		catch( SQLException ex )
		{
			log.logp( Level.SEVERE, "CompanyDB", "loadLocations", statementString, ex );
			throw ex;
		}
		catch( RuntimeException ex )
		{
			log.logp( Level.SEVERE, "CompanyDB", "loadLocations", statementString, ex );
			throw ex;
		}
		finally
		{
			// Close failures are ignored because the rows are already read or an earlier exception
			// is already on its way out.
			try
			{
				if( rs != null )
					rs.close();
				if( s != null )
					s.close();
			}
			catch( SQLException ex )
			{
				// we are done with it
			}
		}
		
		return retval;
	}
	
	public boolean load( AppContext ctx, String Id, BaseObject base ) 
		throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}	
	
	/**
	 * Clears the object first, so on no match it is left empty and false is returned. Only the
	 * first non-deleted row with this legal name is loaded, even if several match.
	 */
	public boolean findCompanyByLegalName( AppContext ctx, String legalName, BaseObject base ) 
		throws SQLException
	{
		((Company)base).clear();
		
		boolean retval = false;
		
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView( TABLENAME);
			formatter.addStringWhereField( legalName, Columns.LEGAL_NAME,	(short) 1, (short) 4 );
			formatter.addBooleanWhereField(false, "Deleted");
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );
			if( rs.next() )
			{
				retval = loadData( rs, base );		
				if( retval )
				{
					base.setLoaded( true );
					base.setModified( false );
				}
			}
		}
		catch( SQLException ex )
		{
			log.logp( Level.SEVERE, "CompanyDB", "findCompanyByLegalName", statementString, ex );
			throw ex;
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();
				if( s != null )
					s.close();
			}
			catch( SQLException ex )
			{
				// we are done with it
			}
		}
		
		return retval;
	}
	
	/**
	 * A null list returns false without querying. Otherwise the list is emptied and refilled with
	 * every non-deleted company whose legal name matches. The result reflects the load of the last
	 * row, so it is false when none match.
	 */
	public boolean findCompaniesByLegalName( AppContext ctx, String legalName, Vector<Company> list ) 
		throws SQLException
	{
		if( null == list )
			return false;
		
		boolean retval = false;
		
		list.removeAllElements();
		
		Company obj = null;
		
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView( TABLENAME );
			formatter.addStringWhereField( legalName, Columns.LEGAL_NAME,	(short) 1, (short) 4 );
			formatter.addBooleanWhereField(false, "Deleted");
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );
			while( rs.next() )
			{
				obj = new Company();
				retval = loadData( rs, obj );		
				if( retval )
				{
					obj.setLoaded( true );
					obj.setModified( false );
					list.add( obj );
				}				
			}
		}
		catch( SQLException ex )
		{
			log.log( Level.SEVERE, statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();
				if( s != null )
					s.close();
			}
			catch( SQLException ex )
			{
				// we are done with it
			}
		}
		
		return retval;
	}

	/**
	 * Same lookup as findCompanyByLegalName, but matched on CompanyName; the object is cleared
	 * first and only the first matching row is loaded.
	 */
	public boolean findCompanyByName( AppContext ctx, String name, BaseObject base ) 
		throws SQLException
	{
		((Company)base).clear();
		
		boolean retval = false;
		
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView( TABLENAME );
			formatter.addStringWhereField( name, Columns.NAME,	(short) 1, (short) 4 );
			formatter.addBooleanWhereField(false, "Deleted");
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );
			if( rs.next() )
			{
				retval = loadData( rs, base );		
				if( retval )
				{
					base.setLoaded( true );
					base.setModified( false );
				}
			}
		}
		catch( SQLException ex )
		{
			log.log( Level.SEVERE, "CompanyDB::findCompanyByName", ex );
			throw ex;
		}
		catch( RuntimeException ex )
		{
			log.log( Level.SEVERE, "CompanyDB::findCompanyByName", ex );
			throw ex;
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();
				if( s != null )
					s.close();
			}
			catch( SQLException ex )
			{
				// we are done with it
			}
		}
		
		return retval;
	}

	/**
	 * Writes name, legal name, menu ID and the deleted flag, so both insert and update statements
	 * carry the deletion state. Any failure is logged and wrapped in a RuntimeException, because
	 * this override declares no checked exceptions.
	 */
	@Override
	protected void setupData( SqlUpdateFormatter formatter, BaseObject company )
	{
		try
		{
			formatter.addStringField( Columns.NAME, ((Company)company).getName(), false );
			formatter.addStringField( Columns.LEGAL_NAME, ((Company)company).getLegalName(), false );
			formatter.addIdField( Columns.MENU_ID, ((Company)company).getMenuId() );
			formatter.addBooleanField( "Deleted", company.isDeleted() );
		}
		catch( Exception ex )
		{
			log.logp( Level.SEVERE, "CompanyDB", "findCompanyByName", ex.getMessage() );
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The name check runs before any write and is given the object's own ID, so the company's own
	 * row can be told apart from another company holding the same name. A conflict throws
	 * NameConflictException and leaves the table untouched.
	 */
	@Override
	public void update( AppContext ctx, BaseObject base )
		throws SQLException, Exception
	{
		// begin processing...
		if( super.checkNameOnUpdate( ctx, TABLENAME, Columns.NAME, ((Company)base).getName(), ((Company)base).getObjectID() ) )
			throw new NameConflictException( "Name is in use." );
		
		super.update(ctx, TABLENAME, base);
	}

	/**
	 * Walks the company's location list and handles only the modified entries. A LocationDB is
	 * created lazily, at the first such entry.
	 */
	@Override
	protected void saveSubitems( AppContext ctx, BaseObject company )
		throws SQLException, Exception
	{
		// begin processing...
		String id = "";
		LocationDB locDB = null;
		for( int i=0; i<((Company)company).getLocationList().size(); i++ )
		{
			Location loc = (Location) ((Company)company).getLocationList().elementAt(i);
			if( null != loc && loc.isModified() )
			{
				if( null == locDB )
					locDB = new LocationDB();
				
				// A location counts as new when it was never loaded and has an empty ID. It gets a
				// fresh ID from the generator for this site and, if its company ID is blank,
				// inherits the company's ID before the insert. Every other modified location is
				// updated in place.
				if( !loc.isLoaded() && loc.getObjectID().length() <= 0 )
				{
					id = ctx.getIdGenerator().getNextLocationID( ctx.getSiteID() );
					if( loc.getCompanyId().length() == 0 )
						loc.setCompanyId( company.getObjectID() );
					locDB.insert( ctx, id, loc );
					loc.successfulUpdate();
				}
				else
					locDB.update( ctx, loc );
			}
		}
	}


	/**
	 * The name must be unused before anything is written. The row is inserted only when the object
	 * reports local changes, but saveSubitems runs either way, so location changes are still
	 * saved.
	 */
	@Override
	public void insert( AppContext ctx, String Id, BaseObject base )
		throws SQLException, Exception, NameConflictException
	{
		// begin processing...
		String statementString = "";
		Statement s = null;
		if( super.existByName( ctx, TABLENAME, Columns.NAME, ((Company)base).getName() ) )
			throw new NameConflictException( "Name is in use." );
		
		try
		{
			if( base.isLocalModified() )
			{
				SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
				formatter.clear();
				formatter.setView( TABLENAME );
				formatter.addIdField( "ID", Id );
				setupData( formatter, base );
				statementString = formatter.getInsertStatement();
				
				s = ctx.getConnection().createStatement();
				s.executeUpdate( statementString );
				// The ID is set only after the insert succeeds, and the default location below
				// uses it as its company ID.
				base.setObjectID( Id );

				// add a default location if we don't have any specified
				if( 0 == ((Company)base).getLocationList().size() )
				{
					// A company inserted with no locations gets one named "default". It is placed
					// in the list for saveSubitems, which writes it only if it reports itself
					// modified.
					Location loc = new Location();
					loc.setName( "default" );
					loc.setCompanyId( base.getObjectID() );
					
					((Company)base).getLocationList().addElement( loc );
				}
			}
			saveSubitems( ctx, base );
		}
		catch( SQLException ex )
		{
			log.logp( Level.SEVERE, "CompanyDB", "insert", statementString, ex );
			throw ex;
		}
		catch( Exception ex )
		{
			log.logp( Level.SEVERE, "CompanyDB", "insert", statementString, ex );
			throw ex;
		}
		finally
		{
			try
			{
				if( s != null )
					s.close();
			}
			catch( SQLException ex )
			{
				// we are done with it
			}
			
		}
	}
	
	/**
	 * The in-use check runs first, so a company whose locations still have users is refused before
	 * anything changes. The project reset and the location load both select only non-deleted
	 * locations, so they must run before the locations themselves are marked deleted.
	 */
	public void markAsDeleted( AppContext ctx, String id ) 
		throws SQLException, Exception
	{
		if( isInUse( ctx, id ) )
			throw new SQLForeignKeyException( "Company is in use by other objects" ); 	
		
		// handle objects that are affected by this deletion
		resetProjectLocationForCustomer( ctx, id );
		// Passing null as the new customer removes this company as customer from its projects.
		reassignProjectCustomer( ctx, id, null );

		Hashtable<String,String> foriegnKeyTable = new Hashtable<String,String>();
		
		// get a vector of locations associated with this company
		Vector<Location> locList = new Vector<Location>();
		loadLocations( ctx, id, locList );
		if( locList != null )
		{
			// mark the managers' visibility of each location as deleted
			for( int i=0; i < locList.size(); i++ )
			{
				String locId = locList.elementAt( i ).getObjectID();
				foriegnKeyTable.clear();
				foriegnKeyTable.put( "Location_ID", locId );
				// Marks the manager visibility rows for each of the company's locations as
				// deleted, one location at a time.
				this.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "managers_company_visibility", null, false );
			}
		}
		
		// handle the other foreign key columns
		foriegnKeyTable.clear();
		foriegnKeyTable.put( "Company_ID", id );
		// mark all of this company's locations as deleted
		this.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Locations", null, false );
		
		// delete any visibility we may have set up for deleted company
		foriegnKeyTable.clear();
		foriegnKeyTable.put( "Company_ID", id );
		this.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Saved_Search_Visibility", null, false );
		
		// handle any subdashboards
		new DashboardMgrDB().delete( ctx, Dashboard.Type.COMPANY, id );
		
		// finally mark the company as deleted
		super.markAsDeleted( ctx, id, TABLENAME, Columns.NAME, false );
	}
	
	/**
	 * Builds a subquery of the company's non-deleted location IDs and uses it to query non-deleted
	 * users at those locations. The first column of the first row is read as a count, and any
	 * value above zero means the company is in use.
	 */
	private boolean isInUse( AppContext ctx, String Id )
		throws SQLException
	{
		boolean retval = false;
		
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			// first search for all locations who use this company
			formatter.setView( "Locations" );
			formatter.addResultField( "ID" );
			formatter.addIdWhereField( Id, "Company_ID", (short) 1 );
			formatter.addBooleanWhereField(false, "Deleted");
			String subStatementString = formatter.getStatement();
			
			// now find all the users who use those locations
			formatter.clear();
			formatter.addResultField( "ID", (short) 9 );
			formatter.setView( "Users" );
			formatter.addStringWhereField( subStatementString, "Location_Id", (short) 9, (short) -1 );
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			if( rs.next() )
			{
				int count = JdbcUtility.getInt( rs, 1 );
				retval = ( count > 0 );
			}
		}
		catch( SQLException ex )
		{
			log.logp( Level.SEVERE, "CompanyDB", "isInUse", statementString, ex );
			throw ex;
		}
		catch( RuntimeException ex )
		{
			log.logp( Level.SEVERE, "CompanyDB", "isInUse", statementString, ex );
			throw ex;
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();
				if( s != null )
					s.close();
			}
			catch( SQLException ex )
			{
				// we are done with it
			}
		}
		
		return retval;		
	}
	
	/**
	 * Rewrites Customer_Id from the old company to the new one through the base class's foreign
	 * key update.
	 */
	public void reassignProjectCustomer( AppContext ctx, String oldCompanyId, String newCompanyId )
		throws SQLException // sets the Customer_Id to "newCompanyId" when it matches "oldCompanyId"
	{
		this.updateByForeignKey( ctx, "Projects", "Customer_Id", oldCompanyId, newCompanyId, true );		
	}
		
	/**
	 * Sets Location_Id to null, and touches last_modified, on non-deleted projects at any of the
	 * company's non-deleted locations. The location IDs come from a subquery, so no location list
	 * is loaded into memory.
	 */
	private void resetProjectLocationForCustomer( AppContext ctx, String oldCompanyId )
		throws SQLException 
	{
		String statementString = "";
		Statement s = null;
		try
		{
			// get all Locations where Company_Id that match what we are looking for
			SqlSelectFormatter formatterSelect = ctx.getSqlSelectFormatter();
			formatterSelect.clear();
			formatterSelect.setView( "Locations" );
			formatterSelect.addResultField( "ID" );
			formatterSelect.addIdWhereField( oldCompanyId, "Company_ID", (short) 1);
			formatterSelect.addBooleanWhereField(false, "Deleted");
			String subStatementString = formatterSelect.getStatement();			
			
			// update the projects table and set the Location_Id equal to NULL
			// where the project matches the list of locations
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView( "Projects" );
			formatter.addTimestampField( "last_modified" );
			formatter.addIdField("Location_Id", null);
			formatter.addStringWhereField( subStatementString, "Location_Id", (short) 9, (short) -1 );
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getUpdateStatement();
			
			s = ctx.getConnection().createStatement();
			s.executeUpdate( statementString );
		}
		catch( SQLException ex )
		{
			log.logp( Level.SEVERE, "CompanyDB", "resetProjectLocationForCustomer", statementString, ex );
			throw ex;
		}
		catch( RuntimeException ex )
		{
			log.logp( Level.SEVERE, "CompanyDB", "resetProjectLocationForCustomer", statementString, ex );
			throw ex;
		}
		finally
		{
			try
			{
				if( s != null )
					s.close();
			}
			catch( SQLException ex )
			{
				// we are done with it
			}
			
		}
	}
	
	/**
	 * Passes the ID to the base class together with the Companies table.
	 */
	@Override
	public void destroy( AppContext ctx, String id )
		throws SQLException
	{
		super.destroy( ctx, id, TABLENAME );
	}
	
	/**
	 * A null company is ignored; otherwise its ID is used.
	 */
	public void destroy( AppContext ctx, Company company )
		throws SQLException
	{
		if( null != company )
			this.destroy( ctx, company.getObjectID() );
	}
	
	protected void updateRecordTimestamp( AppContext ctx, String Id, Timestamp ts )
		throws SQLException
	{
		updateRecordTimestamp( ctx, TABLENAME, Id, ts );
	}

	/**
	 * Runs the MERGE_COMPANIES procedure with the source and target IDs and then soft-deletes the
	 * source through markAsDeleted. The in-use check there applies to the source at that point. If
	 * that step throws, the procedure's effects are not undone here.
	 */
	public void mergeCompanies(AppContext ctx, String sourceID, String targetID) throws Exception{
		// Try-with-resources closes the callable statement whether the call succeeds or fails.
		try(CallableStatement cs = ctx.getConnection().prepareCall("{call MERGE_COMPANIES(?,?)}");)
		{
			cs.setString(1, sourceID);
			cs.setString(2, targetID);
			cs.execute();	
		}
		catch(SQLException e) {
			log.log(Level.SEVERE, "CompanyDB:mergeCompanies", e);
			throw e;
		}
		try {
			markAsDeleted(ctx, sourceID);
		}
		catch(Exception e) {
			log.log(Level.SEVERE, "CompanyDB:mergeCompanies", e);
			throw e;
		}
	}
}
