/*
 * All tests share one test context and one factory, which are released only once at the end, so
 * rows inserted by one test stay visible to the tests after it. Providers are requested by search
 * name, by information type or by base page name. The tests check each provider's fields, the
 * mapping between field ids and public field ids, the searcher configuration, the default and
 * keyword searches, and the action menus.
 */
package com.dorviza.webcenter.search.fields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.types.AllDocSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.ProjSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.RestrictedSetValuesSearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.tablebuilder.ActionMenu;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;
import com.dorviza.webcenter.testutil.TestContext;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SearchInformationProviderFactoryTest
{
	private static AppContext ctx;
	private static SearchInformationProviderFactory factory;

	@BeforeAll
	static void start() throws Exception
	{
		ctx = TestContext.create();
		factory = new AppContextSearchInformationProviderFactory(ctx);
	}

	@AfterAll
	static void stop()
	{
		ctx.releaseConnections();
	}

	@Test
	void providerIsPickedByTypeInfoTypeOrBasePageAndInitialised()
	{
		// A lookup by search name gives a project provider that already uses the factory's own
		// config API.
		SearchInformationProvider projects = factory.getSearchInformationProvider("project_search");
		assertTrue(projects instanceof ProjSearchInformationProvider);
		assertSame(factory.getSearchConfigAPI(), projects.getConfigApi());
		assertNotNull(projects.getFields().findFieldInformationByFieldId("db_name"));
		assertEquals(SearcherTypeEnum.INDEX, projects.getSearcherType());

		assertTrue(factory.getSearchInformationProvider(SearchInformationTypeEnum.DOCUMENTS) instanceof AllDocSearchInformationProvider);
		SearchInformationProvider design = factory.getSearchInformationProviderByBasePageName("des");
		// A lookup by base page name gives a provider whose searcher config holds the index ids to
		// search.
		assertEquals("00001_0000000001", design.getSearcherConfig().get("searcherprop_indexids"));
		assertEquals("Wc_Lists", factory.getSearchInformationProvider("list").getSearcherConfig().get("searcherprop_tablename"));
		// List searches read the Wc_Lists table through a database searcher instead of the index.
		assertEquals(SearcherTypeEnum.DATABASE, factory.getSearchInformationProvider("list").getSearcherType());

		// An unknown search name throws instead of returning null.
		assertThrows(IllegalStateException.class, () -> factory.getSearchInformationProvider("no_such_search"));
		// the values of a restricted set that doesn't exist can't be searched
		assertThrows(RuntimeException.class, () -> factory.getSearchInformationProviderByBasePageName("restrsetentry_Nothing"));
		assertTrue(RestrictedSetValuesSearchInformationProvider.class.getSimpleName().length() > 0);
	}

	@Test
	void fieldsAreDescribedByIdAndPublicIdInGroupOrder()
	{
		SearchFields fields = factory.getSearchInformationProvider("every_doc_type_search").getFields();

		// Doc.Name finds db_name, while the reverse lookup gives doc.name, so the forward lookup
		// accepts this mixed case.
		assertEquals("db_name", fields.lookupFieldIdByPublicFieldId(PublicFieldIdEncoding.splitSinglePublicFieldIdOnly("Doc.Name")));
		assertEquals("doc.name", fields.lookupPublicFieldIdByFieldId("db_name", SearchPublicFieldIdReverseLookupTypeEnum.NAME));
		List<String> groups = Arrays.asList(fields.getGroupIdsInOrder());
		// Group ids come in display order, starting with EMPTY and with ATTR before ROLES, and
		// getGroupsInOrder holds one group per id.
		assertEquals("EMPTY", groups.get(0));
		assertTrue(groups.indexOf("ATTR") < groups.indexOf("ROLES"));
		assertEquals(groups.size(), fields.getGroupsInOrder().size());
		// an instance id finds its base field
		assertEquals("db_name", fields.findFieldInformationByFieldId("db_name~2").getFieldId().split("~")[0]);
		// An unknown field id gives null rather than an exception.
		assertNull(fields.findFieldInformationByFieldId("db_no_such_field"));
	}

	@Test
	void rolesAttributesAndProjectStatusesOfTheDatabaseBecomeFields() throws Exception
	{
		// Status, role and attribute fields are built from database rows, so these rows are
		// inserted before the provider's fields are requested below.
		CustomProjectStatus proofing = new ProjectStatusesDB().addProjectStatusByName(ctx, "Proofing", (short) 1, 20);
		Group prepress = new Group();
		prepress.setName("PREPRESS [EU]");
		prepress.setIsRole(true);
		String prepressId = ctx.getIdGenerator().getNextGroupID(ctx.getSiteID());
		new GroupDB().insert(ctx, prepressId, prepress);
		Attribute color = new Attribute();
		color.setName("Color");
		color.setUnitTypeID("00001_0000000001");
		String colorId = ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID());
		new AttributeDB().insert(ctx, colorId, color);
		SearchFields fields = factory.getSearchInformationProvider("project_search").getFields();

		// Each project status yields several fields keyed by its object id, such as start date and
		// duration, and its public id names the status in brackets.
		String startDate = fields.lookupFieldIdByPublicFieldId(PublicFieldIdEncoding.splitSinglePublicFieldIdOnly("proj.status.datestarted[Proofing]"));
		assertEquals("db_startDate_projstatus_" + proofing.getObjectID(), startDate);
		assertEquals("proj.status.datestarted[Proofing]", fields.lookupPublicFieldIdByFieldId(startDate, SearchPublicFieldIdReverseLookupTypeEnum.NAME));
		assertNotNull(fields.findFieldInformationByFieldId("db_duration_projstatus_" + proofing.getObjectID()));

		// a name holding a bracket is escaped in the public id and read back
		String rolePublicId = fields.lookupPublicFieldIdByFieldId("db_role" + prepressId, SearchPublicFieldIdReverseLookupTypeEnum.NAME);
		// Only the closing bracket inside the name is escaped, with a backslash; the opening one
		// is left as it is.
		assertEquals("proj.roles[PREPRESS [EU\\]]", rolePublicId);
		assertEquals("db_role" + prepressId, fields.lookupFieldIdByPublicFieldId(PublicFieldIdEncoding.splitSinglePublicFieldIdOnly(rolePublicId)));

		SearchField colorField = fields.findFieldInformationByFieldId("db_attr_" + colorId);
		// The attribute field keeps the attribute's id as its ATTRIBUTE external reference.
		assertEquals(colorId, colorField.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE));
		assertEquals("db_attr_" + colorId, fields.lookupFieldIdByPublicFieldId(PublicFieldIdEncoding.splitSinglePublicFieldIdOnly("proj.attributes[Color]")));
		// An attribute id with no row behind it gives no field.
		assertNull(fields.findFieldInformationByFieldId("db_attr_00002_0000009999"));
	}

	@Test
	void defaultAndKeywordSearchesAndTheirActionMenus()
	{
		SearchInformationProvider projects = factory.getSearchInformationProvider("project_search");
		// The default project search shows the name column first.
		SearchSetupInformation setup = projects.getDefaultSearch(false);
		assertEquals("db_name", setup.getDisplayColumns().getList().get(0).getFieldId());

		projects.adaptAsKeywordSearch(setup, "carton");
		// A second keyword replaces the first one instead of adding a criterion, so one db_keyword
		// remains, holding box.
		projects.adaptAsKeywordSearch(setup, "box");
		List<SearchCriterion> keywords = setup.getCriteriaList().getList().stream().filter(c -> c.getFieldId().equals("db_keyword")).collect(Collectors.toList());
		assertEquals(1, keywords.size());
		assertEquals("box", ((TextSearchCriterion) keywords.get(0)).getValue().getValue(false));

		List<ActionMenu> menus = projects.getActionMenusForSetup(setup);
		// The table menu is found by its type, and its entries include the built-in delete action.
		ActionMenu table = menus.stream().filter(m -> m.type == ActionMenuType.TABLE).findFirst().get();
		assertEquals("PROJ_SEARCHRESULTS_LIST_ACTIONS", table.menuId);
		assertTrue(table.entries.stream().map(ActionMenuEntry::getMenuitemid).anyMatch(id -> id.equals("builtin:PROJ_SEARCHRESULTS_ACTION_DELETE")));
	}

	@Test
	void aFilterWithADotOrBracketsMatchesTheLabelLiterally()
	{
		// The dot and the parentheses are quoted in the regex, so they match only themselves.
		assertTrue(new SearchFieldFilter(SearchFieldFilter.Type.VIEW, "v1.2 (EU)", null, null, null, null)
				.getFilterAsRegex().matcher("Label v1.2 (EU)").find());
	}
}
