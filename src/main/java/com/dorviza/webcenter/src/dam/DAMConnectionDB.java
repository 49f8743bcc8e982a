package com.dorviza.webcenter.src.dam;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Persists DAMConnection records in TABLENAME. The generic base class builds and runs the SQL;
 * this class supplies the column mapping.
 */
public class DAMConnectionDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	// logger
	private static final Logger log = LogMgr.getLogger(DAMConnectionDB.class);

	/**
	 * The name of the db table in which the DAMs are stored.
	 */
	public static final String TABLENAME = "DAMConnections";

	/**
	 * The attributes of the DAM.
	 */
	public class Columns
	{
		public static final String NAME = "Name";
		public static final String URL = "Url";
		public static final String PROVIDER = "Provider";
		public static final String DATA = "Data";
	}

	/**
	 * Loads the specified DAMConnection record.
	 */
	@Override
	protected boolean loadData(java.sql.ResultSet rs, com.dorviza.webcenter.src.root.BaseObject object) throws java.sql.SQLException
	{
		boolean retval = false;

		//Load base object attributes
		retval = super.loadData(rs, object);

		if(retval)
		{
			// Values go through the setters, so a null column keeps the field default, an empty
			// URL is skipped, and a trailing slash is trimmed on load.
			try{
				((DAMConnection)object).setName(JdbcUtility.getString(rs, Columns.NAME));
				((DAMConnection)object).setUrl(JdbcUtility.getString(rs, Columns.URL));
				((DAMConnection)object).setProvider(JdbcUtility.getString(rs, Columns.PROVIDER));
				((DAMConnection)object).setData(JdbcUtility.getBytes(rs, Columns.DATA));

				//we are retrieving a potentially not loaded object, lets inform the object
				((DAMConnection)object).setLoaded(true);
				// True is returned only after all four columns have been mapped.
				retval = true;
			}
			catch(java.sql.SQLException ex)
			{
				log.logp(Level.SEVERE, "DAMConnectionDB", "loadData", ex.getMessage());
				// The exception is logged and rethrown unchanged, so the caller still sees the
				// original failure.
				throw ex;
			}
			catch(Exception ex)
			{
				log.logp(Level.SEVERE, "DAMConnectionDB", "loadData", ex.getMessage());
				throw ex;
			}
		}

		return retval;
	}

	/**
	 * Marks the specified DAMConnection as deleted.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws java.sql.SQLException, Exception
	{
		// This only flags the row as deleted. cleanup or destroy removes it permanently.
		super.markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
	}

	/**
	 * Loads the specified DAMConnection object from the database.
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base) throws java.sql.SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Fills damList with non-deleted connections ordered by name. When damProviders holds values,
	 * only those providers are included. Returns true once the query has run.
	 */
	public boolean loadList(AppContext ctx, List<DAMConnection> damList, List<String> damProviders) throws java.sql.SQLException
	{
		boolean retval = false;

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		setupResultFields(formatter);
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addOrderByField(Columns.NAME, (short)4);
        if(CollectionUtils.checkForValue(damProviders))
        {
        		// The provider filter is added only when the list has values; otherwise every
        		// provider is returned.
        		formatter.addStringSetWhereField(damProviders, DAMConnectionDB.Columns.PROVIDER);
        }
        String statementString = formatter.getStatement();

		try
		{
			try (Statement s1 = ctx.getConnection().createStatement();
					ResultSet rs1 = s1.executeQuery(statementString))
			{
				DAMConnection folder = null;

				// The list is cleared only after the query succeeds, so a failed query leaves the
				// caller's previous contents in place.
				damList.clear();
				while (rs1.next())
				{
					folder = new DAMConnection();
					// Rows whose base attributes fail to load are skipped without error.
					if(true == this.loadData(rs1, folder))
					{
						damList.add(folder);
					}
				}
				retval = true;
			}	
		}
		catch(java.sql.SQLException ex)
		{
			log.logp(Level.SEVERE, "DAMConnectionDB", "load", statementString, ex);
			throw ex;
		}
		catch(Exception ex)
		{
			log.logp(Level.SEVERE, "DAMWebConnectionDB", "load", statementString, ex);
			throw ex;
		}
		return retval;
	}


	/**
	 * Loads a DAM object based on the specified name.
	 *
	 * @param ctx
	 * @param Name
	 * @return DAMConnection object
	 * @throws java.sql.SQLException An exception occurs when there is a SQL syntax error
	 * @throws java.lang.IllegalArgumentException Gets thrown when ctx or Name arguments are null
	 */
	public DAMConnection findByName(AppContext ctx, String Name) throws java.sql.SQLException, IllegalArgumentException
	{
		// Returns null when no row matches or loading fails. If several rows match, only the first
		// one is used.
		DAMConnection damConn = new DAMConnection();
		if (null == ctx) {
			throw new IllegalArgumentException("context parameter cannot be null");
		}
		// Null arguments are rejected before any SQL is built.
		if (null == Name) {
			throw new IllegalArgumentException("name parameter cannot be null");
		}
		
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			setupResultFields(formatter);
			formatter.addStringWhereField(Name, Columns.NAME, (short)1, (short)4);
			statementString = formatter.getStatement();

			log.logp(Level.INFO, "DAMConnectionDB", "findByName", statementString);

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next())
			{
				retval = this.loadData(rs, damConn);
				if(retval)
				{
					// This runs only for a row that loaded successfully.
					damConn.successfulUpdate();
				}
			}
		}
		catch(java.sql.SQLException ex)
		{
			log.logp(Level.SEVERE, "DAMConnectionDB", "findByName", statementString, ex);
			throw ex;
		}
		catch(Exception ex)
		{
			log.logp(Level.SEVERE, "DAMConnectionDB", "findByName", statementString, ex);
			throw ex;
		}
		finally
		{
			// Errors while closing are ignored so they don't hide the result or the exception
			// already in flight.
			try{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}catch(SQLException e){}
		}

		return (true == retval) ? damConn : null;
	}

	/**
	 * Updates the specified DAMConnection in the database.
	 */
	@Override
	public void update(AppContext ctx, BaseObject base) throws java.sql.SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	/**
	 * Inserts a DAMConnection record.
	 */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws java.sql.SQLException, Exception,
				NameConflictException
	{
		super.insert(ctx, TABLENAME, Id, base);
	}

	/**
	 * Get the specified fields.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
		//Empty by design: in this case there are no additional attributes in the derived class (DAMConnection)
	}

	/**
	 * Set the specified fields.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		// Every save writes the Deleted flag and all four columns. The data may be null.
		formatter.addBooleanField("Deleted", object.isDeleted());
		formatter.addStringField(Columns.NAME,((DAMConnection)object).getName(), false);
		formatter.addStringField(Columns.URL, ((DAMConnection)object).getUrl(), false);
		formatter.addStringField(Columns.PROVIDER, ((DAMConnection)object).getProvider(), false);
		formatter.addBytesField(Columns.DATA, ((DAMConnection)object).getData());
	}
	
	/**
	 * NOOP
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws java.sql.SQLException, Exception
	{
		//NOOP
	}

	/**
	 * Cleanup all database entries that have been deleted.
	 *
	 * @param ctx the DB connection context
	 * @param age the age of the entries
	 * @param running an atomic boolean that allows the cleanup to be stopped prematurely
	 * @throws java.sql.SQLException
	 * @throws Exception
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws java.sql.SQLException, Exception
	{
		// A fresh instance is passed so the shared cleanup can act on this table through this
		// class.
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new DAMConnectionDB());
	}

	/**
	 * Deletes the specified DAMConnection from the database permanently.
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		super.destroy(ctx, Id, TABLENAME);
	}
}
