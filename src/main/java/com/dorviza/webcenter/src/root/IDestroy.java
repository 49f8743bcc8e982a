package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

/**
 * A table whose rows can be removed for good (see BaseMgr.cleanup).
 */
public interface IDestroy
{
	/**
	 * Removes the row with the given id, and what belongs only to it, from the database.
	 */
	void destroy(AppContext ctx, String Id) throws SQLException, Exception;
}
