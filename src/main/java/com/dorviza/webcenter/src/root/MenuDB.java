/*
 * Reads and writes menu rows in the Menus table, each holding a name, a description and a menu XML
 * byte payload, and protects ADMINMENU and DEFAULTMENU from deletion, destruction and overwriting
 * once they hold XML. Rows are mapped by loadData for plain table queries and by loadDataFromView
 * for view rows with M_-prefixed columns. correctDefaultMenus loads the rows whose IDs match the
 * default-menu prefix. For each non-deleted one without XML, it reads a matching file under
 * DatabaseSchema/MenuXML and writes it back through update, which accepts a protected menu only
 * while its stored XML is still null.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MenuDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(MenuDB.class);
	
	public static final String TABLENAME = "Menus";
	
	/**
	 * Fixed IDs of the seeded menus: update, markAsDeleted and destroy check ADMINMENU and
	 * DEFAULTMENU, and importDefaultMenu maps all four to XML files.
	 */
	public static final String DEFAULTMENU = "00001_0000000001";
	public static final String ADMINMENU = "00001_0000000002";
	private static final String APPROVERMENU = "00001_0000000003";
	private static final String OPERATORMENU = "00001_0000000004";
	
	public class Columns
	{
		public static final String MENU_NAME = "Menu_Name";
		public static final String MENU_DESCRIPTION = "Menu_Description";
		public static final String MENU_XML = "Menu_XML";
		/**
		 * Sort column used by MenuListDB; it is an alias of the menu name, so lists are ordered by
		 * name.
		 */
		public static final String Display_Order = Columns.MENU_NAME;
	}
	
	/**
	 * Column names with the M_ prefix as they appear in a view; only loadDataFromView reads them,
	 * and it reads no XML column.
	 */
	public class ViewColumns
	{
		public static final String Id = "M_Id";
		public static final String Deleted = "M_Deleted";
		public static final String Last_Modified = "M_Last_Modified";
		public static final String MENU_NAME = "M_" + Columns.MENU_NAME;
		public static final String MENU_DESCRIPTION = "M_" + Columns.MENU_DESCRIPTION;
	}
	
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	} // setupResultFields

	/**
	 * Saves nothing beyond the menu row itself.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception 
	{
	} // End of saveSubitems

	@Override
	protected boolean loadData(ResultSet rs, BaseObject menu) throws SQLException 
	{
		boolean retval = false;
		
		// The base class fills the common fields first; when it returns false, the menu setters
		// are skipped and false is passed on, so findMenuByName and loadDefaultMenus treat the row
		// as not loaded.
		retval = super.loadData(rs, menu);
		if (retval)
		{
			// Each cast requires the object to be a Menu; any other BaseObject fails with
			// ClassCastException.
			try
			{
				((Menu) menu).setMenuName(JdbcUtility.getString(rs, Columns.MENU_NAME));
				((Menu) menu).setMenuDescription(JdbcUtility.getString(rs, Columns.MENU_DESCRIPTION));
				((Menu) menu).setMenuXML(JdbcUtility.getBytes(rs, Columns.MENU_XML));
				retval = true;
			}
			catch (SQLException ex)
			{
		    	_logger.log(Level.SEVERE, "MenuDB:loadData", ex);
		    	throw ex;			
			}
		}
		return retval;
	} // End of loadData
	
	
	public boolean loadDataFromView(ResultSet rs, Menu menu) throws SQLException
	{
		boolean retval = false;
		
		try
		{
			// The menu XML is never set here, so a menu filled this way keeps whatever XML it
			// already held.
			menu.setObjectID(JdbcUtility.getID(rs, ViewColumns.Id));
			menu.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
			menu.setModTimeStamp(rs.getTimestamp(ViewColumns.Last_Modified));
			menu.setMenuName(JdbcUtility.getString(rs, ViewColumns.MENU_NAME));
			menu.setMenuDescription(JdbcUtility.getString(rs, ViewColumns.MENU_DESCRIPTION));
			// Returns true whenever it finishes; a read failure throws instead of returning false.
			retval = true;
		}
		catch (SQLException ex)
		{
	    	_logger.log(Level.SEVERE, "MenuDB:loadDataFromView", ex);
	    	throw ex;			
		}
		
		return retval;
	} // End of loadDataFromView
	
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);		
	}
	
	@Override
	public void setupData(SqlUpdateFormatter formatter, BaseObject object) 
	{
	}

	// Update
	
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException 
	{
		//
		// Is the Admin or Default Menu Selected?
		//
		if (((Menu) base).getObjectID().equalsIgnoreCase(ADMINMENU) || ((Menu) base).getObjectID().equalsIgnoreCase(DEFAULTMENU))
		{
			//
			// A protected menu may only be updated while it has no menu XML yet
			//
			Menu orgMenu = new Menu();
			
			// The stored copy, not the incoming object, decides protection: a protected menu is
			// refused once the database holds XML for it, which lets importDefaultMenu fill an
			// empty protected menu.
			load(ctx, ((Menu) base).getObjectID(), orgMenu);
			
			if ( orgMenu.getMenuXML() != null )
			{
				String statementString = "Trying to update a Protected Admin or Default Menu";
	    		_logger.log(Level.SEVERE, "BaseObjectDB:update", statementString);
	    		throw new SQLException(statementString);
			}
		}
		
		PreparedStatement pstmt = null;
		
		//
		//  Update
		//
		String statementString = "UPDATE " + TABLENAME
				+ " SET " + Columns.MENU_NAME + "= ?, "
				+ Columns.MENU_DESCRIPTION + "= ?,"
				+ Columns.MENU_XML + "= ?"
				+ " WHERE ID = ?";
		
		try
		{
			// Parameter order follows the statement text: name, description and XML, then the ID
			// for the WHERE clause.
			pstmt = ctx.getConnection().prepareStatement(statementString);
			pstmt.setString(1, ((Menu) base).getMenuName());
			pstmt.setString(2, ((Menu) base).getMenuDescription());
			pstmt.setBytes(3, ((Menu) base).getMenuXML());
			pstmt.setString(4, ((Menu) base).getObjectID());
			pstmt.executeUpdate();
		}
		catch (SQLException ex)
		{
    		_logger.log(Level.SEVERE, "BaseObjectDB:update", ex);
    		throw ex;
		} 
		finally 
		{
		    // Close failures are swallowed so they cannot replace an exception already thrown by
		    // the update.
		    try 
		    {
		        if (pstmt != null) 
		        { 
		        	pstmt.close(); 
		        }
		    }
		    catch (SQLException e) 
		    { 
		    }
		}
	} // End of update
	
	public void correctDefaultMenus(AppContext ctx) throws SQLException, IOException {
		Vector<Menu> menus = loadDefaultMenus(ctx);
		// loadDefaultMenus returns null rather than an empty vector when no row matches, hence the
		// null check.
		if ((menus != null) && (menus.size() > 0)) {
			for (int i = 0; i < menus.size(); i++) {
				Menu menu = (Menu) menus.elementAt(i);
				// Deleted menus and menus that already carry XML are left untouched, so repeated
				// calls only fill menus still missing XML.
				if ((menu.getMenuXML() == null) && (!menu.isDeleted())) {
					importDefaultMenu(ctx, menu);
				}
			}
		}
	}
	private void importDefaultMenu(AppContext ctx, Menu menu) throws SQLException, IOException {
		// Resolved against the process working directory, the root of the web application.
		File applicationServerRoot = new File(".");
		File menuXMLDirectory = new File(applicationServerRoot, "DatabaseSchema/MenuXML");

		File menuFile = null;
		// Each of the four IDs maps to one file name; any other ID is logged and the menu is left
		// without XML.
		if (menu.getObjectID().equals(DEFAULTMENU)) {
			menuFile = new File(menuXMLDirectory, "menu.xml");
		} else if (menu.getObjectID().equals(ADMINMENU)) {
			menuFile = new File(menuXMLDirectory, "admin_menu.xml");
		} else if (menu.getObjectID().equals(APPROVERMENU)) {
			menuFile = new File(menuXMLDirectory, "approver_menu.xml");
		} else if (menu.getObjectID().equals(OPERATORMENU)) {
			menuFile = new File(menuXMLDirectory, "operator_menu.xml");
		} else {
			_logger.log(Level.SEVERE, "MenuDB:importDefaultMenu",
					"No menu XML file is found for default menu " + menu.getMenuName());
			return;
		}
		// A missing file is skipped without logging, leaving the XML null so a later call can try
		// again.
		if (menuFile.exists()) {
			BufferedInputStream is = null;
			ByteArrayOutputStream out = null;
			byte[] menuContent = null;
			try {
				is = new BufferedInputStream(new FileInputStream(menuFile));
				out = new ByteArrayOutputStream();
				int c;
				// Copies the file one byte at a time into memory; the buffered stream keeps this
				// from becoming one disk read per byte.
				while ((c = is.read()) != -1) {
					out.write(c);
				}
				menuContent = out.toByteArray();
			} finally {
				// Both streams are closed even when reading fails; the IOException still
				// propagates to the caller.
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
			}
			menu.setMenuXML(menuContent);
			MenuDB menuDB = new MenuDB();
			// For ADMINMENU and DEFAULTMENU, this passes update's protection check only because
			// the stored XML is still null at this point.
			menuDB.update(ctx, menu);
		}
	}
	
	private Vector<Menu> loadDefaultMenus(AppContext ctx) throws SQLException {
		String statementString = "";
		Vector<Menu> menus = null;
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			// Builds a condition on the ID column from "00001_", the text that all four
			// default-menu IDs begin with; the two short arguments set how the formatter matches
			// it.
			formatter.addStringWhereField("00001_", "ID", (short) 2, (short) -1);
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			try {
				while (rs.next()) {
					// The vector is created on the first row only, so no matching rows yields
					// null.
					if (menus == null) {
						menus = new Vector<Menu>();
					}
					Menu menu = new Menu();
					// Rows that loadData rejects are dropped from the result.
					if (loadData(rs, menu)) {
						menus.add(menu);
					}
				}
			} catch (Exception ex) {
				_logger.log(Level.SEVERE, "MenuDBDB:loadDefaultMenus", ex);
				throw ex;
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "MenuDBDB:loadDefaultMenus", ex);
			throw ex;		
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "MenuDBDB:loadDefaultMenus", ex);
			throw ex;		
		} finally {
		    try {
		        if (rs != null) { 
		        	rs.close();
		        }
		        if (s != null) {
		        	s.close(); 
		        }
		    } catch (SQLException ex) {
		    	_logger.log(Level.SEVERE, "MenuDBDB:loadDefaultMenus", ex);
		    }
		}
		return menus;
	}
	
	
	// Insert
	@Override
	public void insert(AppContext ctx, String id, BaseObject base) throws SQLException 
	{
		String statementString = "INSERT INTO " + TABLENAME + "(id, " +
										Columns.MENU_NAME + ", " +
										Columns.MENU_DESCRIPTION + ", " +
										Columns.MENU_XML +
								") " +
							"VALUES (?, ?, ?, ?)";
		// try-with-resources closes the statement on every path.
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, id);
			pstmt.setString(2, ((Menu) base).getMenuName());
			pstmt.setString(3, ((Menu) base).getMenuDescription());
			pstmt.setBytes(4, ((Menu) base).getMenuXML());
			// The ID is set on the object only after the insert succeeds, so a failed insert
			// leaves the object's ID unchanged.
			pstmt.executeUpdate();			
			((Menu) base).setObjectID(id);
		} catch (SQLException ex) {
		    _logger.log(Level.SEVERE, "MenuDB:update", ex);
		    throw ex;
		}
	} // End of Insert

	/**
	 * Only ADMINMENU and DEFAULTMENU are refused, compared case-insensitively; the approver and
	 * operator menus go through the base markAsDeleted like any other.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		//
		// Is the Admin or Default Menu Selected?
		//
		if (Id.equalsIgnoreCase(ADMINMENU) || Id.equalsIgnoreCase(DEFAULTMENU))
		{
			String statementString = "Trying to delete a Protected Admin or Default Menu";
    		_logger.log(Level.SEVERE, "BaseObjectDB:update", statementString);
    		throw new Exception(statementString);
		}

		markAsDeleted(ctx, Id, TABLENAME, null, false);
	}

	
	// Destroy
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{
		//
		// Is the Admin or Default Menu Selected?
		//
		if (Id.equalsIgnoreCase(ADMINMENU) || Id.equalsIgnoreCase(DEFAULTMENU))
		{
			String statementString = "Trying to update a Protected Admin or Default Menu";
    		_logger.log(Level.SEVERE, "BaseObjectDB:update", statementString);
    		throw new Exception(statementString);
		}
		
		destroy(ctx, Id, TABLENAME);
	}

	
	public boolean findMenuByName(AppContext ctx, String name, Menu menuObj) throws SQLException
	{
		boolean retval = false;
		String statementString = "";
	    ResultSet rs = null;
		Statement s = null;
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			
			formatter.addStringWhereField(name, Columns.MENU_NAME, (short) 1, (short) 4);
			// Rows marked deleted are excluded, so a deleted menu with the same name is not found.
			formatter.addBooleanWhereField(false, "Deleted");			
			
			statementString = formatter.getStatement();
		    s = ctx.getConnection().createStatement();
		    rs = s.executeQuery(statementString);
		    	
		    // Cleared before reading so a name with no match leaves menuObj empty rather than
		    // holding an earlier menu.
		    menuObj.clear();
		    
		    // Only the first matching row is used; further rows with the same name are ignored.
		    if (rs.next() && loadData(rs, menuObj))
		    {
		    	menuObj.successfulUpdate();
		    	retval = true;
		    }
		}
		catch (SQLException ex)
		{
			// The generated SQL text is logged together with the exception.
			LogMgr.getLogger(MenuDB.class).logp(Level.SEVERE, null, "findMenuByName", statementString, ex);
			throw ex;			
		}
		catch (RuntimeException ex)
		{
			LogMgr.getLogger(MenuDB.class).logp(Level.SEVERE, null, "findMenuByName", statementString, ex);
			throw ex;
		}
		finally
		{
		    try
		    {
		        if (rs != null)
		        {
		        	rs.close();
		        }
		        if (s != null)
		        {
		        	s.close();
		        }
		    }
		    catch (SQLException e)
		    {
		        // ignore
		    }
		} 
		
		return retval;
	} // End of findMenuByName
	
} // End of Class
