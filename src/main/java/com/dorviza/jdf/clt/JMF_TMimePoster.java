package com.dorviza.jdf.clt;

import com.dorviza.utl.http.H_TPoster;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class can be used to post a request to an HTTP server expecting mime parts.
 * 
 * The integer system property 'http.chunkedstreaming' (default 1) controls chunked streaming: if it is not 0,
 * chunked streaming will be used in case of a mime package including datafiles.
 * Chunked streaming is not used if the mime package does not include any datafile.
 */
public class JMF_TMimePoster
{
	private static String sUserAgent = "Esko MIME Poster";

	private static int sChunkedStreaming;

	static {
		// If this lookup throws, the field keeps its default 0, so posting falls back to a
		// precomputed Content-Length instead of chunked streaming.
		try {
			 sChunkedStreaming = Integer.getInteger("http.chunkedstreaming", 1);
		}
		catch( Throwable t )
		{
			 // ignore
		}
	}

	private URL iAddr;
	private boolean iVerbose = true;
	private H_TPoster.TConnectionConfigurator iConnectionConfigurator;

	/**
	 * c'tor
	 * @param addr the address where to POST a 'requestXML'
	 */
	public JMF_TMimePoster( URL addr )
	{
		iAddr = addr;
	}

	public void setVerbose( boolean v )
	{
		iVerbose = v;
	}

	public void setConnectionConfigurator( H_TPoster.TConnectionConfigurator v )
	{
		iConnectionConfigurator = v;
	}

	/**
	 * Get the URL to which the mime package is POSTED
	 * @return the post URL
	 */
	public URL GetURL()
	{
		return iAddr;
	}

	/**
	 * 
	 * @param rt the return value of PostRequest
	 * @return true if request succeeded
	 */
	public boolean IsOK(Object[] rt)
	{
		// Only exactly 200 counts as success; other 2xx codes return false. rt must come from
		// PostRequest, whose slot 0 is always an Integer.
		return ((Integer) rt[0]).intValue() == HttpURLConnection.HTTP_OK;
	}

	/**
	 * Gets the return HTTP code: 200 in case of success (s. HTTPURLConnection.HTTP_OK)
	 * @return the http return code
	 */
	public int GetReturnCode(Object[] rt)
	{
		return ((Integer) rt[0]).intValue();
	}

	/**
	 * POST a Package to the PostURL
	 * @param mp the MIME package
	 * @return an Object[] containing:
	 * <ol>
	 *  <li>the HTTP status code</li>
	 *  <li>the http result/error (if any)</li>
	 * </ol>
	 * @throws IOException when the IO fails
	 * @throws JDF_TMimePacker.MIMEException in case of trouble with the MIME package
	 */
	public Object[] PostRequest(JDF_TMimePacker mp) throws IOException, JDF_TMimePacker.MIMEException
	{
		return PostRequest(mp, false);
	}

	/**
	 * POST a Package to the PostURL
	 * @param mp the MIME package
	 * @param inclHeaders should the headers be included in the return value
	 * @return an Object[] containing:
	 * <ol>
	 *  <li>the HTTP status code</li>
	 *  <li>the http result/error (if any)</li>
	 *  optionally [if inclHeaders is set to true]
	 *  <li>the response header: a java.util.Map (String,List(String))</li>
	 * </ol>
	 * @throws IOException when the IO fails
	 * @throws JDF_TMimePacker.MIMEException in case of trouble with the MIME package
	 */
	public Object[] PostRequest(JDF_TMimePacker mp, boolean inclHeaders) throws IOException, JDF_TMimePacker.MIMEException
	{
		HttpURLConnection conn = null;
		Object[] retval = new Object[inclHeaders ? 3 : 2];

		// Preset to 500, so a null package returns status 500 with an empty slot 1 and nothing is
		// sent.
		retval[0] = new Integer(HttpURLConnection.HTTP_INTERNAL_ERROR);

		if( null != mp )
		{
			try {
				H_TPoster httpClient = new H_TPoster(iAddr);
				httpClient.setConnectionConfigurator(iConnectionConfigurator);
				boolean inclData = mp.IsIncludeDataFiles();
				// Chunking is enabled only when the package carries data files and the property is
				// not 0.
				if( inclData && sChunkedStreaming != 0 )
				{
					httpClient.setChunkedStreaming(true);
				}

				conn = httpClient.GetConnForPost(false, mp.GetContentType());
				conn.addRequestProperty("User-Agent", sUserAgent);

				// Without chunking, the body length must be known before connect. The package is
				// fully written first: to memory when it has no data files, otherwise to a
				// temporary file.
				if( sChunkedStreaming == 0 )
				{
					if( inclData == false )
					{
						ByteArrayOutputStream bout = new ByteArrayOutputStream(2048);
						mp.WriteTo(bout, true);
						// Request properties must be set before connect(); HttpURLConnection
						// rejects changes once connected.
						conn.setRequestProperty("Content-Length", "" + bout.size());
						conn.connect();
						bout.writeTo(conn.getOutputStream());
					}
					else
					{
						File tmpF = File.createTempFile("mp_", ".post");
						mp.Write2File(tmpF);
						conn.setRequestProperty("Content-Length", "" + tmpF.length());
						conn.connect();
						H_TPoster.Pump(tmpF, conn.getOutputStream());
						tmpF.delete();
					}
				}
				else
				{
					// This branch is also taken for packages without data files. Chunking was then
					// never enabled on the client, and no Content-Length is set here.
					conn.connect();
					mp.WriteTo(conn.getOutputStream(), true);
				}
				ReadResponse(retval, conn, httpClient);
			}
			finally {
				// Runs on both success and exception; exceptions from this overload still
				// propagate to the caller.
				if( conn != null )
				{
					conn.disconnect();
				}
			}
		}
		return retval;
	}

	/**
	 * POST a Package to the PostURL wrapped within an HTTP Header
	 * @param mimeFile file (MUST BE FORMATTED FOR Mime content)
	 * @param inclHeaders should the headers be included in the return value
	 * @return an Object[] containing:
	 * <ol>
	 *  <li>the HTTP status code</li>
	 *  <li>the http result/error (if any)</li>
	 *  optionally [if inclHeaders is set to true]
	 *  <li>the response header: a java.util.Map (String,List(String))</li>
	 * </ol>
	 */
	public Object[] PostRequest(File mimeFile, boolean inclHeaders)
	{
		HttpURLConnection conn = null;
		Object[] retval = new Object[inclHeaders ? 3 : 2];

		retval[0] = new Integer(HttpURLConnection.HTTP_INTERNAL_ERROR);
		if( null != mimeFile )
		{
			try {
				H_TPoster httpClient = new H_TPoster(iAddr);
				httpClient.setConnectionConfigurator(iConnectionConfigurator);
				// The content type is fixed, so the file must already hold a multipart/related
				// body with matching boundaries.
				conn = httpClient.GetConnForPost(false, "multipart/related");
				//We add a custom User-Agent, to identify ourselves.
				conn.addRequestProperty("User-Agent", sUserAgent);
				conn.setRequestProperty("Content-Length", "" + mimeFile.length());
				conn.connect();
				H_TPoster.Pump(mimeFile, conn.getOutputStream());

				ReadResponse(retval, conn, httpClient);
			}
			catch( Throwable t )
			{
				if( iVerbose )
				{
					t.printStackTrace();
				}
			}
			finally {
				if( conn != null )
				{
					conn.disconnect();
				}
			}
		}
		return retval;
	}

	/**
	 * Fills slot 0 with the status. Slot 1 holds the body on 200, else a text such as "Http
	 * response:404:Not Found". Slot 2 holds the header map only when the array has 3 slots.
	 */
	private void ReadResponse(Object[] retval, HttpURLConnection conn, H_TPoster httpClient) throws IOException {
		int statusCode = conn.getResponseCode();
		retval[0] = new Integer(statusCode);
		if( statusCode == HttpURLConnection.HTTP_OK )
		{
			byte[] rt = httpClient.ReadResponse(conn);
			if( null != rt )
			{
				// Decoded with the platform default charset.
				retval[1] = new String(rt);
			}
			else
			{
				retval[1] = null;
			}
		}
		else
		{
			String response = "Http response:" + statusCode;
			String rt = conn.getResponseMessage();
			if( rt != null )
			{
				response += ":" + rt;
			}
			retval[1] = response;
		}

		if( retval.length >= 3 )
		{
			Map<String,List<String>> hdrMap = conn.getHeaderFields();
			retval[2] = hdrMap;
		}
	}

	/**
	 * Exits the JVM with status 0, so each call below acts as an abort.
	 */
	private static void PrintUsage()
	{
		System.out.println("Usage: options");
		System.out.println("options:");
		System.out.println("  -p  httpadres");
		System.out.println("  -f  file");
		System.out.println("  -o  outputfile");
		System.out.println("  -help       ");
		System.exit(0);
	}

	@SuppressFBWarnings (value = "PATH_TRAVERSAL_IN", justification = "Path traversal is allowed as this is a test script that is not ran in production")
	public static void main(String[] args)
	{
		ArrayList<File> files = new ArrayList<File>(10);
		String httpAdres = null;
		File outF = null;

		int k = 0;
		while( k < args.length )
		{
			String arg = args[k++];
			if( "-help".equals(arg) )
			{
				PrintUsage();
			}
			else if( "-f".equals(arg) )
			{
				if( k >= args.length )
				{
					PrintUsage();
				}
				File f = new File(args[k++]);
				// Missing files are skipped; if none remain, usage is printed and the program
				// exits.
				if( f.exists() )
				{
					files.add(f);
				}
				else
				{
					System.out.println("Ignoring unexisting file " + f);
				}
			}
			else if( "-p".equals(arg) )
			{
				if( k >= args.length )
				{
					PrintUsage();
				}
				httpAdres = args[k++];
			}
			else if( "-o".equals(arg) )
			{
				if( k >= args.length )
				{
					PrintUsage();
				}
				outF = new File(args[k++]);
			}
		}

		if( null == httpAdres )
		{
			PrintUsage();
		}
		if( files.size() <= 0 )
		{
			PrintUsage();
		}

		try {
			JDF_TMimePacker packer = new JDF_TMimePacker();
			// Content IDs follow command-line order: "cid-1", "cid-2", ...
			int j = 1;
			for(Iterator<File> it = files.iterator(); it.hasNext(); j++)
			{
				File f = it.next();
				packer.AddDataFile(f, "cid-" + j);
			}

			JMF_TMimePoster poster = new JMF_TMimePoster(new URL(httpAdres));
			// No headers are requested, so ans has exactly 2 slots.
			Object[] ans = poster.PostRequest(packer);
			if( ans != null )
			{
				System.out.println(" 0 : " + ans[0] );
				if( ans.length > 1  && (ans[1] instanceof String) )
				{
					System.out.println(" 1 : contains String of length " + ((String) ans[1]).length());
					if( outF != null )
					{
						// Encoded with the platform default charset.
						byte[] arr = ((String) ans[1]).getBytes();
						FileOutputStream fout = new FileOutputStream(outF);
						fout.write(arr, 0, arr.length);
						fout.close();
					}
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
