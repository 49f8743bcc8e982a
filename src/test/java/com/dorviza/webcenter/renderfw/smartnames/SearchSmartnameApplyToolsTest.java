/*
 * The tools are built with null as the first argument and with smart name results loaded in
 * advance. The test covers resolving smart names in free text and as numbers, finding the smart
 * names used in a search setup, and applying them to a criterion.
 */
package com.dorviza.webcenter.renderfw.smartnames;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.smartnames.SmartNameResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SearchSmartnameApplyToolsTest
{
	@Test
	void resolvesSmartNamesOfCriterionValuesAndTextQueries()
	{
		Map<String, SmartNameResult> preloaded = new HashMap<>();
		preloaded.put("Project Name", new SmartNameResult(Arrays.asList("Acme")));
		preloaded.put("ProjAttr:Size", new SmartNameResult(Arrays.asList("5", "12", "x")));
		SearchSmartnameApplyTools tools = new SearchSmartnameApplyTools(null, preloaded);

		SmartnameableString query = new SmartnameableString();
		// True marks the value as holding smart names; the plain value at the end passes false and
		// comes back unchanged despite its brackets.
		query.setValue("label [Project Name]", true);
		// The remaining word and the resolved value each become an AND term: label AND Acme.
		assertEquals("(label AND Acme)", tools.resolveSmartnamesInFieldWithLuceneSyntax(query, null));

		SmartnameableString size = new SmartnameableString();
		size.setValue("[ProjAttr:Size]", true);
		// Values that are not numbers, such as x, are skipped, so the highest and lowest values
		// come from 5 and 12 only.
		assertArrayEquals(new long[] {5, 12}, tools.resolveSmartnamesLong(size));
		assertEquals(12, tools.resolveSmartnamesNumericGetHighestLong(size));
		assertEquals(5.0, tools.resolveSmartnamesNumericGetLowestDouble(size));

		TextSearchCriterion criterion = new TextSearchCriterion("name");
		criterion.getValue().setValue("[Project Name]", true);
		SearchSetupInformation setup = new SearchSetupInformation("documents");
		setup.getCriteriaList().addCriterion(criterion);
		assertEquals(Collections.singleton("Project Name"), new SearchModelUsedSmartNamesVisitor().getAllSmartnamesInSearch(setup));
		SearchSmartnameApplyTools.applySmartnames(null, null, preloaded, criterion, null);
		// After apply, the criterion holds the resolved text and no longer reports a smart name.
		assertEquals("Acme", criterion.getValue().getValue(false));
		assertFalse(criterion.getValue().hasSmartname());

		SmartnameableString plain = new SmartnameableString();
		plain.setValue("[not a smart name]", false);
		assertEquals("[not a smart name]", tools.resolveSmartnamesInFieldWithLuceneSyntax(plain, null));
	}
}
