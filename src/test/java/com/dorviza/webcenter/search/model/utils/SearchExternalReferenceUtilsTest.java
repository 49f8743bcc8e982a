/*
 * Tests moving a search between two databases, where references to database objects such as a
 * details dashboard are replaced by the ids of the importing side. The flow runs in four steps:
 * collectDependencies gathers the pairs of reference kind and id, and loadTypeCheckInfo describes
 * them by name on the exporting side. checkAndLoadRemapData then matches those names against the
 * importing database, and remapDependencies rewrites the cluster in place. Each database is a
 * fresh test context from database(), recorded so tearDown releases them all. Remap errors and
 * warnings both go into problems, so a test can assert that nothing was reported.
 */
package com.dorviza.webcenter.search.model.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardDB;
import com.dorviza.webcenter.search.fields.AppContextSearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.criteria.types.AdvancedQueryTreeSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.QueryDropdownSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchTypeCheckInfo;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SearchExternalReferenceUtilsTest
{
	/**
	 * Filled by collect. Under JUnit's default lifecycle each test method gets a new instance, so
	 * the list starts empty for every test.
	 */
	private final List<ErrorTag> problems = new ArrayList<>();
	private final List<AppContext> contexts = new ArrayList<>();

	/**
	 * Errors and warnings are not told apart here; both are added to problems.
	 */
	private final RemapErrorHandler collect = new RemapErrorHandler()
	{
		@Override
		public void publishError(ErrorTag errorTag)
		{
			problems.add(errorTag);
		}

		@Override
		public void publishWarning(ErrorTag errorTag)
		{
			problems.add(errorTag);
		}
	};

	/**
	 * Records every context it creates, so tearDown releases it even when a test fails partway.
	 */
	private AppContext database() throws Exception
	{
		AppContext ctx = TestContext.create();
		contexts.add(ctx);
		return ctx;
	}

	@AfterEach
	void tearDown()
	{
		contexts.forEach(AppContext::releaseConnections);
	}

	/**
	 * Inserts a dashboard with the empty configuration under the next dashboard id from the
	 * context's id generator and returns that id. Two databases can then hold dashboards with the
	 * same name under different ids.
	 */
	private static String globalDashboard(AppContext ctx, String name) throws Exception
	{
		Dashboard dashboard = new Dashboard();
		dashboard.setName(name);
		dashboard.setConfiguration(Dashboard.getEmptyDashboardConfiguration().toString());
		String id = ctx.getIdGenerator().getNextDashboardID(ctx.getSiteID());
		new DashboardDB().insert(ctx, id, dashboard);
		return id;
	}

	/** A task search that shows the details of a found task in the given dashboard. */
	private static SetupInfoCluster searchShowingDashboard(SearchInformationProviderFactory factory, String dashboardId)
	{
		SearchInformationProvider tasks = factory.getSearchInformationProvider("wctask_search");
		SearchSetupInformation setup = new SearchSetupInformation(tasks.getTypeID());
		// The "dashboard" instance configuration holds an enabled flag and the dashboard id. That
		// id is the reference that collectDependencies finds and remapDependencies rewrites.
		BasicSearchInstanceConfig focusLayout = new BasicSearchInstanceConfig("dashboard");
		focusLayout.getValue().setValue("enabled", "1");
		focusLayout.getValue().setValue("dashboard", dashboardId);
		setup.getInstancedFieldConfiguration().addFieldInstanceConfiguration(focusLayout);
		return new SetupInfoCluster(setup);
	}

	/**
	 * Reads the dashboard id back out of the "dashboard" instance configuration. It is null when
	 * remapping removed the reference.
	 */
	private static String shownDashboard(SetupInfoCluster cluster)
	{
		return ((BasicSearchInstanceConfig) cluster.getSetup().getInstancedFieldConfiguration().getFieldInstanceConfiguration("dashboard")).getValue().getValue("dashboard");
	}

	/**
	 * The importing database gets "Project details" first, so its "Task details" receives a
	 * different id than on the exporting side. assertNotEquals confirms this, which shows the
	 * remap matched by name and not by id.
	 */
	@Test
	void searchIsExportedByNamesAndImportedWithTheIdsOfAnotherDatabase() throws Exception
	{
		AppContext exporting = database();
		String there = globalDashboard(exporting, "Task details");
		SearchInformationProviderFactory exportFactory = new AppContextSearchInformationProviderFactory(exporting);

		Set<Pair<SearchFieldDatabaseReference, String>> dependencies = SearchExternalReferenceUtils.collectDependencies(exportFactory, searchShowingDashboard(exportFactory, there));
		assertTrue(dependencies.contains(new Pair<>(SearchFieldDatabaseReference.DETAILSDASHBOARD, there)), dependencies.toString());
		SearchTypeCheckInfo typeCheck = SearchExternalReferenceUtils.loadTypeCheckInfo(exportFactory.getSearchConfigAPI(), dependencies);
		assertEquals("Task details", typeCheck.lookup(new Pair<>(SearchFieldDatabaseReference.DETAILSDASHBOARD, there)).getName());

		AppContext importing = database();
		globalDashboard(importing, "Project details");
		String here = globalDashboard(importing, "Task details");
		assertNotEquals(there, here);
		SearchInformationProviderFactory importFactory = new AppContextSearchInformationProviderFactory(importing);
		SearchDependenciesRemapData remapData = SearchExternalReferenceUtils.checkAndLoadRemapData(importFactory.getSearchInformationProvider("wctask_search"), typeCheck, collect);
		// The imported search is built with the exporting side's id, the way it would arrive from
		// an export; remapDependencies then replaces that id in place.
		SetupInfoCluster imported = searchShowingDashboard(importFactory, there);
		SearchExternalReferenceUtils.remapDependencies(importFactory, imported, remapData, collect);

		assertEquals(here, shownDashboard(imported));
		assertTrue(problems.isEmpty(), problems.toString());
	}

	/**
	 * The importing database has no dashboard named "Artwork review". Remapping then leaves the
	 * "dashboard" entry without a value, so shownDashboard returns null.
	 */
	@Test
	void dashboardMissingOnTheImportingDatabaseIsDropped() throws Exception
	{
		AppContext exporting = database();
		String there = globalDashboard(exporting, "Artwork review");
		SearchInformationProviderFactory exportFactory = new AppContextSearchInformationProviderFactory(exporting);
		SearchTypeCheckInfo typeCheck = SearchExternalReferenceUtils.loadTypeCheckInfo(exportFactory.getSearchConfigAPI(),
			SearchExternalReferenceUtils.collectDependencies(exportFactory, searchShowingDashboard(exportFactory, there)));

		SearchInformationProviderFactory importFactory = new AppContextSearchInformationProviderFactory(database());
		SearchDependenciesRemapData remapData = SearchExternalReferenceUtils.checkAndLoadRemapData(importFactory.getSearchInformationProvider("wctask_search"), typeCheck, collect);
		SetupInfoCluster imported = searchShowingDashboard(importFactory, there);
		SearchExternalReferenceUtils.remapDependencies(importFactory, imported, remapData, collect);

		assertNull(shownDashboard(imported));
	}

	/**
	 * A status id that appears only inside a leaf of an advanced query tree must still be
	 * collected as a PROJECT_STATUS dependency. The tree is built as ValueData: a "node" item of
	 * type leaf names the field, and a nested "criterion" item is filled by the status criterion's
	 * own toValueData. The whole tree is then loaded into the tree criterion.
	 */
	@Test
	void referencesInTheLeavesOfAQueryTreeAreCollected() throws Exception
	{
		SearchInformationProvider projects = new AppContextSearchInformationProviderFactory(database()).getSearchInformationProvider("project_search");
		SearchSetupInformation setup = new SearchSetupInformation(projects.getTypeID());
		QueryDropdownSearchCriterion status = (QueryDropdownSearchCriterion) projects.getFields().findFieldInformationByFieldId("db_status").makeEmptySearchCriterion();
		status.getPicks().add("00002_0000000042");
		ValueData tree = new ValueData();
		ValueData leaf = tree.addNewItemToList("node");
		leaf.setValue("type", "leaf");
		leaf.setValue("fieldid", "db_status");
		status.toValueData(leaf.addNewItemToList("criterion"), setup.getFeatures(), SearchDataEntryOriginEnum.STORAGE);
		AdvancedQueryTreeSearchCriterion query = new AdvancedQueryTreeSearchCriterion("db_advancedquery");
		query.fromValueData(tree, setup.getFeatures(), SearchDataEntryOriginEnum.STORAGE, null, projects.getFields());
		setup.getCriteriaList().addCriterion(query);

		// Here collectDependencies takes a provider and a single setup, unlike the
		// factory-and-cluster form used in the other tests.
		Set<Pair<SearchFieldDatabaseReference, String>> dependencies = SearchExternalReferenceUtils.collectDependencies(projects, setup);

		assertTrue(dependencies.contains(new Pair<>(SearchFieldDatabaseReference.PROJECT_STATUS, "00002_0000000042")), dependencies.toString());
	}
}
