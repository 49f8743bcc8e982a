/*
 * Reads and writes ProjectDocBOM rows of Project_Doc_Bom on top of the generic BaseObjectDB load,
 * insert and update paths, which get the table name from the wrappers here. loadData fills an
 * object from the current result-set row, and setupData lists the same columns for writing. A
 * field added to the object therefore needs a column constant, a read and a write before it
 * round-trips.
 */
package com.dorviza.webcenter.bom;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps ProjectDocBOM objects to the Project_Doc_Bom table.
 */
public class ProjectDocBOMDB extends BaseObjectDB<ProjectDocBOM>
{
	private static final Logger _logger = LogMgr.getLogger(ProjectDocBOMDB.class);

	public static final String TABLENAME = "Project_Doc_Bom";

	public class Columns
	{
		public static final String PROJECT_ID 	= "Project_ID";
		/**
		 * Some Java names differ from the column names: the document id lives in Doc_Id and the
		 * count in Doc_Count.
		 */
		public static final String DOCUMENT_ID 	= "Doc_Id";
		public static final String COUNT 		= "Doc_Count";
		public static final String DOC_ORDER 	= "Doc_Order";
		public static final String REVISION 	= "Revision";
		public static final String DETAILS_XML 	= "Details_Xml";
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected boolean loadData(ResultSet rs, ProjectDocBOM object) throws SQLException
	{
		// The base columns are read first; when the base class reports no usable row, the BOM
		// fields stay untouched and false is returned.
		boolean retval = super.loadData(rs, object);
		if (retval)
		{
			try
			{
				// Values go through the setters, so null strings become empty and the object ends
				// up marked modified; ProjectDocBOMMgrDB calls successfulUpdate afterwards.
				object.setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
				object.setDocumentID(JdbcUtility.getString(rs, Columns.DOCUMENT_ID));
				object.setCount(JdbcUtility.getInt(rs, Columns.COUNT));
				object.setDocOrder(JdbcUtility.getInt(rs, Columns.DOC_ORDER));
				object.setRevision(JdbcUtility.getInt(rs, Columns.REVISION));
				object.setDetailsXml(JdbcUtility.getString(rs, Columns.DETAILS_XML));
			}
			catch (SQLException ex)
			{
				_logger.logp(Level.SEVERE, "ProjectDocBOMDB", "loadData", ex.getMessage());
				// Only the message is logged, without the stack, and the same exception then
				// reaches the caller.
				throw ex;
			}
		}
		return retval;
	}

	public boolean load(AppContext ctx, String id, ProjectDocBOM object) throws SQLException
	{
		return super.load(ctx, TABLENAME, id, object);
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ProjectDocBOM object)
	{
		formatter.addIdField(Columns.PROJECT_ID, object.getProjectID());
		formatter.addIdField(Columns.DOCUMENT_ID, object.getDocumentID());
		formatter.addIntField(Columns.COUNT, object.getCount());
		formatter.addIntField(Columns.DOC_ORDER, object.getDocOrder());
		formatter.addIntField(Columns.REVISION, object.getRevision());
		formatter.addStringField(Columns.DETAILS_XML, object.getDetailsXml(), false);
	}

	@Override
	public void insert(AppContext ctx, String id, ProjectDocBOM object) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, id, object);
	}

	@Override
	public void update(AppContext ctx, ProjectDocBOM object) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, object);
	}

	@Override
	protected void saveSubitems(AppContext ctx, ProjectDocBOM object) throws SQLException, Exception
	{
		// no sub items
	}
}
