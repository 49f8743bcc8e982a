/*
 * Exercises JM_TBackStageJob end to end. A job is built and submitted over HTTP to a local job
 * server that saves what it receives; the milestone that server posts back is caught by a second
 * HTTP server and parsed into a JM_TMilestone. A second test captures the raw submission when the
 * return address is not HTTP, and a third parses a milestone JMF directly. Every server listens on
 * port 0 and is stopped in a finally block.
 */
package com.dorviza.jm.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import jobserver.JobServerStandIn;

import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.jmf.JDFResponse;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JM_TBackStageJobTest
{
	@TempDir
	Path dir;

	@Test
	void submitsTheJobAndTheMilestoneComesBack() throws Exception
	{
		// Capacity one, because a single milestone is expected; a second one would make add throw
		// inside the handler.
		BlockingQueue<JM_TMilestone> milestones = new ArrayBlockingQueue<>(1);
		HttpServer returnServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		returnServer.createContext("/", ex -> {
			try
			{
				// Checked parse errors are rethrown unchecked from the handler lambda. The
				// milestone then never reaches the queue, and the poll below comes back empty.
				milestones.add(new JM_TMilestone(ex.getRequestBody()));
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			// A length of -1 sends the 200 status with no response body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		returnServer.start();
		File jobs = dir.resolve("jobs").toFile();
		JobServerStandIn server = new JobServerStandIn(0, jobs);
		int port = server.start();
		try
		{
			JM_TBackStageJob job = new JM_TBackStageJob("author", "1.0", "webcenter");
			job.getJDFRoot().setJobID("J42");
			job.setSubOrderID("P7");
			File artwork = Files.writeString(dir.resolve("art.pdf"), "%PDF-1.4").toFile();
			// The artwork is stored under the given name box with its .pdf extension kept. The
			// folder name's space shows up URL-encoded in the saved job.
			job.addUploadFile(artwork, "box", "folder one");
			job.addTicket("/pyrout/Default");
			job.addMilestone("Proof").setMilestoneResponsible("csr");
			job.setCSR("c1", "Ann", "Lee", "CSR", "ann@localhost");
			job.addCustomer("cu1", "Customer", "desc", "ref-9");
			job.addWebCenterMAC("author", "1.0", "webcenter", "MAC-CODE");

			// The first URL is the job server and the second the return address. Because the
			// second points at the return server, the milestone round trip is covered as well.
			JDFDoc answer = job.submitToBackStage(new URL("http://localhost:" + port + "/"),
					new URL("http://localhost:" + returnServer.getAddress().getPort() + "/milestone"), false);
			JDFResponse response = answer.getJMFRoot().getResponse(0);
			assertEquals(0, response.getReturnCode());
			assertEquals("J42", response.getQueueEntry(0).getJobID());

			// The saved job is read from the first file in the jobs folder, so the folder must
			// hold only this one submission.
			String received = Files.readString(jobs.listFiles()[0].toPath());
			assertTrue(received.contains("eg:TicketName=\"/pyrout/Default\""), received);
			assertTrue(received.contains("WCRID") && received.contains("MAC-CODE"), received);
			assertTrue(received.contains("folder%20one/box.pdf"), received);

			// Waits up to ten seconds because the milestone may arrive after submitToBackStage has
			// returned; null means none came.
			JM_TMilestone milestone = milestones.poll(10, TimeUnit.SECONDS);
			assertNotNull(milestone);
			assertEquals("J42", milestone.getJobID());
			assertEquals("P7", milestone.getJobPartID());
			// The returned milestone is JobReceived, not the Proof milestone added to the job, and
			// its comment names the job id.
			assertEquals("JobReceived", milestone.getMilestoneName());
			assertNotNull(milestone.getConfirmDate());
			assertTrue(milestone.getComment().contains("J42"));
		}
		finally
		{
			server.stop();
			returnServer.stop(0);
		}
	}

	@Test
	void aReturnAddressThatIsNotHttpIsSentAsReturnURL() throws Exception
	{
		BlockingQueue<String> posted = new ArrayBlockingQueue<>(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			posted.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The answer is a bare JMF root, which is all the test needs back.
			byte[] jmf = "<JMF xmlns=\"http://www.CIP4.org/JDFSchema_1_1\" Version=\"1.3\"/>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, jmf.length);
			ex.getResponseBody().write(jmf);
			ex.close();
		});
		server.start();
		try
		{
			JM_TBackStageJob job = new JM_TBackStageJob("author", "1.0", "webcenter");
			job.getJDFRoot().setJobID("J43");
			assertNotNull(job.submitToBackStage(new URL("http://localhost:" + server.getAddress().getPort() + "/"),
					new URL("file:///hotfolder/returns/"), false).getJMFRoot());
			String sent = posted.poll(10, TimeUnit.SECONDS);
			// The file URL goes out as a ReturnURL attribute in the single-slash form
			// file:/hotfolder/returns/, and no ReturnJMF appears.
			assertTrue(sent.contains("SubmitQueueEntry") && sent.contains("ReturnURL=\"file:/hotfolder/returns/\""), sent);
			assertFalse(sent.contains("ReturnJMF"), sent);
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	void aMilestoneWithoutCommentHasNoComment() throws Exception
	{
		// A milestone notification with no Comment element.
		String jmf = "<JMF xmlns=\"http://www.CIP4.org/JDFSchema_1_1\" SenderID=\"JobServer\" Version=\"1.3\"><Signal ID=\"S1\" Type=\"Notification\">"
				+ "<Notification Class=\"Event\" Type=\"Milestone\" JobID=\"J-1001\" TimeStamp=\"2026-12-14T10:14:30+00:00\">"
				+ "<Milestone MilestoneType=\"PrepressCompleted\"/></Notification></Signal></JMF>";
		JM_TMilestone milestone = new JM_TMilestone(new ByteArrayInputStream(jmf.getBytes(StandardCharsets.UTF_8)));
		assertEquals("PrepressCompleted", milestone.getMilestoneName());
		// A missing comment reads as null, not as an empty string.
		assertNull(milestone.getComment());
	}
}
