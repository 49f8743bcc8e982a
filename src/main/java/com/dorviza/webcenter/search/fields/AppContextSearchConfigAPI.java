/*
 * Answers SearchConfigAPI questions by loading objects from the database of one application
 * context, held for the object's life. Id lookups first return null for text not in id format.
 * They then load the object and pass it through found, which drops missing and deleted objects.
 * Name lookups either call a finder or query ids by case-insensitive name and load the first match
 * that qualifies. Every database call runs inside lookup, so callers see only
 * WebCenterRemoteException. Nothing is cached, so each call reads the database again.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardDB;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeListDB;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.AttributeUnitDB;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeListDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.TemplateDB;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The search config API of the program: looks up the configuration objects in the database of an
 * application context. Every lookup reads the database; an object that doesn't exist (or is
 * deleted) gives null.
 */
public class AppContextSearchConfigAPI implements SearchConfigAPI
{
	/**
	 * The document types searched by the document search pages of fixed types.
	 */
	private static final Map<String, String[]> DOCTYPES_OF_BASEPAGE = new HashMap<String, String[]>();
	/**
	 * Each base page name maps to fixed document type ids, and "graphic" is the only one mapped to
	 * several. The arrays are shared, so getDocTypeIdsFromBasePageName hands out clones.
	 */
	static
	{
		DOCTYPES_OF_BASEPAGE.put("des", new String[] { "00001_0000000001" });
		DOCTYPES_OF_BASEPAGE.put("mfg", new String[] { "00001_0000000002" });
		DOCTYPES_OF_BASEPAGE.put("3d", new String[] { "00001_0000000003" });
		DOCTYPES_OF_BASEPAGE.put("generic", new String[] { "00001_0000000005" });
		DOCTYPES_OF_BASEPAGE.put("graphicimage", new String[] { "00001_0000000007" });
		DOCTYPES_OF_BASEPAGE.put("cape", new String[] { "00001_0000000008" });
		DOCTYPES_OF_BASEPAGE.put("pagelist", new String[] { "00001_0000000014" });
		DOCTYPES_OF_BASEPAGE.put("collada", new String[] { "00001_0000000016" });
		DOCTYPES_OF_BASEPAGE.put("chilipack", new String[] { "00001_0000000018" });
		DOCTYPES_OF_BASEPAGE.put("text", new String[] { "00001_0000000019" });
		DOCTYPES_OF_BASEPAGE.put("canvas", new String[] { "00001_0000000020" });
		DOCTYPES_OF_BASEPAGE.put("component", new String[] { "00001_0000000021" });
		DOCTYPES_OF_BASEPAGE.put("graphic", new String[] { "00001_0000000004", "00001_0000000006", "00001_0000000007", "00001_0000000009",
			"00001_0000000011", "00001_0000000012", "00001_0000000013" });
	}

	/**
	 * Source of the connection and the SQL formatter for every query.
	 */
	private final AppContext ctx;

	public AppContextSearchConfigAPI(AppContext ctx)
	{
		this.ctx = ctx;
	}

	/**
	 * A lookup in the database.
	 */
	@FunctionalInterface
	private interface Lookup<T>
	{
		T run() throws Exception;
	}

	/**
	 * Rethrows a WebCenterRemoteException unchanged and wraps every other exception, SQLException
	 * included, as UNKNOWN_EXCEPTION. The first catch keeps nested lookups, such as getRoleByName
	 * calling getRole, from wrapping twice.
	 */
	private static <T> T lookup(Lookup<T> lookup)
	{
		try
		{
			return lookup.run();
		}
		catch (WebCenterRemoteException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	/**
	 * Gives the object only when the load reported success and the object is not marked deleted.
	 * Otherwise it gives null, so callers need not check either flag.
	 */
	private static <T extends BaseObject> T found(boolean loaded, T object)
	{
		return loaded && !object.isDeleted() ? object : null;
	}

	/**
	 * @return the ids of the not deleted rows of the table whose column equals the value (ignoring
	 *         case), in id order
	 */
	private List<String> findIds(String table, String column, String value) throws SQLException
	{
		// The formatter comes from the context and is cleared before use, so nothing an earlier
		// query set is carried over. Only the value is bound as a parameter; at every call here
		// the table and column are constants.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(table);
		formatter.addResultField(BaseObjectDB.columnID);
		// For the value "Colors" this matches not deleted rows named "COLORS" or "colors".
		// Ordering by id makes the first match stable when names repeat.
		String statementString = formatter.getStatement() + " WHERE UPPER(" + column + ") = UPPER(?) AND " + BaseObjectDB.columnDeleted
			+ " = 0 ORDER BY " + BaseObjectDB.columnID;
		List<String> ids = new ArrayList<String>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
		{
			pstmt.setString(1, value);
			try (ResultSet rs = pstmt.executeQuery())
			{
				while (rs.next())
				{
					ids.add(JdbcUtility.getID(rs, BaseObjectDB.columnID));
				}
			}
		}
		return ids;
	}

	/**
	 * A base page of a fixed document type searches that type, the document search (null) all
	 * document types, and a document type id itself that type.
	 */
	@Override
	public String[] getDocTypeIdsFromBasePageName(String baseFolderName)
	{
		// With no base page, every document type that the list load returns is given, in list
		// order.
		if (baseFolderName == null)
		{
			return lookup(() -> {
				Vector<DocType> docTypes = new Vector<DocType>();
				new DocTypeListDB().loadList(ctx, docTypes, false, null);
				return docTypes.stream().map(DocType::getObjectID).toArray(String[]::new);
			});
		}
		// A known page name gives a clone, so a caller that changes the array cannot alter the
		// shared map.
		String[] docTypeIds = DOCTYPES_OF_BASEPAGE.get(baseFolderName);
		if (docTypeIds != null)
		{
			return docTypeIds.clone();
		}
		// Other text counts as a document type id only when it has id format, giving a one-element
		// array. Anything else gives an empty array, never null.
		return IdGenerator.isIDFormat(baseFolderName) ? new String[] { baseFolderName } : new String[0];
	}

	/**
	 * No document type of this program configures search fields on its read-only metadata.
	 */
	@Override
	public List<Pair<String, SearchField>> getConfiguredROMDSearchFields(String[] docTypeId)
	{
		return Collections.emptyList();
	}

	/**
	 * The languages of text content are not kept in the database of this program.
	 */
	@Override
	public Set<TextContentLanguage> getAllTextContentLanguages()
	{
		return new HashSet<TextContentLanguage>();
	}

	@Override
	public TextContentLanguage getLanguage(String lang)
	{
		// The set is always empty here, so this loop never runs and every lang gives null.
		for (TextContentLanguage language : getAllTextContentLanguages())
		{
			if (language.getLanguageCode().equals(lang))
			{
				return language;
			}
		}
		return null;
	}

	@Override
	public Attribute getAttribute(String attributeId)
	{
		// The format check comes before any database access, so text that is not an id gives null
		// without a query.
		if (!IdGenerator.isIDFormat(attributeId))
		{
			return null;
		}
		return lookup(() -> {
			Attribute attribute = new Attribute();
			return found(new AttributeDB().load(ctx, attributeId, attribute), attribute);
		});
	}

	@Override
	public Attribute getAttributeByName(String attributeName)
	{
		// Unlike the id lookups, the name goes to loadByName without a check. A found but deleted
		// attribute still gives null through found.
		return lookup(() -> {
			Attribute attribute = new Attribute();
			return found(new AttributeDB().loadByName(ctx, attributeName, attribute), attribute);
		});
	}

	/**
	 * The searches of list values name their list, so the list is looked up by name, or else by id.
	 */
	@Override
	public WcList getList(String listId)
	{
		return lookup(() -> {
			// The text is tried first as a list name: for "Colors", the not deleted list of that
			// name with the lowest id is loaded. Only when no name matches is the text itself used
			// as an id, and then non-id text gives null.
			List<String> ids = findIds(WcListDB.TABLENAME, WcListDB.Columns.NAME, listId);
			String id = ids.isEmpty() ? listId : ids.get(0);
			if (!IdGenerator.isIDFormat(id))
			{
				return null;
			}
			WcList list = new WcList();
			return found(new WcListDB().load(ctx, id, list), list);
		});
	}

	@Override
	public Category getCategory(String categoryId)
	{
		if (!IdGenerator.isIDFormat(categoryId))
		{
			return null;
		}
		return lookup(() -> {
			Category category = new Category();
			return found(new CategoryDB().load(ctx, categoryId, category), category);
		});
	}

	@Override
	public Category getCategoryByName(String categoryByName)
	{
		return lookup(() -> {
			Category category = new Category();
			return found(new CategoryDB().findByName(ctx, categoryByName, category), category);
		});
	}

	@Override
	public Group getRole(String roleId)
	{
		if (!IdGenerator.isIDFormat(roleId))
		{
			return null;
		}
		return lookup(() -> {
			Group role = new Group();
			// GroupDB loads plain groups as well as roles, so a loaded group that is not a role
			// gives null, the same as a missing or deleted one.
			role = found(new GroupDB().load(ctx, roleId, role), role);
			return role != null && role.isRole() ? role : null;
		});
	}

	@Override
	public Group getRoleByName(String roleName)
	{
		return lookup(() -> {
			// Several groups can share a name. Each match is loaded in id order and the first that
			// is a role wins, so a plain group with that name is skipped.
			for (String id : findIds(GroupDB.TABLENAME, GroupDB.Columns.NAME, roleName))
			{
				Group role = getRole(id);
				if (role != null)
				{
					return role;
				}
			}
			return null;
		});
	}

	/**
	 * @param filter a part of the name (ignoring case); empty for all roles
	 * @return the roles in name order
	 */
	@Override
	public List<Group> getRolesByNameFilter(String filter)
	{
		return lookup(() -> {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(GroupDB.TABLENAME);
			formatter.addResultField(BaseObjectDB.columnID);
			// Only the filter is bound, and the % wrapping makes it a contains-match. For example,
			// "adm" finds "Administrator", and an empty or null filter finds every role. The
			// characters % and _ in the filter keep their LIKE meaning.
			String statementString = formatter.getStatement() + " WHERE " + GroupDB.Columns.IS_ROLE + " = 1 AND " + BaseObjectDB.columnDeleted
				+ " = 0 AND UPPER(" + GroupDB.Columns.NAME + ") LIKE UPPER(?) ORDER BY " + GroupDB.Columns.NAME;
			List<String> ids = new ArrayList<String>();
			try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
			{
				pstmt.setString(1, "%" + (filter == null ? "" : filter) + "%");
				try (ResultSet rs = pstmt.executeQuery())
				{
					while (rs.next())
					{
						ids.add(JdbcUtility.getID(rs, BaseObjectDB.columnID));
					}
				}
			}
			List<Group> roles = new ArrayList<Group>();
			// Each id is loaded again through getRole, one query per role. Rows that fail its
			// checks are left out, and the name order is kept.
			for (String id : ids)
			{
				Group role = getRole(id);
				if (role != null)
				{
					roles.add(role);
				}
			}
			return roles;
		});
	}

	@Override
	public CustomProjectStatus getProjectStatus(String id)
	{
		// Loads every status to answer one id; a null or unknown id gives null from the map.
		return getProjectStatuses().get(id);
	}

	@Override
	public CustomProjectStatus getProjectStatusByName(String name)
	{
		for (CustomProjectStatus status : getProjectStatuses().values())
		{
			// The null check skips unnamed statuses. When names differ only in case, the first
			// match in display order wins.
			if (status.getStatusName() != null && status.getStatusName().equalsIgnoreCase(name))
			{
				return status;
			}
		}
		return null;
	}

	/**
	 * @return the not deleted project statuses by id, in display order
	 */
	@Override
	public Map<String, CustomProjectStatus> getProjectStatuses()
	{
		return lookup(() -> {
			Map<String, CustomProjectStatus> statuses = new LinkedHashMap<String, CustomProjectStatus>();
			// The LinkedHashMap keeps the order in which the loader returns the statuses. A
			// repeated id keeps its first position but takes the later status.
			for (CustomProjectStatus status : new ProjectStatusesDB().getAllCustomProjectStatuses(ctx, true, false))
			{
				statuses.put(status.getObjectID(), status);
			}
			return statuses;
		});
	}

	@Override
	public WcStatus getTaskStatus(String id)
	{
		if (!IdGenerator.isIDFormat(id))
		{
			return null;
		}
		return lookup(() -> {
			WcStatus status = new WcStatus();
			return found(new WcStatusDB().load(ctx, id, status), status);
		});
	}

	@Override
	public WcStatus getTaskStatusByName(String taskStatusName)
	{
		// The finder's result is returned as is, without the deleted check that found applies to
		// the id lookups.
		return lookup(() -> new WcStatusDB().findStatusByName(ctx, taskStatusName, false));
	}

	@Override
	public WcTaskType getTaskType(String id)
	{
		if (!IdGenerator.isIDFormat(id))
		{
			return null;
		}
		return lookup(() -> {
			WcTaskType taskType = new WcTaskType();
			return found(new WcTaskTypeDB().load(ctx, id, taskType), taskType);
		});
	}

	@Override
	public WcTaskType getTaskTypeByName(String taskTypeName)
	{
		// As with task statuses, the finder's result is not passed through found.
		return lookup(() -> new WcTaskTypeDB().findByName(ctx, taskTypeName));
	}

	@Override
	public Template getProjectTemplate(String tplId)
	{
		if (!IdGenerator.isIDFormat(tplId))
		{
			return null;
		}
		return lookup(() -> {
			Template template = new Template();
			// Only a loaded, not deleted template whose isTemplate flag is set is returned; any
			// other object that TemplateDB loads gives null.
			template = found(new TemplateDB().load(ctx, tplId, template), template);
			return template != null && template.isTemplate() ? template : null;
		});
	}

	@Override
	public Template getProjectTemplateByName(String templateName)
	{
		return lookup(() -> {
			Template template = new Template();
			template = found(new TemplateDB().findByName(ctx, templateName, template), template);
			return template != null && template.isTemplate() ? template : null;
		});
	}

	/**
	 * @return the name of the element type with the given code, or null
	 */
	@Override
	public String getElementType(String elementType)
	{
		// Builds the whole code-to-name map from the database for each single lookup.
		return getElementTypesMap().get(elementType);
	}

	/**
	 * @return the code of the element type with the given name, or null
	 */
	@Override
	public String getElementTypeByName(String elementTypeName)
	{
		for (Map.Entry<String, String> entry : getElementTypesMap().entrySet())
		{
			// Matches names ignoring case and returns the code of the first entry in the order the
			// rows were read.
			if (entry.getValue().equalsIgnoreCase(elementTypeName))
			{
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * The element types of text content are the rows of the list ELEMENT_TYPES: code to name.
	 */
	@Override
	public Map<String, String> getElementTypesMap()
	{
		return lookup(() -> {
			Map<String, String> elementTypes = new LinkedHashMap<String, String>();
			// The list is found by its name through getList, and its rows are read from the table
			// that the list names. With no such list, or a list without a table, the map is empty.
			WcList list = getList(com.dorviza.webcenter.textcontent.TextContentConstants.ELEMLIST_NAME);
			if (list != null && list.getWcrDatabaseTable() != null)
			{
				String codeColumn = com.dorviza.webcenter.textcontent.TextContentConstants.ELEMLIST_COLUMN_ELEMENTTYPE_CODE;
				String nameColumn = com.dorviza.webcenter.textcontent.TextContentConstants.ELEMLIST_COLUMN_ELEMENTTYPE_HUMANREADABLE;
				// The column and table names are joined into the SQL text, not bound. Rows come in
				// database order, and a repeated code keeps its first position but takes the last
				// name read.
				String statementString = "SELECT " + codeColumn + ", " + nameColumn + " FROM " + list.getWcrDatabaseTable();
				try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString); ResultSet rs = pstmt.executeQuery())
				{
					while (rs.next())
					{
						elementTypes.put(rs.getString(1), rs.getString(2));
					}
				}
			}
			return elementTypes;
		});
	}

	@Override
	public AttributeUnit getAttributeUnitById(String id)
	{
		if (!IdGenerator.isIDFormat(id))
		{
			return null;
		}
		return lookup(() -> {
			AttributeUnit unit = new AttributeUnit();
			return found(new AttributeUnitDB().load(ctx, id, unit), unit);
		});
	}

	@Override
	public RestrictedSet getRestrictedSetById(String id)
	{
		if (!IdGenerator.isIDFormat(id))
		{
			return null;
		}
		return lookup(() -> {
			RestrictedSet set = new RestrictedSet();
			return found(new RestrictedSetDB().load(ctx, id, set), set);
		});
	}

	@Override
	public RestrictedSet getRestrictedSetByName(String name)
	{
		return lookup(() -> {
			List<String> ids = findIds(RestrictedSetDB.TABLENAME, RestrictedSetDB.Columns.NAME, name);
			// Takes the lowest id among not deleted sets with that name and then loads it by id.
			// If that load fails, the result is null and the next id is not tried.
			return ids.isEmpty() ? null : getRestrictedSetById(ids.get(0));
		});
	}

	@Override
	public Hashtable<String, Attribute> getAllAttributes()
	{
		// Keys are object ids. Hashtable keeps no order and rejects null keys and values, so every
		// loaded attribute must have an id.
		return lookup(() -> {
			Vector<Attribute> attributes = new Vector<Attribute>();
			new AttributeListDB().loadList(ctx, attributes, null);
			Hashtable<String, Attribute> result = new Hashtable<String, Attribute>();
			for (Attribute attribute : attributes)
			{
				result.put(attribute.getObjectID(), attribute);
			}
			return result;
		});
	}

	@Override
	public Dashboard getDetailsDashboard(String id)
	{
		if (!IdGenerator.isIDFormat(id))
		{
			return null;
		}
		// A dashboard of any type loads by id; only the lookup by name is limited to global
		// dashboards.
		return lookup(() -> {
			Dashboard dashboard = new Dashboard();
			return found(new DashboardDB().load(ctx, id, dashboard), dashboard);
		});
	}

	/**
	 * Details dashboards are the global dashboards, which have a name.
	 */
	@Override
	public Dashboard getDetailsDashboardByName(String name)
	{
		return lookup(() -> {
			// Of the dashboards sharing the name, the first in id order that loads and has type
			// GLOBAL is returned.
			for (String id : findIds(DashboardDB.TABLENAME, DashboardDB.Columns.NAME, name))
			{
				Dashboard dashboard = getDetailsDashboard(id);
				if (dashboard != null && dashboard.getType() == Dashboard.Type.GLOBAL)
				{
					return dashboard;
				}
			}
			return null;
		});
	}
}
