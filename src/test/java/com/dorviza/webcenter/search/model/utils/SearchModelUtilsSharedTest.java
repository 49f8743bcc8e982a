/*
 * Exercises the helpers of SearchModelUtilsShared and the conditional formatting conditions
 * against the project search of one test context shared by all tests. condition builds a condition
 * from operator, value and static flag in the stored ValueData form. row builds a data row with
 * name, due date and status cells. The tests cover evaluation for each condition type, writing
 * formatting results into a row, collecting used fields and smart names, deep copying a criterion,
 * removing runtime information, and rounding numbers for each unit setting.
 */
package com.dorviza.webcenter.search.model.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.search.fields.AppContextSearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SmartNameResolvingSourceSetup;
import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionalFormattingUtils;
import com.dorviza.webcenter.search.model.conditionalformatting.EvalContext;
import com.dorviza.webcenter.search.model.conditionalformatting.ExternalCondition;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SearchModelUtilsSharedTest
{
	private static AppContext ctx;
	private static SearchInformationProvider projects;

	@BeforeAll
	static void start() throws Exception
	{
		ctx = TestContext.create();
		projects = new AppContextSearchInformationProviderFactory(ctx).getSearchInformationProvider("project_search");
	}

	@AfterAll
	static void stop()
	{
		ctx.releaseConnections();
	}

	/**
	 * No features object is passed; the static flag is set the same way stored data sets it.
	 */
	private static Condition condition(ConditionType type, String fieldId, String operator, String value)
	{
		ValueData data = new ValueData();
		data.setValue("operator", operator);
		data.setValue("value", value);
		data.setValue("static", "true");
		Condition condition = type.makeCondition(fieldId);
		condition.fromValueData(data, null, SearchDataEntryOriginEnum.STORAGE, null, projects.getFields());
		return condition;
	}

	/**
	 * The name and due date go under the key "value", while the status goes under "id"; the ENUM
	 * conditions in these tests are matched against that id.
	 */
	private static RFDataRow row(String name, String dueDate, String status)
	{
		RFDataRow row = new RFDataRow();
		row.addCell("db_name").addValue().setValue("value", name);
		row.addCell("db_dueDate").addValue().setValue("value", dueDate);
		row.addCell("db_status").addValue().setValue("id", status);
		return row;
	}

	@Test
	void conditionsOfEachTypeAreEvaluatedOnARow()
	{
		// The due date is the current time minus 86400000 ms, which is 24 hours, written as
		// milliseconds text. It therefore lies one day in the past and IS_BEFORE DATE_NOW holds.
		EvalContext late = new EvalContext(row("Folding Box 12", "" + (System.currentTimeMillis() - 86400000L), "00001_0000000001"), projects);

		// "box" is found in "Folding Box 12" despite the capital B, so CONTAINS ignores case.
		// STARTS_WITH fails because the name begins with "Folding".
		assertTrue(condition(ConditionType.TEXT, "db_name", "CONTAINS", "box").eval(late));
		assertFalse(condition(ConditionType.TEXT, "db_name", "STARTS_WITH", "box").eval(late));
		assertTrue(condition(ConditionType.DATE, "db_dueDate", "IS_BEFORE", "DATE_NOW").eval(late));
		assertTrue(condition(ConditionType.ENUM, "db_status", "IS", "00001_0000000001").eval(late));
		assertFalse(condition(ConditionType.ENUM, "db_status", "IS_EMPTY", "").eval(late));
		// IS_NOT_EMPTY on a FLOAT condition holds for the non-numeric name, so emptiness depends
		// on the text being present and not on it parsing as a number.
		assertTrue(condition(ConditionType.FLOAT, "db_name", "IS_NOT_EMPTY", "").eval(late));
		// a text that is not a number matches no number comparison
		assertFalse(condition(ConditionType.FLOAT, "db_name", "GREATER_THAN", "1").eval(late));
	}

	/**
	 * Sets up two row rules, one a TEXT EQUALS and one an external condition, plus one cell rule
	 * on a status id that differs from the row's. addConditionalFormattingData writes its results
	 * into a new "conditionalformatting" cell. The test pins the exact encoded result under "row"
	 * and under db_name.
	 */
	@Test
	void formattingResultsAreAddedToTheRow()
	{
		SearchConditionalFormattingConfiguration configuration = new SearchConditionalFormattingConfiguration();
		ValueData cells = new ValueData();
		cells.setValue("cells", "db_name");
		configuration.getRowRules().getRules().add(new SearchConditionalFormattingRule(condition(ConditionType.TEXT, "db_name", "EQUALS", "folding box 12"), null));
		configuration.getRowRules().getRules().add(new SearchConditionalFormattingRule(new ExternalCondition("#external"), null));
		configuration.getCellRules().getRules().add(new SearchConditionalFormattingRule(condition(ConditionType.ENUM, "db_status", "IS", "00001_0000000003"),
			ConditionalFormattingUtils.valueDataToFormatting(cells, "cells")));
		RFDataRow row = row("Folding Box 12", "0", "00001_0000000001");

		SearchModelUtilsShared.addConditionalFormattingData(projects, configuration, row);

		ValueData results = row.getDataCell("conditionalformatting").getValues().get(0);
		assertEquals("1e", results.getValue("row"));
		assertEquals("0", results.getValue("db_name"));
	}

	@Test
	void usedFieldsCopiesAndCleanupOfASetup()
	{
		SearchSetupInformation setup = projects.getDefaultSearch(false);
		projects.adaptAsKeywordSearch(setup, "box");
		// The keyword adaptation adds db_keyword to the used fields, and db_name is expected first
		// in the collected order.
		List<String> used = SearchModelUtilsShared.collectUsedSearchFields(projects, setup).stream().map(SearchField::getFieldId).collect(Collectors.toList());
		assertEquals("db_name", used.get(0));
		assertTrue(used.contains("db_keyword"));

		SearchCriterion keyword = setup.getCriteriaList().getList().get(0);
		// Builds a text made of a plain part and a smart name part in the STANDARD encoding.
		// collectAllSmartNamesInSearch must find exactly the name "ProjectNumber" in it.
		String withSmartName = SmartNameEncoding.STANDARD.encodeSmartNameString(
			Arrays.asList(SmartNameStringPart.makePlainTextPart("box "), SmartNameStringPart.makeSmartNamePart(new SmartName("ProjectNumber"))));
		((TextSearchCriterion) keyword).getValue().setValue(withSmartName, true);
		assertEquals(Collections.singleton("ProjectNumber"), SearchModelUtilsShared.collectAllSmartNamesInSearch(setup));
		((TextSearchCriterion) keyword).getValue().setValue("box", false);
		// The plain value "box" is set back before copying, so the copy is compared on plain text.
		// The copy must be a new object that holds the same value.
		SearchCriterion copy = SearchModelUtilsShared.deepCopyCriterion(projects, setup.getFeatures(), keyword, "db_keyword");
		assertNotSame(keyword, copy);
		assertEquals("box", ((TextSearchCriterion) copy).getValue().getValue(false));

		SearchSetupInformation source = projects.getDefaultSearch(true);
		setup.setResolvingSource(new SmartNameResolvingSourceSetup(source, Collections.emptyMap()));
		setup.setSourceSavedSearch(new Triplet<>("00002_0000001000", (short) 1, "Mine"));
		// cleanupRuntimeInformation returns the resolving source setup itself, not a copy, and the
		// result carries no source saved search.
		SearchSetupInformation cleaned = SearchModelUtilsShared.cleanupRuntimeInformation(setup);
		assertSame(source, cleaned);
		assertNull(cleaned.getSourceSavedSearch());
	}

	@Test
	void numbersAreRoundedForDisplayByUnit()
	{
		SearchField days = projects.getFields().findFieldInformationByFieldId("db_duration");
		// The examples pinned here for db_duration: 3.0 gives "3" with no decimals. 0.12345 gives
		// "0.123" for the metric setting and "0.12" for the imperial one. 12.0034 gives
		// "12.003400".
		assertEquals("3", SearchModelUtilsShared.roundNumberForDisplay(days, 3.0, SearchFieldUnit.UseLocation.UNIT_USER_METRIC));
		assertEquals("0.123", SearchModelUtilsShared.roundNumberForDisplay(days, 0.12345, SearchFieldUnit.UseLocation.UNIT_USER_METRIC));
		assertEquals("0.12", SearchModelUtilsShared.roundNumberForDisplay(days, 0.12345, SearchFieldUnit.UseLocation.UNIT_USER_IMPERIAL));
		assertEquals("12.003400", SearchModelUtilsShared.roundNumberForDisplay(days, 12.0034, SearchFieldUnit.UseLocation.UNIT_USER_METRIC));
	}
}
