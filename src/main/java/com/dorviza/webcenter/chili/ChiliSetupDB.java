/*
 * Reads and writes ChiliSetup rows in the Chili_Setup table through the generic base persistence
 * class. That class calls back into loadData and setupData to map the environment name, login and
 * password columns. The password is encrypted with Encryption before it is written and decrypted
 * after it is read. loadSetupView combines the profile-default Chili config with one loaded setup
 * row into a ChiliSetupView.
 */
package com.dorviza.webcenter.chili;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChiliSetupDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	public static final String TABLENAME = "Chili_Setup";
	public static class Columns
	{
		public static final String ENVIRONMENT = "Environment";
		public static final String USER_LOGIN  = "User_Login";
		public static final String USER_PASSWD = "User_Passwd";
		public static final String THUMB_PROFILE = "Thumb_Profile";
	}

	/**
	 * The same array is passed to the encrypt call in setupData and to the decrypt call in
	 * loadData.
	 */
	private static final byte[] hash = new byte[] {0x50, 0x4c, 0x41, 0x43, 0x45, 0x48, 0x4f, 0x4c, 0x44, 0x45, 0x52};
	private static final Logger  _logger = LogMgr.getLogger(ChiliSetupDB.class);


	@Override
	protected boolean loadData(ResultSet rs, BaseObject object)	throws SQLException
	{
		boolean retval = false;
		retval = super.loadData(rs, object);
		// The Chili columns are read only after the base fields have loaded. A false result from
		// the base class is returned unchanged.
		if ( retval )
		{
 			try
			{
				((ChiliSetup)object).setEnvironmentName(JdbcUtility.getString(rs, Columns.ENVIRONMENT));
				((ChiliSetup)object).setUserLogin(JdbcUtility.getString(rs, Columns.USER_LOGIN));
				try
				{
					// Any failure in this block, whether reading, trimming or decrypting, is
					// logged and swallowed. The password is left as it was and the method still
					// returns true.
					String passwd = JdbcUtility.getString(rs, Columns.USER_PASSWD).trim();
					((ChiliSetup)object).setUserPassword(Encryption.decrypt(passwd, hash));
					retval = true;
				}
				catch (Exception e)
				{
					_logger.log( Level.SEVERE,"Failed decrypting password", e);
				}
			}
			catch (SQLException ex)
			{
				// Errors while reading the name or login are logged and then rethrown to the
				// caller.
				_logger.log(Level.SEVERE, "loadData", ex);
				throw ex;
			}
			catch (RuntimeException ex)
			{
				_logger.log(Level.SEVERE, "loadData", ex);
				throw ex;
			}
		}
		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws  SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}


	public void update(AppContext ctx, BaseObject base) throws  SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}


	public void insert(AppContext ctx, String Id, BaseObject base) throws  SQLException, Exception, NameConflictException
	{
		super.insert(ctx, TABLENAME, Id, base);
	}


	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}


	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		try
		{
			ChiliSetup setupObj = (ChiliSetup)object;
			formatter.addBooleanField("Deleted", object.isDeleted());
			formatter.addStringField(Columns.ENVIRONMENT, setupObj.getEnvironmentName(), false);
			formatter.addStringField(Columns.USER_LOGIN, setupObj.getUserLogin(), false);
			try
			{
				String passwd = setupObj.getUserPassword();
				// If encryption throws, the password column is left out of the statement and the
				// other fields are still written.
				formatter.addStringField(Columns.USER_PASSWD, Encryption.encrypt(passwd, hash), false);
			}
			catch (Exception e)
			{
				_logger.log(Level.SEVERE, "Failed encrypting password", e);
			}
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "setupData", ex);
			// Any other failure is wrapped in an unchecked exception because the overridden method
			// declares no checked exceptions.
			throw new RuntimeException(ex);
		}

	}


	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException
	{
		markAsDeleted(ctx, Id, TABLENAME);
	}

	/**
	 * A SQLException from the delete is logged and rethrown, so callers see it.
	 */
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		try
		{
			destroy(ctx, Id, TABLENAME);
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "destroy", ex);
			throw ex;
		}
	}

	public void loadSetupView(AppContext ctx, String id, ChiliSetupView view) throws SQLException
	{
		ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
		ChiliConfig config = new ChiliConfig();
		// The config comes from the stored profile defaults. It is set on the view whether or not
		// the setup row exists.
		profileDefDB.load(ctx, config);
		view.setConfig(config);

		ChiliSetup object = new ChiliSetup();
		boolean retval = load(ctx, id, object);
		// The environment is attached only when a row with this id was loaded, so the view's
		// environment can stay unset.
		if (retval)
		{
			view.setEnvironment(object);
		}
	}

}
