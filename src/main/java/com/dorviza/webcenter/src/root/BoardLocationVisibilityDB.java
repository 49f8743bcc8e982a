/*
 * Maps the board_location_def_vis table and its view (the table name plus "Q") to
 * BoardLocationVisibility and BoardLocationVisibilityView objects, which link a board to a
 * location. Each query method clears the context's shared SqlSelectFormatter, adds its filters and
 * ordering, runs the statement and turns each row into an object through one of the two
 * loadViewData overloads. Writes go through the inherited insert, update and delete helpers on
 * TABLENAME, with setupData supplying the board, location and deleted columns. Insert first looks
 * up the existing board/location pair and revives a deleted row instead of adding a second one.
 * Every query closes its result set and statement in a finally block.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.BoardLocationVisibilityView;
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

public class BoardLocationVisibilityDB extends BaseObjectDB<BaseObject> {

	public final static String TABLENAME = "board_location_def_vis";
	public final static String VIEWNAME = TABLENAME+"Q";

	/**
	 * Column names of the base table, written by setupData and read back by loadData.
	 */
	public class Columns {
		public final static String BOARD_ID = "Board_ID";
		public final static String LOCATION_ID = "Location_ID";
	} 
	/**
	 * Identity columns of the link row in the view; the board (B_), location (L_) and company (C_)
	 * columns of the same view are used as literals in the queries below.
	 */
	public class ViewColumns {

		public final static String ID = "BL_id";
		public final static String DELETED = "BL_deleted";
		public final static String LAST_MODIFIED = "BL_Last_Modified";

	} 

	/**
	 * Base fields are loaded by the superclass first, and the board and location ids are read only
	 * when that succeeds. The argument must be a BoardLocationVisibility: a wrong type fails the
	 * cast, lands in the RuntimeException branch, is logged and rethrown.
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject mgrCompVis) throws SQLException {

		boolean retval = false;

		retval = super.loadData(rs, mgrCompVis);

		if (retval == true) {
			try {
				((BoardLocationVisibility) mgrCompVis).setBoardID(JdbcUtility.getString(rs, Columns.BOARD_ID));
				((BoardLocationVisibility) mgrCompVis).setLocationID(JdbcUtility.getString(rs, Columns.LOCATION_ID));
				retval = true;
			} catch (SQLException ex) {

				LogMgr.getLogger().logp(Level.SEVERE, "MgrCompanyVisDB",
						"load", ex.getMessage());
				throw ex;

			} catch (RuntimeException ex) {

				LogMgr.getLogger().logp(Level.SEVERE, "MgrCompanyVisDB",
						"load", ex.getMessage());
				throw ex;
			}

		}

		return (retval);
	}

	/**
	 * Fills a plain link object from a view row, taking identity from the BL_ columns and the
	 * foreign keys from B_ID and L_Id. It either returns true or throws, never false.
	 */
	public boolean loadViewData(ResultSet rs, BoardLocationVisibility mgrCompVis) throws Exception {

		boolean retval = false;

		try {
			mgrCompVis.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			mgrCompVis.setDeleted(JdbcUtility.getBoolean(rs,ViewColumns.DELETED));
			mgrCompVis.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));

			mgrCompVis.setBoardID(JdbcUtility.getString(rs, "B_ID"));
			mgrCompVis.setLocationID(JdbcUtility.getString(rs, "L_Id"));

			mgrCompVis.successfulUpdate();

			retval = true;

		} catch (Exception ex) {

			LogMgr.getLogger().logp(Level.SEVERE,
					"BoardLocationVisibilityDB", "load", ex.getMessage());
			throw ex;
		}

		return (retval);
	}
	
	/**
	 * Fills a view object with board code and description and builds a Location and a Company from
	 * the same row through LocationDB and CompanyDB. The company gets a one-element location list
	 * only when the location loaded.
	 */
	private boolean loadViewData(ResultSet rs, BoardLocationVisibilityView mgrCompVis) throws Exception {

		boolean retval = false;

		try {
			mgrCompVis.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			mgrCompVis.setDeleted(JdbcUtility.getBoolean(rs,ViewColumns.DELETED));
			mgrCompVis.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			mgrCompVis.setBoardID(JdbcUtility.getString(rs, "B_ID"));
			mgrCompVis.setBoardCode(JdbcUtility.getString(rs, "B_Code"));
			mgrCompVis.setBoardDescription(JdbcUtility.getString(rs, "B_Description"));
			
			Location location = new Location();
			LocationDB locationDB = new LocationDB();
			// Stays null if the location could not be read, so the company's location list is then
			// left untouched.
			Vector<Location> locationList= null;
			if (locationDB.loadDataFromView(rs, location))
			{
				location.successfulUpdate();
				mgrCompVis.setLocationID(location.getObjectID());
				locationList = new Vector<Location>();
				locationList.addElement(location);
			}
			
			Company company = new Company();
			CompanyDB companyDB = new CompanyDB();
			if (companyDB.loadDataFromView(rs, company))
			{
				company.successfulUpdate();
				if (locationList!= null)
				{
					company.setLocationList(locationList);
				}
				mgrCompVis.setCompany(company);
			}
		} catch (Exception ex) {

			LogMgr.getLogger().logp(Level.SEVERE,
					"MgrCompanyVisDB", "load", ex.getMessage());
			throw ex;
		}
		
		// Reached only when nothing threw, so this overload also always returns true.
		retval=true;

		return (retval);
	}
	
	public boolean load(AppContext ctx, String Id, BaseObject mgrCompVis)
	throws SQLException, Exception {

		return super.load(ctx, VIEWNAME, Id, mgrCompVis);
	}

	/**
	 * Both ids are optional; a null or empty id adds no condition, so passing both empty returns
	 * every row of the view. No deleted filter is applied, so deleted links are included. Results
	 * are ordered by board code, then description.
	 */
	public Vector<BoardLocationVisibilityView> loadByLocationID(AppContext ctx, String companyId, String locationId, Vector filterList) throws SQLException, Exception 
	{
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";

		Vector<BoardLocationVisibilityView> list = new Vector<BoardLocationVisibilityView>();

		try 
		{

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView (VIEWNAME);
			
			if (locationId != null && locationId.length() >  0)
			{	
				formatter.addIdWhereField (locationId, "L_Id", (short) 1);
			}
			
			if (companyId != null && companyId.length() >  0)
			{	
				formatter.addIdWhereField (companyId, "C_Id", (short) 1);
			}
			
			formatter.addOrderByField("B_Code", (short) 4);
			formatter.addOrderByField("B_Description", (short) 4);

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			BoardLocationVisibilityView element = null;
		

			while (rs.next()) {
				element = new BoardLocationVisibilityView();
				
				// The static type BoardLocationVisibilityView selects the private overload, which
				// also fills board text, location and company.
				if( true == loadViewData(rs, element)) {
					element.successfulUpdate();
					list.addElement(element);
				}
			}
		} catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE,"BoardLocationVisibilityDB", "loadByLocationID", statementString, ex);
			throw ex;
		} catch (Exception ex) 
		{
			LogMgr.getLogger().logp(Level.SEVERE,"BoardLocationVisibilityDB", "loadByLocationID", statementString, ex);
			throw ex;
		} finally 
		{
			// Close failures are ignored so they cannot replace the exception being thrown or the
			// list being returned.
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
			} catch (SQLException e) {
			}
		}
		
		return list;
	}

	/**
	 * Unlike loadByLocationID, this excludes a row when the board, location, company or the link
	 * itself is flagged deleted. It returns plain link objects carrying only ids, identity and
	 * timestamp.
	 */
	public Vector<BoardLocationVisibility> loadBoardsByLocationID(AppContext ctx, String locationId, String boardId) throws SQLException, Exception 
	{
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";

		Vector<BoardLocationVisibility> locationList = new Vector<BoardLocationVisibility>();

		try 
		{

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			
			formatter.setView (VIEWNAME);
			
			if (locationId != null && locationId.length() >  0)
				formatter.addIdWhereField (locationId, "L_Id", (short) 1);
			
			if (boardId != null && boardId.length() >  0)
				formatter.addIdWhereField (boardId, "B_ID", (short) 1);
			
			formatter.addBooleanWhereField(false, "B_DELETED");
			
			formatter.addBooleanWhereField(false, "L_Deleted");
			
			formatter.addBooleanWhereField(false, "C_Deleted");
			
			formatter.addBooleanWhereField(false, ViewColumns.DELETED);
			
			formatter.addOrderByField("B_Code", (short) 4);
			
			formatter.addOrderByField("B_Description", (short) 4);

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);
			
			while (rs.next()) {
				BoardLocationVisibility element = new BoardLocationVisibility();
				
				if( true == loadViewData(rs, element)) {
					element.successfulUpdate();
					locationList.addElement(element);
				}
			}
		} catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE,"BoardLocationVisibilityDB", "loadBoardsByLocationID", statementString, ex);
			throw ex;
		} catch (Exception ex) 
		{
			LogMgr.getLogger().logp(Level.SEVERE,"BoardLocationVisibilityDB", "loadBoardsByLocationID", statementString, ex);
			throw ex;
		} finally 
		{
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
			} catch (SQLException e) {
			}
		}
		return locationList;
	}

	
	/**
	 * Returns links for an optional location, changed at or after modifiedSince, including deleted
	 * ones. With modifiedSince 0 or less no time condition is added and all matching rows come
	 * back.
	 */
	public Vector<BoardLocationVisibility> loadBoardsByLocationIDListModifiedSince(AppContext ctx, long modifiedSince, String locationId) throws SQLException, Exception {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();

		Vector<BoardLocationVisibility> fluteList = new Vector<BoardLocationVisibility>();

		formatter.setView(VIEWNAME);

		if (locationId != null && locationId.length() >  0)
			formatter.addIdWhereField (locationId, "L_Id", (short) 1);
		
		String statementString = "";

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			statementString = formatter.getStatement();

			// The time condition is appended as raw text, so the joining word depends on whether
			// the formatter already wrote a WHERE. Example: locationId "X" and modifiedSince > 0
			// gives the formatter's WHERE on L_Id followed by " AND BL_Last_Modified >= ? ".
			if (modifiedSince > 0) {
				
				if (locationId != null && locationId.length() >  0)
					statementString+= " AND ";
				else
					statementString+= " WHERE ";
				
				statementString += ViewColumns.LAST_MODIFIED  + " >= ? ";
			}
			// ORDER BY is appended by hand after the optional condition, not through the
			// formatter, so it always ends the text.
			statementString += " ORDER BY " + "B_Code" + ", " + "B_Description";

			pstmt = ctx.getConnection().prepareStatement(statementString);
			setTimestampAsParameter(pstmt, modifiedSince, "BoardLocationVisibilityDB");

			rs = pstmt.executeQuery();

			fluteList.removeAllElements();

			while (rs.next()) {
				BoardLocationVisibility element = new BoardLocationVisibility();
				
				if( true == loadViewData(rs, element)) {
					element.successfulUpdate();
					fluteList.addElement(element);
				}
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().severe(statementString);
			throw ex;
		}catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (null != rs)rs.close();
				if (null != pstmt)pstmt.close();
			} catch (SQLException e) {
			}
		}

		return fluteList;
	}

	/**
	 * Here boardId is always added as a condition. Only deleted links are excluded; rows whose
	 * board or location is deleted still appear.
	 */
	public Vector<BoardLocationVisibilityView> loadByBoardID(AppContext ctx, String boardId, Vector filterList) throws SQLException, Exception 
	{
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";

		Vector<BoardLocationVisibilityView> list = new Vector<BoardLocationVisibilityView>();

		try 
		{

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView (VIEWNAME);
			formatter.addIdWhereField (boardId, "B_ID", (short) 1);
			formatter.addBooleanWhereField(false, ViewColumns.DELETED);
			formatter.addOrderByField("B_Code", (short) 4);
			formatter.addOrderByField("B_Description", (short) 4);

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			BoardLocationVisibilityView element = null;
		

			while (rs.next()) {
				element = new BoardLocationVisibilityView();
				
				if( true == loadViewData(rs, element)) {
					element.successfulUpdate();
					list.addElement(element);
				}
			}
		} catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE,"BoardLocationVisibilityDB", "loadByBoardID", statementString, ex);
			throw ex;
		} catch (Exception ex) 
		{
			LogMgr.getLogger().logp(Level.SEVERE,"BoardLocationVisibilityDB", "loadByBoardID", statementString, ex);
			throw ex;
		} finally 
		{
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
			} catch (SQLException e) {
			}
		}
		
		return list;
	}

	/**
	 * Returns the first row for the board/location pair, or null. With applyDeletedFlag false
	 * nothing is filtered and a deleted row is still returned, which insert relies on. With true,
	 * deleted links are excluded by the query, and a row whose board or location is deleted is
	 * also rejected, giving null.
	 */
	public BoardLocationVisibilityView findBoardLocation(AppContext ctx, String boardId, String locationId, boolean applyDeletedFlag) throws SQLException, Exception {
		BoardLocationVisibilityView mgrCompVis = null;

		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(BoardLocationVisibilityDB.VIEWNAME);
			formatter.addIdWhereField(locationId, "L_Id", (short) 1);
			formatter.addIdWhereField(boardId, "B_ID", (short) 1);
			
			if (applyDeletedFlag)
				formatter.addBooleanWhereField(false, ViewColumns.DELETED);
			
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);
			
			boolean isDeletedBoardLocation = false,  isDeletedBoard = false, isDeletedLocation = false;

			if (rs.next()) 
			{
				if(applyDeletedFlag) {
					isDeletedBoardLocation = JdbcUtility.getBoolean(rs, ViewColumns.DELETED);
					isDeletedBoard = JdbcUtility.getBoolean(rs,"B_DELETED");
					isDeletedLocation = JdbcUtility.getBoolean(rs,"L_Deleted");
				}
				if(!isDeletedBoardLocation && !isDeletedBoard && !isDeletedLocation ){
					mgrCompVis = new BoardLocationVisibilityView();
					// The result is not checked because this overload throws instead of returning
					// false.
					loadViewData(rs, mgrCompVis);
					mgrCompVis.successfulUpdate();
				}

			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE,
					"BoardLocationVisibilityDB", "findBoardLocation",
					statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE,
					"BoardLocationVisibilityDB", "findBoardLocation",
					statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException e) {
				// NOP
			}
		}

		return mgrCompVis;
	}
	
	/**
	 * Unpacks the ids from the object, which must be a BoardLocationVisibility, and continues in
	 * the id-based insert.
	 */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject fdv) throws SQLException, Exception {

		String boardId = ((BoardLocationVisibility) fdv).getBoardID();
		String locationId = ((BoardLocationVisibility) fdv).getLocationID();

		insert(ctx, Id, boardId, locationId);

	}

	/**
	 * A null locationId is not rejected by the first check, but the equalsIgnoreCase call below
	 * requires it to be non-null.
	 */
	public void insert(AppContext ctx, String Id, String boardId, String locationId)
	throws SQLException, Exception {

		if (null != locationId && locationId.length() == 0) {
			throw new Exception("Trying to save location with ID == \"\" into database!");
		}
		
		// The marker "EMPTY_LOCATION", in any letter case, means no location, so nothing is
		// stored.
		if (locationId.equalsIgnoreCase("EMPTY_LOCATION"))
			return;

		// Deleted rows are deliberately included in the lookup so an earlier pair is revived
		// rather than duplicated.
		BoardLocationVisibilityView existObject = findBoardLocation(ctx, boardId, locationId, false);

		if (existObject != null) {
			// an existing entry only needs to be revived if it was deleted
			if (existObject.isDeleted()) {
				unmarkAsDeleted(ctx, existObject.getObjectID(), TABLENAME);
			}
		} else {
			// no entry exists, create an insert it

			existObject = new BoardLocationVisibilityView();
			existObject.setBoardID(boardId);
			existObject.setLocationID(locationId);

			// The new object carries only the two ids; the given Id goes to the base insert, which
			// writes the columns from setupData.
			super.insert(ctx, TABLENAME, Id, existObject);
		}
	}

	@Override
	public void update(AppContext ctx, BaseObject fdv) throws SQLException, Exception {

		super.update(ctx, TABLENAME, fdv);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	/**
	 * Columns written on insert and update; the deleted flag goes to the literal column "Deleted".
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject compVis) {
		formatter.addIdField(Columns.BOARD_ID, ((BoardLocationVisibility) compVis).getBoardID());
		formatter.addIdField(Columns.LOCATION_ID, ((BoardLocationVisibility) compVis).getLocationID());
		formatter.addBooleanField("Deleted", ((BoardLocationVisibility) compVis).isDeleted());
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject flute) throws SQLException, Exception {
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException,Exception {

		markAsDeleted(ctx, Id, TABLENAME,null, false);
	}

	/**
	 * Marks deleted the rows matching both board and location. Hashtable refuses null values, so
	 * both ids must be non-null.
	 */
	public void markAsDeletedByForeignKey(AppContext ctx, String boardId, String locationId) throws SQLException, Exception {

		Hashtable<String,String> foriegnKeyTable = new Hashtable<String,String>();
		foriegnKeyTable.put(Columns.BOARD_ID, boardId);
		foriegnKeyTable.put(Columns.LOCATION_ID, locationId);

		markAsDeletedByForeignKey(ctx, foriegnKeyTable, TABLENAME,null, false);

	}

	public void destroy(AppContext ctx, String Id) throws SQLException,	Exception {

		destroy(ctx, Id, TABLENAME);

	}

}
