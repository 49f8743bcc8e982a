/*
 * Sends each editor operation to the CHILI server as one form POST, and turns the answer into a
 * boolean, a temp file path or nothing. Every public method first passes through setup, which
 * checks the licence and, given a context, reloads the settings into a shared field. Methods
 * without a context reuse whatever the last context-bearing call loaded, so such a call must
 * already have run on the same instance. call then adds the environment credentials, posts the
 * form, and maps HTTP errors and I/O failures to RemoteException.
 */
package com.dorviza.webcenter.chili;

import com.dorviza.webcenter.cache.ChiliLicense;
import com.dorviza.webcenter.exceptions.NotLicensedException;
import com.dorviza.webcenter.hacks.CHILIHack;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The client of the online editor server, which CHILIHack obtains through doNotUseThisMethod.
 * Every call needs the CHILI licence. The server is reached at WC_CHILI_URL of the profile
 * defaults with the environment, login and password of the default setup: each call is one form
 * POST naming the operation (op) and the document version; the answer is the result text, or the
 * file of a PDF or XML perspective.
 */
public class CHILIBean implements CHILIHack.CHILIAPI
{
	private static final Logger _logger = LogMgr.getLogger(CHILIBean.class);

	/**
	 * The settings of the last call that had a context; the calls without one use them.
	 */
	private volatile ChiliSetupView setup;

	public static CHILIHack.CHILIAPI doNotUseThisMethod()
	{
		return new CHILIBean();
	}

	private ChiliSetupView setup(AppContext ctx) throws Exception
	{
		// The licence is checked on every call, including those that only reuse stored settings.
		if (!ChiliLicense.hasLicense())
		{
			throw new NotLicensedException("No CHILI integration licence");
		}
		if (ctx != null)
		{
			ChiliSetupView view = new ChiliSetupView();
			new ChiliSetupDB().loadSetupView(ctx, ChiliSetup.DEFAULT_ID, view);
			// Each call with a context replaces the stored settings for all later calls on this
			// instance, including calls on other threads, which is why the field is volatile.
			setup = view;
		}
		if (setup == null)
		{
			throw new IllegalStateException("The CHILI server settings are not loaded");
		}
		return setup;
	}

	private byte[] call(ChiliSetupView view, String op, Map<String, String> params) throws RemoteException
	{
		StringBuilder form = new StringBuilder("op=").append(op);
		ChiliSetup env = view.getEnvironment();
		if (env != null)
		{
			// These entries are written into the caller's map; every caller passes a
			// LinkedHashMap, so they follow the operation's own parameters in the form.
			params.put("environment", env.getEnvironmentName());
			params.put("user", env.getUserLogin());
			params.put("password", env.getUserPassword());
		}
		try
		{
			for (Map.Entry<String, String> e : params.entrySet())
			{
				// Values are URL-encoded as UTF-8 and a null value becomes empty, while keys and
				// op are used as they are. Example: op generateXML with docVersionId "a b" gives
				// op=generateXML&docVersionId=a+b.
				form.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(view.getConfig().getServerUrl()).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = con.getOutputStream())
			{
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			int status = con.getResponseCode();
			// From status 400 on, the body is read from the error stream, which HttpURLConnection
			// can return as null; the message then carries an empty body.
			try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream())
			{
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				if (in != null)
				{
					in.transferTo(body);
				}
				if (status >= 400)
				{
					// RemoteException is itself an IOException, so this one is also logged and
					// wrapped by the catch below.
					throw new RemoteException("CHILI server " + op + ": " + status + " " + body.toString("UTF-8"));
				}
				return body.toByteArray();
			}
		}
		catch (IOException e)
		{
			_logger.log(Level.SEVERE, op, e);
			throw new RemoteException("CHILI server " + op + " failed: " + e.getMessage(), e);
		}
	}

	private static Map<String, String> version(DocVersion docVersion)
	{
		Map<String, String> p = new LinkedHashMap<>();
		p.put("docVersionId", docVersion.getObjectID());
		p.put("documentId", docVersion.getDocumentID());
		return p;
	}

	private boolean isTrue(byte[] answer)
	{
		// Only the text true, in any case and with surrounding whitespace, counts as success;
		// anything else, including an empty answer, is false.
		return Boolean.parseBoolean(new String(answer, StandardCharsets.UTF_8).trim());
	}

	/**
	 * The answer of a perspective, kept in a file of the temp folder.
	 */
	private String toFile(byte[] answer, String suffix) throws IOException
	{
		// Nothing here deletes the file, so it stays in the temp folder for the caller.
		// createTempFile fails with IOException when that folder does not exist.
		File file = File.createTempFile("chili_", suffix, new File(AppConfig.getInstance().getTempDir()));
		Files.write(file.toPath(), answer);
		return file.getAbsolutePath();
	}

	@Override
	public void registerCHILIDocument(DocVersion docVersion) throws RemoteException, Exception
	{
		call(setup(null), "registerDocument", version(docVersion));
	}

	@Override
	public boolean removeEditCloneDocumentOnCHILIServer(DocVersion docVersion) throws RemoteException, Exception
	{
		return isTrue(call(setup(null), "removeEditClone", version(docVersion)));
	}

	@Override
	public String generatePDF(AppContext ctx, DocVersion docVersion, String pdfProfile) throws RemoteException, Exception
	{
		Map<String, String> p = version(docVersion);
		p.put("profile", pdfProfile);
		return toFile(call(setup(ctx), "generatePDF", p), ".pdf");
	}

	@Override
	public String generateXML(AppContext ctx, DocVersion docVersion) throws RemoteException, Exception
	{
		return toFile(call(setup(ctx), "generateXML", version(docVersion)), ".xml");
	}

	@Override
	public boolean hasDocVersionSaveClone(AppContext ctx, String docVersionId) throws RemoteException, Exception
	{
		Map<String, String> p = new LinkedHashMap<>();
		p.put("docVersionId", docVersionId);
		return isTrue(call(setup(ctx), "hasSaveClone", p));
	}

	@Override
	public boolean migrateSaveVersionRefToNewDocVersion(AppContext ctx, DocVersion sourceDocVersion, DocVersion newDocVersion)
			throws RemoteException, Exception
	{
		Map<String, String> p = version(newDocVersion);
		// The form carries the new version's ids first and the source version id after them.
		p.put("sourceDocVersionId", sourceDocVersion.getObjectID());
		return isTrue(call(setup(ctx), "migrateSaveClone", p));
	}

	@Override
	public boolean removeChiliDocumentVersions(AppContext ctx, Vector<String> docVersionIDs) throws RemoteException, Exception
	{
		// The settings are fetched once for the whole batch rather than reloaded for each id.
		ChiliSetupView view = setup(ctx);
		boolean all = true;
		for (String id : docVersionIDs)
		{
			Map<String, String> p = new LinkedHashMap<>();
			p.put("docVersionId", id);
			// &= does not short-circuit, so every id is still sent after a false answer. An empty
			// vector yields true, and a call that throws stops the loop.
			all &= isTrue(call(view, "removeVersion", p));
		}
		return all;
	}

	@Override
	public boolean removeChiliDocumentAssetsAndFonts(AppContext ctx, String docId) throws RemoteException, Exception
	{
		Map<String, String> p = new LinkedHashMap<>();
		p.put("documentId", docId);
		return isTrue(call(setup(ctx), "removeDocument", p));
	}
}
