/*
 * Maps DesignCharacteristic objects onto the Design_Characteristics table through the generic
 * load, insert, update and destroy of BaseObjectDB. It adds a read of the whole tree and an insert
 * under a parent found by its code. The level of a node is never stored: loadData derives it from
 * the length of FullPath. addCharacteristicByCode builds a new FullPath by appending the fresh id
 * to the parent's path.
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
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes the design characteristics (Design_Characteristics): the tree of codes the
 * design side uses. A node's FullPath is the chain of the ids from the root down to it.
 */
public class DesignCharacteristicMgrDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(DesignCharacteristicMgrDB.class);

	public static final String TABLENAME = "Design_Characteristics";

	public class Columns
	{
		public static final String CODE = "Code";
		public static final String DESCRIPTION = "Description";
		public static final String PATH = "FullPath";
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException
	{
		boolean retval = super.loadData(rs, base);
		if (retval)
		{
			DesignCharacteristic designChar = (DesignCharacteristic) base;
			designChar.setCode(JdbcUtility.getString(rs, Columns.CODE));
			designChar.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
			String path = JdbcUtility.getString(rs, Columns.PATH);
			designChar.setFullPath(path);
			// Each path segment is one id of VALID_ID_SIZE characters, so the length divided by
			// that size is the depth: a path of three ids has length 3 × VALID_ID_SIZE and gives
			// level 3.
			designChar.setLevel((short) (path.length() / BaseObject.VALID_ID_SIZE));
			// Runs after the setters, each of which sets _Modified when a field changes from its
			// default.
			designChar.successfulUpdate();
		}
		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Fills the list with the whole tree, each node after its parent.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean loadTree(AppContext ctx, Vector list, Vector filterList) throws SQLException
	{
		// Sorting by FullPath puts a parent before its children, since a parent's path is a prefix
		// of each child's path and a prefix sorts first.
		String sql = "SELECT * FROM " + TABLENAME + " WHERE " + columnDeleted + " = 0 ORDER BY " + Columns.PATH;
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(sql))
		{
			// The list is cleared only after the query has run, so a failing query leaves the
			// caller's list as it was.
			list.removeAllElements();
			while (rs.next())
			{
				DesignCharacteristic designChar = new DesignCharacteristic();
				if (loadData(rs, designChar))
				{
					list.addElement(designChar);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DesignCharacteristicMgrDB", "loadTree", sql, ex);
			throw ex;
		}
		// False when no undeleted row exists.
		return list.size() > 0;
	}

	/**
	 * Adds the characteristic under the node with the parent code, or at the root when there is
	 * no node with that code.
	 */
	public void addCharacteristicByCode(AppContext ctx, String parentCode, DesignCharacteristic designChar) throws SQLException, Exception
	{
		String parentPath = "";
		String sql = "SELECT " + Columns.PATH + " FROM " + TABLENAME + " WHERE " + Columns.CODE + " = ? AND " + columnDeleted + " = 0";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, parentCode);
			try (ResultSet rs = ps.executeQuery())
			{
				// Only the first matching row is read. With no match, parentPath stays empty and
				// the node goes to the root, at level 1 when the id is VALID_ID_SIZE long.
				if (rs.next())
				{
					parentPath = JdbcUtility.getString(rs, 1);
				}
			}
		}
		// The same id becomes both the row id and the last segment of the path, so a parent path P
		// and an id X give the path P followed by X.
		String id = ctx.getIdGenerator().getNextCharacteristicID(ctx.getSiteID());
		designChar.setFullPath(parentPath + id);
		designChar.setLevel((short) (designChar.getFullPath().length() / BaseObject.VALID_ID_SIZE));
		insert(ctx, id, designChar);
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, Id, base);
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject base)
	{
		DesignCharacteristic designChar = (DesignCharacteristic) base;
		formatter.addStringField(Columns.CODE, designChar.getCode(), false);
		formatter.addStringField(Columns.DESCRIPTION, designChar.getDescription(), false);
		// Level has no column here; it is rebuilt from FullPath each time loadData runs.
		formatter.addStringField(Columns.PATH, designChar.getFullPath(), false);
		formatter.addBooleanField(columnDeleted, designChar.isDeleted());
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
