package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.HierarchicalBoardView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.OracleFormatterWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.SimpleField;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerFormatterWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

/**
 *
 * Wrapper class for the hierarchical_boards table
 */
public class HierarchicalBoardDB extends BaseObjectDB<BaseObject> implements IDestroy{
	/**
	 * Writes go to the table, while all multi-row reads in this class go through the view below.
	 */
	public static final String TABLENAME = "hierarchical_boards";
	public static final String VIEWNAME = "hierarchical_boards_view";
	
	public class Columns {
		public static final String BOARDID = "boardid";
		public static final String FOLDERID = "folderid";
		public static final String PATH = "board_folder_key";
	}

	public class ViewColumns {
		public static final String FOLDER_NAME = "BF_folderName";
		public static final String HIER_ID = "HB_ID";
		public static final String HIER_DELETED = "HB_DELETED";
		public static final String HIER_MODIFIED = "HB_Last_Modified";
		public static final String FOLDERID = "BF_id";		
		public static final String FOLDER_DELETED = "BF_Deleted";
		public static final String FOLDER_LAST_MODIFIED = "BF_Last_Modified";
		public static final String PATH = "HB_board_folder_key";

	}
	
	/**
	 * These operation codes select the query shape in buildSelect. Any other value produces an
	 * empty statement.
	 */
	public static final short LOAD_SINGLE_BY_ID = 0;
	public static final short LOAD_LEVEL = 1;
	public static final short LOAD_BRANCH = 2;
	public static final short LOAD_TREE = 3;
	public static final short LOAD_ROOT_LEVEL = 4;
	public static final short LOAD_PARENTS = 5;
	public static final short LOAD_BY_PATH = 6;
	public static final short LOAD_BY_BOARD_CODE = 7;
	public static final short LOAD_BY_FOLDERID = 8;
	
	/**
	 * Constructor
	 * 
	 */
	public HierarchicalBoardDB() {
	}
	
	

	/*************************************************************************
	 * Map HierarchicalBoard table columns to object attributes 
	 */
	@Override
	protected boolean loadData( ResultSet rs, BaseObject hObject ) throws SQLException
	{
		boolean retval = false;

		retval = super.loadData(rs, hObject);
		
		if( retval ){
			try {
				((HierarchicalBoard) hObject).setBoardID( JdbcUtility.getString( rs, Columns.BOARDID));
				((HierarchicalBoard) hObject).setFolderID( JdbcUtility.getString( rs, Columns.FOLDERID));
				// Level is path length divided by 16, using integer division. A root path "0"
				// gives level 0, a 16-character path gives level 1, and a 48-character path gives
				// level 3. A null path throws NullPointerException, which is logged and rethrown
				// below.
				String path = JdbcUtility.getString( rs, Columns.PATH);
				((HierarchicalBoard) hObject).setFullPath( path );
				//
				// Level is inferred from the path length (16 characters per level)
				//
				short level = new Integer(path.length() / 16).shortValue();
				((HierarchicalBoard) hObject).setLevel( level );
				retval = true;
			} catch ( SQLException ex ) {
				LogMgr.getLogger().logp( Level.SEVERE, "FluteDB", "loadData", ex.getMessage());
				throw ex;
			} catch ( java.lang.RuntimeException ex ) {
				LogMgr.getLogger().logp( Level.SEVERE, "FluteDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;			
	}
	
	/*************************************************************************
	 * Read a record of view and map to a HierarchicalBoard Object
	 */
	protected boolean loadViewData( ResultSet rs, HierarchicalBoardView objectView) throws Exception
	{
		boolean retval = false;

		try {
			//
			// Grab hierarchical board info first
			//
			objectView.getHierarchicalBoard().setObjectID( JdbcUtility.getString( rs, ViewColumns.HIER_ID ));
			objectView.getHierarchicalBoard().setDeleted( JdbcUtility.getBoolean( rs, ViewColumns.HIER_DELETED ));
			objectView.getHierarchicalBoard().setModTimeStamp(rs.getTimestamp( ViewColumns.HIER_MODIFIED ));
			// The board ID comes from the view's B_ID column rather than from a ViewColumns
			// constant.
			objectView.getHierarchicalBoard().setBoardID( JdbcUtility.getString( rs, "B_ID"));
			objectView.getHierarchicalBoard().setFolderID( JdbcUtility.getString( rs, ViewColumns.FOLDERID));
			// Same level rule as loadData: "0" gives 0 and 32 characters give 2. A null path
			// throws inside the try and aborts the whole row read.
			String path = JdbcUtility.getString( rs, ViewColumns.PATH);
			objectView.getHierarchicalBoard().setFullPath( path );
			//
			// Level is inferred from the path length (16 characters per level)
			//
			short level = new Integer(path.length() / 16).shortValue();
			objectView.getHierarchicalBoard().setLevel(level);
			objectView.getHierarchicalBoard().successfulUpdate();
			//
			// Board information
			//
			Board board = new Board();
			BoardDB boardDB = new BoardDB();
			// BoardDB reads its own columns from the same view row, so the view must carry every
			// board column that BoardDB.loadViewData reads.
			boardDB.loadViewData( rs, board );
			board.successfulUpdate();
			objectView.setBoard(board);
			//
			// Folder information
			//
			objectView.getFolder().setObjectID( JdbcUtility.getString( rs, ViewColumns.FOLDERID ));
			objectView.getFolder().setDeleted( JdbcUtility.getBoolean( rs, ViewColumns.FOLDER_DELETED ));
			objectView.getFolder().setModTimeStamp(rs.getTimestamp( ViewColumns.FOLDER_LAST_MODIFIED ));
			objectView.getFolder().setFolderName( JdbcUtility.getString( rs, ViewColumns.FOLDER_NAME ));
			objectView.getFolder().successfulUpdate();
			retval = true;
		} catch ( Exception ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "FluteDB", "loadData", ex.getMessage());
			throw ex;
		}
		return retval;
	}
	/*************************************************************************
	 * Load members of the class from the database
	 * @param ctx AppContext
	 * @param Id String primary key
	 * @param hBoard HierarchicalBoard board
	 * @return Returns true if successul.  Else,
     * 	       returns false and logs error.
	 */
	public boolean load( AppContext ctx, String Id, BaseObject hBoard ) throws SQLException, Exception
	{
		return super.load(ctx, HierarchicalBoardDB.TABLENAME, Id, hBoard);
	}
	
	/*************************************************************************
	 * Obtain a single record representing a single item in the Hierarchical table
	 * @param ctx AppContext
	 * @param Id String primary key
	 * @param objectList Vector<HierarchicalBoardView>
	 * @return Returns true if successful.  Else,
     * 	       returns false and logs error.
	 */
	public boolean loadSingle( AppContext ctx, String Id, Vector<HierarchicalBoardView> objectList ) throws SQLException, Exception
	{
		// A deleted node yields false and an empty list, even though the row exists.
		return getHierarchicalBoards( ctx, Id, objectList, null, LOAD_SINGLE_BY_ID );
	}
	
	/*************************************************************************
	 * Obtain all items from the table
	 * @param ctx AppContext
	 * @param objectList Vector<HierarchicalBoardView>
	 * @param filterList Vector<Criteria>
	 * @return Returns true if successful.  Else,
     * 	       returns false and logs error.
	 */
	public boolean loadTree( AppContext ctx, Vector<HierarchicalBoardView> objectList, Vector filterList ) throws SQLException, Exception
	{
		// The key is unused for LOAD_TREE, and any deleted nodes are dropped from the tree.
		return getHierarchicalBoards( ctx, "", objectList, filterList, LOAD_TREE );
	}
	
	/*************************************************************************
	 * Obtain all items that have been modified since a particular date.
	 * @param ctx AppContext
	 * @param modifiedSince long
	 * @return  The list of matching items
	 */
	public Vector<HierarchicalBoardView> loadTreeModifiedSince( AppContext ctx, long modifiedSince ) throws SQLException, Exception
	{
		Vector<HierarchicalBoardView> objectList = new Vector<HierarchicalBoardView>();
		String statementString = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean retval = false;

    	try {
    		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView( VIEWNAME );
    		SimpleField field = null;
    		// Only database types 0 and 1 set field. The ORDER BY built below dereferences it.
    		if ( formatter.getDBType() == 0 ) {
    			field = new SqlServerFormatterWhereField( formatter.getDBCharset());
    		} else if ( formatter.getDBType() == 1 ) {
    			field = new OracleFormatterWhereField( formatter.getDBCharset());
    		}
			// The base SELECT is taken from the formatter before the WHERE and ORDER BY are
			// appended by hand. The only placeholder is the timestamp, and it is added only when
			// modifiedSince is positive.
			statementString = formatter.getStatement();
			//
			// Build filter
			//
			if( modifiedSince > 0) {
				statementString += " WHERE " + ViewColumns.HIER_MODIFIED + " >= ? ";
			}

			
			//
			// Touch the path key in order to order by it
			// Also order by code - assuming that more refined order will be
			// applied by classes up the inheritance hierarchy.
			//
			statementString += " ORDER BY " + 
							   field.getFuncIdentifierName( (short) 2 ) +
							   "(" + ViewColumns.PATH + "), " + 
							   "B_Code";
			
			pstmt = ctx.getConnection().prepareStatement( statementString );
			BaseObjectDB.setTimestampAsParameter( pstmt, 
	    		modifiedSince,
	    		"HierBoardMgrDB");
	    	rs = pstmt.executeQuery();

			//
			// Read Database
			//
			HierarchicalBoardView objectView = null  ;
			objectList.removeAllElements();
			while( rs.next() )
			{
				objectView = new HierarchicalBoardView();
				// Unlike getHierarchicalBoards, deleted rows are not skipped here. The returned
				// list includes rows whose HB_DELETED flag is set.
				retval = loadViewData( rs, objectView );
				if( retval ) {
					objectList.addElement( objectView );
				}
			}

			if( objectList.size() > 0 ) {
				retval = true;
			} else {
				retval = false;
			}			
		} catch ( SQLException ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "HierarchicalBoardsDB", "getHierarchicalBoards", ex.getMessage());
			throw ex;
		} catch ( Exception ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "HierarchicalBoardsDB", "getHierarchicalBoards", ex.getMessage());
			throw ex;
		} finally {
			// The result set is closed before its statement. Close failures are ignored so they do
			// not hide an exception from the try block.
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException sqlIgnore) {}
		}

		return objectList;
	}
	
	/*************************************************************************
	 * Obtain children
	 * @param objectList Vector<HierarchicalBoardView>
	 * @param filterList Vector<Criteria>
	 * @param ctx AppContext
	 * @param Id String primary key
	 * @return  Returns true if successul.  Else,
     * 	       returns false and logs error.
	 */
	public boolean loadLevel( AppContext ctx, String Id, Vector<HierarchicalBoardView> objectList, Vector filterList ) throws SQLException, Exception
	{
		return getHierarchicalBoards( ctx, Id, objectList, filterList, LOAD_LEVEL );
	}
	/*************************************************************************
	 * Obtain the items at the root level node
	 * @param ctx AppContext
	 * @param objectList Vector<HierarchicalBoardView>
	 * @param filterList Vector<Criteria>
	 * @return  Returns true if successul.  Else,
     * 	       returns false and logs error.
	 */
	public boolean loadRootLevel( AppContext ctx, Vector<HierarchicalBoardView> objectList, Vector filterList ) throws SQLException, Exception
	{
		// The key is unused for LOAD_ROOT_LEVEL, because the root path "0" is fixed in
		// buildSelect.
		return getHierarchicalBoards( ctx, "", objectList, filterList, LOAD_ROOT_LEVEL );
	}
	/*************************************************************************
	 * Obtain the items at a given root branch
	 * @param objectList Vector<HierarchicalBoardView>
	 * @param filterList Vector<Criteria>
	 * @param ctx AppContext
	 * @param Id String primary key
	 * @return  Returns true if successul.  Else,
     * 	       returns false and logs error.
	 */
	public boolean loadBranch( AppContext ctx, String Id, Vector<HierarchicalBoardView> objectList, Vector filterList ) throws SQLException, Exception
	{
		return getHierarchicalBoards( ctx, Id, objectList, filterList, LOAD_BRANCH );
	}
	/*************************************************************************
	 * Obtain all ancestors of a particular node
	 * @param ctx AppContext
	 * @param Id String primary key
	 * @return  Returns true if successul.  Else,
     * 	       returns false and logs error.
	 */
	public boolean loadParents( AppContext ctx, String Id, Vector<HierarchicalBoardView> objectList, Vector filterList ) throws SQLException, Exception
	{
		return getHierarchicalBoards( ctx, Id, objectList, filterList, LOAD_PARENTS );
	}
	/*************************************************************************
	 * load a Board node  based on Board code.
	 * @param ctx AppContext
	 * @param code String code to search for
	 * @return  Returns true if successul.  Else,
     * 	       returns false and logs error.
	 */
	public boolean loadBoardNode( AppContext ctx, String code , Vector<HierarchicalBoardView> objectList ) throws SQLException, Exception
	{
		return getHierarchicalBoards( ctx, code, objectList, null,  LOAD_BY_BOARD_CODE  );
	}
	/*************************************************************************
	 * @return Return a HierarchicalBoardView with a matching path.  This
	 * is a FIRST match
	 */
	public HierarchicalBoardView loadByPath( AppContext ctx, String path ) throws SQLException, Exception {
		Vector<HierarchicalBoardView> objectList = new Vector<HierarchicalBoardView>();
		// The return value is ignored and the list is checked directly. Deleted rows are already
		// excluded, and the first match is the lowest in B_Code order.
		getHierarchicalBoards( ctx, path, objectList, null, LOAD_BY_PATH );
		if( objectList == null || objectList.isEmpty()) {
			return null;
		}
		HierarchicalBoardView returnElem = objectList.get(0);
		return returnElem;
	}

	/*************************************************************************
	 * load a folder node  based on folder id
	 * @param ctx AppContext
	 * @param folderId String code to search for
	 * @return  Returns true if successul.  Else,
     * 	       returns false and logs error.
	 */
	public boolean loadFolderNode( AppContext ctx, String folderId , Vector<HierarchicalBoardView> objectList ) throws SQLException, Exception
	{
		return getHierarchicalBoards( ctx, folderId, objectList, null,  LOAD_BY_FOLDERID  );
	}

	/*************************************************************************
	 * Obtain all objects from the hierarchical table satisfying the conditions
	 * @param objectList Vector<HierarchicalBoardView>
	 * @param filterList Vector<Criteria>
	 * @param ctx AppContext
	 * @param operation short
	 * @param key String primary key, path, board code or folder id
	 * @return  Returns true if successul.  Else,
     * 	       returns false and logs error.
	 * Notice that filter list does not specify selectable fields.
	 */
	protected boolean getHierarchicalBoards( AppContext ctx, 
										  String key,	
										  Vector<HierarchicalBoardView> objectList, 
										  Vector filterList, 
										  short operation  ) throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

    	try {
    		statementString = buildSelect( ctx, key, filterList, operation );
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString);

			//
			// Read Database
			//
			HierarchicalBoardView objectView = null  ;
			// The caller's list is emptied before any row is read. Its previous contents are lost
			// even when the query returns nothing or a later row throws.
			objectList.removeAllElements();
			while( rs.next() )
			{
				objectView = new HierarchicalBoardView();
				retval = loadViewData( rs, objectView );
				//
				// Skip deleted nodes
				//
				if( retval ) {
					// Deleted nodes are dropped after loading. A result in which every row is
					// deleted returns false with an empty list, the same as no match.
					if( !objectView.getHierarchicalBoard().isDeleted()) {
						objectList.addElement( objectView );
					}
				}
			}
			// An empty result returns false without logging, so false does not signal an error.
			if( objectList.size() > 0 ) {
				retval = true;
			} else {
				retval = false;
			}
		} catch ( SQLException ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "HierarchicalBoardsDB", "getHierarchicalBoards", ex.getMessage());
			throw ex;
		} catch ( Exception ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "HierarchicalBoardsDB", "getHierarchicalBoards", ex.getMessage());
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException sqlIgnore) {
			}
		}

		return retval;	
	}
	/**
	 * Build select statement depending on operation type
	 * @param ctx AppContext
	 * @param value String
	 * @param operation
	 * @return String select statement
	 */
	protected String buildSelect( AppContext ctx, String value, Vector filterList, short operation ) throws SQLException, Exception {
		String statementString = "";
		String searchPath = "";
		//
		// For levels, branches and parents
		// get path.  For branches, there is no identifier for
		// a branch itself. To search for a branch, therefore,
		// we need to get the node ID first.
		//
		if( operation == LOAD_LEVEL ||
			operation == LOAD_BRANCH ||
		    operation == LOAD_PARENTS ) {
			// The load result is not checked. The node's stored path is read from whatever the
			// load left in loadChar.
			HierarchicalBoard loadChar = new HierarchicalBoard();
			load( ctx, value, loadChar );
			String fullPath = loadChar.getFullPath();
			// The stored path is the concatenation of ancestor IDs, and a root node stores "0". So
			// the search path for a node's children is its own ID when it is a root, and otherwise
			// its path plus its own ID. For example, a child of root A is stored with path A, and
			// a child of that child with path A followed by its parent's ID.
			if( fullPath.compareTo("0") == 0 ) {
				searchPath = value; 
			} else {
				searchPath = loadChar.getFullPath() + value;
			}
			
		}

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView( VIEWNAME );
		
		//
		// For level and branch conditions, need to figure out full
		// path of entry.
		//
		switch ( operation ) {
			//
			// Quick: single Item access
			//
			case LOAD_SINGLE_BY_ID:
				formatter.addStringWhereField( value, 
											   ViewColumns.HIER_ID, 
											   (short) 1, 
											   (short) -1 );
				formatter.addOrderByField( "B_Code", (short) -1 );
				statementString = formatter.getStatement();
				break;
			//
			// Obtain items at a particular level
			//
			case LOAD_LEVEL:
				formatter.addStringWhereField( searchPath, 
											   ViewColumns.PATH, 
											   (short) 1, 
											   (short) -1 );
				//
				// Assume a filter list
				// Note that a filter should generally be applied BEFORE
				// any other conditions and ordering is applied
				//
				if( ((filterList != null) && (filterList.size() > 0)) ) {
					Filter filter = new Filter();
					filter.buildWhereClause( formatter, filterList );
				}
				formatter.addOrderByField( "B_Code", (short) -1 );
				statementString = formatter.getStatement();
				break;
			//
			// Obtain items anywhere under a branch.
			//
			case LOAD_BRANCH:
				formatter.addStringWhereField( searchPath, 
											   ViewColumns.PATH, 
											   (short) 2, 
											   (short) -1 );
				if( ((filterList != null) && (filterList.size() > 0)) ) {
					Filter filter = new Filter();
					filter.buildWhereClause( formatter, filterList );
				}
				formatter.addOrderByField( ViewColumns.PATH, (short) 2 );
				formatter.addOrderByField( "B_Code", (short) -1 );
				statementString = formatter.getStatement();
				break;
			//
			// For entire table access (e.g. refresh)
			//
			case LOAD_TREE:
				if( ((filterList != null) && (filterList.size() > 0)) ) {
					Filter filter = new Filter();
					filter.buildWhereClause( formatter, filterList );
				}
				//
				// Order By FULLPATH (for levelling)
				// Order By CODE (for sorting).
				//
				formatter.addOrderByField( ViewColumns.PATH, (short) 2 );
				formatter.addOrderByField( "B_Code", (short) -1 );
				statementString = formatter.getStatement();
				break;
			//
			// Obtain items at the first level of the tree.
			//
			case LOAD_ROOT_LEVEL:
				// Root-level rows are exactly those whose stored path is "0", which insert sets by
				// default.
				formatter.addStringWhereField( "0", 
											   ViewColumns.PATH, 
											   (short) 1, 
											   (short) -1 );

				//
				// Assume a filter list
				//
				if( ((filterList != null) && (filterList.size() > 0)) ) {
					Filter filter = new Filter();
					filter.buildWhereClause( formatter, filterList );
				}
				formatter.addOrderByField( "B_Code", (short) -1 );
				statementString = formatter.getStatement();
				break;
			//
			// Obtain the parents of a node up the tree.
			//
			case LOAD_PARENTS:
				Vector<String> parentIDList = new Vector<String>();
				CharacteristicDB.buildParentPathList( searchPath, parentIDList);
				formatter.addIdSetWhereField( parentIDList, ViewColumns.HIER_ID );
				//
				// Note ordering by path results in verticial listing.
				// A reversal of the path results in drilldown
				// Note that ordering by code is that last, allowing
				// the upper procedures to sort appropriately.
				//
				if( parentIDList.size() > 1 ) {
					formatter.addOrderByField( ViewColumns.PATH, (short) 2 );
					formatter.addOrderByField( "B_Code", (short) -1 );
				}
				statementString = formatter.getStatement();
				break;
			//
			// For select by path
			//
			case LOAD_BY_PATH:
				formatter.addStringWhereField( value, 
											   ViewColumns.PATH, 
											   (short) 1, 
											   (short) -1 );
				formatter.addOrderByField( "B_Code", (short) -1 );
				statementString = formatter.getStatement();
				break;
			//
			// Select a node based on a board code
			//
			case LOAD_BY_BOARD_CODE:
				formatter.addStringWhereField( value, 
											   "B_Code",
											   (short) 1,
											   (short) 4 );
				formatter.addOrderByField( "B_Code", (short) -1 );
				statementString = formatter.getStatement();
				break;
			//
			// Select a node based on a folder ID
			//
			case LOAD_BY_FOLDERID:
				formatter.addStringWhereField( value, 
											   ViewColumns.FOLDERID,
											   (short) 1,
											   (short) -1 );
				formatter.addOrderByField( "B_Code", (short) -1 );
				statementString = formatter.getStatement();
				break;
			// An unknown operation returns an empty statement string.
			default:
				break;
		}
		
		return statementString;
	}
	/*************************************************************************
	 * @param ctx  AppContext
	 * @param Id String
	 * @return The path associated with a particular id
	 * @throws Exception 
	 * @throws SQLException 
	 */
	public String getPathByID( AppContext ctx, String Id ) throws SQLException, Exception {
		HierarchicalBoard hBoard = new HierarchicalBoard();
		// Returns null when the ID cannot be loaded.
		if( !load( ctx, Id, hBoard ) ) {
			return null;
		}
		return hBoard.getFullPath();	
	}
	/*************************************************************************
	 * Obtain parent path
	 *@param ctx AppContext
	 *@param parentId String
	 *@return The parent's path, or an empty string for the root
	 */
	 protected String getParentPath( AppContext ctx, String parentId ) throws SQLException, Exception {
		 String parentPath = "";
		 
		HierarchicalBoard parent = new HierarchicalBoard();
		boolean retval =  load( ctx, parentId, parent );
		if( retval ) {
			parentPath = parent.getFullPath();
			// A root parent's "0" is returned as "". A parent that cannot be loaded also yields
			// "", so the two cases are indistinguishable to the caller.
			if( parentPath.compareTo( "0") == 0 ) {
				parentPath = ""; 
			} 
		}
		return parentPath;
	 }

	 /**************************************************************************
	  * Check whether a node is a board or a board folder
	  */
	 public boolean isNodeBoard (AppContext ctx, String Id) 
	 	throws SQLException, Exception
	 {
		String boardID = null;
		String folderID = null;
		HierarchicalBoard hBoard = new HierarchicalBoard();
		if( !load( ctx, Id, hBoard ) ) {
			// An unknown ID is an error here, whereas getPathByID returns null for one.
			throw new Exception("Invalid id");
		}
		boardID = hBoard.getBoardID();
		folderID = hBoard.getFolderID();
		// A non-empty board ID wins. A node with neither ID set is reported as not a board,
		// exactly as a folder is.
		if((boardID != null) && (boardID.length() > 0)) {
			return true;
		} else if ((folderID != null) && (folderID.length() > 0)) {
			return false;
		} else {
			return false;
		}
	 }
	 
	 protected boolean checkUniqueFolderNameInLevel( AppContext ctx, 
												     boolean isRootParent, 
													 String parentId,
													 HierarchicalBoardView baseView) 
	 	throws SQLException, Exception
	 {
		
		boolean isUniqueFolder = true;
		HierarchicalBoard hBoard = new HierarchicalBoard();
		BoardFolder folder = baseView.getFolder();
		
		String folderID = hBoard.getFolderID();
		String folderName = "";
		if(folder != null)
		{
			folderName = folder.getFolderName();
		}
		
		if (((folderID != null) && (folderID.length() != 0)) ||
			((folderName != null) && (folderName.length() != 0)))
		{
			Criteria criteria = new Criteria();
			criteria.setCategory(34);
			criteria.setField(4);
			criteria.setFromValue(folderName);
			Vector<Criteria> filterList = new Vector<Criteria>();
			filterList.addElement(criteria);

			Vector<HierarchicalBoardView> objectList = new Vector<HierarchicalBoardView>();
			if ( isRootParent ) {
				loadRootLevel(ctx, objectList, filterList);
			}
			else {
				loadLevel(ctx, parentId, objectList, filterList);
			}
			// Any non-deleted row at the level that passes the name filter makes the name
			// non-unique. When both the folder ID and the name are empty, no query runs and true
			// is returned.
			if(objectList != null && objectList.size() > 0)
			{
				isUniqueFolder = false;
			}
			
			return isUniqueFolder;
		}
		
		return isUniqueFolder;
	 }

	/*************************************************************************
	 * Insert a HierarchicalBoard
	 * @param ctx AppContext
	 * @param parentId String
	 * @param base BaseObject
	 */
	@Override
	public void insert( AppContext ctx, String parentId, BaseObject base) throws SQLException, Exception
	{		
		//
		// Hierarchical Board path is set to 0 by default.  This
		// is the top of the tree
		//
		if( 0 == ((HierarchicalBoard) base).getFullPath().trim().length() ) {
			((HierarchicalBoard) base).setFullPath("0");
		}
		
		// A blank or whitespace-only path has already been replaced by "0" at this point, so a new
		// node without a path becomes a root.
		super.insert(ctx, HierarchicalBoardDB.TABLENAME, parentId, base);
	}
	/*************************************************************************
	 * Update data.
	 */
	@Override
	public void update( AppContext ctx, BaseObject base ) throws SQLException, Exception
	{
		super.update( ctx, HierarchicalBoardDB.TABLENAME, base);
	}

		
	 /*************************************************************************
	 * Select any additional fields which are requested to be 
	 * included in the query
	 * @param formatter SqlSelectFormatter
	 */
	@Override
	protected void setupResultFields( SqlSelectFormatter formatter)
	{
	}

	/*************************************************************************
	 * Setup Data list for inserting/updating a record
	 * @param formatter SqlUpdateFormatter
	 * @param object BaseObject
	 */
	@Override
	protected void setupData( SqlUpdateFormatter formatter, BaseObject object )
	{
		try {			
			String boardID = ((HierarchicalBoard) object).getBoardID();
			String folderID = ((HierarchicalBoard) object).getFolderID();
			//
			// Allow either a boardID or a folderID to be made here
			//
			if(( boardID != null) && ( boardID.length() > 0)) {
				// Only non-empty IDs are written, so an update can never clear a board or folder
				// ID by passing an empty string.
				formatter.addStringField( Columns.BOARDID, ((HierarchicalBoard) object).getBoardID(), false );
			}
			if(( folderID != null) && ( folderID.length() > 0)) {
				formatter.addStringField( Columns.FOLDERID, ((HierarchicalBoard) object).getFolderID(), false );
			}
			//
			// Get path (which for a new item, ought to be zero)
			//
			formatter.addStringField( Columns.PATH, ((HierarchicalBoard) object).getFullPath().trim(), false );
			// The path above is written trimmed. A null path throws and ends up in the catch
			// below.
			formatter.addBooleanField( "Deleted", object.isDeleted());			
		} catch ( Exception ex ) {
			// Exceptions are logged and rethrown.
			LogMgr.getLogger().logp( Level.SEVERE, "FluteDB", "setupData", ex.getMessage());
			throw new RuntimeException(ex);
		}
	}
	/*************************************************************************
	 * Insert/Update subitems for a HierarchicalBoard
	 */
	 @Override
	 protected void saveSubitems( AppContext ctx, BaseObject base ) throws SQLException, Exception 
	 {
	 }

	 /*************************************************************************
	  * Mark HierarchicalBoard as deleted. If a board folder, then
	  *     sub-folders and the board itself should be marked as deleted.
	  * @param ctx AppContext
	  * @param ID String ID of hierarchical object
	  */
	 public void markAsDeleted( AppContext ctx, String ID )
			throws SQLException, Exception, SQLForeignKeyException
	 {
		 HierarchicalBoard elem = new HierarchicalBoard();
		 load( ctx, ID, elem);
		 String boardID = elem.getBoardID();
		 String folderID = elem.getFolderID();
		 // A folder ID is checked first here, while isNodeBoard checks the board ID first. A row
		 // with both set is treated as a folder here and as a board there.
		 if( (folderID != null) && (folderID.length() > 0 )) {
			 //
			 // Mark any subobjects with the appropriate folder path as delete before
			 // marking the folder itself as deleted.
			 //
			 markAsDeleted( ctx, ID, "board_folder", "folderName", false );
			 // The folder rows are marked before the hierarchical row itself. In the board branch
			 // below, the hierarchical row is left to BoardDB and is not marked here.
			 markAsDeleted( ctx, ID, HierarchicalBoardDB.TABLENAME, null, false);
		 } else {
			 //
			 // When destroying a board, there is no check for dependants since, if its a board, 
			 // by def there are no subboard folders
			 //
			 BoardDB boardDB = new BoardDB();
			 boardDB.markAsDeleted( ctx, boardID );
		 }		 
	 }

	 /*************************************************************************
	  * Destroy a HierarchicalBoard, also destroying its folder or board
	  * when cascade delete is forced.
	  */
	 @Override
	 public void destroy( AppContext ctx, String Id ) throws SQLException, Exception {
		 HierarchicalBoard elem = new HierarchicalBoard();
		 load( ctx, Id, elem);
		 String boardID = elem.getBoardID();
		 String folderID = elem.getFolderID();
		 // Without forced cascade, only the hierarchical row is destroyed, and its folder or board
		 // row remains. The call below runs in both cases, after any cascade.
		 if( isForceCascadeDelete( ctx ) ) {
			 if( (folderID != null) && (folderID.length() > 0 )) {
				 BoardFolderDB boardFolderDB = new BoardFolderDB();
				 boardFolderDB.destroy( ctx, folderID );
			 } else {
				 // 
				 // Possibility of orphan everything at same level.
				 //
				 BoardDB boardDB = new BoardDB();
				 boardDB.destroy( ctx, boardID );
			 }
		 }
		 destroy(ctx, Id, HierarchicalBoardDB.TABLENAME);
	 }
}
