/*
 * Two groups of checks. Every licence gate, and the licence managers, must fail with LinkageError
 * when the native licence library is absent, and loading a missing native library from the class
 * path must fail with FileNotFoundException. Workflow tunnel counts and task types are read from
 * the database through static caches: clearCache must run before hasSignedWorkflows sees new rows,
 * and WCTaskTypeCache hands back the same object on repeated reads.
 */
package com.dorviza.webcenter.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.cache.AdvancedApprovalLicense;
import com.dorviza.webcenter.cache.AdvancedConnectLicense;
import com.dorviza.webcenter.cache.AssistedQALicense;
import com.dorviza.webcenter.cache.AutomatedArtworkLicense;
import com.dorviza.webcenter.cache.ChiliLicense;
import com.dorviza.webcenter.cache.CloudColorLicense;
import com.dorviza.webcenter.cache.CloudConnectionLicense;
import com.dorviza.webcenter.cache.ForwardActionLicense;
import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.cache.ReportingLicense;
import com.dorviza.webcenter.cache.SignedWorkflowCache;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.cache.ViewableOtherLicense;
import com.dorviza.webcenter.cache.WCTaskTypeCache;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.PushThroughconfigDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;
import com.dorviza.webcenter.util.NativeLibUtil;

import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class LicensingTest
{
	/**
	 * The licence data comes only from the native licence library; without it every gate fails as
	 * the licence classes fail to load.
	 */
	@Test
	void everyLicenceGateRefusesWithoutTheLicenceLibrary()
	{
		// Covers static checks, the licence manager factory and a constructor, all as Executables,
		// so each is only invoked inside assertThrows.
		Executable[] gates = { TaskManagementLicense::hasLicense, TaskManagementLicense::hasAdvancedTaskManagementLicense,
				AdvancedApprovalLicense::hasLicense, ReportingLicense::hasLicense, ChiliLicense::hasLicense, PCMLicense::hasLicense,
				CloudColorLicense::hasBasicLicense, CloudConnectionLicense::hasLicense, ForwardActionLicense::hasLicense,
				AssistedQALicense::hasLicense, AutomatedArtworkLicense::hasLicense, AdvancedConnectLicense::hasLicense,
				ViewableOtherLicense::hasLicense, LicenseFactory::createLicenseMgr, NamedUserLicenseMgr::new };
		for (Executable gate : gates)
		{
			assertThrows(LinkageError.class, gate);
		}
		// The named library is not on the test class path. The target folder is a fresh temp
		// folder.
		assertThrows(FileNotFoundException.class, () -> NativeLibUtil.loadFromClassPath(LicensingTest.class,
				"com/dorviza/webcenter/inttune/", "jinttune.dll", Files.createTempDirectory("native").toFile(), true));
	}

	@Test
	void tunnelConnectionsAndTaskTypesComeFromTheDatabase() throws Exception
	{
		AppContext ctx = TestContext.create();
		// The finally block releases the context's connections even when an assertion fails.
		try
		{
			PushThroughconfigDB configDB = new PushThroughconfigDB();
			// One plain UNC destination and one in the "[tunnel:...]" form, both set as workflow
			// connections.
			for (String destination : new String[] { "\\\\localhost\\hot", "[tunnel:plant-2]\\hot" })
			{
				PushThroughconfig config = new PushThroughconfig();
				config.setName(destination);
				config.setDestinationUNC(destination);
				config.setType(PushThroughconfig.Types.BACKSTAGE);
				config.setWorkflowConnection(true);
				configDB.insert(ctx, ctx.getIdGenerator().getNextPushThroughFolderID(ctx.getSiteID()), config);
			}
			// Only the "[tunnel:...]" destination is counted.
			assertEquals(1, PushThroughconfigDB.countWorkflowTunnels(ctx));

			// The cache is static and may hold an answer from another test, so it is cleared
			// before the first read.
			SignedWorkflowCache.clearCache();
			assertFalse(SignedWorkflowCache.hasSignedWorkflows(ctx));

			WcTaskType taskType = new WcTaskType();
			taskType.setTaskTypeName("Review");
			taskType.setCreatorID("00001_0000000001");
			// A workflow signature is what makes this task type count as signed.
			taskType.setWorkflowSignature("signed");
			String id = ctx.getIdGenerator().getWcTaskTypeID(ctx.getSiteID());
			new WcTaskTypeDB().insert(ctx, id, taskType);
			// the answer is kept until the cache is cleared
			assertFalse(SignedWorkflowCache.hasSignedWorkflows(ctx));
			SignedWorkflowCache.clearCache();
			assertTrue(SignedWorkflowCache.hasSignedWorkflows(ctx));
			WcTaskTypeView first = WCTaskTypeCache.get(ctx, id);
			assertEquals("Review", first.getTaskType().getTaskTypeName());
			// A second get returns the cached object itself.
			assertSame(first, WCTaskTypeCache.get(ctx, id));
			// An ID with no row gives null.
			assertNull(WCTaskTypeCache.get(ctx, "00001_0000099999"));
		}
		finally
		{
			ctx.releaseConnections();
		}
	}
}
