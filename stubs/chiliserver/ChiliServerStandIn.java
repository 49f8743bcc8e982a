/*
 * Stand-in for the online editor server (an outside program) that CHILIBean calls at WC_CHILI_URL.
 * It is not an editor: it keeps the registered document versions and their save clones in memory
 * and answers each form POST (field op) as CHILIBean asks:
 *   registerDocument, saveDocument (what the editor does when a user saves: a save clone of the
 *   version), hasSaveClone, migrateSaveClone, removeEditClone, removeVersion, removeDocument:
 *   "true" or "false"; generatePDF: a one-page PDF naming the version and profile; generateXML:
 *   the document XML. An unknown version gives 404, a wrong environment or login 403.
 *
 * Start: java -cp <classes> chiliserver.ChiliServerStandIn [port [environment user password]]
 * (default port 8099); then WC_CHILI_URL = http://localhost:<port>/main.asmx.
 */
package chiliserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChiliServerStandIn
{
	private final HttpServer server;
	private final String[] login;
	/** Registered version id to document id. */
	private final Map<String, String> versions = new ConcurrentHashMap<>();
	private final Set<String> saveClones = ConcurrentHashMap.newKeySet();

	public ChiliServerStandIn(int port, String[] login) throws IOException
	{
		this.login = login;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		ChiliServerStandIn s = new ChiliServerStandIn(port, args.length > 3 ? new String[] { args[1], args[2], args[3] } : null);
		s.start();
		System.out.println("Online editor stand-in at http://localhost:" + s.getPort() + "/main.asmx");
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			Map<String, String> p = new ConcurrentHashMap<>();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
				{
					p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			if (!"POST".equals(ex.getRequestMethod()) || !p.containsKey("op"))
			{
				answer(ex, 400, "a form POST with op is expected", "text/plain");
				return;
			}
			if (login != null && !(login[0].equals(p.get("environment")) && login[1].equals(p.get("user")) && login[2].equals(p.get("password"))))
			{
				answer(ex, 403, "environment or login refused", "text/plain");
				return;
			}
			String version = p.getOrDefault("docVersionId", "");
			String op = p.get("op");
			switch (op)
			{
			case "registerDocument":
				versions.put(version, p.getOrDefault("documentId", ""));
				answer(ex, 200, "true", "text/plain");
				return;
			case "hasSaveClone":
				answer(ex, 200, Boolean.toString(saveClones.contains(version)), "text/plain");
				return;
			case "removeDocument":
				String doc = p.getOrDefault("documentId", "");
				boolean any = versions.values().removeIf(doc::equals);
				saveClones.retainAll(versions.keySet());
				answer(ex, 200, Boolean.toString(any), "text/plain");
				return;
			default:
			}
			if (!versions.containsKey(version) && !"migrateSaveClone".equals(op))
			{
				answer(ex, 404, "unknown document version " + version, "text/plain");
				return;
			}
			switch (op)
			{
			case "saveDocument":
				answer(ex, 200, Boolean.toString(saveClones.add(version)), "text/plain");
				break;
			case "migrateSaveClone":
				String source = p.getOrDefault("sourceDocVersionId", "");
				boolean moved = saveClones.remove(source);
				if (moved)
				{
					versions.put(version, p.getOrDefault("documentId", ""));
				}
				answer(ex, 200, Boolean.toString(moved), "text/plain");
				break;
			case "removeEditClone":
				answer(ex, 200, Boolean.toString(saveClones.remove(version)), "text/plain");
				break;
			case "removeVersion":
				saveClones.remove(version);
				answer(ex, 200, Boolean.toString(versions.remove(version) != null), "text/plain");
				break;
			case "generateXML":
				answer(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document id=\"" + versions.get(version) + "\" version=\"" + version
						+ "\" saveClone=\"" + saveClones.contains(version) + "\"/>", "text/xml");
				break;
			case "generatePDF":
				ex.getResponseHeaders().set("Content-Type", "application/pdf");
				byte[] pdf = pdf("Document " + versions.get(version) + " version " + version + " profile " + p.getOrDefault("profile", ""));
				ex.sendResponseHeaders(200, pdf.length);
				try (OutputStream out = ex.getResponseBody())
				{
					out.write(pdf);
				}
				break;
			default:
				answer(ex, 400, "unknown op " + op, "text/plain");
			}
		}
		catch (RuntimeException e)
		{
			answer(ex, 500, String.valueOf(e), "text/plain");
		}
	}

	private static void answer(HttpExchange ex, int status, String text, String type) throws IOException
	{
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(b);
		}
	}

	/** A one-page PDF showing the line. */
	static byte[] pdf(String line)
	{
		String text = line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		String stream = "BT /F1 12 Tf 40 800 Td (" + text + ") Tj ET";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		write(out, "%PDF-1.4\n");
		for (int i = 0; i < objects.length; i++)
		{
			xref.append(String.format("%010d 00000 n \n", out.size()));
			write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
		}
		int start = out.size();
		write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s)
	{
		out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
	}
}
