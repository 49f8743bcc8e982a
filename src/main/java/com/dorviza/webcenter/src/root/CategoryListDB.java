/*
 * Reads attribute category membership from the database. Member attribute IDs are fetched in
 * display order and loaded through AttributeDB. The category-view methods first look up the
 * category of a project or document version, then wrap each member attribute in an
 * AttributeValueView. Every query failure is logged with its SQL and rethrown.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lists the attributes that belong to an attribute category, in the category's display order.
 */
public class CategoryListDB extends CategoryDB
{
	private static final Logger _logger = LogMgr.getLogger(CategoryListDB.class);

	/**
	 * Fills the list with the attributes of the category.
	 */
	public boolean loadMemberAttributes(AppContext ctx, String categoryID, Vector<Attribute> attrList) throws SQLException
	{
		// Clearing first means the caller's vector never mixes old and new entries, even when the
		// category has no attributes.
		attrList.removeAllElements();
		List<String> ids = new ArrayList<String>();
		// Rows whose deleted column is not 0 are skipped, and ids are collected in display order.
		String sql = "SELECT " + AttributeCategoryDB.Columns.ATTRIBUTE_ID + " FROM " + AttributeCategoryDB.TABLENAME
				+ " WHERE Category_Id = ? AND " + columnDeleted + " = 0 ORDER BY display_order";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, categoryID);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					ids.add(JdbcUtility.getID(rs, 1));
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "CategoryListDB", "loadMemberAttributes", sql, ex);
			throw ex;
		}
		List<Attribute> attributes = new ArrayList<Attribute>();
		// The result flag comes from AttributeDB.loadByIds. Attributes are copied into attrList
		// only after that lookup, so attrList stays empty if the lookup throws.
		boolean retval = new AttributeDB().loadByIds(ctx, ids, attributes);
		attrList.addAll(attributes);
		return retval;
	}

	/**
	 * Fills the list with a view of each attribute of the category of a document version.
	 */
	public boolean loadAttributesCategoryView(AppContext ctx, String docId, String versionId, Vector<AttributeValueView> attrList)
			throws SQLException
	{
		return loadAttributesCategoryView(ctx, "SELECT " + DocVersionDB.Columns.CATEGORY_ID + " FROM " + DocVersionDB.TABLENAME
				+ " WHERE ID = ? AND " + DocVersionDB.Columns.DOC_ID + " = ?", attrList, versionId, docId);
	}

	/**
	 * Fills the list with a view of each attribute of the category of a project.
	 */
	public boolean loadAttributesCategoryView(AppContext ctx, String projectId, Vector<AttributeValueView> attrList) throws SQLException
	{
		return loadAttributesCategoryView(ctx, "SELECT " + ProjectDB.Columns.CATEGORY_ID + " FROM " + ProjectDB.TABLENAME + " WHERE ID = ?",
				attrList, projectId);
	}

	/**
	 * Shared body of both public overloads. Keys are bound to the placeholders of categorySql in
	 * the order given, so the document overload passes versionId before docId to match "ID = ?"
	 * and then the document column.
	 */
	private boolean loadAttributesCategoryView(AppContext ctx, String categorySql, Vector<AttributeValueView> attrList, String... keys)
			throws SQLException
	{
		attrList.removeAllElements();
		String categoryID = null;
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(categorySql))
		{
			for (int i = 0; i < keys.length; i++)
			{
				ps.setString(i + 1, keys[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				// Only the first row counts; when there is no row, categoryID stays null.
				if (rs.next())
				{
					categoryID = JdbcUtility.getID(rs, 1);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "CategoryListDB", "loadAttributesCategoryView", categorySql, ex);
			throw ex;
		}
		// A missing or empty category is not an error: the list stays empty and true is returned.
		if (categoryID == null || categoryID.length() == 0)
		{
			return true;
		}
		Vector<Attribute> attributes = new Vector<Attribute>();
		// Uses a scratch vector because loadMemberAttributes empties the vector it is given.
		boolean retval = loadMemberAttributes(ctx, categoryID, attributes);
		for (Attribute attribute : attributes)
		{
			AttributeValueView view = new AttributeValueView();
			view.setAttribute(attribute);
			attrList.addElement(view);
		}
		return retval;
	}
}
