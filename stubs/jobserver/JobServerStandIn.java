/*
 * Stand-in for the outside JDF/JMF job server that JM_TBackStageJob submits jobs to (backstage_uri).
 */
package jobserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.mail.BodyPart;
import javax.mail.Multipart;

import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.jmf.JDFCommand;
import org.cip4.jdflib.jmf.JDFJMF;
import org.cip4.jdflib.jmf.JDFMessage;
import org.cip4.jdflib.jmf.JDFQueueEntry;
import org.cip4.jdflib.jmf.JDFQueueSubmissionParams;
import org.cip4.jdflib.jmf.JDFResponse;
import org.cip4.jdflib.jmf.JDFSignal;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.JDFNotification;
import org.cip4.jdflib.util.JDFDate;
import org.cip4.jdflib.util.MimeUtil;

/**
 * STAND-IN for the outside JDF/JMF job server (not part of the project). It listens on
 * localhost, takes a MIME package with a JMF SubmitQueueEntry and its JDF, keeps the JDF in a
 * folder, answers with a JMF response and posts a milestone signal to the job's ReturnJMF
 * address. Other posts are answered with their size; GET answers with a line of text.
 *
 * java jobserver.JobServerStandIn PORT FOLDER
 */
public class JobServerStandIn
{
	private final HttpServer server;
	private final File folder;

	public JobServerStandIn(int port, File folder) throws IOException
	{
		this.folder = folder;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	public int start()
	{
		server.start();
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			if (!"POST".equals(ex.getRequestMethod()))
			{
				answer(ex, "text/plain", "job server stand-in\n");
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/related"))
			{
				answer(ex, "application/vnd.cip4-jmf+xml", submit(body, type).toXML());
			}
			else
			{
				answer(ex, "text/plain", "received " + body.length + " bytes\n");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, msg.length);
			ex.getResponseBody().write(msg);
			ex.close();
		}
	}

	private JDFDoc submit(byte[] body, String type) throws Exception
	{
		byte[] mime = ("Content-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
		byte[] all = new byte[mime.length + body.length];
		System.arraycopy(mime, 0, all, 0, mime.length);
		System.arraycopy(body, 0, all, mime.length, body.length);
		Multipart mp = MimeUtil.getMultiPart(new ByteArrayInputStream(all));
		BodyPart[] parts = MimeUtil.getBodyParts(mp);

		JDFDoc jmfDoc = parts.length > 0 ? MimeUtil.getJDFDoc(parts[0]) : null;
		JDFJMF jmf = jmfDoc == null ? null : jmfDoc.getJMFRoot();
		JDFDoc answerDoc = new JDFDoc("JMF");
		JDFJMF answer = answerDoc.getJMFRoot();
		answer.setSenderID("JobServerStandIn");
		JDFCommand cmd = jmf == null ? null : jmf.getCommand(0, false);
		if (cmd == null || !JDFMessage.EnumType.SubmitQueueEntry.getName().equals(cmd.getType()))
		{
			JDFResponse resp = answer.appendResponse(JDFMessage.EnumType.Status);
			resp.setReturnCode(5);
			resp.appendNotification().appendComment().setText("received " + parts.length + " parts, no SubmitQueueEntry");
			return answerDoc;
		}
		JDFQueueSubmissionParams qsp = cmd.getQueueSubmissionParams(0);
		JDFDoc jdfDoc = parts.length > 1 ? MimeUtil.getJDFDoc(parts[1]) : null;
		JDFNode job = jdfDoc == null ? null : jdfDoc.getJDFRoot();
		JDFResponse resp = answer.appendResponse(JDFMessage.EnumType.SubmitQueueEntry);
		resp.setrefID(cmd.getID());
		if (job == null)
		{
			resp.setReturnCode(7);
			return answerDoc;
		}
		String queueEntryID = UUID.randomUUID().toString();
		jdfDoc.write2File(new File(folder, queueEntryID + ".jdf").getPath(), 2, false);
		resp.setReturnCode(0);
		JDFQueueEntry qe = resp.appendQueueEntry();
		qe.setQueueEntryID(queueEntryID);
		qe.setJobID(job.getJobID(false));
		qe.setQueueEntryStatus(JDFQueueEntry.EnumQueueEntryStatus.Waiting);

		String returnJMF = qsp.getReturnJMF();
		if (returnJMF != null && !returnJMF.isEmpty())
		{
			postMilestone(returnJMF, job);
		}
		return answerDoc;
	}

	/**
	 * Posts a milestone signal for the job to its return address.
	 */
	void postMilestone(String url, JDFNode job) throws IOException
	{
		JDFDoc doc = new JDFDoc("JMF");
		JDFJMF jmf = doc.getJMFRoot();
		jmf.setSenderID("JobServerStandIn");
		JDFSignal sig = jmf.appendSignal(JDFMessage.EnumType.Notification);
		JDFNotification n = sig.appendNotification();
		n.setType("Milestone");
		n.setJobID(job.getJobID(false));
		n.setJobPartID(job.getJobPartID(false));
		n.setTimeStamp(new JDFDate());
		n.appendMilestone().setMilestoneType("JobReceived");
		n.appendComment().setText("Job " + job.getJobID(false) + " received by the job server stand-in");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/vnd.cip4-jmf+xml");
		try (OutputStream out = conn.getOutputStream())
		{
			out.write(doc.toXML().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getInputStream())
		{
			in.readAllBytes();
		}
		conn.disconnect();
	}

	private static void answer(HttpExchange ex, String type, String text) throws IOException
	{
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File dir = new File(args.length > 1 ? args[1] : "work/jobserver");
		System.out.println("job server stand-in on http://localhost:" + new JobServerStandIn(port, dir).start() + "/ , jobs in " + dir);
	}
}
