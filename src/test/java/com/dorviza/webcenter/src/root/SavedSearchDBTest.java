/*
 * Checks that saved searches are visible according to their scope. A global search shows up in the
 * global list and in the global lookup by name. A personal search is found only through the
 * personal lookup for its user.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class SavedSearchDBTest
{
	/**
	 * Builds a project search whose criteria XML embeds the name, so the criteria loaded back can
	 * be matched against the search it came from.
	 */
	private static SavedSearch search(String name, short scope, String userID)
	{
		SavedSearch search = new SavedSearch();
		search.setName(name);
		search.setType(SavedSearch.SavedSearchTypes.ProjectSearchType);
		search.setUserID(userID);
		search.setXmlCriteria("<criteria><name>" + name + "</name></criteria>");
		search.setScopeType(scope);
		return search;
	}

	@Test
	void globalSearchesAreListedAndFoundByNameButPersonalOnesAreNot() throws Exception
	{
		AppContext ctx = TestContext.create();
		SavedSearchDB searchDB = new SavedSearchDB();
		String user = "00001_0000000501";
		searchDB.insert(ctx, ctx.getIdGenerator().getNextSavedSearchID(ctx.getSiteID()), search("Open projects", SavedSearch.ScopeTypes.GLOBAL, user));
		searchDB.insert(ctx, ctx.getIdGenerator().getNextSavedSearchID(ctx.getSiteID()), search("Mine", SavedSearch.ScopeTypes.PERSONAL, user));

		Vector<SavedSearch> globals = new Vector<SavedSearch>();
		// Only the global one of the two inserted searches is listed.
		assertTrue(new SavedSearchListDB().loadGlobalList(ctx, globals, true));
		assertEquals(1, globals.size());
		assertEquals("Open projects", globals.get(0).getName());

		SavedSearch found = new SavedSearch();
		assertTrue(searchDB.findGlobalSavedSearchByName(ctx, "Open projects", found));
		assertEquals("<criteria><name>Open projects</name></criteria>", found.getXmlCriteria());
		// The global lookup ignores the personal search even though the name matches, while the
		// personal lookup for its user finds it.
		assertFalse(searchDB.findGlobalSavedSearchByName(ctx, "Mine", new SavedSearch()));
		assertTrue(searchDB.findPersonalSavedSearchByName(ctx, "Mine", user, new SavedSearch()));
	}
}
