/*
 * Adds to the document type mapper a list query over Doc_Types and a lookup from a type id to a
 * new plugin instance. The static PLUGINS table is filled once when the class loads and maps fixed
 * type ids to class names in PLUGIN_PACKAGE. getDocTypePlugin turns the chosen name into an
 * instance by reflection.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lists the document types and hands out the plugin that handles the files of each type.
 */
public class DocTypeListDB extends DocTypeDB
{
	private static final Logger _logger = LogMgr.getLogger(DocTypeListDB.class);

	private static final String PLUGIN_PACKAGE = "com.dorviza.webcenter.doctypes.";

	/**
	 * The plugin class of each document type; the types not named here are handled by the
	 * TransformPlugin.
	 */
	private static final Map<String, String> PLUGINS = new HashMap<String, String>();
	static
	{
		PLUGINS.put("00001_0000000001", "ARDPlugin");
		PLUGINS.put("00001_0000000020", "ARDPlugin");
		PLUGINS.put("00001_0000000002", "MFGPlugin");
		PLUGINS.put("00001_0000000003", "A3DPlugin");
		PLUGINS.put("00001_0000000008", "CapePlugin");
		PLUGINS.put("00001_0000000016", "ColladaPlugin");
		PLUGINS.put("00001_0000000017", "ColladaPlugin");
		PLUGINS.put("00001_0000000018", "ChiliPackagePlugin");
		// Every id in this group shares GraphicsPlugin; adding an id here or above is all it takes
		// to change which plugin a type gets.
		for (String graphicType : new String[] { "00001_0000000004", "00001_0000000006", "00001_0000000007", "00001_0000000009",
				"00001_0000000011", "00001_0000000012", "00001_0000000013" })
		{
			PLUGINS.put(graphicType, "GraphicsPlugin");
		}
	}

	/**
	 * A new plugin for the files of the document type.
	 */
	public static DocTypePlugin getDocTypePlugin(String docTypeID)
	{
		// Unlisted ids fall back to TransformPlugin, and so does null, since HashMap accepts a
		// null key. For example, 00001_0000000016 resolves to ColladaPlugin in PLUGIN_PACKAGE.
		String className = PLUGINS.getOrDefault(docTypeID, "TransformPlugin");
		try
		{
			// Each call builds a new instance with the no-argument constructor. A class that is
			// not a DocTypePlugin throws ClassCastException, which is not caught here, while a
			// missing class or constructor returns null after logging.
			return (DocTypePlugin) Class.forName(PLUGIN_PACKAGE + className).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException | LinkageError ex)
		{
			_logger.log(Level.SEVERE, "No plugin for document type " + docTypeID, ex);
			return null;
		}
	}

	/**
	 * Fills the list with the document types in display order; deleted ones only with
	 * includeDeleted.
	 */
	public boolean loadList(AppContext ctx, Vector<DocType> list, boolean includeDeleted, Vector<Criteria> filterList) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// The formatter comes from the context and may still hold an earlier statement, so it is
		// cleared before this query is built.
		formatter.clear();
		formatter.setView(TABLENAME);
		setupResultFields(formatter);
		if (filterList != null && filterList.size() > 0)
		{
			// Criteria go into the where clause first, and the deleted filter is appended after
			// them.
			new Filter().buildWhereClause(formatter, filterList);
		}
		if (!includeDeleted)
		{
			formatter.addBooleanWhereField(false, columnDeleted);
		}
		formatter.addOrderByField(Columns.DISPLAY_ORDER);
		String statementString = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString))
		{
			list.removeAllElements();
			while (rs.next())
			{
				DocType docType = new DocType();
				if (loadData(rs, docType))
				{
					list.addElement(docType);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocTypeListDB", "loadList", statementString, ex);
			throw ex;
		}
		return list.size() > 0;
	}
}
