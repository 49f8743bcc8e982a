/*
 * Loads restricted sets one id at a time through the inherited load, so each set arrives with its
 * values.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Lists restricted sets.
 */
public class RestrictedSetListDB extends RestrictedSetDB
{
	private static final Logger _logger = LogMgr.getLogger(RestrictedSetListDB.class);

	/**
	 * Fills the list with the sets of the given ids, in that order and each with its values;
	 * deleted sets only when includeDeleted is set. True when any set was found.
	 */
	public boolean loadSpecificList(AppContext ctx, Vector<String> ids, Vector<RestrictedSet> list, boolean includeDeleted)
			throws SQLException
	{
		// The caller's list is emptied first, so it holds only this call's results, even when
		// nothing is found.
		list.removeAllElements();
		for (String id : ids)
		{
			RestrictedSet rset = new RestrictedSet();
			// Ids that are not found are skipped, and a repeated id yields the set twice.
			if (load(ctx, id, rset) && (includeDeleted || !rset.isDeleted()))
			{
				list.addElement(rset);
			}
		}
		_logger.fine("Loaded " + list.size() + " of " + ids.size() + " restricted sets");
		return list.size() > 0;
	}
}
