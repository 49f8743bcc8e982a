/*
 * Loads the list of non-deleted menus and passes cleanup of old rows to the shared base routine.
 * loadList builds the select on the Menus table, adds any caller criteria through Filter, excludes
 * deleted rows and orders by menu name. getMenuList then runs the query and refills the caller's
 * vector, mapping each row through MenuDB.loadData and leaving out the admin menu.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MenuListDB extends BaseMgr 
{
	private static final Logger _logger = LogMgr.getLogger(MenuListDB.class);

	public void loadList(AppContext ctx, Vector<Menu> menuList, Vector<Criteria> filters) throws SQLException, Exception
	{
	    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
	    formatter.clear();
	    formatter.setView(MenuDB.TABLENAME);

		// A null or empty filter list adds no extra criteria, so every non-deleted menu is
		// selected.
		if (filters != null && filters.size() > 0)
		{
			Filter filter = new Filter();
			filter.buildWhereClause(formatter, filters);
		}

	    formatter.addBooleanWhereField(false, "Deleted");
	    formatter.addOrderByField(MenuDB.Columns.Display_Order);
	    try
	    {
	    	getMenuList(ctx, formatter, menuList);
	    }
	    catch (Exception ex)
	    {
	    	_logger.log(Level.SEVERE, "MenuListDB:loadList", ex);
	    	throw ex;
	    }

	} // End of loadMenuList
	
	private boolean getMenuList(AppContext ctx, SqlSelectFormatter formatter, Vector<Menu> menuList) throws SQLException, Exception
	{
		String statementString = formatter.getStatement();
		boolean retval = false;
		
		try (Statement s = ctx.getConnection().createStatement())
		{
			try (ResultSet rs = s.executeQuery(statementString))
			{
				MenuDB menuDB = new MenuDB();
				Menu menu = null;
				
				// The caller's vector is emptied only after the query succeeds, so a failed query
				// leaves its old contents in place.
				menuList.removeAllElements();
				
				while (rs.next())
				{
					menu = new Menu();
					retval = menuDB.loadData(rs, menu);
					if (retval)
					{
						menu.successfulUpdate();
						// The admin menu is never listed
						if (!menu.getObjectID().equalsIgnoreCase(MenuDB.ADMINMENU))
						{
							menuList.addElement(menu);
						}
					}
				}
		    	// Returns true once all rows are read, even when none matched or loadData rejected
		    	// some.
		    	retval = true;
			}
		}
		return retval;
	} // End of getMenuList
	
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		// Passes the Menus table name and a new MenuDB to the shared cleanup, forwarding age and
		// running unchanged.
		BaseMgr.cleanup(ctx, age, running, MenuDB.TABLENAME, new MenuDB());
	}  // End of cleanup
	
} // End of Class Definition
