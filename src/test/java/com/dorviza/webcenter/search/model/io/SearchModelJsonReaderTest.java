/*
 * Round-trips search setups through the JSON writer and reader, and checks the XML writer and the
 * upgrade of an older stored layout. One test context and one provider factory are built before
 * all tests and released after them, so every test shares the same database state. sampleSetup
 * fills a default project search with a feature flag, a layout option, a keyword criterion, a
 * status dropdown, a design panel item, a label, an instance configuration and a cell formatting
 * rule, so one setup exercises many parts of the model. The tests then compare the written JSON,
 * the values read back and the behaviour for each origin, storage or frontend.
 */
package com.dorviza.webcenter.search.model.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.search.fields.AppContextSearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDesignPanelItemVisibility;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.conditionalformatting.CellFormatting;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionalFormattingUtils;
import com.dorviza.webcenter.search.model.criteria.types.QueryDropdownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SearchModelJsonReaderTest
{
	/**
	 * Shared by every test: it is created in start and released only in stop, so a test must not
	 * release it itself.
	 */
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

	/**
	 * Changes the default search step by step. adaptAsKeywordSearch runs before the status
	 * criterion is added, and the frontend test expects the keyword criterion at index 0 of the
	 * criteria list.
	 */
	private static SearchSetupInformation sampleSetup(SearchInformationProvider projects)
	{
		SearchSetupInformation setup = projects.getDefaultSearch(false);
		setup.getFeatures().setUseScoring(true);
		setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_SAVESEARCH, false);
		projects.adaptAsKeywordSearch(setup, "folding carton");
		// The status criterion comes empty from the field's own information and is cast to the
		// dropdown type. The round-trip test checks that its two picks and its AND operator
		// survive.
		QueryDropdownSearchCriterion status = (QueryDropdownSearchCriterion) projects.getFields().findFieldInformationByFieldId("db_status").makeEmptySearchCriterion();
		status.getPicks().add("00001_0000000001");
		status.getPicks().add("00001_0000000003");
		status.setOperator(QueryDropdownSearchCriterion.Operator.AND);
		setup.getCriteriaList().addCriterion(status);
		// Two visibility values are passed. After reading back, the tests expect AVAILABLE from
		// getVisibility, and the XML writer is expected to write it as visibility="Available".
		setup.getDesignPanelItems().getList().add(new SearchDesignPanelItem("db_status", 1, 2, SearchDesignPanelItemVisibility.VISIBLE, SearchDesignPanelItemVisibility.AVAILABLE));
		setup.getLabelItems().getList().add(new com.dorviza.webcenter.search.model.SearchLabelItem("db_name", "Project"));
		BasicSearchInstanceConfig actions = new BasicSearchInstanceConfig("db_actions");
		actions.getValue().setValue("opt_delete", "0");
		setup.getInstancedFieldConfiguration().addFieldInstanceConfiguration(actions);
		// The condition is given in the same ValueData form that storage uses, with operator,
		// value and static flag, and is then loaded into a TEXT condition on db_name. The
		// formatting's "cells" entry is a comma list that the round-trip test expects back as the
		// field list [db_name, db_description].
		ValueData condition = new ValueData();
		condition.setValue("operator", "CONTAINS");
		condition.setValue("value", "box");
		condition.setValue("static", "true");
		ValueData formatting = new ValueData();
		formatting.setValue("style", "bold");
		formatting.setValue("cells", "db_name,db_description");
		com.dorviza.webcenter.search.model.conditionalformatting.Condition nameContainsBox = ConditionType.TEXT.makeCondition("db_name");
		nameContainsBox.fromValueData(condition, setup.getFeatures(), SearchDataEntryOriginEnum.STORAGE, null, projects.getFields());
		setup.getConditionalFormattingConfiguration().getCellRules().getRules()
			.add(new SearchConditionalFormattingRule(nameContainsBox, ConditionalFormattingUtils.valueDataToFormatting(formatting, "cells")));
		return setup;
	}

	/**
	 * Writes a cluster with one child setup, reads it back and writes it again. If the two JSON
	 * forms differ, the reader dropped something or the writer added something. Spot checks on
	 * single values follow.
	 */
	@Test
	void setupSavedAsJsonIsReadBackEqual()
	{
		SearchInformationProvider projects = factory.getSearchInformationProvider("project_search");
		SetupInfoCluster cluster = new SetupInfoCluster(sampleSetup(projects));
		cluster.getChildSetups().put("drilldown", factory.getSearchInformationProvider("wctask_search").getDefaultSearch(false));

		JSONObject stored = new JSONObject();
		SearchModelJsonWriter.writeCluster(factory, cluster, stored, SearchDataEntryOriginEnum.STORAGE);
		// Storage output carries the version marker "18". Pinning it here makes any change to the
		// stored format fail this test.
		assertEquals("18", stored.getString("v"));
		// Parsing a fresh object from the text, instead of passing stored itself, means the reader
		// sees only what survives serialization.
		SetupInfoCluster read = SearchModelJsonReader.readCluster(factory, new JSONObject(stored.toString()), SearchDataEntryOriginEnum.STORAGE);

		JSONObject again = new JSONObject();
		SearchModelJsonWriter.writeCluster(factory, read, again, SearchDataEntryOriginEnum.STORAGE);
		// similar compares keys and values without regard to key order. The message prints both
		// forms so a mismatch can be located.
		assertTrue(stored.similar(again), stored + "\n" + again);

		SearchSetupInformation setup = read.getSetup();
		assertTrue(setup.getFeatures().getUseScoring());
		assertFalse(setup.getLayoutOptions().getBooleanOption(SearchLayoutOptions.Setting.SHOW_SAVESEARCH));
		QueryDropdownSearchCriterion status = (QueryDropdownSearchCriterion) setup.getCriteriaList().getList().stream().filter(c -> c.getFieldId().equals("db_status")).findFirst().get();
		assertEquals(2, status.getPicks().size());
		assertEquals(QueryDropdownSearchCriterion.Operator.AND, status.getOperator());
		assertEquals(SearchDesignPanelItemVisibility.AVAILABLE, setup.getDesignPanelItems().getList().get(0).getVisibility());
		assertEquals("0", ((BasicSearchInstanceConfig) setup.getInstancedFieldConfiguration().getFieldInstanceConfiguration("db_actions")).getValue().getValue("opt_delete"));
		assertEquals("[db_name, db_description]", ((CellFormatting) setup.getConditionalFormattingConfiguration().getCellRules().getRules().get(0).getFormatting()).getFieldIds().toString());
		assertEquals(1, read.getChildSetups().size());
	}

	/**
	 * Frontend output carries "~" in place of a version number. Reading it with the STORAGE origin
	 * must throw IllegalStateException, while the FRONTEND origin reads it and yields the keyword
	 * criterion first.
	 */
	@Test
	void frontendJsonMustNotBeReadAsStorage()
	{
		SearchInformationProvider projects = factory.getSearchInformationProvider("project_search");
		JSONObject frontend = new JSONObject();
		SearchModelJsonWriter.write(factory, sampleSetup(projects), frontend, SearchDataEntryOriginEnum.FRONTEND);
		assertEquals("~", frontend.getString("v"));
		assertThrows(IllegalStateException.class, () -> SearchModelJsonReader.read(factory, frontend, SearchDataEntryOriginEnum.STORAGE));
		SearchSetupInformation setup = SearchModelJsonReader.read(factory, frontend, SearchDataEntryOriginEnum.FRONTEND);
		assertEquals("folding carton", ((TextSearchCriterion) setup.getCriteriaList().getList().get(0)).getValue().getValue(false));
	}

	/**
	 * Checks only fragments of the XML: the root and main criteria elements, the status criterion
	 * with its visibility, the dropdown criterion type and the label of db_name.
	 */
	@Test
	void setupIsWrittenAsTheOlderXml()
	{
		SearchInformationProvider projects = factory.getSearchInformationProvider("project_search");
		String xml = SearchModelXmlWriter.write(projects, sampleSetup(projects));

		assertTrue(xml.startsWith("<search_criteria>") || xml.contains("<search_criteria>"), xml);
		assertTrue(xml.contains("<main_search_criteria>"), xml);
		assertTrue(xml.contains("<saved_search_criterion key=\"db_status\" visibility=\"Available\">"), xml);
		assertTrue(xml.contains("querydropdown_search_criterion"), xml);
		assertTrue(xml.contains("<label key=\"db_name\">Project</label>"), xml);
	}

	@Test
	void oldJsonLayoutOfBlocksIsUpgraded()
	{
		// version 12: a block points at the shared configuration of its field
		String old = "{\"v\":\"12\",\"type\":\"proj\",\"instanced_field_configuration\":{"
			+ "\"block~1\":{\"prop\":{\"field\":\"db_name\"}},\"db_name\":{\"prop\":{\"width\":\"200\"}}}}";
		// Reading as STORAGE upgrades the version 12 layout. The shared db_name configuration
		// becomes the instance db_name~1 and keeps its width of 200. The block's field pointer is
		// rewritten to db_name~1, and the plain key db_name no longer exists.
		SearchSetupInformation setup = SearchModelJsonReader.read(factory, new JSONObject(old), SearchDataEntryOriginEnum.STORAGE);

		BasicSearchInstanceConfig nameInstance = (BasicSearchInstanceConfig) setup.getInstancedFieldConfiguration().getFieldInstanceConfiguration("db_name~1");
		assertEquals("200", nameInstance.getValue().getValue("width"));
		BasicSearchInstanceConfig block = (BasicSearchInstanceConfig) setup.getInstancedFieldConfiguration().getFieldInstanceConfiguration("block~1");
		assertEquals("db_name~1", block.getValue().getValue("field"));
		assertEquals(null, setup.getInstancedFieldConfiguration().getFieldInstanceConfiguration("db_name"));
	}
}
