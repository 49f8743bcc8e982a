/*
 * Checks a workspace's life in WorkspaceDB: insert, load, update and mark as deleted. Each step
 * reloads into a fresh Workspace object, so the assertions read what was stored and not what is
 * held in memory.
 */
package com.dorviza.webcenter.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import org.junit.jupiter.api.Test;

class WorkspaceDBTest
{
	@Test
	void insertsLoadsUpdatesAndDeletesWorkspaces() throws Exception
	{
		AppContext ctx = TestContext.create();
		try
		{
			WorkspaceDB db = new WorkspaceDB();
			Workspace workspace = new Workspace();
			workspace.setName("Proofing");
			workspace.setConfiguration("{\"zoom\":2}");
			// The id comes from the context's generator, scoped to the site.
			String id = ctx.getIdGenerator().getNextWorkspaceID(ctx.getSiteID());
			db.insert(ctx, id, workspace);

			Workspace loaded = new Workspace();
			assertTrue(db.load(ctx, id, loaded));
			assertEquals("Proofing", loaded.getName());
			// The configuration is stored as a JSON string, while toJSON exposes it as a nested
			// object that also carries the id.
			assertEquals(2, loaded.toJSON().getJSONObject("configuration").getInt("zoom"));
			assertEquals(id, loaded.toJSON().getString("id"));

			loaded.setConfiguration("{\"zoom\":3}");
			// update takes only the workspace, so it relies on the id that load filled in.
			db.update(ctx, loaded);
			Workspace updated = new Workspace();
			db.load(ctx, id, updated);
			assertEquals("{\"zoom\":3}", updated.getConfiguration());

			// The row still loads after markAsDeleted and is flagged as deleted.
			db.markAsDeleted(ctx, id);
			Workspace deleted = new Workspace();
			db.load(ctx, id, deleted);
			assertTrue(deleted.isDeleted());
		}
		finally
		{
			ctx.releaseConnections();
		}
	}
}
