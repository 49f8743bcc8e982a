package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Company queries against the company views. Each method builds SQL through the context's
 * formatter, runs it on the context connection, and logs failures with the statement text before
 * rethrowing. Errors while closing are ignored.
 */
public class CompanyMgrDB extends BaseMgr
{
	private Logger _logger = Logger.getLogger(CompanyMgrDB.class.getName());

	/*
	* Loads all non-deleted companies matching the given filter criteria into companyList,
	* ordered by company name.
	*/
	public void getCompanyList(AppContext ctx, List<Company> companyList, List<Criteria> filterList, boolean useOrFilter) throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			// Clearing first keeps fields from any earlier use of the formatter out of this query.
			formatter.clear();
			formatter.setView("company_list_with_locationsQ");

			setupResultFields(formatter);
			
			// A null or empty filterList adds no criteria, so every non-deleted company is
			// returned.
			if (filterList != null && filterList.size() > 0)
			{
				Filter filter = null;
				
				if(useOrFilter)
				{
					filter = new Filter(2);
				}
				else
				{
					filter = new Filter();
				}
				filter.buildWhereClause(formatter, filterList);
			}

			formatter.addBooleanWhereField(false, "C_Deleted");
			formatter.addOrderByField("C_CompanyName", (short) 4);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			CompanyDB companyDB = new CompanyDB();
			Company company = null;

			// Cleared only after the query has run, so on failure the caller's list keeps its
			// previous contents.
			companyList.clear();

			while (rs.next())
			{
				company = new Company();
				retval = companyDB.loadDataFromView(rs, company);

				if (retval)
				{
					company.successfulUpdate();
					companyList.add(company);
				}
			}

			rs.close();
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "getCompanyList", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "getCompanyList", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex)
			{
			}
		}
	}

	/*
	* Creates a list of all company objects of the webcenter found in the database;
	* each company's locationlist will be filled with the corresponding locations,
	* companies will be ordered by legal name;
	* Uses  a join of Company, Location and Menu views (company_list_with_locations);
	* the company list will only be cleared if the query was successful;
	*/
	public void getCompanyListWithLocationsByLegalName(AppContext ctx, List<Company> companyList) throws SQLException, Exception
	{
		// false selects ordering by legal name. A null filter and 0 mean no criteria and no
		// modified-since restriction.
		getCompanyListWithLocations(ctx, companyList, false, null, 0);
	}

	/*
	* Creates a list of all company objects of the webcenter found in the database;
	* each company's locationlist will be filled with the corresponding locations,
	* companies will be ordered by company name;
	* Uses  a join of Company, Location and Menu views (company_list_with_locations);
	* the company list will only be cleared if the query was successful;
	*/
	public void getCompanyListWithLocations(AppContext ctx, List<Company> companyList) throws SQLException, Exception
	{
		// 0 disables the modified-since restriction.
		getCompanyListWithLocations(ctx, companyList, true, null, 0);
	}

	/*
	* Creates a list of all company objects of the webcenter found in the database
	* that match the given filter criteria;
	* each company's locationlist will be filled with the corresponding locations,
	* companies will be ordered by company name;
	* Uses  a join of Company, Location and Menu views (company_list_with_locations);
	* the company list will only be cleared if the query was successful;
	*/
	public void getCompanyListWithLocations(AppContext ctx, List<Company> companyList, List<Criteria> filterList) throws SQLException, Exception
	{
		getCompanyListWithLocations(ctx, companyList, true, filterList, 0);
	}

	/*
	* Returns the total number of companies (deleted companies excluded);
	*/
	public int getTotalCompanies(AppContext ctx) throws SQLException, Exception
	{
		int totalCompanies = 0;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("Companies");
			formatter.addResultField("ID", (short) 9);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// With no row the count stays 0. The count is read from column 1.
			if (rs.next())
			{
				totalCompanies = JdbcUtility.getInt(rs, 1);
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "getTotalCompanies", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "getTotalCompanies", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex)
			{
			}
		}

		return totalCompanies;
	}

	/*
	* Creates a list of all company objects of the webcenter found in the database;
	* each company's locationlist will be filled with the corresponding locations,
	* companies will be ordered depending on the field specified in the parameter isOrderByName:
	* companyName if true or legalName otherwise;
	* Uses  a join of Company, Location and Menu views (company_list_with_locations);
	* the company list will only be cleared if the query was successful;
	*/
	public void getCompanyListWithLocations(AppContext ctx, List<Company> companyList, boolean isOrderByName, List<Criteria> filterList, long modifiedSinceLong)
			throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("company_list_with_locationsQ");

			setupResultFields(formatter);

			// make sure we get companies and locations that are not deleted
			formatter.addBooleanWhereField(false, "C_Deleted");
			formatter.addBooleanWhereField(false, "L_Deleted");

			// A non-null filterList always uses the default Filter here, never the OR variant.
			// Criteria are added after the deleted checks.
			if (filterList != null)
			{
				// create a new filter if required
				Filter filter = new Filter();

				filter.buildWhereClause(formatter, filterList);
			}

			// Have we get a valid date?
			if (modifiedSinceLong > 0)
			{
			    // If so, use a filter to just return objects that have been modified since this
			    // time
			    formatter.addTimestampWhereField(new Timestamp(modifiedSinceLong), "C_Last_Modified", (short) 3);
			}

			if (isOrderByName)
			{
				formatter.addOrderByField("C_CompanyName", (short) 4);
			}
			else
			{
				formatter.addOrderByField("C_LegalName", (short) 4);
			}

			// This will sort the locations within a company
			formatter.addOrderByField("L_LocationName", (short) 4);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			CompanyDB companyDB = new CompanyDB();
			Company company = null;
			LocationDB locationDB = new LocationDB();
			MenuDB menuDB = new MenuDB();
			String prevId = "";
			String nextId;

			companyList.clear();

			while (rs.next())
			{
				// A company can have more the one location: we have to make sure
				// that if a record is returned for an existing company only its location has to be added to
				// the list of locations.
				nextId = JdbcUtility.getID(rs, "C_Id");
				// Consecutive rows with the same C_Id, compared case-insensitively, are merged
				// into one company. This only works while the ORDER BY keeps a company's rows next
				// to each other.
				if (0 != nextId.compareToIgnoreCase(prevId))
				{
					company = new Company();
					retval = companyDB.loadDataFromView(rs, company);

					if (retval)
					{
						company.successfulUpdate();
						companyList.add(company);
						// prevId advances only when the company loaded. After a failed load, the
						// next row with the same id tries again.
						prevId = nextId;
					}
				}

				Location location = new Location();

				locationDB.loadDataFromView(rs, location);

				// retval is the result of the most recent company load. Location and menu are
				// attached only when that load succeeded. setMenu runs on every row, so the last
				// row of a company decides its menu.
				if (retval)
				{
					location.successfulUpdate();
					company.getLocationList().addElement(location);
				}

				Menu menu = new Menu();

				menuDB.loadDataFromView(rs, menu);

				if (retval)
				{
					menu.successfulUpdate();
					company.setMenu(menu);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "getCompanyListWithLocations", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "getCompanyListWithLocations", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex)
			{
			}
		}
	}

	public void findCompanyByName(AppContext ctx, List<Company> companyList, List<Criteria> filterList) throws SQLException, Exception
	{
		findCompanyByName(ctx, companyList, filterList, true);
	}

	/*
	* Find company but ordered by its legal name instead of the user-visible name.
	*/
	public void findCompanyByLegalName(AppContext ctx, List<Company> companyList, List<Criteria> filterList) throws SQLException, Exception
	{
		findCompanyByName(ctx, companyList, filterList, false);
	}

	/*
	* Finds a list of all companies matching either the first criteria (name) or the
	* second criteria (legal name) of filterList;
	* companies will be ordered depending on the field specified in the parameter isOrderByName:
	* companyName if true or legalName otherwise;
	*/
	public void findCompanyByName(AppContext ctx, List<Company> companyList, List<Criteria> filterList,
			boolean isOrderByName) throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		Filter filter = new Filter();
		List<Criteria> nameFilter = new ArrayList<Criteria>();

		// filterList must hold at least two entries: index 0 is the name criterion and index 1 the
		// legal-name criterion. With fewer entries this throws before the try, so nothing is
		// logged.
		nameFilter.add(filterList.get(0));
		List<Criteria> legalNameFilter = new ArrayList<Criteria>();

		legalNameFilter.add(filterList.get(1));

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("company_list_with_locationsQ");

			setupResultFields(formatter);

			filter.buildWhereClause(formatter, nameFilter);

			// make sure we get companies and locations that are not deleted
			formatter.addBooleanWhereField(false, "C_Deleted");
			formatter.addBooleanWhereField(false, "L_Deleted");
			statementString = formatter.getStatement();

			// clear all previous statements for the second part of the query
			formatter.clear();
			formatter.setView("company_list_with_locationsQ");
			setupResultFields(formatter);
			filter.buildWhereClause(formatter, legalNameFilter);

			// make sure we get companies and locations that are not deleted
			formatter.addBooleanWhereField(false, "C_Deleted");
			formatter.addBooleanWhereField(false, "L_Deleted");

			if (isOrderByName)
			{
				// Positional ORDER BY is required because the query is a UNION. Columns 1, 2 and 3
				// are C_CompanyName, L_LocationName and C_LegalName, in the order
				// setupResultFields adds them. So "1, 2" sorts by company name then location, and
				// "3, 1, 2" sorts by legal name first.
				formatter.addOrderByField("1, 2");
			}
			else
			{
				formatter.addOrderByField("3, 1, 2");
			}

			// UNION, not UNION ALL, drops duplicate rows. A company row matched by both the name
			// and the legal-name criteria appears only once.
			statementString = statementString + " UNION " + formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			CompanyDB companyDB = new CompanyDB();
			MenuDB menuDB = new MenuDB();
			Company company = null;
			LocationDB locationDB = new LocationDB();
			String prevId = "";
			String nextId;

			companyList.clear();

			while (rs.next())
			{
				// A company can have more the one location: we have to make sure
				// that if a record is returned for an existing company only its location has to be added to
				// the list of locations.
				nextId = JdbcUtility.getID(rs, "C_Id");
				if (0 != nextId.compareToIgnoreCase(prevId))
				{
					company = new Company();
					retval = companyDB.loadDataFromView(rs, company);

					if (retval)
					{
						company.successfulUpdate();
						companyList.add(company);
						prevId = nextId;
					}
				}

				Location location = new Location();

				locationDB.loadDataFromView(rs, location);

				if (retval)
				{
					location.successfulUpdate();
					company.getLocationList().addElement(location);
				}

				Menu menu = new Menu();

				menuDB.loadDataFromView(rs, menu);

				if (retval)
				{
					menu.successfulUpdate();
					company.setMenu(menu);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "findCompanyByName", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "findCompanyByName", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex)
			{
			}
		}
	}

	/**
	 * Every row is added regardless of what loadData returns. There is no ORDER BY, so the order
	 * is whatever the database yields. The SQL is built outside the try, so formatter errors are
	 * not logged here.
	 */
	public List<Company> loadCompanyListByMenuID(AppContext ctx, String menuID) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

		formatter.clear();
		formatter.setView("Companies");
		formatter.addIdWhereField(menuID, "Menu_ID");
		formatter.addBooleanWhereField(false, "Deleted");

		String sql = formatter.getStatement();

		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(sql))
		{
			List<Company> companyList = new ArrayList<Company>();
			CompanyDB companyDB = new CompanyDB();

			while (rs.next())
			{
				Company company = new Company();

				companyDB.loadData(rs, company);
				companyList.add(company);
			}
			return companyList;
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "CompanyMgrDB::loadCompanyListByMenuID", e);
			throw e;
		}
	}

	/*
	* Fills companyList with the object ids of all non-deleted companies that use the menu
	* with the specified menu id, ordered by company name;
	* @menuID - specifies the objectID of the menu
	*/
	public boolean findCompanyByMenuID(AppContext ctx, List<String> companyList, String menuID)
			throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();

			CompanyDB companyDB = new CompanyDB();

			formatter.setView("Companies");
			companyDB.setupResultFields(formatter);
			formatter.addStringWhereField(menuID, "Menu_ID", (short) 1,
					(short) -1);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addOrderByField("CompanyName");

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			Company company = new Company();

			companyList.clear();

			while (rs.next())
			{
				company = new Company();
				// Only ids of companies that loaded are collected. company is replaced on each
				// row.
				if (true == companyDB.loadData(rs, company))
				{
					companyList.add(company.getObjectID());
				}
			}

			// Set only after all rows are read. Failures are rethrown, so a returned value is
			// always true.
			retval = true;
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "findCompanyByMenuID", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "findCompanyByMenuID", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex)
			{
			}
		}

		return retval;
	}

	protected void setupResultFields(SqlSelectFormatter formatter)
	{
		// The first three fields fix the column positions that findCompanyByName sorts by.
		// Inserting or reordering fields here changes its ORDER BY "1, 2" / "3, 1, 2".
		formatter.addResultField("C_CompanyName", (short) 4);
		formatter.addResultField("L_LocationName");
		formatter.addResultField("C_LegalName");
		formatter.addResultField("C_Id");
		formatter.addResultField("C_Deleted");
		formatter.addResultField("C_Last_Modified");

		formatter.addResultField("C_CompanyName");
		formatter.addResultField("C_Menu_ID");

		formatter.addResultField("M_Id");
		formatter.addResultField("M_Deleted");
		formatter.addResultField("M_Last_Modified");
		formatter.addResultField("M_Menu_Name");
		formatter.addResultField("M_Menu_Description");

		formatter.addResultField("L_LocationShortName");
		formatter.addResultField("L_Id");
		formatter.addResultField("L_Deleted");
		formatter.addResultField("L_Last_Modified");
		formatter.addResultField("L_Addr1");
		formatter.addResultField("L_Addr2");
		formatter.addResultField("L_City");
		formatter.addResultField("L_Country");
		formatter.addResultField("L_Fax");
		formatter.addResultField("L_Phone");
		formatter.addResultField("L_Zip");
		formatter.addResultField("L_LocationState");
		formatter.addResultField("L_Company_ID");
	}

	/**
	 * Groups rows by L_Id into LocationViews in first-seen order, adding one member per row.
	 * locationIndexMap holds each location's position in locationViews. The company is read from
	 * the first row only, since every row is restricted to companyId.
	 */
	public List<LocationView> getAssociatedLocationsWithUsers(AppContext ctx, String companyId,
			List<Criteria> filterList, boolean activeUsersOnly, boolean shouldOrder) throws SQLException
	{
		Company company = null;
		CompanyDB companyDB = new CompanyDB();
		LocationDB locationDB = new LocationDB();
		UserDB userDB = new UserDB();

		List<LocationView> locationViews = new ArrayList<LocationView>();
		Map<String, Integer> locationIndexMap = new HashMap<String, Integer>();

		// This query always combines the criteria with the OR-style Filter(2) and fetches all view
		// columns.
		String statement = getAssociatedStatement(ctx, companyId, filterList, false, true, activeUsersOnly,
				shouldOrder);

		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statement))
		{
			while (rs.next())
			{
				if (company == null)
				{
					company = new Company();
					companyDB.loadDataFromView(rs, company);
				}
				String locationId = JdbcUtility.getString(rs, "L_Id");
				Integer locIndex = locationIndexMap.get(locationId);
				LocationView locView = null;

				if (locIndex == null)
				{
					locView = new LocationView();
					Location location = new Location();

					locationDB.loadDataFromView(rs, location);
					locView.setLocation(location);
					locView.setCompany(company);
					locationIndexMap.put(locationId, locationViews.size());
					locationViews.add(locView);
				}
				else
				{
					locView = locationViews.get(locIndex);
				}
				User user = new User();

				userDB.loadDataFromView(rs, user);
				locView.addMember(user);
			}

			return locationViews;
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "CompanyMgrDB:getAssociatedLocationsWithUsers", e);
			throw e;
		}
	}

	/**
	 * Builds the company_userQ query for one company. Deleted companies and locations and
	 * unregistered users are excluded. U_UserName is always the last sort key, after the company,
	 * location and name keys when orderByAllFields is set.
	 */
	private String getAssociatedStatement(AppContext ctx, String companyId, List<Criteria> filterList,
			boolean onlyUserInfo, boolean useOrFilter, boolean activeUsersOnly, boolean orderByAllFields)
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

		formatter.clear();

		formatter.setView("company_userQ");
		// When false, no result fields are added and the formatter's default column set is used.
		if (onlyUserInfo)
		{
			// restrict the result fields to the user columns of the view
			UserDB.setupViewResultFields(formatter, true);
		}
		formatter.addIdWhereField(companyId, "C_Id", (short) 1);
		formatter.addBooleanWhereField(false, "C_Deleted");
		formatter.addBooleanWhereField(false, "L_Deleted");

		if (orderByAllFields)
		{
			formatter.addOrderByField("C_CompanyName");
			formatter.addOrderByField("L_LocationName");
			formatter.addOrderByField("U_LastName");
			formatter.addOrderByField("U_FirstName");
		}
		formatter.addOrderByField("U_UserName");

		if (filterList != null && filterList.size() > 0)
		{
			Filter filter = null;

			if (useOrFilter)
			{
				filter = new Filter(2);
			}
			else
			{
				filter = new Filter();
			}
			filter.buildWhereClause(formatter, filterList);
		}

		if (activeUsersOnly)
		{
			// A user counts as active when U_Active_Until is null or later than the database's
			// current time. The CASE yields 1 or 0 so it can be compared as a boolean.
			formatter.addBooleanWhereField(true,
					"CASE WHEN U_Active_Until IS NULL OR U_Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");
		}
		formatter.addBooleanWhereField(true, "U_Registered_User");

		return formatter.getStatement();
	}

	/**
	 * Produces one UserView per row, each with its own LocationView. Location and Company
	 * instances are shared between rows with the same id through the two maps.
	 */
	public List<UserView> getAssociatedUsersListWithCompanyData(AppContext ctx, String companyId,
			List<Criteria> filterList, boolean useOrFilter, boolean activeUsersOnly) throws SQLException
	{
		String statement = getAssociatedStatement(ctx, companyId, filterList, false, useOrFilter,
				activeUsersOnly, false);

		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statement))
		{
			List<UserView> userViewList = new ArrayList<UserView>();

			Map<String, Location> locationMap = new HashMap<String, Location>();
			Map<String, Company> companyMap = new HashMap<String, Company>();
			LocationDB locationDB = new LocationDB();
			CompanyDB companyDB = new CompanyDB();
			UserDB userDB = new UserDB();

			while (rs.next())
			{
				String locationID = JdbcUtility.getID(rs, "L_Id");
				Location location = locationMap.get(locationID);

				if (location == null)
				{
					location = new Location();
					locationDB.loadDataFromView(rs, location);
					locationMap.put(locationID, location);
				}

				String companyID = JdbcUtility.getID(rs, "C_Id");
				Company company = companyMap.get(companyID);

				if (company == null)
				{
					company = new Company();
					companyDB.loadDataFromView(rs, company);
					companyMap.put(companyID, company);
				}

				User user = new User();

				userDB.loadDataFromView(rs, user);

				LocationView locationView = new LocationView();

				locationView.setCompany(company);
				locationView.setLocation(location);

				UserView userView = new UserView();

				userView.setUser(user);
				userView.setLocationView(locationView);
				userViewList.add(userView);
			}
			return userViewList;
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "CompanyMgrDB:getAssociatedUsersListWithCompanyData", ex);
			throw ex;
		}
	}

	/**
	 * The return value reflects only the last row's load. It is false for an empty result even
	 * though userList was cleared.
	 */
	public boolean getAssociatedUsersList(AppContext ctx, String companyId, List<User> userList,
			List<Criteria> filterList, boolean useOrFilter, boolean activeUsersOnly)
			throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			statementString = getAssociatedStatement(ctx, companyId, filterList, true, useOrFilter,
					activeUsersOnly, false);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			UserDB userDB = new UserDB();
			User user = new User();

			userList.clear();

			while (rs.next())
			{
				user = new User();

				retval = userDB.loadDataFromView(rs, user);

				if (retval)
				{
					user.successfulUpdate();
					userList.add(user);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "getAssociatedUsersList", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "getAssociatedUsersList", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex)
			{
			}
		}

		return retval;
	}
	
	/**
	 * Returns the first company loaded for companyID, or an empty Optional when the query yields
	 * none.
	 */
	public Optional<Company> loadCompanyWithLocations(AppContext ctx, String companyID) throws SQLException
	{
		List<Company> resultList = new ArrayList<Company>();
		
		loadSpecifiedCompanyList(ctx, Arrays.asList(companyID), resultList, true);
		
		if(CollectionUtils.checkForValue(resultList))
		{
			return Optional.of(resultList.get(0));
		}
		
		return Optional.empty();
	}

	public boolean loadSpecifiedCompanyList(AppContext ctx, List<String> companyIdList,
			List<Company> companyList, boolean includeLocations) throws SQLException
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			CompanyDB companyDB = new CompanyDB();
			LocationDB locationDB = new LocationDB();
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView(includeLocations ? "company_list_with_locationsQ" : "Companies");

			if (includeLocations)
			{
				setupResultFields(formatter);
			}
			else
			{
				companyDB.setupResultFields(formatter);
			}
			// Unlike the list queries, C_Deleted is not filtered here, so deleted companies are
			// returned as well. Only deleted locations are excluded.
			formatter.addIdSetWhereField(companyIdList, includeLocations ? "C_Id" : "ID");
			formatter.addOrderByField(includeLocations ? "C_CompanyName" : "CompanyName",
					(short) 4);
			if (includeLocations)
			{
				formatter.addBooleanWhereField(false, "L_Deleted");
			}
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			Company company = null;

			companyList.clear();

			// Duplicates are tracked by object id across the whole result, not just adjacent rows.
			// A repeated company reuses the instance already in companyList and only gains the
			// row's location.
			Set<String> loadedCompanies = new HashSet<String>(companyIdList.size());

			while (rs.next())
			{
				company = new Company();
				// Without locations every row is one company, and no duplicate check is done.
				if (!includeLocations)
				{
					if (true == companyDB.loadData(rs, company))
					{
						companyList.add(company);
					}
					continue;
				}

				if (true == companyDB.loadDataFromView(rs, company))
				{
					company.successfulUpdate();
					// There might be multiple entries with same company and different
					// locations. We only add the location
					String curCompanyID = company.getObjectID();

					if (false == loadedCompanies.contains(curCompanyID))
					{
						companyList.add(company);
						loadedCompanies.add(curCompanyID);
					}
					else
					{
						// The company was already added to the list as it has two or
						// more locations, so we look it up in the companies list
						company = BaseObject.getObjectByID(companyList, curCompanyID);

						// No way we can't find the company because it was added some lines above!
						// but well just in case
						if (null == company)
							continue;
					}

					Location location = new Location();

					if (true == locationDB.loadDataFromView(rs, location))
					{
						location.successfulUpdate();
						company.getLocationList().addElement(location);
					}
				}
			}

			// Returns true whenever the query completes, even with no rows. Errors are rethrown,
			// never returned as false.
			retval = true;
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "loadSpecifiedCompanyList", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "loadSpecifiedCompanyList", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex)
			{
			}
		}

		return retval;
	}

	/*
	* Moves all companies that use the menu oldMenuID to the menu newMenuID;
	* @newMenuID - specifies the new objectID  of the menu
	* @oldMenuID - specifies the current objectID  of the menu
	*/
	public void replaceCompanyMenuIDValues(AppContext ctx, String newMenuID, String oldMenuID)
			throws SQLException, Exception
	{
		// Updates last_modified on every company with oldMenuID, deleted ones included, since
		// Deleted is not filtered.
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try
		{
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();

			formatter.clear();
			formatter.setView("Companies");
			formatter.addTimestampField("last_modified");
			formatter.addStringField("Menu_ID", newMenuID, true);
			formatter.addStringWhereField(oldMenuID, "Menu_ID", (short) 1,
					(short) -1);

			statementString = formatter.getUpdateStatement();
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "replaceCompanyMenuIDValues", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "replaceCompanyMenuIDValues", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex)
			{
			}
		}
	}

	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		cleanup(ctx, age, running, "Companies", new CompanyDB());
	}

	/**
	 * Returns null when loadUserLocation fails or the company it fills in is not loaded.
	 */
	public String getCompanyIDForUser(AppContext ctx, String userID) throws SQLException, Exception
	{
		String result = null;
		UserDB userDB = new UserDB();
		Company userCompany = new Company();

		if (userDB.loadUserLocation(ctx, userID, new User(), new Location(), userCompany, new User()))
		{
			if (null != userCompany)
			{
				if (true == userCompany.isLoaded())
				{
					result = userCompany.getObjectID();
				}
			}
		}

		return result;
	}
}
